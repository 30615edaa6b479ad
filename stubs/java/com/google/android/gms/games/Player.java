// Stand-in for Google Play services' com.google.android.gms.games.Player:
// a Play Games player (the local account or one of its friends).
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;
    private final String iconImageUrl;

    Player(String playerId, String displayName, String iconImageUrl) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUrl = iconImageUrl;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }
}
