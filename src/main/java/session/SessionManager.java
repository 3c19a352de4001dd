/*
 * Every call reads or writes the "user" entry in preferences, with no copy kept in memory, so
 * isLoggedIn decodes the stored JSON each time. commit writes at once, before the call returns. A
 * stored entry that fails to parse reads as null, the same as signed out.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvodor.chess.common.data.User;

import helpers.JsonHelper;

/**
 * The signed-in account, kept as JSON in the private "session" preferences file.
 */
public class SessionManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn(Context context) {
        return getUser(context) != null;
    }

    /**
     * Null when nobody is signed in.
     */
    public static User getUser(Context context) {
        String json = prefs(context).getString("user", null);
        return json == null ? null : (User) JsonHelper.fromJson(json, User.class);
    }

    public static void saveUser(Context context, User user) {
        prefs(context).edit().putString("user", JsonHelper.serialize(user)).commit();
    }

    public static void clearSession(Context context) {
        prefs(context).edit().remove("user").commit();
    }
}
