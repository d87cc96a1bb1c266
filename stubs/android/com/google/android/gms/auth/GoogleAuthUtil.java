// Stand-in for Google Play services' GoogleAuthUtil (an on-device host program): the OAuth access
// token call that google-api-client-android's GoogleAccountCredential makes. The token for account
// E is "gat." + base64url(E), which the backend replacement's Gmail API maps to E's mailbox.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account selected");
        }
        return "gat." + Base64.getUrlEncoder().withoutPadding().encodeToString(accountName.getBytes(StandardCharsets.UTF_8));
    }

    /** The stand-in keeps no token cache, so there is nothing to drop. */
    public static void invalidateToken(Context context, String token) {
    }
}
