// Stand-in for Google Play services' com.google.android.gms.games.leaderboard.ScoreSubmissionData:
// the leaderboard a score was submitted to.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    private final String leaderboardId;

    public ScoreSubmissionData(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }
}
