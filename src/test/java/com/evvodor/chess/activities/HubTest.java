/*
 * Tests the hub activity: the profile edit goes to the local server and the header shows the new
 * name on the next start. Also covers cancelling the players poll timer on recreate, the two-press
 * back exit, and the default extras of an offline game. Online tests sign up a fresh guest so the
 * hub loads that session's profile.
 */
package com.evvodor.chess.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvodor.chess.R;
import com.evvodor.chess.TestServer;

import game.PlayMode;

import java.util.TimerTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void changeNameIsSentAndTheProfileShowsIt() throws Exception {
        TestServer.signUpGuest(RuntimeEnvironment.getApplication());
        ActivityController<ChessGameActivity> controller = Robolectric.buildActivity(ChessGameActivity.class).setup();
        ChessGameActivity hub = controller.get();
        // The profile must have arrived before the edit dialog has data to show.
        TestServer.waitFor(() -> hub.getProfileResponse() != null);

        hub.findViewById(R.id.imgProfile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editName)).setText("Sara");
        ((ViewGroup) dialog.findViewById(R.id.avatars)).getChildAt(2).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        TestServer.waitFor(() -> hub.getString(R.string.changeProfileInfo).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", hub.getProfileResponse().getInfo().getAvatar());

        // The header's name comes with the profile: the next start shows the new one.
        controller.pause().stop().destroy();
        ChessGameActivity next = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        TextView name = next.findViewById(R.id.txtName);
        TestServer.waitFor(() -> name.getText().toString().startsWith("Sara-"));
    }

    @Test(expected = IllegalStateException.class)
    public void aRecreatedHubStopsTheOldPlayersPoll() {
        ActivityController<ChessGameActivity> controller = Robolectric.buildActivity(ChessGameActivity.class).setup();
        ChessGameActivity old = controller.get();
        // Recreating must cancel the old instance's timer. java.util.Timer then throws
        // IllegalStateException on schedule, which the test expects. The long delay keeps the
        // empty task from running if the timer were still live.
        controller.recreate();
        // A cancelled Timer refuses new tasks.
        old.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 90000);
    }

    @Test
    public void backOnceWarnsTwiceWithinFiveSecondsLeaves() {
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        // The first press only shows the are-you-sure toast.
        hub.onBackPressed();
        assertEquals(hub.getString(R.string.sureExit), ShadowToast.getTextOfLatestToast());
        assertFalse(hub.isFinishing());

        // After five seconds the warning has expired, so the next press warns again and only the
        // press after it, within the window, finishes the hub.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        hub.onBackPressed();
        assertFalse(hub.isFinishing());
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void offlinePlayStartsAGameWithThePersonWhiteAgainstTheComputer() {
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        hub.findViewById(R.id.btnSelectDotComputer).performClick();
        // Starting with the dialog untouched gives the defaults checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.stratGame).performClick();
        Intent game = shadowOf(hub).getNextStartedActivity();
        assertEquals("com.evvodor.chess.activities.GameActivity", game.getComponent().getClassName());
        assertEquals(PlayMode.WithCpu, game.getSerializableExtra("gameType"));
        assertTrue(game.getBooleanExtra("playerWhite", false));
        assertFalse(game.getBooleanExtra("rotate", true));
    }
}
