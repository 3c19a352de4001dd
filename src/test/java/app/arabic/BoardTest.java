/*
 * Runs a real TextEngine board inside a Host activity and plays it with touch events. start builds
 * the activity with the style and mode in its intent and waits for onScreenReady. tap turns a
 * square into screen coordinates and waits for frames, so the board's render loop handles each
 * event. Host's callbacks append strings to calls, which the tests search for sent moves,
 * promotion requests and game ends. getSaveData is checked as the board's own record of the moves.
 */
package app.arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import game.AssetLoader;
import game.PlayMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Both boards as the hosts run them: made by TextEngine.create, run by the Android backend
 * stand-in and tapped through its View; Host records what the board tells it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoardTest {
    public static class Host extends AndroidApplication implements TextEngine.Platform {
        /**
         * A CopyOnWriteArrayList lets the board's threads append while the test thread reads it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        TextEngine board;
        View view;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // The board comes from intent extras, so the activity has to be built by start.
            board = TextEngine.create((PlayStyle) getIntent().getSerializableExtra("style"), this);
            board.setRenderMode((PlayMode) getIntent().getSerializableExtra("mode"));
            board.setDelay(0);
            board.setActive(true);
            view = initializeForView(board, new AndroidApplicationConfiguration());
            setContentView(view);
        }

        public void onChatClicked() {}
        public void onEmojiClicked() {}
        public void onTurnChanged() {}
        public void onTimeUp() {}
        public void onReplayFinished() {}
        public void onScreenReady(TextEngine screen) { calls.add("ready"); }
        public void requestPromotion(Object move, Side side) {
            calls.add("promotion " + side);
            // Answers at once with "q", so the promotion finishes with no dialog. The recorded
            // side lets a test check who promoted.
            board.selectPiece(move, "q", 0);
        }
        /**
         * For example, "e2e4" for a plain move and "a7a8q" for a promotion.
         */
        public void sendMove(String from, String to, String promotion) { calls.add(from + to + (promotion == null ? "" : promotion)); }
        public byte[] renderText(String text, int size, float scale) { return null; }
        public byte[] renderTextWithStroke(String text, int size, float scale, float stroke) { return null; }
        public byte[] renderTextOutline(String text, int size, float scale) { return null; }
        public void onReplayResult(char turn, boolean checkmate, boolean draw, boolean stalemate) {}
        public void onGameOver(AssetLoader.AssetEvent result) { calls.add("over " + result); }
    }

    private ActivityController<Host> controller;
    private Host host;

    private Host start(PlayStyle style, PlayMode mode) {
        Intent intent = new Intent().putExtra("style", style).putExtra("mode", mode);
        controller = Robolectric.buildActivity(Host.class, intent).setup();
        host = controller.get();
        // Taps are useful only once the board has reported itself ready.
        await(() -> host.calls.contains("ready"));
        return host;
    }

    @After
    public void stop() {
        // Runs the activity to destroy, so each test's board stops before the next test starts.
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            // Fails the test after 60 seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
        }
    }

    /**
     * Reads the board where it changes: on the render thread.
     */
    private static boolean onRenderThread(BooleanSupplier condition) {
        boolean[] result = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        // The condition runs inside a runnable posted to the Gdx application. The latch holds the
        // test thread until it has run, and the array carries the result back.
        Gdx.app.postRunnable(() -> {
            result[0] = condition.getAsBoolean();
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return result[0];
    }

    /**
     * Presses the square for a few frames and lets go; rank 1 is at the bottom (White's view).
     */
    private void tap(String square) {
        // The board is laid out on a 540 by 960 area, scaled evenly and centred in the view. On a
        // 1080 by 1920 view the scale is 2, so e2 lands at x = (4 × 62.5 + 51.25) × 2 = 602.5 and
        // y = (960 − (62.5 + 261.25)) × 2 = 1272.5.
        float scale = Math.min(host.view.getWidth() / 540f, host.view.getHeight() / 960f);
        float x = (host.view.getWidth() - 540 * scale) / 2 + ((square.charAt(0) - 'a') * 62.5f + 51.25f) * scale;
        float y = (host.view.getHeight() - 960 * scale) / 2 + (960 - ((square.charAt(1) - '1') * 62.5f + 261.25f)) * scale;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            host.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // Waiting three frames after each event keeps press and release in separate frames.
            long frame = Gdx.graphics.getFrameId() + 3;
            await(() -> Gdx.graphics.getFrameId() >= frame);
        }
    }

    private void startOnlineAsWhite() {
        start(PlayStyle.JS, PlayMode.Online);
        // Puts this device on White in an online game, so the first taps are its own moves.
        host.board.applyGameInfo("201", "me", "1", Side.White, "203", "you", "1", Side.Black, Side.White, null,
                "", "", false, 600, 60, "IR", "IR", true);
    }

    @Test
    public void onlineBoardSendsLegalTapMovesOnly() {
        startOnlineAsWhite();
        tap("e2");
        tap("e5");
        // The pause gives the board time to send e2e5 if it were going to, so the assertFalse
        // means something.
        SystemClock.sleep(300);
        assertFalse(host.calls.toString(), host.calls.contains("e2e5"));
        tap("e4");
        await(() -> host.calls.contains("e2e4"));
        // Each saved move is from-to-promotion, with an empty promotion for a plain move.
        assertEquals(Arrays.asList("e2-e4- "), host.board.getSaveData());
    }

    @Test
    public void onlinePromotionAsksTheHostAndPlacesTheQueen() {
        startOnlineAsWhite();
        // White pawn on a7, white king on a1, black king on h8, White to move.
        host.board.restoreState(0, "7k/P7/8/8/8/8/8/K7 w - - 0 1", null);
        SystemClock.sleep(300);
        tap("a7");
        tap("a8");
        await(() -> host.calls.contains("a7a8q"));
        assertTrue(host.calls.contains("promotion White"));
        assertEquals(Arrays.asList("a7-a8-q"), host.board.getSaveData());
        // The pieces are read on the render thread, where the board changes them; the test waits
        // for a piece with code 2 on A8.
        await(() -> onRenderThread(() -> ((ChessScreen) host.board).pieces.stream().anyMatch(p -> p.getCode() == 2 && p.isAt(Column.A, 8))));
    }

    @Test
    public void robotAnswersThePersonsMove() {
        start(PlayStyle.Normal, PlayMode.WithCpu);
        tap("e2");
        tap("e4");
        // Two space-separated entries mean the robot has answered, for example "e4 e5".
        await(() -> host.board.getSaveData().toString().split(" ").length == 2);
        assertTrue(host.board.getSaveData().toString().startsWith("e4 "));
    }

    @Test
    public void mateEndsTheOfflineGame() throws InterruptedException {
        start(PlayStyle.Normal, PlayMode.WithUser);
        // Two taps per move play f3 e5 g4 Qh4, and Black mates.
        for (String square : "f2 f3 e7 e5 g2 g4 d8 h4".split(" ")) tap(square);
        await(() -> host.calls.contains("over BLACK_MATE"));
        assertEquals("f3 e5 g4 Qh4#", host.board.getSaveData());
        // A second piece ending its move on the mated board does not end the game again.
        onRenderThread(() -> {
            ((ChessGameScreen) host.board).onBoardChanged();
            return true;
        });
        Thread.sleep(2000);
        assertEquals(1, host.calls.stream().filter("over BLACK_MATE"::equals).count());
    }
}
