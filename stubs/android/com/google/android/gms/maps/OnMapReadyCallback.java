// Stand-in for Google Maps' OnMapReadyCallback (a renderer): told on the main thread when the map
// of a SupportMapFragment can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
