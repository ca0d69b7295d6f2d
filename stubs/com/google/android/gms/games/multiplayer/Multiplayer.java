// Stand-in for Google Play Games services' Multiplayer constants.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
    // Extra holding the chosen Invitation (invitation inbox result, sign-in hint).
    public static final String EXTRA_INVITATION = "invitation";

    private Multiplayer() {
    }
}
