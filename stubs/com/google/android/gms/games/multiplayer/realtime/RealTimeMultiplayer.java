// Stand-in for Google Play Games services' real-time multiplayer: rooms kept in memory in this
// process. Two clients asking for auto-match share a room; invited players get an invitation and
// enter with join(); messages go to the other member's listener; every callback is posted on the
// main looper. The select-opponents screen is a plain intent with no screen behind it.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.ArrayList;

public class RealTimeMultiplayer {

    // The project always passes null: nothing is reported back.
    public interface ReliableMessageSentCallback {
    }

    // Rooms of one app (a new Application means a new process).
    private final ArrayList<Room> rooms = new ArrayList<Room>();
    private Context process;
    private int roomCount;
    private int tokens;

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
    }

    public void create(GoogleApiClient client, RoomConfig config) {
        sameProcess(client);
        Bundle autoMatch = config.autoMatchCriteria;
        if (autoMatch != null && config.invitees.isEmpty()) {
            for (Room room : rooms) {
                // Takes the first open auto-match room, whatever its size or criteria, where the
                // service matches players on them.
                if (room.autoMatch && !room.connected && room.find(client) == null) {
                    enter(room, client, config, true);
                    return;
                }
            }
        }
        // Only MAX_PLAYERS is read, so an auto-match room connects only when full; the minimum is
        // ignored.
        int capacity = 1 + config.invitees.size()
                + (autoMatch == null ? 0 : autoMatch.getInt(RoomConfig.MAX_PLAYERS));
        roomCount++;
        Room room = new Room("room_" + roomCount, capacity, autoMatch != null);
        rooms.add(room);
        enter(room, client, config, true);
        for (String playerId : config.invitees)
            Games.Invitations.deliver(playerId, new Invitation(room.getRoomId()));
    }

    public void join(GoogleApiClient client, RoomConfig config) {
        sameProcess(client);
        Room room = find(config.invitationId);
        // Fails with a log and no callback, where the service reports the failure to onJoinedRoom.
        if (room == null || room.connected) {
            Log.w("RealTimeMultiplayer", "no open room for invitation " + config.invitationId);
            return;
        }
        enter(room, client, config, false);
    }

    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback,
                                   byte[] messageData, String roomId, String recipientParticipantId) {
        Room room = find(roomId);
        if (room == null)
            return -1;
        Room.Member from = room.find(client);
        Room.Member to = room.find(recipientParticipantId);
        if (from == null || to == null || to.config.messageListener == null)
            return -1;
        final RealTimeMessageReceivedListener listener = to.config.messageListener;
        final RealTimeMessage message =
                new RealTimeMessage(from.participant.getParticipantId(), messageData.clone());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRealTimeMessageReceived(message);
            }
        });
        tokens++;
        return tokens;
    }

    public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        final Room room = find(roomId);
        Room.Member leaver = room == null ? null : room.find(client);
        if (leaver != null) {
            room.members.remove(leaver);
            if (room.members.isEmpty())
                rooms.remove(room);
            final ArrayList<String> gone = new ArrayList<String>();
            gone.add(leaver.participant.getParticipantId());
            for (Room.Member other : room.members) {
                final RoomStatusUpdateListener status = other.config.statusListener;
                if (status == null)
                    continue;
                post(new Runnable() {
                    @Override
                    public void run() {
                        status.onPeerLeft(room, gone);
                        status.onPeersDisconnected(room, gone);
                    }
                });
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
            }
        });
    }

    private void enter(final Room room, GoogleApiClient client, RoomConfig config, final boolean created) {
        room.add(client, config);
        final RoomUpdateListener listener = config.updateListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (created)
                    listener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
                else
                    listener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
            }
        });
        if (room.members.size() < room.capacity)
            return;
        room.connected = true;
        for (final Room.Member m : room.members) {
            final ArrayList<String> others = new ArrayList<String>();
            for (Room.Member other : room.members) {
                if (other != m)
                    others.add(other.participant.getParticipantId());
            }
            post(new Runnable() {
                @Override
                public void run() {
                    RoomStatusUpdateListener status = m.config.statusListener;
                    if (status != null) {
                        status.onPeerJoined(room, others);
                        status.onConnectedToRoom(room);
                        status.onPeersConnected(room, others);
                    }
                    m.config.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
                }
            });
        }
    }

    private Room find(String roomId) {
        for (Room room : rooms) {
            if (room.getRoomId().equals(roomId))
                return room;
        }
        return null;
    }

    private void sameProcess(GoogleApiClient client) {
        Context app = client.getContext().getApplicationContext();
        if (app != process) {
            // Rooms are dropped when a client from another app context arrives, since they live
            // only in memory.
            process = app;
            rooms.clear();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
