/*
 * A parcelable event carrying one int type, with DIALOG_CLOSED as its only named value.
 * writeToParcel and the Parcel constructor must keep writing and reading that single int in the
 * same order.
 */
package com.bralefen.detail.Comment;

import android.os.Parcel;
import android.os.Parcelable;

public class RenqiRedPacketDialogEvent implements Parcelable {
    public static final int DIALOG_CLOSED = 1;

    public int type;

    public RenqiRedPacketDialogEvent(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }


    /**
     * Called by CREATOR to rebuild the event from a parcel.
     */
    protected RenqiRedPacketDialogEvent(Parcel in) {
        this.type = in.readInt();
    }

    public static final Creator<RenqiRedPacketDialogEvent> CREATOR = new Creator<RenqiRedPacketDialogEvent>() {
        @Override
        public RenqiRedPacketDialogEvent createFromParcel(Parcel source) {
            return new RenqiRedPacketDialogEvent(source);
        }

        @Override
        public RenqiRedPacketDialogEvent[] newArray(int size) {
            return new RenqiRedPacketDialogEvent[size];
        }
    };
}
