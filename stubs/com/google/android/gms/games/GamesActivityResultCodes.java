// Stand-in for Google Play Games services' GamesActivityResultCodes.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    // Result of the waiting-room screen when the player left the room.
    public static final int RESULT_LEFT_ROOM = 1001;

    private GamesActivityResultCodes() {
    }
}
