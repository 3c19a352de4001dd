/*
 * Runs the main game-console screen: it shows the signed-in player's profile header and a
 * horizontal list of recently played opponents, and routes button taps to local, online or friend
 * games, to store pages of other apps, to invites and to logout. Profile data comes from the
 * hosting ChessGameActivity: analyse() reads it when the view is created and again through
 * profileIsLoad(), and the opponents list is kept in the otherPeople field and cached in shared
 * preferences. That way a cold start can show the last known list before the profile arrives.
 * Gifts in the profile become system notifications, and a banner ad is requested once the view
 * exists.
 */
package com.evvodor.chess.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evvodor.chess.R;
import com.evvodor.chess.activities.ChessGameActivity;
import com.evvodor.chess.activities.FriendsListActivity;
import com.evvodor.chess.activities.LoginActivity;
import com.evvodor.chess.adapters.LudoPlayersAdapter;
import com.evvodor.chess.common.AppSettings;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.data.UserInformation;
import com.evvodor.chess.common.model.ChangeNameRequset;
import com.evvodor.chess.common.model.ChessProfileResponse;
import com.evvodor.chess.common.model.DotsRecords;

import de.hdodenhof.circleimageview.CircleImageView;

import game.PlayMode;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import network.ApiError;

import app.dialog.AlertHelper;
import dialogs.ChangeProfileDialog;
import app.dialog.GameTypeDialog;

import session.SessionManager;

import helpers.ApiConstants;
import helpers.JsonHelper;

import api.ApiClient;

/**
 * Acts as the click listener for every console button and as the callback for the change-profile
 * dialog, so onClick and changeNameAndAvatar are the entry points for user actions.
 */
public class ChessGameConsoleFragment extends Fragment implements View.OnClickListener, ChangeProfileDialog.ChangeNameListener {
    private ImageButton btnLogout;
    private View btnSelectDot;
    private View btnSelectDotComputer;
    private View btnSelectVaje;
    private View btnSelectZangtafrih;
    private View btnSelectDoz;
    private View btnSelectBackgammon;
    private View btnSelectLudo;
    private CircleImageView imgProfile;
    private TextView txtName;
    private TextView txtUserName;
    private RecyclerView recyclerView;
    private LudoPlayersAdapter playersAdapter;
    /**
     * Opponent list shared by analyse, updatePlayes, onViewCreated and the adapter; it may be a
     * fixed-size list from restorePlayers, so it is replaced, never added to.
     */
    private List<UserInformation> otherPeople;
    private View cardplayer;
    private View btnPlayWithFriends;
    private View rootView;
    private String zone_id = "YOUR_TAPSELL_ZONE_ID";

    /**
     * Progress dialog created by showProggres and closed by dismissDialog; only the most recent
     * one is held.
     */
    private Dialog dialog;

    /**
     * Gets out early when the fragment is detached, hosted by another activity, or the profile is
     * not loaded yet, leaving the restored cache on screen. Otherwise the profile's last-played
     * list replaces otherPeople, even when that list is empty, and is written back to the cache.
     */
    private void analyse() {
        if (getActivity() == null)
            return;
        if (!(getActivity() instanceof ChessGameActivity))
            return;
        ChessProfileResponse profileResponse = ((ChessGameActivity) getActivity()).getProfileResponse();
        if (profileResponse == null) return;
        if (profileResponse.getInfo() != null) {
            AppUtils.loadAvatar(getContext(), imgProfile, profileResponse.getInfo().getProfileimage(), profileResponse.getInfo().getAvatar(), R.drawable.ic_first_page_profile);
            txtName.setText(AppUtils.fromHtml("<b>" + profileResponse.getInfo().getName() + "-" + getString(R.string.taraz) + ":" + profileResponse.getInfo().getRate() + "</b>"));
            txtUserName.setText("username : " + profileResponse.getInfo().getUsername());
        }
        otherPeople = profileResponse.getLastplayed();
        // Gifts are cleared on the shared profile object after they are posted, so a later
        // analyse() call for the same profile does not notify them twice.
        if (profileResponse.getGifts() != null) {
            showGifts(profileResponse.getGifts());
            profileResponse.setGifts(null);
        }
        // An empty or null list hides the whole opponents card instead of showing an empty strip.
        if (otherPeople == null || otherPeople.size() <= 0) {
            cardplayer.setVisibility(View.GONE);
        } else {
            cardplayer.setVisibility(View.VISIBLE);
        }
        // Runs before the adapter update so the cache matches what is shown; a later cold start
        // reads this value back in restorePlayers.
        savePlayers(profileResponse.getLastplayed());

        playersAdapter.update(otherPeople);
    }

    /**
     * Does nothing until the activity holds a profile; the dialog reports back through
     * changeNameAndAvatar on this fragment.
     */
    private void changeProfile() {
        if (((ChessGameActivity) getActivity()).getProfileResponse() != null) {
            UserInformation info = ((ChessGameActivity) getActivity()).getProfileResponse().getInfo();
            ChangeProfileDialog profileDialog = new ChangeProfileDialog();
            profileDialog.setListener(this);
            profileDialog.show(getActivity(), info);
        }
    }

    /**
     * Creates the fragment with an empty arguments bundle; no state is passed in.
     */
    public static ChessGameConsoleFragment newInstance() {
        Bundle args = new Bundle();
        ChessGameConsoleFragment fragment = new ChessGameConsoleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSelectDotComputer) {

            final GameTypeDialog gameTypeDialog = new GameTypeDialog();
            // The dialog's two flags pick the mode. For example, onlyWithCpu=true gives WithCpu
            // with undo off and bomb on; onlyPvp=true alone gives WithCpu with undo on and bomb
            // off; both false gives WithUser with undo on and bomb off.
            gameTypeDialog.show(getActivity(), new GameTypeDialog.GameStartListener() {
                @Override
                public void onGameStart(boolean onlyWithCpu, boolean onlyPvp) {
                    PlayMode playMode;
                    boolean canUndo = true, canBomb = false;

                    if (onlyWithCpu || onlyPvp) {
                        playMode = PlayMode.WithCpu;
                        if (onlyWithCpu) {
                            canUndo = false;
                            canBomb = true;
                        }
                    } else {
                        playMode = PlayMode.WithUser;
                    }
                    AppUtils.startGame(getActivity(), playMode, canUndo, canBomb);
                }
            });
        } else if (v.getId() == R.id.btnSelectDot) {
            AppUtils.startOnlineGame(getActivity());
        } else if (v.getId() == R.id.btnLogout) {
            logout();
        } else if (v.getId() == R.id.imgProfile) {
            changeProfile();
        } else if (v.getId() == R.id.btnSelectVaje) {
            // Each of these buttons opens the store page for the given package; only the last two
            // pin the intent to the com.android.vending package.
            showApp("com.evvodor.crossgame", false);
        } else if (v.getId() == R.id.btnSelectZangtafrih) {
            showApp("com.evvodor.dotgame_fa", false);
        } else if (v.getId() == R.id.btnSelectDoz) {
            showApp("com.evvodor.ninemenmorrisgame", false);
        } else if (v.getId() == R.id.btnSelectBackgammon) {
            showApp("com.evvodor.backgammon", true);
        } else if (v.getId() == R.id.btnSelectLudo) {
            showApp("com.evvodor.ludo", true);
        } else if (v.getId() == R.id.btnPlayWithFreinds) {
            showSelectUser();
        }

    }

    /**
     * Builds the URI as the pay-type-specific prefix from getLink() plus the package name. When
     * good is true the intent is limited to that one store package. Any failure, such as no app
     * able to handle the intent, is caught and only printed.
     */
    private void showApp(String packageName, boolean good) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getLink() + packageName));
            if (good) {
                intent.setPackage("com.android.vending");
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first. Only the confirm button signs out through the activity, clears
     * the stored session, opens LoginActivity and finishes the current activity, in that order, so
     * the login screen never sees the old session.
     */
    private void logout() {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.logout));
        sweetAlertDialog.setContentText(getString(R.string.sureLogout));
        sweetAlertDialog.setConfirmText(getString(R.string.yes));
        sweetAlertDialog.setCancelText(getString(R.string.no));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog alertDialog) {
                alertDialog.dismiss();
                ((ChessGameActivity) getActivity()).signOut();
                SessionManager.clearSession(getContext());
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                sweetAlertDialog.dismiss();
            }
        });
        // Forces left-to-right layout on the dialog window whatever the app's locale direction is.
        sweetAlertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        sweetAlertDialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gameconsole, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        // Every view lookup and listener is set before analyse() runs, because analyse writes into
        // imgProfile, txtName, cardplayer and playersAdapter.
        rootView = view;
        cardplayer = view.findViewById(R.id.cardplayer);
        imgProfile = (CircleImageView) view.findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        btnLogout = (ImageButton) view.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
        btnSelectDot = view.findViewById(R.id.btnSelectDot);
        btnSelectDot.setOnClickListener(this);
        btnSelectDotComputer = view.findViewById(R.id.btnSelectDotComputer);
        btnSelectDotComputer.setOnClickListener(this);
        btnSelectVaje = view.findViewById(R.id.btnSelectVaje);
        btnSelectVaje.setOnClickListener(this);
        btnSelectZangtafrih = view.findViewById(R.id.btnSelectZangtafrih);
        btnSelectZangtafrih.setOnClickListener(this);
        btnSelectDoz = view.findViewById(R.id.btnSelectDoz);
        btnSelectDoz.setOnClickListener(this);
        btnSelectBackgammon = view.findViewById(R.id.btnSelectBackgammon);
        btnSelectBackgammon.setOnClickListener(this);
        btnSelectLudo = view.findViewById(R.id.btnSelectLudo);
        btnSelectLudo.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        playersAdapter = new LudoPlayersAdapter(getContext());
        recyclerView.setAdapter(playersAdapter);

        // The cache is read only when nothing is held yet. A list handed in earlier through
        // updatePlayes, before the view existed, is kept instead.
        if (otherPeople == null || otherPeople.size() == 0)
            otherPeople = restorePlayers();

        playersAdapter.update(otherPeople);
        if (otherPeople == null || otherPeople.size() <= 0) {
            cardplayer.setVisibility(View.GONE);
        } else {
            cardplayer.setVisibility(View.VISIBLE);
        }

        // Profile data, when already loaded, overrides the restored cache; showRate reads only
        // local stats, so its order relative to analyse does not matter.
        analyse();
        showRate(view);

        view.findViewById(R.id.btnInveit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggest();
            }
        });

        btnPlayWithFriends = view.findViewById(R.id.btnPlayWithFreinds);
        btnPlayWithFriends.setOnClickListener(this);

        final RelativeLayout bannerLayout = (RelativeLayout) view.findViewById(R.id.standardBanner);
        // The ad response arrives asynchronously, so the callback checks getView() before touching
        // bannerLayout; a response that comes after the view is destroyed is dropped. Request
        // errors are only logged.
        TapsellPlus.requestStandardBannerAd(getActivity(), zone_id, TapsellPlusBannerType.BANNER_320x50, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                super.response(tapsellPlusAdModel);

                if (getView() == null)
                    return;
                String responseId = tapsellPlusAdModel.getResponseId();
                TapsellPlus.showStandardBannerAd(getActivity(), responseId, bannerLayout, new AdShowListener() {
                    @Override
                    public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                        super.onError(tapsellPlusErrorModel);
                    }

                    @Override
                    public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.onOpened(tapsellPlusAdModel);
                    }
                });
            }

            @Override
            public void error(@NonNull String s) {
                Log.e("EvvoDor", s);
            }
        });

    }

    /**
     * Reads a JSON record from the "scoredot" preferences and reveals the rate row only when the
     * stored win count is above 7. For example, 8 wins shows it and 7 does not. With no record, or
     * one that fails to parse, nothing changes, because the exception is caught.
     */
    private void showRate(final View view) {
        SharedPreferences prefs = getActivity().getSharedPreferences("scoredot", Context.MODE_PRIVATE);
        String scoreString = prefs.getString("scoredot", null);
        if (scoreString != null) {
            try {
                DotsRecords dotsRecords = AppUtils.fromJson(scoreString, DotsRecords.class);
                int win = dotsRecords.getRecords().getWindot();
                if (win > 7) {
                    view.findViewById(R.id.btnRateTheApp).setVisibility(View.VISIBLE);
                    final View btnRateG = view.findViewById(R.id.btnRateG);
                    final View btnRateC = view.findViewById(R.id.btnRateC);
                    // Both rate buttons are hidden first, then exactly one is shown according to
                    // ShopFragment.payType, so the row never offers both.
                    btnRateG.setVisibility(View.GONE);
                    btnRateC.setVisibility(View.GONE);
                    if (ShopFragment.payType == ShopFragment.PayType.Bazaar) {
                        btnRateC.setVisibility(View.VISIBLE);
                    } else {
                        btnRateG.setVisibility(View.VISIBLE);
                    }
                    btnRateC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setData(Uri.parse("bazaar://details?id=" + getActivity().getPackageName()));
                            intent.setPackage("com.farsitel.bazaar");
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    btnRateG.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setPackage("com.android.vending");
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one notification per gift; a null list posts nothing.
     */
    private void showGifts(List<ChessProfileResponse.Gift> gifts) {
        if (gifts != null)
            for (ChessProfileResponse.Gift gift : gifts)
                showGiftsNotification(gift);
    }

    /**
     * The gift id is used for three things: the channel id as text, the PendingIntent request code
     * and the notification id. For example, gift 12 uses channel "12", request code 12 and
     * notification 12, so a repeat of the same gift replaces its notification. FLAG_UPDATE_CURRENT
     * refreshes the serialized gift extra on an existing PendingIntent. Any exception, including a
     * serialization failure, is swallowed.
     */
    private void showGiftsNotification(ChessProfileResponse.Gift gift) {
        try {
            String title = getActivity().getString(R.string.gift);
            String text = getActivity().getString(R.string.giftdaily);
            // Tapping the notification relaunches the current activity class with the gift as a
            // JSON extra under the key "gift".
            Intent notificationIntent = new Intent(getContext(), getActivity().getClass());
            notificationIntent.putExtra("gift", JsonHelper.serialize(gift));
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), (int) gift.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String defaultChannel = String.valueOf(gift.getId());
            Uri defaultSoundUri = null;
            // With the "notification" setting off, the sound stays null and the notification is
            // silent.
            if (AppSettings.getBoolean(getActivity(), "notification"))
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager =
                    (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O on, sound and importance belong to the channel. The platform keeps a
            // channel's sound once it is created, so a later change to the setting does not reach
            // a gift id whose channel already exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                CharSequence name = getString(R.string.notification_channel_name);// The user-visible name of the channel.
                String description = getString(R.string.notification_channel_description);
                NotificationChannel mChannel = new NotificationChannel(defaultChannel, name, importance);

                // Configure the notification channel.
                mChannel.setDescription(description);
                mChannel.setLightColor(Color.GRAY);
                mChannel.enableLights(true);
                mChannel.setSound(defaultSoundUri, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getActivity(), defaultChannel)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("title")
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setLights(Color.BLUE, 300, 1000)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT);
            // Before Android O there are no channels, so the sound is set on the notification
            // itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                notificationBuilder.setSound(defaultSoundUri);
            if (notificationManager != null)
                notificationManager.notify((int) gift.getId(), notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the activity once the profile has loaded; it repeats the same header and
     * list refresh done at view creation.
     */
    public void profileIsLoad() {
        analyse();

    }

    /**
     * Reads the JSON array stored by savePlayers. Arrays.asList returns a fixed-size list. Any
     * failure in reading or parsing is caught and yields a new empty ArrayList.
     */
    public List<UserInformation> restorePlayers() {
        try {

            SharedPreferences prefs = getActivity().getSharedPreferences("plLastDOT", Context.MODE_PRIVATE);
            String json = prefs.getString("plLastDOT", null);
            return Arrays.asList(AppUtils.fromJson(json, UserInformation[].class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * A null argument keeps the current list. Before the view exists, the list is only stored, and
     * onViewCreated shows it later instead of reading the cache.
     */
    public void updatePlayes(List<UserInformation> otherPeople) {
        if (otherPeople != null)
            this.otherPeople = otherPeople;
        if (getView() == null)
            return;
        playersAdapter.update(this.otherPeople);
    }

    /**
     * commit() writes synchronously, so the cache is on disk before analyse goes on. A
     * serialization error is printed and the old cache stays.
     */
    public void savePlayers(List<UserInformation> otherPeople) {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("plLastDOT", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("plLastDOT", AppUtils.toJson(otherPeople));
            editor.commit();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a plain-text invite with the user's username and a store link built from getLink()
     * plus this app's package name, through ACTION_SEND without a chooser. It does nothing when
     * the user is not logged in, and a missing handler is swallowed.
     */
    private void suggest() {
        if (!SessionManager.isLoggedIn(getContext()))
            return;
        User user = SessionManager.getUser(getContext());
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.salam) + "\n" + getString(R.string.gameInvete) + "\n" +
                getString(R.string.meusername) + " : " + user.getUsername() + "\n" +
                getLink() + getContext().getPackageName());
        whatsappIntent.setType("text/plain");
        try {
            startActivity(whatsappIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK with CLEAR_TOP brings an existing FriendsListActivity to the front, clearing what
     * sits above it, rather than stacking a second copy.
     */
    private void showSelectUser() {
        Intent intent = new Intent(getContext(), FriendsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void changeNameAndAvatar(final String newName, final int newAvatar) {
        if (!SessionManager.isLoggedIn(getContext()))
            return;
        User user = SessionManager.getUser(getContext());
        // The progress dialog is dismissed only in the callback, also when the view is gone.
        showProggres();
        ChangeNameRequset requset = new ChangeNameRequset();
        requset.setName(newName);
        requset.setAvatar(newAvatar);
        requset.setUsername(user.getUsername());
        requset.setPassword(user.getPassword());
        ApiClient.send(getContext(), requset, Boolean.class, new ApiClient.ApiCallback() {
            @Override
            public void response(ApiConstants.ApiAction action, Object body, ApiError error) {
                dismissDialog();
                if (getView() == null) return;
                if (error == null && (Boolean) body) {
                    // A negative avatar index means no avatar change; only the name is updated
                    // then.
                    if (newAvatar >= 0) {
                        ((ChessGameActivity) getActivity()).getProfileResponse().getInfo().setAvatar("" + newAvatar);
                        AppUtils.loadAvatar(getContext(), imgProfile, null, "" + newAvatar, R.drawable.ic_nobody_90);
                    }
                    UserInformation info = ((ChessGameActivity) getActivity()).getProfileResponse().getInfo();
                    info.setName(newName);
                    // Rebuilds the header in the same bold "name-label:rate" form that analyse
                    // uses, so both paths show it the same way.
                    txtName.setText(AppUtils.fromHtml("<b>" + info.getName() + "-" + getString(R.string.taraz) + ":" + info.getRate() + "</b>"));
                    AppUtils.showMessage(getContext(), getString(R.string.changeProfileInfo));
                }
            }
        });
    }

    /**
     * Shows a modal, title-less progress dialog with a transparent window background, so only the
     * inflated layout is visible; it is stored in dialog for dismissDialog.
     */
    void showProggres() {
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_progress, null, false);
        dialog = new Dialog(getContext(), R.style.DialogAnimation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Safe to call more than once or before any dialog exists, because it checks for null and
     * isShowing first.
     */
    void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Skips the alert when the view is gone, so late callbacks do not show dialogs over a
     * destroyed screen.
     */
    void showAlert(String message) {
        if (getView() == null)
            return;
        new AlertHelper().show(getActivity(), message, false);
    }

    /**
     * Picks the store-link prefix resource by ShopFragment.payType; showApp and suggest append a
     * package name to it.
     */
    String getLink() {
        return getString(ShopFragment.payType == ShopFragment.PayType.Bazaar ? R.string.preLink2 : R.string.preLink);
    }
}
