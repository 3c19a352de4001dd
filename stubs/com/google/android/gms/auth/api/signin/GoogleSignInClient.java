// Stand-in for Play services' GoogleSignInClient: no account here, so silent sign-in fails, sign-out succeeds, and sign-in opens the stand-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        // Always a failed task; Play services signs in a remembered account silently.
        return new Task<>(false, null);
    }

    public Task<Void> signOut() {
        return new Task<>(true, null);
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }
}
