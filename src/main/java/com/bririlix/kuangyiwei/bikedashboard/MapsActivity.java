/*
 * Shows one recorded ride on a Google map. onCreate loads the ride's GPS samples from the
 * gps_record table into five parallel lists, then requests the map; onMapReady does all the
 * drawing once the map arrives. Drawing places start and end markers rendered from an inflated
 * layout and colors the track by speed in thinned segments. One scan over the samples sums speed,
 * finds the top speed and detects corners, keeping each corner's sharpest sample in maps keyed by
 * corner number. Those corners then become icon markers chosen by speed and angle bands, and
 * speeds, the ride duration and marker times are shown in km/h or mph depending on a stored
 * preference.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the loaded samples and the per-corner results as instance state, so onCreate must fill the
 * lists before onMapReady reads them; the tab icons in the layout switch to the dashboard or
 * records screens.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Application context stored in onCreate; getBitmapFromView reads it to convert dp sizes, so
     * it stays null until an instance has been created.
     */
    private static Context context;
    ImageView records;
    ImageView dashboard;
    TextView recordsText;
    ImageView infoWindow;
    TextView dashText;
    ImageView sInfoWindow;
    SignView startSign;
    SQLiteDatabase db;
    /**
     * Top and average speed are computed in km/h in onMapReady and converted in place to mph when
     * that unit is selected.
     */
    Float topSpeed;
    Float AvarageSpeed;
    TextView AvarageSpeedValue;
    TextView TopSpeedValue;
    TextView TimeValue;
    private String settings;
    private SharedPreferences setting;
    private GoogleMap mMap;
    /**
     * Five lists filled together by getAllPosition, one entry per kept sample, so the same index
     * refers to the same sample in each.
     */
    List<Double> latitudeArray = new ArrayList<Double>();
    List<Double> longitudeArray = new ArrayList<Double>();
    List<Float> speedArray = new ArrayList<Float>();
    List<Float> angleArray = new ArrayList<Float>();
    List<String> timeArray = new ArrayList<String>();
    /**
     * Per-corner results keyed by corner number: each map holds the values of that corner's
     * sharpest sample, overwritten whenever a sharper one is found.
     */
    Map<Integer,Float> angleStoreArray = new HashMap<Integer, Float>();
    Map<Integer,Float> speedStoreArray = new HashMap<Integer, Float>();
    Map<Integer,Double> latitudeStoreArray = new HashMap<Integer, Double>();
    Map<Integer,Double> longitudeStoreArray = new HashMap<Integer, Double>();
    /**
     * Maps each corner number to itself; corners are numbered from 0 and each opened corner stores
     * an entry, so the keys run from 0 to size minus one without gaps.
     */
    Map<Integer,Integer> cornerIndexArray = new HashMap<Integer, Integer>();
    Map<Integer,String> timeStoreArray = new HashMap<Integer, String>();
    /**
     * Sample step for drawing the track, set in onMapReady before drawLine reads it.
     */
    int pathcutter=1;
    /**
     * Raw timestamps of the first and last sample, set as side effects of myView(-1,...) and
     * myView(-2,...); getDiff needs both.
     */
    String startTime;
    String endTime;
    int item_id =0;
    /**
     * Read from shared preferences; the value "miles" selects mph, and any other value, including
     * the empty default, keeps km/h.
     */
    private String distance_unit;
    private DBHelper DH=null;




    /**
     * Returns the context saved by the most recent onCreate, or null before any.
     */
    public static Context getAppContext() {
        return MapsActivity.context;
    }

    /**
     * Converts density-independent pixels to pixels for this screen; on a display with density 2,
     * 90 dp gives 180 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Draws a view into a new 90 by 60 dp ARGB bitmap so it can serve as a marker icon. The view
     * must already have layout params, which addContentView supplies, because measure reads their
     * width and height; layout then fixes the view to the bitmap's size before drawing, and the
     * static context must already be set.
     */
    public static Bitmap getBitmapFromView(View v)
    {
        Bitmap b = Bitmap.createBitmap( (int)dipToPixels(context, 90), (int)dipToPixels(context, 60), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height,View.MeasureSpec.EXACTLY));
        v.layout(0,0,(int)dipToPixels(context, 90),(int)dipToPixels(context, 60));
        v.draw(c);
        return b;
    }

    /**
     * Loads the ride before setting the layout, so the sample lists are full by the time the map
     * callback runs; the ride id comes from the intent extra and defaults to 0. The unit is read
     * here as well, since onMapReady formats speeds with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSign = new SignView(this);
        MapsActivity.context = getApplicationContext();
        readDistanceUnit();

        int item_id = getIntent().getIntExtra("item_id", 0);
        Log.d("item_id",String.valueOf(item_id));
        getAllPosition(item_id);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this activity, after the views below have
        // been looked up.
        mapFragment.getMapAsync(this);
        records =(ImageView) findViewById(R.id.imageView3);
        // Each tab has an icon and a text label, and both lead to the same screen.
        records.setImageResource(R.drawable.tabbar_map3x);
        records.setOnClickListener(listenerGoRecords);
        recordsText =(TextView) findViewById(R.id.textView_rer);
        recordsText.setOnClickListener(listenerGoRecords);
        dashboard =(ImageView) findViewById(R.id.imageView);
        dashboard.setImageResource(R.drawable.tabbar_dash3x);
        dashboard.setOnClickListener(listenerGoDashboard);
        dashText = (TextView) findViewById(R.id.textView_map);
        dashText.setOnClickListener(listenerGoDashboard);
        AvarageSpeedValue = (TextView) findViewById(R.id.AvarageSpeedValue);
        TopSpeedValue = (TextView) findViewById(R.id.TopSpeedValue);
        TimeValue = (TextView) findViewById(R.id.TimeValue);
        infoWindow = (ImageView) findViewById(R.id.imageView4);
        sInfoWindow = (ImageView) findViewById(R.id.imageView5);
    }

    /**
     * Only stores the map when the ride has no kept samples; everything inside the check relies on
     * at least one sample, so the first and last indices are valid and the average divides by a
     * nonzero count.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if(latitudeArray.size()>0 && longitudeArray.size()>0){
             // The camera is centered on the first sample without changing the zoom.
             LatLng startCameraPosition = new LatLng(latitudeArray.get(0), longitudeArray.get(0));
             LatLng endPosition = new LatLng(latitudeArray.get(latitudeArray.size()-1), longitudeArray.get(longitudeArray.size()-1));
             mMap.moveCamera(CameraUpdateFactory.newLatLng(startCameraPosition));
             // myView(-1,...) also sets startTime, which getDiff and addMarkerNormal read later,
             // so this call must come before them.
             View view = myView(-1,0.0f,0.0f);
             view.setBackgroundResource(R.drawable.marker_go);

             // The view is attached and then hidden so it gets layout params for getBitmapFromView
             // without appearing on screen.
             this.addContentView(view, new ViewGroup.LayoutParams(
                   ViewGroup.LayoutParams.WRAP_CONTENT,
                   ViewGroup.LayoutParams.WRAP_CONTENT));
             view.setVisibility(View.INVISIBLE);
             Bitmap myBmp = getBitmapFromView(view);
             mMap.addMarker(new MarkerOptions().position(startCameraPosition).title("START")
                                               .icon(BitmapDescriptorFactory.fromBitmap(myBmp)));
             // myView(-2,...) sets endTime, which the duration shown below needs.
             View view2 = myView(-2,0.0f,0.0f);
             view2.setBackgroundResource(R.drawable.marker_end);
             this.addContentView(view2, new ViewGroup.LayoutParams(
                     ViewGroup.LayoutParams.WRAP_CONTENT,
                     ViewGroup.LayoutParams.WRAP_CONTENT));
             view2.setVisibility(View.INVISIBLE);
             Bitmap myBmp2 = getBitmapFromView(view2);
             mMap.addMarker(new MarkerOptions().position(endPosition).title("END")
                     .icon(BitmapDescriptorFactory.fromBitmap(myBmp2)));

            // Corner detector state: stopfoundCurve blocks a new corner from opening while one is
            // open, so at most one side flag is true; lastindex is the sample where the open
            // corner began, and cornerIndex numbers the current or next corner from 0.
            Boolean stopfoundCurve =false;
            Boolean foundCurveLeft =false;
            Boolean foundCurveRight =false;
            int lastindex = 0;
            int cornerIndex = 0;
            float maxCornerAngleLeft = 0;
            float maxCornerAngleRight = 0;
            topSpeed = 0f;
            Float speedSum = 0.0f;
            // step between drawn points, keeps the track at roughly 500 segments
            pathcutter = latitudeArray.size()/500+1;
            Log.d("pathcutter",String.valueOf(pathcutter));

            // One pass over every sample: speed statistics use all samples, while drawing uses
            // only every pathcutter-th one.
            for (int i=0; i< latitudeArray.size(); i++){

                   speedSum+=speedArray.get(i);
                   if(speedArray.get(i)>topSpeed){
                       topSpeed = speedArray.get(i);
                   }

                // Example: 1234 samples give pathcutter 1234/500+1 = 3, so segments start at
                // samples 0, 3, 6 and so on, each joining a sample to the one three further on.
                if(i%pathcutter==0) {
                    // Each segment takes the color of its starting sample's speed: above 50 red,
                    // above 30 up to 50 yellow, 30 or less green.
                    if (speedArray.get(i) > 50) {
                        drawLine(latitudeArray, longitudeArray, i, Color.RED);
                    } else if (speedArray.get(i) > 30) {
                        drawLine(latitudeArray, longitudeArray, i, Color.YELLOW);
                    } else {
                        drawLine(latitudeArray, longitudeArray, i, Color.GREEN);
                    }
                }


                Log.d("cornerindexNO", String.valueOf(cornerIndex));
                // A corner opens when the angle goes past 10 to the left (negative) or right
                // (positive) at a speed above 5 and no corner is open. The tracking step below
                // also handles the opening sample, so every opened corner stores at least that
                // sample.
                if( angleArray.get(i)<-10 && speedArray.get(i)>5 &&  foundCurveLeft==false && stopfoundCurve==false){

                    stopfoundCurve=true;
                    foundCurveLeft = true;
                    lastindex = i;
                    Log.d("cornerindexnew", "startcorner" + String.valueOf(cornerIndex) + "angle" + String.valueOf(angleArray.get(i)) + "i" + String.valueOf(i));
                }

                else if( angleArray.get(i)>10 && speedArray.get(i)>5 &&  foundCurveRight ==false && stopfoundCurve ==false){
                    stopfoundCurve=true;
                    foundCurveRight = true ;
                    lastindex =i;
                    Log.d("cornerindexnew", "startcorner" + String.valueOf(cornerIndex) +"angle" + String.valueOf(angleArray.get(i))+"i" + String.valueOf(i));
                }

                // A corner closes only when more than 10 samples have passed since it opened and
                // the angle is back inside ±10; a corner opened at sample 100 can close at sample
                // 111 at the earliest. Closing increments cornerIndex and resets the extreme, so
                // the next corner writes under a new key and the closing sample is not tracked.
                if( (i-lastindex >10) && foundCurveLeft == true && angleArray.get(i)>-10){
                    cornerIndex++;
                    foundCurveLeft =false;
                    stopfoundCurve=false;
                    maxCornerAngleLeft=0;
                    Log.d("cornerindexnew", "endcorner" + String.valueOf(cornerIndex) + "(cornerindex+1)");

                }

                else if((i-lastindex >10) && foundCurveRight == true && angleArray.get(i)<10){
                    cornerIndex++;
                    foundCurveRight =false;
                    stopfoundCurve=false;
                    maxCornerAngleRight=0;
                    Log.d("cornerindexnew", "endcorner" + String.valueOf(cornerIndex)+ "(cornerindex+1)" );


                }

                // While a right corner is open, any sample with an angle at least as large as the
                // best so far replaces every stored value for this corner, so the last of equal
                // peaks wins.
                if(foundCurveRight==true ) {
                    Log.d("cornerindexnew", "middle of corner" + String.valueOf(cornerIndex) + "angle" + String.valueOf(angleArray.get(i)));
                    Log.d("foundCurveRight,index=", String.valueOf(cornerIndex));
                    if (angleArray.get(i) >= maxCornerAngleRight) {
                        maxCornerAngleRight = angleArray.get(i);

                        angleStoreArray.put(cornerIndex, maxCornerAngleRight);
                        speedStoreArray.put(cornerIndex, speedArray.get(i));
                        latitudeStoreArray.put(cornerIndex, latitudeArray.get(i));
                        longitudeStoreArray.put(cornerIndex, longitudeArray.get(i));
                        timeStoreArray.put(cornerIndex, timeArray.get(i));
                        cornerIndexArray.put(cornerIndex, cornerIndex);
                        Log.d("cornerindexnew", "update new right angle" + String.valueOf(maxCornerAngleRight));
                        Log.d("cornerindexAndspeed", String.valueOf(cornerIndex) + "speed" + String.valueOf(angleArray.get(i)));
                    }
                }
                else if (foundCurveLeft ==true) {
                    Log.d("cornerindexnew", "middle of corner" + String.valueOf(cornerIndex) + "angle" + String.valueOf(angleArray.get(i)));
                    Log.d("foundCurveLeft,index=", String.valueOf(cornerIndex));


                    // Left angles are negative, so the sharpest sample has the smallest value;
                    // with <= a later equal value replaces an earlier one.
                    if (angleArray.get(i) <= maxCornerAngleLeft) {
                        Log.d("exam", "left"+String.valueOf(i));
                        maxCornerAngleLeft = angleArray.get(i);
                        angleStoreArray.put(cornerIndex, maxCornerAngleLeft);
                        speedStoreArray.put(cornerIndex, speedArray.get(i));
                        latitudeStoreArray.put(cornerIndex, latitudeArray.get(i));
                        longitudeStoreArray.put(cornerIndex, longitudeArray.get(i));
                        timeStoreArray.put(cornerIndex, timeArray.get(i));
                        cornerIndexArray.put(cornerIndex, cornerIndex);
                        Log.d("cornerindexnew", "update new left angle" + String.valueOf(maxCornerAngleLeft));
                        Log.d("cornerindexAndspeed", String.valueOf(cornerIndex) + "speed" + String.valueOf(angleArray.get(i)));
                    }


                }


           }

            // The average is the plain mean over all kept samples in km/h, with no weighting by
            // time.
            AvarageSpeed =  speedSum / latitudeArray.size();
           // Both values are divided by 1.609344 km per mile; a top speed of 48.3 km/h shows as
           // 30.0 MPH.
           if(distance_unit.equals("miles")){
               topSpeed = Double.valueOf(topSpeed / 1.609344).floatValue();
               AvarageSpeed = Double.valueOf(AvarageSpeed / 1.609344).floatValue();
               TopSpeedValue.setText(String.format("%.1f", topSpeed) + " MPH");
               AvarageSpeedValue.setText(String.format("%.1f", AvarageSpeed) + " MPH");
           }
           else {
               TopSpeedValue.setText(String.format("%.1f", topSpeed) + " KM/H");
               AvarageSpeedValue.setText(String.format("%.1f", AvarageSpeed) + " KM/H");
            }

            // Duration from the first to the last sample's timestamp, formatted as hh:mm:ss.
            String timeDiff = getDiff(startTime,endTime);
            TimeValue.setText(timeDiff);
            infoWindow.setBackgroundResource(R.drawable.infowindow);
            sInfoWindow.setBackgroundResource(R.drawable.sinfo);
           // Corner keys run from 0 upward without gaps, so j doubles as the corner number. A
           // marker is added for each corner whose speed and angle were stored, and the size check
           // compares the corner count with the stored speeds, which share the same keys.
           if(cornerIndexArray.size()>0) {
               for (int j = 0; j < cornerIndexArray.size(); j++) {

                   if (cornerIndexArray.size()==speedStoreArray.size()&&speedStoreArray.get(cornerIndexArray.get(j)) != null && angleStoreArray.get(cornerIndexArray.get(j)) != null) {
                       addMarkerNormal(speedStoreArray.get(cornerIndexArray.get(j)), angleStoreArray.get(cornerIndexArray.get(j)),latitudeStoreArray.get(cornerIndexArray.get(j)),
                               longitudeStoreArray.get(cornerIndexArray.get(j)),timeStoreArray.get(j), cornerIndexArray.get(j));
                   }

               }
           }
        }



    }


    /**
     * Opens the dashboard and finishes this activity, so back does not return to the map.
     */
    private View.OnClickListener listenerGoDashboard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("menuaction", "menuaction");
            Intent i = new Intent();
            i.setClass(MapsActivity.this, DashboardActivity.class);
            startActivity(i);
            finish();
        }
    };

    /**
     * Opens the records list and finishes this activity, in the same way as the dashboard tab.
     */
    private View.OnClickListener listenerGoRecords = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("menuaction", "menuaction");
            Intent i = new Intent();
            i.setClass(MapsActivity.this, RecordsListActivity.class);
            startActivity(i);
            finish();
        }
    };

    /**
     * Places a corner marker: the icon comes from the speed and angle bands scaled to 120 by 120
     * px, the title shows speed and side, and the snippet shows the time since the ride's first
     * sample, so startTime must already be set.
     */
    private void addMarkerNormal(float speed, float angle, double latittude, double longitutde, String time, int cornerIndex) {
        Bitmap bmp = selectMarkerIcon(speed,angle);
        Bitmap resizedBitmap= resizeBitmap(bmp);

        LatLng cornerPosition = new LatLng(latittude, longitutde);
        String timeString = getDiff(startTime,time);
        mMap.addMarker(new MarkerOptions().position(cornerPosition).title(speedToText(speed)+" "+angleToText(angle)).snippet(getString(R.string.time_elapsed2)+timeString)
                .icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap)));
    }

    /**
     * Builds a corner marker from the inflated layout rather than a drawable: a green right or
     * left background by the sign of the angle, the angle as the lower text, drawn through
     * getBitmapFromView like the start and end markers.
     */
    private void addMarker(float speed, float angle, double latittude, double longitutde, int cornerIndex) {
        View view = myView(cornerIndex,speed,angle);
        if(angle> 0.0f){
            view.setBackgroundResource(R.drawable.green_right); }
        else {
            view.setBackgroundResource(R.drawable.green_left); }

        this.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setVisibility(View.INVISIBLE);
        Bitmap myBmp = getBitmapFromView(view);
        LatLng cornerPosition = new LatLng(latittude, longitutde);
        mMap.addMarker(new MarkerOptions().position(cornerPosition).title("START")
                .icon(BitmapDescriptorFactory.fromBitmap(myBmp)));
    }

    /**
     * Reads every gps_record row whose round column equals item_id and appends columns 1 to 5 as
     * latitude, longitude, speed, angle and time; the id is an int, so the query compares against
     * a plain number.
     */
    private void getAllPosition(int item_id) {
        DH= new DBHelper(this);
        db = DH.getWritableDatabase();
        Cursor cursor2 = db.rawQuery("select * from " + "gps_record" + " where " + "round"  + "="+ String.valueOf(item_id), null);
        while (cursor2.moveToNext()) {
            // A sample with a latitude or longitude of exactly 0 is dropped from all five lists at
            // once, which keeps them aligned.
            if(cursor2.getDouble(1)==0 || cursor2.getDouble(2)==0){
                //incorrect position, therefore do not show it
            }else{
                timeArray.add(cursor2.getString(5));
                latitudeArray.add(cursor2.getDouble(1));
                longitudeArray.add(cursor2.getDouble(2));
                speedArray.add(cursor2.getFloat(3));
                angleArray.add(cursor2.getFloat(4));
            }
        }
        // The cursor and helper are closed here, so later code works only from the in-memory
        // lists.
        cursor2.close();
        DH.close();

    }

    /**
     * Adds one geodesic segment from sample i to sample i+pathcutter, or nothing when that index
     * is past the end. With 1232 samples and a step of 3, i=1230 would need sample 1233, so no
     * segment is drawn from it.
     */
    private void drawLine(List<Double> latitudeArray,List<Double> longitudeArray, int i, int lineColor) {
        if(longitudeArray.size()>pathcutter+i) {
            mMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(latitudeArray.get(i), longitudeArray.get(i)), new LatLng(latitudeArray.get( i+pathcutter), longitudeArray.get( i+pathcutter)))
                    .width(10)
                    .color(lineColor)
                    .geodesic(true));
        }
    }

    /**
     * Inflates the marker layout. dbRow -1 labels it as the start and -2 as the end, showing the
     * first or last sample's hour and minute; any other value shows the corner angle, truncated to
     * an int, through the marker_down string. For -1 and -2 it also records startTime or endTime
     * and reads timeArray, so it needs at least one sample.
     */
    public View myView(int dbRow, Float speedincorner, Float angleincorner) {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.map_sign, null);

        TextView textup = ( TextView ) view.findViewById( R.id.textView10 );
        if(dbRow==-1){
            textup.setText(getString(R.string.start_time));
        }
        else if(dbRow==-2){
            textup.setText(getString(R.string.end_time));}
        else{
            Log.d("speedSotreArray",String.valueOf(dbRow)+" "+String.valueOf(speedStoreArray.size()));
        }
        TextView textdown = ( TextView ) view.findViewById( R.id.textView3 );

        if(dbRow==-1){
            startTime = timeArray.get(0) ;
            // Characters 11 to 15 of a timestamp in the yyyy-MM-dd HH:mm:ss form that getDiff
            // parses are the HH:mm part.
            textdown.setText(timeArray.get(0).substring(11,16));
        }
        else if(dbRow==-2){
            endTime = timeArray.get(timeArray.size()-1);
            textdown.setText(timeArray.get(timeArray.size()-1).substring(11,16));
        }
        else{
            textdown.setText(getString(R.string.marker_down, angleincorner.intValue()));
        }
        if(view==null){
            Log.d("view","isnull");
        }
        return view;

    }

    /**
     * Parses both timestamps as yyyy-MM-dd HH:mm:ss in the default time zone and formats the gap
     * as hh:mm:ss. Hours do not wrap at 24, so a 26-hour gap starts with 26, and %02d only pads,
     * so 100 hours or more shows three digits. A parse failure is printed and leaves that date
     * null.
     */
    private String getDiff(String starTime, String endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try {
            startDate = sdf.parse(starTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date endDate = null;
        try {
            endDate = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long  diff = endDate.getTime()-startDate.getTime();
        // Example: 3,725,000 ms gives 1 h, 2 min and 5 s, formatted as "01:02:05".
        long diffhours = diff / (60 * 60 * 1000);
        // Minutes come from what remains after the whole hours, and seconds from what remains
        // after hours and minutes.
        long diffminutes = (diff-diffhours*1000*60*60) % (60 * 60 * 1000) / (60 * 1000);
        long diffseconds = (diff-diffhours*1000*60*60 - diffminutes*1000*60 ) % (60 * 60 * 1000*60) / (1000);

        String thediff = String.format("%02d",diffhours)+":"+String.format("%02d",diffminutes)+":"+String.format("%02d",diffseconds);

        return thediff;
    }


    /**
     * Loads distance_unit from the preferences file named by the settings field; a missing key
     * gives the empty string, which the speed displays treat as km/h.
     */
    public void readDistanceUnit(){
        setting = this.getSharedPreferences(settings, Context.MODE_PRIVATE);
        distance_unit= setting.getString("distance_unit", "");
        Log.d("distance_unit", distance_unit );

    }

    /**
     * Speed bands are 50 and above, between 30 and 50, and 30 or below. An angle at or beyond
     * ±100 matches no branch and keeps the default icon decoded first.
     */
    private Bitmap selectMarkerIcon(float speed, float angle) {
        Resources res =getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.r_d20_s50);
        Log.d("turns",String.valueOf(angle));
        // The chosen drawable follows the code's pattern: r for positive and l for negative
        // angles, then the angle band's lower bound, then the speed band, with s20 used for 30 or
        // below.
        if(speed >= 50){

            if(angle >= 20 && (angle < 30)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d20_s50);}
            else if(angle >= 30 && (angle < 40)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d30_s50);}
            else if(angle >= 40 && (angle < 50)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d40_s50);}
            else if(angle >= 50 && (angle < 100)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d50_s50);}

            else if(angle <= -20 && (angle > -30)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d20_s50);}
            else if(angle <= -30 && (angle > -40)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d30_s50);}
            else if(angle <= -40 && (angle > -50)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d40_s50);}
            else if(angle <= -50 && (angle > -100)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d50_s50);}
            //for small angles:
            else if(angle>= 0 && (angle< 20)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d20_s50);}
            else if(angle<= 0 && (angle> -20)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d20_s50);}
        }
        else if((speed< 50)&& (speed> 30) ){

            if(angle >= 20 && (angle < 30)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d20_s30);}
            else if(angle >= 30 && (angle < 40)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d30_s30);}
            else if(angle >= 40 && (angle < 50)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d40_s30);}
            else if(angle >= 50 && (angle < 100)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d50_s30);}

            else if(angle <= -20 && (angle > -30)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d20_s30);}
            else if(angle <= -30 && (angle > -40)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d30_s30);}
            else if(angle <= -40 && (angle > -50)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d40_s30);}
            else if(angle <= -50 && (angle > -100)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d50_s30);}
            //for small angles:
            else if(angle>= 0 && (angle< 20)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d20_s30);}
            else if(angle<= 0 && (angle> -20)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d20_s30);}
        }
        else if(speed <= 30){

            if(angle >= 20 && (angle < 30)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d20_s20);}
            else if(angle >= 30 && (angle < 40)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d30_s20);}
            else if(angle >= 40 && (angle < 50)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d40_s20);}
            else if(angle >= 50 && (angle < 100)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d50_s20);}

            else if(angle <= -20 && (angle > -30)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d20_s20);}
            else if(angle <= -30 && (angle > -40)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d30_s20);}
            else if(angle <= -40 && (angle > -50)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d40_s20);}
            else if(angle <= -50 && (angle > -100)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d50_s20);}
            //for small angles:
            else if(angle>= 0 && (angle< 20)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.r_d20_s20);}
            else if(angle<= 0 && (angle> -20)){
                bmp = BitmapFactory.decodeResource(res, R.drawable.l_d20_s20);}
        }
        return bmp;
    }

    /**
     * Scales the bitmap to 120 by 120 px whatever its shape, with filtering; a 60 by 90 icon is
     * scaled by 2 across and about 1.333 down.
     */
    private Bitmap resizeBitmap(Bitmap bmp) {
      int oldwidth = bmp.getWidth();
        int oldheight =  bmp.getHeight();
        Log.i("Jordan","SettingManager====>bmp size is :" +oldwidth + "," +oldheight);
        float scaleWidth=(float)120/oldwidth;
        float scaleHeight = (float)120/oldheight;
        Log.i("Jordan","SettingManager====> set scale value : "+ scaleWidth+":"+scaleHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth,scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, oldwidth, oldheight, matrix, true);
        return resizedBitmap;
    }


    /**
     * Truncates rather than rounds: 80 km/h becomes 80 / 1.609344 = 49.7, shown as 49mph.
     */
    private String speedToText(float speed) {
        String speedText;
        if(distance_unit.equals("miles")){
            Double speedInMiles = speed / 1.609344;
            speedText = String.valueOf((int)speedInMiles.floatValue()) +"mph";
        }else{
            speedText =String.valueOf((int)speed) +"km/h";
        }
        return speedText;
    }

    /**
     * Positive angles get the right-hand label, and all others, including 0, get the left one with
     * the sign dropped; -35.7 becomes 35°.
     */
    private String angleToText(float angle) {
        String angleText;
        if(angle>0){
            angleText = getString(R.string.angle_r)+" "+ (int)angle +"°";
        }else{
            angleText = getString(R.string.angle_l)+" "+ -(int)angle +"°";
        }
        return angleText;
    }

}
