/*
 * Callbacks a ChessEngine makes to its host. After each played move the engine calls
 * applyRemoteMove, onPositionChanged, onMoveList and onGameState, in that order. getThinkingTime,
 * onCountdown, playsRandomly, isDebugging and onDebug are called from inside the runLater task
 * without the engine's lock; every other callback is made while the engine holds it.
 */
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
    void onGameState(String state);

    /**
     * The SAN move list after a move.
     */
    void onMoveList(String moves);

    /**
     * Search progress of the robot, sent only while isDebugging() asks for it.
     */
    void onDebug(String message);

    /**
     * Asked after each depth of the search that finishes with a best move.
     */
    boolean isDebugging();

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
    int getThinkingTime();

    /**
     * The new position after each move; the engine never changes a Board it has handed out.
     */
    void onPositionChanged(Board board);

    /**
     * True when the robot should play a random legal move instead of searching.
     */
    boolean playsRandomly();

    /**
     * A move handed to makeMove that is not legal.
     */
    void onIllegalMove(Move move);

    /**
     * The milliseconds the robot is about to think.
     */
    void onCountdown(int remaining);

    /**
     * A pawn move to the last rank without a piece: answer with ChessEngine.handleReply.
     */
    void onPromotionNeeded(Move move);
}
