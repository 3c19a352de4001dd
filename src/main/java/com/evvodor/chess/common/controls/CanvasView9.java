/*
 * Runs a two-side mill game on a 24-point board of three nested squares, drawn on a surface, with
 * pieces kept in a map from point index to Piece. Touches act for the player according to the
 * current TouchState: TOUCH places a piece on an empty point, MOVE drags one of the player's
 * pieces to an empty neighbour, and HIDE removes a robot piece. Every placement, slide and removal
 * is reported through notifyMove. With robotMode set, notifyMove resolves the move locally in
 * handleMove, which scores it, checks for mills and game over, flips the turn and schedules
 * robotTurn after a delay; otherwise it hands the move to the GameListener and waits for setRound.
 * The point coordinates and touch areas are built together with the board bitmap on the first
 * onDraw after onSizeChanged has supplied a size. The pieces map serves as the lock shared by
 * drawing, touch handling, robot moves and animation callbacks.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.evvodor.chess.R;
import com.evvodor.chess.acount.AccountHelper;
import com.evvodor.chess.common.data.Score;
import com.evvodor.chess.common.data.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A game scene.
 */
public class CanvasView9 extends BaseCanvasView implements SurfaceHolder.Callback {

    /**
     * Created anew on each surfaceCreated and asked to stop in surfaceDestroyed; setRun toggles it
     * only once it exists.
     */
    private GameThread gameThread;
    /**
     * Set by onSizeChanged and zero until then; onDraw skips the board while either dimension is
     * zero, and new pieces receive these values.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Pixel centres of the 24 board points, filled by createBoardBitmap. Indices run 0-2 along the
     * outer top, 3-5 the middle top, 6-8 the inner top, 9-14 left to right across the horizontal
     * midline, 15-17 the inner bottom, 18-20 the middle bottom and 21-23 the outer bottom.
     */
    private Point[] points = new Point[24];
    /**
     * Touch areas matching points by index. Entries stay null until the first board bitmap is
     * built; placePieceAt and hidePieceAt skip null entries, but findPointAt does not.
     */
    private RectF[] hitRects = new RectF[24];
    private Paint linePaint;
    private Paint pointPaint;
    private Paint boardPaint;
    private Paint dashPaint;
    private Paint arrowPaint;
    private Paint selectPaint;
    /**
     * Both values are read from dimension resources inside createBoardBitmap, so they are zero
     * until the first board is built.
     */
    private int boardPadding;
    private int margin;
    private Bitmap boardBitmap;
    private Rect srcRect;
    private RectF dstRect;
    /**
     * Also sizes the dragged piece image and, scaled by 1.2, the touch areas.
     */
    private int pointRadius;
    /**
     * A point is empty exactly when its index is not a key. Removals and moves take the piece out
     * of its old key and put it under the new one, and code that changes the map synchronizes on
     * this object.
     */
    private Map<Integer, Piece> pieces = new HashMap<>();
    /**
     * Last touch position rounded to pixels, updated on every touch event; onDraw centres the
     * dragged image here.
     */
    private int touchX;
    private int touchY;
    /**
     * Point of the player piece being dragged in MOVE, or -1 for none. It starts at the int
     * default of 0 and is reset to -1 after every ACTION_UP in MOVE.
     */
    private int selectedIndex;
    private int targetIndex;
    /**
     * Phase for the side about to act: TOUCH places, MOVE slides, HIDE removes an opponent piece
     * after a mill.
     */
    TouchState state = TouchState.TOUCH;
    /**
     * Sixteen lines of three points under keys 0 to 15; isLineClear walks the keys by counting
     * from 0 to size, so the keys must stay consecutive.
     */
    Map<Integer, List<Integer>> lines = new HashMap<>();
    /**
     * Neighbours of each point along the drawn lines; a slide is legal only between neighbours,
     * unless the mover has exactly three pieces left.
     */
    Map<Integer, List<Integer>> adjacency = new HashMap<>();
    /**
     * Maps each point to the keys of the two lines that pass through it, so a mill check after a
     * move only has to look at two lines.
     */
    Map<Integer, List<Integer>> jumps = new HashMap<>();
    /**
     * May be null; every call site checks it first.
     */
    GameListener eventListener;
    private User currentUser;
    /**
     * When true, moves are resolved locally and the robot plays; when false, the listener and
     * setRound drive the turns.
     */
    private boolean robotMode = false;
    /**
     * Keyed by the current user's username and by "robot"; handleMove and checkGameOver read both
     * entries without null checks.
     */
    private HashMap<String, Score> scores = new HashMap<>();
    /**
     * onTouchEvent ignores all input while this is false.
     */
    private boolean playerTurn = false;

    /**
     * Static, so every instance of this view shares it. checkAndRemoveMill fills it with the three
     * pieces of the mill just formed, and each removal clears it; access is synchronized on the
     * list itself.
     */
    public static List<Piece> pendingPieces = new ArrayList<>();

    public static Piece currentPiece = null;


    /**
     * TOUCH, MOVE and HIDE are the three phases that this class sets and reads.
     */
    public enum TouchState {
        TOUCH,
        MOVE,
        Unknowen,
        HIDE
    }

    /**
     * In onMove, -1 stands for "no point": (-1, i) is a placement at i, (i, -1) is the removal of
     * the piece at i, and (r, t) is a slide from r to t.
     */
    public interface GameListener {
        void onTurnChanged(boolean playerTurn, TouchState touchState);
        void onWin(Map<String, Score> scores);
        void onMove(TouchState state,int from,int to);
        void onScoresUpdated(Map<String, Score> scores);
    }

    /**
     * Integer pixel coordinates of a board point; there are no setters, so a Point does not change
     * after it is built.
     */
    public static class Point {

        private int x;
        private int y;

        public Point(int x, int y) {
            super();

            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * initLines runs here because the line, neighbour and line-lookup tables do not depend on the
     * view size, unlike the point coordinates.
     */
    public CanvasView9(Context context) {
        super(context);

        // currentUser stays null when nobody is logged in, but handleMove and checkGameOver read
        // its username.
        if (AccountHelper.isLoggedIn(context)) {
            currentUser = AccountHelper.getCurrentUser(context);
        }

        initLines();

        // Registering the callback is what later starts the game thread in surfaceCreated.
        getHolder().addCallback(this);
    }

    public void setMode(int mode) {
    }

    @Override
    public void setEvnets(GameListener eventListener) {
        this.eventListener = eventListener;
    }

    public GameListener getEvnets() {
        return eventListener;
    }

    /**
     * Scales by densityDpi over the 160-dpi baseline; at densityDpi 480 the factor is 3, so 1 dp
     * becomes 3 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Builds new Paint objects on every call, and onDraw calls it on every frame. It has to run
     * before createBoardBitmap, which draws with boardPaint, linePaint and pointPaint.
     */
    private void initPaints() {

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.parseColor("#323230"));
        pointPaint.setStyle(Paint.Style.FILL);

        // The same stroke width is shared by the line, arrow and selection paints.
        float strokeWidth = getResources().getDimension(R.dimen.CircleStrokeThickness);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#323230"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        boardPaint = new Paint();
        boardPaint.setAntiAlias(true);
        boardPaint.setColor(Color.parseColor("#fffecb"));
        boardPaint.setStyle(Paint.Style.FILL);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.parseColor("#323230"));
        // Dashes 10 px long with 20 px gaps, starting at phase 0.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(dpToPx(1, getContext()));

        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setColor(Color.parseColor("#323230"));
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(strokeWidth);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(Color.parseColor("#323230"));
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Paints the background drawable and the board into an RGB_565 bitmap of the view size. As a
     * side effect it fills points and hitRects, so touch lookups only work once this has run.
     */
    private Bitmap createBoardBitmap(int width, int height) {

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);

        final Drawable boardDr = ContextCompat.getDrawable(this.getContext(), R.drawable.bg);

        boardDr.setBounds(0, 0, width, height);

        boardDr.draw(c);

        this.boardPadding = (int) getResources().getDimension(R.dimen.BoardSquarePadding);
        this.margin = (int) getResources().getDimension(R.dimen.BoardSquareMarginX2);

        final int handleRadius = (int) getResources().getDimension(R.dimen.PieceRadius);
        pointRadius = (int) getResources().getDimension(R.dimen.CircleRadius);

        // spaceX is the background square (shorter side minus two paddings) and spaceY the outer
        // line square (shorter side minus two margins). For a 1080x1920 view with padding 20 and
        // margin 60, spaceX is 1040 and spaceY is 960.
        int spaceX = Math.min(width, height) - (this.boardPadding * 2);
        int spaceY = Math.min(width, height) - (this.margin * 2);

        int x = width / 2;
        int y = height / 2;

        // The middle and inner squares are 70% and 40% of the outer square; with spaceY 960 they
        // come to 672 and 384 px, centred on (540, 960).
        int midX = spaceY * 7 / 10;
        int midY = spaceY * 2 / 5;

        RectF r = new RectF(
                x - (spaceX / 2),
                y - (spaceX / 2),
                x + (spaceX / 2),
                y + (spaceX / 2)
        );

        // The corner radius is half the padding, computed in integer division before it is widened
        // to float.
        c.drawRoundRect(r, boardPadding / 2, boardPadding / 2, boardPaint);

        Rect big = new Rect(
                x - (spaceY / 2),
                y - (spaceY / 2),
                x + (spaceY / 2),
                y + (spaceY / 2)
        );

        c.drawRect(big, linePaint);

        Rect mid = new Rect(
                x - (midX / 2),
                y - (midX / 2),
                x + (midX / 2),
                y + (midX / 2)
        );

        c.drawRect(mid, linePaint);

        Rect small = new Rect(
                x - (midY / 2),
                y - (midY / 2),
                x + (midY / 2),
                y + (midY / 2)
        );

        c.drawRect(small, linePaint);

        // These four segments run from the outer square to the inner one along the midlines and
        // pass through the middle square, so the midline points join the three squares.
        c.drawLine(big.left, y, small.left, y, linePaint);
        c.drawLine(big.right, y, small.right, y, linePaint);

        c.drawLine(x, big.top, x, small.top, linePaint);
        c.drawLine(x, big.bottom, x, small.bottom, linePaint);

        // The order here fixes the meaning of every index used in lines, jumps and adjacency, so
        // these assignments and the tables must change together.
        points[0] = new Point(big.left, big.top);
        points[1] = new Point(x, big.top);
        points[2] = new Point(big.right, big.top);
        points[3] = new Point(mid.left, mid.top);
        points[4] = new Point(x, mid.top);
        points[5] = new Point(mid.right, mid.top);
        points[6] = new Point(small.left, small.top);
        points[7] = new Point(x, small.top);
        points[8] = new Point(small.right, small.top);
        points[9] = new Point(big.left, y);
        points[10] = new Point(mid.left, y);
        points[11] = new Point(small.left, y);
        points[12] = new Point(small.right, y);
        points[13] = new Point(mid.right, y);
        points[14] = new Point(big.right, y);
        points[15] = new Point(small.left, small.bottom);
        points[16] = new Point(x, small.bottom);
        points[17] = new Point(small.right, small.bottom);
        points[18] = new Point(mid.left, mid.bottom);
        points[19] = new Point(x, mid.bottom);
        points[20] = new Point(mid.right, mid.bottom);
        points[21] = new Point(big.left, big.bottom);
        points[22] = new Point(x, big.bottom);
        points[23] = new Point(big.right, big.bottom);

        // Each pass draws a point disc of PieceRadius and then reuses the same RectF as that
        // point's touch area.
        for (int i = 0; i < 24; i++) {
            RectF hit = new RectF(
                    points[i].getX() - handleRadius,
                    points[i].getY() - handleRadius,
                    points[i].getX() + handleRadius,
                    points[i].getY() + handleRadius
            );

            c.drawOval(hit, this.pointPaint);

            // the touch area is slightly larger than the drawn point
            hit.set(
                    points[i].getX() - Math.round(pointRadius * 1.2),
                    points[i].getY() - Math.round(pointRadius * 1.2),
                    points[i].getX() + Math.round(pointRadius * 1.2),
                    points[i].getY() + Math.round(pointRadius * 1.2)
            );

            hitRects[i] = hit;
        }

        return b;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is built on each surface creation, and it is marked running before it
        // starts.
        gameThread = new GameThread(this);
        gameThread.setRunning(true);
        gameThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the running flag; this method does not wait for the thread to end.
        gameThread.setRunning(false);
    }

    /**
     * Fills the three lookup tables. Line keys 0 to 7 are the horizontal rows and 8 to 15 the
     * vertical columns; keys 3 and 4 are the left and right halves of the midline, and 11 and 12
     * its top and bottom halves.
     */
    private void initLines() {
        lines.put(0, Arrays.asList(0, 1, 2));
        lines.put(1, Arrays.asList(3, 4, 5));
        lines.put(2, Arrays.asList(6, 7, 8));
        lines.put(3, Arrays.asList(9, 10, 11));
        lines.put(4, Arrays.asList(12, 13, 14));
        lines.put(5, Arrays.asList(15, 16, 17));
        lines.put(6, Arrays.asList(18, 19, 20));
        lines.put(7, Arrays.asList(21, 22, 23));
        lines.put(8, Arrays.asList(0, 9, 21));
        lines.put(9, Arrays.asList(3, 10, 18));
        lines.put(10, Arrays.asList(6, 11, 15));
        lines.put(11, Arrays.asList(1, 4, 7));
        lines.put(12, Arrays.asList(16, 19, 22));
        lines.put(13, Arrays.asList(8, 12, 17));
        lines.put(14, Arrays.asList(5, 13, 20));
        lines.put(15, Arrays.asList(2, 14, 23));

        // [point, [lines through the point...]]
        jumps.put(0, Arrays.asList(0, 8));
        jumps.put(1, Arrays.asList(0, 11));
        jumps.put(2, Arrays.asList(0, 15));
        jumps.put(3, Arrays.asList(1, 9));
        jumps.put(4, Arrays.asList(1, 11));
        jumps.put(5, Arrays.asList(1, 14));
        jumps.put(6, Arrays.asList(2, 10));
        jumps.put(7, Arrays.asList(2, 11));
        jumps.put(8, Arrays.asList(2, 13));
        jumps.put(9, Arrays.asList(3, 8));
        jumps.put(10, Arrays.asList(3, 9));
        jumps.put(11, Arrays.asList(3, 10));
        jumps.put(12, Arrays.asList(4, 13));
        jumps.put(13, Arrays.asList(4, 14));
        jumps.put(14, Arrays.asList(4, 15));
        jumps.put(15, Arrays.asList(5, 10));
        jumps.put(16, Arrays.asList(5, 12));
        jumps.put(17, Arrays.asList(5, 13));
        jumps.put(18, Arrays.asList(6, 9));
        jumps.put(19, Arrays.asList(6, 12));
        jumps.put(20, Arrays.asList(6, 14));
        jumps.put(21, Arrays.asList(7, 8));
        jumps.put(22, Arrays.asList(7, 12));
        jumps.put(23, Arrays.asList(7, 15));

        // [index, [adjacent...]]
        adjacency.put(0, Arrays.asList(1, 9));
        adjacency.put(1, Arrays.asList(0, 2, 4));
        adjacency.put(2, Arrays.asList(1, 14));
        adjacency.put(3, Arrays.asList(4, 10));
        adjacency.put(4, Arrays.asList(1, 3, 5, 7));
        adjacency.put(5, Arrays.asList(4, 13));
        adjacency.put(6, Arrays.asList(7, 11));
        adjacency.put(7, Arrays.asList(4, 6, 8));
        adjacency.put(8, Arrays.asList(7, 12));
        adjacency.put(9, Arrays.asList(0, 10, 21));
        adjacency.put(10, Arrays.asList(3, 9, 11, 18));
        adjacency.put(11, Arrays.asList(6, 10, 15));
        adjacency.put(12, Arrays.asList(8, 13, 17));
        adjacency.put(13, Arrays.asList(5, 12, 14, 20));
        adjacency.put(14, Arrays.asList(2, 13, 23));
        adjacency.put(15, Arrays.asList(11, 16));
        adjacency.put(16, Arrays.asList(15, 17, 19));
        adjacency.put(17, Arrays.asList(12, 16));
        adjacency.put(18, Arrays.asList(10, 19));
        adjacency.put(19, Arrays.asList(16, 18, 20, 22));
        adjacency.put(20, Arrays.asList(13, 19));
        adjacency.put(21, Arrays.asList(9, 22));
        adjacency.put(22, Arrays.asList(19, 21, 23));
        adjacency.put(23, Arrays.asList(14, 22));
    }

    // adds the player's points that are not part of a mill
    private List<Integer> collectFreePoints(List<Integer> accessPiecePoints, List<Integer> potentialPoints) {
        for (int potentialPoint : potentialPoints) {

            List<Integer> millPoint = jumps.get(potentialPoint);

            if (!checkAndRemoveMill(millPoint, Piece.PLAYER, false)) {
                accessPiecePoints.add(potentialPoint);
            }
        }
        return accessPiecePoints;
    }

    /**
     * Unlike collectFreePoints, this skips points already present, so each empty point appears at
     * most once per list; the target list is changed in place and returned.
     */
    List<Integer> addMissingPoints(List<Integer> targetPoints, List<Integer> requestPoints) {

        for (int potentialPoint : requestPoints) {
            if (!targetPoints.contains(potentialPoint)) {
                targetPoints.add(potentialPoint);
            }
        }

        return targetPoints;
    }

    /**
     * Returns true at the first given line whose three points all hold pieces of side. With
     * removePieces set, pendingPieces is replaced by that line's three pieces. For example,
     * jumps.get(4) is [1, 11], so a piece at 4 is checked against lines (3, 4, 5) and (1, 4, 7).
     * When one move closes two mills, only the first is queued.
     */
    private boolean checkAndRemoveMill(List<Integer> mills, int side, boolean removePieces) {

        for (int potentialMill : mills) {

            int count = 0;

            for (int pointMill : lines.get(potentialMill)) {

                Piece piece = pieces.get(pointMill);

                if (piece != null && piece.getSide() == side) {
                    count++;
                }
            }

            if (count == 3) {

                if (removePieces) {

                    clearPendingPieces();

                    for (int pendingPiece : lines.get(potentialMill)) {

                        queuePendingPiece(pieces.get(pendingPiece));
                    }
                }

                return true;

            }
        }
        return false;
    }

    /**
     * With robotMode set, the move is resolved here through handleMove. Otherwise the turn is
     * taken from the player and the move is passed to the listener.
     */
    private void notifyMove(int from, int to) {

        if (robotMode) {

            handleMove(from, to);

        } else {
            // The turn is taken away before the listener is told, so touches are ignored until
            // setRound hands it back.
            playerTurn = false;
            if (eventListener != null) {
                eventListener.onMove(state, from, to);
            }
        }
    }

    /**
     * Placement counts for each side. Once a side has placed nine, its next turn is in MOVE, and
     * checkGameOver acts only when both counts have reached nine.
     */
    int playerPlaced = 0;
    int robotPlaced = 0;

    /**
     * Lets the player remove a robot piece after forming a mill; player pieces under the touch are
     * ignored. notifyMove runs at once, with the piece out of the map while the move is told, so
     * the game-over check no longer counts it. The piece leaves the map for good, and dragging is
     * cleared, only when its removal animation ends.
     */
    private void hidePieceAt(float x, float y) {

        for (int i = 0; i < 24; i++) {
            if (hitRects[i] != null && hitRects[i].contains(x, y)) {

                if (pieces.get(i) != null && pieces.get(i).getSide() == Piece.ROBOT) {

                    // The animation callback needs a copy of the loop index that does not change.
                    int index = i;

                    pieces.get(i).setAnimationListener(new Piece.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {

                            synchronized (pieces) {
                                // The callback runs when the removal animation ends; it also
                                // empties pendingPieces and deletes the piece for good.
                                dragging = false;
                                clearPendingPieces();
                                pieces.remove(index);
                            }
                        }
                    });

                    pieces.get(i).start();
                    pieces.get(i).setState(Piece.SELECTED);

                    synchronized (pieces) {
                        Piece removing = pieces.remove(i);
                        notifyMove(i, -1);
                        pieces.put(i, removing);
                    }
                }
            }
        }
    }

    boolean dragging = false;

    /**
     * Places a new player piece on an empty point under the touch, counts the placement and
     * reports it as (-1, i). notifyMove runs while the pieces lock is held, so in robotMode the
     * whole of handleMove runs under that lock. An occupied point under the touch is ignored.
     */
    private void placePieceAt(float x, float y) {

        for (int i = 0; i < 24; i++) {
            if (hitRects[i] != null && hitRects[i].contains(x, y)) {
                synchronized (pieces) {
                    if (pieces.get(i) == null) {
                        dragging = false;
                        Piece stone = new Piece(getContext(), Piece.PLAYER, pointRadius, viewWidth, viewHeight);
                        stone.setPosition(points[i]);
                        pieces.put(i, stone);
                        playerPlaced++;
                        if (robotMode && eventListener != null) {
                            eventListener.onScoresUpdated(scores);
                        }
                        notifyMove(-1, i);
                    }
                }
            }
        }
    }

    /**
     * Returns false when some line that holds both from and to has a ROBOT piece on its third
     * point. For example, with robots at 1 and 2 and 0 empty, sliding 1 to 0 shares line (0, 1, 2)
     * with the robot at 2, so it is refused because the move would leave that line two robots
     * again. Points that share no line always pass.
     */
    private boolean isLineClear(int from, int to) {

        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(from) && lines.get(i).contains(to)) {

                for (int j = 0; j < lines.get(i).size(); j++) {

                    if (lines.get(i).get(j) != from && lines.get(i).get(j) != to) {

                        if (pieces.get(lines.get(i).get(j)) != null &&
                                pieces.get(lines.get(i).get(j)).getSide() == Piece.ROBOT) {

                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Runs in robotMode after every reported move. It scores removals, stops if the game is over,
     * and then either keeps the turn with the same side in HIDE when the moved piece completed a
     * mill, or flips the turn. In the flipped case the next state is MOVE only if the side now to
     * move has placed nine.
     */
    private void handleMove(int from, int to) {

        if (pieces != null) {

            // a removed piece scores a point for the side that removed it
            if (from != -1 && to == -1) {

                if (playerTurn) {
                    scores.get(currentUser.getUsername()).setScore(scores.get(currentUser.getUsername()).getScore() + 1);
                } else {
                    scores.get("robot").setScore(scores.get("robot").getScore() + 1);
                }
            }

            if (eventListener != null) {
                eventListener.onScoresUpdated(scores);
            }

            if (checkGameOver()) {
                if (eventListener != null) {
                    eventListener.onWin(scores);
                }
                return;
            }
        }


        if (playerTurn) {

            if (to != -1) {

                // Only the two lines through the destination are checked, so a mill counts only
                // when the piece just placed or moved is part of it. A player piece placed at 4
                // beside player pieces at 3 and 5 fills line (3, 4, 5) and leads to HIDE.
                if (checkAndRemoveMill(jumps.get(to), Piece.PLAYER, true)) {

                    state = TouchState.HIDE;

                } else {

                    playerTurn = false;

                    state = (robotPlaced >= 9) ?
                            TouchState.MOVE
                            : TouchState.TOUCH;
                }

            } else {

                // A removal never forms a mill, so it always passes the turn.
                playerTurn = false;

                state = (robotPlaced >= 9) ?
                        TouchState.MOVE
                        : TouchState.TOUCH;
            }
        } else {
            if (to != -1) {

                if (checkAndRemoveMill(jumps.get(to), Piece.ROBOT, true)) {

                    state = TouchState.HIDE;

                } else {

                    playerTurn = true;

                    state = (playerPlaced >= 9) ?
                            TouchState.MOVE
                            : TouchState.TOUCH;
                }

            } else {

                playerTurn = true;

                state = (playerPlaced >= 9) ?
                        TouchState.MOVE
                        : TouchState.TOUCH;
            }
        }

        if (eventListener != null) {
            eventListener.onTurnChanged(playerTurn, state);
        }

        if (robotMode && !playerTurn) {

            // The no-argument Handler binds to the calling thread's Looper, so handleMove must run
            // on a thread that has one. The robot moves 2200 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    robotTurn();
                }
            }, 2200);
        }
    }

    /**
     * This runs before the turn flips, so side is the one about to move: after a player move it
     * checks the robot. The game ends only once both sides have placed nine, when either side is
     * down to exactly two pieces or the side to move has more than three pieces and no piece with
     * an empty neighbour. The winner's score is set to 9. Every key in pieces must map to a piece,
     * and scores must hold entries for the username and "robot".
     */
    private boolean checkGameOver() {
        int side = (playerTurn) ? Piece.ROBOT : Piece.PLAYER;
        int robot = 0;
        int player = 0;
        int free = 0;

        Set<Integer> keyset = pieces.keySet();

        for (int i : keyset) {

            // counts pieces of the checked side that still have a free neighbour
            if (playerPlaced >= 9 && (pieces.get(i).getSide() == side)) {

                for (int j = 0; j < adjacency.get(i).size(); j++) {

                    if (!pieces.containsKey(adjacency.get(i).get(j))) {

                        free++;
                        break;
                    }
                }
            }

            if (pieces.get(i).getSide() == Piece.PLAYER) {

                player++;

            } else if (pieces.get(i).getSide() == Piece.ROBOT) {

                robot++;
            }
        }

        // A side down to three pieces may fly to any empty point, so it is never blocked.
        if (((side == Piece.PLAYER) ? player : robot) == 3) {

            free = 1;
        }

        // For example, once both sides have placed nine and the player is down to two pieces, the
        // "robot" score becomes 9 and true is returned.
        if ((robot == 2 || player == 2 || free == 0) && playerPlaced >= 9 && robotPlaced >= 9) {

            String winner = "robot";

            if (player == 2) {

                scores.get(winner).setScore(9);

            } else if (robot == 2) {

                String username = currentUser.getUsername();

                scores.get(username).setScore(9);
            }

            if (free == 0) {

                // free is zero only for the side about to move, so if the player has just moved
                // and left the robot blocked, the player is the winner.
                winner = (playerTurn) ? currentUser.getUsername() : "robot";

                scores.get(winner).setScore(9);
            }

            return true;
        }

        return false;
    }

    /**
     * Builds a piece at point i and already stores it in pieces, so the callers' own put writes
     * the same mapping again.
     */
    Piece createPiece(int i, int player) {

        Piece piece = new Piece(getContext(), player, pointRadius, viewWidth, viewHeight);

        piece.setPosition(points[i]);
        pieces.put(i, piece);

        return piece;
    }

    /**
     * Chooses and plays the robot's action for the current state. In HIDE it removes a player
     * piece; otherwise it ranks empty points by how they serve the robot's lines and places on one
     * (TOUCH) or slides a piece to one (MOVE). Within each tier the choice is random.
     */
    void robotTurn() {

        List<Integer> free = new ArrayList<>();
        List<Integer> move = new ArrayList<>();
        List<Integer> one_robot_two = new ArrayList<>();
        List<Integer> one_player = new ArrayList<>();
        List<Integer> two_player = new ArrayList<>();
        List<Integer> robot_and_player = new ArrayList<>();
        List<Integer> robot = new ArrayList<>();
        List<Integer> player_list = new ArrayList<>();

        // Sorts the occupied points by side; the lock is taken per lookup rather than around the
        // whole iteration.
        for (int i : pieces.keySet()) {

            synchronized (pieces) {

                if (pieces.get(i).getSide() == Piece.ROBOT) {

                    robot.add(i);

                } else {

                    player_list.add(i);
                }
            }
        }

        // Removal tiers, in priority order: a player piece on a line with two robots, on a line
        // with a second player piece and no robot, on a line with one robot, and alone on its
        // line. Pieces inside a full player mill are never put in these tiers.
        if (state == TouchState.HIDE) {

            // pick a player piece to remove, preferring lines where the player threatens a mill
            for (int i : lines.keySet()) {

                List<Integer> groupPoint = new ArrayList<>();

                int robotCount = 0;
                int playerCount = 0;

                for (int j : player_list) {

                    if (lines.get(i).contains(j)) {

                        groupPoint.add(j);
                        playerCount++;
                    }
                }

                for (int j : robot) {

                    if (lines.get(i).contains(j)) {
                        robotCount++;
                    }
                }

                if (playerCount == 1 && robotCount == 2) {

                    collectFreePoints(one_robot_two, groupPoint);
                }

                if (playerCount == 2 && robotCount == 0) {

                    collectFreePoints(two_player, groupPoint);
                }

                if (playerCount == 1 && robotCount == 1) {

                    collectFreePoints(robot_and_player, groupPoint);
                }

                if (playerCount == 1 && robotCount == 0) {

                    collectFreePoints(one_player, groupPoint);
                }
            }

            // Only when no tier found a piece does every player piece, including pieces inside
            // mills, become a candidate.
            if (one_robot_two.size() == 0 &&
                    two_player.size() == 0 &&
                    robot_and_player.size() == 0 &&
                    one_player.size() == 0) {

                for (int i : pieces.keySet()) {

                    if (pieces.get(i).getSide() == Piece.PLAYER) {

                        move.add(i);
                    }
                }
            }

            // The removal is finished in the animation callback; in robotMode its notifyMove runs
            // handleMove, which credits the robot.
            if (one_robot_two.size() > 0) {

                int index = one_robot_two.get(random.nextInt(one_robot_two.size()));

                Piece piece = pieces.get(index);

                piece.setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {

                        synchronized (pieces) {
                            clearPendingPieces();
                            pieces.remove(index);
                            notifyMove(index, -1);
                        }
                    }
                });

                piece.start();

            } else if (two_player.size() > 0) {

                int index = two_player.get(random.nextInt(two_player.size()));

                Piece piece = pieces.get(index);

                piece.setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {

                        synchronized (pieces) {
                            clearPendingPieces();
                            pieces.remove(index);
                            notifyMove(index, -1);
                        }
                    }
                });

                piece.start();

            } else if (robot_and_player.size() > 0) {

                int index = robot_and_player.get(random.nextInt(robot_and_player.size()));

                Piece piece = pieces.get(index);

                piece.setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {

                        synchronized (pieces) {
                            clearPendingPieces();
                            pieces.remove(index);
                            notifyMove(index, -1);
                        }
                    }
                });

                piece.start();

            } else if (one_player.size() > 0) {

                int index = one_player.get(random.nextInt(one_player.size()));

                Piece piece = pieces.get(index);

                piece.setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {

                        synchronized (pieces) {
                            clearPendingPieces();
                            pieces.remove(index);
                            notifyMove(index, -1);
                        }
                    }
                });

                piece.start();

            } else if (move.size() > 0) {

                int index = move.get(random.nextInt(move.size()));

                Piece piece = pieces.get(index);

                piece.setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {

                        synchronized (pieces) {
                            clearPendingPieces();
                            pieces.remove(index);
                            notifyMove(index, -1);
                        }
                    }
                });

                piece.start();

            }

            return;
        }

        // collect empty points, preferring lines where the robot can complete or block a mill
        for (int i : lines.keySet()) {

            List<Integer> groupPoint = new ArrayList<>();

            int playerCount = 0;
            int robotCount = 0;

            for (int j : player_list) {

                if (lines.get(i).contains(j)) {
                    playerCount++;
                }
            }

            for (int j : robot) {

                if (lines.get(i).contains(j)) {
                    robotCount++;
                }
            }

            for (int j : lines.get(i)) {

                if (!pieces.keySet().contains(j)) {
                    groupPoint.add(j);
                }
            }

            if (playerCount == 0 && robotCount == 2) {

                addMissingPoints(one_robot_two, groupPoint);
            }

            if (playerCount == 2 && robotCount == 0) {

                addMissingPoints(two_player, groupPoint);
            }

            if (playerCount == 0 && robotCount == 1) {

                addMissingPoints(robot_and_player, groupPoint);
            }

            if (playerCount == 0 && robotCount == 0) {

                addMissingPoints(one_player, groupPoint);
            }
        }

        // free lists every empty point and is the last resort when no line tier applies.
        for (int i = 0; i < 24; i++) {

            if (!pieces.keySet().contains(i)) {

                free.add(i);
            }
        }

        if (state == TouchState.TOUCH) {

            // The count is raised before notifyMove, so the handleMove run inside that call
            // already sees this placement. It is also raised when no point was free.
            robotPlaced++;

            if (one_robot_two.size() > 0) {

                int index = one_robot_two.get(random.nextInt(one_robot_two.size()));

                synchronized (pieces) {
                    pieces.put(index, createPiece(index, Piece.ROBOT));
                    notifyMove(-1, index);
                }

            } else if (two_player.size() > 0) {

                int index = two_player.get(random.nextInt(two_player.size()));

                synchronized (pieces) {
                    pieces.put(index, createPiece(index, Piece.ROBOT));
                    notifyMove(-1, index);
                }

            } else if (robot_and_player.size() > 0) {

                int index = robot_and_player.get(random.nextInt(robot_and_player.size()));

                synchronized (pieces) {
                    pieces.put(index, createPiece(index, Piece.ROBOT));
                    notifyMove(-1, index);
                }

            } else if (one_player.size() > 0) {

                int index = one_player.get(random.nextInt(one_player.size()));

                synchronized (pieces) {
                    pieces.put(index, createPiece(index, Piece.ROBOT));
                    notifyMove(-1, index);
                }

            } else if (free.size() > 0) {

                int index = free.get(random.nextInt(free.size()));

                synchronized (pieces) {
                    pieces.put(index, createPiece(index, Piece.ROBOT));
                    notifyMove(-1, index);
                }
            }

            // Scores are reported after the placement, including when no point was free and
            // nothing was placed.
            if (robotMode && eventListener != null) {
                eventListener.onScoresUpdated(scores);
            }

        } else if (state == TouchState.MOVE) {

            // Shuffling varies tryMove's ordered scan. The robot list is not shuffled, so pieces
            // are tried in the map's key order.
            Collections.shuffle(one_robot_two);
            Collections.shuffle(two_player);
            Collections.shuffle(robot_and_player);
            Collections.shuffle(one_player);
            Collections.shuffle(free);

            boolean moved = false;

            // Only the mill-completing tier passes mill as true, so only those slides have to pass
            // isLineClear.
            if (one_robot_two.size() > 0) {

                moved = tryMove(robot, one_robot_two, true);
            }

            if (!moved) {

                moved = tryMove(robot, two_player, false);
            }

            if (!moved) {

                moved = tryMove(robot, robot_and_player, false);
            }

            if (!moved) {

                moved = tryMove(robot, one_player, false);
            }

            // If no tier yields a move, the method returns without calling notifyMove.
            if (!moved) {

                moved = tryMove(robot, free, false);
            }
        }
    }

    Random random = new Random();

    /**
     * Scans robot pieces in list order. For each piece, the first target that is a neighbour, or
     * any target when the robot has exactly three pieces, is the only one tried; if it passes the
     * mill check, the piece is moved in the map, animated and reported as (r, t), and true is
     * returned. For example, a robot at 4 with targets [1, 7] tries only 1.
     */
    boolean tryMove(List<Integer> robot, List<Integer> targets, boolean mill) {

        Piece piece;

        for (int r : robot) {

            for (int t : targets) {

                // with three pieces left a piece may jump to any point
                if (robot.size() == 3 || adjacency.get(r).contains(t)) {

                    synchronized (pieces) {

                        if ((!mill) || (mill && isLineClear(r, t))) {

                            piece = pieces.get(r);

                            pieces.remove(r);
                            pieces.put(t, piece);

                            piece.moveTo(points[t], true);

                            notifyMove(r, t);

                            return true;
                        }
                    }

                    // only the first reachable target is tried for each piece
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Both this method and clearPendingPieces lock on the static list itself, so adding and
     * clearing do not interleave.
     */
    public void queuePendingPiece(Piece piece) {
        synchronized (pendingPieces) {
            pendingPieces.add(piece);
        }
    }

    public void clearPendingPieces() {
        synchronized (pendingPieces) {
            pendingPieces.clear();
        }
    }

    /**
     * With selectingForMove set, returns a point under the touch that holds a PLAYER piece. Otherwise
     * it returns an empty point under the touch that is adjacent to selectedIndex, or any empty
     * point when the player has exactly three pieces. Returns -1 when nothing matches. hitRects
     * must already be built by onDraw, and in the second mode selectedIndex must be a valid point.
     */
    int findPointAt(float x, float y, boolean selectingForMove) {

        // The number of player pieces decides whether the player may jump to any empty point,
        // which happens at exactly three.
        int count = 0;

        for (int i : pieces.keySet()) {
            if (pieces.get(i).getSide() == Piece.PLAYER) {
                count++;
            }
        }

        for (int i = 0; i < 24; i++) {

            if (hitRects[i].contains(x, y)) {

                if (selectingForMove) {
                    if (pieces.keySet().contains(i)) {

                        if (pieces.get(i).getSide() == Piece.PLAYER) {
                            return i;
                        }
                    }
                } else {
                    if (!pieces.keySet().contains(i)) {

                        if (count == 3) {
                            return i;
                        }

                        if (adjacency.get(selectedIndex).contains(i)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Draws the background, the cached board, every piece except the one being dragged, and then
     * the dragged image at the touch point. The bitmap is built only once; after a later size
     * change it is stretched to the new size through dstRect and is not rebuilt, so points and
     * hitRects keep their first layout.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        initPaints();

        if (canvas != null) {

            canvas.drawColor(Color.WHITE);

            if (viewWidth != 0 && viewHeight != 0) {

                if (boardBitmap == null) {
                    boardBitmap = createBoardBitmap(viewWidth, viewHeight);
                }

                if (srcRect == null) {
                    srcRect = new Rect(0, 0, boardBitmap.getWidth(), boardBitmap.getHeight());
                } else {
                    srcRect.set(0, 0, boardBitmap.getWidth(), boardBitmap.getHeight());
                }

                if (dstRect == null) {
                    dstRect = new RectF(0, 0, viewWidth, viewHeight);
                } else {
                    dstRect.set(0, 0, viewWidth, viewHeight);
                }

                canvas.drawBitmap(boardBitmap, srcRect, dstRect, pointPaint);
            }

            synchronized (pieces) {

                // Iteration runs under the pieces lock, so moves and removals made on other
                // threads cannot change the map in the middle of a frame.
                for (int position : pieces.keySet()) {

                    // The dragged piece is skipped here so that it is drawn only once, at the
                    // finger.
                    if (dragging && selectedIndex == position) {
                        continue;
                    }

                    Piece piece = pieces.get(position);

                    piece.draw(canvas);
                }
            }

            if (dragging && selectedIndex != -1) {
                Drawable draggingImage = ContextCompat.getDrawable(this.getContext(), R.drawable.filled_green_hand_0);
                draggingImage.setBounds(touchX - pointRadius, touchY - pointRadius, touchX + pointRadius, touchY + pointRadius);
                draggingImage.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Always returns true, so touch events are consumed even when it is not the player's turn.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!playerTurn)
            return true;

        float x = event.getX();
        float y = event.getY();

        // ACTION_MOVE has no case below; this update alone makes the dragged image follow the
        // finger.
        touchX = Math.round(x);
        touchY = Math.round(y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state == TouchState.TOUCH) {
                    placePieceAt(x, y);
                } else if (state == TouchState.HIDE) {
                    hidePieceAt(x,y);
                }else if (state == TouchState.MOVE) {

                // Only a PLAYER piece under the finger starts a drag; anything else leaves
                // selectedIndex at -1.
                selectedIndex = findPointAt(x, y, true);

                if (selectedIndex != -1) {
                    dragging = true;
                } else {
                    dragging = false;
                }
            }
            break;

            case MotionEvent.ACTION_UP:
                if (state == TouchState.MOVE && selectedIndex != -1) {
                    // The drop target must be empty and adjacent to the selected point, or any
                    // empty point when the player has three pieces.
                    targetIndex = findPointAt(x, y, false);

                    if (targetIndex != -1 && selectedIndex != -1 && targetIndex != selectedIndex) {

                        dragging = false;

                        synchronized (pieces) {

                            Piece piece = pieces.get(selectedIndex);
                            pieces.remove(selectedIndex);
                            pieces.put(targetIndex, piece);

                            // Player slides pass false to moveTo, while robot slides pass true.
                            piece.moveTo(points[targetIndex], false);

                            // Reported while the lock is still held and before selectedIndex is
                            // reset, so in robotMode handleMove runs inside this block.
                            notifyMove(selectedIndex, targetIndex);

                            selectedIndex = -1;
                            targetIndex = -1;
                        }
                    }
                }

                // Every release in MOVE ends the drag; after a failed drop the piece remains at
                // its original point.
                if (state == TouchState.MOVE) {
                    dragging = false;
                    selectedIndex = -1;
                    targetIndex = -1;
                }
                break;
        }

        return true;
    }

    @Override
    public void setRound(String username, TouchState touchState) {

        // Applies only when robotMode is false. A username that matches the current user gives
        // the player the turn.
        if (!robotMode) {

            state = touchState;

            if (currentUser != null && currentUser.getUsername().equals(username)) {

                playerTurn = true;

            } else {

                playerTurn = false;
            }
        }
    }

    @Override
    public void setRun(boolean run) {

        // A call before the surface exists has no effect, because the thread is only created in
        // surfaceCreated.
        if (gameThread != null) {

            gameThread.setRunning(run);
        }
    }
}
