/*
 * Keeps four floats and does the arithmetic the orientation providers need: copying, dot product,
 * Hamilton product and spherical interpolation.
 */
package com.bririlix.kuangyiwei.bikedashboard.sensors;

/**
 * A quaternion stored as (x, y, z, w). Starts as the identity rotation in the providers'
 * (x, y, z, -w) convention.
 */
public class Quaternion {
    /**
     * Only w has an initializer, so a new quaternion is (0, 0, 0, -1).
     */
    private float x, y, z, w = -1;

    public void setXYZW(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public void set(Quaternion quat) {
        setXYZW(quat.x, quat.y, quat.z, quat.w);
    }

    public void copyVec4(Quaternion quat) {
        set(quat);
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float w() {
        return w;
    }

    public void w(float w) {
        this.w = w;
    }

    @Override
    public Quaternion clone() {
        Quaternion copy = new Quaternion();
        copy.set(this);
        return copy;
    }

    public float dotProduct(Quaternion quat) {
        // For unit quaternions this is the cosine of half the angle between the two rotations.
        return x * quat.x + y * quat.y + z * quat.z + w * quat.w;
    }

    // x, y, z, w: the order SensorManager.getRotationMatrixFromVector reads.
    public float[] ToArray() {
        return new float[]{x, y, z, w};
    }

    /**
     * output = this × input (Hamilton product). Safe when output is this or input.
     */
    public void multiplyByQuat(Quaternion input, Quaternion output) {
        // All four results go to locals before output is written, which is why output may be this
        // or input. Example: this = (0, 0, 0, 1) leaves input unchanged.
        float nx = w * input.x + x * input.w + y * input.z - z * input.y;
        float ny = w * input.y - x * input.z + y * input.w + z * input.x;
        float nz = w * input.z + x * input.y - y * input.x + z * input.w;
        float nw = w * input.w - x * input.x - y * input.y - z * input.z;
        output.setXYZW(nx, ny, nz, nw);
    }

    /**
     * Spherical interpolation from this towards target by weight (0..1), along the shorter arc.
     */
    public void slerp(Quaternion target, Quaternion output, float weight) {
        float cos = dotProduct(target);
        float sign = 1;
        // q and -q are the same rotation, so a negative dot flips target's sign to take the
        // shorter way.
        if (cos < 0) {
            cos = -cos;
            sign = -1;
        }
        float from = 1 - weight;
        float to = weight;
        // Near-parallel inputs use the linear weights 1 - weight and weight, which avoids dividing
        // by a sin θ close to 0; that result is not normalized.
        if (cos < 0.9995f) {
            double theta = Math.acos(cos);
            double sin = Math.sin(theta);
            // Example: cos = 0 gives θ = 90°, and weight 0.5 gives from = to = sin 45° / sin 90° ≈
            // 0.7071.
            from = (float) (Math.sin((1 - weight) * theta) / sin);
            to = (float) (Math.sin(weight * theta) / sin);
        }
        to *= sign;
        output.setXYZW(from * x + to * target.x, from * y + to * target.y,
                from * z + to * target.z, from * w + to * target.w);
    }
}
