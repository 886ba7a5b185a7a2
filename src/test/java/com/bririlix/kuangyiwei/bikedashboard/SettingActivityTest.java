/*
 * Checks that SettingActivity saves each radio choice to the distance_unit and selectedSensor
 * preferences as soon as it is clicked. It also checks that a newly built screen shows the saved
 * buttons checked. chooseAndReturn clicks one unit and one sensor, reads the stored strings, then
 * opens a fresh activity to see the choices restored.
 */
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

    private void chooseAndReturn(int unitId, String unit, int sensorId, String sensor) {
        Activity screen = open();
        screen.findViewById(unitId).performClick();
        screen.findViewById(sensorId).performClick();
        assertEquals(unit, prefs.getString("distance_unit", ""));
        assertEquals(sensor, prefs.getString("selectedSensor", ""));
        screen = open();
        assertTrue(checked(screen, unitId) && checked(screen, sensorId));
    }

    @Test
    public void eachChoiceIsSavedAndShownOnReturn() {
        // The second pair differs in both fields, so each stored value is shown to be overwritten
        // rather than left over from the first call.
        chooseAndReturn(R.id.radio_miles, "miles", R.id.radioButton4, "gyroscope");
        chooseAndReturn(R.id.radio_kmh, "kmh", R.id.radioButton3, "accelerometer");
    }
}
