/*
 * Holds one move as plain mutable fields; MoveGenerator builds these, and removeIllegal plays each
 * one on the board to filter them.
 */
package chess;

/**
 * A move between two squares (file + 8 * rank, a1 = 0). promotion is 0, or the piece a pawn
 * becomes: Board.QUEEN, ROOK, BISHOP or KNIGHT (the colour follows the side that moves).
 */
public class Move {
    public int from;
    public int to;
    public int promotion;

    public Move(int from, int to, int promotion) {
        this.from = from;
        this.to = to;
        this.promotion = promotion;
    }
}
