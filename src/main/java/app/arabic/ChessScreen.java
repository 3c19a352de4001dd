/*
 * Runs a chess board screen on libGDX. A ChessGame model is shown through PieceView and SquareView
 * actors, drawn with two player panels, chat bubbles, a status bar and a reconnect banner. create
 * builds the batch, viewport and stage and decodes the piece, board, emoji and background images,
 * on a worker thread unless paused. createTextures then makes the textures on the render thread,
 * and loadAssets builds everything else and sets ready. Moves come from local taps (onSelect, then
 * onCanMove), from the platform (loadState, selectPiece) or from a timed replay (loadGame,
 * setReplayRunning, scheduleScript). Each one goes through showMove to animate it and then
 * game.makeMove to update the model. piecesLock and the pieces monitor share the piece lists
 * between those updates and the draw loop in render.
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

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import game.PlayMode;

/**
 * The screen is its own listener for pieces, squares, panels and the banner. Its InputProcessor
 * methods mostly return false, and both create and loadAssets give input to the stage rather than
 * to this object.
 */
public class ChessScreen extends TextEngine implements InputProcessor, PlayerPanel.PanelSource, PieceView.PieceListener, SquareView.SquareListener, ReconnectBanner.BannerHost
{
    /**
     * Loaded in loadAssets and released in dispose, which null-checks each sound because loading
     * may not have finished.
     */
    private Sound moveSelfSound;
    private Sound moveOpponentSound;
    private Sound captureSound;
    private Sound notificationSound;
    private Sound gameEndSound;
    private Sound chimeSound;
    private Sound returnSound;
    private Sound whooshSound;
    private Sound promotionSound;
    private Sound noteSound;
    private Sound timeoutSound;

    /**
     * The chat and emoji textures load on every run, but their sprites, drawables and buttons are
     * built only in Online mode.
     */
    private Texture chatTexture;
    private Texture chatDisabledTexture;
    private Texture chatPressedTexture;
    private Sprite chatSprite;
    private Sprite chatPressedSprite;
    private SpriteDrawable chatDrawable;
    private SpriteDrawable chatPressedDrawable;
    private SpriteDrawable chatDisabledDrawable;
    private ImageButton chatButton;

    private Texture emojiTexture;
    private Texture emojiPressedTexture;
    private Sprite emojiSprite;
    private Sprite emojiPressedSprite;
    private SpriteDrawable emojiDrawable;
    private SpriteDrawable emojiPressedDrawable;
    private ImageButton emojiButton;

    /**
     * Three sizes loaded from .fnt files; loadAssets switches each font's page texture to linear
     * filtering.
     */
    private BitmapFont font25;
    private BitmapFont font35;
    private BitmapFont font43;

    /**
     * Built from decoded asset bytes in createTextures and handed to every PieceView that
     * rebuildSquares and rebuildPieces create.
     */
    Texture bigPieceTexture;
    Texture smallPieceTexture;
    private Texture backTexture;
    private Texture boardTexture;
    private Texture overlayTexture;
    private Texture ringTexture;
    private Texture starTexture;
    private Texture emojiSheetTexture;
    private Texture avatar201Texture;
    private Texture avatar203Texture;
    private Texture bottomUserBackTexture;
    private Texture topUserBackTexture;
    private Texture primaryAvatarTexture;
    private Texture secondaryAvatarTexture;
    private Texture activeTexture;
    private Texture canMoveTexture;
    private Texture pervTexture;
    private Texture achatBlTexture;
    private Texture achatTrTexture;
    private Texture oppDisconnectedTexture;
    private Texture backgroundTexture;

    /**
     * Wall-clock milliseconds from which the clock of the side to move is started; restoreState
     * sets it in the past by the elapsed time.
     */
    private long clockStart;
    private ReconnectBanner banner;
    /**
     * False from create until loadAssets finishes. While false, render draws only the tiled back
     * and needsRedraw does not step any actor.
     */
    private boolean ready;
    /**
     * Screen row of the last square picked in onSelect; onCanMove reads it as the origin of the
     * move.
     */
    private int lastHighlight;
    private Column lastColumn;
    /**
     * Whether white was to move at the last start call. start compares against it to detect a
     * change of turn; its initial false makes the first call with white to move count as a change.
     */
    private boolean lastSideFlag;
    private StatusBar statusBar;
    private NinePatch lightPatch;
    private NinePatch darkPatch;
    private OrthographicCamera uiCamera;
    private TiledDrawable tiledBack;
    /**
     * One-shot timer for the next replay step; scheduleScript replaces it and
     * setReplayRunning(false) cancels it.
     */
    private Timer scriptTimer;
    SpriteBatch batch;
    private ShapeRenderer shapes;
    private OrthographicCamera camera;
    private Stage stage;
    private MessageBubble ownBubble;
    private MessageBubble opponentBubble;
    private FitViewport viewport;

    /**
     * World size of the FitViewport and both cameras; every position and size in this class is in
     * these units.
     */
    public final int width = 540;
    public final int height = 960;

    /**
     * Views of the pieces on the board, emptied and refilled by the rebuild that rebuildSquares
     * posts; captured views move out of it into the captured rows.
     */
    public ArrayList<PieceView> pieces = new ArrayList<>();
    /**
     * Captured rows per colour. Each view's captured index equals its position in the list, as
     * both applyMove and rebuildPieces set it from the list size before adding.
     */
    public ArrayList<PieceView> whiteCaptured = new ArrayList<>();
    public ArrayList<PieceView> blackCaptured = new ArrayList<>();
    private boolean paused = false;
    private boolean initialized = false;
    private final List<SquareView> squares = new ArrayList<>();
    final int squareCount = 16;
    private boolean sideChanged = true;
    private boolean readyNotified = false;
    private boolean gameStarted = false;
    /**
     * Handed to each panel when it is created and replaced by allTime in applyGameInfo.
     */
    private int clockOffset = 480;
    /**
     * Squares are addressed two ways: game.squareNames and game.squareIds are looked up with the
     * same index, so a name's position in one array picks its id in the other.
     */
    private final ChessGame game = new ChessGame(null);
    private boolean positionLoaded = false;

    /**
     * Replay state: the move strings, the index of the next one to play, the delay in milliseconds
     * between steps, and a flag set by loadGame that makes onSelect ignore taps.
     */
    String[] scriptMoves = null;
    int scriptIndex = 0;
    int scriptDelay = 3000;
    boolean scriptRunning = false;
    /**
     * The replay only advances while this is set. startReplay alone does not start playback;
     * setReplayRunning(true) does.
     */
    boolean scriptPending = false;
    /**
     * Held while a capture moves a view between lists and while captured rows are rebuilt. render
     * and needsRedraw only tryLock it, so a busy frame skips drawing or stepping pieces instead of
     * waiting.
     */
    ReentrantLock piecesLock = new ReentrantLock();
    /**
     * Set to PAUSE by pause and RESUME by resume.
     */
    private TimerState timerState = TimerState.RUN;
    /**
     * False forces the next needsRedraw to report a redraw; render sets it after a full scene
     * draw, and pause, resume and resize clear it.
     */
    boolean busy = false;
    int idleFrames = 0;
    Random random = new Random();

    public ChessScreen(TextEngine.Platform platform)
    {
        clearPieces();
        // Square selection stays off until active is set, because onSelect returns early while it
        // is false.
        active = false;
        // May be null; most callbacks into the platform check it first.
        this.platform = platform;
    }

    /**
     * Calls start first so the turn flag and panel running states match the model. It then
     * compares the views against the board and, only if they differ, posts a full rebuild of the
     * board views to the render thread.
     */
    private void rebuildSquares()
    {
        start();
        if (needsRebuild())
        {
            Gdx.app.postRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    // The monitor on pieces keeps needsRebuild from reading the list while it is
                    // emptied and refilled here.
                    synchronized (pieces)
                    {
                        //remove all pieces
                        Iterator<PieceView> iterator = pieces.iterator();
                        while (iterator.hasNext())
                        {
                            iterator.next();
                            iterator.remove();
                        }

                        // x runs over screen columns and y over screen rows counted from the top;
                        // mirrorIndex turns the pair into the model index.
                        for (int x = 0; x < 8; x++)
                        {
                            for (int y = 0; y < 8; y++)
                            {
                                int i = mirrorIndex(x, y);

                                ChessGame.Piece piece = game.getPiece(game.squareIds[i]);

                                if (piece != null)
                                {
                                    // The model's type is a lower-case letter; anything
                                    // pieceKindFromCode does not know leaves that square without a
                                    // view.
                                    PieceKind type = pieceKindFromCode(piece.type);

                                    if (type != null)
                                    {
                                        Side side = piece.color == 'w' ? Side.White : Side.Black;
                                        PieceView p = new PieceView(ChessScreen.this, viewport, type, side, 0, bigPieceTexture, smallPieceTexture, ChessScreen.this);

                                        // Piece rows count from the top as 8 - y, so y = 0 lands
                                        // on row 8 and y = 7 on row 1.
                                        p.setSquare(Column.values()[x], 8 - y);

                                        pieces.add(p);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the text before the first space is compared, which for a FEN string is the piece
     * placement field. Two positions that differ only in side to move, castling or move counters
     * count as the same, so applyUpdate does not reload. A null on either side counts as
     * different.
     */
    private boolean isDifferentFirstWord(String s1, String s2)
    {
        if (s1 == null) return true;
        if (s2 == null) return true;

        String[] arr1 = s1.split(" ");
        String[] arr2 = s2.split(" ");

        if (!arr1[0].equals(arr2[0])) return true;

        return false;
    }

    /**
     * A null list counts as empty, so null against an empty row is not a difference. Otherwise
     * sizes are compared first and then letters in order. Names are upper-cased and views go
     * through letterForCode, so colour is ignored: a name "q" matches a view with code 2 or code
     * 8.
     */
    private boolean listDiffers(List a, ArrayList<PieceView> b)
    {
        int la = 0;
        if (a != null)
        {
            la = a.size();
        }
        int lb = b.size();
        if (lb != la) return true;
        else
        {
            if (la > 0)
            {
                for (int i = 0; i < la; i++)
                {
                    String letterA = ((String)a.get(i)).toUpperCase();
                    PieceView pb = b.get(i);
                    String letterB = letterForCode(pb.getCode());
                    if (!letterB.equals(letterA))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks the cheap case first: a different number of occupied squares. Otherwise each view's
     * code must equal pieceCode of the model piece at that view's square index. The views are read
     * holding their list, as a posted rebuild refills it on the render thread.
     */
    private boolean needsRebuild()
    {
        synchronized (pieces)
        {
            if (countPieces() != pieces.size()) return true;
            for (PieceView piece : pieces)
            {
                int code = piece.getCode();
                int x = piece.getSquareIndex();
                ChessGame.Piece piece2 = game.board.get(x);
                if (pieceCode(piece2) != code) return true;
            }
            return false;
        }
    }

    /**
     * Reloads the model only when the placement field changed, then refreshes the captured rows
     * that differ from the lists in the map under keys "w" and "b". The captured update needs
     * piecesLock. If another thread holds it, that update is skipped for this call, not queued.
     * Any exception is printed and swallowed, so a failure after the load leaves the new position
     * with the old captured rows.
     */
    private void applyUpdate(String fen, Map pieces)
    {
        try
        {
            if (isDifferentFirstWord(game.getFen(), fen))
            {
                game.load(fen, Boolean.TRUE);
                positionLoaded = true;
                rebuildSquares();
            }

            if (pieces != null && piecesLock.tryLock())
            {
                try
                {
                    if (pieces.containsKey("w"))
                    {
                        List piecesW = (List)pieces.get("w");
                        if (listDiffers(piecesW, whiteCaptured))
                        {
                            rebuildPieces(piecesW, whiteCaptured, Side.White);
                        }
                    }

                    if (pieces.containsKey("b"))
                    {
                        List piecesB = (List)pieces.get("b");
                        if (listDiffers(piecesB, blackCaptured))
                        {
                            rebuildPieces(piecesB, blackCaptured, Side.Black);
                        }
                    }
                }
                finally
                {
                    piecesLock.unlock();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void tick()
    {
        updateClocks();
    }

    /**
     * Rebuilds the piece views and then adds one square view for each Column value and each row 1
     * to 8. Squares use rows counted from the bottom of the screen, the same y + 1 numbering
     * onSelect and applyMove use.
     */
    private void initSquares()
    {
        rebuildSquares();
        for (Column col : Column.values())
        {
            for (int row = 1; row <= 8; ++row)
            {
                SquareView s = new SquareView(ChessScreen.this, 0, viewport, col, row, ChessScreen.this, activeTexture, canMoveTexture, pervTexture);
                squares.add(s);
            }
        }
    }

    /**
     * Linear scan that returns the first view at the square, or null if none is there.
     */
    private PieceView findPiece(Column column, int row)
    {
        for(PieceView p : pieces)
        {
            if(p.isAt(column, row)) return p;
        }
        return null;
    }

    /**
     * Decodes encoded image bytes into a Pixmap and uploads them as a texture. The pixmap is
     * disposed right after, as the texture keeps its own copy. This makes GL calls, so it must run
     * on the render thread.
     */
    private Texture createTextureFromBytes(byte[] buffer)
    {
        Pixmap pixmap = new Pixmap(buffer, 0, buffer.length);

        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    /**
     * Returns the decoded bytes from StreamCodec, or null after printing the error when reading or
     * decoding fails.
     */
    private byte[] readAsset(String path)
    {
        try
        {
            return StreamCodec.decodeStream(Gdx.files.internal(path));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Maps a lower-case model type letter to a PieceKind. Upper-case or other characters give
     * null.
     */
    private PieceKind pieceKindFromCode(int code)
    {
        switch (code)
        {
            case (int)'k':
                return PieceKind.K;
            case (int)'q':
                return PieceKind.Q;
            case (int)'r':
                return PieceKind.R;
            case (int)'b':
                return PieceKind.B;
            case (int)'n':
                return PieceKind.N;
            case (int)'p':
                return PieceKind.P;
            default:
                return null;
        }
    }

    /**
     * Counts the occupied entries of game.board across the 64 squareIndex positions; the loop
     * order does not affect the count.
     */
    private int countPieces()
    {
        int count = 0;

        for (int y = 7; y >= 0; --y)
        {
            for (int x = 0; x < 8; ++x)
            {
                int i = squareIndex(x, y);
                ChessGame.Piece piece = game.board.get(i);

                if (piece != null) count++;
            }
        }
        return count;
    }

    /**
     * Fires onScreenReady at most once per screen instance, and not at all while platform is null.
     */
    private void notifyReady()
    {
        if (platform != null)
        {
            if (!readyNotified)
            {
                readyNotified = true;
                platform.onScreenReady(ChessScreen.this);
            }
        }
    }

    /**
     * Avatar choice: a photo URL without a texture, or no avatar id, gives avatars/nobody.png.
     * Otherwise the id picks avatars/a<id>.png, so id 12 loads avatars/a12.png. loadAssets passes
     * all nulls, so its panels start with nobody.png.
     */
    private PlayerPanel createPanel(Texture avatarTexture, String avatar, String photoUrl, String name)
    {
        Texture tex = null;

        if (photoUrl != null && avatarTexture == null)
        {
            tex = new Texture(Gdx.files.internal("avatars/nobody.png"));
        }
        else if (avatar != null)
        {
            tex = new Texture(Gdx.files.internal("avatars/a" + avatar + ".png"));
        }
        else
        {
            tex = new Texture(Gdx.files.internal("avatars/nobody.png"));
        }
        // Linear filtering keeps avatars smooth when the panel scales them.
        Texture.TextureFilter linear = Texture.TextureFilter.Linear;
        tex.setFilter(linear, linear);

        // gameStarted and clockOffset are passed at their current values, so panels made before
        // applyGameInfo get false and 480.
        return new PlayerPanel(this, viewport, tex, ringTexture, starTexture, null, shapes, photoUrl, font25, font35, name, timeoutSound, gameStarted, clockOffset);
    }

    /**
     * Animates one move on the views without touching game.board. Square ids become model indexes,
     * then screen coordinates through mapIndex, with piece row 8 - y. Unmirrored, index 12 gives x
     * = 4, y = 1, row 7; mirrored it gives x = 3, y = 6, row 2. Nothing happens if no view sits at
     * the origin, or if the view at the destination is on the mover's side.
     */
    private void applyMove(ChessGame.Move move, boolean ownMove)
    {
        PieceView captured;
        int fromIndex = Arrays.asList(game.squareIds).indexOf(move.from);
        int toIndex = Arrays.asList(game.squareIds).indexOf(move.to);

        int fromX = mapIndex(fromIndex % 8);
        int fromY = mapIndex(fromIndex / 8);
        int toX = mapIndex(toIndex % 8);
        int toY = mapIndex(toIndex / 8);

        Column toColumn = Column.values()[toX];
        int toRow = 8 - toY;

        captured = findPiece(toColumn, toRow);

        PieceView piece = findPiece(Column.values()[fromX], (8 - fromY));
        if (piece == null) return;

        if (captured != null && piece.getSide() == captured.getSide())
        {
            return;
        }

        Sound playSound = null;

        // A capture moves the destination view from the board list into its colour's captured row
        // and plays the capture sound; other moves pick the own or opponent move sound.
        if (captured != null)
        {
            playSound = captureSound;
            // Both piecesLock and the list monitor are taken, so the draw loop and a posted
            // rebuild both see either the old or the new lists.
            piecesLock.lock();
            try
            {
                synchronized (pieces)
                {
                    boolean found = false;
                    Iterator<PieceView> iterator = pieces.iterator();
                    while(iterator.hasNext())
                    {
                        PieceView p = iterator.next();
                        if(captured.equals(p))
                        {
                            iterator.remove();
                            found = true;
                            break;
                        }
                    }

                    // a captured piece that is no longer on the board is not added again
                    if (found)
                    {
                        if (captured.getSide() == Side.White)
                        {
                            captured.setCapturedIndex(whiteCaptured.size());
                            whiteCaptured.add(captured);
                        }
                        else
                        {
                            captured.setCapturedIndex(blackCaptured.size());
                            blackCaptured.add(captured);
                        }
                    }
                }
            }
            finally
            {
                piecesLock.unlock();
            }
        }
        else
        {
            if (ownMove)
            {
                playSound = moveSelfSound;
            }
            else
            {
                playSound = moveOpponentSound;
            }
        }

        //clear squares
        for (SquareView sq : squares)
        {
            sq.clearHighlight();
            sq.highlightMatch(Column.values()[fromX], fromY + 1);
            sq.highlightMatch(Column.values()[toX], toY + 1);
        }

        piece.moveTo(Column.values()[toX], toRow, paused);

        if (playSound != null) playSound(playSound);
    }

    /**
     * Runs on the Timer thread and is synchronized with the other entry points. Each entry reads
     * "from-to-promotion" as written by getSaveData. An entry with no promotion ends in "- ",
     * whose trimmed third part is empty, so promotion stays null. The move is animated, applied,
     * and if it ends the game the platform gets the result. After the last entry the timer is
     * cancelled and onReplayFinished is called; otherwise the next step is scheduled.
     */
    private synchronized void processNextScripted()
    {
        if (!scriptPending) return;
        if (scriptIndex < scriptMoves.length)
        {
            String[] strings = scriptMoves[scriptIndex].split("-");
            if (strings.length < 2) return;
            String from = strings[0].trim();
            String to = strings[1].trim();
            String promotion = null;
            if (strings.length > 2 && !strings[2].trim().equals(""))
            {
                promotion = strings[2].trim();
            }

            ChessGame.Move move = new ChessGame.Move();
            // from and to must be names in game.squareNames; an unknown name gives indexOf -1 and
            // the array lookup throws.
            move.from = game.squareIds[Arrays.asList(game.squareNames).indexOf(from)];
            move.to = game.squareIds[Arrays.asList(game.squareNames).indexOf(to)];
            if (promotion != null) move.promotion = promotion.charAt(0);

            showMove(move, false);
            game.makeMove(move, null);
            if (game.isGameOver())
            {
                if (platform != null)
                {
                    stopGame();
                    platform.onReplayResult(game.turn, game.isCheckmate(), game.isDraw(), game.isStalemate());
                }
            }

            // The index still advances after a game-ending move, so isReplayFinished reports by
            // position in the list, not by game state.
            scriptIndex++;
        }
        if (scriptIndex >= scriptMoves.length)
        {
            if (scriptTimer != null) scriptTimer.cancel();

            if (platform != null)
            {
                platform.onReplayFinished();
            }
        }
        else
        {
            scheduleScript();
        }
    }

    /**
     * Replaces the whole captured row with fresh views built from the names. Names are upper-cased
     * to match the PieceKind constants, and indices follow list order.
     */
    private void rebuildPieces(List names, ArrayList<PieceView> captured, Side side)
    {
        //remove all pieces
        Iterator<PieceView> iterator = captured.iterator();
        while(iterator.hasNext())
        {
            iterator.next();
            iterator.remove();
        }
        for (int i = 0; i < names.size(); i++)
        {
            // An unknown name makes PieceKind.valueOf throw. The exception ends this rebuild part
            // way and is printed by the catch in applyUpdate.
            PieceKind pieceType = PieceKind.valueOf((((String)names.get(i)).toUpperCase()));
            if (pieceType != null)
            {
                PieceView p = new PieceView(ChessScreen.this, viewport, pieceType, side, 0, bigPieceTexture, smallPieceTexture, ChessScreen.this);
                p.setCapturedIndex(captured.size());
                captured.add(p);
            }
        }
    }

    private void clearPieces()
    {
        if(pieces != null)
        {
            Iterator<PieceView> iter = pieces.iterator();
            while(iter.hasNext())
            {
                iter.next();
                iter.remove();
            }
        }
    }

    /**
     * Stops both panel clocks, so the following start applies to one side only.
     */
    private void updateOwners()
    {
        if (secondaryOwner != null)
        {
            secondaryOwner.stopClock(paused, true);
        }

        if (primaryOwner != null)
        {
            primaryOwner.stopClock(paused, true);
        }
    }

    /**
     * Starts the clock of the panel that belongs to the side to move. Unmirrored, white uses the
     * bottom panel (primaryOwner at y 97) and black the top one; mirrored swaps them. The second
     * argument tells the panel whether that side is the local one.
     */
    private void updateClockState()
    {
        if (primaryOwner != null && secondaryOwner != null)
        {
            if (game.turn == 'w' && !mirrored)
            {
                primaryOwner.startClock(clockStart, sideToMove() == localSide, paused, true);
            }

            if (game.turn == 'w' && mirrored)
            {
                secondaryOwner.startClock(clockStart, sideToMove() == localSide, paused, true);
            }

            if (game.turn == 'b' && !mirrored)
            {
                secondaryOwner.startClock(clockStart, sideToMove() == localSide, paused, true);
            }

            if (game.turn == 'b' && mirrored)
            {
                primaryOwner.startClock(clockStart, sideToMove() == localSide, paused, true);
            }
        }
    }

    /**
     * Runs on the render thread from createTextures and assumes the five decoded textures already
     * exist, since it sets their filters. It builds the status bar, both panels, the banner and
     * both bubbles, then the online buttons. It then hands input to the stage, creates the
     * squares, adds the panels, sets ready, notifies the platform once and syncs the piece views.
     */
    private void loadAssets()
    {
        bottomUserBackTexture = new Texture(Gdx.files.internal("icons/ch/bottom_userback.png"));
        topUserBackTexture = new Texture(Gdx.files.internal("icons/ch/top_userback.png"));

        timeoutSound = Gdx.audio.newSound(Gdx.files.internal("sounds/timeout.mp3"));
        moveSelfSound = Gdx.audio.newSound(Gdx.files.internal("sounds/move-self.mp3"));
        moveOpponentSound = Gdx.audio.newSound(Gdx.files.internal("sounds/move-opponent.mp3"));
        captureSound = Gdx.audio.newSound(Gdx.files.internal("sounds/capture.mp3"));
        notificationSound = Gdx.audio.newSound(Gdx.files.internal("sounds/notification.mp3"));
        gameEndSound = Gdx.audio.newSound(Gdx.files.internal("sounds/gameend.mp3"));
        promotionSound = Gdx.audio.newSound(Gdx.files.internal("sounds/promation.mp3"));
        noteSound = Gdx.audio.newSound(Gdx.files.internal("sounds/note.mp3"));
        chimeSound = Gdx.audio.newSound(Gdx.files.internal("sounds/chime.mp3"));
        returnSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Return.mp3"));
        whooshSound = Gdx.audio.newSound(Gdx.files.internal("sounds/whoosh2.mp3"));
        font25 = new BitmapFont(Gdx.files.internal("fonts/iran/font25.fnt"));
        font35 = new BitmapFont(Gdx.files.internal("fonts/iran/font35.fnt"));
        font43 = new BitmapFont(Gdx.files.internal("fonts/iran/font43/font43.fnt"));
        ringTexture = new Texture(Gdx.files.internal("avatars/ring.png"));
        starTexture = new Texture(Gdx.files.internal("avatars/star.png"));
        achatBlTexture = new Texture(Gdx.files.internal("icons/achatbl.png"));
        achatTrTexture = new Texture(Gdx.files.internal("icons/achattr.png"));
        chatTexture = new Texture(Gdx.files.internal("icons/chat1.png"));
        chatDisabledTexture = new Texture(Gdx.files.internal("icons/chat1_dis.png"));
        chatPressedTexture = new Texture(Gdx.files.internal("icons/chat2.png"));
        emojiTexture = new Texture(Gdx.files.internal("icons/emoji1.png"));
        emojiPressedTexture = new Texture(Gdx.files.internal("icons/emoji2.png"));
        avatar201Texture = new Texture(Gdx.files.internal("avatars/a201.png"));
        avatar203Texture = new Texture(Gdx.files.internal("avatars/a203.png"));
        activeTexture = new Texture(Gdx.files.internal("icons/ch/active.png"));
        pervTexture = new Texture(Gdx.files.internal("icons/ch/perv.png"));
        canMoveTexture = new Texture(Gdx.files.internal("icons/ch/canmove.png"));

        overlayTexture = new Texture("icons/ch/overlay_reconnect.png");
        oppDisconnectedTexture = new Texture("icons/ch/oppdisc.png");

        Texture.TextureFilter linear = Texture.TextureFilter.Linear;
        backgroundTexture.setFilter(linear, linear);
        bigPieceTexture.setFilter(linear, linear);
        smallPieceTexture.setFilter(linear, linear);
        activeTexture.setFilter(linear, linear);
        pervTexture.setFilter(linear, linear);
        canMoveTexture.setFilter(linear, linear);
        avatar201Texture.setFilter(linear, linear);
        avatar203Texture.setFilter(linear, linear);
        boardTexture.setFilter(linear, linear);

        bottomUserBackTexture.setFilter(linear, linear);
        topUserBackTexture.setFilter(linear, linear);
        font25.getRegion().getTexture().setFilter(linear, linear);
        font35.getRegion().getTexture().setFilter(linear, linear);
        font43.getRegion().getTexture().setFilter(linear, linear);
        ringTexture.setFilter(linear, linear);
        ringTexture.setFilter(linear, linear);
        oppDisconnectedTexture.setFilter(linear, linear);

        statusBar = new StatusBar(ChessScreen.this, viewport, oppDisconnectedTexture);

        // The opponent's panel sits near the top of the 960-high world and the local panel near
        // the bottom; both start with nobody.png and an empty name.
        secondaryOwner = createPanel(null, null, null, "");
        secondaryOwner.setPosition(460f, 863f);
        secondaryOwner.setPanelSource(this);

        primaryOwner = createPanel(null, null, null, "");
        primaryOwner.setPosition(80f, 97f);
        primaryOwner.setPanelSource(this);

        banner = new ReconnectBanner(ChessScreen.this, viewport, overlayTexture, whooshSound);
        banner.setPosition(-300f, 480f);
        banner.setHost(ChessScreen.this);

        achatBlTexture.setFilter(linear, linear);
        achatTrTexture.setFilter(linear, linear);
        emojiSheetTexture.setFilter(linear, linear);
        // NinePatch insets are left, right, top, bottom; the opponent patch swaps both pairs of
        // the own patch.
        lightPatch = new NinePatch(achatBlTexture, 38, 12, 12, 27);
        ownBubble = new MessageBubble(ChessScreen.this, viewport, lightPatch, font43, emojiSheetTexture, noteSound, ChessScreen.this);
        ownBubble.setPosition(65f, 170f);
        darkPatch = new NinePatch(achatTrTexture, 12, 38, 27, 12);
        opponentBubble = new MessageBubble(ChessScreen.this, viewport, darkPatch, font43, emojiSheetTexture, noteSound, ChessScreen.this);
        opponentBubble.setPosition(475f, 790f);
        // Chat and emoji buttons exist only online. Elsewhere chatButton stays null, which
        // applyGameInfo checks for.
        if (renderMode == PlayMode.Online)
        {
            chatTexture.setFilter(linear, linear);
            chatDisabledTexture.setFilter(linear, linear);
            chatPressedTexture.setFilter(linear, linear);

            chatSprite = new Sprite(chatTexture);
            chatPressedSprite = new Sprite(chatPressedTexture);
            chatDrawable = new SpriteDrawable(chatSprite);
            chatPressedDrawable = new SpriteDrawable(chatPressedSprite);
            chatDisabledDrawable = new SpriteDrawable(new Sprite(chatDisabledTexture));

            ImageButton.ImageButtonStyle chatStyle = new ImageButton.ImageButtonStyle();
            chatStyle.imageDisabled = chatDisabledDrawable;
            chatStyle.imageUp = chatDrawable;
            chatStyle.imageDown = chatPressedDrawable;
            chatStyle.imageChecked = chatDrawable;
            chatButton = new ImageButton(chatStyle);
            chatButton.setPosition(230f, 840f);

            chatButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent inputEvent, float f, float f1)
                {
                    // applyGameInfo disables chat unless enableChat is set; clicks are ignored in that
                    // state.
                    if (chatButton.isDisabled()) return;
                    if (platform != null) platform.onChatClicked();
                }
            });

            emojiTexture.setFilter(linear, linear);
            emojiPressedTexture.setFilter(linear, linear);

            emojiSprite = new Sprite(emojiTexture);
            emojiPressedSprite = new Sprite(emojiPressedTexture);
            emojiDrawable = new SpriteDrawable(emojiSprite);
            emojiPressedDrawable = new SpriteDrawable(emojiPressedSprite);
            emojiButton = new ImageButton(emojiDrawable, emojiPressedDrawable, emojiDrawable);
            emojiButton.setPosition(230f, 20f);
            emojiButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent inputEvent, float f, float f1)
                {
                    if (platform != null) platform.onEmojiClicked();
                }
            });
            stage.addActor(chatButton);
            stage.addActor(emojiButton);
        }

        // The stage receives input so the buttons and actors get clicks; the screen's own
        // InputProcessor methods are not registered here.
        Gdx.input.setInputProcessor(stage);
        initSquares();

        stage.addActor(secondaryOwner);

        stage.addActor(primaryOwner);

        // Setting ready switches render from the tiled loading back to the full scene and lets
        // needsRedraw step the actors.
        initialized = true;
        ready = true;
        notifyReady();
        // The squares and panels exist only now, so the piece views are synced with the model once
        // more.
        rebuildSquares();
    }

    /**
     * Restarts timing from now for the side to move. After applyGameInfo has marked the game as
     * started, both clocks are also reset and the panel of the side to move is marked idle, using
     * the same turn-to-panel table as updateClockState.
     */
    private void updateClocks()
    {
        updateOwners();
        clockStart = Calendar.getInstance().getTimeInMillis();
        updateClockState();

        if (gameStarted)
        {
            if (secondaryOwner != null) secondaryOwner.resetClock();

            if (primaryOwner != null) primaryOwner.resetClock();

            if (primaryOwner != null && secondaryOwner != null)
            {
                if (game.turn == 'w' && !mirrored)
                {
                    primaryOwner.markIdle();
                }
                if (game.turn == 'w' && mirrored)
                {
                    secondaryOwner.markIdle();
                }
                if (game.turn == 'b' && !mirrored)
                {
                    secondaryOwner.markIdle();
                }
                if (game.turn == 'b' && mirrored)
                {
                    primaryOwner.markIdle();
                }
            }
        }
    }

    /**
     * Key, scroll and mouse callbacks report the event as not handled.
     */
    @Override
    public boolean keyDown(int character)
    {
        return false;
    }

    /**
     * Decides whether the piece on a model index may be picked. An empty square gives code 0 and
     * false. WithUser allows either colour on its own turn. WithCpu allows white only when primary
     * is set and black only when it is not. Any other mode allows only localSide's pieces on their
     * turn, so a black piece with black to move and localSide White gives false.
     */
    @Override
    synchronized public boolean isValid(int pieceIndex)
    {
        ChessGame.Piece piece = game.getPiece(game.squareIds[pieceIndex]);
        int code = pieceCode(piece);
        if (code == 0) return false;
        if (getRenderMode() == PlayMode.WithUser)
        {
            if (piece.color == 'w')
            {
                return (game.turn == 'w');
            }
            else
            {
                return (game.turn == 'b');
            }
        }
        else
        {
            if (renderMode == PlayMode.WithCpu)
            {
                if (piece.color == 'w')
                {
                    return game.turn == 'w' && primary;
                }
                else
                {
                    return game.turn == 'b' && !primary;
                }
            }
            else
            {
                if (piece.color == 'w')
                {
                    return game.turn == 'w' && localSide == Side.White;
                }
                else
                {
                    return game.turn == 'b' && localSide == Side.Black;
                }
            }
        }
    }

    /**
     * Called from rebuildSquares after each model change. On a change of turn it tells the
     * platform, only when the new side to move is local, active is set and there is a platform. It
     * then marks which panel runs, using the same white or black, mirrored or not table as the
     * clocks.
     */
    @Override
    synchronized public void start()
    {
        if (lastSideFlag != (game.turn == 'w'))
        {
            if (sideToMove() == localSide)
            {
                if (platform != null && active) platform.onTurnChanged();
            }

            this.lastSideFlag = (game.turn == 'w');
        }

        if (primaryOwner != null && secondaryOwner != null)
        {
            if (sideToMove() == Side.White)
            {
                if (!mirrored)
                {
                    primaryOwner.setRunning(true);
                    secondaryOwner.setRunning(false);
                }
                else
                {
                    primaryOwner.setRunning(false);
                    secondaryOwner.setRunning(true);
                }
            }
            else
            {
                if (mirrored)
                {
                    primaryOwner.setRunning(true);
                    secondaryOwner.setRunning(false);
                }
                else
                {
                    primaryOwner.setRunning(false);
                    secondaryOwner.setRunning(true);
                }
            }
        }
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    /**
     * Picks the avatar like createPanel, except that avatar "-1" also falls back to nobody.png.
     * Avatar "7" loads avatars/a7.png. avatarTexture only matters as a null check against a photo
     * URL.
     */
    public void setPanelPlayer(PlayerPanel p, Texture avatarTexture, String avatar, String photoUrl, String name, String grade)
    {
        Texture tex = null;

        if (photoUrl != null && avatarTexture == null)
        {
            tex = new Texture(Gdx.files.internal("avatars/nobody.png"));
        }
        else if (avatar != null && !avatar.equals("-1"))
        {
            tex = new Texture(Gdx.files.internal("avatars/a" + avatar + ".png"));
        }
        else
        {
            tex = new Texture(Gdx.files.internal("avatars/nobody.png"));
        }

        p.setPlayer(tex, photoUrl, name, grade);
    }

    /**
     * Turns the move history, in order, into strings "from-to-p", with a single space in place of
     * p when there is no promotion. The space keeps three parts after splitting, and
     * processNextScripted reads this format back.
     */
    @Override
    synchronized public Object getSaveData()
    {
        List<ChessGame.Move> moves = game.getHistory();
        List<String> result = new ArrayList<>();
        for (ChessGame.Move move : moves)
        {
            String from = game.squareName(move.from);
            String to = game.squareName(move.to);
            Character promotion = move.promotion;
            String str = "";

            str += from;
            str += "-";
            str += to;
            str += "-";

            if (promotion != null) str += String.valueOf(promotion);
            else str += " ";
            result.add(str);
        }

        return result;
    }

    /**
     * Stops queued actions on the board views, but only when piecesLock is not held by any thread.
     */
    public void refreshPieces()
    {
        if (!piecesLock.isLocked())
        {
            for (PieceView p : pieces)
            {
                p.clearActions();
            }
            for (PieceView p : pieces)
            {
                p.clearActions();
            }
        }
    }

    /**
     * The panels are updated on the render thread. The second name goes to the top panel and the
     * first to the bottom one, with no photo or grade. The update is dropped if loadAssets has not
     * built the panels yet.
     */
    @Override
    synchronized public void setPlayerNames(final String secondName, final String secondAvatar, final String firstName, final String firstAvatar)
    {
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                if (primaryOwner != null && secondaryOwner != null)
                {
                    primaryOwner.setOnline(false);
                    secondaryOwner.setOnline(false);
                    setPanelPlayer(primaryOwner, primaryAvatarTexture, firstAvatar, null, firstName, null);
                    setPanelPlayer(secondaryOwner, secondaryAvatarTexture, secondAvatar, null, secondName, null);
                }
            }
        });
    }

    /**
     * Flips a 0 to 7 coordinate when mirrored, so 2 becomes 5. Both column and row go through it,
     * which turns the board by 180 degrees.
     */
    public int mapIndex(int index)
    {
        return mirrored ? 7 - index : index;
    }

    /**
     * Applies the snapshot first, loading the FEN if its placement differs and syncing captured
     * rows. It then animates and applies the named move on top and sets the remaining seconds, own
     * time on the bottom panel and the opponent's on the top. from and to must be names in
     * game.squareNames.
     */
    @Override
    synchronized public void loadState(String from, String to, String promotion, String fen, Map captured, int ownSeconds, int opponentSeconds)
    {
        applyUpdate(fen, captured);

        ChessGame.Move move = new ChessGame.Move();
        move.from = game.squareIds[Arrays.asList(game.squareNames).indexOf(from)];
        move.to = game.squareIds[Arrays.asList(game.squareNames).indexOf(to)];
        if (promotion != null) move.promotion = promotion.charAt(0);

        showMove(move, false);
        game.makeMove(move, null);
        if (primaryOwner != null)
        {
            primaryOwner.setRemainingTime(ownSeconds);
        }
        if (secondaryOwner != null)
        {
            secondaryOwner.setRemainingTime(opponentSeconds);
        }
    }

    @Override
    synchronized public void stopGame()
    {
        playSound(gameEndSound);
    }

    /**
     * Finishes a promotion that onCanMove handed to platform.requestPromotion; pendingMove is the
     * Move passed there. The first character of promotion becomes the piece, the move is sent by
     * square names, then animated and applied.
     */
    @Override
    synchronized public void selectPiece(Object pendingMove, String promotion, int choice)
    {
        ChessGame.Move move = (ChessGame.Move)pendingMove;

        if (promotion != null && promotion.length() > 0)
        {
            move.promotion = promotion.charAt(0);
        }

        playSound(promotionSound);
        if (platform != null)
        {
            String from = game.squareName(move.from);
            String to = game.squareName(move.to);
            platform.sendMove(from, to, promotion);
        }
        showMove(move, true);
        game.makeMove(move, null);
    }

    /**
     * Colour-specific codes: white king..pawn are 1..6 and black are 7..12, so black = white + 6.
     * Null or unknown types give 0, which isValid treats as an empty square.
     */
    public int pieceCode(ChessGame.Piece piece)
    {
        if (piece == null) return 0;
        switch (piece.type)
        {
            case 'k':
                return piece.color == 'w' ? 1 : 7;
            case 'q':
                return piece.color == 'w' ? 2 : 8;
            case 'r':
                return piece.color == 'w' ? 3 : 9;
            case 'b':
                return piece.color == 'w' ? 4 : 10;
            case 'n':
                return piece.color == 'w' ? 5 : 11;
            case 'p':
                return piece.color == 'w' ? 6 : 12;
            default:
                return 0;
        }
    }

    /**
     * Reapplies the snapshot and restarts the clock of the side to move as if it had already run
     * for elapsedMillis. With 2500 the start lies 2.5 seconds in the past; negative values count
     * as 0.
     */
    @Override
    synchronized public void restoreState(int elapsedMillis, String fen, Map captured)
    {
        applyUpdate(fen, captured);
        updateOwners();

        int t = elapsedMillis;
        if (t < 0) t = 0;

        clockStart = Calendar.getInstance().getTimeInMillis() - t;
        updateClockState();
    }

    /**
     * Loads a replay and resets it to the first move. scriptRunning makes onSelect ignore taps.
     * Playback does not begin here: scheduleScript returns at once until setReplayRunning(true)
     * sets scriptPending.
     */
    @Override
    synchronized public void loadGame(final String[] moves, final String firstName, final String firstAvatar,
                    final String firstPhotoUrl, final String secondName, final String secondAvatar, final String secondPhotoUrl)
    {
        this.scriptMoves = moves;
        scriptIndex = 0;
        scriptRunning = true;
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // The panels must exist when this runs, which needs loadAssets to have finished.
                primaryOwner.setOnline(false);
                secondaryOwner.setOnline(false);
                // When mirrored the first player goes on the top panel, and the texture arguments
                // are passed crosswise to match.
                if (!mirrored)
                {
                    setPanelPlayer(primaryOwner, primaryAvatarTexture, firstAvatar, firstPhotoUrl, firstName, null);
                    setPanelPlayer(secondaryOwner, secondaryAvatarTexture, secondAvatar, secondPhotoUrl, secondName, null);
                }
                else
                {
                    setPanelPlayer(secondaryOwner, primaryAvatarTexture, firstAvatar, firstPhotoUrl, firstName, null);
                    setPanelPlayer(primaryOwner, secondaryAvatarTexture, secondAvatar, secondPhotoUrl, secondName, null);
                }
            }
        });

        scheduleScript();
    }

    public Side sideToMove()
    {
        return game.turn == 'w' ? Side.White : Side.Black;
    }

    /**
     * Sets up the batch, viewport, stage and two cameras at world size, and a tiled back texture
     * with repeat wrapping for the loading screen. It then starts loading the decoded images.
     */
    @Override
    public void create()
    {
        sideChanged = true;

        ready = false;
        batch = new SpriteBatch();
        viewport = new FitViewport(width, height);
        stage = new Stage(viewport);
        Gdx.input.setInputProcessor(stage);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, width, height);
        uiCamera = new OrthographicCamera();
        uiCamera.setToOrtho(false, width, height);
        backTexture = new Texture(Gdx.files.internal("icons/ch/back.png"));
        backTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        //region of the background texture
        TextureRegion textureRegion = new TextureRegion(backTexture);
        tiledBack = new TiledDrawable(textureRegion);

        shapes = new ShapeRenderer();

        // While paused, the textures and loadAssets load directly, without the background thread.
        if (paused)
        {
            createTextures(readAsset("icons/ch/mohre_big_en"), readAsset("icons/ch/mohre_small_en"),
                    readAsset("icons/ch/chess_back_en"), readAsset("icons/emoji_en"),
                    readBytesFrom(Gdx.files.internal("icons/ch/b10.png")));
        }
        else
        {
            // the piece sheets and board are decoded off the render thread, textures are created on it
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final byte[] bigBytes = readAsset("icons/ch/mohre_big_en");
                    final byte[] smallBytes = readAsset("icons/ch/mohre_small_en");
                    final byte[] boardBytes = readAsset("icons/ch/chess_back_en");
                    final byte[] emojiBytes = readAsset("icons/emoji_en");

                    final FileHandle backgroundFile = Gdx.files.internal("icons/ch/b10.png");

                    final byte[] backgroundBytes = readBytesFrom(backgroundFile);
                    Gdx.app.postRunnable(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            createTextures(bigBytes, smallBytes, boardBytes, emojiBytes, backgroundBytes);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Must run on the render thread. Each texture is created before loadAssets, which filters and
     * uses them.
     */
    private void createTextures(byte[] bigBytes, byte[] smallBytes, byte[] boardBytes, byte[] emojiBytes,
                                byte[] backgroundBytes)
    {
        bigPieceTexture = createTextureFromBytes(bigBytes);
        smallPieceTexture = createTextureFromBytes(smallBytes);
        boardTexture = createTextureFromBytes(boardBytes);
        emojiSheetTexture = createTextureFromBytes(emojiBytes);
        backgroundTexture = createTextureFromBytes(backgroundBytes);

        loadAssets();
    }

    @Override
    synchronized public void refresh()
    {
        banner.hide(paused);
    }

    /**
     * Steps every actor by the frame delta and reports whether anything is animating or dirty.
     * busy == false forces a redraw. Pieces, squares and captured rows are only stepped when
     * piecesLock can be taken; otherwise their animation waits a frame. Without renderOnDemand
     * every frame draws.
     */
    boolean needsRedraw()
    {
        boolean redraw = false;
        if (!busy)
        {
            redraw = true;
            idleFrames = 0;
        }

        if (ready)
        {
            primaryOwner.act(Gdx.graphics.getDeltaTime());
            secondaryOwner.act(Gdx.graphics.getDeltaTime());

            ownBubble.act(Gdx.graphics.getDeltaTime());
            opponentBubble.act(Gdx.graphics.getDeltaTime());
            banner.act(Gdx.graphics.getDeltaTime());

            if (primaryOwner.isAnimating())
            {
                redraw = true;
            }
            if (secondaryOwner.isAnimating())
            {
                redraw = true;
            }

            if (!piecesLock.isLocked() && piecesLock.tryLock())
            {
                try
                {
                    for (PieceView p2 : pieces)
                    {
                        p2.act(Gdx.graphics.getDeltaTime());

                        if (p2.isAnimating())
                        {
                            redraw = true;
                        }
                    }
                    for (SquareView sq : squares)
                    {
                        sq.act(Gdx.graphics.getDeltaTime());
                        if (sq.isDirty())
                        {
                            redraw = true;
                        }
                    }
                    for (PieceView p : blackCaptured)
                    {
                        p.act(Gdx.graphics.getDeltaTime());
                        if (p.isAnimating())
                        {
                            redraw = true;
                        }
                    }
                    for (PieceView p : whiteCaptured)
                    {
                        p.act(Gdx.graphics.getDeltaTime());
                        if (p.isAnimating())
                        {
                            redraw = true;
                        }
                    }
                }
                finally
                {
                    piecesLock.unlock();
                }
            }
            statusBar.act(Gdx.graphics.getDeltaTime());

            if (statusBar.isAnimating())
            {
                redraw = true;
            }
            if (ownBubble.isAnimating())
            {
                redraw = true;
            }
            if (opponentBubble.isAnimating())
            {
                redraw = true;
            }
            if (banner.isAnimating()) redraw = true;
        }

        // keep drawing a few frames after everything has settled
        if (!redraw)
        {
            if (idleFrames < 4)
            {
                idleFrames++;
                redraw = true;
            }
        }
        else
        {
            idleFrames = 0;
        }

        return renderOnDemand.booleanValue() ? redraw : true;
    }

    /**
     * Reports time up only when the local side is the one to move.
     */
    @Override
    public void onTimeout()
    {
        if (platform != null)
        {
            if (sideToMove() == localSide) platform.onTimeUp();
        }
    }

    /**
     * Returns the model to startFen, empties both captured rows and all highlights, and resyncs
     * the board views. The replay restarts from its first move, though a step is scheduled only
     * while playback is on.
     */
    @Override
    synchronized public void resetBoard()
    {
        game.load(game.startFen, Boolean.TRUE);
        whiteCaptured.clear();
        blackCaptured.clear();
        for (SquareView sq : squares)
        {
            sq.clearHighlight();
        }
        rebuildSquares();
        scriptIndex = 0;
        scheduleScript();
    }

    /**
     * Converts the pointer into world units with the camera and reports the touch as handled.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        int touchX = Gdx.input.getX();
        int touchY = Gdx.input.getY();
        Vector3 v = new Vector3(touchX, touchY, 0);
        camera.unproject(v);

        return true;
    }

    /**
     * Without a loaded replay this reports false.
     */
    @Override
    synchronized public boolean isReplayFinished()
    {
        if (scriptMoves == null) return false;
        return scriptIndex >= scriptMoves.length;
    }

    /**
     * Stops both clocks and releases the stage, batch and renderer. Each asset is then released
     * only if it exists, since the background load or loadAssets may not have run yet. Sprites and
     * drawables are not disposed; the textures under them are.
     */
    @Override
    public void dispose()
    {
        refreshPieces();

        if (secondaryOwner != null)
        {
            secondaryOwner.stopClock(paused, true);
        }

        if (primaryOwner != null)
        {
            primaryOwner.stopClock(paused, true);
        }
        stage.clear();
        batch.dispose();
        shapes.dispose();

        stage.dispose();
        clearPieces();
        if (bigPieceTexture != null) bigPieceTexture.dispose();
        if (smallPieceTexture != null) smallPieceTexture.dispose();
        if (boardTexture != null) boardTexture.dispose();
        if (emojiSheetTexture != null) emojiSheetTexture.dispose();
        if (bottomUserBackTexture != null) bottomUserBackTexture.dispose();
        if (topUserBackTexture != null) topUserBackTexture.dispose();
        if (timeoutSound != null) timeoutSound.dispose();
        if (moveSelfSound != null) moveSelfSound.dispose();
        if (moveOpponentSound != null) moveOpponentSound.dispose();
        if (captureSound != null) captureSound.dispose();
        if (notificationSound != null) notificationSound.dispose();
        if (gameEndSound != null) gameEndSound.dispose();
        if (promotionSound != null) promotionSound.dispose();
        if (chimeSound != null) chimeSound.dispose();
        if (returnSound != null) returnSound.dispose();
        if (whooshSound != null) whooshSound.dispose();
        if (font25 != null) font25.dispose();
        if (font35 != null) font35.dispose();
        if (font43 != null) font43.dispose();
        if (ringTexture != null) ringTexture.dispose();
        if (starTexture != null) starTexture.dispose();
        if (achatBlTexture != null) achatBlTexture.dispose();
        if (achatTrTexture != null) achatTrTexture.dispose();
        if (chatTexture != null) chatTexture.dispose();
        if (chatDisabledTexture != null) chatDisabledTexture.dispose();
        if (chatPressedTexture != null) chatPressedTexture.dispose();
        if (emojiTexture != null) emojiTexture.dispose();
        if (emojiPressedTexture != null) emojiPressedTexture.dispose();
        if (avatar201Texture != null) avatar201Texture.dispose();
        if (avatar203Texture != null) avatar203Texture.dispose();
        if (primaryAvatarTexture != null) primaryAvatarTexture.dispose();
        if (secondaryAvatarTexture != null) secondaryAvatarTexture.dispose();
        if (overlayTexture != null) overlayTexture.dispose();
        if (oppDisconnectedTexture != null) oppDisconnectedTexture.dispose();
        if (backgroundTexture != null) backgroundTexture.dispose();
        if (backTexture != null) backTexture.dispose();
        if (activeTexture != null) activeTexture.dispose();
        if (canMoveTexture != null) canMoveTexture.dispose();
        if (pervTexture != null) pervTexture.dispose();
        if (noteSound != null) noteSound.dispose();
    }

    /**
     * While paused the move is applied at once on the calling thread; otherwise it is posted to
     * the render thread. applyMove does not read game.board, so the caller's game.makeMove may run
     * before or after it with the same result.
     */
    synchronized public void showMove(final ChessGame.Move move, final boolean ownMove)
    {
        if (paused)
        {
            applyMove(move, ownMove);
        }
        else
        {
            Gdx.app.postRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    applyMove(move, ownMove);
                }
            });
        }
    }

    /**
     * Only highlights the origin and destination squares; no piece view moves here. An unknown
     * name gives index -1, which makes a Column lookup throw; the exception is printed and
     * swallowed.
     */
    @Override
    synchronized public void onRemoteMove(String from, String to)
    {
        try
        {
            int fromIndex = Arrays.asList(game.squareNames).indexOf(from);
            int toIndex = Arrays.asList(game.squareNames).indexOf(to);

            int fromX = mapIndex(fromIndex % 8);
            int fromY = mapIndex(fromIndex / 8);
            int toX = mapIndex(toIndex % 8);
            int toY = mapIndex(toIndex / 8);
            //clear squares
            for (SquareView sq : squares)
            {
                sq.clearHighlight();
                sq.highlightMatch(Column.values()[fromX], fromY + 1);
                sq.highlightMatch(Column.values()[toX], toY + 1);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Inverse of pieceCode without colour: a code and that code plus 6 give the same letter, so 2
     * and 8 both give "Q". Unknown codes give an empty string.
     */
    public String letterForCode(int code)
    {
        switch (code)
        {
            case 1:
            case 7:
                return "K";
            case 2:
            case 8:
                return "Q";
            case 3:
            case 9:
                return "R";
            case 4:
            case 10:
                return "B";
            case 5:
            case 11:
                return "N";
            case 6:
            case 12:
                return "P";
            default:
                return "";
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        return false;
    }

    /**
     * Each step cancels the pending Timer and gets a fresh one-shot Timer, so one chain runs at a
     * time. Does nothing unless playback is on.
     */
    void scheduleScript()
    {
        if (!scriptPending) return;
        if (scriptTimer != null) scriptTimer.cancel();
        scriptTimer = new Timer();
        // scriptDelay is read when the step is scheduled, so a new delay applies from the next
        // step on.
        scriptTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                processNextScripted();
            }
        }, scriptDelay);
    }

    /**
     * The buffer size comes from the handle's length, and the buffer is read in full.
     * Read errors are printed and the buffer is returned anyway.
     */
    byte[] readBytesFrom(FileHandle stream)
    {
        InputStream is = stream.read();
        int length = (int)stream.length();
        byte[] buffer = new byte[length];
        try
        {
            BufferedInputStream a = new BufferedInputStream(is);
            new DataInputStream(a).readFully(buffer, 0, length);
            a.close();
        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return buffer;
    }

    @Override
    public boolean scrolled(float x, float y)
    {
        return false;
    }

    /**
     * Turning playback on schedules the next step after a full delay. Turning it off cancels the
     * pending step.
     */
    @Override
    synchronized public void setReplayRunning(boolean active)
    {
        scriptPending = active;
        if (active)
        {
            scheduleScript();
        }
        else
        {
            if (scriptTimer != null) scriptTimer.cancel();
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        return false;
    }

    @Override
    synchronized public void setReplayDelay(int ms)
    {
        scriptDelay = ms;
    }

    /**
     * Passes the text with the fixed arguments 18 and 2f to platform.renderText and returns its
     * bytes; without a platform it returns null.
     */
    @Override
    public byte[] loadBytes(String text)
    {
        if (platform != null) return platform.renderText(text, 18, 2f);
        return null;
    }

    /**
     * Index 0 is the local bubble and 1 the opponent's; other indices are ignored. While paused
     * the message is dropped, not queued.
     */
    @Override
    synchronized public void onChatMessage(final int idx, final String s)
    {
        if (paused) return;
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                MessageBubble bb = null;
                switch (idx)
                {
                    case 0:
                        bb = ownBubble;
                        break;
                    case 1:
                        bb = opponentBubble;
                        break;
                }
                if (bb != null)
                {
                    bb.showText(s);
                }
            }
        });
    }

    /**
     * Same routing as onChatMessage, with v handed to the bubble's showSprite.
     */
    @Override
    synchronized public void showEmoji(final int idx, final int v)
    {
        if (paused) return;
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                MessageBubble bb = null;
                switch (idx)
                {
                    case 0:
                        bb = ownBubble;
                        break;
                    case 1:
                        bb = opponentBubble;
                        break;
                }
                if (bb != null)
                {
                    bb.showSprite(v);
                }
            }
        });
    }

    /**
     * Returns early when needsRedraw reports nothing to draw. Until ready, only the tiled back is
     * drawn and busy stays false, so every frame draws during loading.
     */
    @Override
    public void render()
    {
        if (!needsRedraw()) return;
        System.gc();

        Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        if (!ready)
        {
            tiledBack.draw(batch, 0, 0, width, height);
        }
        else
        {
            batch.draw(backgroundTexture, 0, 0, width, height);

            // The board is 520 units square at (10, 220), between the two player backs at y 37 and
            // y 765.
            batch.draw(boardTexture, 10f, 220f, 0, 0, 520, 520);

            batch.draw(bottomUserBackTexture, 22.5f, 37f, 0, 0, 495, 158);
            batch.draw(topUserBackTexture, 22.5f, 765f, 0, 0, 495, 158);

            // The batch ends before stage.draw because the stage draws its panels and buttons with
            // its own batch, and begins again for the board layer.
            batch.end();
            shapes.setProjectionMatrix(batch.getProjectionMatrix());

            stage.draw();
            batch.begin();
            if (!piecesLock.isLocked() && piecesLock.tryLock())
            {
                try
                {
                    // Draw order sets stacking: squares, board pieces, captured rows, then move
                    // hints over the pieces.
                    for (SquareView sq : squares)
                    {
                        sq.draw(batch, 1.0f);
                    }

                    for (PieceView p : pieces)
                    {
                        p.draw(batch, 1.0f);
                    }
                    for (PieceView p : blackCaptured)
                    {
                        p.draw(batch, 1.0f);
                    }
                    for (PieceView p : whiteCaptured)
                    {
                        p.draw(batch, 1.0f);
                    }
                    for (SquareView sq : squares)
                    {
                        sq.drawMoveHint(batch);
                    }
                }
                finally
                {
                    piecesLock.unlock();
                }
            }
            statusBar.draw(batch, 1.0f);
            ownBubble.draw(batch, 1.0f);
            opponentBubble.draw(batch, 1.0f);
            banner.draw(batch, 1.0f);
            // Marks a full draw so the next frames redraw only while something animates.
            busy = true;
        }
        batch.end();
    }

    @Override
    public void pause()
    {
        // While paused, showMove applies moves at once, and chat and emoji messages are dropped.
        paused = true;
        busy = false;
        timerState = TimerState.PAUSE;
    }

    @Override
    synchronized public void showWaiting()
    {
        banner.show(ReconnectChoice.Reconnect, paused);
    }

    @Override
    synchronized public void refreshChatView()
    {
        statusBar.activate(paused);
    }

    @Override
    public void resume()
    {
        // Restarts the clock of the side to move from the stored clockStart and forces a redraw.
        paused = false;
        busy = false;
        updateOwners();
        updateClockState();
        timerState = TimerState.RESUME;
    }

    /**
     * Ignored unless active is set and no replay is loaded. It stores the tapped square for
     * onCanMove, marks it selected, and asks the model for legal moves from that square's name.
     * Each destination is marked with the promotion flag of its own move. Target rows use the y +
     * 1 numbering of the square views.
     */
    @Override
    public void onSelect(Column column, int row)
    {
        if (!active) return;
        if (scriptRunning) return;
        lastColumn = column;
        lastHighlight = row;
        boolean promotion = false;
        for (SquareView sq : squares)
        {
            sq.selectIfMatches(column, row);
        }

        int index = mirrorIndex(column.getValue(), row - 1);

        game.getPiece(game.squareIds[index]);

        ChessGame.MoveQuery query = new ChessGame.MoveQuery();

        query.square = game.squareNames[index];
        List<ChessGame.Move> moves = game.legalMoves(query);

        for (int i = 0; i < moves.size(); i++)
        {
            ChessGame.Move move = moves.get(i);
            // Only moves that start on the tapped square are marked.
            if (move.from == game.squareIds[index].intValue())
            {
                promotion = move.promotion != null;
                int toIndex = Arrays.asList(game.squareIds).indexOf(move.to);
                int toX = mapIndex(toIndex % 8);
                int toY = mapIndex(toIndex / 8);

                for (SquareView sq : squares)
                {
                    sq.markTarget(Column.values()[toX], toY + 1, promotion);
                }
            }
        }
    }

    /**
     * A black local side sets mirrored, so the board is drawn turned and the bottom panel stays
     * local. Clock settings go to both panels, chat is enabled or disabled, the clocks restart and
     * the views are rebuilt for the new orientation. The local player's details go on the bottom
     * panel and the opponent's on the top panel, whatever their colours.
     */
    @Override
    synchronized public void applyGameInfo(final String myAvatar, final String myProfileImage, final String myName,
                       Side myColor, final String oppAvatar, final String oppProfileImage, final String oppName,
                       Side opponentColor, Side mySide, String fen, final String myGrade, final String oppGrade,
                       boolean timerEnable, int allTime, int maxWait, final String myCountryCode, final String opponentCountryCode, boolean enableChat)
    {
        localSide = mySide;
        mirrored = !(localSide == Side.White);
        gameStarted = true;
        clockOffset = allTime;
        if (secondaryOwner != null) secondaryOwner.setupClock(allTime, maxWait, timerEnable);
        if (primaryOwner != null) primaryOwner.setupClock(allTime, maxWait, timerEnable);
        if (chatButton != null) chatButton.setDisabled(!enableChat);
        updateClocks();

        rebuildSquares();
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                primaryOwner.setOnline(true);
                secondaryOwner.setOnline(true);

                setPanelPlayer(primaryOwner, primaryAvatarTexture, myAvatar, myProfileImage, myName, myGrade);
                setPanelPlayer(secondaryOwner, secondaryAvatarTexture, oppAvatar, oppProfileImage, oppName, oppGrade);

                setPlayerLabel(true, myCountryCode);
                setPlayerLabel(false, opponentCountryCode);
            }
        });
    }

    /**
     * Plays the check sound when the side to move is in check, restarts the clocks for the new
     * turn and resyncs the views.
     */
    @Override
    public void onBoardChanged()
    {
        if (game.isCheck())
        {
            playSound(notificationSound);
        }
        tick();
        rebuildSquares();
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button)
    {
        return false;
    }

    /**
     * Called when a marked target square is tapped. The move runs from the square stored by
     * onSelect to this one, and tapping the same square does nothing. A promotion is handed to
     * platform.requestPromotion and finished in selectPiece. The platform must be set on this
     * path.
     */
    @Override
    public void onCanMove(Column column, int row, boolean promotion)
    {
        for (SquareView sq : squares)
        {
            sq.clearSelection();
        }

        //find fromIndex and toIndx
        ChessGame.Move move = new ChessGame.Move();
        move.from = game.squareIds[mirrorIndex(lastColumn.getValue(), lastHighlight - 1)];
        move.to = game.squareIds[mirrorIndex(column.getValue(), row - 1)];
        if (move.from == move.to) return;

        if (promotion)
        {
            platform.requestPromotion(move, game.turn == 'w' ? Side.White : Side.Black);
        }
        else
        {
            // The move is sent as a Column's text followed by a rank. Unmirrored the rank is 9 -
            // row, so screen row 2 is rank 7. Mirrored the column is flipped with 7 - value and
            // the rank is the row itself, so row 2 is rank 2.
            int newRow = 9 - lastHighlight;
            String from = "" + lastColumn + newRow;
            String to = "" + column + (9 - row);
            if (mirrored)
            {
                from = "" + Column.values()[7 - lastColumn.getValue()] + lastHighlight;
                to = "" + Column.values()[7 - column.getValue()] + row;
            }

            platform.sendMove(from, to, null);

            showMove(move, true);
            game.makeMove(move, null);
        }
    }

    /**
     * Refits the stage viewport to the new window, centring its camera, and forces the next frame
     * to draw.
     */
    @Override
    public void resize(int screenX, int screenY)
    {
        super.resize(screenX, screenY);
        if (stage != null)
        {
            stage.getViewport().update(screenX, screenY, true);
        }

        busy = false;
    }
}
