/*
 * Application class that starts the Tapsell ad SDK and emoji support, and owns the Volley request
 * queue used across the app through getInstance. At startup the queue uses a custom SSL socket
 * factory only if an earlier launch stored the extraApi and extraCA values.
 * ApiClient.fetchConnection then stores new connection values and replaces the queue
 * asynchronously. Requests queued before that callback stay on the earlier queue.
 */
package com.evvodor.chess.common;

import android.text.TextUtils;
import android.util.Log;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import network.ApiError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.evvodor.chess.common.model.ExtraConnection;

import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusInitListener;
import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;

import api.ApiClient;

import helpers.ApiConstants;

public class Global extends MultiDexApplication {

    public static final String TAG = "Global";
    /**
     * Set in onCreate once the first queue exists; getInstance returns null before that.
     */
    private static Global mInstance;
    private RequestQueue mRequestQueue;

    private String tapsel_Id = "YOUR_TAPSELL_APP_ID";
    private String tapsel_Id_test="YOUR_TAPSELL_TEST_APP_ID";

    public static synchronized Global getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to TAG, so cancelPendingRequest(TAG) also cancels these
        // requests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequest(Object tag) {
        // Cancels only in the current queue. Requests left in a queue replaced by the fetch
        // callback are not reached.
        getRequestQueue().cancelAll(tag);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both callbacks only log; a failed ad setup does not stop startup.
        TapsellPlus.initialize(this,tapsel_Id, new TapsellPlusInitListener() {
            @Override
            public void onInitializeSuccess(AdNetworks adNetworks) {
                Log.d("onInitializeSuccess", adNetworks.name());
            }

            @Override
            public void onInitializeFailed(AdNetworks adNetworks, AdNetworkError adNetworkError) {
                Log.e("onInitializeFailed", "ad network: " + adNetworks.name() + ", error: " + adNetworkError.getErrorMessage());

            }
        });

        TapsellPlus.setGDPRConsent(this, true);


        // Use the stored extra CA only when an extra connection was saved before
        HurlStack stack = null;
        // Both stored values must be non-null. Otherwise stack stays null and Volley builds its
        // default stack.
        if (AppSettings.getString(getApplicationContext(), "extraApi") != null && AppSettings.getString(getApplicationContext(), "extraCA") != null) {
            stack = new HurlStack(null, SslUtils.getCustomSocketFactory(this.getApplicationContext()));
        }
        mRequestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        // Assigned after the queue is created, so anyone reaching the instance gets a non-null
        // queue.
        mInstance = this;

        EmojiCompat.init(new BundledEmojiCompatConfig(this));


        ApiClient.fetchConnection(this.getApplicationContext(), new ApiClient.ApiCallback() {
            @Override
            public void response(ApiConstants.ApiAction action, Object object, ApiError error) {
                // On error or no data, all three stored values are cleared, so the next launch
                // starts with the default stack. A default queue is also built now.
                if (error != null || object == null) {
                    AppSettings.putString(getApplicationContext(), "extraCA", null);
                    AppSettings.putString(getApplicationContext(), "extraUrl", null);
                    AppSettings.putString(getApplicationContext(), "extraApi", null);

                    mRequestQueue = Volley.newRequestQueue(getApplicationContext(), null);
                } else {
                    ExtraConnection connection = (ExtraConnection) object;
                    // All three values are stored even when null. Only extraCA and extraApi decide
                    // the stack, here and at the next startup.
                    AppSettings.putString(getApplicationContext(), "extraCA", connection.getCa());
                    AppSettings.putString(getApplicationContext(), "extraUrl", connection.getUrl());
                    AppSettings.putString(getApplicationContext(), "extraApi", connection.getApi());
                    // Same rule as at startup: the custom socket factory is used only when both
                    // api and ca are present.
                    if (connection.getApi() != null && connection.getCa() != null) {
                        HurlStack stack = new HurlStack(null, SslUtils.getCustomSocketFactory(getApplicationContext()));
                        mRequestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
                    } else {
                        mRequestQueue = Volley.newRequestQueue(getApplicationContext(), null);
                    }

                }


            }
        });
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Always tags with TAG, unlike the two-argument overload, so cancelPendingRequest(TAG)
        // cancels these too.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }


}
