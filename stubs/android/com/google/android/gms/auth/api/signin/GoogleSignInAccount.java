// Stand-in for Google Play services' GoogleSignInAccount (an on-device host program): the signed-in
// Google account, its ID token ("gid." + base64url(email), which the backend checks) and the
// scopes granted to it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    private final String idToken;
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, String idToken, Set<Scope> grantedScopes) {
        this.email = email;
        this.idToken = idToken;
        this.grantedScopes = new LinkedHashSet<>(grantedScopes);
    }

    public String getEmail() {
        return email;
    }

    /** Null when the sign-in did not ask for an ID token. */
    public String getIdToken() {
        return idToken;
    }

    public Account getAccount() {
        return new Account(email, GoogleSignIn.ACCOUNT_TYPE);
    }
}
