/*
 * Drives FriendsListActivity against the local server: adds a friend through the search dialog,
 * removes it, tries an unknown name, and starts a game with no coins. Each test signs up fresh
 * guests first; the last sign-up is the session user the activity runs as. Socket.IO clients are
 * used to drain a user's coins before the activity opens.
 */
package com.evvodor.chess.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.TestServer;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.User;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsListTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void addListAndRemoveAFriend() throws Exception {
        // The first guest only supplies a username to add; the second sign-up replaces the
        // session, so the list belongs to the second.
        String friend = TestServer.signUpGuest(RuntimeEnvironment.getApplication()).getUsername();
        TestServer.signUpGuest(RuntimeEnvironment.getApplication());
        FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
        // A new user's list is empty, and the no-friends view becomes visible once the server's
        // reply is handled.
        TestServer.waitFor(() -> list.findViewById(R.id.noFriend).getVisibility() == View.VISIBLE);

        RecyclerView rows = add(list, friend);
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(list.getString(R.string.addFriend), ShadowToast.getTextOfLatestToast());

        // The row's remove button asks for confirmation; only the positive button sends the
        // delete.
        rows.findViewById(R.id.btnRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(list.getString(R.string.delFriend), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingAnUnknownNameShowsNotExist() throws Exception {
        TestServer.signUpGuest(RuntimeEnvironment.getApplication());
        FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
        // The server has no user by this name, so the add must end in the not-exist toast.
        add(list, "nobody");
        TestServer.waitFor(() -> list.getString(R.string.notExist).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playWithNoCoinsShowsNotCoins() throws Exception {
        User friend = TestServer.signUpGuest(RuntimeEnvironment.getApplication());
        User user = TestServer.signUpGuest(RuntimeEnvironment.getApplication());
        // Coins are lost before the activity opens, so its play check sees the emptied balance.
        loseAllCoins(user, friend);
        FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
        RecyclerView rows = add(list, friend.getUsername());
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        rows.findViewById(R.id.btnPlay).performClick();
        // The play button shows a dialog with the no-coins message instead of starting a game.
        assertEquals(list.getString(R.string.notCoins), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Asks to add username through the search dialog; returns the list.
     */
    private static RecyclerView add(FriendsListActivity list, String username) {
        // Opens the search dialog, types the name and presses OK. It returns the friends
        // RecyclerView at once, so callers must wait for the add to arrive.
        list.findViewById(R.id.btnNewUser).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editUserName)).setText(username);
        dialog.findViewById(R.id.btnOk).performClick();
        return list.findViewById(R.id.resBlack);
    }

    /**
     * The two meet in the server's 100-coin game and the user leaves it: the user's 100 starting coins go to the
     * friend.
     */
    static void loseAllCoins(User user, User friend) throws Exception {
        // joined needs both players' joindot messages; over needs one gameover.
        CountDownLatch joined = new CountDownLatch(2), over = new CountDownLatch(1);
        Socket[] sockets = new Socket[2];
        User[] players = {user, friend};
        for (int i = 0; i < 2; i++) {
            // The socket is stored in the array and kept in a local that the listener lambdas
            // capture.
            Socket socket = sockets[i] = IO.socket("http://127.0.0.1:8408");
            String login = AppUtils.toJson(players[i]);
            // Logs in with the user's JSON as soon as the connection opens; each login reply then
            // asks the server for a game with level 2.
            socket.on(Socket.EVENT_CONNECT, args -> socket.emit("login", login));
            socket.on("message", args -> {
                String tag = ((JSONObject) args[0]).optString("message");
                if (tag.equals("login"))
                    socket.emit("createDots", "{\"level\":2}");
                else if (tag.equals("joindot"))
                    joined.countDown();
                else if (tag.equals("gameover"))
                    over.countDown();
            });
            socket.connect();
        }
        assertTrue(joined.await(10, TimeUnit.SECONDS));
        // Socket 0 is the user, so the user is the one who leaves and loses the stake.
        sockets[0].emit("left", "{}");
        assertTrue(over.await(10, TimeUnit.SECONDS));
        sockets[0].close();
        sockets[1].close();
    }
}
