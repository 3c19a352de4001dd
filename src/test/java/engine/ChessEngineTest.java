/*
 * Tests ChessEngine through a Recorder listener that keeps the last board, move and prompt it was
 * told about. The cases cover end-state detection from a table of positions and moves, SAN replay
 * compared against the engine's own move list, promotion prompts and illegal-move refusals, and
 * the CPU side answering on another thread within its time.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chess.Board;
import chess.FenUtil;
import chess.Move;
import game.AssetLoader.AssetEvent;
import game.PlayMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ChessEngineTest {
    /**
     * Each end state: start FEN (null = standard), moves, the state they lead to.
     */
    public static final Object[][] END_STATES = {
            {null, "f2f3 e7e5 g2g4 d8h4", AssetEvent.BLACK_MATE},
            {"6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", "a1a8", AssetEvent.WHITE_MATE},
            {"7k/8/8/6Q1/8/8/8/K7 w - - 0 1", "g5g6", AssetEvent.WHITE_STALEMATE},
            {"k7/8/8/8/6q1/8/8/7K b - - 0 1", "g4g3", AssetEvent.BLACK_STALEMATE},
            {"7k/8/8/8/8/8/8/R6K w - - 99 80", "a1a2", AssetEvent.DRAW_50},
            {"7k/8/8/8/8/8/2r5/N6K w - - 0 1", "a1c2", AssetEvent.DRAW_NO_MATE},
            {null, "g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1 f6g8", AssetEvent.DRAW_REP},
    };

    /**
     * Fields are volatile because the CPU's reply is reported on a thread started by runLater.
     * robotMoved opens at the first move reported with ownMove false.
     */
    static class Recorder implements EngineListener {
        volatile Board position;
        volatile Move shown, promotionAsked, refused;
        final CountDownLatch robotMoved = new CountDownLatch(1);

        public void onGameState(String state) {}
        public void onMoveList(String moves) {}
        public void onDebug(String message) {}
        public boolean isDebugging() { return false; }
        public void runLater(Runnable task) { new Thread(task).start(); }
        public int getThinkingTime() { return 500; }
        public boolean playsRandomly() { return false; }
        public void onIllegalMove(Move move) { refused = move; }
        public void onCountdown(int remaining) {}
        public void onPromotionNeeded(Move move) { promotionAsked = move; }
        public void onPositionChanged(Board board) { position = board; }

        public void applyRemoteMove(Move move, boolean ownMove) {
            shown = move;
            if (!ownMove) robotMoved.countDown();
        }
    }

    @Test
    public void reportsEachEndState() {
        for (Object[] c : END_STATES) {
            ChessEngine engine = new ChessEngine(new Recorder(), PlayMode.WithUser);
            if (c[0] != null) engine.setPosition((String) c[0]);
            String moves = (String) c[1];
            for (String m : moves.split(" ")) {
                // An end state reported a move early fails here, and the message names the move
                // string and the next move.
                assertEquals(moves + " before " + m, AssetEvent.ALIVE, engine.getGameState());
                engine.makeMove(FenUtil.parseMove(m));
            }
            assertEquals(moves, c[2], engine.getGameState());
        }
    }

    @Test
    public void replaysSanAndWritesTheSameMoveList() {
        String game = "e4 e5 Nf3 d6 d4 Bg4 dxe5 Bxf3 Qxf3 dxe5 Bc4 Nf6 Qb3 Qe7 Nc3 c6 Bg5 b5 Nxb5 cxb5 Bxb5+ Nbd7"
                + " O-O-O Rd8 Rxd7 Rxd7 Rd1 Qe6 Bxd7+ Nxd7 Qb8+ Nxb8 Rd8#";
        Recorder recorder = new Recorder();
        ChessEngine engine = new ChessEngine(recorder, PlayMode.WithUser);
        engine.start();
        // Each SAN is read against the board last passed to onPositionChanged. The loop therefore
        // relies on start() and each makeMove reporting the board before they return.
        for (String san : game.split(" ")) engine.makeMove(FenUtil.parseSanMove(recorder.position, san));
        assertEquals(game, engine.getOptions().get(1));
        assertEquals(AssetEvent.WHITE_MATE, engine.getGameState());
    }

    @Test
    public void asksForThePromotionPieceAndRefusesIllegalMoves() {
        Recorder recorder = new Recorder();
        ChessEngine engine = new ChessEngine(recorder, PlayMode.WithUser);
        engine.setPosition("7k/P7/8/8/8/8/8/K7 w - - 0 1");
        engine.makeMove(FenUtil.parseMove("a1c3"));
        assertEquals(FenUtil.indexOf("c3"), recorder.refused.to);
        // Reaching the last rank prompts for a piece instead of moving. position is still null
        // because nothing so far has called onPositionChanged.
        engine.makeMove(FenUtil.parseMove("a7a8"));
        assertEquals(FenUtil.indexOf("a8"), recorder.promotionAsked.to);
        assertNull(recorder.position);
        // Reply 3 picks the knight, as the move list and the piece on a8 show.
        engine.handleReply(3);
        assertEquals("a8=N", engine.getOptions().get(1));
        assertEquals(Board.KNIGHT, recorder.position.pieceAt(FenUtil.indexOf("a8")));
    }

    @Test
    public void robotAnswersAfterACancelledPromotion() throws InterruptedException {
        Recorder recorder = new Recorder();
        ChessEngine engine = new ChessEngine(recorder, PlayMode.WithCpu);
        engine.setPosition("7k/P7/8/8/8/8/8/K7 w - - 0 1");
        engine.makeMove(FenUtil.parseMove("a7a8"));
        // Playing a different move while the prompt is open drops the promotion, and the CPU must
        // still answer.
        engine.makeMove(FenUtil.parseMove("a1b1"));
        assertTrue(recorder.robotMoved.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void robotTakesAMateInOneWithinItsTime() throws InterruptedException {
        Recorder recorder = new Recorder();
        ChessEngine engine = new ChessEngine(recorder, PlayMode.WithCpu);
        engine.newGame(true, 16, false);
        engine.setPosition("r6k/8/8/8/8/8/5PPP/6K1 b - - 0 1");
        long start = System.currentTimeMillis();
        engine.start();
        assertTrue(recorder.robotMoved.await(5, TimeUnit.SECONDS));
        // The bound is the 500 ms thinking time plus one second of slack.
        assertTrue(System.currentTimeMillis() - start < recorder.getThinkingTime() + 1000);
        assertEquals(AssetEvent.BLACK_MATE, engine.getGameState());
        assertEquals(FenUtil.indexOf("a1"), recorder.shown.to);
    }
}
