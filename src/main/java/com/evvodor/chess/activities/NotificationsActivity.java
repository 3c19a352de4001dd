/*
 * Lists the notes stored in the local GameDatabase in a vertical RecyclerView, and shows the
 * notFind view when there are none. The adapter is attached empty before the read, so the list
 * exists even if the database read throws. The toolbar's back arrow behaves like the system back
 * button.
 */
package com.evvodor.chess.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.GameDatabase;
import com.evvodor.chess.R;
import com.evvodor.chess.adapters.NotesAdapter;

import java.util.List;

public class NotificationsActivity extends AppCompatActivity {
	private RecyclerView     rcNote;
	private Toolbar          mToolbar;
    private View     notFind;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Only the toolbar is set right-to-left; the window itself stays left-to-right.
        findViewById(R.id.toolbar).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        showActionBar();
        rcNote = findViewById(R.id.rcNote);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcNote.setLayoutManager(layoutManager);
        notFind = findViewById(R.id.notFind);
        NotesAdapter notesAdapter = new NotesAdapter();
        rcNote.setAdapter(notesAdapter);
        try {
            GameDatabase     db    = new GameDatabase(this);
            List             notes = db.getNotes();
            // The empty view is shown for a null or empty list, and update still receives that
            // same list.
            if (notes == null || notes.size() == 0) {
                notFind.setVisibility(View.VISIBLE);
            }
            notesAdapter.update(notes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the action bar with a blank title and an arrow icon, and sends
     * navigation clicks to onBackPressed.
     */
    void showActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(
            R.drawable.ic_action_arrowleft);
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
