package com.bririlix.kuangyiwei.bikedashboard.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Integrates gyroscope rates into Q_g and uses the rotation-vector quaternion Q_v to pull it back
 * against drift. After more than 60 consecutive panic outliers it resets Q_g to Q_v, but only
 * while rotation speed is below 3 rad/s.
 */
public class ImprovedOrientationSensor1Provider extends OrientationProvider {
    /**
     * The threshold for branching into low-cut/high-cut filtering. Values greater than or equal
     * to this value trigger the low-cut filtering.
     */
    private static final float OUTLIER_THRESHOLD = 0.85f;
    /**
     * Weight used for interpolation in non-outlier cases.
     */
    private static final float DIRECT_INTERPOLATION_WEIGHT = 0.005f;
    /**
     * Dot products below this value count towards a panic reset of Q_g to Q_v
     */
    private static final float OUTLIER_PANIC_THRESHOLD = 0.65f;

    /**
     * Maximum number of consecutive outliers that can occur before we do a panic reset
     */
    private static final int PANIC_THRESHOLD = 60;

    /**
     * Minimum rotation velocity above which the gyroscope axis gets normalized
     */

    private static final double EPSILON = 0.1f;

    /**
     * A value used to transform the nanosecond sensor event timestamp into seconds
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    /**
     * The number of consecutive panic outliers. Reset to 0 as soon as a non-outlier occurs.
     */
    private int panicCounter;

    /**
     * The timestamp in nanoseconds of the last gyroscope event, provided by Android
     */
    private long timestamp;


    /**
     * Degrees, written under syncToken but exposed as plain public fields.
     */
    public float roll = 0;
    public float pitch = 0;
    private final Quaternion deltaQuaternion = new Quaternion();
    private Quaternion quaternionGyroscope = new Quaternion();

    private Quaternion quaternionRotationVector= new Quaternion();
    private double gyroscopeRotationVelocity = 0;
    /**
     * Gyroscope ticks that arrive before the first rotation-vector event integrate from the
     * initial Quaternion value.
     */
    private boolean positionInitialised = false;
    public ImprovedOrientationSensor1Provider(SensorManager sensorManager) {
        super(sensorManager);
        Log.d("Sensor", "onStart");

        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));

        // Only logs; the sensors are added above whether or not a gyroscope exists.
        if(sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).size()>0){
            Log.d("Sensor", "GY");
        }

        Log.d("Sensor", "onOver");

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // Calculate the quaternion from the rotation vector values.

            final float[] newQuaternion = new float[4];
            // Android fills this as (w, x, y, z).
            SensorManager.getQuaternionFromVector(newQuaternion, event.values);

            // Android returns (w, x, y, z); reorder to (x, y, z, w) with W negated.

            quaternionRotationVector.setXYZW(newQuaternion[1], newQuaternion[2], newQuaternion[3], -newQuaternion[0]);

            // The first rotation-vector event seeds Q_g, so integration starts from an absolute
            // orientation.
            if (!positionInitialised) {

                Log.d("Sensor", "firstime");

                quaternionGyroscope.set(quaternionRotationVector);
                positionInitialised = true;
            }
        }
        else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {


            // The first tick has no previous timestamp and therefore is ignored.
            if (timestamp != 0) {
                // Calculate the time difference (delta) from the last sensor tick to the current tick.

                // NS2S is a predefined value used for transforming nanoseconds into seconds
                
                float dT = (event.timestamp - timestamp) * NS2S;

                // Android gyroscope values are angular speeds in rad/s around x, y and z.
                float axisX = event.values[0];
                float axisY = event.values[1];
                float axisZ = event.values[2];

                // Compute the rotation velocity from the angular speeds around all three axes.

                gyroscopeRotationVelocity = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);

                // Normalize the rotation vector if it's big enough to get the axis.
                // If the velocity is smaller, we simply won't normalize.

                if (gyroscopeRotationVelocity > EPSILON) {
                    // Below EPSILON (0.1 rad/s) the axis stays unnormalized. The rotation is then
                    // tiny: at 0.05 rad/s with dT 0.02 s, thetaOverTwo is 0.0005.
                    axisX = (float)(axisX / gyroscopeRotationVelocity);
                    axisY = (float)(axisY / gyroscopeRotationVelocity);
                    axisZ = (float)(axisZ / gyroscopeRotationVelocity);
                }

                // Integrate around this axis with the angular speed by the timestep in order to get a
                // delta rotation via quaternion. This will convert a gyroscope vector (x, y, z) into a
                // quaternion (x, y, z, w).

                final double thetaOverTwo = gyroscopeRotationVelocity * dT / 2.0f;
                // Example: timestamps 20,000,000 ns apart give dT = 0.02 s. At 2 rad/s,
                // thetaOverTwo = 2 × 0.02 / 2 = 0.02 rad.
                final double sinThetaOverTwo = Math.sin(thetaOverTwo);
                final double cosThetaOverTwo = Math.cos(thetaOverTwo);

                // Set the quaternion to be equivalent to a delta rotation using the rotation vector.

                deltaQuaternion.setX((float)(sinThetaOverTwo * axisX));
                // W is negated to match the (x, y, z, -w) convention used for Q_v.
                deltaQuaternion.setY((float)(sinThetaOverTwo * axisY));
                deltaQuaternion.setZ((float)(sinThetaOverTwo * axisZ));
                deltaQuaternion.setW(-(float)cosThetaOverTwo);

                // Multiply-in our estimate of the previous orientation.

                deltaQuaternion.multiplyByQuat(quaternionGyroscope, quaternionGyroscope); // Q_g = Q_g * Q_δ

                // Do an outlier check by simply comparing the dot product of the gyroscope quaternion
                // and the rotation vector quaternion.

                final float dotProd = quaternionGyroscope.dotProduct(quaternionRotationVector);

                // abs() because q and -q describe the same rotation. Between 0.65 and 0.85 the
                // panic counter is neither incremented nor reset.
                if (Math.abs(dotProd) < OUTLIER_THRESHOLD) {
                    if (Math.abs(dotProd) < OUTLIER_PANIC_THRESHOLD) {
                        ++panicCounter;
                    }

                    // We can't just overwrite the gyro quaternion with the rotation vector because that
                    // would result in a quaternion jump. Q_g is authoritative; Q_v is only used to
                    // correct minor, medium amounts of drift.

                    setOrientationQuaternionAndMatrix(quaternionGyroscope);
                }
                else {
                    // Perform a SLERP (interpolation between rotations on a sphere) to correct small drifts.

                    // We interpolate the current gyroscope orientation with the current orientation from the
                    // RV sensor, using a very low weight. This counters drift over time.

                    final Quaternion interpolatedQuaternion = new Quaternion();
                    // With weight 0.005 the result stays 99.5% Q_g and moves 0.5% toward Q_v each
                    // tick.
                    quaternionGyroscope.slerp(quaternionRotationVector, interpolatedQuaternion, DIRECT_INTERPOLATION_WEIGHT);

                    // Set the new orientation based on the interpolated quaternion (previous result)
                    // and persist the gyro's state for the next call / iteration.

                    setOrientationQuaternionAndMatrix(interpolatedQuaternion);
                    // Storing the blended value back into Q_g lets the small corrections
                    // accumulate over ticks.
                    quaternionGyroscope.copyVec4(interpolatedQuaternion);

                    // There have been no consecutive outliers, which is why we can safely reset this.

                    panicCounter = 0;
                }
                // Strictly greater, so the 61st consecutive panic outlier triggers. While speed
                // stays at 3 rad/s or above, the counter keeps growing and the reset is retried
                // each tick.
                if (panicCounter > PANIC_THRESHOLD) {
                    Log.d("Rotation Vector", "Panic counter is bigger than threshold; this indicates a Gyroscope failure. Panic reset is imminent.");

                    // A panic shall only occur if we're not currently shaking the device. If we would
                    // reset Q_g in such a case, we'd possibly do a quaternion jump.

                    if (gyroscopeRotationVelocity < 3) {
                        Log.d("Rotation Vector", "Performing Panic-reset. Resetting orientation to rotation-vector value.");

                        // Perform a panic reset; set the orientation and the gyroscope quaternion
                        // to the rotation vector quaternion.

                        setOrientationQuaternionAndMatrix(quaternionRotationVector);
                        quaternionGyroscope.copyVec4(quaternionRotationVector);

                        // Once done, we reset the counter and continue with the normal behaviour.

                        panicCounter = 0;
                    }
                    else {
                        Log.d("Rotation Vector",
                                String.format("Panic reset delayed due to ongoing motion (user is still shaking the device). Gyroscope Velocity: %.2f > 3", gyroscopeRotationVelocity)
                        );
                    }
                }
            }

            // The current event tick's timestamp will be the last gyroscope update timestamp in the
            // next iteration of the sensor event.

            timestamp = event.timestamp;
        }
    }

    /**
     * Set the current orientation quaternion to the value of the passed in one, overwrite the
     * current orientation matrix with one that is calculated from the passed in quaternion,
     * and update roll and pitch in degrees.
     *
     * @param quat The quaternion to set the current orientation quaternion to.
     */
    private void setOrientationQuaternionAndMatrix(Quaternion quat) {
        // W is in a different sign on our quaternion; to create a matrix from our quaternion,
        // we thus need to invert W.

        final Quaternion correctedQuat = quat.clone();
        // getRotationMatrixFromVector needs the standard sign of w. The stored orientation keeps
        // the negated-W convention.
        correctedQuat.w(-correctedQuat.w());

        // Quaternion, matrix, roll and pitch are updated together under syncToken.
        synchronized (syncToken) {
            currentOrientationQuaternion.copyVec4(quat);
            SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix.matrix, correctedQuat.ToArray());

            float[] values = new float[4];
            // getOrientation fills [azimuth, pitch, roll] in radians; the fourth slot is not used.
            SensorManager.getOrientation(currentOrientationRotationMatrix.getMatrix(), values);

            // 57.29578 is 180/π; for example 0.5 rad becomes 28.65°.
            roll = values[2] * 57.29578f;
            pitch = values[1] * 57.29578f;

           }
    }
}
