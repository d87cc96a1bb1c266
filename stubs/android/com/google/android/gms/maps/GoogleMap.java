// Stand-in for Google Maps' GoogleMap (a renderer): the map of a SupportMapFragment. It draws no
// tiles; it keeps what the code adds (markers, polylines) and the last camera position, and gives
// them back through getMarkers(), getPolylines() and getCameraPosition() so a run can check them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    /** Read-back: the markers added so far, in order (a marker moved by setPosition shows where it is now). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Read-back: the polylines added so far, in order. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Read-back: the last camera position the code moved to, or null when it never moved. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
