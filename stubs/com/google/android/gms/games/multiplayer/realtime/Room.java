// Stand-in for Google Play Games services' Room: a real-time room kept in memory in this process;
// each member is a signed-in client known in the room by a participant id ("p_1", "p_2", ...).
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * A class here, where Play Games declares an interface.
 */
public class Room {

    static class Member {
        Participant participant;
        GoogleApiClient client;
        RoomConfig config;
    }

    private final String roomId;
    final int capacity;
    final boolean autoMatch;
    boolean connected;
    private int joined;
    final ArrayList<Member> members = new ArrayList<Member>();

    Room(String roomId, int capacity, boolean autoMatch) {
        this.roomId = roomId;
        this.capacity = capacity;
        this.autoMatch = autoMatch;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        ArrayList<Participant> participants = new ArrayList<Participant>();
        for (Member m : members)
            participants.add(m.participant);
        return participants;
    }

    public String getParticipantId(String playerId) {
        for (Member m : members) {
            if (m.client.getPlayerId().equals(playerId))
                return m.participant.getParticipantId();
        }
        return null;
    }

    Member add(GoogleApiClient client, RoomConfig config) {
        joined++;
        Member m = new Member();
        // Every member gets STATUS_JOINED; the service also reports invited, declined and left
        // participants.
        m.participant = new Participant("p_" + joined, Participant.STATUS_JOINED);
        m.client = client;
        m.config = config;
        members.add(m);
        return m;
    }

    Member find(GoogleApiClient client) {
        for (Member m : members) {
            if (m.client == client)
                return m;
        }
        return null;
    }

    Member find(String participantId) {
        for (Member m : members) {
            if (m.participant.getParticipantId().equals(participantId))
                return m;
        }
        return null;
    }

    @Override
    public String toString() {
        return "Room{" + roomId + ", " + members.size() + "/" + capacity + "}";
    }
}
