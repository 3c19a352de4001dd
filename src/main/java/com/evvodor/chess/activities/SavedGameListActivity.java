/*
 * Lists saved games read from GameDatabase. The adapter calls back through SavedGameListener. A
 * trash callback deletes the row and reloads the whole list. A play callback opens
 * GameReplayActivity with the game's id.
 */
package com.evvodor.chess.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.GameDatabase;
import com.evvodor.chess.R;
import com.evvodor.chess.adapters.SavedGameListAdapter;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.SavedGame;

import java.util.List;

public class SavedGameListActivity
    extends AppCompatActivity
    implements SavedGameListAdapter.SavedGameListener {

	private SavedGameListAdapter savedGameListAdapter;

	private List<SavedGame> savedGames;

	private String otherUser;

	private View progressBar;

	private RecyclerView resSavedGame;

	private Dialog dialog;

	private boolean destroy = false;

	private Toolbar mToolbar;

	/**
	 * Built at field initialization with the activity as its context, before onCreate runs.
	 */
	GameDatabase dbHelper = new GameDatabase(this);

	/**
	 * Re-queries every saved game and replaces the adapter's contents; noSavedGame is made visible
	 * when the result is null or empty.
	 */
	private void loadSavedGame() {
		List<SavedGame> dbSavedGames = dbHelper.getSavedGames();
		if (dbSavedGames == null || dbSavedGames.size() == 0) {
			findViewById(R.id.noSavedGame).setVisibility(View.VISIBLE);
		}
		savedGameListAdapter.update(dbSavedGames);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savedgame);
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		findViewById(R.id.toolbar).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		resSavedGame = findViewById(R.id.resSavedGame);
		showActionBar();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		resSavedGame.setLayoutManager(layoutManager);
		savedGameListAdapter = new SavedGameListAdapter();
		savedGameListAdapter.setDeligate(this);
		resSavedGame.setAdapter(savedGameListAdapter);
		progressBar = findViewById(R.id.progressBar);

		// Loading comes last because loadSavedGame needs the adapter to exist.
		loadSavedGame();
	}

	@Override
	protected void onDestroy() {
		destroy = true;
		super.onDestroy();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	public void trash(Integer id) {
		// The toast and the reload happen only when the delete reports success; otherwise the list
		// is left as it is.
		if(dbHelper.deleteSavedGame(id)){
			AppUtils.showToast(getBaseContext(), getBaseContext().getString(R.string.removeSavedGame));
			loadSavedGame();
		}
	}

	@Override
	public void play(Integer id) {
		// A null id is ignored, so no replay opens.
		if (id == null)
			return;
		Intent intent = new Intent(this, GameReplayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", id);
		startActivity(intent);
	}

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
