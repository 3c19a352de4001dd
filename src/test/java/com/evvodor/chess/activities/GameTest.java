/*
 * Plays offline games on GameActivity by sending touch events to its board view, which is rendered
 * through libGDX. Each test records its controller so stop tears it down. await and tap pump the
 * main looper and wait on the frame counter so the render loop handles each step. Results are read
 * from the board's save data, result dialogs, score preferences and the saved-game list.
 */
package com.evvodor.chess.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.evvodor.chess.R;
import com.evvodor.chess.common.AppSettings;

import app.arabic.TextEngine;
import game.AssetLoader;
import game.PlayMode;

import androidx.recyclerview.widget.RecyclerView;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline games on GameActivity, its board run by the libGDX backend stand-in and tapped through its View.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The activity the current test runs; stop destroys it after each test, and tests also call
     * stop before opening the next screen.
     */
    private ActivityController<? extends Activity> controller;
    private View view;

    /**
     * Battery saving on: the board draws only frames that change (each drawn frame runs a full GC).
     */
    @Before
    public void saveBattery() {
        // "batry" is the key the board reads for its battery-saving setting.
        AppSettings.putBoolean(RuntimeEnvironment.getApplication(), "batry", true);
    }

    @After
    public void stop() {
        // Pausing, stopping and destroying before clearing keeps one test's board from running
        // into the next.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /**
     * Polls every 20 ms, idling the main looper between checks, and fails after 60 s.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static TextEngine board(Activity activity) throws Exception {
        // GameActivity keeps its engine in "board"; other activities read here keep it in
        // "chessGame".
        Field field = activity.getClass().getDeclaredField(activity instanceof GameActivity ? "board" : "chessGame");
        field.setAccessible(true);
        return (TextEngine) field.get(activity);
    }

    private GameActivity startGame(Intent intent) throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        controller = game;
        // The first child of frameMain is the board view that taps are sent to.
        view = ((ViewGroup) game.get().findViewById(R.id.frameMain)).getChildAt(0);
        // The game is ready once the perImage overlay is gone.
        await(() -> game.get().findViewById(R.id.perImage).getVisibility() == View.GONE);
        return game.get();
    }

    /**
     * Presses the square for a few frames and lets go; rank 1 is at the bottom unless the board is turned.
     */
    static void tap(View view, String square, boolean turned) throws InterruptedException {
        int file = square.charAt(0) - 'a', rank = square.charAt(1) - '1';
        if (turned) {
            file = 7 - file;
            rank = 7 - rank;
        }
        // The board is laid out on a 540×960 canvas scaled uniformly and centred, with 62.5-unit
        // squares. On a 1080×1920 view the scale is 2, so e2 (file 4, rank 1) lands at x = (250 +
        // 51.25)·2 = 602.5 and y = (960 − 323.75)·2 = 1272.5.
        float scale = Math.min(view.getWidth() / 540f, view.getHeight() / 960f);
        float x = (view.getWidth() - 540 * scale) / 2 + (file * 62.5f + 51.25f) * scale;
        float y = (view.getHeight() - 960 * scale) / 2 + (960 - (rank * 62.5f + 261.25f)) * scale;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // Waiting three frames after each press and release lets the render loop consume the
            // event before the next one is sent.
            long frame = Gdx.graphics.getFrameId() + 3;
            await(() -> Gdx.graphics.getFrameId() >= frame);
        }
    }

    private static int moves(TextEngine board) {
        String history = board.getSaveData().toString().trim();
        // Splitting an empty string would still give one entry, so an empty history is counted as
        // zero moves.
        return history.isEmpty() ? 0 : history.split(" ").length;
    }

    @Test
    public void computerAsWhiteAnswersThePersonAndItsWinCounts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A robot time of "0" makes the computer answer without delay.
        AppSettings.putString(context, "robottime", "0");
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        hub.findViewById(R.id.btnSelectDotComputer).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((MultiStateToggleButton) types.findViewById(R.id.mstbWhite)).setValue(1);
        types.findViewById(R.id.stratGame).performClick();
        GameActivity game = startGame(shadowOf(hub).getNextStartedActivity());
        TextEngine board = board(game);
        assertEquals(PlayMode.WithCpu, board.getRenderMode());

        // The computer moves first as White. The person plays Black on a turned board, hence
        // turned = true in the taps.
        await(() -> moves(board) == 1);
        tap(view, "e7", true);
        tap(view, "e5", true);
        await(() -> moves(board) == 3);
        // The second history entry is the person's reply, so e7 to e5 went through.
        assertEquals("e5", board.getSaveData().toString().split(" ")[1]);

        // The board reports the end; the computer, playing White, has won.
        game.onGameOver(AssetLoader.AssetEvent.WHITE_MATE);
        // The end of the game shows a new dialog replacing the setup dialog.
        await(() -> ShadowDialog.getLatestDialog() != types);
        SharedPreferences counters = context.getSharedPreferences("scROBI", 0);
        // A computer win as White adds 2 to whiteRobotGrid and leaves the other three counters at
        // zero.
        assertEquals(2, counters.getInt("whiteRobotGrid", 0));
        assertEquals(0, counters.getInt("blackManGrid", 0) + counters.getInt("whiteManGrid", 0) + counters.getInt("blackRobotGrid", 0));

        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(game::isFinishing);
    }

    @Test
    public void mateBetweenTwoPeopleIsCountedSavedListedReplayedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, GameActivity.class).putExtra("gameType", PlayMode.WithUser)
                .putExtra("playerWhite", true).putExtra("rotate", false);
        GameActivity game = startGame(intent);
        // Each pair of taps is one move, from square then to square; this sequence ends in mate by
        // Black on move four.
        for (String square : "f2 f3 e7 e5 g2 g4 d8 h4".split(" ")) tap(view, square, false);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.black) + " " + game.getString(R.string.wins), ((TextView) result.findViewById(R.id.gameresult)).getText().toString());
        SharedPreferences counters = context.getSharedPreferences("scROBI", 0);
        // A win by Black between two people adds 2 to blackManGrid and nothing to whiteManGrid.
        assertEquals(2, counters.getInt("blackManGrid", 0));
        assertEquals(0, counters.getInt("whiteManGrid", 0));

        // Save must run before replay, because replay finishes this activity and starts a new
        // GameActivity in the same mode.
        result.findViewById(R.id.buttonSave).performClick();
        result.findViewById(R.id.buttonReplay).performClick();
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(PlayMode.WithUser, again.getSerializableExtra("gameType"));
        assertTrue(game.isFinishing());
        // The finished game is torn down before the hub opens.
        stop();

        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        ((ViewGroup) hub.findViewById(R.id.tablay)).getChildAt(1).performClick();
        // The second tab fills in its content after the click, so the saved-games button only
        // appears after the looper runs.
        await(() -> hub.findViewById(R.id.btnSavedGameList) != null);
        hub.findViewById(R.id.btnSavedGameList).performClick();
        ActivityController<SavedGameListActivity> list = Robolectric.buildActivity(SavedGameListActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        RecyclerView rows = list.get().findViewById(R.id.resSavedGame);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewById(R.id.play).performClick();
        ActivityController<GameReplayActivity> replay = Robolectric.buildActivity(GameReplayActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        // Recorded so that stop, the next call and the teardown destroy the replay.
        controller = replay;
        View play = replay.get().findViewById(R.id.btnPlay);
        await(play::isEnabled);
        ((SeekBar) replay.get().findViewById(R.id.seekSpeed)).setProgress(25);
        play.performClick();
        await(() -> ShadowDialog.getLatestDialog() != result);
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.g_result) + game.getString(R.string.checkmate), ((TextView) end.findViewById(R.id.txtResult)).getText().toString());
        assertEquals(game.getString(R.string.g_resultMan) + game.getString(R.string.black), ((TextView) end.findViewById(R.id.txtResultMan)).getText().toString());
        stop();

        // Deleting the only row empties the list, and the empty-list view is shown.
        rows.findViewById(R.id.trash).performClick();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.noSavedGame).getVisibility());
    }

    @Test
    public void replayOfAnUnknownGameCloses() {
        // The test saves no game, so no game exists under id 7 and the replay must finish as soon
        // as it is set up.
        ActivityController<GameReplayActivity> replay = Robolectric.buildActivity(GameReplayActivity.class, new Intent().putExtra("id", 7)).setup();
        controller = replay;
        assertTrue(replay.get().isFinishing());
    }
}
