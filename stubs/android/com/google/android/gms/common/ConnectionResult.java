// Stand-in for Google Play services' ConnectionResult (an on-device host program): the outcome of
// connecting to Play services. Here Play services are always there, so the outcome is SUCCESS.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
