// Stand-in for Google Play Games services' Games entry point: the API, its scope and the local
// stand-ins for players, invitations, leaderboards and real-time rooms.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {

    public static final class GamesOptions {
    }

    public static final Api<GamesOptions> API = new Api<GamesOptions>();
    public static final Scope SCOPE_GAMES = new Scope();

    // Extra of the select-opponents result: ArrayList<String> of the chosen players' ids.
    public static final String EXTRA_PLAYER_IDS = "player_ids";

    public static final Players Players = new Players();
    public static final Invitations Invitations = new Invitations();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

    private Games() {
    }
}
