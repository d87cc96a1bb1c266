// Stand-in for Google Play services' GooglePlayServicesAvailabilityException (an on-device host
// program): a token request that failed because Play services are missing or outdated.
// GoogleAccountCredential wraps it in a GooglePlayServicesAvailabilityIOException.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
