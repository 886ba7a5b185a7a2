/*
 * Checks MapsActivity against a ride written straight into gps_record. open() starts the screen
 * for one round through the item_id extra and catches the GoogleMap from getMapAsync. The tests
 * then read back its polylines, markers and camera together with the speed and time texts.
 * Preferences and rows are written before open(). One test only checks that
 * MapRecordActivityFragment shows a FrameLayout.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // The one preferences file that every screen opens with its unset name.
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences((String) null, 0);
    }

    static void addRow(Context context, double lat, double lng, float speed, float angle, String time, int round) {
        ContentValues row = new ContentValues();
        row.put("Latitude", lat);
        row.put("longitude", lng);
        row.put("speed", speed);
        row.put("angle", angle);
        row.put("time", time);
        row.put("round", round);
        // Each row opens and closes its own helper, so the row is stored before any screen queries
        // the table.
        DBHelper helper = new DBHelper(context);
        helper.getWritableDatabase().insert(DBHelper._TableName, null, row);
        helper.close();
    }

    /**
     * 30 samples ten seconds apart at 20 km/h, ending 1 h 2 min 5 s after the start at 60 km/h.
     * A right corner peaks at sample 5 (54 km/h, 35°), a left one at sample 18 (30 km/h, -25°),
     * and samples 20 to 28 run at 40 km/h.
     */
    private float addRide() {
        float sum = 0;
        for (int i = 0; i < 30; i++) {
            // The other 18 samples take 20, so the sum is 360 + 54 + 30 + 9 × 40 + 60 = 864 and
            // the returned mean is 28.8.
            float speed = i == 5 ? 54 : i == 18 ? 30 : i == 29 ? 60 : i >= 20 ? 40 : 20;
            float angle = i >= 2 && i <= 7 ? (i == 5 ? 35 : 15) : i >= 15 && i <= 19 ? (i == 18 ? -25 : -15) : 0;
            int seconds = i == 29 ? 3725 : i * 10;
            // Hours are 10 + seconds / 3600, so sample 29's 3725 s prints as 11:02:05, one hour,
            // two minutes and five seconds after sample 0.
            String time = String.format("2026-05-01 %02d:%02d:%02d", 10 + seconds / 3600, seconds / 60 % 60, seconds % 60);
            addRow(app, 25 + i * 0.001, 121.5 + i * 0.001, speed, angle, time, 1);
            sum += speed;
        }
        return sum / 30;
    }

    /**
     * The screen comes back through the one-element array because the return value is the map.
     */
    private GoogleMap open(int round, MapsActivity[] screen) {
        screen[0] = Robolectric.buildActivity(MapsActivity.class,
                new Intent(app, MapsActivity.class).putExtra("item_id", round)).setup().get();
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen[0].getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // Idling runs the map callback; without it map[0] would still be null.
        shadowOf(screen[0].getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void rideShowsTrackCornersAndFigures() {
        float average = addRide();
        MapsActivity[] screen = new MapsActivity[1];
        GoogleMap map = open(1, screen);

        List<PolylineOptions> track = map.getPolylines();
        // 30 points give 29 segments, one per consecutive pair: segment 0 lies in the 20 km/h
        // samples, segment 5 starts at the 54 km/h peak and segment 20 lies in the 40 km/h run.
        assertEquals(29, track.size());
        assertEquals(25.0, track.get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(Color.GREEN, track.get(0).getColor());
        assertEquals(Color.RED, track.get(5).getColor());
        assertEquals(Color.YELLOW, track.get(20).getColor());
        assertEquals(25.0, map.getCameraTarget().latitude, 1e-9);

        List<MarkerOptions> markers = map.getMarkers();
        assertEquals(4, markers.size());
        assertEquals("START", markers.get(0).getTitle());
        assertEquals("END", markers.get(1).getTitle());
        // END sits on sample 29, at 25 + 29 × 0.001.
        assertEquals(25.029, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals("54km/h R 35°", markers.get(2).getTitle());
        // The corner is sample 5, 50 s after sample 0, at latitude 25.005.
        assertEquals("Elapsed 00:00:50", markers.get(2).getSnippet());
        assertEquals(25.005, markers.get(2).getPosition().latitude, 1e-9);
        assertEquals("30km/h L 25°", markers.get(3).getTitle());
        // A corner at exactly 30 km/h takes the slow band's left icon.
        assertEquals(0xff64b5f6, markers.get(3).getIcon().bitmap.getPixel(60, 60));
        assertEquals(0xffbf360c, markers.get(2).getIcon().bitmap.getPixel(60, 60));

        assertEquals("60.0 KM/H", DashboardActivityTest.text(screen[0], R.id.TopSpeedValue));
        // The screen shows the same 28.8 mean to one decimal place.
        assertEquals(String.format("%.1f KM/H", average), DashboardActivityTest.text(screen[0], R.id.AvarageSpeedValue));
        assertEquals("01:02:05", DashboardActivityTest.text(screen[0], R.id.TimeValue));
    }

    @Test
    public void rideInMiles() {
        prefs(app).edit().putString("distance_unit", "miles").commit();
        addRide();
        MapsActivity[] screen = new MapsActivity[1];
        GoogleMap map = open(1, screen);

        // 60 km/h is 37.28 mph, shown to one place. The corner's 54 km/h is 33.55 mph and its
        // title shows 33, so the marker drops the fraction rather than rounding.
        assertEquals("37.3 MPH", DashboardActivityTest.text(screen[0], R.id.TopSpeedValue));
        assertTrue(DashboardActivityTest.text(screen[0], R.id.AvarageSpeedValue).endsWith(" MPH"));
        assertEquals("33mph R 35°", map.getMarkers().get(2).getTitle());
    }

    @Test
    public void roundWithoutPointsDrawsNothing() {
        addRide();
        MapsActivity[] screen = new MapsActivity[1];
        // Round 7 has no rows while round 1 does, so nothing from another round may appear, and
        // the figures show "--".
        GoogleMap map = open(7, screen);

        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
        assertEquals("--", DashboardActivityTest.text(screen[0], R.id.TopSpeedValue));
        assertEquals("--", DashboardActivityTest.text(screen[0], R.id.TimeValue));
    }

    @Test
    public void mapRecordFragmentShowsItsLayout() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapRecordActivityFragment fragment = new MapRecordActivityFragment();
        // commitNow attaches the fragment at once, so its view exists for the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getView() instanceof FrameLayout);
    }
}
