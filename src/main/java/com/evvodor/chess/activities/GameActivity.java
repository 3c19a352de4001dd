/*
 * Hosts a chess match on a libGDX view, either locally against a person or the computer, or online
 * over a Socket.IO connection. Engine callbacks and socket events never act directly: they are
 * wrapped into Messages for uiHandler or networkHandler, so the work runs on the main thread.
 * Online, the order is: screen ready, socket connect, login emitted, then the server's login reply
 * picks invite, direct challenge or matchmaking, a join response sets up the board, and moves flow
 * both ways. The flags destroyed, joined, active and gameOver are shared by handlers and delayed
 * tasks and gate every send and dialog. A finished game ends in a timed game-over dialog plus
 * local grid statistics or leaderboard points.
 */
package com.evvodor.chess.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.fasterxml.jackson.core.JsonProcessingException;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnSuccessListener;
import com.evvodor.chess.R;
import com.evvodor.chess.adapters.ChatAdapter;
import com.evvodor.chess.common.AppSettings;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.GameSoundPlayer;

import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.messages.AcceptGameMessage;
import com.evvodor.chess.common.messages.BaseMessage;
import com.evvodor.chess.common.messages.ChatMessage;
import com.evvodor.chess.common.messages.CreateChessMessage;
import com.evvodor.chess.common.messages.DefaultChatMessage;
import com.evvodor.chess.common.messages.LeftMessage;
import com.evvodor.chess.common.messages.Move;
import com.evvodor.chess.common.messages.MoveMessage;
import com.evvodor.chess.common.messages.ReconnectMessage;
import com.evvodor.chess.common.messages.ReplayMessage;
import com.evvodor.chess.common.messages.TimeoutMessage;
import com.evvodor.chess.common.response.AlertEndResponse;
import com.evvodor.chess.common.response.AuthorizationMessage;
import com.evvodor.chess.common.response.BlockMessage;
import com.evvodor.chess.common.response.CancleBeforYouMessage;
import com.evvodor.chess.common.response.CancleGameMessage;
import com.evvodor.chess.common.response.ChessJoinResponse;
import com.evvodor.chess.common.response.DefaultChatReponse;
import com.evvodor.chess.common.response.EmojiReponse;
import com.evvodor.chess.common.response.FcmMessage;
import com.evvodor.chess.common.response.GameoverResponse;
import com.evvodor.chess.common.response.LoginMessage;
import com.evvodor.chess.common.response.MoveResponse;
import com.evvodor.chess.common.response.NoCoinsMessage;
import com.evvodor.chess.common.response.NoGameResponse;
import com.evvodor.chess.common.response.NoReplayResponse;
import com.evvodor.chess.common.response.NoUserOnline;
import com.evvodor.chess.common.response.OppCoinsAlertResponse;
import com.evvodor.chess.common.response.OppDisconnectResponse;
import com.evvodor.chess.common.response.ReJoinResponse;
import com.evvodor.chess.common.response.ReciveChatMessage;
import com.evvodor.chess.common.response.ReplayRespose;
import com.evvodor.chess.common.response.ResponseMessage;
import com.evvodor.chess.common.response.TimeOutFindPlayerResponse;
import com.evvodor.chess.common.response.UnSupportedMessage;

import app.arabic.ChessScreen;
import app.arabic.PlayStyle;
import app.arabic.Side;
import app.arabic.TextEngine;

import app.database.GameDatabase;

import app.dialog.AlertHelper;
import app.dialog.ChatDialog;
import dialog.ChatPanel;
import app.dialog.EmojiChatDialog;
import app.dialog.ExitDialog;
import dialog.FcmInviteDialog;
import app.dialog.GameOverDialog;
import app.dialog.PiecePromotionDialog;
import app.dialog.ReportDialog;

import game.AssetLoader;
import game.PlayMode;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import session.SessionManager;

import helpers.ApiConstants;
import helpers.JsonHelper;

/**
 * Implements the engine's Platform callbacks and the chat, emoji and game-over dialog listeners,
 * so this one activity instance answers all of them.
 */
public class GameActivity extends AndroidApplication implements TextEngine.Platform, ChatDialog.ItemListener, EmojiChatDialog.EmojiListener, GameOverDialog.GameOverListener, ChatPanel.ChatPanelListener {
    //UI
    private ProgressBar progressBar;
    private FrameLayout mainFrame;

    /**
     * True while an online game is joined with a connected socket, as set by markOnlineIfReady.
     * Terminal server messages and checkConnection clear it. It chooses the back-press prompt and
     * decides whether a disconnect only shows the waiting state.
     */
    public boolean active = false;

    private View waitingView;
    private TextEngine board;
    private String myUsername;
    PlayMode gameType;
    boolean playerWhite;
    boolean rotate;
    private Vibrator vibrator;
    private boolean vibrateEnabled;
    private Boolean batteryEnabled;
    /**
     * Set first in onDestroy. Handlers and delayed runnables check it so they neither show dialogs
     * nor send messages once the activity is gone.
     */
    private boolean destroyed = false;

    //socket
    private Socket socket;
    /**
     * Plain port; connectSocket uses securePort instead when the server URL starts with https.
     */
    private String port = "8408";
    private String securePort = "9408";
    private String roomId = null;
    private boolean online;
    /**
     * These codes are used only on networkHandler: 200 carries server text, 201 marks a disconnect
     * or connect error, and 202 marks a connect.
     */
    private int disconnectCode = 201;
    private int messageCode = 200;
    private int connectCode = 202;
    /**
     * Set when a join or rejoin response arrives. canPlay requires it, so no move, chat or timeout
     * is sent before the server has placed this user in a room.
     */
    private boolean joined = false;
    Map pendingExtras = new HashMap();
    private int selectedIndex = -1;

    /**
     * Sent unchanged as the endMove payload by sendEndMove.
     */
    MoveMessage moveMessage = new MoveMessage();


    private String myName;
    private String oppName;

    private String myProfileImage;
    private String oppProfileImage;


    /**
     * Last join response, kept so onSave can read the names, avatars and colours of both players.
     */
    private ChessJoinResponse joinResponse;

    /**
     * Username of the other player. It is filled from an invite, a direct-challenge extra or the
     * join response, and is used to place chat bubbles and to label exported chats.
     */
    private String opponent;

    private boolean defaultChat = false;

    private boolean canChat = false;

    private ImageView playerImage;


    private String myAvatar;

    private String oppAvatar;

    boolean pending = false;

    /**
     * Separates the first server login reply, which starts or accepts a game, from later replies
     * after a reconnect, which only ask to rejoin roomId.
     */
    boolean loginHandled = false;
    private boolean emojiEnabled;

    private int roundPlay = 100;
    private String myId;
    private boolean soundEnabled = true;
    private AssetLoader.AssetEvent gameResult;

    private GameOverDialog resultScreen;

    /**
     * Side codes for the local game; the same strings are passed to the board as avatars and saved
     * as avatars. saveGridStats compares them with ==, which matches because whiteSide and
     * blackSide are only ever assigned these four fields.
     */
    private String whiteRobotCode = "203";
    private String whiteManCode = "201";
    private String blackRobotCode = "202";
    private String blackManCode = "200";

    /**
     * The defaults describe a person on White against the robot on Black; setupLocalGame
     * overwrites them for the current mode.
     */
    private String whiteSide = whiteManCode;
    private String whiteLabel = "";

    private String blackSide = blackRobotCode;
    private String blackLabel = "";
    /**
     * Stored by storeGameOver. Both game-over dialogs return early until it is set.
     */
    private GameoverResponse gameOverResponse;
    private boolean gameOver = false;
    private ChatAdapter chatAdapter;
    private ChatPanel chatDialog;
    private ChatDialog emojiDialog;

    /**
     * Wait setting from the intent's wait extra, sent with a matchmaking request.
     */
    private String waitTime = null;
    /**
     * Play count from the join response, echoed back in timeout messages.
     */
    private int play;
    private String myCountryCode;
    private String oppCountryCode;
    private boolean loggedIn;
    /**
     * Set by onResume during an unfinished online game; the next move response then triggers
     * scheduleReconnect.
     */
    private boolean reconnectPending;
    private User user;

    //handler
    private final Handler uiHandler = new Handler() {

        // Dispatches engine callbacks by code: 101 result, 102 move, 103 end move, 104 screen
        // ready, 105 time up, 106 chat, 107 emoji picker, 109 turn change. The handler is built
        // with the no-argument constructor while the activity is constructed, so it is bound to
        // the main looper and these branches run on the UI thread. A new callback code needs a
        // matching branch here.
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 104)
                startGameByMode();
            if (msg.what == 102)
                sendMove((Move) msg.obj);
            if (msg.what == 103)
                scheduleEndMove();
            if (msg.what == 105)
                sendTimeout();
            if (msg.what == 106)
                openChat();
            if (msg.what == 107)
                openEmojiPicker();
            if (msg.what == 101)
                handleGameResult((AssetLoader.AssetEvent) msg.obj);
            // A turn change waits 1500 ms before startRoundSound, which vibrates and plays the
            // round sound only in an online game.
            if (msg.what == 109)
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startRoundSound();
                    }
                }, 1500);
        }
    };
    private int threshold = 100;
    private String oppUsername;


    /**
     * Runs every socket event on the main thread, whether forwarded by messageListener,
     * onSocketConnect or onSocketDisconnect, so handleResponse never runs on a socket thread.
     */
    private final Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == messageCode) {
                // A message that arrives after onDestroy closes the socket instead of updating
                // views.
                if (destroyed) {
                    disconnectSocket();
                    return;
                }
                Bundle b = msg.getData();
                String mesage = b.getString("message");
                try {
                    // Parses the raw text into a typed response. An authorization request is
                    // answered by emitting login again, and everything else goes to
                    // handleResponse. A parse or handling exception is printed and the message is
                    // dropped.
                    ResponseMessage mesageObject = ResponseMessage.getMessage(mesage);
                    if (mesageObject instanceof AuthorizationMessage) {
                        sendLoginMessage();
                    } else {
                        handleResponse(mesageObject);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (msg.what == disconnectCode) {


                // Disconnects and connect errors (code 201) decide between showing the waiting
                // state and leaving the game.
                checkConnection();


            } else if (msg.what == connectCode) {
                // Every connect, including automatic reconnections, emits login, which drives the
                // LoginMessage branch in handleResponse.
                sendLoginMessage();
            }
        }
    };

    /**
     * Time in milliseconds when checkConnection last saw the game active; it starts at 0.
     */
    long lastActivity = 0;
    /**
     * Receives server text on the socket's thread and copies it into a Bundle on networkHandler
     * with code 200. Empty payloads are skipped.
     */
    private Emitter.Listener messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (!args[0].equals(null) && !args[0].equals("")) {
                    android.os.Message m = networkHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString("message", args[0].toString());
                    m.setData(b);
                    m.what = messageCode;
                    networkHandler.sendMessage(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Random random = new Random();

    /**
     * randomEmoji hands each entry to Character.toChars, so each is read as a Unicode code point.
     * Values that appear more than once are picked more often.
     */
    int[] emojiCodes = {128054, 128049, 128045, 128057, 128048, 129418, 128059, 128060, 128059, 8205, 10052, 65039, 128040, 128047, 129409, 128046, 128055, 128061, 128056, 128053, 128584, 128585, 128586, 128018, 128020, 128039, 128038, 128036, 128035, 128037, 129414, 129413, 129417, 129415, 128058, 128023, 128052, 129412, 128029, 129713, 128027, 129419, 128012, 128030, 128028, 129712, 129714, 129715, 129439, 129431, 128375, 128376, 129410, 128034, 128013, 129422, 129430, 129429, 128025, 129425, 129424, 129438, 129408, 128033, 128032, 128031, 128044, 128051, 128011, 129416, 128010, 128005, 128006, 129427, 129421, 129447, 129443, 128024, 129435, 129423, 128042, 128043, 129426, 129432, 129452, 128003, 128002, 128004, 128014, 128022, 128015, 128017, 129433, 128016, 129420, 128021, 128041, 129454, 128021, 8205, 129466, 128008, 128008, 8205, 11035, 129718, 128019, 129411, 129444, 129434, 129436, 129442, 129449, 128330, 128007, 129437, 129448, 129441, 129451, 129446, 129445, 128001, 128000, 128063, 129428, 128062, 128009, 128050};

    Queue pendingMessages = new LinkedList<>();

    /**
     * Forwards the refusal only when a game-over dialog exists; without one it is ignored.
     */
    private void handleNoReplay(NoReplayResponse mesageObject) {
        if (resultScreen != null) {
            resultScreen.showNoReplay(mesageObject);
        }
    }

    /**
     * Tells the server this player declines a rematch; onClose calls it after the game has ended.
     */
    private void sendNoReplay() {

        sendMessage("noReplay", new ReplayMessage());

    }

    /**
     * The room comes from the invite, and the opponent is the first score key other than this
     * user. Accepting only sends accept and keeps the activity waiting for the join. Blocking or
     * cancelling sends its event and finishes at once.
     */
    private void handleFcmInvite(final FcmMessage fcmMessage) {
        if (destroyed) return;
        roomId = fcmMessage.getRoom();
        for (String key : fcmMessage.getScores().keySet()) {
            if (!key.equals(myUsername)) {
                opponent = key;
                break;
            }
        }

        FcmInviteDialog dialog = new FcmInviteDialog(fcmMessage);
        dialog.show(this, new FcmInviteDialog.FcmInviteListener() {
            @Override
            public void onAccept() {
                AcceptGameMessage accept = new AcceptGameMessage();
                accept.setRoomId(roomId);
                sendMessage("accept", accept);
            }

            @Override
            public void onBlock() {
                AcceptGameMessage block = new AcceptGameMessage();
                block.setRoomId(roomId);
                sendMessage("block", block);
                finish();
            }

            @Override
            public void onCancel() {
                AcceptGameMessage cancle = new AcceptGameMessage();
                cancle.setRoomId(roomId);
                sendMessage("cancle", cancle);
                finish();

            }
        });
    }

    /**
     * Synchronized and entered only from networkHandler. A null message, or any message after
     * destroy, closes the socket. The login reply is the branch point: the first one starts the
     * game, and later ones after a reconnect request a rejoin of roomId.
     */
    private synchronized void handleResponse(ResponseMessage message) {
        if (destroyed || message == null) {
            disconnectSocket();
            return;
        }

        if (message instanceof LoginMessage) {
            if (!loginHandled) {
                loginHandled = true;


                // The start mode comes from the intent: an fcm extra accepts an invite, a user
                // extra challenges that username, and otherwise a matchmaking request is sent with
                // the wait time and level.
                if (getIntent().getSerializableExtra("fcm") != null) {
                    loggedIn = true;


                    handleFcmExtra();
                } else if (getIntent().getStringExtra("user") != null) {


                    opponent = getIntent().getStringExtra("user");
                    createOnlineGameWithOpponent(getIntent().getStringExtra("user"));
                    loggedIn = true;
                } else {

                    createNewGame();
                    loggedIn = false;


                }
            } else {
                // A repeated login only matters once a room has been assigned; before that there
                // is nothing to rejoin.
                if (roomId != null) {

                    ReconnectMessage reconnectMessage = new ReconnectMessage();
                    reconnectMessage.setRoomId(roomId);
                    sendMessage("reConnect", reconnectMessage);
                }

            }


        } else if (message instanceof ChessJoinResponse) {

            // On a join response this stores the players and chat rights, fills the board's info,
            // marks the game active if the socket is up, hides the placeholder image and starts
            // the engine.
            progressBar.setVisibility(View.GONE);
            ChessJoinResponse chessJoinResponse = (ChessJoinResponse) message;
            play = chessJoinResponse.getPlay();

            Log.e("roundPlay", "join:" + String.valueOf(roundPlay));

            applyJoin(chessJoinResponse, -1);
            markOnlineIfReady();
            playerImage.setVisibility(View.GONE);
            board.setActive(true);
            board.start();

        } else if (message instanceof ReJoinResponse) {
            // A rejoin restores the clock, position, captures and last move, then redraws.
            ReJoinResponse response = (ReJoinResponse) message;
            restoreGame(response.getRemainTime(), response.getFen(), response.getCaptures(), response.getLastMove());
            markOnlineIfReady();
            refreshBoard();
        } else if (message instanceof MoveResponse) {


            // Moves echoed back for this user are skipped. Only the opponent's moves are loaded
            // into the board, together with the fen, captures and clocks.
            if (!((MoveResponse) message).getUsername().equals(myUsername)) {
                MoveResponse moveResponse = (MoveResponse) message;
                applyMove(moveResponse.getFrom(), moveResponse.getTo(), moveResponse.getPromotion(), moveResponse.getFen(), moveResponse.getCaptures(), moveResponse.getTimes());
            }
            // The first move response after onResume schedules a rejoin request.
            if (reconnectPending) {
                scheduleReconnect();
            }
            markOnlineIfReady();
        } else if (message instanceof GameoverResponse) {


            // The result must be stored before showGameEnd, which returns early without it.
            storeGameOver((GameoverResponse) message);


            showGameEnd();
            // A draw adds half the points to the online leaderboard using integer division, so 25
            // points become 12. A win adds the full points, and a loss adds nothing.
            if (gameOverResponse.getResult() == GameoverResponse.GameResult.Equal) {
                addLeaderboardScore(true, gameOverResponse.getPoints() / 2);
            } else if (myUsername != null && myUsername.equals(gameOverResponse.getWinner())) {
                addLeaderboardScore(true, gameOverResponse.getPoints());
            }
        } else if (message instanceof AlertEndResponse) {

        } else if (message instanceof NoCoinsMessage) {

            // These terminal server answers clear active and show a message that finishes the
            // activity after 5 seconds.
            active = false;


            showExitDialog(getString(R.string.notEnoughCoins));

        } else if (message instanceof DefaultChatReponse) {

            showDefaultChat((DefaultChatReponse) message);

        } else if (message instanceof EmojiReponse) {

            showEmoji((EmojiReponse) message);


        } else if (message instanceof NoUserOnline) {
            active = false;


            // No opponent was found, so the waiting sound and the spinner stop before the message
            // appears.
            GameSoundPlayer.stop(getContext(), GameSoundPlayer.GameResult.WAIT);


            progressBar.setVisibility(View.GONE);


            showNoUserOnlineDialog();


        } else if (message instanceof NoGameResponse) {
            active = false;


            showNoGameDialog();

        } else if (message instanceof UnSupportedMessage) {
            active = false;


            showExitDialog(getString(R.string.unSupportredGame));

        } else if (message instanceof OppCoinsAlertResponse) {
            active = false;


            showExitDialog(getString(R.string.notEnugthCoinsToAcceptGame));

        } else if (message instanceof ReciveChatMessage) {

            showIncomingChat((ReciveChatMessage) message);
        } else if (message instanceof TimeOutFindPlayerResponse) {
            active = false;


            showExitDialog(getString(R.string.timeOutFindPlayer));


            GameSoundPlayer.stop(getContext(), GameSoundPlayer.GameResult.WAIT);
            GameSoundPlayer.stop(getContext(), GameSoundPlayer.GameResult.TIMEOUT);


            progressBar.setVisibility(View.GONE);
        } else if (message instanceof BlockMessage) {
            active = false;


            showExitDialog(getString(R.string.blockYou));

        } else if (message instanceof CancleGameMessage) {


            active = false;


            showExitDialog(getString(R.string.cancleGame));
        } else if (message instanceof CancleBeforYouMessage) {


            active = false;


            showExitDialog(getString(R.string.cancleGameBeforeYou));

        } else if (message instanceof ReplayRespose) {

            handleReplay((ReplayRespose) message);

        } else if (message instanceof NoReplayResponse) {

            active = false;
            handleNoReplay((NoReplayResponse) message);

        } else if (message instanceof OppDisconnectResponse) {


            // An opponent disconnect during play only refreshes the board's chat view. Notices
            // about this user, and notices after the game has ended, are ignored.
            if (!((OppDisconnectResponse) message).getUsername().equals(myUsername) && !gameOver) {


                board.refreshChatView();
            }


        }


    }

    /**
     * Shows the rematch state on the result dialog. When the replay array has two entries, after
     * 1500 ms the socket is closed, a fresh online GameActivity starts with the server's wait and
     * level, and this one finishes.
     */
    private void handleReplay(final ReplayRespose response) {


        if (response.getReplay() != null) {
            if (resultScreen != null) {
                resultScreen.showReplay(response);
            }

            if (response.getReplay().length == 2)
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        disconnectSocket();
                        Intent intent = new Intent(GameActivity.this, GameActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("online", true);
                        intent.putExtra("wait", response.getWait());

                        intent.putExtra("level", response.getLevel());

                        startActivity(intent);
                        GameActivity.this.disconnectSocket();
                        GameActivity.this.finish();
                    }
                }, 1500);

        }
    }

    private void sendReplay() {


        sendMessage("replay", new ReplayMessage());

    }


    /**
     * Does nothing unless ChessGameActivity holds a signed-in games account; any failure is
     * printed and ignored. The online flag picks the online or offline leaderboard id from
     * resources.
     */
    private void addLeaderboardScore(boolean online, int points) {
        try {
            if (ChessGameActivity.signedInAccountGame == null)
                return;
            if (online)
                addLeaderboardPoints(getString(R.string.onlineleader), points);
            else
                addLeaderboardPoints(getString(R.string.offlineleader), points);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Records the result per side and kind of player; wins against a delayed robot also count for the offline leaderboard.
    private void saveGridStats(AssetLoader.AssetEvent result) {
        // Four running totals are read from the scROBI preferences, each defaulting to 0. They are
        // updated for this result and written back with a synchronous commit.
        SharedPreferences pref = getSharedPreferences("scROBI", Context.MODE_PRIVATE);
        int whiteRobotGrid = pref.getInt("whiteRobotGrid", 0);
        int blackRobotGrid = pref.getInt("blackRobotGrid", 0);
        int whiteManGrid = pref.getInt("whiteManGrid", 0);
        int blackManGrid = pref.getInt("blackManGrid", 0);


        SharedPreferences.Editor editor = pref.edit();
        int blackScore = 0;
        int whiteScore = 0;
        int finalScore = 0;
        if (result != null) {


            // A win scores 2 for the winner, and any draw or stalemate scores 1 for each side. A
            // null or any other result adds nothing.
            switch (result) {
                case WHITE_MATE:
                case RESIGN_BLACK:
                    whiteScore = 2;
                    blackScore = 0;
                    break;
                case BLACK_MATE:
                case RESIGN_WHITE:
                    whiteScore = 0;
                    blackScore = 2;
                    break;
                case BLACK_STALEMATE:
                case WHITE_STALEMATE:
                case DRAW_REP:
                case DRAW_AGREE:
                case DRAW_NO_MATE:
                case DRAW_50:
                    whiteScore = 1;
                    blackScore = 1;
                    break;

                default:
                    whiteScore = 0;
                    blackScore = 0;
                    break;

            }


        }
        boolean touchedRobot = false;

        // Example, computer game not mirrored: whiteSide is whiteManCode and blackSide is
        // blackRobotCode. WHITE_MATE adds 2 to whiteManGrid and 0 to blackRobotGrid, and
        // finalScore takes the person's 2.
        if (whiteSide == whiteManCode) {
            whiteManGrid = whiteManGrid + whiteScore;


        } else if (whiteSide == whiteRobotCode) {
            whiteRobotGrid = whiteRobotGrid + whiteScore;
            touchedRobot = true;
            finalScore = blackScore;
        } else if (whiteSide == blackManCode) {
            // turned board: the person plays Black in the first slot
            blackManGrid = blackManGrid + blackScore;
        }

        // Mirrored computer game: whiteSide is blackManCode and blackSide is whiteRobotCode.
        // BLACK_MATE then adds 2 to blackManGrid, and the robot branch sets finalScore to
        // blackScore, again the person's 2.
        if (blackSide == blackManCode) {
            blackManGrid = blackManGrid + blackScore;


        } else if (blackSide == blackRobotCode) {
            blackRobotGrid = blackRobotGrid + blackScore;
            touchedRobot = true;
            finalScore = whiteScore;
        } else if (blackSide == whiteRobotCode) {
            whiteRobotGrid = whiteRobotGrid + whiteScore;
            touchedRobot = true;
            finalScore = blackScore;
        }

        // Only computer games with a nonzero robot delay reach the offline leaderboard. A
        // finalScore of 2 gives 50 points, 1 gives 25, and 0 gives nothing. Two-person games never
        // set touchedRobot.
        if (board.getDelay() != 0 && touchedRobot) {
            int score = 0;
            if (finalScore == 2) {
                score = 50;
            }
            if (finalScore == 1) {
                score = 25;
            }
            if (score > 0)
                addLeaderboardScore(false, score);
        }


        editor.putInt("whiteRobotGrid", whiteRobotGrid);

        editor.putInt("blackRobotGrid", blackRobotGrid);
        editor.putInt("whiteManGrid", whiteManGrid);

        editor.putInt("blackManGrid", blackManGrid);

        editor.commit();
    }


    /**
     * Requires myUsername to be a key of the scores map; if it is not, the lookup throws and
     * networkHandler's catch logs it.
     */
    private void readChatPermissions(ChessJoinResponse response) {
        defaultChat = response.isDefaultChat();
        canChat = response.isCanChat();


        emojiEnabled = response.getScores().get(myUsername).isEmoji();

    }

    /**
     * Only a connected socket makes the game active; in that case the waiting overlay is hidden
     * and the board switches to online rendering.
     */
    private void markOnlineIfReady() {
        if (socket != null && socket.connected()) {
            active = true;
            waitingView.setVisibility(View.INVISIBLE);
            board.setRenderMode(PlayMode.Online);
        }


    }

    /**
     * The chat id indexes the string array R.array.chats, and an id outside it throws. The bubble
     * goes on this user's side when this user sent it, otherwise on the opponent's side.
     */
    private void showDefaultChat(DefaultChatReponse response) {

        String[] chatsTexts = getContext().getResources().getStringArray(R.array.chats);


        String chat = chatsTexts[response.getChatId()];


        int side = response.getUsername().equals(myUsername) ? board.getOwnBubbleIndex() : board.getOpponentBubbleIndex();
        showChatBubble(side, chat);


    }

    private void showEmoji(EmojiReponse response) {


        int emoji = response.getEmoji();


        int side = response.getUsername().equals(myUsername) ? board.getOwnBubbleIndex() : board.getOpponentBubbleIndex();
        showEmojiBubble(side, emoji);


    }


    /**
     * Shows the message, then after 5 seconds dismisses it and finishes unless the activity is
     * already destroyed.
     */
    private void showNoUserOnlineDialog() {
        if (!destroyed) {
            final AlertHelper helper = new AlertHelper();
            helper.show(this, getString(R.string.notUserOnline), true);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!destroyed) {
                        helper.dismiss();

                        finish();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Gives feedback only in online games; vibration has its own setting, checked in
     * vibrateOnMove.
     */
    private void startRoundSound() {
        if (online) {
            vibrateOnMove();
            if (soundEnabled) {
                GameSoundPlayer.play(GameActivity.this, GameSoundPlayer.GameResult.ROUND);

            }
        }
    }

    /**
     * Offline, the engine's result is added to the grid stats and shown at once. Online, the
     * result is kept in gameResult, and showGameOverDialog shows it only if the server's game-over
     * response is already stored.
     */
    public void handleGameResult(AssetLoader.AssetEvent result) {


        if (!online) {
            saveGridStats(result);

            resultScreen = new GameOverDialog(board);
            resultScreen.setListener(this);

            resultScreen.showReasonResult(this, result);
        } else {
            gameResult = result;
            showGameOverDialog();
        }

    }

    /**
     * Marking the game over stops the reconnect and waiting paths.
     */
    private void storeGameOver(GameoverResponse response) {
        gameOver = true;
        gameOverResponse = response;
    }

    /**
     * Stops the engine and shows the server's result with both players' details. After 15 seconds
     * the dialog closes and the activity finishes.
     */
    private void showGameEnd() {
        gameOver = true;
        if (gameOverResponse == null || destroyed)
            return;

        board.stopGame();

        resultScreen = new GameOverDialog(board);
        resultScreen.setListener(this);

        resultScreen.showGameOver(this, myId, myName, myProfileImage, myAvatar, oppUsername, oppName, oppProfileImage, oppAvatar, gameOverResponse);

        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (!destroyed) {
                    resultScreen.dismissDialog();
                    finish();
                }
            }
        }, 15000);

    }

    /**
     * Needs the server response plus either the engine's result or a game ended by leaving. Only a
     * game ended by leaving stops the engine here. The dialog also closes itself and the activity
     * after 15 seconds.
     */
    private void showGameOverDialog() {


        gameOver = true;
        if (gameOverResponse == null || (gameResult == null && !gameOverResponse.isByLeft()) || destroyed)
            return;


        if (gameOverResponse.isByLeft()) {

            board.stopGame();
        }

        resultScreen = new GameOverDialog(board);
        resultScreen.setListener(this);

        resultScreen.showGameOverWithReason(this, myId, myName, myProfileImage, myAvatar, oppUsername, oppName, oppProfileImage, oppAvatar, gameOverResponse, gameResult);

        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (!destroyed) {
                    resultScreen.dismissDialog();
                    finish();
                }
            }
        }, 15000);


    }

    @Override
    public void requestPromotion(final Object move, final Side side) {
        // The dialog is built on the UI thread through runOnUiThread, whatever thread the engine
        // calls from. The chosen piece and layer go back to the engine with the same move object.
        runOnUiThread(new Runnable() {
            public void run() {
                if (destroyed)
                    return;
                PiecePromotionDialog dialog = new PiecePromotionDialog();
                dialog.setListener(new PiecePromotionDialog.PieceListener() {
                    @Override
                    public void onPieceSelected(String piece, int layer) {

                        board.selectPiece(move, piece, layer);
                    }
                });
                dialog.show(GameActivity.this, side);
            }
        });

    }

    /**
     * Sets roomId and joined, then fills this user's and the opponent's fields by walking the
     * scores map: the key equal to myUsername is this user, and any other key is the opponent. If
     * a key is missing, the fields keep empty strings, White for this user and Black for the
     * opponent.
     */
    private void applyJoin(ChessJoinResponse chessJoinResponse, int play) {
        this.joinResponse = chessJoinResponse;
        readChatPermissions(chessJoinResponse);
        GameSoundPlayer.stop(getContext(), GameSoundPlayer.GameResult.WAIT);
        GameSoundPlayer.play(getContext(), GameSoundPlayer.GameResult.JOIN);


        roomId = chessJoinResponse.getRoomId();
        joined = true;


        myId = "";
        myAvatar = "";
        myProfileImage = "";

        myName = "";
        Side myColor = Side.White;
        oppUsername = "";
        oppAvatar = "";
        oppProfileImage = "";
        oppName = "";
        boolean timerEnable = chessJoinResponse.isTimerEnable();
        int allTime = chessJoinResponse.getAllTime();
        int maxWait = chessJoinResponse.getMaxWait();

        Side opponentColor = Side.Black;
        String myGrade = null;
        String oppGrade = null;


        for (String key : chessJoinResponse.getScores().keySet()
                ) {


            if (key.equals(myUsername)) {
                myId = key;
                myAvatar = chessJoinResponse.getAvatars().get(key);
                myProfileImage = chessJoinResponse.getProfileimages().get(key);
                myName = chessJoinResponse.getScores().get(key).getName();
                myCountryCode = chessJoinResponse.getScores().get(key).getCountry_code();


                myColor = chessJoinResponse.getScores().get(key).getColorMohre();
                myGrade = String.valueOf(chessJoinResponse.getScores().get(key).getGrade());
            } else {
                oppUsername = key;
                opponent = key;
                oppAvatar = chessJoinResponse.getAvatars().get(key);
                oppProfileImage = chessJoinResponse.getProfileimages().get(key);
                oppName = chessJoinResponse.getScores().get(key).getName();
                oppCountryCode = chessJoinResponse.getScores().get(key).getCountry_code();

                opponentColor = chessJoinResponse.getScores().get(key).getColorMohre();
                oppGrade = String.valueOf(chessJoinResponse.getScores().get(key).getGrade());
            }


        }


        // primary is this user's colour from the scores map; the opponent's colour is used only
        // when oppUsername equals myUsername.
        Side myColorOnBoard = chessJoinResponse.getScores().get(myUsername).getColorMohre();
        Side primary = oppUsername.equals(myUsername) ? opponentColor : myColorOnBoard;
        GameSoundPlayer.stop(getContext(), GameSoundPlayer.GameResult.WAIT);

        if (soundEnabled) {
            GameSoundPlayer.play(getContext(), GameSoundPlayer.GameResult.JOIN);

        }
        setGameInfo(myAvatar, myProfileImage, myName, myColor, oppAvatar, oppProfileImage, oppName, opponentColor, primary, chessJoinResponse.getFen(), myGrade, oppGrade, timerEnable, allTime, maxWait, myCountryCode, oppCountryCode, chessJoinResponse.isEnableChat());
        progressBar.setVisibility(View.GONE);
        waitingView.setVisibility(View.INVISIBLE);


    }


    /**
     * Reads the player's current raw score on that leaderboard, adds points and submits the sum;
     * with no stored score it starts from 0. A null result submits nothing, and a failed load has
     * no listener.
     */
    private void addLeaderboardPoints(final String key, final int points) {
        final LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(this, ChessGameActivity.signedInAccountGame);
        leaderboardsClient.loadCurrentPlayerLeaderboardScore(key, 0, 0).addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                AnnotatedData data = (AnnotatedData) result;
                long score = 0;
                if (data != null) {
                    if (data.get() != null)
                        score = ((LeaderboardScore) data.get()).getRawScore();


                    leaderboardsClient.submitScore(key, score + points);

                }
            }


        });
    }

    /**
     * Sending is allowed only with a live connection after a join; every outgoing game action
     * checks this.
     */
    private boolean canPlay() {
        return socket != null && socket.connected() && joined;
    }

    /**
     * Online games use the JS play style and leave mode and orientation to the join response.
     * Local games take mode, colour and mirroring from intent extras. The config asks for 2
     * multisample samples and a wake lock, and the libGDX view is added to frameMain.
     */
    private void setupGame() {

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.numSamples = 2;
        config.useWakelock = true;


        if (online)
            board = TextEngine.create(PlayStyle.JS, this);
        else {
            board = TextEngine.create(PlayStyle.Normal, this);


        }
        gameType = (PlayMode) getIntent().getSerializableExtra("gameType");


        playerWhite = getIntent().getBooleanExtra("playerWhite", true);

        rotate = getIntent().getBooleanExtra("rotate", false);

        if (gameType != PlayMode.Online) {
            board.setRenderMode(gameType);
            board.setPrimary(playerWhite);
            board.setMirrored(rotate);

        }
        View gameView = initializeForView(board, config);
        mainFrame.addView(gameView);

    }

    /**
     * Always true, so renderText always draws the given text.
     */
    private static boolean shouldUseEmoji() {
        return true;
    }


    /**
     * Runs on code 104, after the engine reports its screen ready, so the socket opens only once
     * the board exists.
     */
    public void startGameByMode() {


        if (online)
            connectOnline();
        else
            setupLocalGame();


    }

    /**
     * Without a logged-in user the activity finishes. Otherwise the wait sound starts and the
     * socket connects, and login follows on connect.
     */
    public void connectOnline() {
        if (online) {
            if (getCurrentUser() != null) {
                myUsername = getCurrentUser().getUsername();
            } else {
                finish();
                return;
            }
            GameSoundPlayer.play(getContext(), GameSoundPlayer.GameResult.WAIT);
            connectSocket();
        } else {
            waitingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the local mode to side codes and labels. A computer game puts the person on White, or
     * on Black when mirrored, with the labels swapped. A two-person game uses both man codes, and
     * other modes keep the defaults.
     */
    private void setupLocalGame() {
        progressBar.setVisibility(View.GONE);
        waitingView.setVisibility(View.INVISIBLE);

        if (board.getRenderMode() == PlayMode.WithCpu) {
            if (!board.isMirrored()) {
                whiteSide = whiteManCode;
                blackSide = blackRobotCode;
                blackLabel = getString(R.string.black);
                whiteLabel = getString(R.string.white);

            } else {
                whiteSide = blackManCode;
                blackSide = whiteRobotCode;
                blackLabel = getString(R.string.white);
                whiteLabel = getString(R.string.black);
            }
        } else if (board.getRenderMode() == PlayMode.WithUser) {
            whiteSide = whiteManCode;
            blackSide = blackManCode;
            blackLabel = getString(R.string.black);
            whiteLabel = getString(R.string.white);
        }
        setPlayerInfo(blackLabel, blackSide, whiteLabel, whiteSide);

        playerImage.setVisibility(View.GONE);
        board.setActive(true);
        board.start();

    }

    /**
     * Sends a direct challenge naming the opponent's username; nothing is sent without a logged-in
     * user.
     */
    private void createOnlineGameWithOpponent(String user) {
        if (getCurrentUser() != null) {
            User player = getCurrentUser();
            CreateChessMessage createDotsMessage = new CreateChessMessage();
            createDotsMessage.setUsername(player.getUsername());
            createDotsMessage.setOppUsername(user);
            sendMessage("createDotsByUser", createDotsMessage);
        }
    }

    /**
     * Sends a matchmaking request with the wait setting and the intent's level, which defaults to
     * 0.
     */
    private void createNewGame() {
        if (getCurrentUser() != null) {
            User player = getCurrentUser();
            CreateChessMessage createDotsMessage = new CreateChessMessage();
            createDotsMessage.setUsername(player.getUsername());

            createDotsMessage.setWait(waitTime);

            createDotsMessage.setLevel(getIntent().getIntExtra("level", 0));


            sendMessage("createDots", createDotsMessage);
        }
    }

    //Fcm

    private void handleFcmExtra()
    {

        // Reached from the first login reply when an fcm extra exists; a null extra does nothing.
        Intent intent = getIntent();

        FcmMessage message = (FcmMessage) intent.getSerializableExtra("fcm");
        if (message != null)
            handleFcmInvite(message);
    }

    /**
     * While active, records the time and then falls through. When not active and more than 100
     * seconds have passed since lastActivity, a joined game shows the disconnect message and
     * finishes. Because lastActivity starts at 0, a drop before the game was ever active always
     * takes that exit.
     */
    private void checkConnection() {
        if (active) {
            lastActivity = Calendar.getInstance().getTimeInMillis();
        } else if (Calendar.getInstance().getTimeInMillis() - lastActivity > 100000) {
            if (!destroyed) {

                if (joined) {
                    AppUtils.showMessage(getContext(), getString(R.string.disConnect));

                    finish();
                }

            }
            return;
        }
        // A game that was just active and a recent drop both end here: active is cleared and,
        // unless the game is over, the waiting state shows.
        active = false;
        if (gameOver)
            return;
        if (!destroyed && joined && !gameOver) {

            showWaiting();

        }

    }

    /**
     * Sent when the engine's clock runs out, with this user's name and the play count from the
     * join.
     */
    public void sendTimeout() {
        if (!canPlay())
            return;
        if (!destroyed) {

            TimeoutMessage timeoutMessage = new TimeoutMessage();
            timeoutMessage.setUsername(getCurrentUser().getUsername());
            timeoutMessage.setPlay(play);
            sendMessage("timeout", timeoutMessage);
        }
    }

    public void refreshBoard() {
        // Redraws only while the socket is connected; socket must already exist here.
        if (board != null && socket.connected()) {


            board.refresh();
        }
    }


    @Override
    public void onResume() {
        // Marks a pending rejoin when returning to an unfinished online game; scheduleReconnect
        // acts on it after the next move response.
        if (online && joined && !gameOver)
            reconnectPending = true;
        super.onResume();
    }

    public void restoreBoard(int remainTime, String fen, Map captures) {
        if (board != null) {

            board.restoreState(remainTime, fen, captures);
        }
    }


    /**
     * Uses uiHandler for the delay. After 5 seconds the alert is dismissed and the activity
     * finishes unless it was destroyed.
     */
    void showExitDialog(String text) {
        if (!destroyed) {
            final AlertHelper helper = new AlertHelper();
            helper.show(this, text, true);

            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!destroyed) {
                        helper.dismiss();

                        finish();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Also marks the game over, so later disconnects do not show the waiting state. The delayed
     * finish runs without checking destroyed.
     */
    private void showNoGameDialog() {
        if (!destroyed) {
            gameOver = true;
            final AlertHelper helper = new AlertHelper();
            helper.show(this, getString(R.string.nogameExit), true);

            new Handler().postDelayed(new Runnable() {
                public void run() {

                    helper.dismiss();

                    finish();

                }
            }, 5000);
        }
    }


    /**
     * Emits the current user as JSON under login; after destroy it closes the socket instead. A
     * serialization failure is printed and nothing is sent.
     */
    private void sendLoginMessage() {


        if (destroyed) {

            disconnectSocket();
            return;
        }
        try {

            socket.emit("login", AppUtils.toJson(getCurrentUser()));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts a rejoin as a join for canPlay, restores the board and replays the last move so that
     * it is shown.
     */
    private void restoreGame(int remainTime, String fen, Map captures, ReJoinResponse.Move lastMove) {
        progressBar.setVisibility(View.GONE);
        joined = true;
        restoreBoard(remainTime, fen, captures);

        if (lastMove != null && board != null)
            board.onRemoteMove(lastMove.getFrom(), lastMove.getTo());
    }

    private void applyMove(String from, String to, String promotion, String fen, Map captures, Map timeMap) {

        setGameState(from, to, promotion, fen, captures, timeMap);

    }


    private void leaveGame() {
        sendLeft();
    }

    /**
     * Loads the user from SessionManager once and caches it; returns null while no session exists.
     */
    public User getCurrentUser() {
        if (user == null && SessionManager.isLoggedIn(getContext())) {
            user = SessionManager.getUser(getContext());

        }
        return user;
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Shows the engine's waiting state only while the socket is down.
     */
    public void showWaiting() {
        if (board != null && !socket.connected())
            board.showWaiting();

    }


    public void sendChat(String chat) {
        if (!canPlay())
            return;

        if (roomId != null) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setChatText(chat);
            sendMessage("chat", chatMessage);
        }
    }

    public void showChatBubble(int index, String text) {
        if (board != null)
            board.onChatMessage(index, text);

    }

    public void showEmojiBubble(int index, int emojiIndex) {
        if (board != null)
            board.showEmoji(index, emojiIndex);
    }


    /**
     * Returns true when no chat has been received, with a missing adapter or list counting as
     * none; any received chat makes it false.
     */
    @Override
    public boolean canFlag() {
        if (chatAdapter == null)
            return true;
        List<ReciveChatMessage> chatList = chatAdapter.getChatList();
        if (chatList == null)
            return true;

        if (chatList.size() == 0)
            return true;
        return false;
    }

    @Override
    public boolean canSave() {
        // Saving is offered only when the board reports compact.
        if (board != null)
            return board.isCompact();
        return false;
    }

    void scheduleReconnect() {

        // The flag is cleared first so only one request is scheduled per resume. After 1500 ms
        // reConnect is sent if the game is still online, joined and not over.
        reconnectPending = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (online && joined && !gameOver) {
                    ReconnectMessage reconnectMessage = new ReconnectMessage();
                    reconnectMessage.setRoomId(roomId);
                    sendMessage("reConnect", reconnectMessage);
                }
            }
        }, 1500);

    }

    public void sendMove(Move m) {
        if (!canPlay())
            return;
        sendMessage("move", m);
    }

    /**
     * Sends endMove one second later through uiHandler, unless the activity was destroyed in the
     * meantime.
     */
    void scheduleEndMove() {
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                if (destroyed)
                    return;
                sendEndMove();
            }
        }, 1000);
    }

    /**
     * Called on socket threads; it posts code 201 so checkConnection runs on the main thread.
     */
    void onSocketDisconnect() {
        android.os.Message m = networkHandler.obtainMessage();
        m.what = disconnectCode;
        networkHandler.sendMessage(m);


    }

    void onSocketConnect() {
        android.os.Message m = networkHandler.obtainMessage();
        m.what = connectCode;
        networkHandler.sendMessage(m);


    }

    /**
     * Serializes the entity to JSON and emits it under the given event name. A missing socket or a
     * serialization error drops the message silently.
     */
    public synchronized void sendMessage(String method, BaseMessage entity) {
        if (socket == null)
            return;
        try {
            socket.emit(method, AppUtils.toJson(entity));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    private void sendEndMove() {
        if (!canPlay())
            return;
        sendMessage("endMove", moveMessage);

    }

    /**
     * Every received chat is added to the adapter. When the chat panel is closed, a bubble shows
     * at most 17 characters plus an ellipsis, so a 20-character text shows its first 17. Index 1
     * is used for the opponent's chats and 0 for all others.
     */
    public void showIncomingChat(ReciveChatMessage chat) {

        chatAdapter.addChat(chat);
        if (chatDialog != null && !chatDialog.isShowing()) {

            String text = chat.getChatText();

            if (text.length() > 17) {
                text = text.substring(0, 17) + "...";
            }
            int index = chat.getUsername().equals(opponent) ? 1 : 0;
            showChatBubble(index, text);
        }
        chatDialog.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    /**
     * Builds the socket once, with reconnection on and websocket tried before polling. The URL is
     * the server URL plus port, or securePort for https. The connect, disconnect and connect_error
     * events are forwarded to networkHandler, connect_error counting as a disconnect, and server
     * text arrives on the message event.
     */
    private void connectSocket() {
        try {
            if (destroyed) {

                return;
            }

            if (!online)
                return;
            if (socket == null) {
                IO.Options options = new IO.Options();

                options.reconnection = true;

                options.transports = new String[]{"websocket", "polling"};

                String serverPort = port;
                String url = ApiConstants.getServerUrl(this);
                if (url.startsWith("https")) {
                    serverPort = securePort;
                }


                socket = IO.socket(url + ":" + serverPort, options);
            }

            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    onSocketConnect();
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    onSocketDisconnect();

                }
            }).on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    onSocketDisconnect();
                }
            }).on("message", messageListener);


            // No connection is opened once the game is over or the activity is destroyed.
            if (!gameOver && !destroyed)
                socket.connect();

        } catch (URISyntaxException e) {

            e.printStackTrace();
        }
    }


    @Override
    public byte[] renderTextOutline(String text, int size, float scale) {

        return AppUtils.renderBytes(this, text, size, scale, scale);
    }

    @Override
    public byte[] renderText(String text, int size, float scale) {
        // shouldUseEmoji is always true, so the given text is always rendered; the other branch
        // would render a single space.
        if (shouldUseEmoji())
            return AppUtils.renderBytes(this, text, size, scale, scale);
        else return AppUtils.renderBytes(this, " ", size, scale, scale);
    }

    @Override
    public void onReplayResult(char turn, boolean checkmate, boolean draw, boolean stalemate) {

    }

    @Override
    public byte[] renderTextWithStroke(String text, int size, float scale, float stroke) {
        return AppUtils.renderBytes(this, text, size, scale, stroke);

    }

    /**
     * Vibrates for 300 ms per turn if enabled. API 26 and up uses a one-shot VibrationEffect at
     * default amplitude; older versions use the millisecond overload.
     */
    void vibrateOnMove() {
        if (!vibrateEnabled)
            return;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(300);
        }

    }

    public void disconnectSocket() {
        socket.disconnect();
    }

    /**
     * With default chat, the preset list dialog opens. Otherwise free chat needs canChat; without
     * it, a message says chat is not allowed.
     */
    public void openChat() {

        if (defaultChat) {
            emojiDialog.show(this, this);
        } else {
            if (canChat)
                chatDialog.show(this, chatAdapter, this, opponent);
            else
                AppUtils.showMessage(getContext(), getString(R.string.canNotChat));
        }

    }

    public void openEmojiPicker() {


        new EmojiChatDialog().show(this, emojiEnabled, this);


    }


    /**
     * Picks a uniformly random entry of emojiCodes and turns it into a string with
     * Character.toChars. onSave appends it to the black label.
     */
    String randomEmoji() {
        return new String(Character.toChars(emojiCodes[random.nextInt(emojiCodes.length)]));
    }

    @Override
    public void onChatMessage(String text) {

        sendChat(text);

    }

    @Override
    public void onItemSelected(int chatId) {

        // For a preset chat, the index of the chosen text is sent under dChat; the same index
        // later selects the string in showDefaultChat.
        if (!canPlay())
            return;
        DefaultChatMessage chat = new DefaultChatMessage();
        chat.setChatId(chatId);
        sendMessage("dChat", chat);

    }

    @Override
    public void onEmojiSelected(int emoji) {

        // The emoji number travels in the chatId field of a DefaultChatMessage, under the emoji
        // event.
        if (!canPlay())
            return;
        DefaultChatMessage chat = new DefaultChatMessage();
        chat.setChatId(emoji);
        sendMessage("emoji", chat);


    }

    public void sendLeft() {
        // Tells the server this player leaves; it is only sent over a live, joined connection.
        if (!canPlay())
            return;
        sendMessage("left", new LeftMessage());

    }

    @Override
    public void sendMove(String from, String to, String promotion) {


        // Engine moves are wrapped as code 102 so that sendMove(Move) runs on the main thread; the
        // actual send still requires canPlay.
        android.os.Message message = new android.os.Message();
        message.obj = new Move(from, to, promotion);
        message.what = 102;
        uiHandler.sendMessage(message);


    }

    @Override
    public void onScreenReady(TextEngine screen) {


        // Code 104 starts the online connection or the local game only after the engine's screen
        // exists.
        android.os.Message m = new android.os.Message();
        m.what = 104;

        uiHandler.sendMessage(m);


    }

    @Override
    public void onChatClicked() {
        android.os.Message m = new android.os.Message();
        m.what = 106;
        uiHandler.sendMessage(m);
    }

    @Override
    public void onEmojiClicked() {
        android.os.Message m = new android.os.Message();
        m.what = 107;
        uiHandler.sendMessage(m);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings, dialogs and views must exist before setupGame creates the board, and the board
        // must exist before delay, sound and render-on-demand are applied to it. The robot delay
        // is 5000 ms unless the robottime setting parses as an integer.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrateEnabled = AppSettings.getBoolean(GameActivity.this, "vibre");
        batteryEnabled = AppSettings.getBoolean(GameActivity.this, "batry");
        soundEnabled = AppSettings.getBoolean(GameActivity.this, "sound");
        chatDialog = new ChatPanel();
        emojiDialog = new ChatDialog();

        online = getIntent().getBooleanExtra("online", false);

        playerImage = (ImageView) findViewById(R.id.perImage);
        waitingView = findViewById(R.id.layWaiting);
        this.chatAdapter = new ChatAdapter(getContext(), getCurrentUser());


        progressBar = (ProgressBar) findViewById(R.id.google_progress);
        progressBar.setIndeterminateDrawable(new com.jpardogo.android.googleprogressbar.library.GoogleMusicDicesDrawable.Builder().build());


        this.mainFrame = (FrameLayout) findViewById(R.id.frameMain);


        // Read before setupGame and used when the matchmaking request is built after login.
        waitTime = getIntent().getStringExtra("wait");
        setupGame();
        board.setDelay(5000);

        String time = AppSettings.getString(GameActivity.this, "robottime");
        if (time != null) {
            try {
                board.setDelay(Integer.valueOf(time));
            } catch (Exception e) {
                board.setDelay(5000);
            }
        }
        board.setSoundOn(soundEnabled);


        board.setRenderOnDemand(batteryEnabled);

        // Online games start in online render mode even before the join arrives.
        if (online)
            board.setRenderMode(PlayMode.Online);
    }

    @Override
    protected void onDestroy() {
        // destroyed is set first so that callbacks running during teardown stop early. The wait
        // and timeout sounds are stopped, and an online socket is closed.
        destroyed = true;
        GameSoundPlayer.stop(getContext(), GameSoundPlayer.GameResult.WAIT);
        GameSoundPlayer.stop(getContext(), GameSoundPlayer.GameResult.TIMEOUT);
        if (online && socket != null)
            disconnectSocket();

        super.onDestroy();


    }

    @Override
    public void onBackPressed() {
        // The prompt depends on active. Confirming sends left when allowed, and finishes at once
        // only if the game is not active or the socket is down; otherwise the activity stays open.
        ExitDialog dialog = new ExitDialog();
        String message = getString(R.string.exitGame);
        if (!active)
            message = getString(R.string.sureExitD);
        dialog.show(GameActivity.this, message, new ExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                leaveGame();
                if (!active || !socket.connected())
                    finish();
            }
        });
    }

    @Override
    public void onGameOver(AssetLoader.AssetEvent result) {

        // Code 101 routes the engine's result to handleGameResult on the main thread.
        android.os.Message m = new android.os.Message();
        m.obj = result;
        m.what = 101;
        uiHandler.sendMessage(m);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onTurnChanged() {
        // Code 109 leads to the delayed round sound and vibration.
        android.os.Message m = new android.os.Message();
        m.obj = gameResult;
        m.what = 109;
        uiHandler.sendMessage(m);
    }

    public void setGameInfo(String myAvatar, String myProfileImage, String myName, Side myColor, String oppAvatar, String oppProfileImage, String oppName, Side opponentColor, Side primary, String fen, String myGrade, String oppGrade, boolean timerEnable, int allTime, int maxWait, String myCountryCode, String opponentCountryCode, boolean enableChat) {
        if (board != null) {
            board.applyGameInfo(myAvatar, myProfileImage, myName, myColor, oppAvatar, oppProfileImage, oppName, opponentColor, primary, fen, myGrade, oppGrade, timerEnable, allTime, maxWait, myCountryCode, opponentCountryCode, enableChat);
        }
    }

    public void setGameState(String myMoveFrom, String myMoveTo, String myMovePromotion, String fen, Map captures, Map timeMap) {
        if (board != null) {
            // Each clock defaults to 600. The entry keyed by myUsername goes to the first clock
            // argument and every other entry to the second, so they hold this user's and the
            // opponent's times: a map with 420 for this user and 380 for the other loads 420 and
            // 380. Values are cast to int, so they must be Integer objects.
            int whiteValue = 600;
            int blackValue = 600;
            if (timeMap != null)
                for (Object key : timeMap.keySet()) {

                    if (myUsername.equals(key)) {
                        whiteValue = (int) timeMap.get(key);
                    } else {
                        blackValue = (int) timeMap.get(key);
                    }


                }

            board.loadState(myMoveFrom, myMoveTo, myMovePromotion, fen, captures, whiteValue, blackValue);
        }
    }

    public void setPlayerInfo(String blackName, String blackAvatar, String whiteName, String whiteAvatar) {
        if (board != null) {
            board.setPlayerNames(blackName, blackAvatar, whiteName, whiteAvatar);
        }
    }


    @Override
    public void onClose() {

        // Local games ignore closing. Online, closing after the end declines a rematch, and one
        // second later a still-connected socket is closed.
        if (!online)
            return;

        if (gameOver) {
            sendNoReplay();
        }
        if (online)

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (socket != null && socket.connected())
                        disconnectSocket();
                }
            }, 1000);
    }

    @Override
    public void onTimeUp() {
        android.os.Message m = new android.os.Message();
        m.what = 105;
        uiHandler.sendMessage(m);
    }

    @Override
    public void onReplay() {

        // Online, this asks the server for a rematch. Offline, it restarts with the same mode,
        // colour and rotation through AppUtils.restartGame and finishes this activity.
        if (online)
            sendReplay();
        else {
            AppUtils.restartGame(this, gameType, playerWhite, rotate);
            finish();
        }


    }


    @Override
    public void onReplayFinished() {


    }

    @Override
    public void flag() {
        // Opens the report dialog only when chats exist; reporting exports the chat list with the
        // opponent's name.
        if (chatAdapter.getChatList() != null && chatAdapter.getChatList().size() != 0) {
            final ReportDialog dialog = new ReportDialog();
            dialog.setListener(new ReportDialog.ReportListener() {
                @Override
                public void onReport() {

                    if (chatAdapter.getChatList() != null && chatAdapter.getChatList().size() != 0)
                        AppUtils.exportChat(GameActivity.this, chatAdapter.getChatList(), opponent);
                }
            });

            dialog.show(this);
        }


    }

    @Override
    public void onSave() {
        // Serializes the engine's save data to JSON, as an object for a ChessScreen or split at
        // spaces into an array when the data is a String; any other data saves an empty source.
        // The class name is ChessJs only for exactly ChessScreen, and Chess otherwise.
        try {
            Object data = board.getSaveData();
            if (data == null)
                return;
            String gameSource = "";
            if (board instanceof ChessScreen) {
                gameSource = JsonHelper.toJson(data);
            } else if (data instanceof String) {
                String array = (String) data;
                gameSource = JsonHelper.toJson(array.split(" "));
            }
            String className = "Chess";
            if (board.getClass() == ChessScreen.class) {
                className = "ChessJs";
            }

            String name1 = "";
            String name2 = "";
            String meColor = "";
            String avatar1 = "";
            String avatar2 = "";
            String url1 = "";
            String url2 = "";

            GameDatabase database = new GameDatabase(this);
            // Online, the first scores key fills slot 1 and every later key fills slot 2, and the
            // colour comes from this user's entry. Without a join response nothing is saved.
            if (online) {
                if (joinResponse == null)
                    return;

                int index = 0;
                for (String key : joinResponse.getScores().keySet()) {

                    if (key.equals(myUsername)) {
                        meColor = joinResponse.getScores().get(key).getColorMohre() == Side.White ? "White" : "Black";
                    }
                    if (index == 0) {
                        name1 = joinResponse.getScores().get(key).getName();
                        avatar1 = joinResponse.getAvatars().get(key);
                        url1 = joinResponse.getProfileimages().get(key);
                    } else {
                        name2 = joinResponse.getScores().get(key).getName();
                        avatar2 = joinResponse.getAvatars().get(key);
                        url2 = joinResponse.getProfileimages().get(key);
                    }
                    index++;
                }


            } else if (rotate) {
                name1 = blackLabel + randomEmoji();
                name2 = whiteLabel;
                avatar1 = blackSide;
                avatar2 = whiteSide;
                meColor = "Black";
                url1 = null;
                url2 = null;
            } else {
                name1 = whiteLabel;
                name2 = blackLabel + randomEmoji();
                avatar1 = whiteSide;
                avatar2 = blackSide;
                url1 = null;
                url2 = null;
                meColor = "White";
            }
            // A toast reports whether saveGame succeeded; any exception shows the problem message
            // instead.
            if (database.saveGame(name1, name2, avatar1, avatar2, url1, url2, gameSource, className, meColor)) {
                AppUtils.showMessage(GameActivity.this, getString(R.string.saveGame));
            } else {
                AppUtils.showMessage(GameActivity.this, getString(R.string.notSaveGame));
            }


        } catch (Exception e) {
            AppUtils.showMessage(GameActivity.this, getString(R.string.problemSaveGame));
            e.printStackTrace();
        }
    }
}
