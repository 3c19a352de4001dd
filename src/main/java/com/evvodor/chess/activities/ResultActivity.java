package com.evvodor.chess.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.GameSoundPlayer;

/**
 * End-of-game screen built entirely from Intent extras. It picks the lost or won layout by
 * comparing the two scores.
 */
public class ResultActivity extends AppCompatActivity {

    private TextView txtName, txtScore, txtOptName, txtOptScore;
    private ImageView imgMeProfile, imgOtherProfile;
    private String meName, otherName, meUsername, otherUsername;
    private String meAvatar;
    private String otherAvatar;
    private int    meScore, otherScore, gameType;
    private boolean withOtherUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Missing extras fall back to scores of 0, gameType 1, withUser false and null strings.
        meScore = getIntent().getIntExtra("meScore", 0);
        otherScore = getIntent().getIntExtra("otherScore", 0);
        meName = getIntent().getStringExtra("meName");
        otherName = getIntent().getStringExtra("otherName");
        meUsername = getIntent().getStringExtra("meUserName");
        otherUsername = getIntent().getStringExtra("otherUserName");
        meProfileimage = getIntent().getStringExtra("meProfileimage");
        otherProfileimage = getIntent().getStringExtra("otherProfileimage");
        withOtherUser = getIntent().getBooleanExtra("withUser", false);
        gameType = getIntent().getIntExtra("gameType", 1);
        // A completed game has one side at 9. If neither score reached 9, a toast reports that
        // someone left the game.
        if (otherScore != 9 && meScore != 9) {
            AppUtils.showToast(this, getString(R.string.leftTheGame));
        }
        meAvatar = getIntent().getStringExtra("meAvatar");
        otherAvatar = getIntent().getStringExtra("otherAvatar");
        // Only a strictly higher opponent score shows the lost layout. A tie, for example 9 to 9,
        // shows the won layout and plays the win sound.
        if (otherScore > meScore) {
            setContentView(R.layout.activity_lost);
            GameSoundPlayer.play(this, GameSoundPlayer.GameResult.GameOver);
        } else {
            setContentView(R.layout.activity_won);
            GameSoundPlayer.play(this, GameSoundPlayer.GameResult.Won);
        }

        txtName = findViewById(R.id.txtName);
        txtScore = findViewById(R.id.txtScore);
        txtOptName = findViewById(R.id.txtOptName);
        txtOptScore = findViewById(R.id.txtOptScore);
        imgMeProfile = findViewById(R.id.imgUser);
        imgOtherProfile = findViewById(R.id.imgOptUser);
        txtName.setText(meName);
        txtScore.setText(AppUtils.fromHtml("<b>" + String.valueOf(meScore) + "</b>"));
        txtOptName.setText(otherName);
        txtOptScore.setText(AppUtils.fromHtml("<b>" + String.valueOf(otherScore) + "</b>"));
        AppUtils.loadImage(this, imgMeProfile, meProfileimage, meAvatar,
                R.drawable.ic_nobody_60);
        AppUtils.loadImage(this, imgOtherProfile, otherProfileimage, otherAvatar,
                R.drawable.ic_nobody_60);
        // The rematch label is set for games against another user or against "robot". When
        // withUser is false, the otherUserName extra must be present.
        if(withOtherUser){
            ((Button)findViewById(R.id.btnRematch)).setText(getString(R.string.rematch));
        }
        else if(otherUsername.equals("robot")){
            ((Button)findViewById(R.id.btnRematch)).setText(getString(R.string.rematch));
        }
        findViewById(R.id.btnRematch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a dot game against another user opens a new GameActivity with the same
                // opponent. Every path then finishes this screen.
                boolean isdot = getIntent().getBooleanExtra("isdot", false);
                if (isdot && withOtherUser ) {
//waits:                     Intent intent = new Intent(ResultActivity.this, GameActivity.class);
//waits:                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
//waits:                     intent.putExtra("user", otherUsername);
//waits:                     startActivity(intent);
                    finish();
                }
                finish();
            }
        });

    }

    /**
     * These fields are declared after onCreate but filled from extras inside it; they are null
     * until then.
     */
    String meProfileimage = null;
    String otherProfileimage = null;
}
