/*
 * Main chess screen. A three-tab strip picks which of three fragments (shop, records, game
 * console) fills frameLayout, and the pager pages behind the tabs are only empty placeholders. On
 * create, it loads the user's profile and stores its chat and random-game flags. It also polls the
 * last-played list every 90 s, saving it and pushing it to the console fragment, and turns a
 * payment-result URI or a gift extra into dialogs. The Google Play Games account is kept in a
 * static field, refreshed on every resume, and the records fragment is told after each sign-in
 * change.
 */
package com.evvodor.chess.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.evvodor.chess.R;
import com.evvodor.chess.common.AppSettings;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.PayErrors;
import com.evvodor.chess.common.controls.TintableImageView;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.data.UserInformation;
import com.evvodor.chess.common.model.ChessProfileResponse;
import com.evvodor.chess.common.model.GiftRequest;
import com.evvodor.chess.common.model.ProfileRequest;
import com.evvodor.chess.common.response.FcmMessage;
import com.evvodor.chess.fragments.ChessGameConsoleFragment;
import com.evvodor.chess.fragments.ChessRecordsFragment;
import com.evvodor.chess.fragments.EmptyFragment;
import com.evvodor.chess.fragments.ShopFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import api.ApiClient;
import api.ApiClient.ApiCallback;

import app.dialog.AlertHelper;
import app.dialog.GiftDialog;

import helpers.ApiConstants.ApiAction;
import helpers.JsonHelper;

import network.ApiError;

import session.SessionManager;

/**
 * Tab clicks arrive through OnTabClickListener and swap the fragment in frameLayout rather than
 * paging. GiftDialog calls back into send when the user confirms a gift.
 */
public class ChessGameActivity extends AppCompatActivity
        implements SmartTabLayout.OnTabClickListener,
        GiftDialog.GiftListener {
    /**
     * Static, so one value is shared by every instance. onCreate sets it false and onDestroy sets
     * it true. The 90 s timer task and the last-played callback both read it and stop working once
     * it is true.
     */
    public static boolean destroy = true;
    static final String TAG = "pay";
    /**
     * Request code passed by startSignInIntent; onActivityResult only treats a result as a sign-in
     * when it carries this code.
     */
    private static final int RC_SIGN_IN = 555;
    /**
     * Null while no Games account is signed in. signInSilently, onActivityResult and signOut write
     * it, and each write except the already-signed-in shortcut in signInSilently is followed by
     * loadGameStage.
     */
    public static GoogleSignInAccount signedInAccountGame;
    public static int Dic_Request = 2000;
    /**
     * A cancelled Timer cannot take new tasks, so each instance gets its own through this
     * initializer and onDestroy cancels it.
     */
    Timer timer = new Timer();
    boolean mIsPremium = false;
    private Toolbar mToolbar;
    private ViewPager viewPager;
    /**
     * Null until loadProfile's request succeeds. updatePlayers later replaces its last-played
     * list, so getProfileResponse returns the refreshed list.
     */
    private ChessProfileResponse profileResponse;
    private User user;
    /**
     * True for 5 s after a first back press; a second press inside that window leaves the
     * activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Set by showProggres and dismissed only in send's callback.
     */
    private Dialog dialog;
    private int GIFT_REQ = 344;

    /**
     * chatstate is stored true only when chat_state is exactly "1"; null or any other value stores
     * false. random is written only for "1" or "0", so any other value keeps whatever was stored
     * before. The console fragment is notified even when the response or its info is null.
     */
    private void analyse(ChessProfileResponse profileResponse) {
        if (profileResponse != null && profileResponse.getInfo() != null) {
            if (profileResponse.getInfo().getChat_state() != null && profileResponse.getInfo().getChat_state().equals("1"))
                AppSettings.putBoolean(ChessGameActivity.this, "chatstate", true);
            else
                AppSettings.putBoolean(ChessGameActivity.this, "chatstate", false);

            if (profileResponse.getInfo().getRandomgame().equals("1"))
                AppSettings.putBoolean(ChessGameActivity.this, "random", true);
            else if (profileResponse.getInfo().getRandomgame().equals("0"))
                AppSettings.putBoolean(ChessGameActivity.this, "random", false);
        }
        // findFragmentById returns whatever fragment currently fills frameLayout; instanceof is
        // false for null or any other fragment, so nothing happens unless the console is shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (fragment instanceof ChessGameConsoleFragment)
            ((ChessGameConsoleFragment) fragment).profileIsLoad();
    }

    /**
     * replace removes the fragment currently in frameLayout. No back-stack entry is added, so Back
     * does not return to it. commit() only schedules the change, so a findFragmentById call made
     * straight after may still see the old fragment or null.
     */
    private void loadGameFragment() {
        Fragment fragment = ChessGameConsoleFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Only the records fragment reacts to a sign-in change; with any other fragment showing, the
     * call does nothing.
     */
    private void loadGameStage() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (fragment instanceof ChessRecordsFragment)
            ((ChessRecordsFragment) fragment).loadGameServiceStage();
    }

    /**
     * Does nothing when no session is stored. The request carries the stored username and
     * password, and on error profileResponse keeps its previous value and analyse is not called.
     */
    private void loadProfile() {
        if (SessionManager.isLoggedIn(this)) {
            user = SessionManager.getUser(this);
            ProfileRequest profileRequest = new ProfileRequest();
            profileRequest.setUsername(user.getUsername());
            profileRequest.setPassword(user.getPassword());
            ApiClient.getProfile(this, profileRequest, ChessProfileResponse.class, new ApiCallback() {
                @Override
                public void response(ApiAction action, Object data, ApiError error) {
                    if (error == null) {
                        profileResponse = (ChessProfileResponse) data;
                        analyse(profileResponse);
                    }
                }
            });
        }
    }

    /**
     * Same replace-without-back-stack pattern as loadGameFragment, showing the records fragment.
     */
    private void loadRecordFragment() {
        Fragment fragment = ChessRecordsFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The gift check reads getIntent(), not the data argument. onNewIntent calls setIntent first,
     * so both refer to the same intent. With a gift extra the JSON becomes a Gift and GiftDialog
     * is shown; otherwise the payment result is read from the intent's URI, and an intent without
     * a URI does nothing.
     */
    private void loadResult(Intent data) {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (getIntent().getStringExtra("gift") != null) {
            ChessProfileResponse.Gift gift = (ChessProfileResponse.Gift) JsonHelper.fromJson(getIntent().getStringExtra("gift"), ChessProfileResponse.Gift.class);
            GiftDialog giftDialog = new GiftDialog();
            giftDialog.setGiftListener(this);
            giftDialog.showGift(this, gift);
        } else {
            Uri uri = data.getData();
            if (uri != null) {
                // Boolean.valueOf gives true only for "true" in any letter case; an absent or
                // other value gives false, so success never unboxes a null.
                Boolean success = Boolean.valueOf(uri.getQueryParameter("success"));
                // Both codes stay null when their parameter is absent. A non-numeric value makes
                // Integer.valueOf throw.
                Integer failCode = null;
                Integer verifyCode = null;
                if (uri.getQueryParameter("failStatus") != null)
                    failCode = Integer.valueOf(uri.getQueryParameter("failStatus"));

                if (uri.getQueryParameter("verifyStatus") != null)
                    verifyCode = Integer.valueOf(uri.getQueryParameter("verifyStatus"));

                Boolean cancel = Boolean.valueOf(uri.getQueryParameter("cancel"));
                String invalid = uri.getQueryParameter("invalid");

                // Used only in the success text. If refID is absent, string concatenation prints
                // "null" there.
                String refId = uri.getQueryParameter("refID");
                SweetAlertDialog pDialog = new SweetAlertDialog(this);
                pDialog.setTitleText(getString(R.string.buyCoins));

                // Checks run in a fixed order: success, then cancel, then verifyStatus, then
                // failStatus. For example, success=false&verifyStatus=x&failStatus=y shows only
                // the verify message. If none of them matches, no dialog appears.
                if (success) {
                    if (fragment instanceof ShopFragment) {
                        ((ShopFragment) fragment).getOnlineCoins();
                    } else
                        loadShopFragment();
                    pDialog.setContentText(getString(R.string.succcesBuyCoinszarin) + "\n" + getString(R.string.transNo) + " : " + refId);
                    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.show();
                } else if (cancel) {
                    pDialog.setContentText(getString(R.string.canclePay));
                    pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    pDialog.show();
                } else if (verifyCode != null) {
                    pDialog.setContentText(getString(R.string.payNotSuccess) + "\n" + PayErrors.getErrorMessage(this, verifyCode));
                    pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    pDialog.show();
                } else if (failCode != null) {
                    String error = PayErrors.getErrorMessage(this, failCode);
                    pDialog.setContentText(getString(R.string.payNotSuccess) + "\n" + error);
                    pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    pDialog.show();
                }
                // Whatever the outcome, a fragment other than the shop is replaced by a new shop
                // fragment; a shop already in place is kept.
                if (fragment != null && fragment instanceof ShopFragment) {
                } else
                    loadShopFragment();
            }
        }
    }

    private void loadShopFragment() {
        Fragment fragment = ShopFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Writes the list as JSON under key plLastDOT in the plLastDOT preferences file, replacing the
     * previous list. commit() writes synchronously. A serialization failure is only printed,
     * leaving the stored value unchanged.
     */
    private void savePlayers(List<UserInformation> plLast) {
        try {
            SharedPreferences pref = getSharedPreferences("plLastDOT", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString("plLastDOT", AppUtils.toJson(plLast));
            prefEditor.commit();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * findViewById needs the inflated layout, so this must run after setContentView. The window
     * stays left-to-right while the toolbar and its title are laid out right-to-left.
     */
    private void setDirection() {
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        TextView title = (TextView) findViewById(R.id.txtTile);
        title.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    private void showAbout() {
        Intent intent = new Intent(ChessGameActivity.this, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showHelp() {
        Intent intent = new Intent(ChessGameActivity.this, HelpActivity.class);
        intent.putExtra("help", HelpActivity.HELP1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showNotifications() {
        Intent intent = new Intent(ChessGameActivity.this, NotificationsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showSetting() {
        Intent intent = new Intent(ChessGameActivity.this, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * All three pages are EmptyFragment; the visible content comes from frameLayout through
     * onTabClicked. R.array.profilesTab must hold at least three strings, or the indexing throws.
     */
    private void showTabs() {
        final SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.tablay);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        FragmentPagerItems pages = new FragmentPagerItems(this);
        final String[] profilesTab = getResources().getStringArray(R.array.profilesTab);
        pages.add(FragmentPagerItem.of(profilesTab[0], EmptyFragment.class));
        pages.add(FragmentPagerItem.of(profilesTab[1], EmptyFragment.class));
        pages.add(FragmentPagerItem.of(profilesTab[2], EmptyFragment.class));
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        viewPagerTab.setOnTabClickListener(this);
        // Tab positions 0, 1 and 2 get the shop, score-board and grid icons, matching
        // onTabClicked's shop, records and game fragments. The adapter has exactly three pages, so
        // the default branch is not reached by these tabs.
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
                View tab = inflater.inflate(R.layout.profile_tab_icon_and_text_ind, container, false);
                TintableImageView icon = (TintableImageView) tab.findViewById(R.id.custom_tab_icon);
                TextView title = (TextView) tab.findViewById(R.id.custom_tab_text);
                icon.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                title.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                final String[] profilesTab = getResources().getStringArray(R.array.profilesTab);
                switch (position) {
                    case 0:
                        icon.setImageDrawable(ContextCompat.getDrawable(ChessGameActivity.this, R.drawable.ic_shoping));
                        title.setText(profilesTab[position]);
                        break;
                    case 1:
                        icon.setImageDrawable(ContextCompat.getDrawable(ChessGameActivity.this, R.drawable.ic_score_board));
                        title.setText(profilesTab[position]);
                        break;
                    case 2:
                        icon.setImageDrawable(ContextCompat.getDrawable(ChessGameActivity.this, R.drawable.ic_grid));
                        title.setText(profilesTab[position]);
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tab;
            }
        });
        viewPagerTab.setViewPager(viewPager);
        // Selecting tab 2 matches the game fragment that onCreate loads into frameLayout.
        viewPager.setCurrentItem(2);
    }

    /**
     * If the last signed-in account already holds the Games scopes, it is reused and loadGameStage
     * is not called. Otherwise a silent sign-in runs asynchronously and stores the account, or
     * null on failure, before refreshing the records fragment in both cases.
     */
    private void signInSilently() {

        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
            signedInAccountGame = account;
        } else {
            Task<GoogleSignInAccount> task = GoogleSignIn.getClient(ChessGameActivity.this, signInOption).silentSignIn();
            // The listener is registered with this activity, so Play services removes it when the
            // activity stops.
            task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        signedInAccountGame = task.getResult();
                        loadGameStage();
                    } else {
                        signedInAccountGame = null;
                        loadGameStage();
                    }
                }
            });
        }
    }

    /**
     * Called from the Timer's thread. The response is dropped if the activity has been destroyed
     * meanwhile, null data is skipped, and any exception while applying it is only printed.
     */
    private void updatePlayers() {
        ApiClient.getLastPlayed(this, UserInformation[].class, new ApiCallback() {
            @Override
            public void response(ApiAction action, Object data, ApiError error) {
                if (destroy) return;

                if (error == null) {
                    try {
                        UserInformation[] ui = (UserInformation[]) data;
                        if (ui != null) {
                            // Arrays.asList gives a fixed-size list backed by the array. The same
                            // list is saved, stored on the profile and handed to the console
                            // fragment.
                            List<UserInformation> plLast = Arrays.asList(ui);
                            savePlayers(plLast);
                            if (profileResponse != null)
                                profileResponse.setLastplayed(plLast);
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                            if (fragment instanceof ChessGameConsoleFragment)
                                ((ChessGameConsoleFragment) fragment).updatePlayes(plLast);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only RC_SIGN_IN results are read as sign-in results. A failure shows the status message, or
     * a generic string when that message is null or empty. Every result, including sign-in ones,
     * is then forwarded to the shop fragment when it is showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                signedInAccountGame = account;
                loadGameStage();
            } else {
                String message = result.getStatus().getStatusMessage();
                AppUtils.showMessage(ChessGameActivity.this, (message == null || message.isEmpty()) ?
                        getString(R.string.signin_other_error) : message);
                loadGameStage();
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (fragment instanceof ShopFragment)
            ((ShopFragment) fragment).handleActivityResult(requestCode, responseCode, data);
    }

    /**
     * First press: set the flag, show the exit hint and post a reset 5000 ms later on this
     * thread's looper. A second press before the reset runs falls through to super.onBackPressed
     * and leaves.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        AppUtils.showMessage(ChessGameActivity.this,getString(R.string.sureExit));
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;

            }
        }, 5000);
    }

    /**
     * destroy is cleared first so the timer and API callbacks act for this instance.
     * setContentView precedes setDirection, showActionBar and showTabs because they look up views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroy = false;
        setContentView(R.layout.activity_maindot);
        setDirection();
        showActionBar();
        showTabs();
        viewPager.setCurrentItem(2);
        loadGameFragment();
        loadProfile();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // First run after 90000 ms (90 s), then every 90 s, on the Timer's own thread. onDestroy
        // cancels this activity's timer, so a recreated activity leaves no old poll running.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (destroy) {
                    timer.cancel();
                    timer.purge();
                } else {
                    updatePlayers();
                }
            }
        }, 90000, 90000);

        // A launch carrying an FCM message immediately opens GameActivity in online mode; this
        // activity still finishes its own setup below.
        FcmMessage fcmMessage = (FcmMessage) getIntent().getSerializableExtra("fcm");
        if (fcmMessage != null) {
            Intent intent = new Intent(this, GameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fcm", fcmMessage);
            intent.putExtra("online", true);
            startActivity(intent);
        }

        // For a normal launch the intent has neither a gift extra nor a URI, so this does nothing.
        loadResult(getIntent());

        // The flag is stored before setup runs, so notifications are set up only on the first
        // create that finds it unset.
        if (!AppSettings.getBoolean(ChessGameActivity.this, "notification_first")) {
            AppSettings.putBoolean(ChessGameActivity.this, "notification_first", true);
            AppUtils.setupNotifications(ChessGameActivity.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * destroy is set before cancelling, so a timer tick or API callback arriving afterwards
     * returns without touching the UI.
     */
    @Override
    protected void onDestroy() {
        destroy = true;
        timer.cancel();
        super.onDestroy();
    }

    /**
     * setIntent must come first because loadResult reads the gift extra through getIntent();
     * without it the previous intent's extra would be checked.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadResult(intent);
    }

    /**
     * Each menu item opens its screen with NEW_TASK and CLEAR_TOP; unknown item ids go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_notificatoins:
                showNotifications();
                return true;
            case R.id.action_help:
                showHelp();
                return true;
            case R.id.action_settings:
                showSetting();
                return true;
            case R.id.action_about:
                showAbout();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sign-in is re-checked on every resume, so an account change made on another screen reaches
     * the records fragment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        signInSilently();
    }

    /**
     * Every click builds a new fragment, even for the tab already shown, so re-tapping a tab
     * resets its fragment.
     */
    @Override
    public void onTabClicked(int position) {
        switch (position) {
            case 0:
                loadShopFragment();
                break;
            case 1:
                loadRecordFragment();
                break;
            case 2:
                loadGameFragment();
                break;
        }
    }

    /**
     * Nothing happens, not even a progress dialog, when there is no logged-in session or stored
     * user. The request carries the stored credentials and the gift id.
     */
    @Override
    public void send(ChessProfileResponse.Gift gift) {
        if (SessionManager.isLoggedIn(ChessGameActivity.this)) {
            User user = SessionManager.getUser(ChessGameActivity.this);
            if (user != null) {
                // Only the callback below dismisses it.
                showProggres();
                GiftRequest request = new GiftRequest();
                request.setUsername(user.getUsername());
                request.setPassword(user.getPassword());
                request.setId(gift.getId());
                ApiClient.sendGift(ChessGameActivity.this, request, Integer.class, new ApiCallback() {
                    @Override
                    public void response(ApiAction action, Object data, ApiError error) {
                        // Dismissed before reading the result, so the progress dialog closes on
                        // both error and success.
                        dialog.dismiss();
                        if (error != null) {
                            showAlert(getString(R.string.errorConnection));
                        } else {
                            int status = (int) data;
                            // Status 1 means coins added, and 2 and 3 show the same error. Any
                            // other value shows no alert.
                            switch (status) {
                                case 1:
                                    showAlert(getString(R.string.addCoinsSucess));
                                    break;
                                case 2:
                                case 3:
                                    showAlert(getString(R.string.errorAddCoin));
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The toolbar becomes the action bar with an empty title.
     */
    void showActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
    }

    /**
     * The single alert path used by send's callback for every outcome it reports.
     */
    void showAlert(String message) {
        new AlertHelper().show(ChessGameActivity.this, message, false);
    }

    /**
     * Each call builds a new dialog and overwrites the field, so only the latest one can be
     * dismissed through it. The window is untitled with a transparent background, showing only the
     * dialog_progress layout.
     */
    void showProggres() {
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null, false);
        dialog = new Dialog(this, R.style.DialogAnimation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The account is cleared and the records fragment refreshed once the sign-out task completes,
     * whether or not it succeeded.
     */
    public void signOut() {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignIn.getClient(ChessGameActivity.this, signInOption).signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        signedInAccountGame = null;
                        loadGameStage();
                    }
                });
    }

    /**
     * The result comes back to onActivityResult under RC_SIGN_IN.
     */
    public void startSignInIntent() {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        Intent intent = GoogleSignIn.getClient(ChessGameActivity.this, signInOption).getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Null until the profile has loaded.
     */
    public ChessProfileResponse getProfileResponse() {
        return profileResponse;
    }
}
