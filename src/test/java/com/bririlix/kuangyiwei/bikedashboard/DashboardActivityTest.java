/*
 * Drives DashboardActivity under Robolectric: sensor events and simulated GPS fixes go in, and the
 * tests check the texts, the gps_record rows, the registered listeners and the started intents.
 * start() must add the accelerometer before the activity is built. fix() delivers one location and
 * runs the main looper, so the callback has finished before the assertions. rows() reads back
 * through a second DBHelper on the same database.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.bririlix.kuangyiwei.bikedashboard.sensors.ImprovedOrientationSensor1Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    /**
     * Opened on the same application as the activity, so it sees every row the screen inserts.
     */
    private final SQLiteDatabase db = new DBHelper(app).getReadableDatabase();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private DashboardActivity start() {
        // Added before building, so getDefaultSensor in onResume finds it and the screen registers
        // for it.
        sensors.addSensor(accelerometer);
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private void fix(double lat, double lng, float metresPerSecond, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(metresPerSecond);
        location.setTime(time);
        // The screen asks for a fix a second at most.
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(time));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the queued location callback now, so the next assertion sees its effect.
        shadowOf(app.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Cursor rows() {
        return db.rawQuery(
                "select Latitude, longitude, speed, angle, time, round from gps_record order by id", null);
    }

    @Test
    public void recordsARide() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        DashboardActivity screen = start();
        // Gravity 30° to the phone's right: a right lean of 30°.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1)
                .setValues(new float[]{-4.905f, 0, 8.4957f}).build());
        assertEquals("30°", text(screen, R.id.angleText));

        screen.findViewById(R.id.record_button).performClick();
        assertEquals("STOP", text(screen, R.id.record_button));
        long t0 = 1777629600000L;
        // 10 m/s × 3.6 = 36 km/h and 20 m/s = 72 km/h; both rows also carry the 30° from the
        // single sensor event, since no other event follows.
        fix(25.0, 121.5, 10, t0);
        fix(25.001, 121.501, 20, t0 + 1000);
        assertEquals("72 KM/H", text(screen, R.id.speedText));
        screen.findViewById(R.id.record_button).performClick();
        assertEquals("START", text(screen, R.id.record_button));
        // Delivered after STOP: the speed text updates but no row is written, which the count of 2
        // checks.
        fix(25.002, 121.502, 20, t0 + 2000);

        Cursor cursor = rows();
        assertEquals(2, cursor.getCount());
        float[] speeds = new float[2];
        while (cursor.moveToNext()) {
            speeds[cursor.getPosition()] = cursor.getFloat(2);
            assertEquals(30, cursor.getFloat(3), 0.01);
            assertEquals(1, cursor.getInt(5));
        }
        assertArrayEquals(new float[]{36, 72}, speeds, 0.01f);
        cursor.moveToFirst();
        assertEquals(25.0, cursor.getDouble(0), 1e-9);
        assertEquals(121.5, cursor.getDouble(1), 1e-9);
        // The expected time uses the same pattern and default time zone as the screen.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t0)), cursor.getString(4));

        // A second START reads max(round) = 1 and records under round 2.
        screen.findViewById(R.id.record_button).performClick();
        fix(25.003, 121.503, 5, t0 + 3000);
        cursor = rows();
        cursor.moveToLast();
        assertEquals(3, cursor.getCount());
        assertEquals(2, cursor.getInt(5));
    }

    @Test
    public void speedInMilesPerHour() {
        // Written before the activity is built, because the unit is read only in onCreate. 36 km/h
        // / 1.609344 = 22.37, rounded to 22.
        MapsActivityTest.prefs(app).edit().putString("distance_unit", "miles").commit();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        DashboardActivity screen = start();
        fix(25.0, 121.5, 10, 0);
        assertEquals("22 MPH", text(screen, R.id.speedText));
    }

    private ImprovedOrientationSensor1Provider provider() {
        // Null when no provider is registered: on the accelerometer path, or after the provider's
        // stop().
        for (SensorEventListener listener : sensors.getListeners()) {
            if (listener instanceof ImprovedOrientationSensor1Provider) {
                return (ImprovedOrientationSensor1Provider) listener;
            }
        }
        return null;
    }

    @Test
    public void angleSensorFollowsTheSetting() {
        DashboardActivity screen = start();
        assertNull(provider());
        assertTrue(sensors.hasListener(screen, accelerometer));

        // The setting is read in onCreate, so a second activity is built to take the gyroscope
        // path.
        MapsActivityTest.prefs(app).edit().putString("selectedSensor", "gyroscope").commit();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        ImprovedOrientationSensor1Provider provider = provider();
        // Set directly on the provider; idling 100 ms lets readRoll copy it, and the int cast
        // shows 41.7 as 41.
        provider.roll = 41.7f;
        shadowOf(controller.get().getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals("41°", text(controller.get(), R.id.angleText));
        // Pausing stops the provider, which unregisters it, so provider() finds nothing.
        controller.pause();
        assertNull(provider());
    }

    @Test
    public void asksForLocationAndRecordsOnlyOnceGranted() {
        DashboardActivity screen = start();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        screen.findViewById(R.id.record_button).performClick();
        // No updates were requested yet, so this fix reaches no listener and nothing is stored,
        // even though recording is on.
        fix(25.0, 121.5, 10, 0);
        assertEquals(0, rows().getCount());

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Called directly, as the platform would after the dialog; the screen then requests
        // updates and, still recording, stores the next fix.
        screen.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        fix(25.0, 121.5, 10, 0);
        assertEquals(1, rows().getCount());
    }

    private static void assertTab(Activity screen, int id, Class<? extends Activity> target) {
        screen.findViewById(id).performClick();
        // The intent the click started; isFinishing confirms the tab also ended its own screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tabBarOnEveryScreen() {
        // Each check builds a new dashboard, because a tab click finishes the screen it is on.
        assertTab(start(), R.id.textView_records, RecordsListActivity.class);
        assertTab(start(), R.id.imageView_setting, SettingActivity.class);
        Activity records = Robolectric.buildActivity(RecordsListActivity.class).setup().get();
        assertTab(records, R.id.dashboardView, DashboardActivity.class);
        assertTab(records, R.id.textView27, SettingActivity.class);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTab(settings, R.id.imageView7, RecordsListActivity.class);
        assertTab(settings, R.id.textView23, DashboardActivity.class);
        Activity map = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertTab(map, R.id.imageView3, RecordsListActivity.class);
        assertTab(map, R.id.textView_map, DashboardActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gaugeDrawsInsideItselfWhereverItIsPlaced() {
        DrawView gauge = new DrawView(app, null);
        gauge.speeddegree = 180;
        // The bitmap is only the gauge's size, so the checked pixel lies inside it only when
        // drawing uses the view's own coordinates rather than its (100, 100) position.
        gauge.layout(100, 100, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        // The top of the half circle, in the middle, 7.5% of the height down.
        assertTrue(Color.alpha(bitmap.getPixel(100, 15)) > 0);
    }
}
