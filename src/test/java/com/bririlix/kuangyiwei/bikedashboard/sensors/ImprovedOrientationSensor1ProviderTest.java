/*
 * Feeds made-up rotation-vector and gyroscope SensorEvents straight into
 * ImprovedOrientationSensor1Provider.onSensorChanged and reads its roll field in degrees. A
 * rotation vector seeds the orientation the gyroscope integrates from, and each later gyroscope
 * event integrates its rate over the nanosecond gap since the previous one. The tests cover
 * seeding, turning about the phone's own axes, and when a far-off rotation vector replaces the
 * integrated orientation.
 */
package com.bririlix.kuangyiwei.bikedashboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImprovedOrientationSensor1ProviderTest {
    private final ImprovedOrientationSensor1Provider provider = new ImprovedOrientationSensor1Provider(
            (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    private static SensorEvent event(int type, long timestamp, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
                .setTimestamp(timestamp).setValues(values).build();
    }

    // A rotation vector for a turn of the given degrees about the axis (x, y, z).
    private void rotationVector(float degrees, float x, float y, float z) {
        // Unit quaternion for the turn: the vector part is the axis times sin(θ/2) and the scalar
        // part is cos(θ/2). For 30° about y that is (0, 0.2588, 0, 0.9659).
        double half = Math.toRadians(degrees) / 2;
        float sin = (float) Math.sin(half);
        provider.onSensorChanged(event(Sensor.TYPE_ROTATION_VECTOR, 0, x * sin, y * sin, z * sin, (float) Math.cos(half)));
    }

    private void gyroscope(long nanos, float x, float y, float z) {
        provider.onSensorChanged(event(Sensor.TYPE_GYROSCOPE, nanos, x, y, z));
    }

    @Test
    public void rotationVectorSeedsTheOrientation() {
        rotationVector(30, 0, 1, 0);
        gyroscope(1000000000L, 0, 0, 0);
        // After the first gyroscope event, roll still reads 0; only the tick 20 ms later brings in
        // the seeded 30°.
        assertEquals(0, provider.roll, 1e-6);
        gyroscope(1020000000L, 0, 0, 0);
        assertEquals(30, provider.roll, 0.01);
    }

    @Test
    public void gyroscopeTurnsThePhoneAboutItsOwnAxes() {
        // Facing east, a turn about the phone's own y axis is still a roll.
        rotationVector(90, 0, 0, 1);
        gyroscope(1000000000L, 0, 1, 0);
        gyroscope(1500000000L, 0, 1, 0);
        // 1 rad/s for 0.5 s is 28.65°, less the 0.5% pull towards the rotation vector.
        assertEquals(28.65 * 0.995, provider.roll, 0.05);
    }

    // Seeds the orientation, moves the rotation vector 120° away (dot product 0.5), then sends
    // gyroscope ticks 1 ms apart turning about x at the given rate; the first only sets the time.
    private void farRotationVector(int ticks, float rate) {
        rotationVector(0, 0, 1, 0);
        rotationVector(120, 0, 1, 0);
        for (int tick = 0; tick < ticks; tick++) {
            gyroscope(1000000000L + tick * 1000000L, rate, 0, 0);
        }
    }

    @Test
    public void farRotationVectorResetsAfterSixtyOutliers() {
        // Roll is expected to keep its seeded 0 through all 61 ticks at zero rate, and to take the
        // rotation vector's 120° on the next tick at 1061 ms.
        farRotationVector(61, 0);
        assertEquals(0, provider.roll, 0.01);
        gyroscope(1061000000L, 0, 0, 0);
        assertEquals(120, provider.roll, 0.01);
    }

    @Test
    public void noResetWhileTurningAtThreeRadiansPerSecond() {
        // Turning at 3 rad/s about x, the same far rotation vector is expected never to replace
        // the orientation across 80 ticks, so roll stays at 0.
        farRotationVector(80, 3);
        assertEquals(0, provider.roll, 0.01);
    }
}
