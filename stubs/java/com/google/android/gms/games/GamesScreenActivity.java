// Stand-in for the Play Games app's achievements and leaderboards screens (Games.Achievements.getAchievementsIntent,
// Games.Leaderboards.getAllLeaderboardsIntent): logs what it shows for the local account (local.LocalAccount),
// then the player leaves it (RESULT_CANCELED), or, when the account file says "signOutInGamesScreens": true,
// signs out of Play Games there (RESULT_RECONNECT_REQUIRED, as the real screens answer).
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import local.LocalAccount;

public class GamesScreenActivity extends Activity {
    private static final String TAG = "GamesScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String playerId = LocalAccount.get().optString("id");
        StringBuilder shown = new StringBuilder();
        for (String key : getSharedPreferences("gms.games", 0).getAll().keySet()) {
            shown.append(key.contains("." + playerId + ".") ? " " + key : "");
        }
        Log.d(TAG, getIntent().getAction() + " for " + playerId + ":" + shown);
        boolean signOut = LocalAccount.get().optBoolean("signOutInGamesScreens");
        setResult(signOut ? GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED : RESULT_CANCELED);
        finish();
    }
}
