/*
 * Checks ChessGame against the engine's end-state table and against illegal and promoting moves.
 * Moves are fed in by square name, and the results are read back through its status flags, FEN,
 * board and history.
 */
package app.arabic;

import static org.junit.Assert.assertEquals;

import engine.ChessEngineTest;
import game.AssetLoader.AssetEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChessGameTest {
    /**
     * Turns square names into ids through the parallel squareNames and squareIds arrays. An
     * unknown name gives indexOf -1, so the array lookup throws instead of playing anything. No
     * callback is passed to makeMove.
     */
    private static void play(ChessGame game, String from, String to, Character promotion) {
        ChessGame.Move move = new ChessGame.Move();
        move.from = game.squareIds[Arrays.asList(game.squareNames).indexOf(from)];
        move.to = game.squareIds[Arrays.asList(game.squareNames).indexOf(to)];
        move.promotion = promotion;
        game.makeMove(move, null);
    }

    @Test
    public void reportsEachEndState() {
        // Each row holds a start FEN, space-separated four-character moves such as "f2f3" (split
        // into "f2" and "f3"), and the expected AssetEvent.
        for (Object[] c : ChessEngineTest.END_STATES) {
            ChessGame game = new ChessGame((String) c[0]);
            String moves = (String) c[1];
            for (String m : moves.split(" ")) play(game, m.substring(0, 2), m.substring(2), null);
            String name = ((AssetEvent) c[2]).name();
            assertEquals(moves, true, game.isGameOver());
            assertEquals(moves, name.matches("(WHITE|BLACK)_MATE"), game.isCheckmate());
            assertEquals(moves, name.endsWith("STALEMATE"), game.isStalemate());
            // Every end that is not a mate by either side must count as a draw, stalemate
            // included.
            assertEquals(moves, !name.matches("(WHITE|BLACK)_MATE"), game.isDraw());
        }
    }

    @Test
    public void ignoresIllegalMovesAndPlaysPromotions() {
        ChessGame game = new ChessGame("7k/P7/8/8/8/8/8/K7 w - - 0 1");
        ChessGame.MoveQuery query = new ChessGame.MoveQuery();
        query.square = "a7";
        List<ChessGame.Move> moves = game.legalMoves(query);
        // The lone pawn on a7 has only the four promotions on a8, and the queen comes first.
        assertEquals(4, moves.size());
        assertEquals(Character.valueOf('q'), moves.get(0).promotion);
        // None of these three may change the position: a promotion push with no piece, a
        // two-square king step, and a Black move while it is White's turn, so the FEN stays the
        // start FEN.
        play(game, "a7", "a8", null);
        play(game, "a1", "c3", null);
        play(game, "h8", "h7", null);
        assertEquals("7k/P7/8/8/8/8/8/K7 w - - 0 1", game.getFen());
        // An upper-case 'R' is accepted and stored as the lower-case 'r'. Index 0 is a8, as the
        // history check below confirms.
        play(game, "a7", "a8", 'R');
        assertEquals('b', game.turn);
        assertEquals('r', game.getPiece(0).type);
        assertEquals('w', game.board.get(Integer.valueOf(0)).color);
        assertEquals(Character.valueOf('r'), game.getHistory().get(0).promotion);
        assertEquals("a8", game.squareName(game.getHistory().get(0).to));
    }
}
