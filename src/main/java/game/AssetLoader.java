/*
 * Holder for AssetEvent. ChessEngine gets these values from Board.gameState, passes their names to
 * onGameState, and lets the robot move only while the state is ALIVE.
 */
package game;

/**
 * Holds the game states that a board reports to its host.
 */
public class AssetLoader {
    /**
     * WHITE_MATE means white has mated (white won); WHITE_STALEMATE means white has stalemated
     * black (black, to move, has no move). DRAW_NO_MATE is a draw for lack of mating material.
     * RESIGN_WHITE means white has resigned (black won).
     */
    public enum AssetEvent {
        ALIVE, WHITE_MATE, BLACK_MATE, WHITE_STALEMATE, BLACK_STALEMATE, DRAW_REP, DRAW_50, DRAW_NO_MATE, DRAW_AGREE, RESIGN_WHITE, RESIGN_BLACK
    }
}
