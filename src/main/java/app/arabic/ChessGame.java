/*
 * The game holds one Board and its own list of the moves played. load replaces both, and makeMove
 * advances the position, the history and turn together. The queries all read the current Board,
 * and the board list is a live view over it. The methods that touch the position are synchronized,
 * so callers on different threads see position, history and turn change as one.
 */
package app.arabic;

import chess.Board;
import chess.FenParseException;
import chess.FenUtil;
import chess.MoveGenerator;
import chess.PieceColors;
import game.AssetLoader.AssetEvent;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The game model of ChessScreen, over chess.Board. Squares are numbered 0 = a8 .. 63 = h1 (row
 * from the top times 8 plus the column), so square i is Board square i ^ 56.
 */
public class ChessGame {
    /**
     * getPiece builds a new Piece on every call, so changing one never alters the game.
     */
    public static class Piece {
        /**
         * 'k', 'q', 'r', 'b', 'n' or 'p'.
         */
        public char type;
        /**
         * 'w' or 'b'.
         */
        public char color;
    }

    /**
     * from and to use this class's numbering, row from the top first. For example, e2 is Board
     * square 12, and 12 ^ 56 = 52 here.
     */
    public static class Move {
        public int from;
        public int to;
        /**
         * 'q', 'r', 'b' or 'n' for a pawn reaching the last rank, else null.
         */
        public Character promotion;
    }

    /**
     * square is a name such as "e2". It is compared with FenUtil.squareName of each generated
     * move's Board square.
     */
    public static class MoveQuery {
        public String square;
    }

    /**
     * squareIds[i] is just i and squareNames[i] is the name of square i. The constructor fills
     * both once.
     */
    public final Integer[] squareIds = new Integer[64];
    public final String[] squareNames = new String[64];
    /**
     * The piece on each square 0..63, or null.
     */
    public final List<Piece> board = new AbstractList<Piece>() {
        @Override
        public Piece get(int id) {
            return getPiece(id);
        }

        @Override
        public int size() {
            return 64;
        }
    };
    /**
     * 'w' or 'b', the side to move.
     */
    public char turn;
    /**
     * Keeps the FEN the game was constructed with. A later load with another FEN does not update
     * it.
     */
    public String startFen = FenUtil.START;
    private Board position;
    /**
     * The moves played since the last successful load, in this class's numbering.
     */
    private final List<Move> history = new ArrayList<>();

    /**
     * A game from the FEN, or from the standard position when fen is null.
     */
    public ChessGame(String fen) {
        for (int i = 0; i < 64; i++) {
            squareIds[i] = i;
            squareNames[i] = squareName(i);
        }
        if (fen != null) startFen = fen;
        load(startFen, Boolean.FALSE);
    }

    /**
     * Sets the position and clears the history; a string that is not FEN changes nothing and
     * gives false. There are no game headers to keep, so the flag changes nothing.
     */
    public synchronized boolean load(String fen, Boolean keepHeaders) {
        try {
            // parseFen throws before position is assigned, so a rejected string leaves the old
            // position and history untouched.
            position = FenUtil.parseFen(fen);
        } catch (FenParseException e) {
            return false;
        }
        history.clear();
        turn = position.whiteToMove ? 'w' : 'b';
        return true;
    }

    public synchronized String getFen() {
        return FenUtil.toFen(position);
    }

    public synchronized Piece getPiece(Integer id) {
        // XOR 56 flips the row bits. For example, this class's 0 (a8) is Board square 56, and 52
        // (e2) is 12.
        int code = position.pieceAt(id ^ 56);
        if (code == 0) return null;
        Piece piece = new Piece();
        // Codes 1..6 and 7..12 both land on indices 0..5. For example, code 9, a black rook, gives
        // (9 - 1) % 6 = 2, which is 'r'.
        piece.type = "kqrbnp".charAt((code - 1) % 6);
        piece.color = PieceColors.isWhite(code) ? 'w' : 'b';
        return piece;
    }

    /**
     * The legal moves from query.square (all of them when it is null), for the side to move.
     */
    public synchronized List<Move> legalMoves(MoveQuery query) {
        List<Move> moves = new ArrayList<>();
        // The whole legal list is generated first and filtered afterwards. A square holding no
        // piece of the side to move therefore just yields an empty list.
        MoveGenerator.MoveList list = position.legalMoves();
        for (int i = 0; i < list.count; i++)
            if (query == null || query.square == null || query.square.equals(FenUtil.squareName(list.moves[i].from)))
                moves.add(toMove(list.moves[i]));
        return moves;
    }

    private static Move toMove(chess.Move m) {
        Move move = new Move();
        move.from = m.from ^ 56;
        move.to = m.to ^ 56;
        // Promotion codes QUEEN..KNIGHT (2..5) index into "qrbn". For example, ROOK (3) gives
        // index 1, 'r'.
        move.promotion = m.promotion == 0 ? null : "qrbn".charAt(m.promotion - Board.QUEEN);
        return move;
    }

    /**
     * Plays the move when it is one of legalMoves (promotion included); any other move is
     * ignored. There are no move options, so the second argument changes nothing.
     */
    public synchronized void makeMove(Move move, Object options) {
        // Lower-casing lets 'Q' match the 'q' that toMove produces.
        Character promotion = move.promotion == null ? null : Character.toLowerCase(move.promotion);
        MoveGenerator.MoveList list = position.legalMoves();
        // Searching the generated list both checks legality and recovers the generator's own
        // chess.Move, which is what Board.play is given.
        for (int i = 0; i < list.count; i++) {
            Move legal = toMove(list.moves[i]);
            if (legal.from == move.from && legal.to == move.to && Objects.equals(legal.promotion, promotion)) {
                position = position.play(list.moves[i]);
                // The converted legal move is stored, so history always holds a lower-case
                // promotion letter.
                history.add(legal);
                turn = position.whiteToMove ? 'w' : 'b';
                return;
            }
        }
    }

    public synchronized List<Move> getHistory() {
        // Returns a copy, so callers can't change the recorded history.
        return new ArrayList<>(history);
    }

    public String squareName(int id) {
        // For example, id 0 gives Board square 56, "a8".
        return FenUtil.squareName(id ^ 56);
    }

    public synchronized boolean isCheck() {
        return position.inCheck(position.whiteToMove);
    }

    public synchronized boolean isCheckmate() {
        // Counts a mate of either side.
        AssetEvent state = position.gameState();
        return state == AssetEvent.WHITE_MATE || state == AssetEvent.BLACK_MATE;
    }

    public synchronized boolean isStalemate() {
        AssetEvent state = position.gameState();
        return state == AssetEvent.WHITE_STALEMATE || state == AssetEvent.BLACK_STALEMATE;
    }

    /**
     * Stalemate, the 50-move rule, lack of mating material or threefold repetition.
     */
    public synchronized boolean isDraw() {
        return isGameOver() && !isCheckmate();
    }

    public synchronized boolean isGameOver() {
        // The state is recomputed from the current position on each call; nothing is cached.
        return position.gameState() != AssetEvent.ALIVE;
    }
}
