package app.arabic;

/**
 * Marks a screen whose SquareView and PieceView rows count from the bottom, row 1 being rank 1.
 */
public interface FlippedBoard {
}
