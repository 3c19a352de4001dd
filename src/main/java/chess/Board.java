/*
 * Holds a position and answers rule questions about it. Legal moves come from MoveGenerator with
 * removeIllegal applied. Attacks are found by looking outward from the target square. play builds
 * a fresh copy for each move, and the previous links chain the positions reached through play.
 * repetitions walks that chain, bounded by the half-move clock, and gameState combines all the
 * checks into one AssetEvent.
 */
package chess;

import game.AssetLoader.AssetEvent;

import java.util.Arrays;

/**
 * A chess position. Squares are numbered file + 8 * rank, from a1 = 0 to h8 = 63, and hold piece
 * codes: 0 empty, 1..6 white king, queen, rook, bishop, knight, pawn, 7..12 the same in black.
 * A Board is not changed once it is handed out: play returns the next position, which keeps a
 * link back to this one for the repetition count.
 */
public class Board {
    public static final int KING = 1, QUEEN = 2, ROOK = 3, BISHOP = 4, KNIGHT = 5, PAWN = 6;
    /**
     * Package-private so that FenUtil can fill it directly.
     */
    final int[] squares = new int[64];
    public boolean whiteToMove = true;
    /**
     * Castling rights: 1 white king side, 2 white queen side, 4 black king side, 8 black queen side.
     */
    int castling;
    /**
     * -1 when there is no en passant target.
     */
    int epSquare = -1;
    /**
     * Half-moves since the last capture or pawn move. At 100, gameState reports the 50-move draw.
     */
    int halfMoves;
    int fullMoves = 1;
    /**
     * Null for a parsed or copied board, so counting repetitions stops there.
     */
    private Board previous;

    public static int squareIndex(int file, int rank) {
        return file + 8 * rank;
    }

    public int pieceAt(int square) {
        return squares[square];
    }

    /**
     * The kind of a piece code as its white code (KING..PAWN); 0 for an empty square.
     */
    static int kind(int code) {
        // For example, 9, a black rook, gives (9 - 1) % 6 + 1 = 3, which is ROOK.
        return code == 0 ? 0 : (code - 1) % 6 + 1;
    }

    /**
     * The code on (file, rank), or -1 off the board.
     */
    int at(int file, int rank) {
        // Returning -1 off the board is what ends the slider walks in isAttacked at the edge.
        return file < 0 || file > 7 || rank < 0 || rank > 7 ? -1 : squares[file + 8 * rank];
    }

    public int countLegalMoves(boolean white) {
        Board b = this;
        // To count for the side not to move, a copy with the turn switched is tested. Its en
        // passant square is cleared because it only belongs to the side to move.
        if (white != whiteToMove) {
            b = copy();
            b.whiteToMove = white;
            b.epSquare = -1;
        }
        return b.legalMoves().count;
    }

    public MoveGenerator.MoveList legalMoves() {
        // generateMoves and removeIllegal work on the same list, which is returned.
        MoveGenerator.MoveList list = new MoveGenerator().generateMoves(this);
        MoveGenerator.removeIllegal(this, list);
        return list;
    }

    /**
     * Whether a piece of the given colour attacks the square.
     */
    boolean isAttacked(int square, boolean byWhite) {
        // A square of -1, such as an unset en passant square, counts as not attacked.
        if (square < 0) return false;
        int file = square % 8, rank = square / 8, colour = byWhite ? 0 : 6;
        // White pawns attack upward, so their attacker stands one rank lower. For example, e4 is
        // hit by a white pawn on d3 or f3.
        int pawnRank = rank + (byWhite ? -1 : 1);
        if (at(file - 1, pawnRank) == PAWN + colour || at(file + 1, pawnRank) == PAWN + colour) return true;
        for (int i = 0; i < 8; i++) {
            int[] step = MoveGenerator.KNIGHT_STEPS[i];
            if (at(file + step[0], rank + step[1]) == KNIGHT + colour) return true;
            step = MoveGenerator.KING_STEPS[i];
            if (at(file + step[0], rank + step[1]) == KING + colour) return true;
            // The first four king steps are straight lines (rook), the last four diagonals (bishop).
            int x = file + step[0], y = rank + step[1];
            // Walks over empty squares. Off the board at gives -1, which ends the loop.
            while (at(x, y) == 0) {
                x += step[0];
                y += step[1];
            }
            int code = at(x, y);
            // Only the first piece met counts, so a blocker shields the square. colour adds 6 for
            // black, so one test serves both sides.
            if (code == QUEEN + colour || code == (i < 4 ? ROOK : BISHOP) + colour) return true;
        }
        return false;
    }

    /**
     * Whether the king of the given colour is attacked.
     */
    public boolean inCheck(boolean white) {
        for (int square = 0; square < 64; square++)
            if (squares[square] == KING + (white ? 0 : 6)) return isAttacked(square, !white);
        return false;
    }

    private Board copy() {
        // The copy's previous stays null; play sets it afterwards.
        Board b = new Board();
        System.arraycopy(squares, 0, b.squares, 0, 64);
        b.whiteToMove = whiteToMove;
        b.castling = castling;
        b.epSquare = epSquare;
        b.halfMoves = halfMoves;
        b.fullMoves = fullMoves;
        return b;
    }

    /**
     * The position after a move that the generator gives: castling moves the rook, en passant
     * takes the pawn beside, a pawn on the last rank becomes m.promotion (a queen when 0).
     */
    public Board play(Move m) {
        Board b = copy();
        b.previous = this;
        int piece = squares[m.from], kind = kind(piece), colour = whiteToMove ? 0 : 6;
        // A capture or pawn move resets the clock. En passant is a pawn move, so it resets the
        // clock although its target square is empty.
        b.halfMoves = kind == PAWN || squares[m.to] != 0 ? 0 : halfMoves + 1;
        // The fullmove number rises after each black move.
        if (!whiteToMove) b.fullMoves++;
        // The taken pawn stands one rank behind the target from the mover's side. For example,
        // white taking on d6 (43) removes d5 (35).
        if (kind == PAWN && m.to == epSquare) b.squares[m.to + (whiteToMove ? -8 : 8)] = 0;
        if (kind == KING && Math.abs(m.to - m.from) == 2) {
            // On the king side the rook is three squares to the right (e1 = 4, h1 = 7); on the
            // queen side it is four to the left (a1 = 0). It lands on the square the king crossed,
            // (4 + 6) / 2 = 5, which is f1.
            int rook = m.to > m.from ? m.from + 3 : m.from - 4;
            b.squares[(m.from + m.to) / 2] = squares[rook];
            b.squares[rook] = 0;
        }
        // The promotion code is reduced to its kind and given the mover's colour, so either
        // colour's code works.
        if (kind == PAWN && (m.to < 8 || m.to >= 56)) piece = (m.promotion == 0 ? QUEEN : kind(m.promotion)) + colour;
        b.squares[m.to] = piece;
        b.squares[m.from] = 0;
        // Leaving or landing on a king or rook home square removes the matching rights. For
        // example, a capture on h8 (63) clears black's king-side bit 4.
        b.castling &= ~(rightsOf(m.from) | rightsOf(m.to));
        b.whiteToMove = !whiteToMove;
        b.epSquare = -1;
        // The en passant square is kept only when a pawn stands ready to take, so that repeated
        // positions compare equal.
        int enemyPawn = PAWN + 6 - colour;
        if (kind == PAWN && Math.abs(m.to - m.from) == 16
                && (b.at(m.to % 8 - 1, m.to / 8) == enemyPawn || b.at(m.to % 8 + 1, m.to / 8) == enemyPawn))
            b.epSquare = (m.from + m.to) / 2;
        return b;
    }

    /**
     * The castling rights lost when a piece leaves or reaches the square.
     */
    private static int rightsOf(int square) {
        // A king square clears both rights of its side (4 gives 1 | 2 = 3, 60 gives 4 | 8 = 12). A
        // corner clears just one right.
        switch (square) {
            case 0: return 2;
            case 4: return 3;
            case 7: return 1;
            case 56: return 8;
            case 60: return 12;
            case 63: return 4;
            default: return 0;
        }
    }

    /**
     * How often this position (placement, side, castling, en passant) has stood since the last
     * capture or pawn move, this time included.
     */
    int repetitions() {
        int count = 0;
        Board b = this;
        // Looks back at most halfMoves + 1 positions, since nothing before a capture or pawn move
        // can repeat. The walk also stops where previous is null.
        for (int i = 0; b != null && i <= halfMoves; i++, b = b.previous)
            if (b.whiteToMove == whiteToMove && b.castling == castling && b.epSquare == epSquare && Arrays.equals(b.squares, squares))
                count++;
        return count;
    }

    /**
     * No pawn, rook or queen, and at most one knight or bishop, or only bishops all on one colour.
     */
    boolean insufficientMaterial() {
        int minors = 0, knights = 0, bishopColours = 0;
        for (int square = 0; square < 64; square++) {
            int kind = kind(squares[square]);
            if (kind == PAWN || kind == ROOK || kind == QUEEN) return false;
            if (kind == KNIGHT) knights++;
            // Square colour is the parity of file + rank. Bit 1 or bit 2 marks a bishop on each
            // colour, so a value of 3 means both colours.
            if (kind == BISHOP) bishopColours |= 1 << (square % 8 + square / 8) % 2;
            if (kind == KNIGHT || kind == BISHOP) minors++;
        }
        // For example, king and knight give minors = 1, so true. Two bishops on the same colour
        // give knights = 0 and bits = 1 or 2, so true. Bishops on both colours give false.
        return minors <= 1 || knights == 0 && bishopColours != 3;
    }

    /**
     * Mate and stalemate first, then the 50-move rule, lack of mating material and threefold
     * repetition.
     */
    public AssetEvent gameState() {
        // The event is named after the side not to move; for example, white mated gives
        // BLACK_MATE.
        if (legalMoves().count == 0) {
            if (inCheck(whiteToMove)) return whiteToMove ? AssetEvent.BLACK_MATE : AssetEvent.WHITE_MATE;
            return whiteToMove ? AssetEvent.BLACK_STALEMATE : AssetEvent.WHITE_STALEMATE;
        }
        // This test comes after the mate check, so a mate on the hundredth half-move still counts
        // as mate.
        if (halfMoves >= 100) return AssetEvent.DRAW_50;
        if (insufficientMaterial()) return AssetEvent.DRAW_NO_MATE;
        if (repetitions() >= 3) return AssetEvent.DRAW_REP;
        return AssetEvent.ALIVE;
    }
}
