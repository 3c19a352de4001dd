/*
 * Each endpoint is a static method that picks an ApiAction and hands off to call. call turns the
 * request into JSON, posts it to the context's base URL plus the action's path, and parses the
 * reply into the class it was given. Every outcome reaches the same ApiCallback together with its
 * action, so one listener can serve many calls and still tell the replies apart. The chat-state,
 * save-settings and setting-state posts pass no callback, so their replies and failures are
 * dropped. No state is kept between calls.
 */
package api;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.Global;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.model.BuyCoinsRequest;
import com.evvodor.chess.common.model.ChangeNameRequset;
import com.evvodor.chess.common.model.ChatState;
import com.evvodor.chess.common.model.ExtraConnection;
import com.evvodor.chess.common.model.FriendsListRequest;
import com.evvodor.chess.common.model.FriendsRequest;
import com.evvodor.chess.common.model.GiftRequest;
import com.evvodor.chess.common.model.PayZarin;
import com.evvodor.chess.common.model.ProfileRequest;
import com.evvodor.chess.common.model.RecordRequest;
import com.evvodor.chess.common.model.SaveSettings;
import com.evvodor.chess.common.model.SettingState;
import com.evvodor.chess.common.model.SignUpRequset;

import java.nio.charset.StandardCharsets;

import helpers.ApiConstants;
import helpers.ApiConstants.ApiAction;
import network.ApiError;
import session.SessionManager;

/**
 * The server's REST calls: each posts its request as JSON through Global's queue and hands the reply, read
 * into the given class, to the callback on the main thread, or a non-null ApiError.
 */
public class ApiClient {

    /**
     * On success error is null and object holds whatever the reply parsed to. On failure object is
     * null and error wraps the cause.
     */
    public interface ApiCallback {
        void response(ApiConstants.ApiAction action, Object object, ApiError error);
    }

    /**
     * Sends no request object, which call turns into the body "{}". The reply is always parsed as
     * ExtraConnection.
     */
    public static void fetchConnection(Context context, ApiCallback callback) { call(context, ApiAction.FETCHCONNECTION, null, ExtraConnection.class, callback); }

    /**
     * Passes a null callback, so the parsed reply and any failure are discarded; the two methods
     * below behave the same way.
     */
    public static void postChatState(Context context, ChatState request, Class<?> type) { call(context, ApiAction.CHATSTATE, request, type, null); }

    public static void postSaveSettings(Context context, SaveSettings request, Class<?> type) { call(context, ApiAction.SAVESETTINGS, request, type, null); }

    public static void postSettingState(Context context, SettingState request, Class<?> type) { call(context, ApiAction.SETTINGSTATE, request, type, null); }

    public static void getFriendsList(Context context, FriendsListRequest request, Class<?> type, ApiCallback callback) { call(context, ApiAction.FRIENDLIST, request, type, callback); }

    public static void addFriend(Context context, FriendsRequest request, Class<?> type, ApiCallback callback) { call(context, ApiAction.ADDFRIEND, request, type, callback); }

    public static void removeFriend(Context context, FriendsRequest request, Class<?> type, ApiCallback callback) { call(context, ApiAction.REMOVEFRIEND, request, type, callback); }

    public static void getBlackList(Context context, User request, Class<?> type, ApiCallback callback) { call(context, ApiAction.BLACKLIST, request, type, callback); }

    public static void removeBlock(Context context, FriendsRequest request, Class<?> type, ApiCallback callback) { call(context, ApiAction.REMOVEBLOCK, request, type, callback); }

    public static void getProfile(Context context, ProfileRequest request, Class<?> type, ApiCallback callback) { call(context, ApiAction.PROFILE, request, type, callback); }

    /** Sends the stored session's credentials. */
    public static void getLastPlayed(Context context, Class<?> type, ApiCallback callback) { call(context, ApiAction.LASTPLAYED, SessionManager.getUser(context), type, callback); }

    public static void sendGift(Context context, GiftRequest request, Class<?> type, ApiCallback callback) { call(context, ApiAction.SENDGIFT, request, type, callback); }

    /** Changes the name and avatar. */
    public static void send(Context context, ChangeNameRequset request, Class<?> type, ApiCallback callback) { call(context, ApiAction.CHANGENAME, request, type, callback); }

    public static void getDotRecords(Context context, RecordRequest request, Class<?> type, ApiCallback callback) { call(context, ApiAction.DOTRECORDS, request, type, callback); }

    public static void getBest24(Context context, User request, Class<?> type, ApiCallback callback) { call(context, ApiAction.DOTBEST24, request, type, callback); }

    public static void getCurrentLig(Context context, User request, Class<?> type, ApiCallback callback) { call(context, ApiAction.CURRENTLIG, request, type, callback); }

    public static void getOldLig(Context context, User request, Class<?> type, ApiCallback callback) { call(context, ApiAction.OLDLIG, request, type, callback); }

    public static void signUp(Context context, SignUpRequset request, Class<?> type, ApiCallback callback) { call(context, ApiAction.SIGNUP, request, type, callback); }

    public static void getShop(Context context, User request, Class<?> type, ApiCallback callback) { call(context, ApiAction.SHOP, request, type, callback); }

    public static void getCoins(Context context, User request, Class<?> type, ApiCallback callback) { call(context, ApiAction.COINS, request, type, callback); }

    public static void buyCoins(Context context, BuyCoinsRequest request, Class<?> type, ApiCallback callback) { call(context, ApiAction.BUYCOINS, request, type, callback); }

    public static void payZarin(Context context, PayZarin request, Class<?> type, ApiCallback callback) { call(context, ApiAction.PAYZARIN, request, type, callback); }

    public static void freeCoins(Context context, User request, Class<?> type, ApiCallback callback) { call(context, ApiAction.FREECOINS, request, type, callback); }

    /**
     * A null request posts "{}". The reply is read on Volley's thread; a reply that does not read as type
     * comes back as an error.
     */
    private static void call(Context context, final ApiAction action, Object request, final Class<?> type, final ApiCallback callback) {
        // The body is built before the request exists, so a serialization failure is reported at
        // once and nothing reaches the network.
        byte[] body;
        try {
            // Encoded as UTF-8 to match the charset declared in getBodyContentType.
            body = (request == null ? "{}" : AppUtils.toJson(request)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // With no callback the failure is dropped silently. The return keeps the half-built
            // request from being queued.
            if (callback != null) callback.response(action, null, new ApiError(e));
            return;
        }
        // Always a POST, whatever the action. The error listener is passed to Volley's
        // constructor, while success goes through deliverResponse below.
        Request<Object> call = new Request<Object>(Request.Method.POST, ApiConstants.getApiUrl(context) + action.path, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, HTTP error statuses and parse failures returned by
                // parseNetworkResponse all end up here, wrapped in ApiError.
                if (callback != null) callback.response(action, null, new ApiError(error));
            }
        }) {
            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                try {
                    // This runs on Volley's worker thread, so parsing does not block the main
                    // thread. Headers are ignored, and the null cache entry fits
                    // setShouldCache(false).
                    return Response.success(AppUtils.fromJson(new String(response.data, StandardCharsets.UTF_8), type), null);
                } catch (Exception e) {
                    // Returning an error instead of throwing routes the parse failure to
                    // onErrorResponse above.
                    return Response.error(new ApiError(e));
                }
            }

            @Override
            protected void deliverResponse(Object response) {
                // Volley calls this on the main thread with the object built in
                // parseNetworkResponse.
                if (callback != null) callback.response(action, response, null);
            }

            @Override
            public String getBodyContentType() {
                // Declares the same UTF-8 charset that the body was encoded with.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The same prebuilt array is returned every time Volley asks, including on
                // retries.
                return body;
            }
        };
        // Replies are kept out of Volley's cache, so every call goes to the server.
        call.setShouldCache(false);
        // Global owns the shared queue. Adding the request starts it asynchronously, and call
        // returns at once.
        Global.getInstance().addToRequestQueue(call);
    }
}
