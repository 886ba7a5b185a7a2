/*
 * Gives subclasses a shared lock, a sensor list and the two orientation outputs. A subclass fills
 * sensorList and handles onSensorChanged, while callers pair start() with stop().
 */
package com.bririlix.kuangyiwei.bikedashboard.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the orientation providers: listens to every sensor in sensorList between start() and
 * stop(), and keeps the current orientation as a quaternion and a rotation matrix, both guarded
 * by syncToken.
 */
public abstract class OrientationProvider implements SensorEventListener {
    protected final Object syncToken = new Object();
    protected List<Sensor> sensorList = new ArrayList<Sensor>();
    protected final MatrixF4x4 currentOrientationRotationMatrix = new MatrixF4x4();
    protected final Quaternion currentOrientationQuaternion = new Quaternion();
    protected SensorManager sensorManager;

    public OrientationProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    public void start() {
        for (Sensor sensor : sensorList) {
            // Each sensor is registered at SENSOR_DELAY_GAME; an empty sensorList registers
            // nothing.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        // Unregisters this listener from all of its sensors at once; this is how the dashboard's
        // pause removes the provider.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
