// Stand-in for Google Play services' GoogleAuthException (an on-device host program): a token
// request that Play services refused. google-api-client-android's GoogleAccountCredential wraps it
// in a GoogleAuthIOException.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
