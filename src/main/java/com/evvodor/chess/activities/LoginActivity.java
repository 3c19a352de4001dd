/*
 * Shows a login screen with a rotating icon and two sign-up paths, and both paths end in
 * SignupActivity with a SignUpRequset. The Google path first checks Play services, then builds a
 * GoogleApiClient and launches the Google sign-in screen. That result comes back in
 * onActivityResult, where the account's email, name and photo are copied into a request with user
 * type 1. The guest path sends an empty request with user type 2. If Play services need an update
 * and the user does not complete it, a dialog offers to open the store listing.
 */
package com.evvodor.chess.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.model.SignUpRequset;

import app.dialog.AlertHelper;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which launched screen is returning: the sign-in intent
     * or the Play services error dialog.
     */
    private static final int RC_SIGN_IN              = 9001;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 200;
    private GoogleApiClient mGoogleApiClient;
    private Button          mGoogleSignInButton;
    private Button          mGaustSignInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //set Rotate icon
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_icon);
        View     item     = findViewById(R.id.gamepad);
        // Keeps the icon at its final rotation after the animation ends instead of snapping back.
        rotation.setFillAfter(true);
        item.startAnimation(rotation);
        mGoogleSignInButton = findViewById(R.id.sinnUp_with_google);
        mGoogleSignInButton.setOnClickListener(this);
        mGaustSignInButton = findViewById(R.id.sinnUp_with_gaust);
        mGaustSignInButton.setOnClickListener(this);
    }

    /**
     * Returns true only on SUCCESS. For a resolvable error it shows the platform dialog tied to
     * PLAY_SERVICES_RESOLUTION_REQUEST and still returns false, so this tap starts no sign-in; the
     * dialog's outcome arrives later in onActivityResult.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int                   resultCode            = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }

    // Sign in With Google.
    private void signInWithGoogle() {
        // This runs on every tap, so a client left from an earlier tap is disconnected before the
        // field is overwritten.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Email is requested because onActivityResult reads getEmail to fill both the email and
        // the username.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        // Sign-in runs as a separate activity; its result returns under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void startSignUp(SignUpRequset signuprequset) {
        Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
        intent.putExtra("signuprequest", signuprequset);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so going back from
        // SignupActivity does not land here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                SignUpRequset signuprequset = new SignUpRequset();
                signuprequset.setEmail(acct.getEmail());
                signuprequset.setName(acct.getDisplayName());
                // The username is "c_" plus the text before '@', so an email whose local part is
                // player7 gives c_player7.
                signuprequset.setUsername("c_" + acct.getEmail().split("@")[0]);
                // A photo URL is optional; without one the profile image stays unset.
                if (acct.getPhotoUrl() != null)
                    signuprequset.setProfileImage(acct.getPhotoUrl().toString());
                signuprequset.setUserType(1);
                startSignUp(signuprequset);
            } else {
                // On failure two toasts appear: the result serialized to JSON, then the localized
                // message. A serialization error is only printed, and the second toast still
                // shows.
                try {
                    AppUtils.showToast(this, AppUtils.toJson(result));
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                AppUtils.showToast(this, getString(R.string.notSelectAcount));
            }
        } else if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            // RESULT_OK from the resolution dialog is taken to mean Play services are now usable,
            // so sign-in starts without checking again.
            if (resultCode == Activity.RESULT_OK)
                signInWithGoogle();
            else {
                AlertHelper dialog = new AlertHelper();
                dialog.setDialogListener(new AlertHelper.DialogListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            // Confirming opens the Play services store listing through
                            // ACTION_VIEW; any exception from starting it is caught and ignored.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "http://play.google" +
                                            ".com/store/apps/details?id=com.google" +
                                            ".android.gms")));
                        } catch (Exception e) {

                        }
                    }
                });
                dialog.show(this, getString(R.string.oldGooglePlayService), false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sinnUp_with_google) {
            // Sign-in starts only when the Play services check passes; otherwise checkPlayServices
            // has already shown its dialog or returned quietly.
            if (checkPlayServices())
                signInWithGoogle();
        } else if (v.getId() == R.id.sinnUp_with_gaust) {
            // A guest request carries only user type 2, with no email, name or username.
            SignUpRequset signuprequset = new SignUpRequset();
            signuprequset.setUserType(2);
            startSignUp(signuprequset);
        }
    }
}
