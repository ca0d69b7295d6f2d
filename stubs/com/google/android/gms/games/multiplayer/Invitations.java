// Stand-in for Google Play Games services' Invitations: each player's invitation listener, kept in
// this process; invitations are delivered to it on the main looper. The inbox is a plain intent with
// no screen behind it.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Invitations {
    private final Map<String, OnInvitationReceivedListener> listeners =
            new HashMap<String, OnInvitationReceivedListener>();

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
    }

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        listeners.put(client.getPlayerId(), listener);
    }

    // For the real-time room stand-in: hands an invitation to the player's listener, if any.
    public void deliver(String playerId, final Invitation invitation) {
        final OnInvitationReceivedListener listener = listeners.get(playerId);
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInvitationReceived(invitation);
            }
        });
    }
}
