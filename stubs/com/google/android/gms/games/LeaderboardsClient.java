// Stand-in for Play Games' LeaderboardsClient: the service is not here, so loads fail and scores go nowhere.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        return new Task<>(false, null);
    }

    /**
     * Drops the score; Play Games sends it to the leaderboard.
     */
    public void submitScore(String leaderboardId, long score) {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return new Task<>(false, null);
    }
}
