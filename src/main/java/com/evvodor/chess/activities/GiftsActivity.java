/*
 * Shows one gift passed as JSON in the "gift" extra, with its coin amount and expiry time, and
 * returns that same JSON with RESULT_OK when the player taps receive. A missing extra, or JSON
 * that parses to null, closes the screen at once. The back button leaves without setting a result,
 * so the caller gets the platform default of RESULT_CANCELED.
 */
package com.evvodor.chess.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.model.ChessProfileResponse;

import helpers.JsonHelper;

public class GiftsActivity extends FragmentActivity {
    private String jsonGift;
    private View btnBack;
    private TextView giftsMenu;
    private TextView coinsCount;
    private TextView timeUsage;
    private Button btnResive;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set; setContentView comes
        // later.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_gifts);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        jsonGift = getIntent().getStringExtra("gift");
        // Without gift data there is nothing to show, so the screen closes before any text view is
        // looked up.
        if(null == jsonGift) {
            finish();
            return;
        }
        ChessProfileResponse.Gift gift = (ChessProfileResponse.Gift) JsonHelper.fromJson(jsonGift, ChessProfileResponse.Gift.class);
        if(null == gift) {
            finish();
            return;
        }

        giftsMenu = (TextView) findViewById(R.id.giftsMenu);
        coinsCount = (TextView) findViewById(R.id.coinsCount);
        timeUsage = (TextView) findViewById(R.id.timeUsage);
        btnResive = (Button) findViewById(R.id.btnResive);
        giftsMenu.setText(AppUtils.fromHtml("<b>" + getString(R.string.giftsMenu) + "</b>"));
        // The coin amount and the expiry, formatted by the gift for this context, are shown in
        // bold after their labels.
        coinsCount.setText(AppUtils.fromHtml(getString(R.string.coinsCount) + " : <b>" + gift.getGift() + " " + getString(R.string.coins) + "</b>"));
        timeUsage.setText(AppUtils.fromHtml(getString(R.string.timeUsage) + " : <b>" + gift.getExpire(this) + "</b>"));

        btnResive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The original JSON string is returned unchanged, so the caller receives the same
                // gift it passed in.
                Intent intent = new Intent();
                intent.putExtra("gift", jsonGift);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
