/*
 * Robolectric tests that play online games in GameActivity against the local test server, with the
 * opponent as a plain socket.io client that records every "message" it gets. What the app sends is
 * checked by waiting until the opponent has heard it; what the opponent sends is checked on the
 * app's views and dialogs. Each test leaves its controller and opponent in fields so that teardown
 * can close them even when an assert fails. All waiting goes through GameTest.await.
 */
package com.evvodor.chess.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.TestServer;
import com.evvodor.chess.common.AppSettings;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.User;

import app.arabic.TextEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import io.socket.client.IO;
import io.socket.client.Socket;

import static com.evvodor.chess.activities.GameTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online games on GameActivity against the stand-in server, the opponent a plain socket.io client.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<GameActivity> controller;
    private Opponent opponent;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void saveBattery() {
        // Before every test the "batry" setting is stored as true, so each test starts from the
        // same value whatever earlier tests left.
        AppSettings.putBoolean(context, "batry", true);
    }

    @After
    public void stop() {
        // Takes the activity down in lifecycle order; the null checks cover tests that failed
        // before starting a game or creating an opponent.
        if (controller != null) controller.pause().stop().destroy();
        if (opponent != null) opponent.socket.close();
    }

    /**
     * A guest on a plain socket.io client that asks for a random game first, so it plays White.
     */
    private static class Opponent {
        /**
         * Socket callbacks add messages on the client's own thread while the test thread streams
         * the list, so a copy-on-write list keeps that iteration consistent.
         */
        final List<JSONObject> heard = new CopyOnWriteArrayList<>();
        final User user;
        /**
         * The fixed local address the test server listens on.
         */
        final Socket socket = IO.socket("http://127.0.0.1:8408");

        Opponent(User user, String createDots) throws Exception {
            this.user = user;
            String login = AppUtils.toJson(user);
            // Login is emitted from the connect handler, so it is sent on the first connection.
            socket.on(Socket.EVENT_CONNECT, args -> socket.emit("login", login));
            socket.on("message", args -> heard.add((JSONObject) args[0]));
            socket.connect();
            // Waits for the login reply before asking for a game, so the server knows the user
            // when it queues the request.
            heard("login", m -> true);
            socket.emit("createDots", createDots);
        }

        /**
         * Waits for a message with the tag that passes the test.
         */
        JSONObject heard(String tag, Predicate<JSONObject> test) throws InterruptedException {
            // Scans the whole history on every poll and takes the first match. Messages are never
            // removed, so one message can satisfy several calls.
            JSONObject[] found = new JSONObject[1];
            await(() -> (found[0] = heard.stream().filter(m -> m.optString("message").equals(tag) && test.test(m))
                    .findFirst().orElse(null)) != null);
            return found[0];
        }
    }

    private GameActivity start(Intent intent) throws Exception {
        // The controller is kept so that stop can take the activity down after the test.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Uploads the "chat" setting without the free-chat bit, as the settings screen does with that switch off.
     */
    private static void freeChatOff(User user) throws Exception {
        // Posts the setting by hand with the user's credentials, in the JSON shape the request
        // body needs.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8408/api/postSettingState").openConnection();
        post.setDoOutput(true);
        try (OutputStream body = post.getOutputStream()) {
            body.write(("{\"username\":\"" + user.getUsername() + "\",\"password\":\"" + user.getPassword() + "\",\"setting\":1}").getBytes());
        }
        // The server must accept the upload before the opponent logs in, so its queued game
        // already carries the setting.
        assertEquals(200, post.getResponseCode());
    }

    /**
     * The item view at position in a RecyclerView (the stand-in keeps them in one group inside its scroller).
     */
    private static View item(View list, int position) {
        // Goes down three levels of first children to reach the row at that position; any other
        // nesting would fail the casts.
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(0)).getChildAt(position);
    }

    private static Dialog dialogWith(int id) throws InterruptedException {
        // Waiting for the id, and not just for any dialog, skips an earlier dialog that may still
        // be the latest.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the exact runtime class, so a field declared in a
        // superclass is not found.
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Taps a square of the board as Black sees it (turned).
     */
    private static void tap(GameActivity game, String square) throws InterruptedException {
        // The board is the first child of frameMain, and the true flag makes the tap use the
        // turned board seen by Black.
        GameTest.tap(((ViewGroup) game.findViewById(R.id.frameMain)).getChildAt(0), square, true);
    }

    @Test
    public void randomGameWithMovesChatEmojiAndMate() throws Exception {
        // The opponent is created first, so its request is queued first and it gets White.
        opponent = new Opponent(TestServer.signUpGuest(context), "{\"level\":1}");
        User me = TestServer.signUpGuest(context);

        // The console's online button asks for the level, then starts the game with it.
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        hub.findViewById(R.id.btnSelectDot).performClick();
        // The row at position 1 of the level list starts the game with level 1, as the started
        // intent shows.
        item(dialogWith(R.id.winners).findViewById(R.id.winners), 1).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("level", 0));
        GameActivity game = start(intent);
        // Keeps the display name the server gave this player in the join message, because the
        // result text below begins with it.
        String myName = opponent.heard("joindot", m -> true).getJSONObject("scores").getJSONObject(me.getUsername()).getString("name");
        // The waiting image disappears once the game has started.
        await(() -> game.findViewById(R.id.perImage).getVisibility() == View.GONE);
        TextEngine board = GameTest.board(game);

        // Free chat both ways: a new user's setting has the free-chat bit.
        game.onChatClicked();
        // An editChat field in the panel means free chat; with free chat off, the same click gives
        // a list of preset lines instead.
        Dialog panel = dialogWith(R.id.editChat);
        ((EditText) panel.findViewById(R.id.editChat)).setText("سلام");
        panel.findViewById(R.id.btnSend).performClick();
        // The server relays the line tagged with the sender's username.
        opponent.heard("chat", m -> m.optString("username").equals(me.getUsername()));
        opponent.socket.emit("chat", "{\"chatText\":\"hi\"}");
        RecyclerView lines = panel.findViewById(R.id.chatList);
        // Two rows: the line sent here and the opponent's "hi".
        await(() -> lines.getAdapter().getItemCount() == 2);
        panel.dismiss();

        // Emoji both ways: the opponent's shows in the bubble by its panel.
        game.onEmojiClicked();
        // Emoji row 5 reaches the opponent as emoji 5.
        item(dialogWith(R.id.recyclerView).findViewById(R.id.recyclerView), 5).performClick();
        opponent.heard("emoji", m -> m.optInt("emoji") == 5);
        opponent.socket.emit("emoji", "{\"chatId\":3}");
        // The opponent's emoji shows in the board's opponentBubble, and its spriteIndex becomes
        // the chatId sent, here 3.
        Object bubble = field(board, "opponentBubble");
        await(() -> {
            try {
                return (int) field(bubble, "spriteIndex") == 3;
            } catch (Exception e) {
                // Reflection errors are rethrown as failures, because the await condition cannot
                // throw checked exceptions.
                throw new AssertionError(e);
            }
        });

        // Fool's mate, the app playing Black.
        opponent.socket.emit("move", "{\"from\":\"f2\",\"to\":\"f3\"}");
        // getSaveData holds one entry per half-move, so one entry means White's f2-f3 has arrived.
        await(() -> ((List<?>) board.getSaveData()).size() == 1);
        // Two taps make a move: first the piece's square, then the target.
        tap(game, "e7");
        tap(game, "e5");
        opponent.heard("move", m -> m.optString("from").equals("e7"));
        opponent.socket.emit("move", "{\"from\":\"g2\",\"to\":\"g4\"}");
        // Three entries: f3, e5 and g4.
        await(() -> ((List<?>) board.getSaveData()).size() == 3);
        tap(game, "d8");
        // Queen d8 to h4 is mate, and the server reports this player as winner with checkmate set.
        tap(game, "h4");
        JSONObject over = opponent.heard("gameover", m -> true);
        assertEquals(me.getUsername(), over.getString("winner"));
        assertTrue(over.getBoolean("checkmate"));
        Dialog result = dialogWith(R.id.gameresult);
        assertEquals(myName + " " + game.getString(R.string.isWin), ((TextView) result.findViewById(R.id.gameresult)).getText().toString());
        // The mating move is the fourth entry.
        assertEquals(4, ((List<?>) board.getSaveData()).size());

        // The chat is reported from the result.
        result.findViewById(R.id.buttonFlag).performClick();
        // The flag button opens the report dialog, and its send button starts a chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSendReport).performClick();
        // The chooser intent carries the mail intent in EXTRA_INTENT, and its text includes the
        // chat as "username: line".
        Intent report = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains(opponent.user.getUsername() + ": hi"));
    }

    @Test
    public void noCoinsShowsItsDialogAndCloses() throws Exception {
        User friend = TestServer.signUpGuest(context);
        User me = TestServer.signUpGuest(context);
        // The friend takes all of this player's coins, so the next online game cannot start.
        FriendsListTest.loseAllCoins(me, friend);
        GameActivity game = start(new Intent(context, GameActivity.class).putExtra("online", true).putExtra("level", 1));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(game.getString(R.string.notEnoughCoins), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Advances the main looper's clock by 5 seconds so that the delayed close after the dialog
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(game.isFinishing());
    }

    @Test
    public void leavingEndsTheOpponentsGameAndReplayByBothRestarts() throws Exception {
        User opp = TestServer.signUpGuest(context);
        // Free chat is switched off for the opponent before it logs in.
        freeChatOff(opp);
        opponent = new Opponent(opp, "{\"level\":0}");
        User me = TestServer.signUpGuest(context);
        // No level extra is passed here, and the opponent asked for level 0, yet the two are still
        // paired.
        GameActivity game = start(new Intent(context, GameActivity.class).putExtra("online", true));
        String room = opponent.heard("joindot", m -> true).getString("roomId");
        await(() -> game.findViewById(R.id.perImage).getVisibility() == View.GONE);

        // With the opponent's free-chat switch off, chat is the preset lines.
        game.onChatClicked();
        // Preset row 2 is sent as a "dChat" with chatId 2.
        item(dialogWith(R.id.recyclerView).findViewById(R.id.recyclerView), 2).performClick();
        opponent.heard("dChat", m -> m.optInt("chatId") == 2);

        game.onBackPressed();
        // Back asks for confirmation, and the positive button leaves the game; the server then
        // ends it with the opponent as winner and byLeft set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject over = opponent.heard("gameover", m -> true);
        assertEquals(opponent.user.getUsername(), over.getString("winner"));
        assertTrue(over.getBoolean("byLeft"));
        Dialog result = dialogWith(R.id.buttonReplay);
        // The result dialog explains the loss with the leftthegame text.
        assertEquals(game.getString(R.string.leftthegame), ((TextView) result.findViewById(R.id.gameresultDesc)).getText().toString());

        opponent.socket.emit("replay", "{}");
        result.findViewById(R.id.buttonReplay).performClick();
        // The opponent asked first and this player second, and the server reports two replay
        // requests.
        opponent.heard("replay", m -> m.optJSONArray("replay").length() == 2);
        Intent[] again = new Intent[1];
        await(() -> {
            // Each poll advances the main looper by 500 ms so the posted restart can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (again[0] = shadowOf(game).getNextStartedActivity()) != null;
        });
        assertTrue(again[0].getBooleanExtra("online", false));
        // The new game is online and carries the old room in "wait", so both players rejoin the
        // same room.
        assertEquals(room, again[0].getStringExtra("wait"));
        assertTrue(game.isFinishing());
    }
}
