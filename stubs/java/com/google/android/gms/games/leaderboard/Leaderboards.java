// Stand-in for Google Play services' com.google.android.gms.games.leaderboard.Leaderboards:
// submitting scores of the signed-in player and the intent of the leaderboards screen.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {

    interface SubmitScoreResult extends Result {
        ScoreSubmissionData getScoreData();
    }

    PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score);

    Intent getAllLeaderboardsIntent(GoogleApiClient apiClient);
}
