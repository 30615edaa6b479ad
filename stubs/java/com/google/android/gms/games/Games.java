// Stand-in for Google Play services' com.google.android.gms.games.Games:
// Play Games for the local account (local.LocalAccount). Unlocked achievements and best scores
// are kept in SharedPreferences "gms.games"; results come on the main looper; the achievements and
// leaderboards screens are GamesScreenActivity.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import local.LocalAccount;

public final class Games {
    private static final String PREFERENCES = "gms.games";
    private static final int STATUS_OK = 0;
    private static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

    public interface GetServerAuthCodeResult extends Result {
        String getCode();
    }

    public static final Object API = new Object();
    public static final Object SCOPE_GAMES = new Object();

    public static final Players Players = new PlayersStandIn();
    public static final Achievements Achievements = new AchievementsStandIn();
    public static final Leaderboards Leaderboards = new LeaderboardsStandIn();

    private Games() {
    }

    /** A one-time code the game server exchanges for the player's tokens. */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient apiClient, String serverClientId) {
        final Status status = statusOf(apiClient);
        // A random code that no server can exchange with Google, unlike the one Play Games issues;
        // null when not connected.
        final String code = status.isSuccess() ? "4/" + UUID.randomUUID().toString().replace("-", "") : null;
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public String getCode() {
                return code;
            }
        });
    }

    private static Status statusOf(GoogleApiClient apiClient) {
        return new Status(apiClient.isConnected() ? STATUS_OK : STATUS_CLIENT_RECONNECT_REQUIRED);
    }

    private static String currentPlayerId() {
        return LocalAccount.get().optString("id");
    }

    private static SharedPreferences preferences(GoogleApiClient apiClient) {
        return apiClient.getContext().getSharedPreferences(PREFERENCES, 0);
    }

    private static class PlayersStandIn implements Players {
        @Override
        public Player getCurrentPlayer(GoogleApiClient apiClient) {
            if (!apiClient.isConnected()) {
                return null;
            }
            JSONObject account = LocalAccount.get();
            return new Player(account.optString("id"), account.optString("name"), account.optString("profileImage", null));
        }

        /**
         * forceReload is ignored; the local account is read again on every call.
         */
        @Override
        public PendingResult<LoadPlayersResult> loadConnectedPlayers(GoogleApiClient apiClient, boolean forceReload) {
            final Status status = statusOf(apiClient);
            final List<Player> players = new ArrayList<Player>();
            if (status.isSuccess()) {
                JSONArray friends = LocalAccount.get().optJSONArray("friends");
                if (friends != null) {
                    for (int i = 0; i < friends.length(); i++) {
                        JSONObject friend = friends.optJSONObject(i);
                        if (friend != null) {
                            players.add(new Player(friend.optString("id"), friend.optString("name"), friend.optString("profileImage", null)));
                        }
                    }
                }
            }
            return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public PlayerBuffer getPlayers() {
                    return new PlayerBuffer(players);
                }
            });
        }
    }

    private static class AchievementsStandIn implements Achievements {
        /**
         * Any id is stored as unlocked, where Play Games fails the call for an id the game does
         * not define.
         */
        @Override
        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient apiClient, final String id) {
            final Status status = statusOf(apiClient);
            if (status.isSuccess()) {
                preferences(apiClient).edit().putBoolean("achievement." + currentPlayerId() + "." + id, true).commit();
            }
            return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public String getAchievementId() {
                    return id;
                }
            });
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setClassName(apiClient.getContext(), GamesScreenActivity.class.getName());
        }
    }

    private static class LeaderboardsStandIn implements Leaderboards {
        /**
         * Any leaderboard id is accepted, unlike Play Games, which fails for unknown ones.
         */
        @Override
        public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score) {
            final Status status = statusOf(apiClient);
            if (status.isSuccess()) {
                SharedPreferences preferences = preferences(apiClient);
                String key = "leaderboard." + currentPlayerId() + "." + leaderboardId;
                if (!preferences.contains(key) || preferences.getLong(key, 0) < score) {
                    preferences.edit().putLong(key, score).commit();
                }
            }
            final ScoreSubmissionData scoreData = new ScoreSubmissionData(leaderboardId);
            return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public ScoreSubmissionData getScoreData() {
                    return scoreData;
                }
            });
        }

        @Override
        public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setClassName(apiClient.getContext(), GamesScreenActivity.class.getName());
        }
    }
}
