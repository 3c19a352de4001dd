/*
 * onViewCreated builds the pack list, starts billing setup in the background and asks the server
 * for the shop. Every server reply, whatever the request, arrives in response, which switches on
 * the action. A store purchase runs launchPurchaseFlow and needs the host activity to forward its
 * result through handleActivityResult; it ends in purchaseFinished, which sends the token to the
 * server. After a web payment the host calls getOnlineCoins to show the new balance. The billing
 * helper lives from onViewCreated until onDestroyView.
 */
package com.evvodor.chess.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.adapters.ShopAdapter;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.model.BuyCoinsRequest;
import com.evvodor.chess.common.model.BuyCoinsResponse;
import com.evvodor.chess.common.model.CoinsResponse;
import com.evvodor.chess.common.model.Pay;
import com.evvodor.chess.common.model.PayZarin;
import com.evvodor.chess.common.model.ShopRepsone;
import com.fasterxml.jackson.core.JsonProcessingException;

import api.ApiClient;
import helpers.ApiConstants;
import network.ApiError;
import session.SessionManager;
import util.IabHelper;
import util.IabResult;
import util.Purchase;

/**
 * The hub's shop tab: the server's coin packs and the player's coins. A pack is paid by its type: "z" on
 * Zarinpal's web page (the return link comes back to ChessGameActivity), "g" in the store's in-app billing,
 * "f" is the free coins. payType is the store the app pays through; it also picks the store links.
 */
public class ShopFragment extends Fragment implements ShopAdapter.PurchaseListener, ApiClient.ApiCallback {

    /**
     * Static, so one value serves every instance. It is read when the view is created, so a later
     * change takes effect only for the next view.
     */
    public static PayType payType = PayType.Google;
    // The stores' public keys that sign their purchases (from the Bazaar and Play consoles; placeholders).
    private static final String BAZAAR_KEY = "YOUR_BAZAAR_PUBLIC_KEY", PLAY_KEY = "YOUR_PLAY_PUBLIC_KEY";
    /**
     * The request code the store's purchase screen is started with. It must differ from the other
     * codes the host activity uses, because those results also reach the helper.
     */
    private static final int RC_PURCHASE = 10001;
    private TextView txtCoins;
    private ShopAdapter shopAdapter;
    private IabHelper iabHelper;
    /**
     * False until setup reports success. "g" taps made before then, or after a failed setup, do
     * nothing.
     */
    private boolean storeReady;

    public enum PayType {
        Bazaar, Google
    }

    public static ShopFragment newInstance() {
        Bundle args = new Bundle();
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        txtCoins = view.findViewById(R.id.txtCoins);
        RecyclerView recyclerShop = view.findViewById(R.id.recyclerShop);
        recyclerShop.setLayoutManager(new LinearLayoutManager(getContext()));
        shopAdapter = new ShopAdapter();
        shopAdapter.setBuy(this);
        recyclerShop.setAdapter(shopAdapter);

        iabHelper = new IabHelper(getContext(), payType == PayType.Bazaar ? BAZAAR_KEY : PLAY_KEY);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                storeReady = result.isSuccess();
            }
        });

        // Without a session no request is made, so the list stays empty and the coins text keeps
        // its layout value.
        if (SessionManager.isLoggedIn(getContext()))
            ApiClient.getShop(getContext(), SessionManager.getUser(getContext()), ShopRepsone.class, this);
    }

    /**
     * The store's purchase screen answers through the activity's onActivityResult.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here. iabHelper exists only after
        // onViewCreated, so an earlier call throws.
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the billing connection along with the view; onViewCreated builds a fresh helper
        // if the view is made again.
        iabHelper.dispose();
    }

    /**
     * Refreshes the coins shown after a payment.
     */
    public void getOnlineCoins() {
        if (SessionManager.isLoggedIn(getContext()))
            ApiClient.getCoins(getContext(), SessionManager.getUser(getContext()), CoinsResponse.class, this);
    }

    @Override
    public void onPurchase(String type, String sku) {
        // Every branch reads the user's name or credentials, so each one assumes a signed-in
        // session.
        User user = SessionManager.getUser(getContext());
        switch (type) {
            case "z":
                PayZarin payZarin = new PayZarin();
                payZarin.setSku(sku);
                payZarin.setUsername(user.getUsername());
                // The reply is the payment page's address as a String, which response then opens
                // in a browser.
                ApiClient.payZarin(getContext(), payZarin, String.class, this);
                break;
            case "g":
                if (storeReady)
                    iabHelper.launchPurchaseFlow(getActivity(), sku, RC_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            purchaseFinished(result, info);
                        }
                    }, user.getUsername());
                break;
            case "f":
                ApiClient.freeCoins(getContext(), user, CoinsResponse.class, this);
                break;
        }
    }

    /**
     * A paid store purchase is handed to the server with its token, which adds the coins once it has
     * checked the token with the store.
     */
    private void purchaseFinished(IabResult result, Purchase purchase) {
        // A failure also covers the person cancelling, so one message serves both cases.
        if (result.isFailure()) {
            AppUtils.showMessage(getContext(), getString(R.string.canclePay));
            return;
        }
        Pay pay = new Pay();
        pay.setPackageName(purchase.getPackageName());
        pay.setSku(purchase.getSku());
        pay.setToken(purchase.getToken());
        pay.setPurchaseTime(purchase.getPurchaseTime());
        User user = SessionManager.getUser(getContext());
        BuyCoinsRequest request = new BuyCoinsRequest();
        request.setUsername(user.getUsername());
        request.setPassword(user.getPassword());
        try {
            // The purchase reaches the server as a JSON string inside the request, not as nested
            // fields.
            request.setPay(AppUtils.toJson(pay));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            // If serialization fails, the purchase is not sent and no message is shown.
            return;
        }
        ApiClient.buyCoins(getContext(), request, BuyCoinsResponse.class, this);
    }

    @Override
    public void response(ApiConstants.ApiAction action, Object object, ApiError error) {
        // Replies that arrive after the view is gone are dropped, because the views and the
        // context may be unavailable by then.
        if (getView() == null)
            return;
        // Every failed request shows the same connection message, whatever its action.
        if (error != null) {
            AppUtils.showMessage(getContext(), getString(R.string.errorConnection));
            return;
        }
        switch (action) {
            case SHOP:
                ShopRepsone shop = (ShopRepsone) object;
                shopAdapter.update(shop.getItems());
                // The shop's coin count is a number nested in the reply; it is turned into text
                // for formatNumber.
                showCoins(String.valueOf(shop.getCoins().getCoins()));
                break;
            case PAYZARIN:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) object)));
                break;
            case BUYCOINS:
                AppUtils.showMessage(getContext(), getString(((BuyCoinsResponse) object).isResult() ? R.string.succcesBuyCoinszarin : R.string.payNotSuccess));
                // the reply carries the coins too
            default:
                // Coin and free-coin replies arrive here as CoinsResponse, whose coins field is
                // already text.
                showCoins(((CoinsResponse) object).getCoins());
        }
    }

    private void showCoins(String coins) {
        // For example, "12500" shows as 12,500 in Persian digits inside the yourCoins text.
        txtCoins.setText(getString(R.string.yourCoins, AppUtils.formatNumber(coins)));
    }
}
