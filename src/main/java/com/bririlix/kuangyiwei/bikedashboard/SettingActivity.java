/*
 * Settings screen where the rider picks a distance unit (miles or kmh) and an angle sensor
 * (gyroscope or accelerometer). Both choices are stored as strings under the keys "distance_unit"
 * and "selectedSensor" in the private preferences file named by settings. onCreate reads each
 * value, stores a default when none is saved, and checks the matching radio button. Each click
 * writes the new value with apply() and reads it back into the cached field. Two menu entries,
 * each an icon plus a label, open the records list or the dashboard and close this screen.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bririlix.kuangyiwei.bikedashboard.sensors.ImprovedOrientationSensor1Provider;

public class SettingActivity extends AppCompatActivity {
    RadioGroup distanceUnit;
    RadioButton miles;
    RadioButton kmh;
    RadioGroup angleSensor;
    private ImprovedOrientationSensor1Provider orientationProvider;
    private SensorManager mSensorManager;
    /**
     * Last unit read from preferences: "miles", "kmh", or "" before any default has been stored.
     */
    private String distance_unit;
    /**
     * Last sensor read from preferences: "gyroscope", "accelerometer", or "" before any default
     * has been stored.
     */
    private String selectedSensor;
    /**
     * File name passed to every getSharedPreferences call here, so all reads and writes share one
     * file.
     */
    private String settings;
    RadioButton gyroscope;
    RadioButton accelerometer;
    SharedPreferences setting;

    ImageView menuRecords;
    TextView menuTextRecords;
    ImageView menuDashboard;
    TextView menuTextDashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();


        distanceUnit=(RadioGroup)findViewById(R.id.distance_unit);
        miles=(RadioButton)findViewById(R.id.radio_miles);
        kmh=(RadioButton)findViewById(R.id.radio_kmh);
        // Must run before the check below because it fills distance_unit. On first launch the
        // field is "", so the else branch checks kmh, which matches the stored default.
        readDistanceUnit();
        if(distance_unit.equals("miles")){
            miles.setChecked(true);
        }else{
            kmh.setChecked(true);
        }

        angleSensor=(RadioGroup)findViewById(R.id.angle_sensor);
        // radioButton4 is the gyroscope choice and radioButton3 the accelerometer choice, the same
        // ids used in onRadioButtonClicked.
        gyroscope=(RadioButton)findViewById(R.id.radioButton4);
        accelerometer=(RadioButton)findViewById(R.id.radioButton3);
        readSensorSelected();
        if(selectedSensor.equals("gyroscope")){
            gyroscope.setChecked(true);
        }else{
            accelerometer.setChecked(true);
        }
        // setChecked above fires no click listeners, so restoring the saved choice writes nothing
        // back.
        addListenerRadioGroup1();

        // Each icon shares one listener with its text label, so tapping either one navigates.
        menuRecords = (ImageView) findViewById(R.id.imageView7);
        menuRecords.setOnClickListener(listenerGoRecords);

        menuTextRecords = (TextView) findViewById(R.id.textView25);
        menuTextRecords.setOnClickListener(listenerGoRecords);

        menuDashboard = (ImageView) findViewById(R.id.imageView6);
        menuDashboard.setOnClickListener(listenerGoDashboard);


        menuTextDashboard = (TextView) findViewById(R.id.textView23);
        menuTextDashboard.setOnClickListener(listenerGoDashboard);
    }

    // Saves the chosen distance unit or angle sensor
    public void onRadioButtonClicked(View view) {
        // Each case writes one key, then re-reads it so the cached field matches what was stored.
        // Any other view id is ignored.
        switch (view.getId()) {
            case R.id.radio_miles:
                // apply() updates the in-memory values at once and writes to disk later, so the
                // read right after already sees the new string.
                setting = getSharedPreferences(settings, Context.MODE_PRIVATE);
                setting.edit().putString("distance_unit", "miles").apply();
                readDistanceUnit();
                break;
            case R.id.radio_kmh:
                setting = getSharedPreferences(settings, Context.MODE_PRIVATE);
                setting.edit().putString("distance_unit", "kmh").apply();
                readDistanceUnit();
                break;
            case R.id.radioButton3:
                setting = getSharedPreferences(settings, Context.MODE_PRIVATE);
                setting.edit().putString("selectedSensor", "accelerometer").apply();
                readSensorSelected();
                break;
            case R.id.radioButton4:
                setting = getSharedPreferences(settings, Context.MODE_PRIVATE);
                setting.edit().putString("selectedSensor", "gyroscope").apply();
                readSensorSelected();
                break;
        }
    }

    public void readDistanceUnit(){
        setting = getSharedPreferences(settings, Context.MODE_PRIVATE);
        distance_unit = setting.getString("distance_unit", "");
        // A missing value stores the default "kmh", but distance_unit keeps "" until the next
        // read. onCreate still checks kmh because it only tests for "miles".
        if (distance_unit == null || distance_unit.isEmpty()){
            Log.d("distance_unit","set default");
            setting = getSharedPreferences(settings, Context.MODE_PRIVATE);setting.edit().putString("distance_unit", "kmh").apply();

        }
        Log.d("distance_unit",distance_unit);
    }

    public void readSensorSelected(){
        setting = getSharedPreferences(settings, Context.MODE_PRIVATE);
        selectedSensor = setting.getString("selectedSensor", "");
        // Stores the default "accelerometer" while selectedSensor keeps "". onCreate still checks
        // accelerometer because it only tests for "gyroscope".
        if(selectedSensor==null||selectedSensor.isEmpty()){
            Log.d("selectedSensor","set default");
            setting = getSharedPreferences(settings, Context.MODE_PRIVATE);setting.edit().putString("selectedSensor", "accelerometer").apply();
        }
        Log.d("selectedSensor",selectedSensor);
    }

    /**
     * Sets click listeners on the two sensor buttons, replacing any click handler set on them
     * earlier. Each does the same write and re-read as its case in onRadioButtonClicked.
     */
    private void addListenerRadioGroup1() {
        gyroscope.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting = getSharedPreferences(settings, Context.MODE_PRIVATE);
                setting.edit().putString("selectedSensor", "gyroscope").apply();
                readSensorSelected();
            }
        });

        accelerometer.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting = getSharedPreferences(settings, Context.MODE_PRIVATE);
                setting.edit().putString("selectedSensor", "accelerometer").apply();
                readSensorSelected();
            }
        });
    }

    /**
     * Opens the records list with a fade, and finish() drops this screen so going back from there
     * doesn't return here.
     */
    private View.OnClickListener listenerGoRecords = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Log.d("menuaction","menuaction");
            Intent intent = new Intent();
            intent.setClass(SettingActivity.this, RecordsListActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    };

    /**
     * Same steps as listenerGoRecords, but opens the dashboard.
     */
    private View.OnClickListener listenerGoDashboard = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Log.d("menuaction","menuaction");
            Intent intent = new Intent();
            intent.setClass(SettingActivity.this, DashboardActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    };
}
