// Stand-in for Google Play Games services' Participant: a member of a real-time room kept in this
// process, known by an id of its own in that room (not the player id).
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Participant implements Parcelable {
    public static final int STATUS_JOINED = 2;

    private final String participantId;
    private final int status;

    public Participant(String participantId, int status) {
        this.participantId = participantId;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(participantId);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in.readString(), in.readInt());
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}
