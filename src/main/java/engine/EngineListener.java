package engine;

import chess.Board;
import chess.Move;

/**
 * What a ChessEngine tells the board it plays on.
 */
public interface EngineListener {
    /**
     * The game state after a move, as an AssetEvent name.
     */
    void setTitle(String title);

    /**
     * The SAN move list after a move.
     */
    void onChat(String moves);

    /**
     * Search progress of the robot, sent only while isBusy() asks for it.
     */
    void onDebug(String message);

    boolean isBusy();

    /**
     * Runs the task later, off the caller's thread; the robot thinks and moves inside it.
     */
    void runLater(Runnable task);

    /**
     * A move to show; ownMove is true for a move handed in through makeMove, false for the robot's.
     */
    void applyRemoteMove(Move move, boolean ownMove);

    /**
     * The robot's thinking time in milliseconds.
     */
    int getMoveCount();

    /**
     * The new position after each move; the engine never changes a Board it has handed out.
     */
    void onPositionChanged(Board board);

    /**
     * True when the robot should play a random legal move instead of searching.
     */
    boolean isGameOver();

    /**
     * A move handed to makeMove that is not legal.
     */
    void onMoveHint(Move move);

    /**
     * The milliseconds the robot is about to think.
     */
    void onCountdown(int remaining);

    /**
     * A pawn move to the last rank without a piece: answer with ChessEngine.handleReply.
     */
    void onUserMove(Move move);
}
