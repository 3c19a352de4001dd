/*
 * Builds the server and REST base addresses from stored overrides or the bundled resource.
 * ApiAction pairs each REST call with its path. Because getApiUrl falls back on getServerUrl, an
 * "extraUrl" override also moves the REST base unless "extraApi" is set.
 */
package helpers;

import android.content.Context;
import android.text.TextUtils;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppSettings;

/**
 * The server's addresses and one action per REST call; each action carries the call's path.
 */
public class ApiConstants {

    public enum ApiAction {
        FETCHCONNECTION("fetchConnection"), CHATSTATE("postChatState"), SAVESETTINGS("postSaveSettings"),
        SETTINGSTATE("postSettingState"), FRIENDLIST("getFriendsList"), ADDFRIEND("addFriend"),
        REMOVEFRIEND("removeFriend"), BLACKLIST("getBlackList"), REMOVEBLOCK("removeBlock"),
        PROFILE("getProfile"), LASTPLAYED("getLastPlayed"), SENDGIFT("sendGift"), CHANGENAME("changeName"),
        DOTRECORDS("getDotRecords"), DOTBEST24("getBest24"), CURRENTLIG("getCurrentLig"), OLDLIG("getOldLig"),
        SIGNUP("signUp"), SHOP("getShop"), COINS("getCoins"), BUYCOINS("buyCoins"), PAYZARIN("payZarin"),
        FREECOINS("freeCoins");

        public final String path;

        ApiAction(String path) {
            this.path = path;
        }
    }

    /**
     * Scheme and host with no port and no trailing slash: the stored "extraUrl", else R.string.server_url.
     */
    public static String getServerUrl(Context context) {
        String url = AppSettings.getString(context, "extraUrl");
        // A missing setting and an empty one both count as unset.
        return TextUtils.isEmpty(url) ? context.getString(R.string.server_url) : url;
    }

    /**
     * The REST base, ending in a slash: the stored "extraApi", else the server on port 8408.
     */
    public static String getApiUrl(Context context) {
        String api = AppSettings.getString(context, "extraApi");
        // With a server URL S, the base is S + ":8408/api/". A stored extraApi is used as it is,
        // so it needs its own port and trailing slash.
        return TextUtils.isEmpty(api) ? getServerUrl(context) + ":8408/api/" : api;
    }
}
