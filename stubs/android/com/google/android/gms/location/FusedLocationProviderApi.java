// Stand-in for Google Play services' FusedLocationProviderApi (an on-device host program): the
// fused location provider, which answers the device's last known location.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /** Null when no provider has a fix. The caller must hold a location permission. */
    Location getLastLocation(GoogleApiClient client);
}
