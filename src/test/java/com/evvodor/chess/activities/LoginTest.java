/*
 * Tests login flows against the local server. A guest sign-up goes from LoginActivity through
 * SignupActivity to the hub, and the hub must load that same user's profile with the saved
 * credentials. Logout must clear the session and send the app back to the login screen.
 */
package com.evvodor.chess.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evvodor.chess.R;
import com.evvodor.chess.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void guestSignUpEndsLoggedInOnTheHubWithTheServersUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sinnUp_with_gaust).performClick();
        // Robolectric does not start activities itself, so SignupActivity is built from the intent
        // LoginActivity asked to start.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // SignupActivity finishes once the server's reply has been handled; only then is its next
        // intent set.
        TestServer.waitFor(signup::isFinishing);
        Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(ChessGameActivity.class.getName(), next.getComponent().getClassName());

        // The hub loads the profile with the saved credentials, which only the server's own user passes.
        String username = SessionManager.getUser(signup).getUsername();
        assertTrue(username.startsWith("g_"));
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class, next).setup().get();
        // The profile only loads if the saved credentials are accepted, and it must be the same
        // user.
        TestServer.waitFor(() -> hub.getProfileResponse() != null);
        assertEquals(username, hub.getProfileResponse().getInfo().getUsername());
    }

    @Test
    public void logoutClearsTheSessionAndShowsTheLoginScreen() throws Exception {
        TestServer.signUpGuest(RuntimeEnvironment.getApplication());
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        hub.findViewById(R.id.btnLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ArrayList<View> yes = new ArrayList<>();
        // The confirm button is found by its "yes" text inside the dialog window rather than by
        // id.
        confirm.getWindow().getDecorView().findViewsWithText(yes, hub.getString(R.string.yes), View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();

        // After confirming, the session is gone, LoginActivity is started and the hub finishes.
        assertFalse(SessionManager.isLoggedIn(hub));
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }
}
