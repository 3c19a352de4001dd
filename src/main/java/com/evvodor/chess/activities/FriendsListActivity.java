/*
 * Shows the signed-in player's friends, coin balance and username, and lets them add or remove
 * friends, open the block list or help, and start an online game with a friend. Each onResume
 * calls loadFriendsList, whose FRIENDLIST reply arrives in response() and fills the adapter and
 * the coin count. Add and remove requests use their own callbacks, which close the progress dialog
 * and reload the list on success. The adapter calls back into play and deFriend, and the username
 * search dialog calls into userSelect. The destroy flag, set in onDestroy, makes each server
 * callback return without touching views once the activity is gone.
 */
package com.evvodor.chess.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AlertHelper;
import app.dialog.ConfirmDialog;
import app.dialog.UsernameSearchDialog;

import com.evvodor.chess.R;
import com.evvodor.chess.adapters.FriendsListAdapter;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.data.UserInformation;
import com.evvodor.chess.common.model.FriendsListRequest;
import com.evvodor.chess.common.model.FriendsRequest;
import com.evvodor.chess.common.model.FriendsResponse;
import com.evvodor.chess.common.model.SaveUserResponse;

import java.util.List;

import network.ApiError;

import session.SessionManager;

import helpers.ApiConstants;

import api.ApiClient;

public class FriendsListActivity extends AppCompatActivity implements ApiClient.ApiCallback,
        FriendsListAdapter.AdapterDelegate, View.OnClickListener, UsernameSearchDialog.UsernameSelectListener {
    private View btnNewUser;
    private View btnBlock;
    private View btnHelp;
    private RecyclerView resBlack;
    private Toolbar mToolbar;
    private FriendsListAdapter friendsListAdapter;
    private List<UserInformation> friends;
    private String otherUser;
    private TextView txtCoins;
    private TextView txtYourUsername;
    private View progressBar;
    /**
     * Last coin count parsed from a friends-list reply. It stays 0 until a reply with a readable
     * count arrives, and play() refuses to start a game while it is 0.
     */
    private int coins;
    /**
     * Set in onDestroy and checked first by every server callback, because replies can arrive
     * after the views are gone.
     */
    private boolean destroy = false;
    /**
     * Holds the progress dialog most recently built by showProggres, which replaces it on each
     * call; dismissDialog closes only the one held here.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freindslist);
        // The whole window is laid out left-to-right, while the toolbar alone is switched back to
        // right-to-left.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.toolbar).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        showActionBar();

        resBlack = findViewById(R.id.resBlack);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resBlack.setLayoutManager(linearLayoutManager);
        friendsListAdapter = new FriendsListAdapter();
        // The adapter reports play and remove taps through this delegate, which lands in play()
        // and deFriend().
        friendsListAdapter.setDeligate(this);
        resBlack.setAdapter(friendsListAdapter);

        progressBar = findViewById(R.id.progressBar);

        otherUser = getIntent().getStringExtra("blackUser");

        btnNewUser = findViewById(R.id.btnNewUser);
        btnNewUser.setOnClickListener(this);

        btnBlock = findViewById(R.id.btnBlock);
        btnBlock.setOnClickListener(this);

        btnHelp = findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(this);

        txtCoins = findViewById(R.id.txtCoins);
        txtYourUsername = findViewById(R.id.txtYourUsername);

        // The username line is filled only for a stored session. Without one it keeps the text it
        // has in the layout.
        if (SessionManager.isLoggedIn(FriendsListActivity.this)) {
            User user = SessionManager.getUser(FriendsListActivity.this);
            txtYourUsername.setText(AppUtils.fromHtml("<b>" + getString(R.string.usernameBefore) + " : " + user.getUsername() + "</b>"));
        }

        // When notifications are blocked, the player is asked once per creation; confirming opens
        // the system notification settings.
        if (!AppUtils.isNotificationAllowed(this)) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.show(this, getString(R.string.not_allow_not_alert), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    AppUtils.openNotificationSettings(FriendsListActivity.this);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the dialog is dismissed so that any reply arriving from now on is ignored.
        destroy = true;
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate never loads the list, so this is the first load and also the refresh after
        // returning from the block list, help or a search.
        loadFriendsList();
    }

    @Override
    public void play(String user) {
        // A game needs at least one coin. Example: a reply with coins "0" or no coin data leaves
        // coins at 0, and the player sees the not-enough-coins alert.
        if (coins > 0) {
            Intent intent = new Intent(FriendsListActivity.this, GameActivity.class);
            // The game screen is started with the friend's name and the online flag, and this
            // screen is finished so back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("online", true);
            intent.putExtra("user", user);
            startActivity(intent);
            finish();
        } else {
            new AlertHelper().show(this, getString(R.string.notCoins), false);
        }
    }

    @Override
    public void response(ApiConstants.ApiAction action, Object object, ApiError error) {
        // Guards against a reply that arrives after onDestroy, when views may no longer be usable.
        if (destroy)
            return;

        switch (action) {
            case FRIENDLIST:
                // The loading bar is hidden whether the request succeeded or failed.
                progressBar.setVisibility(View.GONE);
                if (error == null && object != null) {
                    FriendsResponse response = (FriendsResponse) object;
                    try {
                        // The coin count arrives as text. If it is not a number, the exception is
                        // swallowed and both coins and the label keep their previous values.
                        if (response.getCoins() != null) {
                            coins = Integer.parseInt(response.getCoins().getCoins());
                            txtCoins.setText(AppUtils.toLocalDigits(coins + "") + getString(R.string.coins));
                        }
                    } catch (NumberFormatException e) {
                    }
                    friends = response.getFrinds();
                    // The empty-list label is shown for a null or empty list; loadFriendsList
                    // hides it again before each new request.
                    if (friends == null || friends.size() == 0) {
                        findViewById(R.id.noFriend).setVisibility(View.VISIBLE);
                    }
                    friendsListAdapter.update(friends);
                }
                break;
        }
    }

    /**
     * Sends an add-friend request for a name picked in the search dialog. Null names, names
     * shorter than 4 characters after trimming, the player's own name, and the not-logged-in case
     * all return without any request.
     */
    void saveUser(String username) {
        if (null == username)
            return;
        // Example: " ab " trims to "ab", length 2, and is dropped; "abcd" passes.
        if (username.trim().length() < 4)
            return;

        if (SessionManager.isLoggedIn(FriendsListActivity.this)) {
            User user = SessionManager.getUser(FriendsListActivity.this);
            if (user.getUsername().equals(username))
                return;

            // The progress dialog stays up until the add-friend reply comes back and dismisses it.
            showProggres();
            FriendsRequest request = new FriendsRequest();
            request.setUsername(user.getUsername());
            request.setPassword(user.getPassword());
            request.setFriend(username.trim());
            ApiClient.addFriend(FriendsListActivity.this, request, SaveUserResponse.class, new ApiClient.ApiCallback() {
                @Override
                public void response(ApiConstants.ApiAction action, Object object, ApiError error) {
                    if (destroy)
                        return;
                    // The dialog is closed on every reply. An error shows no message.
                    dismissDialog();
                    if (error == null) {
                        SaveUserResponse saveUserResponse = (SaveUserResponse) object;
                        // Only SAVE reloads the list. The other known outcomes just show a toast,
                        // and an unknown outcome shows nothing.
                        if (saveUserResponse == SaveUserResponse.SAVE) {
                            loadFriendsList();
                            AppUtils.showToast(FriendsListActivity.this, getString(R.string.addFriend));
                        } else if (saveUserResponse == SaveUserResponse.UNSAVE) {
                            AppUtils.showToast(FriendsListActivity.this, getString(R.string.unSave));
                        } else if (saveUserResponse == SaveUserResponse.OVER20) {
                            AppUtils.showToast(FriendsListActivity.this, getString(R.string.over20));
                        } else if (saveUserResponse == SaveUserResponse.BLOCK) {
                            AppUtils.showToast(FriendsListActivity.this, getString(R.string.blocedUser));
                        } else if (saveUserResponse == SaveUserResponse.NOTEXIST) {
                            AppUtils.showToast(FriendsListActivity.this, getString(R.string.notExist));
                        }
                    }
                }
            });
        }

    }

    /**
     * Called by the adapter. Nothing is sent until the player confirms, and then only for a stored
     * session; the request carries the player's credentials and the friend's name.
     */
    @Override
    public void deFriend(String username) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.show(FriendsListActivity.this, getString(R.string.sureDelFriend), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (SessionManager.isLoggedIn(FriendsListActivity.this)) {
                    User user = SessionManager.getUser(FriendsListActivity.this);
                    showProggres();
                    FriendsRequest request = new FriendsRequest();
                    request.setUsername(user.getUsername());
                    request.setPassword(user.getPassword());
                    request.setFriend(username);
                    ApiClient.removeFriend(FriendsListActivity.this, request, Boolean.class, new ApiClient.ApiCallback() {
                        @Override
                        public void response(ApiConstants.ApiAction action, Object object, ApiError error) {
                            if (destroy)
                                return;
                            dismissDialog();
                            // Only a true reply refreshes the list and shows the removed toast. A
                            // false reply or an error just leaves the progress dialog closed.
                            if (error == null && (boolean) object) {
                                loadFriendsList();
                                AppUtils.showToast(FriendsListActivity.this, getString(R.string.delFriend));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a new untitled, transparent-backed progress dialog on each call and stores it in
     * dialog, where dismissDialog can find it.
     */
    void showProggres() {
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null, false);
        dialog = new Dialog(FriendsListActivity.this, R.style.DialogAnimation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.show();
    }

    void dismissDialog() {
        // Dismissal is wrapped because it can run while the activity is being destroyed. Any
        // exception is printed and ignored.
        try {
            if (null != dialog && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the action bar with an empty title and a left-arrow up button that
     * acts like the back key.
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

    @Override
    public void onClick(View view) {
        // Dispatches the three buttons registered in onCreate: search for a new friend, open the
        // block list, or open help.
        if (view.getId() == R.id.btnNewUser) {
            UsernameSearchDialog usernameSearchDialog = new UsernameSearchDialog();
            usernameSearchDialog.showUsernameSearch(FriendsListActivity.this, this);
        } else if (view.getId() == R.id.btnBlock) {
            Intent intent = new Intent(FriendsListActivity.this, BlackListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (view.getId() == R.id.btnHelp) {
            Intent intent = new Intent(FriendsListActivity.this, HelpActivity.class);
            // HELP2 selects the second help page in HelpActivity.
            intent.putExtra("help", HelpActivity.HELP2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Does nothing without a stored session. Otherwise it posts the request with this activity as
     * the callback, so the reply is handled in response() under FRIENDLIST.
     */
    private void loadFriendsList() {
        if (SessionManager.isLoggedIn(FriendsListActivity.this)) {
            findViewById(R.id.noFriend).setVisibility(View.GONE);
            User user = SessionManager.getUser(FriendsListActivity.this);
            FriendsListRequest request = new FriendsListRequest();
            request.setUsername(user.getUsername());
            request.setPassword(user.getPassword());
            ApiClient.getFriendsList(FriendsListActivity.this, request, FriendsResponse.class, FriendsListActivity.this);
        }
    }

    /**
     * Called by the username search dialog with the chosen name; saveUser does all checking.
     */
    @Override
    public void userSelect(String username) {
        saveUser(username);
    }
}
