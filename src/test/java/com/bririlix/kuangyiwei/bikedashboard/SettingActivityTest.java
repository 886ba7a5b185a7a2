package com.bririlix.kuangyiwei.bikedashboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final SharedPreferences prefs = MapsActivityTest.prefs(RuntimeEnvironment.getApplication());

    private static Activity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static boolean checked(Activity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void eachChoiceIsSavedAndShownOnReturn() {
        Activity screen = open();
        assertTrue(checked(screen, R.id.radio_kmh) && checked(screen, R.id.radioButton3));
        screen.findViewById(R.id.radio_miles).performClick();
        screen.findViewById(R.id.radioButton4).performClick();
        assertEquals("miles", prefs.getString("distance_unit", ""));
        assertEquals("gyroscope", prefs.getString("selectedSensor", ""));
        screen = open();
        assertTrue(checked(screen, R.id.radio_miles) && checked(screen, R.id.radioButton4));

        screen.findViewById(R.id.radio_kmh).performClick();
        screen.findViewById(R.id.radioButton3).performClick();
        assertEquals("kmh", prefs.getString("distance_unit", ""));
        assertEquals("accelerometer", prefs.getString("selectedSensor", ""));
        screen = open();
        assertTrue(checked(screen, R.id.radio_kmh) && checked(screen, R.id.radioButton3));
    }
}
