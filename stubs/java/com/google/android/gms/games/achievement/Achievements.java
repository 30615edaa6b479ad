// Stand-in for Google Play services' com.google.android.gms.games.achievement.Achievements:
// unlocking achievements of the signed-in player and the intent of the achievements screen.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {

    interface UpdateAchievementResult extends Result {
        String getAchievementId();
    }

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient apiClient, String id);

    Intent getAchievementsIntent(GoogleApiClient apiClient);
}
