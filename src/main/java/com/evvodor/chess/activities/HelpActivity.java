/*
 * Hosts a HelpFragment picked by the "help" extra under a toolbar whose arrow acts like the back
 * key.
 */
package com.evvodor.chess.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvodor.chess.R;
import com.evvodor.chess.fragments.HelpFragment;

public class HelpActivity extends AppCompatActivity {
    /**
     * Values callers put in the "help" extra. HELP1 is also the default when the extra is missing.
     */
    public static int HELP1 = 1;
    public static int HELP2 = 2;
    public static int HELP3 = 3;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ownerhelp);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.toolbar).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        showActionBar();

        // 2 selects Help2 and 3 selects Help3. Any other value, including a missing extra, falls
        // back to Help1.
        int which = getIntent().getIntExtra("help", HELP1);
        HelpFragment.HelpType helpType = HelpFragment.HelpType.Help1;
        if (which == HELP2) {
            helpType = HelpFragment.HelpType.Help2;
        } else if (which == HELP3) {
            helpType = HelpFragment.HelpType.Help3;
        }
        HelpFragment fragment = HelpFragment.newInstance(helpType);

        // The fragment is added to mainFrame each time onCreate runs.
        getSupportFragmentManager().beginTransaction().add(R.id.mainFrame, fragment).commit();
    }

    /**
     * Installs the toolbar as the action bar with an empty title and a left-arrow up button.
     */
    void showActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrowleft);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
