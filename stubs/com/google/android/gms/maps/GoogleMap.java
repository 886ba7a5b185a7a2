/*
 * Stand-in for Google Maps' GoogleMap: draws nothing, keeps the camera target, the markers and
 * the polylines so that they can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private LatLng cameraTarget;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    /**
     * Returns void here, whereas the Maps API's addMarker and addPolyline return the added Marker
     * and Polyline.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }
}
