/*
 * Returns a Play Games leaderboards client bound to the given activity and account. A new client
 * is requested on every call, and nothing is cached.
 */
package games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

/**
 * Play Games leaderboards of the signed-in game account.
 */
public class LeaderboardHelper {
    public static LeaderboardsClient getClient(Activity activity, GoogleSignInAccount account) {
        return Games.getLeaderboardsClient(activity, account);
    }
}
