// Stand-in for Google Play services' GoogleSignInOptions (an on-device host program): what a
// sign-in asks for, i.e. the scopes to grant and whether an ID token is wanted.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<Scope>(), false);

    final Set<Scope> scopes;
    final boolean idTokenRequested;

    private GoogleSignInOptions(Set<Scope> scopes, boolean idTokenRequested) {
        this.scopes = scopes;
        this.idTokenRequested = idTokenRequested;
    }

    public static final class Builder {

        private final Set<Scope> scopes;
        private boolean idTokenRequested;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            idTokenRequested = options.idTokenRequested;
        }

        public Builder requestScopes(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /** The stand-in's account always carries its email, so there is nothing to record. */
        public Builder requestEmail() {
            return this;
        }

        /** The ID token is made for the signed-in email; the server client id is not needed for it. */
        public Builder requestIdToken(String serverClientId) {
            idTokenRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes), idTokenRequested);
        }
    }
}
