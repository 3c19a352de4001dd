/*
 * Sends the sign-up request once in onCreate and then branches on the single LoginResult callback.
 * Every branch ends either by entering the hub, possibly after the old-account dialog, or with an
 * alert whose confirm reopens login.
 */
package com.evvodor.chess.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evvodor.chess.R;
import com.evvodor.chess.adapters.OldAcountsAdapter;
import com.evvodor.chess.common.data.LoginResult;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.model.SignUpRequset;

import java.util.Collections;

import api.ApiClient;
import app.dialog.AlertHelper;
import app.dialog.OldUsersDialog;
import helpers.ApiConstants;
import network.ApiError;
import session.SessionManager;

/**
 * Signs up with the server from LoginActivity's "signuprequest", saves the session and opens the hub. An account the
 * server already holds is confirmed first in OldUsersDialog. A blocked user is told so, and a failed request shows
 * errorConnection; both go back to the login screen.
 */
public class SignupActivity extends AppCompatActivity implements ApiClient.ApiCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // The request must be placed in the intent as a Serializable under this key; it is sent
        // unchanged.
        SignUpRequset request = (SignUpRequset) getIntent().getSerializableExtra("signuprequest");
        ApiClient.signUp(this, request, LoginResult.class, this);
    }

    @Override
    public void response(ApiConstants.ApiAction action, Object object, ApiError error) {
        // The answer may arrive after the screen has closed, and then it is dropped.
        if (isDestroyed())
            return;
        // object may be null when error is set. Every branch tests error first, so result is only
        // read on success.
        final LoginResult result = (LoginResult) object;
        // Blocking is tested first, so a blocked account never enters, even when it is also marked
        // successful.
        if (error == null && result.isBlock()) {
            backToLogin(getString(R.string.blockedAcount));
        } else if (error == null && result.isSucc() && result.getOldUser() != null) {
            OldUsersDialog dialog = new OldUsersDialog();
            dialog.setListener(new OldAcountsAdapter.OnAccountSelectListener() {
                @Override
                public void onAccountSelected(String acount) {
                    // The chosen username is ignored: the user who enters is always the one in
                    // this result.
                    enter(result.getUserinfo());
                }
            });
            // The dialog lists only the one old account that came back with the result.
            dialog.show(this, Collections.singletonList(result.getOldUser()));
        } else if (error == null && result.isSucc()) {
            enter(result.getUserinfo());
        } else {
            // Reached on any error, and on an answer that is not marked successful.
            backToLogin(getString(R.string.errorConnection));
        }
    }

    private void enter(User user) {
        SessionManager.saveUser(this, user);
        Intent intent = new Intent(this, ChessGameActivity.class);
        // CLEAR_TOP closes any activities that sit above an existing ChessGameActivity in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void backToLogin(String message) {
        AlertHelper alert = new AlertHelper();
        alert.setDialogListener(new AlertHelper.DialogListener() {
            @Override
            public void onConfirm() {
                startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                finish();
            }
        });
        alert.show(this, message, false);
    }
}
