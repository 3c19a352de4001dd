/*
 * Settings screen backed by AppSettings. Each switch is set from its stored value at creation, and
 * each change is written at once in onCheckedChanged. Two chat switches share the integer "chat",
 * and each owns one bit of it. Leaving through back, either the system button or btnBack, first
 * pushes the chat state, the random and chat-state flags, and the chat bits to the server when a
 * user is logged in.
 */
package com.evvodor.chess.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.dialog.AlertHelper;
import app.dialog.RobotTimeDialog;
import com.evvodor.chess.R;
import com.evvodor.chess.common.AppSettings;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.model.ChatState;
import com.evvodor.chess.common.model.SaveSettings;
import com.evvodor.chess.common.model.SettingState;

import session.SessionManager;
import api.ApiClient;

public class SettingActivity
    extends FragmentActivity
    implements CompoundButton.OnCheckedChangeListener {
	public static int REQUESTSETTING = 400;

	private SwitchCompat swVibre;

	private SwitchCompat swBatry;

	private SwitchCompat swNotification;

	private SwitchCompat swSound;

    private SwitchCompat swDefaultChat;

    private SwitchCompat swFreeChat;

    private SwitchCompat swFreindGame;

	private Button helpBatry;

	private View btnBack;

    /**
     * Hold the values read at creation; they are used only to set the initial switch states.
     */
    private Boolean random;

    private Boolean vibre;

    private Boolean batry;

    /**
     * Runs only when logged in. The stored "chatstate" flag is sent as chat state "1" or "0", along
     * with the session user's credentials.
     */
    private void saveChatState() {
        if (SessionManager.isLoggedIn(this)) {
            ChatState chatState = new ChatState();
            User user = SessionManager.getUser(this);
            String state = AppSettings.getBoolean(this, "chatstate") ? "1" : "0";
            chatState.setChatState(state);
            chatState.setUsername(user.getUsername());
            chatState.setPassword(user.getPassword());
            ApiClient.postChatState(this, chatState, String.class);
        }
    }



    /**
     * Sends both the "random" and "chatstate" flags as "1" or "0" strings, together with the
     * session user's credentials.
     */
    private void saveFriend() {
        if (SessionManager.isLoggedIn(this)) {
            SaveSettings settings = new SaveSettings();
            User user = SessionManager.getUser(this);
            String friend = AppSettings.getBoolean(this, "random") ? "1" : "0";
            String chatState = AppSettings.getBoolean(this, "chatstate") ? "1" : "0";
                    settings.setChatState(chatState);
            settings.setRandom(friend);
            settings.setUsername(user.getUsername());
            settings.setPassword(user.getPassword());
            ApiClient.postSaveSettings(this, settings, String.class);
        }
    }

    /**
     * Sends the whole "chat" integer, so both chat bits travel in one value.
     */
    private void saveSettings() {
        if (SessionManager.isLoggedIn(this)) {
            SettingState state = new SettingState();
            User user = SessionManager.getUser(this);
            int setting = AppSettings.getInt(this, "chat");
            state.setSetting(setting);
            state.setUsername(user.getUsername());
            state.setPassword(user.getPassword());
            ApiClient.postSettingState(this, state, String.class);
        }
    }

    @Override
	public void onBackPressed() {
        // All three uploads share one try block, so an exception in one skips the later ones;
        // leaving the screen still proceeds.
        try {
            saveChatState();
            saveFriend();
            saveSettings();
        } catch (Exception ex){
            ex.printStackTrace();
        }
		super.onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		setContentView(R.layout.dialog_setting);
		swNotification = findViewById(R.id.swNotification);
		swSound = findViewById(R.id.swSound);
        swFreindGame = findViewById(R.id.swFreindGame);
        swDefaultChat = findViewById(R.id.swDefaultChat);
        swFreeChat = findViewById(R.id.swFreeChat);
        // Each chat switch reflects only its own bit of the stored "chat" integer.
        Boolean defaultChat = AppSettings.getFlag(this, "chat", AppSettings.BIT_ONE);
        Boolean freeChat = AppSettings.getFlag(this, "chat", AppSettings.BIT_TWO);
        swDefaultChat.setChecked(defaultChat);
        swFreeChat.setChecked(freeChat);
        random = AppSettings.getBoolean(this, "random");
        swFreindGame.setChecked(random);

        helpBatry = findViewById(R.id.helpBatry);
		helpBatry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertHelper alertHelper = new AlertHelper();
				alertHelper.show(SettingActivity.this, getString(R.string.showHelpBattry), false);
			}
		});

		swVibre = findViewById(R.id.swVibre);
        vibre = AppSettings.getBoolean(this, "vibre");
        swVibre.setChecked(vibre);

		swBatry = findViewById(R.id.swBatry);
        batry = AppSettings.getBoolean(this, "batry");
        swBatry.setChecked(batry);

		swNotification.setChecked(AppSettings.getBoolean(this, "notification"));
		swSound.setChecked(AppSettings.getBoolean(this, "sound"));

		// Touching outside does not close the screen, so leaving always goes through onBackPressed
		// and its uploads.
		setFinishOnTouchOutside(false);
		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.btnTime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RobotTimeDialog().show(SettingActivity.this);
			}
		});

		// Listeners are attached only after the initial setChecked calls, so loading the stored
		// values writes nothing back.
		swNotification.setOnCheckedChangeListener(this);
		swSound.setOnCheckedChangeListener(this);
        swFreindGame.setOnCheckedChangeListener(this);
        swDefaultChat.setOnCheckedChangeListener(this);
        swFreeChat.setOnCheckedChangeListener(this);
		swVibre.setOnCheckedChangeListener(this);
		swBatry.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.swVibre:
				AppSettings.putBoolean(this, "vibre", isChecked);
				break;
			case R.id.swBatry:
				AppSettings.putBoolean(this, "batry", isChecked);
				break;
			case R.id.swNotification:
				AppSettings.putBoolean(this, "notification", isChecked);
				break;
			case R.id.swSound:
				AppSettings.putBoolean(this, "sound", isChecked);
				break;
            case R.id.swFreindGame:
                AppSettings.putBoolean(this, "random", isChecked);
                break;
            case R.id.swDefaultChat:
                int chat = AppSettings.getInt(this, "chat");
                // Clears BIT_ONE and then ORs it back only when checked, leaving BIT_TWO and any
                // other bits unchanged.
                AppSettings.putInt(this, "chat", (chat & ~AppSettings.BIT_ONE) | (isChecked ? AppSettings.BIT_ONE : 0));
                break;
            case R.id.swFreeChat:
                int chat2 = AppSettings.getInt(this, "chat");
                // Same read-modify-write as above for BIT_TWO, which leaves BIT_ONE intact.
                AppSettings.putInt(this, "chat", (chat2 & ~AppSettings.BIT_TWO) | (isChecked ? AppSettings.BIT_TWO : 0));
                break;
		}
	}
}
