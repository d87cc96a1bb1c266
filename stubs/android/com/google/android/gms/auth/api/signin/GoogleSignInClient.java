// Stand-in for Google Play services' GoogleSignInClient (an on-device host program): hands out the
// sign-in intent that the host answers, and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The host answers this intent: RESULT_OK with a data intent (empty is fine) signs in the
     * account of the setting family.account.email; no data intent means the user cancelled.
     */
    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = options;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /** Forgets the signed-in account; the returned task is already complete. */
    public Task<Void> signOut() {
        GoogleSignIn.forget(context);
        return new Task<>(null, null);
    }
}
