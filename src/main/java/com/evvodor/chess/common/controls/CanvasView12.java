/*
 * Draws a 24-point board of three nested squares and runs a game in which each side places nine
 * pieces, then slides them, and takes an opposing piece whenever it completes a line of three.
 * Touches are routed by phase: TOUCH places a piece, MOVE drags one of the user's pieces to a free
 * point, and HIDE takes a Piece.ROBOT piece. Each finished action goes through commitMove. That
 * method either hands the move to the GameListener and waits for setRound, or, in robot mode,
 * calls advanceTurn to score, test for the end, choose the next phase and schedule makeRobotMove.
 * The pieces map, keyed by point index, is shared by the touch handlers, the robot and drawing,
 * and every change to it is made while holding its lock. The line, neighbour and point-to-line
 * tables are built once in the constructor and must match the point numbering laid out in
 * createBoardBitmap.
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

import com.evvodor.chess.acount.AccountHelper;
import com.evvodor.chess.common.controls.CanvasView9.GameListener;
import com.evvodor.chess.common.controls.CanvasView9.Point;
import com.evvodor.chess.common.controls.CanvasView9.TouchState;
import com.evvodor.chess.common.data.Score;
import com.evvodor.chess.common.data.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Point indices run from 0 to 23 in every table and array. -1 means "no point": commitMove gets
 * from = -1 for a placement and to = -1 for a removal, and findPointAt returns -1 on a miss.
 */
public class CanvasView12 extends BaseCanvasView implements SurfaceHolder.Callback {

    /**
     * Source of the robot's random picks among candidate points that rank equally.
     */
    Random random;
    // Mill lines, neighbouring points and the mills each point belongs to
    Map<Integer, List<Integer>> mills;
    Map<Integer, List<Integer>> adjacency;
    Map<Integer, List<Integer>> pointMills;
    /**
     * Receives moves, turn changes, scores and the win. It may be null, and every call on it is
     * guarded.
     */
    GameListener eventListener;
    /**
     * Created in surfaceCreated. setRun checks it for null because it can be called before the
     * surface exists.
     */
    private RenderThread renderThread;

    /**
     * user is set only for a logged-in account and stays null otherwise. The tables are filled
     * here, so they are ready before any touch, and registering as the holder's callback lets
     * surfaceCreated start the render thread.
     */
    public CanvasView12(Context context) {
        super(context);
        random = new Random();
        if (AccountHelper.isLoggedIn(context)) {
            user = AccountHelper.getUser(context);
        }
        mills = new HashMap<>();
        adjacency = new HashMap<>();
        pointMills = new HashMap<>();

        initLineTables();
        getHolder().addCallback(this);
    }

    private Paint pointPaint;
    private Paint boardPaint;
    private Paint linePaint;
    private Paint dashPaint;
    private Paint outlinePaint;
    private Paint highlightPaint;
    private int viewWidth;
    private int viewHeight;
    /**
     * borderWidth, pieceRadius and margin are read from resources in createBoardBitmap, so they
     * stay 0 until the first draw with a nonzero view size.
     */
    private int borderWidth;
    private int pieceRadius;
    private int margin;
    /**
     * Built lazily in onDraw and never rebuilt; after a size change the same bitmap is drawn
     * scaled to the new destination rectangle.
     */
    private Bitmap background;
    private Rect srcRect;

    /**
     * Point of the user piece picked on ACTION_DOWN in MOVE phase, or -1 after a release.
     * findPointAt reads it to check that a drop point is a neighbour; it starts at 0, not -1.
     */
    private int selectedPoint;
    private int targetPoint;
    private RectF dstRect;
    /**
     * Centres and touch squares of the 24 points. Both arrays hold nulls until createBoardBitmap
     * runs, which is why the placement and removal handlers check pointBounds for null.
     */
    private Point[] points = new Point[24];
    private RectF[] pointBounds = new RectF[24];
    /**
     * A point is empty exactly when it has no key here; each Piece's owner is Piece.USER or
     * Piece.ROBOT.
     */
    private Map<Integer, Piece> pieces = new HashMap<>();
    /**
     * Last touch position in whole pixels, set on every touch event, including ACTION_MOVE; onDraw
     * uses it to draw the dragged piece under the finger.
     */
    private int touchX;
    private int touchY;
    /**
     * True while the user may act; onTouchEvent ignores all input when it is false.
     */
    private boolean myTurn = false;
    private User user;
    /**
     * Phase of the side whose turn it is: TOUCH places, MOVE slides, HIDE takes a piece after a
     * completed line.
     */
    TouchState phase = TouchState.TOUCH;
    /**
     * When true, advanceTurn settles each move locally and the robot answers. When false, moves
     * are only passed to the listener and turns arrive through setRound.
     */
    private boolean robotMode = false;
    /**
     * Keyed by the user's name and by "robot"; advanceTurn and checkGameOver fetch entries with
     * get and change them in place through setScore.
     */
    private HashMap<String, Score> scores = new HashMap<>();

    /**
     * Every paint uses the same dark colour except boardPaint, the board fill. The stroke width is
     * read once, so the line, outline and highlight strokes all match.
     */
    private void initPaints() {
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.parseColor("#323230"));
        pointPaint.setStyle(Paint.Style.FILL);

        float strokeWidth = getResources().getDimension(2131165516);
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
        // Dashes of 10 px followed by gaps of 20 px, starting at phase 0.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        dashPaint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel, for example 3 px on a 480 dpi screen.
        dashPaint.setStrokeWidth(dpToPx(1, getContext()));

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.parseColor("#323230"));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.parseColor("#323230"));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Scales by densityDpi / 160, the default density. For example, 2 dp at 320 dpi gives 2 * 2 =
     * 4 px. The result is a float and is not rounded.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Besides returning the board image, this fills points and pointBounds and sets borderWidth,
     * margin and pieceRadius. Pieces and touch tests therefore depend on it having run once.
     */
    private Bitmap createBoardBitmap(int w, int h) {
        // RGB_565 keeps no alpha channel and uses 16 bits per pixel.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas background = new Canvas(bitmap);
        Drawable d = androidx.core.content.ContextCompat.getDrawable(getContext(), 2131230869);
        d.setBounds(0, 0, w, h);
        d.draw(background);

        borderWidth = (int) getResources().getDimension(2131165249);
        margin = (int) getResources().getDimension(2131165360);
        int pointRadius = (int) getResources().getDimension(2131165750);
        pieceRadius = (int) getResources().getDimension(2131165260);

        // Both sizes come from the shorter side and are centred in the view. For example, with w =
        // 1080, h = 1600 and a margin of 60, gridSize = 1600? No: min is 1080, so gridSize = 1080
        // - 120 = 960, and the outer square runs from x 60 to 1020 and y 320 to 1280.
        int boardSize = Math.min(w, h) - borderWidth * 2;
        int gridSize = Math.min(w, h) - margin * 2;
        int centerX = w / 2;
        int centerY = h / 2;
        // Integer arithmetic puts the middle square at 70% and the inner square at 40% of the
        // grid. With gridSize 960 these are 672 and 384 px.
        int middleRectSize = (gridSize * 7) / 10;
        int innerRectSize = (gridSize * 2) / 5;

        RectF board = new RectF(centerX - boardSize / 2, centerY - boardSize / 2,
                centerX + boardSize / 2, centerY + boardSize / 2);
        // The corner radius is half the border width.
        background.drawRoundRect(board, borderWidth / 2, borderWidth / 2, boardPaint);

        Rect outerRect = new Rect(centerX - gridSize / 2, centerY - gridSize / 2, centerX + gridSize / 2, centerY + gridSize / 2);
        background.drawRect(outerRect, linePaint);

        Rect middleRect = new Rect(centerX - middleRectSize / 2, centerY - middleRectSize / 2, centerX + middleRectSize / 2, centerY + middleRectSize / 2);
        background.drawRect(middleRect, linePaint);

        Rect innerRect = new Rect(centerX - innerRectSize / 2, centerY - innerRectSize / 2, centerX + innerRectSize / 2, centerY + innerRectSize / 2);
        background.drawRect(innerRect, linePaint);

        background.drawLine(outerRect.left, outerRect.top, innerRect.left, innerRect.top, linePaint);
        background.drawLine(outerRect.right, outerRect.top, innerRect.right, innerRect.top, linePaint);

        background.drawLine(outerRect.left, outerRect.bottom, innerRect.left, innerRect.bottom, linePaint);
        background.drawLine(outerRect.right, outerRect.bottom, innerRect.right, innerRect.bottom, linePaint);

        // Four half-lines join each side's midpoint on the outer square to the inner square
        // through the middle square, leaving the centre open.
        background.drawLine(outerRect.left, centerY, innerRect.left, centerY, linePaint);
        background.drawLine(outerRect.right, centerY, innerRect.right, centerY, linePaint);

        background.drawLine(centerX, outerRect.top, centerX, innerRect.top, linePaint);
        background.drawLine(centerX, outerRect.bottom, centerX, innerRect.bottom, linePaint);

        // Points are numbered row by row from the top, left to right. Rows 0-2, 3-5 and 6-8 lie
        // above the centre, 9-14 form the centre row, and 15-17, 18-20 and 21-23 lie below it;
        // initLineTables relies on this order.
        points[0] = new Point(outerRect.left, outerRect.top);
        points[1] = new Point(centerX, outerRect.top);
        points[2] = new Point(outerRect.right, outerRect.top);

        points[3] = new Point(middleRect.left, middleRect.top);
        points[4] = new Point(centerX, middleRect.top);
        points[5] = new Point(middleRect.right, middleRect.top);

        points[6] = new Point(innerRect.left, innerRect.top);
        points[7] = new Point(centerX, innerRect.top);
        points[8] = new Point(innerRect.right, innerRect.top);


        points[9] = new Point(outerRect.left, centerY);
        points[10] = new Point(middleRect.left, centerY);
        points[11] = new Point(innerRect.left, centerY);
        points[12] = new Point(innerRect.right, centerY);
        points[13] = new Point(middleRect.right, centerY);
        points[14] = new Point(outerRect.right, centerY);


        points[15] = new Point(innerRect.left, innerRect.bottom);
        points[16] = new Point(centerX, innerRect.bottom);
        points[17] = new Point(innerRect.right, innerRect.bottom);

        points[18] = new Point(middleRect.left, middleRect.bottom);
        points[19] = new Point(centerX, middleRect.bottom);
        points[20] = new Point(middleRect.right, middleRect.bottom);

        points[21] = new Point(outerRect.left, outerRect.bottom);
        points[22] = new Point(centerX, outerRect.bottom);
        points[23] = new Point(outerRect.right, outerRect.bottom);

        // Each point gets a dot of pointRadius and a larger square touch area.
        for (int i = 0; i < 24; i++) {
            RectF rect = new RectF(
                    points[i].getX() - pointRadius,
                    points[i].getY() - pointRadius,
                    points[i].getX() + pointRadius,
                    points[i].getY() + pointRadius);
            background.drawOval(rect, pointPaint);
            // the touch area of a point is a bit larger than a piece
            rect.set(points[i].getX() - Math.round(pieceRadius * 1.2),
                    points[i].getY() - Math.round(pieceRadius * 1.2),
                    points[i].getX() + Math.round(pieceRadius * 1.2),
                    points[i].getY() + Math.round(pieceRadius * 1.2));
            // The RectF drawn as the dot is reset before it is stored, so pointBounds holds only
            // the touch square. With pieceRadius 40, the half-width is round(48.0) = 48, giving a
            // 96 px square.
            pointBounds[i] = rect;
        }

        return bitmap;
    }

    /**
     * This is the single exit for every placement, move and removal by either side.
     */
    private void commitMove(int from, int to) {
        if (robotMode) {
            advanceTurn(from, to);
        } else {
            // Online play: input stays blocked until setRound hands the turn back.
            myTurn = false;
            if (eventListener != null) {
                // The phase is sent with the points, so the receiver can tell a placement (-1,
                // to), a move, or a removal (from, -1).
                eventListener.onMove(phase, from, to);
            }
        }
    }

    /**
     * Settles one action in robot mode. It credits removals, reports scores, stops on game end,
     * then either keeps the same side in HIDE after a completed line or passes the turn with a
     * phase chosen from the next side's placement count. myTurn still names the side that just
     * acted until the flip below.
     */
    private void advanceTurn(int from, int to) {
        if (pieces != null) {
            // A removal gives one point to the side that made it.
            if (from != -1 && to == -1) {
                if (myTurn) {
                    scores.get(user.getUsername()).setScore(scores.get(user.getUsername()).getScore() + 1);
                } else {
                    scores.get("robot").setScore(scores.get("robot").getScore() + 1);
                }
            }
            if (eventListener != null) {
                eventListener.onScoresUpdated(scores);
            }
            // At game end the method returns before any phase change or robot scheduling, so play
            // stops.
            if (checkGameOver()) {
                if (eventListener != null) {
                    eventListener.onWin(scores);
                }
                return;
            }
        }
        if (myTurn) {
            // The short-circuit means a removal (to = -1) never tests for a line, so the turn
            // always passes after a capture. A placement or move that completes a line keeps the
            // same side in HIDE, and checkMill queues the three pieces for animation.
            if (to == -1 || !checkMill(pointMills.get(to), Piece.USER, true)) {
                myTurn = false;


                // The next side's own placement count decides its phase. For example, robotPlaced
                // 9 gives MOVE, and robotPlaced 8 gives TOUCH.
                if (robotPlaced >= 9) {
                    phase = TouchState.MOVE;
                } else {
                    phase = TouchState.TOUCH;
                }
            } else {
                phase = TouchState.HIDE;
            }
        } else {
            if (to == -1 || !checkMill(pointMills.get(to), Piece.ROBOT, true)) {
                myTurn = true;
                if (userPlaced >= 9) {
                    phase = TouchState.MOVE;
                } else {
                    phase = TouchState.TOUCH;
                }
            } else {
                phase = TouchState.HIDE;
            }
        }

        if (eventListener != null)
            eventListener.onTurnChanged(myTurn, phase);

        // The robot acts 1.2 s later. The no-argument Handler posts to the looper of the calling
        // thread. If the robot stays in HIDE after completing a line, myTurn is still false, so it
        // is scheduled again to take a piece.
        if (robotMode && !myTurn) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    makeRobotMove();
                }
            }, 1200);

        }
    }

    /**
     * Places a user piece on the empty point whose touch square holds the finger; occupied points
     * ignore the touch.
     */
    private void placeOnTouch(float x, float y) {
        for (int i = 0; i < 24; i++) {
            if (pointBounds[i] != null && pointBounds[i].contains(x, y)) {
                synchronized (pieces) {
                    if (pieces.get(i) == null) {
                        dragging = false;
                        Piece piece = new Piece(getContext(), Piece.USER, pieceRadius, viewWidth, viewHeight);
                        piece.setPosition(points[i]);
                        pieces.put(i, piece);
                        // Counted before commitMove, so advanceTurn and checkGameOver see this
                        // placement.
                        ++userPlaced;

                        if (robotMode && eventListener != null) {
                            eventListener.onScoresUpdated(scores);
                        }

                        commitMove(-1, i);
                    }
                }
            }
        }
    }


    /**
     * The side to move next is the one not named by myTurn. The game can only end once both sides
     * have placed nine pieces. It ends when either side is down to two pieces or when the side to
     * move has more than three pieces and none with a free neighbour. The winner's score is set
     * to 9.
     */
    private boolean checkGameOver() {
        String robot = "robot";
        int sideToMove = Piece.ROBOT;
        if (!myTurn) {
            user.getUsername();
            sideToMove = Piece.USER;
        }
        int userCount = 0;
        int robotCount = 0;
        int movablePieces = 0;
        // One pass counts both sides' pieces and, once the user has placed nine, how many pieces
        // of the side to move have at least one empty neighbour.
        for (int position : pieces.keySet()) {

            // count the pieces of the side to move that still have a free neighbour
            if (userPlaced >= 9 && pieces.get(position).getOwner() == sideToMove) {
                for (int j = 0; j < adjacency.get(position).size(); j++) {
                    if (!pieces.containsKey(adjacency.get(position).get(j))) {
                        movablePieces++;
                        break;
                    }
                }
            }
            if (pieces.get(position).getOwner() == Piece.USER)
                userCount += 1;
            else if (pieces.get(position).getOwner() == Piece.ROBOT)
                robotCount += 1;

        }
        // A side down to three pieces may fly to any empty point, so it is never blocked.
        if ((sideToMove == Piece.USER ? userCount : robotCount) == 3) {
            movablePieces = 1;
        }
        // For example, with both sides at nine placements and the user down to two pieces, the
        // robot's score is set to 9 and the method returns true.
        if (((robotCount == 2 || userCount == 2) || movablePieces == 0)
                && (userPlaced >= 9
                && robotPlaced >= 9)) {
            String winnerName = robot;
            if (userCount == 2) {
                scores.get("robot").setScore(9);
            } else if (robotCount == 2) {
                scores.get(user.getUsername()).setScore(9);
            }
            // A blocked side loses. If myTurn is true, the user just acted and the robot is
            // blocked, so the user wins; otherwise winnerName stays "robot".
            if (movablePieces == 0) {
                if (myTurn) {
                    winnerName = user.getUsername();
                }
                scores.get(winnerName).setScore(9);
            }
            return true;
        }
        return false;
    }

    /**
     * Only robot pieces can be taken. The turn advances straight away, with the piece out of the
     * map while the move is told, so the game-over check no longer counts it. It leaves the map
     * for good when its removal animation ends.
     */
    private void removePieceOnTouch(float x, float y) {
        for (int i = 0; i < 24; i++) {
            if (pointBounds[i] != null && pointBounds[i].contains(x, y)) {
                if (pieces.get(i) == null
                        || pieces.get(i).getOwner() != Piece.ROBOT) {
                    continue;
                }
                // remove
                final int pieceIndex = i;
                // When the removal animation ends, the pending highlight list is cleared and the
                // piece leaves the map under its lock.
                pieces.get(i).setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        synchronized (pieces) {
                            dragging = false;
                            clearAnimations();
                            pieces.remove(pieceIndex);

                        }
                    }
                });
                pieces.get(i).startAnimation();
                pieces.get(i).setState(Piece.SELECTED);
                synchronized (pieces) {
                    Piece removing = pieces.remove(i);
                    commitMove(i, -1);
                    pieces.put(i, removing);
                }

            }

        }
    }


    /**
     * Appends each element of list2 not already in list1, changing list1 in place and returning
     * it, so a point shared by several lines is listed once.
     */
    List<Integer> addAllUnique(List<Integer> list1, List<Integer> list2) {
        for (Integer a : list2) {
            if (!list1.contains(a)) {
                list1.add(a);
            }
        }
        return list1;
    }

    /**
     * The pending list is a static field of CanvasView9, so it is shared with every view that uses
     * it; each access locks the list itself.
     */
    public void queueAnimation(Piece piece) {
        synchronized (CanvasView9.pendingPieces) {
            CanvasView9.pendingPieces.add(piece);
        }
    }

    public void clearAnimations() {
        synchronized (CanvasView9.pendingPieces) {
            CanvasView9.pendingPieces.clear();
        }
    }

    /**
     * Creates a piece at point i and stores it in pieces; the callers already hold the pieces
     * lock.
     */
    Piece createPiece(int i, int owner) {
        Piece piece = new Piece(getContext(), owner, pieceRadius, viewWidth, viewHeight);
        piece.setPosition(points[i]);
        pieces.put(i, piece);
        return piece;
    }

    /**
     * Keeps only the user pieces that are not part of a full user line. removePiece is false, so
     * nothing is queued for animation. A point on two qualifying lines is added twice, which
     * doubles its chance of being drawn.
     */
    private List<Integer> collectUnblockedPoints(List<Integer> collection, List<Integer> positions) {
        for (int index : positions) {
            boolean isBlocked = checkMill(pointMills.get(index), Piece.USER, false);
            if (!isBlocked) {
                collection.add(index);
            }
        }
        return collection;
    }

    /**
     * True from a press on one of the user's pieces until its release; onDraw then skips that
     * piece at its point and draws it at the finger.
     */
    boolean dragging = false;
    /**
     * Placement counts per side. Nine switches that side to MOVE in advanceTurn, and checkGameOver
     * needs both counts at nine.
     */
    int userPlaced = 0;
    int robotPlaced = 0;

    /**
     * The robot's turn. It splits the pieces by owner, then either places or moves a piece, or, in
     * HIDE, picks a user piece to take. Each branch ranks candidate points by how the lines
     * through them are filled and acts on the first non-empty list.
     */
    void makeRobotMove() {
        List<Integer> robotPieces = new ArrayList<>();
        List<Integer> userPieces = new ArrayList<>();
        for (int i : pieces.keySet()) {
            synchronized (pieces) {
                if (pieces.get(i).getOwner() == Piece.ROBOT) {
                    robotPieces.add(i);
                } else {
                    userPieces.add(i);
                }
            }
        }

        if (phase != TouchState.HIDE) {
            List<Integer> robotMillPoints = new ArrayList<>();
            List<Integer> userMillPoints = new ArrayList<>();
            List<Integer> robotLinePoints = new ArrayList<>();
            List<Integer> emptyLinePoints = new ArrayList<>();
            List<Integer> anyPoints = new ArrayList<>();


            for (int i : mills.keySet()) {
                List<Integer> linePoints = new ArrayList<>();

                int userCount = 0, robotCount = 0;
                for (int k : userPieces) {
                    if (mills.get(i).contains(k)) ++userCount;
                }
                for (int k : robotPieces) {
                    if (mills.get(i).contains(k)) ++robotCount;
                }

                for (int k : mills.get(i)) {
                    if (!pieces.keySet().contains(k)) {
                        linePoints.add(k);
                    }
                }
                if (userCount == 0 && robotCount == 2) {
                    addAllUnique(robotMillPoints, linePoints);
                }
                if (userCount == 2 && robotCount == 0) {
                    addAllUnique(userMillPoints, linePoints);
                }
                if (userCount == 0 && robotCount == 1) {
                    addAllUnique(robotLinePoints, linePoints);
                }
                if (userCount == 0 && robotCount == 0) {
                    addAllUnique(emptyLinePoints, linePoints);
                }
            }


            // Fallback: every empty point on the board.
            for (int i = 0; i < 24; i++) {
                if (!pieces.keySet().contains(i)) {
                    anyPoints.add(i);
                }
            }

            if (phase == TouchState.TOUCH) {
                int p = 0;
                // Counted before commitMove runs, so advanceTurn sees this placement.
                ++robotPlaced;

                // The priority is to complete a robot line, then block a user line that has two
                // pieces, then extend a robot line, then start in an empty line, and finally any
                // free point.
                if (robotMillPoints.size() > 0) {
                    p = robotMillPoints.get(random.nextInt(robotMillPoints.size()));
                    synchronized (pieces) {
                        pieces.put(p, createPiece(p, Piece.ROBOT));
                        commitMove(-1, p);
                    }
                } else if (userMillPoints.size() > 0) {
                    p = userMillPoints.get(random.nextInt(userMillPoints.size()));
                    synchronized (pieces) {
                        pieces.put(p, createPiece(p, Piece.ROBOT));
                        commitMove(-1, p);
                    }
                } else if (robotLinePoints.size() > 0) {
                    p = robotLinePoints.get(random.nextInt(robotLinePoints.size()));
                    synchronized (pieces) {
                        pieces.put(p, createPiece(p, Piece.ROBOT));
                        commitMove(-1, p);
                    }
                } else if (emptyLinePoints.size() > 0) {
                    p = emptyLinePoints.get(random.nextInt(emptyLinePoints.size()));
                    synchronized (pieces) {
                        pieces.put(p, createPiece(p, Piece.ROBOT));
                        commitMove(-1, p);
                    }
                } else if (anyPoints.size() > 0
                ) {
                    p = anyPoints.get(random.nextInt(anyPoints.size()));
                    synchronized (pieces) {
                        pieces.put(p, createPiece(p, Piece.ROBOT));
                        commitMove(-1, p);
                    }
                }

                if (robotMode && eventListener != null) {
                    eventListener.onScoresUpdated(scores);
                }
            } else if (phase == TouchState.MOVE) {
                // Shuffling makes the first-match search in tryMove pick among equal candidates at
                // random.
                Collections.shuffle(robotMillPoints);
                Collections.shuffle(userMillPoints);
                Collections.shuffle(robotLinePoints);
                Collections.shuffle(emptyLinePoints);
                Collections.shuffle(anyPoints);

                boolean moved = false;

                // Only the robot-line targets are checked with isSafeMove, since the piece moved
                // must not come from the line it is meant to complete.
                if (robotMillPoints.size() > 0) {
                    moved = tryMove(robotPieces, robotMillPoints, true);
                }
                if (!moved) {
                    moved = tryMove(robotPieces, userMillPoints, false);
                }
                if (!moved) {
                    moved = tryMove(robotPieces, robotLinePoints, false);
                }
                if (!moved) {
                    moved = tryMove(robotPieces, emptyLinePoints, false);
                }
                if (!moved) {
                    moved = tryMove(robotPieces, anyPoints, false);
                }
            }
        } else {
            // HIDE branch: here each list holds user pieces to take rather than empty points.
            List<Integer> robotMillPoints = new ArrayList<>();
            List<Integer> userMillPoints = new ArrayList<>();
            List<Integer> robotLinePoints = new ArrayList<>();
            List<Integer> userLinePoints = new ArrayList<>();
            List<Integer> anyPoints = new ArrayList<>();
            for (int i : mills.keySet()) {
                List<Integer> linePoints = new ArrayList<>();

                int userCount = 0, robotCount = 0;
                // Here linePoints collects the user pieces on the line, not its empty points.
                for (int k : userPieces) {
                    if (mills.get(i).contains(k)) {
                        linePoints.add(k);
                        ++userCount;
                    }
                }
                for (int k : robotPieces) {
                    if (mills.get(i).contains(k)) ++robotCount;
                }

                // Ranking for the capture: first a user piece blocking a line that holds two robot
                // pieces, then one of a user pair with no robot piece, then a user piece sharing a
                // line with one robot piece, then a lone user piece on its line.
                if (userCount == 1 && robotCount == 2) {
                    collectUnblockedPoints(robotMillPoints, linePoints);
                }
                if (userCount == 2 && robotCount == 0) {
                    collectUnblockedPoints(userMillPoints, linePoints);
                }
                if (userCount == 1 && robotCount == 1) {
                    collectUnblockedPoints(robotLinePoints, linePoints);
                }
                if (userCount == 1 && robotCount == 0) {
                    collectUnblockedPoints(userLinePoints, linePoints);
                }
            }

            // Only when no ranked candidate exists may any user piece be taken, including one in a
            // full line.
            if (robotMillPoints.size() == 0 && userMillPoints.size() == 0 && robotLinePoints.size() == 0 && userLinePoints.size() == 0) {
                for (int i : pieces.keySet()) {
                    if (pieces.get(i).getOwner() == Piece.USER) {
                        anyPoints.add(i);
                    }

                }
            }

            int p = 0;
            // remove a user piece from the first non-empty candidate list
            if (robotMillPoints.size() > 0) {
                p = robotMillPoints.get(random.nextInt(robotMillPoints.size()));
                final int point = p;
                // Unlike the user's capture, the robot commits only when the animation ends, so
                // the piece is already out of the map when advanceTurn runs.
                pieces.get(p).setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        synchronized (pieces) {
                            clearAnimations();
                            pieces.remove(point);
                            commitMove(point, -1);
                        }
                    }
                });
                pieces.get(p).startAnimation();
            } else if (userMillPoints.size() > 0) {
                p = userMillPoints.get(random.nextInt(userMillPoints.size()));
                final int point = p;
                pieces.get(p).setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        synchronized (pieces) {
                            clearAnimations();
                            pieces.remove(point);
                            commitMove(point, -1);
                        }
                    }
                });
                pieces.get(p).startAnimation();
            } else if (robotLinePoints.size() > 0) {
                p = robotLinePoints.get(random.nextInt(robotLinePoints.size()));
                final int point = p;
                pieces.get(p).setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        synchronized (pieces) {
                            clearAnimations();
                            pieces.remove(point);
                            commitMove(point, -1);
                        }
                    }
                });
                pieces.get(p).startAnimation();
            } else if (userLinePoints.size() > 0) {
                p = userLinePoints.get(random.nextInt(userLinePoints.size()));
                final int point = p;
                pieces.get(p).setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        synchronized (pieces) {
                            clearAnimations();
                            pieces.remove(point);
                            commitMove(point, -1);
                        }
                    }
                });
                pieces.get(p).startAnimation();
            } else if (anyPoints.size() > 0) {
                p = anyPoints.get(random.nextInt(anyPoints.size()));
                final int point = p;
                pieces.get(p).setAnimationListener(new Piece.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        synchronized (pieces) {
                            clearAnimations();
                            pieces.remove(point);
                            commitMove(point, -1);
                        }
                    }
                });
                pieces.get(p).startAnimation();
            }

        }

    }

    private boolean isSafeMove(int selectedPoint, int nearestPoint) {
        for (int i = 0; i < mills.size(); i++) {
            if (mills.get(i).contains(selectedPoint) && mills.get(i).contains(nearestPoint)) {
                for (int j = 0; j < mills.get(i).size(); j++) {
                    if (mills.get(i).get(j) != selectedPoint
                            && mills.get(i).get(j) != nearestPoint
                            && pieces.get(mills.get(i).get(j)) != null
                            && pieces.get(mills.get(i).get(j)).getOwner() == Piece.ROBOT) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Moves the first robot piece found that can reach a point of targets. Unless the robot
     * has exactly three pieces, the target must be adjacent. Returns whether a move was made.
     */
    boolean tryMove(List<Integer> robotPieces, List<Integer> targets, boolean checkMill) {

        int selectedPoint = 0;
        boolean moved = false;
        for (int j : robotPieces) {
            // Only the first reachable target of each piece is examined. The break after the lock
            // leaves the target loop whether or not the move was made, so a refused target sends
            // the search on to the next robot piece.
            for (int i : targets) {
                // with three pieces left a piece may jump anywhere
                if (robotPieces.size() != 3) {
                    if (!adjacency.get(j).contains(i)) {
                        continue;
                    }
                }
                synchronized (pieces) {
                    if ((checkMill
                            && isSafeMove(j, i)
                    ) || !checkMill
                    ) {

                        selectedPoint = j;
                        Piece piece = pieces.get(selectedPoint);
                        pieces.remove(selectedPoint);
                        pieces.put(i, piece);
                        // The map is updated before commitMove, so advanceTurn's line check finds
                        // the piece at its new point.
                        piece.moveTo(points[i], true);
                        commitMove(selectedPoint, i);
                        moved = true;
                    }
                }
                break;
            }

            if (moved) {
                break;
            }

        }
        return moved;
    }

    /**
     * With selectingForMove true, returns the point of a user piece under the finger. With false,
     * returns an empty point under the finger that neighbours selectedPoint, or any empty point
     * once the user has exactly three pieces. Returns -1 otherwise.
     */
    int findPointAt(float x, float y, boolean selectingForMove) {
        int userPieceCount = 0;
        for (int i : pieces.keySet()) {
            if (pieces.get(i).getOwner() == Piece.USER) ++userPieceCount;
        }
        for (int i = 0; i < 24; i++) {
            if (pointBounds[i].contains(x, y)) {
                if (selectingForMove && pieces.keySet().contains(i)) {
                    if (pieces.get(i).getOwner() == Piece.USER) {
                        return i;
                    }
                } else if (!selectingForMove && !pieces.keySet().contains(i)) {
                    if (userPieceCount == 3) {
                        return i;
                    }
                    if (adjacency.get(selectedPoint).contains(i)) {
                        return i;
                    }
                }

            }
        }
        return -1;
    }

    private boolean checkMill(List<Integer> nearestPointMills, int attackerId, boolean removePiece) {
        for (int i : nearestPointMills) {
            int count = 0;
            for (int j : mills.get(i)) {
                if (pieces.get(j) != null && pieces.get(j).getOwner() == attackerId)
                    ++count;
            }
            if (count == 3) {
                if (removePiece) {
                    clearAnimations();
                    for (int j : mills.get(i)) {
                        queueAnimation(pieces.get(j));
                    }
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Twenty lines of three: 0-7 run across, 8-15 run down, and 16-19 are the corner diagonals
     * drawn in createBoardBitmap.
     */
    private void initLineTables() {
        mills.put(0, Arrays.asList(0, 1, 2));
        mills.put(1, Arrays.asList(3, 4, 5));
        mills.put(2, Arrays.asList(6, 7, 8));
        mills.put(3, Arrays.asList(9, 10, 11));
        mills.put(4, Arrays.asList(12, 13, 14));
        mills.put(5, Arrays.asList(15, 16, 17));
        mills.put(6, Arrays.asList(18, 19, 20));
        mills.put(7, Arrays.asList(21, 22, 23));
        mills.put(8, Arrays.asList(0, 9, 21));
        mills.put(9, Arrays.asList(3, 10, 18));
        mills.put(10, Arrays.asList(6, 11, 15));
        mills.put(11, Arrays.asList(1, 4, 7));
        mills.put(12, Arrays.asList(16, 19, 22));
        mills.put(13, Arrays.asList(8, 12, 17));
        mills.put(14, Arrays.asList(5, 13, 20));
        mills.put(15, Arrays.asList(2, 14, 23));
        mills.put(16, Arrays.asList(0, 3, 6));
        mills.put(17, Arrays.asList(15, 18, 21));
        mills.put(18, Arrays.asList(2, 5, 8));
        mills.put(19, Arrays.asList(17, 20, 23));

        // Neighbours are the next points along a line, including the diagonal steps such as 0 to
        // 3. Each link is listed from both ends.
        adjacency.put(0, Arrays.asList(1, 3, 9));
        adjacency.put(1, Arrays.asList(0, 2, 4));
        adjacency.put(2, Arrays.asList(1, 5, 14));
        adjacency.put(3, Arrays.asList(0, 4, 6, 10));
        adjacency.put(4, Arrays.asList(1, 3, 5, 7));
        adjacency.put(5, Arrays.asList(2, 4, 8, 13));
        adjacency.put(6, Arrays.asList(3, 7, 11));
        adjacency.put(7, Arrays.asList(4, 6, 8));
        adjacency.put(8, Arrays.asList(5, 7, 12));
        adjacency.put(9, Arrays.asList(0, 10, 21));
        adjacency.put(10, Arrays.asList(3, 9, 11, 18));
        adjacency.put(11, Arrays.asList(6, 10, 15));
        adjacency.put(12, Arrays.asList(8, 13, 17));
        adjacency.put(13, Arrays.asList(5, 12, 14, 20));
        adjacency.put(14, Arrays.asList(2, 13, 23));
        adjacency.put(15, Arrays.asList(11, 16, 18));
        adjacency.put(16, Arrays.asList(15, 17, 19));
        adjacency.put(17, Arrays.asList(12, 16, 20));
        adjacency.put(18, Arrays.asList(10, 15, 19, 21));
        adjacency.put(19, Arrays.asList(16, 18, 20, 22));
        adjacency.put(20, Arrays.asList(13, 17, 19, 23));
        adjacency.put(21, Arrays.asList(9, 18, 22));
        adjacency.put(22, Arrays.asList(19, 21, 23));
        adjacency.put(23, Arrays.asList(14, 20, 22));

        pointMills.put(0, Arrays.asList(0, 8, 16));
        pointMills.put(1, Arrays.asList(0, 11));
        pointMills.put(2, Arrays.asList(0, 15, 18));
        pointMills.put(3, Arrays.asList(1, 9, 16));
        pointMills.put(4, Arrays.asList(1, 11));
        pointMills.put(5, Arrays.asList(1, 14, 18));
        pointMills.put(6, Arrays.asList(2, 10, 16));
        pointMills.put(7, Arrays.asList(2, 11));
        pointMills.put(8, Arrays.asList(2, 13, 18));
        pointMills.put(9, Arrays.asList(3, 8));
        pointMills.put(10, Arrays.asList(3, 9));
        pointMills.put(11, Arrays.asList(3, 10));
        pointMills.put(12, Arrays.asList(4, 13));
        pointMills.put(13, Arrays.asList(4, 14));
        pointMills.put(14, Arrays.asList(4, 15));
        pointMills.put(15, Arrays.asList(5, 10, 17));
        pointMills.put(16, Arrays.asList(5, 12));
        pointMills.put(17, Arrays.asList(5, 13, 19));
        pointMills.put(18, Arrays.asList(6, 9, 17));
        pointMills.put(19, Arrays.asList(6, 12));
        pointMills.put(20, Arrays.asList(6, 14, 19));
        pointMills.put(21, Arrays.asList(7, 8, 17));
        pointMills.put(22, Arrays.asList(7, 12));
        pointMills.put(23, Arrays.asList(7, 15, 19));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Must run first, because createBoardBitmap and the bitmap draw below use pointPaint and
        // boardPaint.
        initPaints();
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);

            // Sizes stay 0 until onSizeChanged, so the board is skipped until then.
            if (viewWidth != 0 && viewHeight != 0) {
                if (background == null) {
                    background = createBoardBitmap(viewWidth, viewHeight);
                }
                if (srcRect == null) {
                    srcRect = new Rect(0, 0, background.getWidth(), background.getHeight());
                } else {
                    srcRect.set(0, 0, background.getWidth(), background.getHeight());
                }

                if (dstRect == null) {
                    dstRect = new RectF(0, 0, viewWidth, viewHeight);
                } else {
                    dstRect.set(0, 0, viewWidth, viewHeight);
                }
                canvas.drawBitmap(background, srcRect, dstRect, pointPaint);
            }

            synchronized (pieces) {
                for (int i : pieces.keySet()) {
                    if (!(dragging && selectedPoint == i)) {
                        pieces.get(i).draw(canvas);
                    }
                }
            }

            // the dragged piece follows the finger
            if (dragging && selectedPoint != -1) {
                Drawable d = androidx.core.content.ContextCompat.getDrawable(getContext(), 2131230882);
                d.setBounds(touchX - pieceRadius, touchY - pieceRadius, touchX + pieceRadius, touchY + pieceRadius);
                d.draw(canvas);
            }


        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only records the size; the board is built on the next onDraw.
        viewWidth = width;
        viewHeight = height;
    }

    public void setMode(int gameMode) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when ignored.
        if (!myTurn) return true;
        float x = event.getX();
        float y = event.getY();

        touchX = Math.round(x);
        touchY = Math.round(y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (phase == TouchState.TOUCH) {
                    placeOnTouch(x, y);
                    break;
                } else if (phase == TouchState.HIDE) {
                    removePieceOnTouch(x, y);
                    break;
                } else if (phase == TouchState.MOVE) {
                    // Arms a drag only when the press lands on one of the user's own pieces.
                    selectedPoint = findPointAt(x, y, true);
                    if (selectedPoint != -1) {
                        dragging = true;
                    } else {
                        dragging = false;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Nothing else to do: touchX and touchY were already updated above, so the dragged
                // piece follows the finger.
                break;
            case MotionEvent.ACTION_UP:
                if (phase == TouchState.MOVE) {
                    if (selectedPoint != -1) {
                        targetPoint = findPointAt(x, y, false);
                        // The drop counts only on a free neighbouring point, or any free point
                        // when the user has three pieces.
                        if (targetPoint != -1 && selectedPoint != -1 && targetPoint != selectedPoint) {
                            dragging = false;
                            synchronized (pieces) {
                                Piece piece = pieces.get(selectedPoint);
                                pieces.remove(selectedPoint);
                                pieces.put(targetPoint, piece);
                                // The map is updated before commitMove, so advanceTurn's line
                                // check sees the piece at the target.
                                piece.moveTo(points[targetPoint], false);
                                commitMove(selectedPoint, targetPoint);

                                selectedPoint = -1;
                                targetPoint = -1;
                            }
                        }
                    }

                }
                // Runs after every release in MOVE phase, including a refused drop, so the piece
                // is drawn at its own point again. It is skipped if commitMove has already changed
                // the phase.
                if (phase == TouchState.MOVE) {
                    dragging = false;
                    selectedPoint = -1;
                    targetPoint = -1;
                }

                break;
        }
        return true;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts a new render thread each time a surface is created.
        renderThread = new RenderThread(this);
        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the running flag of the thread started in surfaceCreated.
        renderThread.setRunning(false);
    }

    @Override
    public void setRun(boolean run) {
        if (renderThread != null)
            renderThread.setRunning(run);
    }

    @Override
    public void setEvnets(GameListener event) {
        this.eventListener = event;
    }

    public GameListener getEvnets() {
        return eventListener;
    }

    @Override
    public void setRound(String playerName, TouchState touchState) {
        if (!robotMode) {
            phase = touchState;
            myTurn = user != null && user.getUsername().equals(playerName);
        }
    }
}
