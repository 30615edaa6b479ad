// Stand-in for Google Play services' com.google.android.gms.games.Players:
// the signed-in player and the players connected to them, read from the local account.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Players {

    interface LoadPlayersResult extends Result {
        PlayerBuffer getPlayers();
    }

    Player getCurrentPlayer(GoogleApiClient apiClient);

    PendingResult<LoadPlayersResult> loadConnectedPlayers(GoogleApiClient apiClient, boolean forceReload);
}
