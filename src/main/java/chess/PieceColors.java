/*
 * Sorts piece codes by side: the white range runs from Board.KING to Board.PAWN.
 */
package chess;

/**
 * Colour of a piece code: 1..6 are white, 7..12 black, 0 is an empty square.
 */
public class PieceColors {
    public static boolean isWhite(int code) {
        return code >= Board.KING && code <= Board.PAWN;
    }
}
