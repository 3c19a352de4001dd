package com.evvodor.chess.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The hub's shop tab. payType is the store the app pays through; it also picks the store links.
 */
public class ShopFragment extends Fragment {

    public static PayType payType = PayType.Google;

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
        return new View(getContext());
    }

    /**
     * Refreshes the coins shown after a payment.
     */
    public void getOnlineCoins() {
    }
}
