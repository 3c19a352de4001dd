/*
 * Checks chess.Board move generation by counting leaf positions to a fixed depth from four FENs
 * that exercise castling, promotion and en passant. Also checks that FenUtil parses and writes
 * FENs back to the same text and rejects a malformed one.
 */
package chess;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RulesTest {
    static final String KIWIPETE = "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1";
    static final String PROMOTIONS = "r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1";
    static final String EN_PASSANT = "8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1";

    /**
     * Counts leaf positions; at depth 1 the legal move count is returned without playing any move.
     * Each move recurses into the board returned by play, and the loop keeps reading the list
     * taken from b.
     */
    private static long perft(Board b, int depth) {
        MoveGenerator.MoveList list = b.legalMoves();
        if (depth == 1) return list.count;
        long nodes = 0;
        for (int i = 0; i < list.count; i++) nodes += perft(b.play(list.moves[i]), depth - 1);
        return nodes;
    }

    @Test
    public void countsLegalMovesWithCastlingEnPassantAndPromotion() throws FenParseException {
        assertEquals(8902, perft(FenUtil.parseFen(FenUtil.START), 3));
        assertEquals(97862, perft(FenUtil.parseFen(KIWIPETE), 3));
        assertEquals(9467, perft(FenUtil.parseFen(PROMOTIONS), 3));
        assertEquals(43238, perft(FenUtil.parseFen(EN_PASSANT), 4));
    }

    @Test
    public void fenRoundTrip() throws FenParseException {
        // The last FEN carries an en passant target (f6), so that field must survive the round
        // trip too.
        for (String fen : new String[] {FenUtil.START, KIWIPETE, PROMOTIONS, "rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq f6 0 3"})
            assertEquals(fen, FenUtil.toFen(FenUtil.parseFen(fen)));
    }

    @Test(expected = FenParseException.class)
    public void refusesABrokenFen() throws FenParseException {
        // The third rank reads "9", more squares than a rank holds, so parsing must throw.
        FenUtil.parseFen("rnbqkbnr/pppppppp/9/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
    }
}
