/*
 * Draws a chess game on a 540 by 960 libGDX stage and links it to a ChessEngine and a Platform.
 * The game state it draws includes piece views, square highlights, two player panels with clocks,
 * chat bubbles, a status bar and a reconnect banner. create starts the engine on its own thread
 * and gets the image bytes, either inline or on a worker thread, and then createTextures and
 * loadAssets build the actors on the render thread. Engine callbacks and platform calls change
 * gamePositionBoard, the piece lists and the clocks, mostly by posting Runnables to the render
 * thread. Replays run as a java.util.Timer chain of moveReplay and tickReplay. render draws a
 * frame only when needsRedraw reports a change, an animation or a few trailing idle frames.
 */
package app.arabic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;

import chess.Board;
import chess.FenParseException;
import chess.FenUtil;
import chess.Move;
import chess.MoveGenerator;
import chess.PieceColors;
import engine.ChessEngine;
import engine.EngineListener;
import game.AssetLoader;
import game.PlayMode;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Game screen that draws the board, pieces, player panels and chat bubbles, and relays moves
 * between the engine, the board and the platform. The pieces and both captured lists are
 * shared between the drawing code and the state updates, and pieceLock guards them.
 */
public class ChessGameScreen extends TextEngine implements InputProcessor, PlayerPanel.PanelSource, PieceView.PieceListener, SquareView.SquareListener, EngineListener, ReconnectBanner.BannerHost, FlippedBoard {
    private Sound moveSelfSound;
    private Texture chatIconDisabled;
    private Sound moveOpponentSound;
    private Texture chatIconAlt;
    private Sound captureSound;
    private Sprite chatSprite;
    private Sound notificationSound;
    private Sprite chatAltSprite;
    private Sound gameEndSound;
    private SpriteDrawable chatDrawable;
    private Sound maxSound;
    private SpriteDrawable chatAltDrawable;
    private Sound returnSound;
    private ImageButton chatButton;
    private Sound whooshSound;
    private BitmapFont font43;
    private Sound promotionSound;
    private Texture emojiIcon;
    private Sound noteSound;
    private Texture emojiIconPressed;
    Texture bigPiecesTexture;
    private Sprite emojiSprite;
    Texture smallPiecesTexture;
    private Sprite emojiPressedSprite;
    private Texture backTexture;
    private SpriteDrawable emojiDrawable;
    private Texture chessBackTexture;
    private SpriteDrawable emojiPressedDrawable;
    private Texture reconnectOverlay;
    private ImageButton emojiButton;
    private Texture ringAvatar;
    private Texture chatDrawableTexture;
    private Texture starAvatar;
    /**
     * Wall-clock base in milliseconds handed to startClock. refreshTimers sets it to the current
     * time, and restoreState sets it to the current time minus the elapsed milliseconds it is
     * given.
     */
    private long clockBaseMillis;
    private Sound timeoutAlarm;
    private Texture avatar201;
    private ReconnectBanner banner;
    private Texture avatar203;
    private BitmapFont font25;
    /**
     * Set false in create and true at the end of loadAssets. render draws the tiled placeholder
     * while it is false. Both render and needsRedraw read the actors freely once it is true.
     */
    private boolean assetsLoaded;
    private BitmapFont font35;
    private Texture bottomUserBack;
    private Texture topAvatar;
    private Texture topUserBack;
    private Texture bottomAvatar;
    private Texture activeSquareTexture;
    private Texture chatBlIcon;
    private Texture canMoveTexture;
    private Texture chatTrIcon;
    /**
     * onSelect records the source square here and onCanMove reads it back. A drop therefore needs
     * a selection first, or lastFromFile is still null.
     */
    private int lastFromRow;
    private Column lastFromFile;
    ChessEngine chessEngine;
    /**
     * Current position shown on screen. It is null from create or dispose until onPositionChanged,
     * applyServerState or resetBoard sets a board, and most methods below read it without a null
     * check.
     */
    public Board gamePositionBoard;
    /**
     * Last side to move seen by start. It starts false, so the first board with white to move
     * already counts as a turn change.
     */
    private boolean lastTurnWhite;
    private StatusBar statusBar;
    private Texture oppDisconnectedIcon;
    private NinePatch bottomBubblePatch;
    private Texture pervIcon;
    private OrthographicCamera boardCamera;
    private Texture boardBackground;
    private TiledDrawable tiledDrawable;
    SpriteBatch batch;
    /**
     * Timer for the pending replay step. moveReplay replaces it, and setReplayRunning(false) and
     * the end of a replay cancel it.
     */
    private Timer moveTimer;
    private SpriteDrawable chatDisabledDrawable;
    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera;
    private Stage stage;
    private NinePatch topBubblePatch;
    private MessageBubble bottomMessage;
    private MessageBubble topMessage;
    private FitViewport viewport;
    private Texture chatIcon;
    /**
     * The virtual screen size, matching the viewport and both cameras built in create.
     */
    public final int screenWidth = 540;
    public final int screenHeight = 960;
    public ArrayList<PieceView> pieces = new ArrayList<>();
    public ArrayList<PieceView> whiteCaptured = new ArrayList<>();
    public ArrayList<PieceView> blackCaptured = new ArrayList<>();
    /**
     * Set by pause and cleared by resume. It also makes create load images inline, makes
     * applyRemoteMove run at once instead of posting, and makes chat and emoji calls return early.
     */
    private boolean paused = false;
    /**
     * Set with assetsLoaded at the end of loadAssets. onPositionChanged checks it before notifying
     * readiness.
     */
    private boolean uiReady = false;
    private final List<SquareView> squareViews = new ArrayList<>();
    final int maxMoves = 16;
    /**
     * True until onPositionChanged handles its first board, so the readiness check there runs
     * once.
     */
    private boolean firstPosition = true;
    private boolean readyNotified = false;
    /**
     * Set by applyGameInfo. It is passed to each PlayerPanel when created, and it lets
     * refreshTimers reset the clocks and mark the side to move idle.
     */
    private boolean gameStarted = false;
    /**
     * This is replaced by allTime when the game starts.
     */
    private int clockMillis = 480;
    /**
     * Replay state. replayMoves holds SAN strings, replayIndex is the next move to play,
     * replayDelay is the milliseconds between steps, and moveListReceived blocks onSelect once a
     * replay list has arrived.
     */
    String[] replayMoves = null;
    int replayIndex = 0;
    int replayDelay = 3000;
    boolean moveListReceived = false;
    boolean replayRunning = false;
    /**
     * pieceLock is taken with lock by performMove and with tryLock by the drawing and update
     * paths. A busy lock makes those paths skip the pieces for one frame instead of waiting.
     */
    ReentrantLock pieceLock = new ReentrantLock();
    private TimerState lifecycleState = TimerState.RUN;
    /**
     * Cleared by pause, resume and resize so that the next needsRedraw call forces a full frame.
     * render sets it after drawing the full scene.
     */
    boolean frameDrawn = false;
    /**
     * Count of extra frames drawn after the last change. needsRedraw caps it at four.
     */
    int idleFrames = 0;
    int counter = 0;
    Random random = new Random();

    /**
     * The piece list is empty at this point. active starts false, which keeps onSelect ignoring
     * taps and keeps start from calling onTurnChanged.
     */
    public ChessGameScreen(Platform platform) {
        clearPieces();
        active = false;
        this.platform = platform;
    }

    /**
     * start runs first, so the turn callback and the panel running flags follow the board even
     * when the pieces are unchanged. The rebuild happens only when hasPositionChanged reports a
     * difference. It is posted to the render thread and reads the board passed in, not the field
     * at that later time.
     */
    private void rebuildPieces(final Board board) {
        start();
        if (hasPositionChanged()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    synchronized (pieces) {
                        // Empties the list in place rather than replacing it, because other code
                        // holds and locks this same list object.
                        Iterator<PieceView> iterator = pieces.iterator();
                        while (iterator.hasNext()) {
                            iterator.next();
                            iterator.remove();
                        }
                        // Each display file and rank is turned into a board index through
                        // mirrorIndex. Each non-empty code gets a PieceView placed at Column file
                        // and row rank plus one.
                        for (int file = 0; file < 8; file++) {
                            for (int rank = 0; rank < 8; rank++) {
                                int square = mirrorIndex(file, rank);
                                int code = board.pieceAt(square);
                                PieceKind kind = pieceOf(code);
                                if (kind != null) {
                                    Side side = PieceColors.isWhite(code) ? Side.White : Side.Black;
                                    PieceView piece = new PieceView(ChessGameScreen.this, viewport, kind, side, 0, bigPiecesTexture, smallPiecesTexture, ChessGameScreen.this);
                                    piece.setSquare(Column.values()[file], rank + 1);
                                    pieces.add(piece);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Compares only the first space-separated FEN field, which is the piece placement. Side to
     * move, castling and move counters are ignored, so two FENs that differ only in " w " versus "
     * b " count as the same. A null on either side counts as different.
     */
    private boolean placementDiffers(String fen, String otherFen) {
        if (fen == null) return true;
        if (otherFen == null) return true;

        String placement = fen.split(" ")[0];
        String otherPlacement = otherFen.split(" ")[0];

        return !placement.equals(otherPlacement);
    }

    /**
     * A null names list counts as size zero. The lists match only when they have the same length
     * and, index by index, FenUtil.squareName of each view's code equals the name at that index.
     * The same pieces in another order therefore count as different.
     */
    private boolean piecesDiffer(List names, ArrayList<PieceView> views) {
        int size = 0;

        if (names != null) size = names.size();

        if (views.size() != size) return true;
        if (size > 0)
            for (int i = 0; i < size; i++)
                if (!FenUtil.squareName(views.get(i).getCode()).equals(names.get(i)))
                    return true;

        return false;
    }

    /**
     * gamePositionBoard must be non-null, because countPieces and the loop both read it.
     */
    private boolean hasPositionChanged() {
        // A differing piece count is checked first. The loop then only catches pieces whose code
        // no longer matches the board. The pieces are read holding their list, as a posted
        // rebuild refills it on the render thread.
        synchronized (pieces) {
            if (countPieces(gamePositionBoard) != pieces.size())
                return true;

            for (PieceView p : pieces) {
                int pieceCode = p.getCode();
                int square = p.getSquareIndex();
                if (gamePositionBoard.pieceAt(square) != pieceCode)
                    return true;
            }

            return false;
        }
    }

    /**
     * Does nothing without a current board. The engine and the board are replaced only when the
     * piece placement changed. rebuildPieces still runs every time and does its own check. Any
     * exception, such as from a FEN that fails to parse, is printed and the rest of the update is
     * skipped.
     */
    private void applyServerState(String fen, Map captured) {
        try {
            if (gamePositionBoard != null) {
                if (placementDiffers(FenUtil.toFen(gamePositionBoard), fen)) {
                    chessEngine.setPosition(fen);
                    gamePositionBoard = FenUtil.parseFen(fen);
                }

                rebuildPieces(gamePositionBoard);

                // tryLock means the captured lists are left as they are for this call while
                // another thread holds pieceLock. Keys "w" and "b" hold lists of piece letters for
                // each side.
                if (captured != null && pieceLock.tryLock()) {
                    try {
                        if (captured.containsKey("w") && piecesDiffer((List) captured.get("w"), whiteCaptured))
                            rebuildCaptured((List) captured.get("w"), whiteCaptured, Side.White);

                        if (captured.containsKey("b") && piecesDiffer((List) captured.get("b"), blackCaptured))
                            rebuildCaptured((List) captured.get("b"), blackCaptured, Side.Black);
                    } finally {
                        pieceLock.unlock();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ALIVE means play continues. In an online game each such report refreshes the clocks. An end
     * result plays the sound at once and calls platform.onGameOver 1.5 seconds later on a Timer
     * thread, but only outside online mode. resetBoard clears this.assetEvent so the next game's
     * end is reported again.
     */
    private void handleGameStatus(final AssetLoader.AssetEvent assetEvent) {
        // Each piece that ends its move reports the board, so the end is told once.
        if (assetEvent != AssetLoader.AssetEvent.ALIVE && assetEvent != this.assetEvent) {
            this.assetEvent = assetEvent;
            playSound(gameEndSound);
            if (platform != null)
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (renderMode != PlayMode.Online)
                            platform.onGameOver(assetEvent);
                    }
                }, 1500L);
        } else if (renderMode == PlayMode.Online) {
            refreshTimers();
        }
    }

    /**
     * Builds 64 SquareViews, eight ranks for each Column value in enum order. The list order is
     * therefore by column first and then by rank 1 to 8.
     */
    private void createMovePieces() {
        if (gamePositionBoard != null)
            rebuildPieces(gamePositionBoard);

        for (Column file : Column.values())
            for (int rank = 1; rank <= 8; rank++) {
                SquareView square = new SquareView(this, 0, viewport, file, rank, this, activeSquareTexture, canMoveTexture, pervIcon);
                squareViews.add(square);
            }
    }

    /**
     * Linear search that returns the first piece on the square, or null when the square is empty.
     */
    private PieceView findPieceAt(Column file, int rank) {
        for (PieceView p : pieces)
            if (p.isAt(file, rank))
                return p;
        return null;
    }

    /**
     * The bytes must be a non-null image that Pixmap can read. The Pixmap is disposed once the
     * Texture is created from it.
     */
    private Texture loadTexture(byte[] bytes) {
        Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    /**
     * Reads an internal asset through StreamCodec.decodeStream. Any exception is printed and gives
     * null.
     */
    private byte[] loadAssetBytes(String path) {
        try {
            return StreamCodec.decodeStream(Gdx.files.internal(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Codes 1 to 6 and 7 to 12 map to the same six kinds, and rebuildPieces takes the colour
     * separately from PieceColors.isWhite. Zero and any other value give null, which rebuildPieces
     * reads as an empty square.
     */
    private PieceKind pieceOf(int code) {
        switch (code) {
            case 1:
                return PieceKind.K;
            case 2:
                return PieceKind.Q;
            case 3:
                return PieceKind.R;
            case 4:
                return PieceKind.B;
            case 5:
                return PieceKind.N;
            case 6:
                return PieceKind.P;
            case 7:
                return PieceKind.K;
            case 8:
                return PieceKind.Q;
            case 9:
                return PieceKind.R;
            case 10:
                return PieceKind.B;
            case 11:
                return PieceKind.N;
            case 12:
                return PieceKind.P;
            default:
                return null;
        }
    }

    /**
     * Counts the non-zero squares over all 64 indexes. The loop order does not affect the count.
     */
    private int countPieces(Board currentPosition) {
        int pcCount = 0;
        for (int rank = 7; rank >= 0; rank--) {
            for (int file = 0; file < 8; file++) {
                if (currentPosition.pieceAt(Board.squareIndex(file, rank)) != 0)
                    pcCount++;
            }
        }
        return pcCount;
    }

    /**
     * Maps a lowercase promotion letter to the engine's piece value through promotionPiece indexes
     * 0 to 3 for q, r, b and n. Uppercase letters, other letters and null all give 0.
     */
    private int pieceValueOf(String letter) {
        if (letter == null) return 0;

        if (letter.equals("q"))
            return chessEngine.promotionPiece(0);
        if (letter.equals("r"))
            return chessEngine.promotionPiece(1);
        if (letter.equals("b"))
            return chessEngine.promotionPiece(2);
        if (letter.equals("n"))
            return chessEngine.promotionPiece(3);

        return 0;
    }

    /**
     * readyNotified limits platform.onScreenReady to one call for the life of this screen object.
     */
    private void notifyReady() {
        if (platform != null && !readyNotified) {
            readyNotified = true;
            platform.onScreenReady(this);
        }
    }

    private PlayerPanel createPlayerPanel(Texture avatarTexture, String avatar, String photoUrl, String name) {
        Texture texture;
        // Here only a null avatar falls back, unlike setPlayerInfo, which also treats "-1" as
        // missing.
        if (photoUrl != null && avatarTexture == null)
            texture = new Texture(Gdx.files.internal("avatars/nobody.png"));
        else if (avatar != null)
            texture = new Texture(Gdx.files.internal("avatars/a" + avatar + ".png"));
        else
            texture = new Texture(Gdx.files.internal("avatars/nobody.png"));
        Texture.TextureFilter linear = Texture.TextureFilter.Linear;
        texture.setFilter(linear, linear);
        // The panel gets the gameStarted and clockMillis values current at this moment. loadAssets
        // calls this before applyGameInfo, so both panels start with the default clock.
        return new PlayerPanel(this, viewport, texture, ringAvatar, starAvatar, null, shapeRenderer, photoUrl, font25, font35, name, timeoutAlarm, gameStarted, clockMillis);
    }

    /**
     * Move squares run from 0 to 63. The file is the index mod 8 and the rank is the index divided
     * by 8, each passed through mapBoardIndex for display. For example, from 12 gives file 4 and
     * rank 1, shown as Column 4 row 2 unmirrored, or Column 3 row 7 when mirrored. It does nothing
     * when the source square is empty or the target holds a piece of the same side.
     */
    private void performMove(Move move, boolean ownMove) {
        int fileFrom = mapBoardIndex(move.from % 8);
        int rankFrom = mapBoardIndex(move.from / 8);
        int fileTo = mapBoardIndex(move.to % 8);
        int rankTo = mapBoardIndex(move.to / 8);
        int rowTo = rankTo + 1;
        PieceView captured = findPieceAt(Column.values()[fileTo], rowTo);
        int rowFrom = rankFrom + 1;
        PieceView moving = findPieceAt(Column.values()[fileFrom], rowFrom);
        if (moving == null) return;
        if (captured != null && moving.getSide() == captured.getSide()) return;

        Sound sound;
        // A captured piece leaves the board list and is added to its side's captured list. Its
        // captured index is the list size before the add, so the captured pieces line up in
        // capture order.
        if (captured != null) {
            sound = captureSound;
            pieceLock.lock();
            try {
                synchronized (pieces) {
                    Iterator<PieceView> iterator = pieces.iterator();
                    while (iterator.hasNext()) {
                        if (captured.equals(iterator.next())) {
                            iterator.remove();
                            if (captured.getSide() == Side.White) {
                                captured.setCapturedIndex(whiteCaptured.size());
                                whiteCaptured.add(captured);
                            } else {
                                captured.setCapturedIndex(blackCaptured.size());
                                blackCaptured.add(captured);
                            }
                            break;
                        }
                    }
                }
            } finally {
                pieceLock.unlock();
            }
        } else if (ownMove) {
            sound = moveSelfSound;
        } else {
            sound = moveOpponentSound;
        }

        // Each square first drops its old highlight and then highlights itself if it is the source
        // or the target, so only the two squares of this move remain lit.
        for (SquareView square : squareViews) {
            square.clearHighlight();
            square.highlightMatch(Column.values()[fileFrom], rowFrom);
            square.highlightMatch(Column.values()[fileTo], rowTo);
        }
        // The piece animates to its new square. The sound is chosen as capture, own move or
        // opponent move, in that order of precedence.
        moving.moveTo(Column.values()[fileTo], rowTo, paused);
        if (sound != null) playSound(sound);
    }

    /**
     * Runs on the Timer thread and returns at once if the replay was stopped. It parses the next
     * SAN move against the current board and records who moved before applying it. The move is
     * then shown on the board and passed to the engine. An exception, such as replayMoves being
     * null, is printed, and the chain stops because moveReplay is not reached.
     */
    private synchronized void tickReplay() {
        if (!replayRunning)
            return;

        try {
            if (replayIndex < replayMoves.length) {
                Move m = FenUtil.parseSanMove(gamePositionBoard, replayMoves[replayIndex]);
                boolean whiteMoved = gamePositionBoard.whiteToMove;
                applyRemoteMove(m, false);
                chessEngine.makeMove(m);

                // When the move ends the game, onReplayResult gets 'b' if white made the last move
                // and 'w' otherwise, followed by flags for mate, for any of the four draw kinds,
                // and for stalemate.
                if (chessEngine.getGameState() != AssetLoader.AssetEvent.ALIVE && platform != null) {
                    stopGame();
                    platform.onReplayResult(
                            whiteMoved ? 'b' : 'w',
                            chessEngine.getGameState() == AssetLoader.AssetEvent.WHITE_MATE || chessEngine.getGameState() == AssetLoader.AssetEvent.BLACK_MATE,
                            chessEngine.getGameState() == AssetLoader.AssetEvent.DRAW_50 || chessEngine.getGameState() == AssetLoader.AssetEvent.DRAW_NO_MATE
                                    || chessEngine.getGameState() == AssetLoader.AssetEvent.DRAW_AGREE || chessEngine.getGameState() == AssetLoader.AssetEvent.DRAW_REP,
                            chessEngine.getGameState() == AssetLoader.AssetEvent.WHITE_STALEMATE ||
                                    chessEngine.getGameState() == AssetLoader.AssetEvent.BLACK_STALEMATE);
                }
                replayIndex++;
            }

            // After the last move the timer is cancelled and the platform is told the replay is
            // done. Otherwise the next step is scheduled.
            if (replayIndex >= replayMoves.length) {
                if (moveTimer != null)
                    moveTimer.cancel();
                if (platform != null)
                    platform.onReplayFinished();
            } else {
                moveReplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the list and makes one PieceView for each name, using the upper-cased letter as the
     * PieceKind constant name. An unknown letter makes valueOf throw, which leaves the list partly
     * built and is caught in applyServerState.
     */
    private void rebuildCaptured(List names, ArrayList<PieceView> captured, Side side) {
        Iterator<PieceView> i = captured.iterator();
        while (i.hasNext()) {
            i.next();
            i.remove();
        }

        for (int c = 0; c < names.size(); c++) {
            PieceKind kind = PieceKind.valueOf(((String) names.get(c)).toUpperCase());
            if (kind != null) {
                PieceView p = new PieceView(this, viewport, kind, side, 0, bigPiecesTexture, smallPiecesTexture, this);
                p.setCapturedIndex(captured.size());
                captured.add(p);
            }
        }
    }

    private void clearPieces() {
        if (pieces != null) {
            Iterator<PieceView> i = pieces.iterator();
            while (i.hasNext()) {
                i.next();
                i.remove();
            }
        }
    }

    /**
     * Stops both player clocks. refreshClocks or refreshTimers starts the right one again.
     */
    private void refreshPanels() {
        if (secondaryOwner != null) secondaryOwner.stopClock(paused, true);
        if (primaryOwner != null) primaryOwner.stopClock(paused, true);
    }

    /**
     * Starts exactly one clock, because the four conditions exclude each other. The primary panel
     * runs when white moves unmirrored or black moves mirrored, and the secondary panel runs
     * otherwise. The second argument tells the panel whether the side to move is the local side.
     */
    private void refreshClocks() {
        if (gamePositionBoard != null) {
            if (primaryOwner != null && secondaryOwner != null) {
                if (gamePositionBoard.whiteToMove && !mirrored)
                    primaryOwner.startClock(clockBaseMillis, getSideToMove() == localSide, paused, true);
                if (gamePositionBoard.whiteToMove && mirrored)
                    secondaryOwner.startClock(clockBaseMillis, getSideToMove() == localSide, paused, true);
                if (!gamePositionBoard.whiteToMove && !mirrored)
                    secondaryOwner.startClock(clockBaseMillis, getSideToMove() == localSide, paused, true);
                if (!gamePositionBoard.whiteToMove && mirrored)
                    primaryOwner.startClock(clockBaseMillis, getSideToMove() == localSide, paused, true);
            }
        }
    }

    /**
     * Must run on the render thread after createTextures, because it sets filters on
     * boardBackground, the two piece textures, chessBackTexture and chatDrawableTexture. It then
     * creates the panels, the bubbles and the banner that every draw path depends on.
     */
    private void loadAssets() {
        bottomUserBack = new Texture(Gdx.files.internal("icons/ch/bottom_userback.png"));
        topUserBack = new Texture(Gdx.files.internal("icons/ch/top_userback.png"));
        timeoutAlarm = Gdx.audio.newSound(Gdx.files.internal("sounds/timeout.mp3"));
        moveSelfSound = Gdx.audio.newSound(Gdx.files.internal("sounds/move-self.mp3"));
        moveOpponentSound = Gdx.audio.newSound(Gdx.files.internal("sounds/move-opponent.mp3"));
        captureSound = Gdx.audio.newSound(Gdx.files.internal("sounds/capture.mp3"));
        notificationSound = Gdx.audio.newSound(Gdx.files.internal("sounds/notification.mp3"));
        gameEndSound = Gdx.audio.newSound(Gdx.files.internal("sounds/gameend.mp3"));
        promotionSound = Gdx.audio.newSound(Gdx.files.internal("sounds/promation.mp3"));
        noteSound = Gdx.audio.newSound(Gdx.files.internal("sounds/note.mp3"));
        maxSound = Gdx.audio.newSound(Gdx.files.internal("sounds/maxmakessounds.mp3"));
        returnSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Return.mp3"));
        whooshSound = Gdx.audio.newSound(Gdx.files.internal("sounds/whoosh2.mp3"));
        font25 = new BitmapFont(Gdx.files.internal("fonts/iran/font25.fnt"));
        font35 = new BitmapFont(Gdx.files.internal("fonts/iran/font35.fnt"));
        font43 = new BitmapFont(Gdx.files.internal("fonts/iran/font43/font43.fnt"));
        ringAvatar = new Texture(Gdx.files.internal("avatars/ring.png"));
        starAvatar = new Texture(Gdx.files.internal("avatars/star.png"));
        chatBlIcon = new Texture(Gdx.files.internal("icons/achatbl.png"));
        chatTrIcon = new Texture(Gdx.files.internal("icons/achattr.png"));
        chatIcon = new Texture(Gdx.files.internal("icons/chat1.png"));
        chatIconDisabled = new Texture(Gdx.files.internal("icons/chat1_dis.png"));
        chatIconAlt = new Texture(Gdx.files.internal("icons/chat2.png"));
        emojiIcon = new Texture(Gdx.files.internal("icons/emoji1.png"));
        emojiIconPressed = new Texture(Gdx.files.internal("icons/emoji2.png"));
        avatar201 = new Texture(Gdx.files.internal("avatars/a201.png"));
        avatar203 = new Texture(Gdx.files.internal("avatars/a203.png"));
        activeSquareTexture = new Texture(Gdx.files.internal("icons/ch/active.png"));
        pervIcon = new Texture(Gdx.files.internal("icons/ch/perv.png"));
        canMoveTexture = new Texture(Gdx.files.internal("icons/ch/canmove.png"));
        reconnectOverlay = new Texture("icons/ch/overlay_reconnect.png");
        oppDisconnectedIcon = new Texture("icons/ch/oppdisc.png");
        Texture.TextureFilter linear = Texture.TextureFilter.Linear;
        boardBackground.setFilter(linear, linear);
        bigPiecesTexture.setFilter(linear, linear);
        smallPiecesTexture.setFilter(linear, linear);
        activeSquareTexture.setFilter(linear, linear);
        pervIcon.setFilter(linear, linear);
        canMoveTexture.setFilter(linear, linear);
        avatar201.setFilter(linear, linear);
        avatar203.setFilter(linear, linear);
        chessBackTexture.setFilter(linear, linear);
        bottomUserBack.setFilter(linear, linear);
        topUserBack.setFilter(linear, linear);
        font25.getRegion().getTexture().setFilter(linear, linear);
        font35.getRegion().getTexture().setFilter(linear, linear);
        font43.getRegion().getTexture().setFilter(linear, linear);
        ringAvatar.setFilter(linear, linear);
        ringAvatar.setFilter(linear, linear);
        oppDisconnectedIcon.setFilter(linear, linear);
        statusBar = new StatusBar(this, viewport, oppDisconnectedIcon);
        (secondaryOwner = createPlayerPanel(null, null, null, "")).setPosition(460.0F, 863.0F);
        secondaryOwner.setPanelSource(this);
        (primaryOwner = createPlayerPanel(null, null, null, "")).setPosition(80.0F, 97.0F);
        primaryOwner.setPanelSource(this);
        (banner = new ReconnectBanner(this, viewport, reconnectOverlay, whooshSound)).setPosition(-300.0F, 480.0F);
        banner.setHost(this);
        chatBlIcon.setFilter(linear, linear);
        chatTrIcon.setFilter(linear, linear);
        chatDrawableTexture.setFilter(linear, linear);
        // The NinePatch split sizes are left, right, top and bottom. The top bubble uses the same
        // numbers in mirrored order for its flipped artwork.
        bottomBubblePatch = new NinePatch(chatBlIcon, 38, 12, 12, 27);
        (bottomMessage = new MessageBubble(this, viewport, bottomBubblePatch, font43, chatDrawableTexture, noteSound, this)).setPosition(65.0F, 170.0F);
        topBubblePatch = new NinePatch(chatTrIcon, 12, 38, 27, 12);
        (topMessage = new MessageBubble(this, viewport, topBubblePatch, font43, chatDrawableTexture, noteSound, this)).setPosition(475.0F, 790.0F);
        // Chat and emoji buttons exist only in online play. Elsewhere chatButton stays null, and
        // applyGameInfo checks for that.
        if (renderMode == PlayMode.Online) {
            chatIcon.setFilter(linear, linear);
            chatIconDisabled.setFilter(linear, linear);
            chatIconAlt.setFilter(linear, linear);
            chatSprite = new Sprite(chatIcon);
            chatAltSprite = new Sprite(chatIconAlt);
            chatDrawable = new SpriteDrawable(chatSprite);
            chatAltDrawable = new SpriteDrawable(chatAltSprite);
            chatDisabledDrawable = new SpriteDrawable(new Sprite(chatIconDisabled));
            ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
            // The disabled image shows once applyGameInfo calls setDisabled with enableChat false.
            style.imageDisabled = chatDisabledDrawable;
            style.imageUp = chatDrawable;
            style.imageDown = chatAltDrawable;
            style.imageChecked = chatDrawable;
            (chatButton = new ImageButton(style)).setPosition(230.0F, 840.0F);
            chatButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The listener still receives clicks while the button is disabled, so this
                    // check keeps a disabled button from reaching the platform.
                    if (chatButton.isDisabled()) return;
                    if (platform != null) platform.onChatClicked();
                }
            });
            emojiIcon.setFilter(linear, linear);
            emojiIconPressed.setFilter(linear, linear);
            emojiSprite = new Sprite(emojiIcon);
            emojiPressedSprite = new Sprite(emojiIconPressed);
            emojiDrawable = new SpriteDrawable(emojiSprite);
            emojiPressedDrawable = new SpriteDrawable(emojiPressedSprite);
            (emojiButton = new ImageButton(emojiDrawable, emojiPressedDrawable, emojiDrawable)).setPosition(230.0F, 20.0F);
            emojiButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (platform != null) platform.onEmojiClicked();
                }
            });
            stage.addActor(chatButton);
            stage.addActor(emojiButton);
        }
        // Input goes to the stage, so the chat and emoji buttons receive touches and the
        // InputProcessor methods of this class are not registered.
        Gdx.input.setInputProcessor(stage);
        createMovePieces();
        stage.addActor(secondaryOwner);
        stage.addActor(primaryOwner);
        // Both flags are set only after every actor exists. needsRedraw and render read the
        // panels, bubbles and status bar without null checks once assetsLoaded is true.
        uiReady = true;
        assetsLoaded = true;
        // notifyReady needs both the UI and a first position. Whichever of loadAssets and
        // onPositionChanged finishes second makes the call.
        if (gamePositionBoard != null) notifyReady();
    }

    /**
     * Stops both clocks, takes the current time as the new base and starts the clock of the side
     * to move. After applyGameInfo it also resets both clocks and marks the panel of the side to
     * move idle.
     */
    private void refreshTimers() {
        refreshPanels();
        clockBaseMillis = Calendar.getInstance().getTimeInMillis();
        refreshClocks();
        if (gameStarted) {
            if (secondaryOwner != null) secondaryOwner.resetClock();
            if (primaryOwner != null) primaryOwner.resetClock();
            if (gamePositionBoard != null) {
                if (primaryOwner != null && secondaryOwner != null) {
                    if (gamePositionBoard.whiteToMove && !mirrored) primaryOwner.markIdle();
                    if (gamePositionBoard.whiteToMove && mirrored) secondaryOwner.markIdle();
                    if (!gamePositionBoard.whiteToMove && !mirrored) secondaryOwner.markIdle();
                    if (!gamePositionBoard.whiteToMove && mirrored) primaryOwner.markIdle();
                }
            }
        }
    }

    @Override
    public void onGameState(String state) {
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Decides whether a piece on the tapped square may be picked up, and an empty square gives
     * false. For example, in online play with black local and white to move, a white piece gives
     * whiteToMove true but a local side other than White, so the result is false.
     */
    @Override
    public synchronized boolean isValid(int square) {
        int piece = gamePositionBoard.pieceAt(square);
        if (gamePositionBoard.pieceAt(square) != 0) {
            if (getRenderMode() == PlayMode.WithUser) {
                if (PieceColors.isWhite(piece)) return gamePositionBoard.whiteToMove;
                return !gamePositionBoard.whiteToMove;
            }
            if (renderMode == PlayMode.WithCpu) {
                // Against the CPU, white pieces are movable only when primary is true and black
                // pieces only when it is false.
                if (PieceColors.isWhite(piece)) return gamePositionBoard.whiteToMove && primary;
                return !gamePositionBoard.whiteToMove && !primary;
            }
            if (PieceColors.isWhite(piece)) return gamePositionBoard.whiteToMove && localSide == Side.White;
            return !gamePositionBoard.whiteToMove && localSide == Side.Black;
        }
        return false;
    }

    @Override
    public synchronized void start() {
        // onTurnChanged fires only when the turn changes to the local side, and only while active
        // is set. Repeated calls for the same turn do nothing.
        if (gamePositionBoard != null && lastTurnWhite != gamePositionBoard.whiteToMove) {
            if (getSideToMove() == localSide) {
                if (platform != null && active) platform.onTurnChanged();
            }
            lastTurnWhite = gamePositionBoard.whiteToMove;
        }
        // Outside online play, only the panel of the side to move runs. White to move runs the
        // primary panel unless mirrored, and black to move runs it only when mirrored. Online
        // clocks go through refreshClocks instead.
        if (renderMode != PlayMode.Online && primaryOwner != null && secondaryOwner != null) {
            if (getSideToMove() == Side.White) {
                if (!mirrored) {
                    primaryOwner.setRunning(true);
                    secondaryOwner.setRunning(false);
                } else {
                    primaryOwner.setRunning(false);
                    secondaryOwner.setRunning(true);
                }
            } else if (mirrored) {
                primaryOwner.setRunning(true);
                secondaryOwner.setRunning(false);
            } else {
                primaryOwner.setRunning(false);
                secondaryOwner.setRunning(true);
            }
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    public void setPlayerInfo(PlayerPanel panel, Texture avatarTexture, String avatar, String photoUrl, String name, String grade) {
        // A photo URL without an avatar texture, a null avatar or an avatar of "-1" all fall back
        // to the nobody avatar. Otherwise the file is "avatars/a" + avatar + ".png", loaded as a new Texture on
        // every call.
        panel.setPlayer(photoUrl != null && avatarTexture == null ? new Texture(Gdx.files.internal("avatars/nobody.png"))
                : avatar != null && !avatar.equals("-1")
                ? new Texture(Gdx.files.internal("avatars/a" + avatar + ".png"))
                : new Texture(Gdx.files.internal("avatars/nobody.png")), photoUrl, name, grade);
    }

    /**
     * Posted to the render thread and skipped if the panels do not exist yet. The first name and
     * avatar go to the primary panel and the second to the secondary panel. No photo URL is given,
     * so the avatar string alone picks the image.
     */
    @Override
    public synchronized void setPlayerNames(final String secondName, final String secondAvatar, final String firstName, final String firstAvatar) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (primaryOwner != null && secondaryOwner != null) {
                    primaryOwner.setOnline(false);
                    secondaryOwner.setOnline(false);
                    setPlayerInfo(primaryOwner, topAvatar, firstAvatar, null, firstName, null);
                    setPlayerInfo(secondaryOwner, bottomAvatar, secondAvatar, null, secondName, null);
                }
            }
        });
    }

    @Override
    public synchronized void loadState(String from, String to, String promotion,
                                           String fen, Map captured, int ownSeconds,
                                           int opponentSeconds) {
        applyServerState(fen, captured);

        // The first two string arguments are concatenated into one move string. The position
        // itself comes from fen through applyServerState.
        Move m = FenUtil.parseMove(from + to);
        if (promotion != null) m.promotion = pieceValueOf(promotion);
        chessEngine.makeMove(m);

        // The own seconds go to the primary panel and the opponent's seconds to the secondary
        // panel.
        if (primaryOwner != null) primaryOwner.setRemainingTime(ownSeconds);
        if (secondaryOwner != null) secondaryOwner.setRemainingTime(opponentSeconds);
    }

    /**
     * Stops every piece animation by clearing its actions. It returns without doing anything while
     * pieceLock is held.
     */
    public void releasePieces() {
        if (pieceLock.isLocked()) return;

        for (PieceView p : pieces) p.clearActions();

        for (PieceView p : pieces) p.clearActions();
    }

    @Override
    public synchronized void stopGame() {
        playSound(gameEndSound);
    }

    /**
     * The engine reports the chosen promotion here. Online, the move is sent with square names
     * built straight from the board indexes, without mapBoardIndex. For example, from 52 gives
     * Column 4 and "7". handleReply then passes the choice back to the engine.
     */
    @Override
    public synchronized void selectPiece(Object move, String promotion, int choice) {
        Move m = (Move) move;

        playSound(promotionSound);

        if (renderMode == PlayMode.Online && platform != null) {
            int fileFrom = m.from % 8;
            int rankFrom = m.from / 8;
            String from = "" + Column.values()[fileFrom] + (rankFrom + 1);
            int fileTo = m.to % 8;
            int rankTo = m.to / 8;
            String to = "" + Column.values()[fileTo] + (rankTo + 1);
            platform.sendMove(from, to, promotion);
        }

        chessEngine.handleReply(choice);
    }

    @Override
    public synchronized void restoreState(int elapsedMillis, String fen, Map captured) {
        applyServerState(fen, captured);
        refreshPanels();

        // Negative elapsed values are treated as zero. The base is set back by the elapsed time,
        // so a clock restored 5000 ms into a move carries on from five seconds earlier.
        int elapsed = elapsedMillis < 0 ? 0 : elapsedMillis;
        clockBaseMillis = Calendar.getInstance().getTimeInMillis() - elapsed;

        refreshClocks();
    }

    /**
     * Flips a file or rank index when the board is shown from black's side: 0 becomes 7 and 2
     * becomes 5. Unmirrored, the index passes through unchanged.
     */
    public int mapBoardIndex(int idx) {
        return mirrored ? 7 - idx : idx;
    }

    /**
     * Stores the SAN list, rewinds to its start and blocks manual selection. The posted panel
     * setup puts the first player on the primary panel unless mirrored, and it needs loadAssets to
     * have built the panels. moveReplay only schedules a step if replayRunning is already true.
     */
    @Override
    public synchronized void loadGame(final String[] moves, final String firstName, final String firstAvatar,
                                        final String firstPhotoUrl, final String secondName, final String secondAvatar,
                                        final String secondPhotoUrl) {
        replayMoves = moves;
        replayIndex = 0;
        moveListReceived = true;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                primaryOwner.setOnline(false);
                secondaryOwner.setOnline(false);
                if (!mirrored) {
                    setPlayerInfo(primaryOwner, topAvatar, firstAvatar, firstPhotoUrl, firstName, null);
                    setPlayerInfo(secondaryOwner, bottomAvatar, secondAvatar, secondPhotoUrl, secondName, null);
                } else {
                    setPlayerInfo(secondaryOwner, topAvatar, firstAvatar, firstPhotoUrl, firstName, null);
                    setPlayerInfo(primaryOwner, bottomAvatar, secondAvatar, secondPhotoUrl, secondName, null);
                }
            }
        });

        moveReplay();
    }

    @Override
    public void create() {
        this.gamePositionBoard = null;
        firstPosition = true;

        // The engine is built, set up and started on its own thread, and chessEngine stays null
        // until that thread assigns it. The options passed are two empty strings and "0".
        new Thread(new Runnable() {
            @Override
            public void run() {
                chessEngine = new ChessEngine(ChessGameScreen.this, renderMode);
                chessEngine.setHashSize(32768);
                chessEngine.initEngine();
                chessEngine.newGame(primary, 16, false);
                List<String> engineOptions = new ArrayList<>();
                engineOptions.add("");
                engineOptions.add("");
                engineOptions.add("0");
                chessEngine.setOptions(engineOptions);
                chessEngine.start();
            }
        }).start();

        assetsLoaded = false;
        batch = new SpriteBatch();

        viewport = new FitViewport(screenWidth, screenHeight);
        stage = new Stage(viewport);
        Gdx.input.setInputProcessor(stage);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, screenWidth, screenHeight);

        boardCamera = new OrthographicCamera();
        boardCamera.setToOrtho(false, screenWidth, screenHeight);

        // Repeat wrap lets the TiledDrawable tile this texture over the screen as a placeholder
        // until the assets are loaded.
        backTexture = new Texture(Gdx.files.internal("icons/ch/back.png"));
        backTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        TextureRegion region = new TextureRegion(backTexture);
        tiledDrawable = new TiledDrawable(region);

        shapeRenderer = new ShapeRenderer();

        // While paused, the images are read inline on the calling thread. Otherwise a worker
        // thread reads the bytes and posts createTextures to the render thread, since textures
        // need the GL context.
        if (paused) {
            createTextures(loadAssetBytes("icons/ch/mohre_big_en"), loadAssetBytes("icons/ch/mohre_small_en"),
                    loadAssetBytes("icons/ch/chess_back_en"), loadAssetBytes("icons/emoji_en"),
                    readSourceBytes(Gdx.files.internal("icons/ch/b10.png")));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final byte[] big = loadAssetBytes("icons/ch/mohre_big_en");
                    final byte[] small = loadAssetBytes("icons/ch/mohre_small_en");
                    final byte[] chess = loadAssetBytes("icons/ch/chess_back_en");
                    final byte[] emoji = loadAssetBytes("icons/emoji_en");
                    FileHandle dataSource = Gdx.files.internal("icons/ch/b10.png");
                    final byte[] bottomb = readSourceBytes(dataSource);

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            createTextures(big, small, chess, emoji, bottomb);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The five textures are assigned before loadAssets, which sets their filters and builds the
     * actors that use them.
     */
    private void createTextures(byte[] big, byte[] small, byte[] chess, byte[] emoji, byte[] bottomb) {
        bigPiecesTexture = loadTexture(big);
        smallPiecesTexture = loadTexture(small);
        chessBackTexture = loadTexture(chess);
        chatDrawableTexture = loadTexture(emoji);
        boardBackground = loadTexture(bottomb);
        loadAssets();
    }

    @Override
    public synchronized void refresh() {
        banner.hide(paused);
    }

    @Override
    public void onTimeout() {
        // A timeout is reported only in online play and only when the local side is the one to
        // move.
        if (platform != null && renderMode == PlayMode.Online && getSideToMove() == localSide)
            platform.onTimeUp();
    }

    /**
     * Restores the start position for both the screen and the engine, empties the captured lists
     * and clears the highlights. It rebuilds the pieces, rewinds the replay and clears assetEvent
     * so the next game end is reported. The replay restarts only if replayRunning is set.
     */
    @Override
    public synchronized void resetBoard() {
        try {
            gamePositionBoard = FenUtil.parseFen(FenUtil.START);
            chessEngine.newGame(primary, 16, false);
            whiteCaptured.clear();
            blackCaptured.clear();
            for (SquareView square : squareViews) square.clearHighlight();
            rebuildPieces(gamePositionBoard);
            replayIndex = 0;
            assetEvent = null;
            moveReplay();
        } catch (FenParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized String getSaveData() {
        // Returns the engine's second option, trimmed.
        return chessEngine.getOptions().get(1).trim();
    }

    /**
     * Turns the current pointer position into the 540 by 960 camera space and reports the touch as
     * handled.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        int x = Gdx.input.getX();
        int y = Gdx.input.getY();
        Vector3 touchPoint = new Vector3(x, y, 0.0F);
        camera.unproject(touchPoint);
        return true;
    }

    @Override
    public synchronized boolean isReplayFinished() {
        // Without a move list the replay is not finished. An empty list counts as finished at
        // once.
        if (replayMoves == null) return false;
        return replayIndex >= replayMoves.length;
    }

    @Override
    public void onMoveList(String moves) {
    }

    /**
     * Stops the clocks and clears the stage before disposing the batch, the shape renderer and the
     * stage. Each asset is null-checked because loading may not have reached it, and the board is
     * cleared last.
     */
    @Override
    public void dispose() {
        releasePieces();
        if (secondaryOwner != null) secondaryOwner.stopClock(paused, true);
        if (primaryOwner != null) primaryOwner.stopClock(paused, true);
        stage.clear();
        batch.dispose();
        shapeRenderer.dispose();
        stage.dispose();
        clearPieces();
        if (bigPiecesTexture != null) bigPiecesTexture.dispose();
        if (smallPiecesTexture != null) smallPiecesTexture.dispose();
        if (chessBackTexture != null) chessBackTexture.dispose();
        if (chatDrawableTexture != null) chatDrawableTexture.dispose();
        if (bottomUserBack != null) bottomUserBack.dispose();
        if (topUserBack != null) topUserBack.dispose();
        if (timeoutAlarm != null) timeoutAlarm.dispose();
        if (moveSelfSound != null) moveSelfSound.dispose();
        if (moveOpponentSound != null) moveOpponentSound.dispose();
        if (captureSound != null) captureSound.dispose();
        if (notificationSound != null) notificationSound.dispose();
        if (gameEndSound != null) gameEndSound.dispose();
        if (promotionSound != null) promotionSound.dispose();
        if (maxSound != null) maxSound.dispose();
        if (returnSound != null) returnSound.dispose();
        if (whooshSound != null) whooshSound.dispose();
        if (font25 != null) font25.dispose();
        if (font35 != null) font35.dispose();
        if (font43 != null) font43.dispose();
        if (ringAvatar != null) ringAvatar.dispose();
        if (starAvatar != null) starAvatar.dispose();
        if (chatBlIcon != null) chatBlIcon.dispose();
        if (chatTrIcon != null) chatTrIcon.dispose();
        if (chatIcon != null) chatIcon.dispose();
        if (chatIconDisabled != null) chatIconDisabled.dispose();
        if (chatIconAlt != null) chatIconAlt.dispose();
        if (emojiIcon != null) emojiIcon.dispose();
        if (emojiIconPressed != null) emojiIconPressed.dispose();
        if (avatar201 != null) avatar201.dispose();
        if (avatar203 != null) avatar203.dispose();
        if (topAvatar != null) topAvatar.dispose();
        if (bottomAvatar != null) bottomAvatar.dispose();
        if (reconnectOverlay != null) reconnectOverlay.dispose();
        if (oppDisconnectedIcon != null) oppDisconnectedIcon.dispose();
        if (boardBackground != null) boardBackground.dispose();
        if (backTexture != null) backTexture.dispose();
        if (activeSquareTexture != null) activeSquareTexture.dispose();
        if (canMoveTexture != null) canMoveTexture.dispose();
        if (pervIcon != null) pervIcon.dispose();
        if (noteSound != null) noteSound.dispose();
        gamePositionBoard = null;
    }

    @Override
    public boolean isDebugging() {
        return false;
    }

    /**
     * The task goes from the render thread to a Timer thread after 400 ms, and from there to a new
     * thread, so it does not run on the render thread. Each call creates its own Timer.
     */
    @Override
    public void runLater(final Runnable task) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new Thread(task).start();
                    }
                }, 400L);
            }
        });
    }

    public Side getSideToMove() {
        // This requires a non-null gamePositionBoard. It is cleared in create and dispose until
        // a position arrives.
        if (gamePositionBoard.whiteToMove) return Side.White;
        return Side.Black;
    }

    /**
     * Only moves the highlight to the two squares. The pieces are moved by applyRemoteMove. Square
     * names become board indexes through FenUtil.indexOf and are then mirrored for display. A name
     * that fails to convert is printed and ignored.
     */
    @Override
    public synchronized void onRemoteMove(String moveFrom, String moveTo) {
        try {
            int sFrom = FenUtil.indexOf(moveFrom);
            int sTo = FenUtil.indexOf(moveTo);

            int fileFrom = mapBoardIndex(sFrom % 8);
            int rankFrom = mapBoardIndex(sFrom / 8);
            int fileTo = mapBoardIndex(sTo % 8);
            int rankTo = mapBoardIndex(sTo / 8);

            for (SquareView square : squareViews) {
                square.clearHighlight();
                square.highlightMatch(Column.values()[fileFrom], rankFrom + 1);
                square.highlightMatch(Column.values()[fileTo], rankTo + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at the start of render on the render thread. It advances every actor by the frame
     * delta and collects whether any is animating or dirty. When pieceLock is busy, the pieces,
     * squares and captured lists are not advanced or checked for this frame.
     */
    boolean needsRedraw() {
        boolean needRedraw;
        if (!frameDrawn) {
            idleFrames = 0;
            needRedraw = true;
        } else {
            needRedraw = false;
        }

        if (assetsLoaded) {
            primaryOwner.act(Gdx.graphics.getDeltaTime());
            secondaryOwner.act(Gdx.graphics.getDeltaTime());
            bottomMessage.act(Gdx.graphics.getDeltaTime());
            topMessage.act(Gdx.graphics.getDeltaTime());
            banner.act(Gdx.graphics.getDeltaTime());
            if (primaryOwner.isAnimating()) needRedraw = true;
            if (secondaryOwner.isAnimating()) needRedraw = true;

            if (!pieceLock.isLocked() && pieceLock.tryLock()) {
                try {
                    for (PieceView p : pieces) {
                        p.act(Gdx.graphics.getDeltaTime());
                        if (p.isAnimating()) needRedraw = true;
                    }
                    for (SquareView p : squareViews) {
                        p.act(Gdx.graphics.getDeltaTime());
                        if (p.isDirty()) needRedraw = true;
                    }
                    for (PieceView p : blackCaptured) {
                        p.act(Gdx.graphics.getDeltaTime());
                        if (p.isAnimating()) needRedraw = true;
                    }
                    for (PieceView p : whiteCaptured) {
                        p.act(Gdx.graphics.getDeltaTime());
                        if (p.isAnimating()) needRedraw = true;
                    }
                } finally {
                    pieceLock.unlock();
                }
            }

            statusBar.act(Gdx.graphics.getDeltaTime());
            if (statusBar.isAnimating()) needRedraw = true;
            if (bottomMessage.isAnimating()) needRedraw = true;
            if (topMessage.isAnimating()) needRedraw = true;
            if (banner.isAnimating()) needRedraw = true;
        }

        // keep drawing a few more frames after the last change
        if (!needRedraw) {
            // For example, after the last animating frame idleFrames climbs from 0 to 4 over four
            // more drawn frames. The fifth quiet frame returns false and nothing is drawn.
            if (idleFrames < 4) {
                idleFrames++;
                needRedraw = true;
            }
        } else {
            idleFrames = 0;
        }

        // When renderOnDemand is false, every frame is drawn whatever the dirty checks say.
        if (renderOnDemand.booleanValue())
            return needRedraw;
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public void applyRemoteMove(final Move move, final boolean ownMove) {
        // While paused, the move is applied at once on the calling thread. Otherwise it is posted
        // so the pieces change on the render thread.
        if (paused) {
            performMove(move, ownMove);
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    performMove(move, ownMove);
                }
            });
        }
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Turning the replay on schedules the next step, and turning it off cancels the timer.
     * tickReplay also checks the flag, so a step that has already fired returns without moving.
     */
    @Override
    public synchronized void setReplayRunning(boolean value) {
        replayRunning = value;
        if (value) {
            moveReplay();
        } else {
            if (moveTimer != null) moveTimer.cancel();
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public synchronized void setReplayDelay(int delay) {
        // The new delay takes effect at the next moveReplay call. A step already scheduled keeps
        // its old delay.
        replayDelay = delay;
    }

    @Override
    public byte[] loadBytes(String text) {
        // Forwards the text to platform.renderText with the fixed arguments 18 and 2.0F. It
        // returns null when there is no platform.
        if (platform != null) return platform.renderText(text, 18, 2.0F);
        return null;
    }

    void moveReplay() {
        // This is a no-op unless replayRunning is set. replayDelay is in milliseconds.
        if (!replayRunning)
            return;

        // Each call cancels the pending Timer and creates a new one, so one chain runs at a time.
        if (moveTimer != null) moveTimer.cancel();
        moveTimer = new Timer();
        moveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickReplay();
            }
        }, replayDelay);
    }

    @Override
    public int getThinkingTime() {
        // Returns delay. A value of -1 is read by playsRandomly as random play.
        return delay;
    }

    byte[] readSourceBytes(FileHandle dataSource) {
        // The buffer is sized from dataSource.length(). The array is returned even when reading throws,
        // and any unread bytes are left as zero.
        InputStream inputStream = dataSource.read();
        int bytesLength = (int) dataSource.length();
        byte[] fileBytes = new byte[bytesLength];
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            new DataInputStream(bufferedInputStream).readFully(fileBytes, 0, bytesLength);
            bufferedInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileBytes;
    }

    @Override
    public void onPositionChanged(final Board board) {
        // Posted to the render thread, where the board is stored and the engine refreshed. The
        // pieces are built from this board only while assets are loaded and the piece list is
        // still empty. Later positions reach the view through onBoardChanged and applyRemoteMove.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                gamePositionBoard = board;
                chessEngine.refresh(primary);

                if (firstPosition) {
                    firstPosition = false;
                    // This is the counterpart of the check at the end of loadAssets.
                    // readyNotified keeps the platform callback to one call even if both paths
                    // reach it.
                    if (gamePositionBoard != null && uiReady) notifyReady();
                }

                if (assetsLoaded && pieces.size() == 0)
                    rebuildPieces(board);
            }
        });
    }

    @Override
    public synchronized void onChatMessage(final int side, final String txt) {
        if (paused) return;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MessageBubble receiverText;
                // Side 0 shows the text in the bottom bubble and side 1 in the top bubble. Other
                // values are ignored, as are all calls while paused.
                if (side == 0) receiverText = bottomMessage;
                else if (side == 1) receiverText = topMessage;
                else receiverText = null;

                if (receiverText != null) receiverText.showText(txt);
            }
        });
    }

    @Override
    public boolean playsRandomly() {
        return delay == -1;
    }

    @Override
    public synchronized void showEmoji(final int side, final int value) {
        if (paused) return;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MessageBubble receiverText;
                // Uses the same side mapping as onChatMessage, but shows the sprite for value
                // instead of text.
                if (side == 0) receiverText = bottomMessage;
                else if (side == 1) receiverText = topMessage;
                else receiverText = null;

                if (receiverText != null) receiverText.showSprite(value);
            }
        });
    }

    @Override
    public void render() {
        if (!needsRedraw()) return;

        System.gc();
        // The coverage bit is added only when the framebuffer uses coverage sampling.
        Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        if (!assetsLoaded) {
            tiledDrawable.draw(batch, 0.0F, 0.0F, screenWidth, screenHeight);
        } else {
            batch.draw(boardBackground, 0.0F, 0.0F, screenWidth, screenHeight);
            batch.draw(chessBackTexture, 10.0F, 220.0F, 0, 0, 520, 520);
            batch.draw(bottomUserBack, 22.5F, 37.0F, 0, 0, 495, 158);
            batch.draw(topUserBack, 22.5F, 765.0F, 0, 0, 495, 158);
            // The batch is ended so the stage can draw the panels and buttons with its own batch.
            // It is then begun again for the board layer.
            batch.end();

            shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
            stage.draw();

            batch.begin();

            // If another thread holds pieceLock, the squares and pieces are not drawn in this
            // frame. The move hints are drawn last so they appear above the pieces.
            if (!pieceLock.isLocked() && pieceLock.tryLock()) {
                try {
                    for (SquareView v : squareViews) v.draw(batch, 1.0F);
                    for (PieceView p : pieces) p.draw(batch, 1.0F);
                    for (PieceView p : blackCaptured) p.draw(batch, 1.0F);
                    for (PieceView p : whiteCaptured) p.draw(batch, 1.0F);
                    for (SquareView v : squareViews) v.drawMoveHint(batch);
                } finally {
                    pieceLock.unlock();
                }
            }

            statusBar.draw(batch, 1.0F);

            bottomMessage.draw(batch, 1.0F);
            topMessage.draw(batch, 1.0F);
            banner.draw(batch, 1.0F);

            // Set only after the full scene is drawn. The placeholder frames before the assets
            // load do not count.
            frameDrawn = true;
        }
        batch.end();
    }

    @Override
    public void pause() {
        // Clearing frameDrawn makes the first frame after resuming draw in full.
        paused = true;
        frameDrawn = false;
        lifecycleState = TimerState.PAUSE;
    }

    @Override
    public void onIllegalMove(Move move) {
    }

    @Override
    public synchronized void showWaiting() {
        // Shows the banner in its Reconnect mode, passing the paused flag.
        banner.show(ReconnectChoice.Reconnect, paused);
    }

    @Override
    public void onDebug(String msg) {
    }

    @Override
    public synchronized void refreshChatView() {
        statusBar.activate(paused);
    }

    @Override
    public void resume() {
        // Online play restarts the clocks without moving clockBaseMillis, so the running clock
        // counts the time spent paused as elapsed.
        paused = false;
        frameDrawn = false;
        if (renderMode == PlayMode.Online) {
            refreshPanels();
            refreshClocks();
            lifecycleState = TimerState.RESUME;
        }
    }

    @Override
    public void onSelect(Column col, int row) {
        // Selection is ignored while active is false or once a move list for replay has arrived.
        if (!active) return;

        if (moveListReceived) return;

        lastFromFile = col;
        lastFromRow = row;

        // Marks the tapped square as selected, then generates the position's moves and removes the
        // illegal ones. Each destination of a move from the tapped square is marked through
        // mapBoardIndex. For example, unmirrored, a move to index 28 marks Column 4 row 4.
        for (SquareView r : squareViews) r.selectIfMatches(col, row);

        int idx = mirrorIndex(col.getValue(), row - 1);
        gamePositionBoard.pieceAt(idx);

        MoveGenerator.MoveList gen = new MoveGenerator().generateMoves(gamePositionBoard);
        MoveGenerator.removeIllegal(gamePositionBoard, gen);

        for (int m = 0; m < gen.count; m++) {
            Move move = gen.moves[m];
            if (move.from == idx) {
                int fileTo = mapBoardIndex(move.to % 8);
                int rankTo = mapBoardIndex(move.to / 8);

                for (SquareView r : squareViews) r.markCanMove(Column.values()[fileTo], rankTo + 1);
            }
        }
    }

    @Override
    public synchronized void applyGameInfo(final String myAvatar, final String myProfileImage, final String myName,
                                           Side myColor, final String oppAvatar, final String oppProfileImage,
                                           final String oppName, Side opponentColor, Side localSide, String fen,
                                           final String myGrade, final String oppGrade, boolean timerEnable,
                                           int allTime, int maxWait, final String myCountryCode, final String opponentCountryCode,
                                           boolean enableChat) {
        // A local side other than White mirrors the board, which changes mapBoardIndex, the clock
        // panel choice and the names onCanMove sends. allTime replaces the default clock value.
        this.localSide = localSide;
        mirrored = localSide != Side.White;
        gameStarted = true;
        clockMillis = allTime;

        if (secondaryOwner != null) secondaryOwner.setupClock(allTime, maxWait, timerEnable);

        if (primaryOwner != null) primaryOwner.setupClock(allTime, maxWait, timerEnable);

        // The chat button is enabled only when enableChat is true.
        if (chatButton != null) chatButton.setDisabled(!enableChat);

        refreshTimers();
        rebuildPieces(gamePositionBoard);

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Posted to the render thread. The local player's details go to the primary panel
                // and the opponent's to the secondary panel, and country labels are set for both.
                primaryOwner.setOnline(true);
                secondaryOwner.setOnline(true);
                setPlayerInfo(primaryOwner, topAvatar, myAvatar, myProfileImage, myName, myGrade);
                setPlayerInfo(secondaryOwner, bottomAvatar, oppAvatar, oppProfileImage, oppName, oppGrade);
                setPlayerLabel(true, myCountryCode);
                setPlayerLabel(false, opponentCountryCode);
            }
        });
    }

    @Override
    public void onCountdown(int remaining) {
    }

    @Override
    public void onBoardChanged() {
        // The pieces are rebuilt and the engine refreshed before the game state is read.
        // handleGameStatus then decides between the end-of-game path and the online clock refresh.
        rebuildPieces(this.gamePositionBoard);
        chessEngine.refresh(primary);
        AssetLoader.AssetEvent e = chessEngine.getGameState();
        // Legal moves are counted for the side to move. isCheckOrEnd uses that count to decide on
        // the end-of-game sound.
        int legalMoves = gamePositionBoard.countLegalMoves(gamePositionBoard.whiteToMove);
        if (MoveGenerator.isCheckOrEnd(this.gamePositionBoard, legalMoves))
            playSound(notificationSound);
        handleGameStatus(e);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public void onCanMove(Column column, int row, boolean dropped) {
        // Clears the selection on every square. A drop back on the source square does nothing
        // further. The Move is built with promotion 0 from the square stored by onSelect.
        for (SquareView r : squareViews) r.clearSelection();

        Move move = new Move(mirrorIndex(lastFromFile.getValue(), lastFromRow - 1), mirrorIndex(column.getValue(), row - 1), 0);
        if (move.from == move.to) return;

        if (renderMode == PlayMode.Online) {
            Column fromFile = lastFromFile;
            int fromRow = lastFromRow;
            String from = "" + fromFile + fromRow;
            String to = "" + column + row;
            // Mirrored screens flip both coordinates back to board names. For example, column
            // index 4 and row 2 on screen become column index 3 and row 7.
            if (mirrored) {
                Column flippedFile = Column.values()[7 - lastFromFile.getValue()];
                int flippedRow = 9 - lastFromRow;
                from = "" + flippedFile + flippedRow;
                to = "" + Column.values()[7 - column.getValue()] + (9 - row);
            }
            platform.sendMove(from, to, null);
        }
        chessEngine.makeMove(move);
    }

    @Override
    public void onPromotionNeeded(final Move move) {
        // Posted to the render thread. The platform receives the move and the side to move, which
        // is the side that is promoting.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (platform != null)
                    platform.requestPromotion(move, gamePositionBoard.whiteToMove ? Side.White : Side.Black);
            }
        });
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // The stage viewport is updated with the camera centred. Clearing frameDrawn makes the
        // next frame draw at the new size.
        if (stage != null) stage.getViewport().update(width, height, true);
        frameDrawn = false;
    }
}
