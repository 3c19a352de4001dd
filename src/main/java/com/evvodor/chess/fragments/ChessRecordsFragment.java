/*
 * Shows the player's game statistics and ranking lists. It fills counters and two percentage rings
 * from a DotsRecords object, first from a JSON copy cached in the "scoredot" preferences, then, if
 * a session user exists, from a server reply that also refreshes that cache. Three toggle tabs
 * each request a ranking list from ApiClient, and every reply comes back through response, which
 * routes on the action and drops a list whose tab is no longer checked. A progress dialog is shown
 * before each request and dismissed when its reply arrives. A second toggle pair switches between
 * the local ranking card and a leaderboard card that needs the static signed-in account held by
 * ChessGameActivity.
 */
package com.evvodor.chess.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.github.kratorius.circleprogress.CircleProgressView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.evvodor.chess.R;
import com.evvodor.chess.activities.ChessGameActivity;
import com.evvodor.chess.activities.HelpActivity;
import com.evvodor.chess.activities.SavedGameListActivity;
import com.evvodor.chess.adapters.LudoBest24Adapter;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.model.DotsRecords;
import com.evvodor.chess.common.model.RecordRequest;

import java.util.List;

import network.ApiError;

import games.LeaderboardHelper;

import api.ApiClient;

import helpers.ApiConstants;

import session.SessionManager;

public class ChessRecordsFragment extends Fragment implements ApiClient.ApiCallback, View.OnClickListener {

    /**
     * The four grid counters are filled only from the local "scROBI" preferences by
     * showDotRecords, never from server data.
     */
    private TextView txtWhiteRobotGrid, txtBlackRobotGrid, txtWhiteManGrid, txtBlackManGrid;
    private TextView txtSubTabText, txtTabText;
    /**
     * Holds the progress dialog most recently created by showProggres; dismissDialog acts on this
     * reference only.
     */
    private Dialog dialog;
    private Button btnleaderboardInstall, btnleaderboardHelp, btnleaderboardOnlineResult, btnleaderboardOffLineResult;
    private View cardLeaderboard, btnSavedGameList;
    private CircleProgressView wonDiagram, scoreDiagram;
    private ToggleButton btnleaderboard, btnlocal;
    private NestedScrollView mainScroll;
    private CardView cardPlayerInfo;
    /**
     * Card wrapping the ranking grid; it is made visible only when a non-empty list arrives, and
     * the local/leaderboard toggles also show and hide it.
     */
    private View cardPlay24;
    private RecyclerView recyclerViewGame24;
    private LudoBest24Adapter best24Adapter;
    /**
     * boardStart and boardResult are shown one at a time by loadGameServiceStage, depending on
     * whether a signed-in account exists.
     */
    private View boardResult;
    private View boardStart;
    TextView txtNoInfo;
    /**
     * Tab toggles for the current league, the previous league and the best-24 records; onClick
     * keeps exactly one of them checked.
     */
    private ToggleButton btnCurLig, btnPervLig, btnRecords;
    private TextView txtScore, txtOtherScore, txtCoins, txtWin, txtLost, txtEqual, txtCancel;

    /**
     * Attaches an empty arguments Bundle; the fragment reads no arguments.
     */
    public static ChessRecordsFragment newInstance() {
        Bundle args = new Bundle();
        ChessRecordsFragment fragment = new ChessRecordsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_doz_records, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        txtScore = (TextView) view.findViewById(R.id.txtScore);
        txtOtherScore = (TextView) view.findViewById(R.id.txtOtherScore);
        txtCoins = (TextView) view.findViewById(R.id.txtCoins);
        txtWin = (TextView) view.findViewById(R.id.txtWin);
        txtLost = (TextView) view.findViewById(R.id.txtLost);
        txtEqual = (TextView) view.findViewById(R.id.txtEqual);
        txtCancel = (TextView) view.findViewById(R.id.txtCancel);
        txtWhiteRobotGrid = (TextView) view.findViewById(R.id.txtWhiteRobotGrid);
        txtBlackRobotGrid = (TextView) view.findViewById(R.id.txtBlackRobotGrid);
        txtWhiteManGrid = (TextView) view.findViewById(R.id.txtWhiteManGrid);
        txtBlackManGrid = (TextView) view.findViewById(R.id.txtBlackManGrid);

        // Both the cache read here and the write in response use the preferences file "scoredot"
        // and a key of the same name.
        SharedPreferences shp = getActivity().getSharedPreferences("scoredot",
                Context.MODE_PRIVATE);

        wonDiagram = (CircleProgressView) view.findViewById(R.id.wonDiagram);
        scoreDiagram = (CircleProgressView) view.findViewById(R.id.scoreDiagram);
        cardPlayerInfo = (CardView) view.findViewById(R.id.cardPlayerInfo);

        cardPlay24 = view.findViewById(R.id.cardPlay24);
        recyclerViewGame24 = (RecyclerView) view.findViewById(R.id.recyclerViewGame24);
        // The grid's column count comes from the integer resource roundCount, so it can differ
        // between resource configurations.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.roundCount));
        recyclerViewGame24.setLayoutManager(layoutManager);
        // With nested scrolling off, the grid scrolls as part of mainScroll instead of handling
        // its own scroll gestures.
        recyclerViewGame24.setNestedScrollingEnabled(false);

        txtNoInfo = (TextView) view.findViewById(R.id.txtNoInfo);
        best24Adapter = new LudoBest24Adapter();
        recyclerViewGame24.setAdapter(best24Adapter);

        mainScroll = (NestedScrollView) view.findViewById(R.id.mainScroll);

        txtTabText = (TextView) view.findViewById(R.id.txtTabText);
        btnCurLig = (ToggleButton) view.findViewById(R.id.btnCurLig);
        btnPervLig = (ToggleButton) view.findViewById(R.id.btnPervLig);
        btnRecords = (ToggleButton) view.findViewById(R.id.btnRecords);
        txtSubTabText = (TextView) view.findViewById(R.id.txtSubTabText);

        btnCurLig.setOnClickListener(this);
        btnPervLig.setOnClickListener(this);
        btnRecords.setOnClickListener(this);

        btnleaderboard = (ToggleButton) view.findViewById(R.id.btnleaderboard);
        btnlocal = (ToggleButton) view.findViewById(R.id.btnlocal);
        btnleaderboardInstall = (Button) view.findViewById(R.id.btnleaderboardInstall);
        btnleaderboardHelp = (Button) view.findViewById(R.id.btnleaderboardHelp);
        btnleaderboardOnlineResult = (Button) view.findViewById(R.id.btnleaderboardOnlineResult);
        btnleaderboardOffLineResult = (Button) view.findViewById(R.id.btnleaderboardOffLineResult);
        cardLeaderboard = view.findViewById(R.id.cardLeaderboard);
        // The leaderboard card starts hidden; only a click on btnleaderboard shows it.
        cardLeaderboard.setVisibility(View.GONE);

        btnleaderboard.setOnClickListener(this);
        btnlocal.setOnClickListener(this);
        btnleaderboardInstall.setOnClickListener(this);
        btnleaderboardHelp.setOnClickListener(this);
        btnleaderboardOnlineResult.setOnClickListener(this);
        btnleaderboardOffLineResult.setOnClickListener(this);

        boardResult = view.findViewById(R.id.boardResult);
        boardStart = view.findViewById(R.id.boardStart);
        btnSavedGameList = view.findViewById(R.id.btnSavedGameList);
        btnSavedGameList.setOnClickListener(this);

        // Both calls read local state only, so the sign-in board and the grid counters are set
        // before any network work.
        loadGameServiceStage();

        showDotRecords();

        // Show the last cached records until the server answers
        String data = shp.getString("scoredot", null);
        if (data != null) {

            // Unreadable cached JSON is caught and only logged, so the player card keeps its
            // layout values until the server answers.
            try {
                loadData(AppUtils.fromJson(data, DotsRecords.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without a logged-in session no request is sent and only the cached values, if any, stay
        // on screen.
        if (SessionManager.isLoggedIn(getContext())) {
            User user = SessionManager.getUser(getContext());
            RecordRequest recordRequest = new RecordRequest();
            // The request carries the stored username and password of the session user.
            recordRequest.setUsername(user.getUsername());
            recordRequest.setPassword(user.getPassword());

            // The dialog opened here is closed by the DOTRECORDS case of response.
            showProggres();
            ApiClient.getDotRecords(getContext(), recordRequest, DotsRecords.class, this);
        }
    }

    /**
     * A null getRecords hides the player card. Otherwise each counter is formatted with
     * AppUtils.formatNumber, and the best-24 list is applied only while the records tab is
     * checked.
     */
    private void loadData(DotsRecords dotsRecords) {
        if (dotsRecords.getRecords() != null) {
            txtScore.setText(AppUtils.formatNumber(String.valueOf(dotsRecords.getRecords().getScoredot())));
            txtOtherScore.setText(AppUtils.formatNumber(String.valueOf(dotsRecords.getRecords().getScoredotopt())));
            txtCoins.setText(AppUtils.formatNumber(String.valueOf(dotsRecords.getRecords().getCoins())));
            txtWin.setText(AppUtils.formatNumber(String.valueOf(dotsRecords.getRecords().getWindot())));
            txtLost.setText(AppUtils.formatNumber(String.valueOf(dotsRecords.getRecords().getLostdot())));
            txtEqual.setText(AppUtils.formatNumber(String.valueOf(dotsRecords.getRecords().getEqualdot())));
            txtCancel.setText(AppUtils.formatNumber(String.valueOf(dotsRecords.getRecords().getCancledot())));

            // The win ring uses wins over decided games, and cancelled games are left out.
            // Example: 3 wins, 1 loss, 0 draws give count 4 and a value of 300 / 4 = 75.
            int count = dotsRecords.getRecords().getWindot() + dotsRecords.getRecords().getLostdot() + dotsRecords.getRecords().getEqualdot();
            int scoreCount = dotsRecords.getRecords().getScoredot() + dotsRecords.getRecords().getScoredotopt();

            // The guard avoids division by zero; with no games the ring keeps its previous value.
            // Integer division truncates, so 1 win in 3 games gives 33.
            if (count > 0)
                wonDiagram.setValue((dotsRecords.getRecords().getWindot() * 100) / count);

            // The score ring shows the player's share of both scores: 40 own and 60 opponent
            // points give 4000 / 100 = 40.
            if (scoreCount > 0)
                scoreDiagram.setValue((dotsRecords.getRecords().getScoredot() * 100) / scoreCount);

            cardPlayerInfo.setVisibility(View.VISIBLE);

            if (btnRecords.isChecked()) {
                loadData24(dotsRecords.getBest24());
                if (dotsRecords.getExtraString() != null)
                    txtSubTabText.setText(dotsRecords.getExtraString());
            }

        } else
            cardPlayerInfo.setVisibility(View.GONE);

    }

    /**
     * A null or empty list leaves the card and the adapter as they are; only a non-empty list
     * shows the card and replaces the rows.
     */
    private void loadData24(List<DotsRecords.ChessRecords> records) {
        if (records != null && records.size() > 0) {
            cardPlay24.setVisibility(View.VISIBLE);
            best24Adapter.update(records);
        }
    }

    /**
     * Single callback for every ApiClient request of this fragment. Each case closes the progress
     * dialog before applying data, so a null reply still removes it.
     */
    @Override
    public void response(ApiConstants.ApiAction action, Object objectResponse, ApiError error) {

        // The callback can arrive after the fragment's view is gone. Dropping it then, once the
        // progress dialog is closed, avoids touching views that no longer exist.
        if (getView() == null) {
            dismissDialog();
            return;
        }

        switch (action) {
            case DOTRECORDS:
                dismissDialog();
                if (objectResponse != null) {
                    DotsRecords dotsRecords = (DotsRecords) objectResponse;

                    try {
                        SharedPreferences shp = getActivity().getSharedPreferences("scoredot", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = shp.edit();
                        // The whole reply object is saved as JSON, and onViewCreated reads it back
                        // on the next visit; a serialization error skips the save but the screen
                        // is still updated.
                        edit.putString("scoredot", AppUtils.toJson(dotsRecords));
                        // commit writes synchronously, so the cache is on disk before the views
                        // are refreshed.
                        edit.commit();
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }

                    loadData(dotsRecords);
                }
                break;

            case DOTBEST24:
                dismissDialog();
                if (objectResponse != null) {
                    DotsRecords dotsRecords = (DotsRecords) objectResponse;
                    // A list is applied only if its tab is still checked, so a late reply from a
                    // tab the user has left does not overwrite the grid of the new tab.
                    if (btnRecords.isChecked()) {
                        loadResult(dotsRecords);
                        // Example: with extra string "12" the title becomes the best-24 label, a
                        // hyphen and "12".
                        if (dotsRecords.getExtraString() != null)
                            txtTabText.setText(getString(R.string.bestdotplay24) + "-" + dotsRecords.getExtraString());
                    }
                } else {
                    // A null reply marks the list as missing even if the tab has since changed.
                    txtNoInfo.setVisibility(View.VISIBLE);
                }
                break;

            case CURRENTLIG:
                dismissDialog();
                if (objectResponse != null) {
                    DotsRecords dotsRecords = (DotsRecords) objectResponse;
                    if (btnCurLig.isChecked()) {
                        loadResult(dotsRecords);
                        if (dotsRecords.getExtraString() != null)
                            txtTabText.setText(getString(R.string.bestCurentLig) + "-" + dotsRecords.getExtraString());
                    }
                } else {
                    txtNoInfo.setVisibility(View.VISIBLE);
                }
                break;

            case OLDLIG:
                dismissDialog();
                if (objectResponse != null) {
                    DotsRecords dotsRecords = (DotsRecords) objectResponse;
                    if (btnPervLig.isChecked()) {
                        loadResult(dotsRecords);
                        if (dotsRecords.getExtraString() != null)
                            txtTabText.setText(getString(R.string.ligPervios) + "-" + dotsRecords.getExtraString());
                    }
                } else {
                    txtNoInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * An empty or null list shows the no-info text; loadData24 then leaves the grid cleared by the
     * show* method that started the request.
     */
    private void loadResult(DotsRecords dotsRecords) {

        if (dotsRecords.getBest24() == null || dotsRecords.getBest24().size() == 0) {
            txtNoInfo.setVisibility(View.VISIBLE);
        }

        loadData24(dotsRecords.getBest24());
    }

    /**
     * Builds a fresh untitled dialog with a transparent background on every call and replaces the
     * field with it.
     */
    void showProggres() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null, false);
        dialog = new Dialog(getContext(), R.style.DialogAnimation);

        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(view);
        dialog.show();
    }

    void dismissDialog() {

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * A ToggleButton flips its checked state before this listener runs, so isChecked tells whether
     * the tap just checked it. A tap on the tab that is already checked unchecks it, sends no
     * request, and the setChecked calls below check it again.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnPervLig:

                if (btnPervLig.isChecked()) {
                    showOldLig();
                }

                btnCurLig.setChecked(false);
                btnPervLig.setChecked(true);
                btnRecords.setChecked(false);
                break;

            case R.id.btnCurLig:
                if (btnCurLig.isChecked()) {
                    showCurrentLig();
                }

                btnCurLig.setChecked(true);
                btnPervLig.setChecked(false);
                btnRecords.setChecked(false);
                break;

            case R.id.btnRecords:

                if (btnRecords.isChecked()) {
                    showRecords();
                }

                btnCurLig.setChecked(false);
                btnPervLig.setChecked(false);
                btnRecords.setChecked(true);
                break;

            // These two toggles only swap which card is visible; they send no request.
            case R.id.btnleaderboard:
                btnleaderboard.setChecked(true);
                btnlocal.setChecked(false);
                cardLeaderboard.setVisibility(View.VISIBLE);
                cardPlay24.setVisibility(View.GONE);
                break;

            case R.id.btnlocal:
                btnleaderboard.setChecked(false);
                btnlocal.setChecked(true);
                cardLeaderboard.setVisibility(View.GONE);
                cardPlay24.setVisibility(View.VISIBLE);
                break;

            case R.id.btnleaderboardInstall:
                installGameService();
                break;

            case R.id.btnleaderboardHelp:
                showGameServiceHelp();
                break;

            case R.id.btnleaderboardOnlineResult:
                showLeader(R.string.onlineleader);
                break;

            case R.id.btnleaderboardOffLineResult:
                showLeader(R.string.offlineleader);
                break;

            case R.id.btnSavedGameList:
                Intent intent = new Intent(getContext(), SavedGameListActivity.class);
                // NEW_TASK with CLEAR_TOP makes an existing SavedGameListActivity in the task come
                // to the top instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Reads four counters from the "scROBI" preferences; a missing key shows 0.
     */
    private void showDotRecords() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("scROBI", Context.MODE_PRIVATE);
        int whiteRobotGrid = sharedPreferences.getInt("whiteRobotGrid", 0);
        int blackRobotGrid = sharedPreferences.getInt("blackRobotGrid", 0);
        int whiteManGrid = sharedPreferences.getInt("whiteManGrid", 0);
        int blackManGrid = sharedPreferences.getInt("blackManGrid", 0);

        txtWhiteRobotGrid.setText(AppUtils.formatNumber("" + whiteRobotGrid));
        txtBlackRobotGrid.setText(AppUtils.formatNumber("" + blackRobotGrid));
        txtWhiteManGrid.setText(AppUtils.formatNumber("" + whiteManGrid));
        txtBlackManGrid.setText(AppUtils.formatNumber("" + blackManGrid));

    }

    private void showGameServiceHelp() {

        Intent intent = new Intent(getActivity(), HelpActivity.class);
        // The extra tells HelpActivity which help page to open.
        intent.putExtra("help", HelpActivity.HELP3);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Does nothing when no account is signed in; otherwise asks for the leaderboard screen whose
     * id is the string resource leaderId and starts it once that intent is ready.
     */
    private void showLeader(int leaderId) {
        if (getAccountId() != null) {
            LeaderboardHelper.getClient(getActivity(), getAccountId())
                    .getLeaderboardIntent(getString(leaderId))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // The leaderboard screen is started with request code 2000, which tags
                            // its result.
                            startActivityForResult(intent, 2000);
                        }
                    });
        }
    }

    /**
     * Reads a static field of ChessGameActivity, so the value is shared by the whole process and
     * not owned by this fragment.
     */
    public GoogleSignInAccount getAccountId() {
        return ChessGameActivity.signedInAccountGame;
    }

    private void installGameService() {

        ((ChessGameActivity) getActivity()).startSignInIntent();
    }

    /**
     * Public, so it can be called again after sign-in to swap the start board for the result
     * board.
     */
    public void loadGameServiceStage() {

        if (getAccountId() == null) {
            boardStart.setVisibility(View.VISIBLE);
            boardResult.setVisibility(View.GONE);
        } else {
            boardStart.setVisibility(View.GONE);
            boardResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the no-info text, clears the grid and sends the best-24 request; its reply is handled
     * in the DOTBEST24 case of response. INVISIBLE, unlike GONE, keeps the text's space in the
     * layout.
     */
    private void showRecords() {
        txtNoInfo.setVisibility(View.INVISIBLE);
        showProggres();
        txtTabText.setText(getString(R.string.bestdotplay24));
        txtSubTabText.setVisibility(View.GONE);
        best24Adapter.clear();
        // The request object is null because these list endpoints take no user parameters here.
        ApiClient.getBest24(getContext(), null, DotsRecords.class, this);
    }

    /**
     * Same steps as showRecords for the current league; the reply arrives as CURRENTLIG.
     */
    private void showCurrentLig() {
        txtNoInfo.setVisibility(View.INVISIBLE);
        showProggres();
        txtTabText.setText(getString(R.string.bestCurentLig));
        txtSubTabText.setVisibility(View.GONE);
        best24Adapter.clear();
        ApiClient.getCurrentLig(getContext(), null, DotsRecords.class, this);
    }

    /**
     * Same steps for the previous league; the reply arrives as OLDLIG.
     */
    private void showOldLig() {
        txtNoInfo.setVisibility(View.INVISIBLE);
        showProggres();
        txtTabText.setText(getString(R.string.ligPervios));
        txtSubTabText.setVisibility(View.GONE);
        best24Adapter.clear();
        ApiClient.getOldLig(getContext(), null, DotsRecords.class, this);
    }

}
