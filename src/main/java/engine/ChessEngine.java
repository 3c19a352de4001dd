/*
 * Keeps the current Board and the SAN move list, and drives play between the host's moves and the
 * robot. makeMove checks a move against the legal list. play applies it, appends its SAN to
 * options.get(1), reports it through the listener, and calls refresh to decide whether the robot
 * should answer. The robot searches inside a task given to listener.runLater and takes the
 * engine's lock only to play. Because board is reassigned on every move and setPosition, the task
 * can compare references to see whether the position changed while it was thinking.
 */
package engine;

import chess.Board;
import chess.FenParseException;
import chess.FenUtil;
import chess.Move;
import chess.MoveGenerator;
import chess.PieceColors;
import game.AssetLoader;
import game.PlayMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Keeps the game for ChessGameScreen: takes the person's moves (asking for the promotion piece
 * through the listener), and in PlayMode.WithCpu answers them with the robot, a small
 * alpha-beta search with iterative deepening over material and piece placement that stops after
 * the listener's thinking time.
 */
public class ChessEngine {
    /**
     * A side mated at ply p scores p - MATE, so a later mate is less bad for the loser. INFINITE
     * lies beyond every score and opens the search window.
     */
    private static final int MATE = 100000, INFINITE = 1000000;
    /**
     * Indexed by the kind that kind() returns and by a move's promotion. Index 0 is an empty
     * square or no promotion, so it adds nothing.
     */
    private static final int[] VALUE = {0, 0, 900, 500, 330, 320, 100};
    private final EngineListener listener;
    private final PlayMode mode;
    private final Random random = new Random();
    private Board board;
    private boolean humanWhite = true;
    /**
     * Index 1 holds the move list, so the list needs at least two entries. setOptions replaces it
     * with the caller's list, and play writes into that list from then on.
     */
    private List<String> options = new ArrayList<>(Arrays.asList("", ""));
    /**
     * A move waiting for its promotion piece; while it is set, refresh does not start the robot.
     */
    private Move pending;
    /**
     * Set while a search task is queued or running, so refresh never starts a second one.
     */
    private boolean thinking;
    /**
     * deadline, timed, stopped and nodes are shared by search, alphaBeta and quiesce during one
     * search. nodes is never reset, because only its low ten bits are used.
     */
    private long deadline;
    private boolean timed, stopped;
    private int nodes;

    public ChessEngine(EngineListener listener, PlayMode mode) {
        this.listener = listener;
        this.mode = mode;
        // Gives the engine a starting position, so start and makeMove always have a board.
        newGame(true, 0, false);
    }

    /**
     * The robot keeps no hash table, so there is nothing to size.
     */
    public void setHashSize(int size) {
    }

    /**
     * The engine is ready once made; nothing more to load.
     */
    public void initEngine() {
    }

    /**
     * Starts from the standard position; the robot takes the side that humanWhite leaves it.
     */
    public synchronized void newGame(boolean humanWhite, int ttLog, boolean verbose) {
        this.humanWhite = humanWhite;
        setPosition(FenUtil.START);
        // A new game also clears the move list.
        options.set(1, "");
    }

    /**
     * options.get(1) holds the game's moves in SAN, separated by spaces.
     */
    public synchronized void setOptions(List<String> options) {
        this.options = options;
    }

    public synchronized List<String> getOptions() {
        return options;
    }

    /**
     * Hands the position to the listener and lets the robot move when it is its turn.
     */
    public synchronized void start() {
        listener.onPositionChanged(board);
        refresh(humanWhite);
    }

    public synchronized void setPosition(String fen) {
        // If the FEN can't be parsed, the stack trace is printed and board and pending keep their
        // old values.
        try {
            board = FenUtil.parseFen(fen);
            pending = null;
        } catch (FenParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The promotion piece for a choice 0..3: queen, rook, bishop, knight.
     */
    public int promotionPiece(int choice) {
        // For example, choice 2 gives Board.QUEEN + 2.
        return Board.QUEEN + choice;
    }

    /**
     * Plays a legal move and shows it; an illegal one goes back through onIllegalMove, and a pawn
     * move to the last rank without a piece waits for handleReply.
     */
    public synchronized void makeMove(Move m) {
        // Moves are matched on from and to first. A legal move on the same squares with a
        // different promotion means this is a promotion: a move without a piece is parked and the
        // host is asked. A wrong nonzero piece keeps scanning and ends as illegal if no promotion
        // matches.
        MoveGenerator.MoveList list = board.legalMoves();
        for (int i = 0; i < list.count; i++) {
            Move legal = list.moves[i];
            if (legal.from != m.from || legal.to != m.to) continue;
            if (legal.promotion == m.promotion) {
                play(legal, true);
                return;
            }
            if (m.promotion == 0) {
                pending = m;
                listener.onPromotionNeeded(m);
                return;
            }
        }
        listener.onIllegalMove(m);
    }

    /**
     * Completes the move waiting for its promotion piece (choice 0..3 = q, r, b, n).
     */
    public synchronized void handleReply(int choice) {
        Move m = pending;
        // pending is cleared first, so a repeated reply does nothing. The rebuilt move goes
        // through makeMove, so it is checked again.
        pending = null;
        if (m != null) makeMove(new Move(m.from, m.to, promotionPiece(choice)));
    }

    public synchronized AssetLoader.AssetEvent getGameState() {
        return board.gameState();
    }

    /**
     * Starts the robot when the game goes on and it is its turn (PlayMode.WithCpu only). It
     * thinks inside listener.runLater and plays unless the position changed meanwhile.
     */
    public synchronized void refresh(boolean humanWhite) {
        this.humanWhite = humanWhite;
        // board.whiteToMove == humanWhite means it is the person's turn. Any failed condition
        // leaves the robot idle until the next refresh.
        if (mode != PlayMode.WithCpu || thinking || pending != null || board.whiteToMove == humanWhite
                || board.gameState() != AssetLoader.AssetEvent.ALIVE)
            return;
        thinking = true;
        // The task works on this Board; at the end it is compared by reference with board.
        final Board position = board;
        listener.runLater(new Runnable() {
            @Override
            public void run() {
                MoveGenerator.MoveList list = position.legalMoves();
                int time = listener.getThinkingTime();
                listener.onCountdown(time);
                // Random play chooses uniformly among the legal moves and does no search.
                Move best = listener.playsRandomly() ? list.moves[random.nextInt(list.count)] : search(position, list, time);
                // Taking the lock keeps the check and the play apart from makeMove and
                // setPosition. If the position changed meanwhile, the answer is dropped and
                // refresh looks at the new board.
                synchronized (ChessEngine.this) {
                    thinking = false;
                    if (board == position) play(best, false);
                    else refresh(ChessEngine.this.humanWhite);
                }
            }
        });
    }

    private void play(Move m, boolean ownMove) {
        // SAN is taken from the board before the move, since it depends on that position. trim
        // removes the leading space on the first move: "" + " " + "e4" gives "e4".
        options.set(1, (options.get(1) + " " + FenUtil.toSan(board, m)).trim());
        board = board.play(m);
        pending = null;
        listener.applyRemoteMove(m, ownMove);
        listener.onPositionChanged(board);
        listener.onMoveList(options.get(1));
        listener.onGameState(board.gameState().name());
        // After the person's move this may start the robot. After the robot's move it returns,
        // because it is then the person's turn.
        refresh(humanWhite);
    }

    /**
     * Deepens one ply at a time, the best move so far searched first. The first two plies always
     * finish, so a mate in one is found even with no time; deeper ones stop at the deadline.
     */
    private Move search(Board root, MoveGenerator.MoveList list, int millis) {
        deadline = System.currentTimeMillis() + millis;
        stopped = false;
        Move best = list.moves[0];
        for (int depth = 1; depth < 64 && !stopped; depth++) {
            timed = depth > 2;
            int alpha = -INFINITE, bestIndex = -1;
            for (int i = 0; i < list.count; i++) {
                // The window only asks whether a move beats the best so far. For example, once a
                // move scores 30, later moves need more than 30 to replace it.
                int score = -alphaBeta(root.play(list.moves[i]), depth - 1, -INFINITE, -alpha, 1);
                // A stopped alphaBeta returns 0, so that score is not compared. The moves already
                // finished at this depth still count, and the previous best is always among them
                // because it is searched first.
                if (stopped) break;
                if (score > alpha) {
                    alpha = score;
                    bestIndex = i;
                }
            }
            if (bestIndex < 0) break;
            best = list.moves[bestIndex];
            // Swapping the best move to the front makes the next depth search it first.
            list.moves[bestIndex] = list.moves[0];
            list.moves[0] = best;
            if (listener.isDebugging()) listener.onDebug("depth " + depth + " score " + alpha + " " + FenUtil.toSan(root, best));
            // Only a forced mate scores this high. A robot move that mates scores MATE - 1 and is
            // found at depth 2, since the child at depth 1 sees no legal move.
            if (alpha > MATE - 64) break;
        }
        return best;
    }

    private int alphaBeta(Board b, int depth, int alpha, int beta, int ply) {
        // The clock is read only when the low ten bits of nodes are zero, that is every 1024
        // nodes. Once stopped is set, every call returns 0 at once.
        if (timed && (++nodes & 1023) == 0 && System.currentTimeMillis() > deadline) stopped = true;
        if (stopped) return 0;
        if (depth <= 0) return quiesce(b, alpha, beta);
        MoveGenerator.MoveList list = b.legalMoves();
        // No legal move means mate when the side to move is in check, and a draw (0) otherwise.
        if (list.count == 0) return b.inCheck(b.whiteToMove) ? ply - MATE : 0;
        order(b, list);
        for (int i = 0; i < list.count; i++) {
            int score = -alphaBeta(b.play(list.moves[i]), depth - 1, -beta, -alpha, ply + 1);
            // A score at or above beta ends the node, because the opponent would avoid this line.
            if (score >= beta) return score;
            if (score > alpha) alpha = score;
        }
        return alpha;
    }

    /**
     * Follows captures and promotions until the position is quiet.
     */
    private int quiesce(Board b, int alpha, int beta) {
        // Standing pat: the side to move may keep the static score instead of capturing.
        int score = evaluate(b);
        if (score >= beta || stopped) return score;
        alpha = Math.max(alpha, score);
        MoveGenerator.MoveList list = new MoveGenerator().generateMoves(b);
        order(b, list);
        for (int i = 0; i < list.count; i++) {
            Move m = list.moves[i];
            // Quiet moves are skipped. A move that leaves the mover's own king in check is skipped
            // next.
            if (b.pieceAt(m.to) == 0 && m.promotion == 0) continue;
            Board next = b.play(m);
            if (next.inCheck(b.whiteToMove)) continue;
            score = -quiesce(next, -beta, -alpha);
            if (score >= beta) return score;
            alpha = Math.max(alpha, score);
        }
        return alpha;
    }

    /**
     * Captures of the most valuable pieces and promotions first.
     */
    private static void order(Board b, MoveGenerator.MoveList list) {
        // Insertion sort by descending key. A move only passes others with a strictly smaller key,
        // so ties keep the order they were generated in.
        int[] keys = new int[list.count];
        for (int i = 0; i < list.count; i++) {
            Move m = list.moves[i];
            // The captured piece counts most. For example, a 100 piece taking a 900 piece keys
            // 9000 - 10 = 8990, a 900 piece taking it keys 8910, and a quiet move of a 100 piece
            // keys -10.
            keys[i] = VALUE[kind(b.pieceAt(m.to))] * 10 - VALUE[kind(b.pieceAt(m.from))] / 10 + VALUE[m.promotion];
            for (int j = i; j > 0 && keys[j] > keys[j - 1]; j--) {
                int key = keys[j];
                keys[j] = keys[j - 1];
                keys[j - 1] = key;
                list.moves[j] = list.moves[j - 1];
                list.moves[j - 1] = m;
            }
        }
    }

    private static int kind(int code) {
        // Codes 1 to 12 fold onto kinds 1 to 6 for both colours, so 7 maps to 1 and 12 to 6; 0
        // stays empty.
        return code == 0 ? 0 : (code - 1) % 6 + 1;
    }

    /**
     * Material, with knights, bishops and queens drawn to the centre, pawns pushed on, and the
     * king kept at the edge; from the side to move.
     */
    private static int evaluate(Board b) {
        int score = 0;
        for (int square = 0; square < 64; square++) {
            int code = b.pieceAt(square), kind = kind(code);
            if (code == 0) continue;
            boolean white = PieceColors.isWhite(code);
            // Black's ranks are mirrored, so each side's advance and centre terms count from its
            // own side.
            int file = square % 8, rank = white ? square / 8 : 7 - square / 8;
            // Ranges from 0 to 6. A corner (file 0, rank 0) gives 7 - 7 = 0, and d4 (file 3, rank
            // 3) gives 7 - 1 = 6.
            int centre = 7 - Math.max(Math.abs(2 * file - 7), Math.abs(2 * rank - 7));
            // A pawn gains 6 per rank plus centre. A king loses 3 per centre step: 0 in a corner,
            // -18 in the middle. A rook gets no placement term, and the other pieces gain 4 per
            // step.
            int value = VALUE[kind] + (kind == Board.PAWN ? 6 * rank + centre : kind == Board.KING ? -3 * centre : kind == Board.ROOK ? 0 : 4 * centre);
            score += white ? value : -value;
        }
        // The score is negated when Black is to move, so alphaBeta's negation always sees it from
        // the side to move.
        return b.whiteToMove ? score : -score;
    }
}
