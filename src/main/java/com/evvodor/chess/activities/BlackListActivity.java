/*
 * Loads the blocked users on every resume and shows them through FriendsListAdapter with the play
 * button hidden. The adapter's remove button calls deFriend, which asks for a confirm, sends
 * removeBlock with the stored credentials and reloads the list when the server says yes. Answers
 * that arrive after onDestroy are dropped through the destroy flag, because their views are gone.
 */
package com.evvodor.chess.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.adapters.FriendsListAdapter;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.data.UserInformation;
import com.evvodor.chess.common.model.FriendsRequest;
import com.evvodor.chess.common.model.FriendsResponse;

import java.util.List;

import api.ApiClient;
import app.dialog.ConfirmDialog;
import helpers.ApiConstants;
import network.ApiError;
import session.SessionManager;

/**
 * The users the signed-in user has blocked, shaped like the friends list: removing one (after a confirm) unblocks it.
 */
public class BlackListActivity extends AppCompatActivity implements ApiClient.ApiCallback,
        FriendsListAdapter.AdapterDelegate {
    private FriendsListAdapter adapter;
    private View progressBar;
    /**
     * Set in onDestroy and checked by both server callbacks before they touch any view.
     */
    private boolean destroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrowleft);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView resBlack = findViewById(R.id.resBlack);
        resBlack.setLayoutManager(new LinearLayoutManager(this));
        // Passing false hides each row's play button, so play is never reached from this screen.
        adapter = new FriendsListAdapter(false);
        adapter.setDeligate(this);
        resBlack.setAdapter(adapter);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void onDestroy() {
        destroy = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while the screen was away.
        loadBlackList();
    }

    private void loadBlackList() {
        // Nothing is requested when no user is signed in.
        if (SessionManager.isLoggedIn(this)) {
            progressBar.setVisibility(View.VISIBLE);
            ApiClient.getBlackList(this, SessionManager.getUser(this), FriendsResponse.class, this);
        }
    }

    @Override
    public void response(ApiConstants.ApiAction action, Object object, ApiError error) {
        if (destroy)
            return;
        // The progress bar is hidden on errors too, but then the previous list stays on screen.
        progressBar.setVisibility(View.GONE);
        if (error == null) {
            List<UserInformation> blocked = ((FriendsResponse) object).getFrinds();
            // The empty-list message shows for a null list or an empty one; the adapter shows no
            // rows for null.
            findViewById(R.id.noBlocked).setVisibility(blocked == null || blocked.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.update(blocked);
        }
    }

    @Override
    public void play(String user) {
        // The block list shows no play button.
    }

    @Override
    public void deFriend(String username) {
        new ConfirmDialog().show(this, getString(R.string.sureUnblock), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                User user = SessionManager.getUser(BlackListActivity.this);
                FriendsRequest request = new FriendsRequest();
                request.setUsername(user.getUsername());
                request.setPassword(user.getPassword());
                request.setFriend(username);
                // The unblock is sent with the stored username and password, and the blocked
                // user's name goes in the friend field.
                ApiClient.removeBlock(BlackListActivity.this, request, Boolean.class, new ApiClient.ApiCallback() {
                    @Override
                    public void response(ApiConstants.ApiAction action, Object object, ApiError error) {
                        // The list reloads only when the server answered true. A false or failed
                        // answer leaves it as it is.
                        if (!destroy && error == null && (boolean) object)
                            loadBlackList();
                    }
                });
            }
        });
    }
}
