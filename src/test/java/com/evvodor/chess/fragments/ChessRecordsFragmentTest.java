/*
 * Before each test, two guests on raw socket.io clients log in and ask for a level-0 game, and
 * both wait to be joined. The first then leaves, so the second player wins one game on the server.
 * The tests open the hub's records tab as the signed-up player and check the counters, the
 * diagrams, the local robot counts, the leaderboard card and the league lists, as well as the
 * cached records shown when the server cannot be reached.
 */
package com.evvodor.chess.fragments;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.TestServer;
import com.evvodor.chess.activities.ChessGameActivity;
import com.evvodor.chess.activities.HelpActivity;
import com.evvodor.chess.common.AppSettings;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The records tab, for a player who has won one online game on the stand-in server (the other player left).
 */
@RunWith(RobolectricTestRunner.class)
public class ChessRecordsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void aWonGame() throws Exception {
        TestServer.start();
        User loser = TestServer.signUpGuest(app);
        User winner = TestServer.signUpGuest(app);
        // Each latch counts 2, one for each socket, so a wait ends only when both clients have
        // seen the message.
        CountDownLatch joined = new CountDownLatch(2), over = new CountDownLatch(2);
        Socket[] sockets = new Socket[2];
        User[] users = {loser, winner};
        for (int i = 0; i < 2; i++) {
            Socket socket = sockets[i] = IO.socket("http://127.0.0.1:8408");
            String login = "{\"username\":\"" + users[i].getUsername() + "\",\"password\":\"" + users[i].getPassword() + "\"}";
            socket.on(Socket.EVENT_CONNECT, args -> socket.emit("login", login));
            // Messages are matched by substring on their raw text, and the game is requested only
            // after the login reply.
            socket.on("message", args -> {
                String message = args[0].toString();
                if (message.contains("\"login\""))
                    socket.emit("createDots", "{\"level\":0,\"version\":2}");
                if (message.contains("\"joindot\""))
                    joined.countDown();
                if (message.contains("\"gameover\""))
                    over.countDown();
            });
            socket.connect();
        }
        // If either client is not joined within 10 seconds, the setup fails instead of hanging.
        assertTrue(joined.await(10, TimeUnit.SECONDS));
        // The first socket belongs to the loser, so leaving hands the win to the second guest.
        sockets[0].emit("left", "{\"l\":\"l\"}");
        assertTrue(over.await(10, TimeUnit.SECONDS));
        for (Socket socket : sockets)
            socket.close();
    }

    private ChessGameActivity openRecordsTab() throws InterruptedException {
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        ((ViewGroup) hub.findViewById(R.id.tablay)).getChildAt(1).performClick();
        TestServer.waitFor(() -> hub.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ChessRecordsFragment);
        return hub;
    }

    private static String text(ChessGameActivity hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    private static int diagram(ChessGameActivity hub, int id) {
        // Reads the diagram view's private "value" field, since the test has no other way to see
        // the drawn amount.
        return ReflectionHelpers.getField(hub.findViewById(id), "value");
    }

    @Test
    public void serverRecordsFillTheCountersAndDiagramsAndShowAgainOffline() throws Exception {
        // The robot-game counts come from the local "scROBI" preferences rather than the server,
        // so 4 and 2 appear as they were stored.
        app.getSharedPreferences("scROBI", 0).edit().putInt("whiteRobotGrid", 4).putInt("blackManGrid", 2).commit();
        ChessGameActivity hub = openRecordsTab();
        // Numbers are shown through formatNumber, so the expected text is formatted the same way;
        // one win, 10 score and 100 coins come from the server.
        TestServer.waitFor(() -> text(hub, R.id.txtWin).equals(AppUtils.formatNumber("1").toString()));
        assertEquals(AppUtils.formatNumber("10").toString(), text(hub, R.id.txtScore));
        assertEquals(AppUtils.formatNumber("100").toString(), text(hub, R.id.txtCoins));
        // With one game played and won, both diagrams read 100.
        assertEquals(100, diagram(hub, R.id.wonDiagram));
        assertEquals(100, diagram(hub, R.id.scoreDiagram));
        assertEquals(AppUtils.formatNumber("4").toString(), text(hub, R.id.txtWhiteRobotGrid));
        assertEquals(AppUtils.formatNumber("2").toString(), text(hub, R.id.txtBlackManGrid));
        // Not signed in to Play Games: the leaderboard card offers the sign-in and the help page.
        hub.findViewById(R.id.btnleaderboard).performClick();
        // Without a games sign-in, the leaderboard card shows its start view and hides the result
        // view.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.boardStart).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.boardResult).getVisibility());
        hub.findViewById(R.id.btnleaderboardHelp).performClick();
        Intent help = shadowOf(hub).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The help button opens the third help page.
        assertEquals(HelpActivity.HELP3, help.getIntExtra("help", 0));

        // The server can't be reached: the next start shows the records it cached.
        AppSettings.putString(app, "extraApi", "http://127.0.0.1:9/api/");
        ChessGameActivity offline = openRecordsTab();
        // The latest dialog is the progress shown while the request to the unreachable address
        // fails, and the checks wait until it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !progress.isShowing());
        // The values from the earlier successful load are shown again, and the player card stays
        // visible.
        assertEquals(AppUtils.formatNumber("1").toString(), text(offline, R.id.txtWin));
        assertEquals(100, diagram(offline, R.id.scoreDiagram));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.cardPlayerInfo).getVisibility());
    }

    @Test
    public void eachLeagueToggleListsItsPlayers() throws Exception {
        ChessGameActivity hub = openRecordsTab();
        RecyclerView list = hub.findViewById(R.id.recyclerViewGame24);
        // The tab opens on the default list, which already has players after the won game.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > 0);

        // This month's league holds the game's winner; last month's nobody on a new server.
        hub.findViewById(R.id.btnCurLig).performClick();
        // Each toggle puts its own title, followed by "-", in txtTabText; waiting for it shows
        // that the new list has loaded.
        TestServer.waitFor(() -> text(hub, R.id.txtTabText).startsWith(hub.getString(R.string.bestCurentLig) + "-"));
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.txtNoInfo).getVisibility());

        hub.findViewById(R.id.btnPervLig).performClick();
        TestServer.waitFor(() -> text(hub, R.id.txtTabText).startsWith(hub.getString(R.string.ligPervios) + "-"));
        // Last month's league is empty on a new server, so the no-info text is shown.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.txtNoInfo).getVisibility());

        hub.findViewById(R.id.btnRecords).performClick();
        TestServer.waitFor(() -> text(hub, R.id.txtTabText).startsWith(hub.getString(R.string.bestdotplay24) + "-"));
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
