// Stand-in for Google Play services' UserRecoverableAuthException (an on-device host program): a
// token request that needs the user first (e.g. consent); getIntent() is the screen to show.
// GoogleAccountCredential wraps it in a UserRecoverableAuthIOException.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
