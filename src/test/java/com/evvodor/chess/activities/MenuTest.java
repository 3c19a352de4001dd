/*
 * Robolectric tests that drive the hub's options menu, the settings screen, the push service and
 * the gift flow against the local test server, which is started once for the class. The helper
 * open turns a menu selection into the launched screen by following the intent the hub started.
 * The helper profile reads a user's stored profile back from the server so that uploads with no
 * reply can be checked. Tests that sign up sign up a fresh guest, so they do not depend on each
 * other's accounts.
 */
package com.evvodor.chess.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evvodor.chess.R;
import com.evvodor.chess.TestServer;
import com.evvodor.chess.common.AppSettings;
import com.evvodor.chess.common.FcmService;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.model.ChessProfileResponse;
import com.evvodor.chess.common.model.ProfileRequest;
import com.evvodor.chess.common.response.FcmMessage;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import api.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hub's menu screens (about, help, notifications, settings), the push handler and the gifts.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @BeforeClass
    public static void server() throws Exception {
        // All tests in this class share one server, so it is started once before any test runs.
        TestServer.start();
    }

    /**
     * Selects the menu item on the source activity, then takes the intent it started from the
     * shadow and builds the target screen with that same intent, so its extras reach the screen.
     * getNextStartedActivity consumes the intent, so each call sees only the launch caused by its
     * own click.
     */
    private static <T extends Activity> T open(Activity from, int menuItem, Class<T> screen) {
        from.onOptionsItemSelected(new RoboMenuItem(menuItem));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String helpText(HelpActivity help) {
        // Expects the help page's text to be the first child of mainFrame; a different layout
        // there would make the cast fail.
        return ((TextView) ((ViewGroup) help.findViewById(R.id.mainFrame)).getChildAt(0)).getText().toString();
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        AboutActivity about = open(hub, R.id.action_about, AboutActivity.class);
        // The version label is the version string, one space, then the version number as the about
        // screen formats it.
        assertEquals(hub.getString(R.string.version) + " ۱.۰", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals(hub.getString(R.string.help1), helpText(open(hub, R.id.action_help, HelpActivity.class)));
        NotificationsActivity notes = open(hub, R.id.action_notificatoins, NotificationsActivity.class);
        // With no notes stored yet, the empty-list message notFind is visible.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.notFind).getVisibility());
        open(hub, R.id.action_settings, SettingActivity.class);

        // The friends list and the records tab ask for the other pages.
        Intent third = new Intent(hub, HelpActivity.class).putExtra("help", HelpActivity.HELP3);
        // The "help" extra picks the page; HELP3 must show the help3 text.
        assertEquals(hub.getString(R.string.help3), helpText(Robolectric.buildActivity(HelpActivity.class, third).setup().get()));
    }

    /**
     * Asks the server for the user's profile with the user's own credentials and blocks until the
     * callback arrives.
     */
    private static ChessProfileResponse profile(Context context, User user) throws InterruptedException {
        ProfileRequest request = new ProfileRequest();
        request.setUsername(user.getUsername());
        request.setPassword(user.getPassword());
        // A one-element array lets the callback lambda hand its result back, because a lambda
        // cannot assign a local variable.
        ChessProfileResponse[] reply = new ChessProfileResponse[1];
        ApiClient.getProfile(context, request, ChessProfileResponse.class, (action, data, error) -> reply[0] = (ChessProfileResponse) data);
        // Polls until the callback has stored a profile; the data is cast to ChessProfileResponse
        // without a check.
        TestServer.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void aSettingSwitchedOffStaysOffAndIsUploadedOnLeaving() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        User user = TestServer.signUpGuest(app);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton random = setting.findViewById(R.id.swFreindGame);
        // On a fresh install the random-game switch starts checked, and one click turns it off.
        assertTrue(random.isChecked());
        random.performClick();
        // The click writes the new state at once to the "random" setting, before the screen is
        // left.
        assertFalse(AppSettings.getBoolean(app, "random"));

        setting.findViewById(R.id.helpBatry).performClick();
        // The battery help button shows an alert whose message is the showHelpBattry string.
        assertEquals(app.getString(R.string.showHelpBattry), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        setting.findViewById(R.id.btnTime).performClick();
        // In the time dialog, the row rl2 stores "1000" as the "robottime" setting.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl2).performClick();
        assertEquals("1000", AppSettings.getString(app, "robottime"));

        setting.findViewById(R.id.btnBack).performClick();
        // Back finishes the screen, and leaving is what triggers the upload checked below.
        assertTrue(setting.isFinishing());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new settings screen reads the stored value, so the switch comes up off.
        assertFalse(((CompoundButton) again.findViewById(R.id.swFreindGame)).isChecked());

        // The uploads go without a reply: ask the server until they are in. The chat state sent on
        // its own agrees with the one sent with the settings (the stored "chatstate", off).
        for (int i = 0; i < 50 && !"0".equals(profile(app, user).getInfo().getRandomgame()); i++)
            Thread.sleep(100);
        // The loop above gives the upload up to 50 polls of 100 ms, plus the request times, before
        // this assert decides.
        assertEquals("0", profile(app, user).getInfo().getRandomgame());
        assertEquals("0", profile(app, user).getInfo().getChat_state());
    }

    @Test
    public void aPushBecomesAListedNoteAndAnInviteANotificationForTheGame() throws Exception {
        FcmService service = Robolectric.setupService(FcmService.class);
        // A message with a notification part and empty data is stored as a note, and its body is
        // what the notes screen lists.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), new RemoteMessage.Notification("جایزه", "امشب مسابقه است")));
        NotificationsActivity notes = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertEquals("امشب مسابقه است", ((TextView) notes.findViewById(R.id.txtBody)).getText().toString());
        // Once a note exists, the empty-list message is hidden.
        assertEquals(View.GONE, notes.findViewById(R.id.notFind).getVisibility());

        // An invite travels in the data map under the key "fcm" as JSON: type 0, a room id, a
        // round and the players' scores.
        String invite = "{\"type\":0,\"room\":\"i_g_1_g_2\",\"round\":\"0\",\"scores\":{\"g_1\":{\"name\":\"Ali\",\"colorMohre\":\"White\"}}}";
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("fcm", invite), null));
        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one system notification exists after both messages, so only the invite posted
        // one; the plain note was only listed.
        assertEquals(1, posted.size());
        // The notification's content intent opens the hub and carries the parsed FcmMessage with
        // the invite's room.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ChessGameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("i_g_1_g_2", ((FcmMessage) open.getSerializableExtra("fcm")).getRoom());
    }

    /**
     * Starts the hub with the gift intent and presses receive in its dialog. It then waits until
     * the server's answer shows an alert and returns that alert's message.
     */
    private static String receiveGift(Intent intent) throws InterruptedException {
        Robolectric.buildActivity(ChessGameActivity.class, intent).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnResive).performClick();
        AlertDialog[] alert = new AlertDialog[1];
        TestServer.waitFor(() -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
        // Clears the remembered alert so that the next call waits for a new one instead of
        // returning this one at once.
        ShadowAlertDialog.reset();
        return shadowOf(alert[0]).getMessage().toString();
    }

    @Test
    public void theGiftNotificationOpensTheGiftAndReceivingItAsksTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestServer.signUpGuest(app);
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting the hub as a signed-up guest leads to exactly one gift notification, which
        // arrives asynchronously.
        TestServer.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Intent gift = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(hub.getString(R.string.addCoinsSucess), receiveGift(gift));
        // Claiming the same gift a second time gets the errorAddCoin message instead of the
        // success message.
        assertEquals(hub.getString(R.string.errorAddCoin), receiveGift(gift));
    }

    @Test
    public void giftsAndResultScreensOpenOnTheirExtras() {
        // A gift of 50 coins with id 7, passed to the screen as a raw JSON string.
        String json = "{\"gift\":50,\"expireSeconds\":3600000,\"id\":7}";
        Activity gifts = Robolectric.buildActivity(GiftsActivity.class, new Intent().putExtra("gift", json)).setup().get();
        assertTrue(((TextView) gifts.findViewById(R.id.coinsCount)).getText().toString().contains("50"));
        gifts.findViewById(R.id.btnResive).performClick();
        // Pressing receive returns RESULT_OK and hands back the same JSON string unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(gifts).getResultCode());
        assertEquals(json, shadowOf(gifts).getResultIntent().getStringExtra("gift"));

        Intent result = new Intent().putExtra("meScore", 9).putExtra("otherScore", 4)
                .putExtra("meName", "Sara").putExtra("otherName", "Ali").putExtra("otherUserName", "g_2");
        // The result screen shows the opponent's name from otherName and the player's own score
        // from meScore: "Ali" and "9".
        Activity won = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("Ali", ((TextView) won.findViewById(R.id.txtOptName)).getText().toString());
        assertEquals("9", ((TextView) won.findViewById(R.id.txtScore)).getText().toString());
    }
}
