/*
 * Shows the current GPS speed and the phone's lean angle as text and on two DrawView gauges. On
 * START it writes each GPS fix, with the latest angle, as a row of the DBHelper table under a
 * fresh round number, until STOP. The unit and the angle source are read from preferences once in
 * onCreate. The angle comes from either a polling Runnable that reads
 * ImprovedOrientationSensor1Provider.roll or from accelerometer events, switched on in onResume
 * and off in onPause. isRecording, round and angle are the state shared by the sensor, location
 * and button callbacks.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlix.kuangyiwei.bikedashboard.sensors.ImprovedOrientationSensor1Provider;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The launcher screen: live speed and lean angle, each on a DrawView gauge, and START/STOP to
 * record a ride into gps_record, one row per GPS fix under a new round.
 */
public class DashboardActivity extends AppCompatActivity implements LocationListener, SensorEventListener {
    TextView speedText;
    TextView angleText;
    DrawView speedView;
    DrawView angleView;
    Button recordButton;
    ImageView menuRecords;
    TextView menuTextRecords;
    ImageView menuSetting;
    TextView menuTextSetting;
    private String settings;
    private SharedPreferences setting;
    private String distance_unit;
    private String selectedSensor;
    private SensorManager mSensorManager;
    private ImprovedOrientationSensor1Provider orientationProvider;
    private LocationManager locationManager;
    private DBHelper DH = null;
    SQLiteDatabase db;
    Handler mHandler = new Handler();
    /**
     * Last lean angle in degrees, written by either sensor path and copied into each recorded row,
     * so a row carries the latest angle seen before its fix.
     */
    float angle = 0;
    /**
     * Round of the ride in progress; set only when recording starts and left unchanged by STOP.
     */
    int round = 0;
    boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        speedText = (TextView) findViewById(R.id.speedText);
        angleText = (TextView) findViewById(R.id.angleText);
        speedView = (DrawView) findViewById(R.id.speedView);
        angleView = (DrawView) findViewById(R.id.angleView);
        recordButton = (Button) findViewById(R.id.record_button);
        recordButton.setOnClickListener(listenerRecord);
        menuRecords = (ImageView) findViewById(R.id.imageView_records);
        View.OnClickListener listenerGoRecords = listenerGo(RecordsListActivity.class);
        menuRecords.setOnClickListener(listenerGoRecords);
        menuTextRecords = (TextView) findViewById(R.id.textView_records);
        menuTextRecords.setOnClickListener(listenerGoRecords);
        View.OnClickListener listenerGoSetting = listenerGo(SettingActivity.class);
        menuSetting = (ImageView) findViewById(R.id.imageView_setting);
        menuSetting.setOnClickListener(listenerGoSetting);
        menuTextSetting = (TextView) findViewById(R.id.textView_setting);
        menuTextSetting.setOnClickListener(listenerGoSetting);

        // settings is never assigned here, so this opens the preferences under a null name, the
        // file the tests edit through MapsActivityTest.prefs. Both values are read only now, so a
        // changed unit or sensor takes effect when the screen is created again.
        setting = getSharedPreferences(settings, Context.MODE_PRIVATE);
        distance_unit = setting.getString("distance_unit", "");
        selectedSensor = setting.getString("selectedSensor", "");
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Any other value, including the empty default, leaves orientationProvider null and
        // selects the accelerometer path in onResume.
        if (selectedSensor.equals("gyroscope")) {
            orientationProvider = new ImprovedOrientationSensor1Provider(mSensorManager);
        }
        DH = new DBHelper(this);
        db = DH.getWritableDatabase();
        showSpeed(0);
        showAngle();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the permission no updates are requested here; they start only from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked and requestCode is not, so a grant from any request
        // starts updates.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        // At most one fix a second from the GPS provider, with no minimum distance, so a standing
        // bike still gets fixes.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The provider and the poll loop start together; readRoll reads orientationProvider, which
        // is non-null only on this path.
        if (orientationProvider != null) {
            orientationProvider.start();
            mHandler.post(readRoll);
        } else {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationProvider != null) {
            orientationProvider.stop();
            // Removing the pending post ends the loop, since readRoll only reschedules itself
            // while it runs.
            mHandler.removeCallbacks(readRoll);
        } else {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed only here, not in onPause, so fixes, and recorded rows, continue
        // while the screen is paused.
        locationManager.removeUpdates(this);
        // Closing the helper closes db, so no insert may run after this.
        DH.close();
    }

    // While the gyroscope is chosen, the angle follows the provider's roll ten times a second.
    final Runnable readRoll = new Runnable() {
        public void run() {
            angle = orientationProvider.roll;
            showAngle();
            mHandler.postDelayed(readRoll, 100);
        }
    };

    // Accelerometer: the roll about the phone's y axis from gravity, right leans positive.
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example: x = -4.905 and z = 8.4957 give atan2(4.905, 8.4957) ≈ 30°; a phone lying flat,
        // x = 0, gives 0°. The y value is not used.
        angle = (float) Math.toDegrees(Math.atan2(-event.values[0], event.values[2]));
        showAngle();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // getSpeed is in metres per second; times 3.6 gives km/h, e.g. 20 m/s → 72 km/h, and that
        // km/h value is both shown and stored.
        float speed = location.getSpeed() * 3.6f;
        showSpeed(speed);
        if (isRecording) {
            ContentValues values = new ContentValues();
            values.put("Latitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
            values.put("speed", speed);
            values.put("angle", angle);
            // The time column takes the fix's own time, in the default time zone and in the
            // pattern Record parses back.
            values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime())));
            values.put("round", round);
            db.insert(DBHelper._TableName, null, values);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Writes the text and the speed gauge from a km/h value; e.g. 72 km/h sets speeddegree to
     * (int) 64.8 = 64, and invalidate makes the gauge redraw with it.
     */
    private void showSpeed(float speed) {
        if (distance_unit.equals("miles")) {
            // Dividing by km per mile and rounding with %.0f turns 36 km/h into 22.37, shown as
            // "22 MPH". Any other unit value, including the empty one, shows km/h.
            speedText.setText(String.format("%.0f", speed / 1.609344) + " MPH");
        } else {
            speedText.setText(String.format("%.0f", speed) + " KM/H");
        }
        // The speed arc sweeps 180 degrees up to 200 km/h.
        speedView.speeddegree = (int) (speed * 0.9f);
        speedView.invalidate();
    }

    private void showAngle() {
        // The int cast truncates toward zero: 41.7 shows "41°" and -25.9 shows "-25°".
        angleText.setText((int) angle + "°");
        // Sweeps run clockwise from the bottom, towards the left, so a right lean sweeps back.
        angleView.angledegree = -(int) angle;
        angleView.invalidate();
    }

    private View.OnClickListener listenerRecord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // STOP only clears the flag; the rows already written stay.
            if (isRecording) {
                isRecording = false;
                recordButton.setText(R.string.start);
                return;
            }
            // On an empty table max(round) is NULL and getInt reads it as 0, so the first ride is
            // round 1, and the one after it is 2. A ride that got no fix adds no row, so the next
            // START gets the same number again.
            Cursor cursor = db.rawQuery("select max(round) from " + DBHelper._TableName, null);
            cursor.moveToFirst();
            round = cursor.getInt(0) + 1;
            cursor.close();
            Log.d("record", "round " + round);
            isRecording = true;
            recordButton.setText(R.string.stop);
        }
    };

    // A tab: opens the screen with the fade and leaves this one, as the other screens' tabs do.
    private View.OnClickListener listenerGo(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(DashboardActivity.this, screen);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        };
    }
}
