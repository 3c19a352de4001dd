// Stand-in for Play services' GoogleSignInApi: starts the stand-in sign-in screen and reads its result (no account: not signed in).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Ignores data, so never succeeds; Play services parses it.
        return new GoogleSignInResult(null, new Status(null));
    }
}
