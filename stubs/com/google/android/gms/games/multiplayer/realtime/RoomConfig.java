// Stand-in for Google Play Games services' RoomConfig: who listens to a room, and whom it is for
// (auto-matched players, invited players, or the room of an accepted invitation).
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
    static final String MIN_PLAYERS = "min_automatch_players";
    static final String MAX_PLAYERS = "max_automatch_players";
    static final String BIT_MASK = "exclusive_bit_mask";

    final RoomUpdateListener updateListener;
    final RealTimeMessageReceivedListener messageListener;
    final RoomStatusUpdateListener statusListener;
    final Bundle autoMatchCriteria;
    final ArrayList<String> invitees;
    final String invitationId;

    private RoomConfig(Builder builder) {
        updateListener = builder.updateListener;
        messageListener = builder.messageListener;
        statusListener = builder.statusListener;
        autoMatchCriteria = builder.autoMatchCriteria;
        invitees = builder.invitees;
        invitationId = builder.invitationId;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
                                                 long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(MIN_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(MAX_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong(BIT_MASK, exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {
        private final RoomUpdateListener updateListener;
        private RealTimeMessageReceivedListener messageListener;
        private RoomStatusUpdateListener statusListener;
        private Bundle autoMatchCriteria;
        private final ArrayList<String> invitees = new ArrayList<String>();
        private String invitationId;

        /**
         * A null listener is simply stored in this stub, unlike Play Games services, whose builder
         * throws a NullPointerException when no RoomUpdateListener is given.
         */
        private Builder(RoomUpdateListener updateListener) {
            this.updateListener = updateListener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            statusListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitees.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
