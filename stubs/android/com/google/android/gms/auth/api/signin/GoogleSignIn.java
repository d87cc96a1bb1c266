// Stand-in for Google Play services' GoogleSignIn (an on-device host program): signs in ONE
// account, whose email is the system property family.account.email (default
// "familia.garcia@example.com"). The signed-in account is remembered in SharedPreferences, so it
// survives new activities, and is added to Android's AccountManager as type "com.google", where
// GoogleAccountCredential looks accounts up.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String ACCOUNT_TYPE = "com.google";

    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String PREFERENCES = "com.google.android.gms.signin";

    /** The options of the client whose sign-in intent was handed out last. */
    static GoogleSignInOptions pendingOptions;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    /** The remembered account, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = preferences(context);
        String email = preferences.getString("email", null);
        if (email == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String scope : preferences.getString("scopes", "").split(" ")) {
            if (!scope.isEmpty()) {
                scopes.add(new Scope(scope));
            }
        }
        return new GoogleSignInAccount(email, preferences.getString("idToken", null), scopes);
    }

    /**
     * The answer to the sign-in intent: a data intent signs the account in, null data is a
     * cancelled sign-in (ApiException 12501).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        GoogleSignInOptions options = pendingOptions != null ? pendingOptions : GoogleSignInOptions.DEFAULT_SIGN_IN;
        String email = System.getProperty("family.account.email", "familia.garcia@example.com");
        String idToken = null;
        // An answer with no sign-in intent handed out (a direct sign-in) carries the ID token the
        // app's sign-in always asks for.
        if (options.idTokenRequested || pendingOptions == null) {
            idToken = "gid." + Base64.getUrlEncoder().withoutPadding().encodeToString(email.getBytes(StandardCharsets.UTF_8));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, idToken, options.scopes);
        // This call has no context of its own: the host knows the app that is running.
        Context appContext = ActivityThread.currentApplication();
        remember(appContext, account);
        AccountManager.get(appContext).addAccountExplicitly(account.getAccount(), null, null);
        return new Task<>(account, null);
    }

    /** Granted = every scope was asked for at sign-in or through requestPermissions. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }

    /**
     * Grants the scopes to the account and starts the consent intent; the host's answer comes
     * back to the activity's onActivityResult with requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        account.grantedScopes.addAll(Arrays.asList(scopes));
        GoogleSignInAccount remembered = getLastSignedInAccount(activity);
        if (remembered != null && remembered.getEmail().equals(account.getEmail())) {
            remember(activity, account);
        }
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
    }

    static void forget(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static void remember(Context context, GoogleSignInAccount account) {
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : account.grantedScopes) {
            scopes.append(scope).append(' ');
        }
        preferences(context).edit()
                .putString("email", account.getEmail())
                .putString("idToken", account.getIdToken())
                .putString("scopes", scopes.toString().trim())
                .commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
