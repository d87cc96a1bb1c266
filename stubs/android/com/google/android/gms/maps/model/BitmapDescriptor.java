// Stand-in for Google Maps' BitmapDescriptor (a renderer): the image of a marker. The stand-in
// draws no markers, so it carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
