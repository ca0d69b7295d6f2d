// Stand-in for Google Play Games services' LeaderboardScore: one row of a loaded leaderboard.
package com.google.android.gms.games.leaderboard;

/**
 * A class with three fixed strings here, where Play Games declares an interface.
 */
public class LeaderboardScore {
    private final String displayRank;
    private final String displayScore;
    private final String holderName;

    LeaderboardScore(String displayRank, String displayScore, String holderName) {
        this.displayRank = displayRank;
        this.displayScore = displayScore;
        this.holderName = holderName;
    }

    public String getDisplayRank() {
        return displayRank;
    }

    public String getDisplayScore() {
        return displayScore;
    }

    public String getScoreHolderDisplayName() {
        return holderName;
    }
}
