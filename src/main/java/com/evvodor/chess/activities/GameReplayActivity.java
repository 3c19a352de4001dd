/*
 * Replays a saved chess game from the local database on a libGDX board view, with play/pause and
 * speed controls. setupGame reads the game chosen by the "id" extra, creates the engine and embeds
 * its view. When the engine calls onScreenReady, the moves are loaded and message 101 enables the
 * controls. Engine callbacks for results and for the end of the replay are turned into Handler
 * messages, so dialogs and button icons change only on the UI thread. The play button toggles or
 * restarts the replay, and the seek bar sets the replay delay.
 */
package com.evvodor.chess.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import app.arabic.PlayStyle;
import app.arabic.Side;
import app.arabic.TextEngine;
import app.database.GameDatabase;
import app.dialog.ExitDialog;
import app.dialog.ReplayResultDialog;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.jpardogo.android.googleprogressbar.library.GoogleMusicDicesDrawable;
import com.evvodor.chess.R;
import com.evvodor.chess.common.AppSettings;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.GameSoundPlayer;
import com.evvodor.chess.common.data.SavedGame;

import game.AssetLoader;
import game.PlayMode;

import java.util.HashMap;
import java.util.Map;

import helpers.JsonHelper;

public class GameReplayActivity extends AndroidApplication implements TextEngine.Platform,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextEngine chessGame;
    private FrameLayout boardFrame;
    private ProgressBar loadingBar;
    /**
     * Read from the "batry" setting; when true, the board renders on demand instead of
     * continuously.
     */
    private Boolean batteryEnabled;
    private Boolean soundEnabled;
    private ImageButton playButton;
    private SavedGame savedGame;
    private int resultMessageId = 100;
    private SeekBar speedSeekBar;
    /**
     * Whether the replay is running; it is toggled only by the play button and passed to the
     * engine each time.
     */
    boolean playing = false;
    /**
     * Last seek bar value. It starts at 10 and is applied through setProgress once the board
     * exists.
     */
    int replaySpeed = 10;
    private int finishMessageId = 103;
    private boolean destroyed;
    /**
     * Created with the activity on the UI thread. Engine callbacks post messages here, so all view
     * updates run on that thread. resultMessageId carries a game result, 101 means the engine is
     * ready, and finishMessageId means the replay reached its end.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == resultMessageId) {
                // The map is built in onReplayResult. Example: isWhite true gives 'w', and false
                // gives 'b', so any colour other than 'w' arrives here as 'b'.
                Map<String, Boolean> data = (Map<String, Boolean>) msg.obj;
                showGameResult(data.get("isWhite") ? 'w' : 'b', data.get("in_checkmate"), data.get("in_draw"), data.get("in_stalemate"));
            } else if (msg.what == 101) {
                enableControls();
            } else if (msg.what == finishMessageId) {
                updatePlayButton();
            }
            return true;
        }
    });
    private ImageView previewImage;

    /**
     * Reached only through message 101, after the saved moves are loaded; it swaps the loading
     * indicator and preview image for the live controls.
     */
    private void enableControls() {
        loadingBar.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        speedSeekBar.setEnabled(true);
        playButton.setEnabled(true);
    }

    /**
     * A finished replay shows the replay icon whatever playing is. Otherwise the icon shows play
     * while paused and pause while running.
     */
    private void updatePlayButton() {
        if (chessGame != null && chessGame.isReplayFinished()) {
            playButton.setImageResource(R.drawable.ic_replay_circle_filled);
        } else if (!playing) {
            playButton.setImageResource(R.drawable.ic_play_circle_outline);
        } else {
            playButton.setImageResource(R.drawable.ic_pause_circle_outline);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_replay);

        // Keeps the screen on while the replay runs unattended.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Loading
        loadingBar = (ProgressBar) findViewById(R.id.google_progress);
        loadingBar.setIndeterminateDrawable(new GoogleMusicDicesDrawable.Builder().build());

        // Board
        boardFrame = (FrameLayout) findViewById(R.id.frameMain);

        // Both settings are read once here and applied to the engine in setupGame.
        batteryEnabled = AppSettings.getBoolean(GameReplayActivity.this, "batry");
        soundEnabled = AppSettings.getBoolean(GameReplayActivity.this, "sound");

        // Controls
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this);
        // The replay starts paused, so the first tap on the play button starts it.
        playing = false;
        updatePlayButton();

        speedSeekBar = (SeekBar) findViewById(R.id.seekSpeed);
        speedSeekBar.setOnSeekBarChangeListener(this);
        replaySpeed = 10;
        // Both controls stay disabled until onScreenReady sends message 101, so neither can reach
        // the engine before the game is loaded.
        speedSeekBar.setEnabled(false);
        playButton.setEnabled(false);

        previewImage = (ImageView) findViewById(R.id.perImage);
        setupGame();
        // The board exists now (unless the game is unknown): the bar's first value sets its delay.
        speedSeekBar.setProgress(replaySpeed);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        GameSoundPlayer.stop(getContext(), GameSoundPlayer.GameResult.WAIT);
        GameSoundPlayer.stop(getContext(), GameSoundPlayer.GameResult.TIMEOUT);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupGame() {
        // -1 is the default when no "id" extra was passed. The activity then closes, as it does
        // when the database has no game with that id.
        int savedGameId = getIntent().getIntExtra("id", -1);
        if (savedGameId == -1) {
            finish();
            return;
        } else {
            GameDatabase gameDatabase = new GameDatabase(GameReplayActivity.this);
            savedGame = gameDatabase.getSavedGame(savedGameId);
            if (savedGame == null) {
                finish();
                return;
            }
        }
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Asks libGDX for 2 antialiasing samples and a wake lock for the board surface.
        config.numSamples = 2;
        config.useWakelock = true;
        // The stored class name picks the engine style: "ChessJs" uses the JS style, and "Chess"
        // uses the normal style rendered in user mode.
        if (savedGame.getClassName().equals("ChessJs")) {
            chessGame = TextEngine.create(PlayStyle.JS, this);
        } else if (savedGame.getClassName().equals("Chess")) {
            chessGame = TextEngine.create(PlayStyle.Normal, this);
            chessGame.setRenderMode(PlayMode.WithUser);
        }
        View gameView = initializeForView(chessGame, config);
        boardFrame.addView(gameView);

        chessGame.setSoundOn(soundEnabled);
        chessGame.setActive(soundEnabled);
        chessGame.setRenderOnDemand(batteryEnabled);
        // Passes the paused state, so the engine does not advance until the play button is
        // pressed.
        chessGame.setReplayRunning(playing);
    }

    /**
     * Stalemate is checked first, then draw, then checkmate, so a stalemate also flagged as a draw
     * shows the stalemate title. For checkmate, color 'b' shows the white label and any other
     * color shows black. With no flag set, the dialog opens with empty texts.
     */
    public void showGameResult(char color, boolean checkmate, boolean draw, boolean stalemate) {
        try {
            String title = "";
            String subTile = "";
            ReplayResultDialog dialog = new ReplayResultDialog();
            if (stalemate) {
                title = getString(R.string.stalemate);
                subTile = getString(R.string.equal);
            } else if (draw) {
                title = getString(R.string.draw);
                subTile = getString(R.string.equal);
            } else if (checkmate) {
                title = getString(R.string.checkmate);
                subTile = (color == 'b' ? getString(R.string.white) : getString(R.string.black));
            }

            dialog.show(this, title, subTile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void requestPromotion(Object move, Side side) {

    }

    @Override
    public void onChatClicked() {

    }

    @Override
    public void onEmojiClicked() {

    }

    @Override
    public void onTurnChanged() {

    }

    @Override
    public void onTimeUp() {

    }

    @Override
    public void sendMove(String from, String to, String promotion) {

    }

    @Override
    public byte[] renderText(String text, int size, float scale) {
        // Text is rasterised by the platform helper with the same scale on both axes, and the
        // bytes are returned to the engine.
        return AppUtils.renderBytes(this, text, size, scale, scale);
    }

    @Override
    public byte[] renderTextOutline(String text, int size, float scale) {
        return new byte[0];
    }

    @Override
    public byte[] renderTextWithStroke(String text, int size, float scale, float stroke) {
        return new byte[0];
    }

    @Override
    public void onScreenReady(TextEngine chessEngine) {
        // Without a loaded game there is nothing to replay, so the activity closes.
        if (savedGame == null) {
            finish();
            return;
        }
        // When the player was Black, the board is mirrored so that their side is at the bottom.
        if (savedGame.getMeColor().equals("Black"))
            chessEngine.setMirrored(true);
        // The game source is stored as a JSON array of strings. Both players' names, avatars and
        // URLs are handed over with it.
        chessEngine.loadGame((String[]) JsonHelper.fromJson(savedGame.getGameSource(), String[].class),
                savedGame.getName1(), savedGame.getAvatar1(), savedGame.getUrl1(), savedGame.getName2(), savedGame.getAvatar2(), savedGame.getUrl2());
        // Tells the UI thread through the handler that loading is done, so enableControls can run
        // there.
        Message readyMessage = new Message();
        readyMessage.what = 101;
        handler.sendMessage(readyMessage);
    }

    @Override
    public void onReplayResult(char color, boolean checkmate, boolean draw, boolean stalemate) {
        // The result is packed into a map of Booleans because a Message carries one object; the
        // handler unpacks it on the UI thread.
        Message resultMessage = new Message();
        Map<String, Boolean> data = new HashMap<>();
        data.put("isWhite", color == 'w');
        data.put("in_checkmate", checkmate);
        data.put("in_draw", draw);
        data.put("in_stalemate", stalemate);
        resultMessage.obj = data;
        resultMessage.what = resultMessageId;
        handler.sendMessage(resultMessage);
    }

    @Override
    public void onGameOver(AssetLoader.AssetEvent result) {

    }

    @Override
    public void onReplayFinished() {
        // Lets the UI thread switch the play button to its replay icon.
        Message finishMessage = new Message();
        finishMessage.what = finishMessageId;
        handler.sendMessage(finishMessage);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnPlay) {
            // At the end of a replay, a tap resets the board and keeps playing as it is; otherwise
            // the tap toggles play and pause.
            if(chessGame != null && chessGame.isReplayFinished()) {
                chessGame.resetBoard();
            } else {
                playing = !playing;
                chessGame.setReplayRunning(playing);
            }
            updatePlayButton();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        replaySpeed = progress;
        // A higher value gives a shorter delay: progress 10 sets (26 - 10) * 200 = 3200, progress
        // 25 sets 200, and progress 0 sets 5200. Before the engine exists, only replaySpeed is
        // stored.
        if (chessGame != null)
            chessGame.setReplayDelay((26 - progress) * 200);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first and finishes only when the player confirms.
        ExitDialog confirmDialog = new ExitDialog();
        confirmDialog.show(GameReplayActivity.this, getString(R.string.sureExitD), new ExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }
}
