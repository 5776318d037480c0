package com.bralefen.dialog.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a user's gift totals may be shown on the profile card: self tells that the card is the
 * viewer's own, hidden_sender / hidden_receiver that the sent / received totals are hidden (a text
 * stands in for the number), hidden_receiver_xsb the same for the received xsb total.
 */
public class DisplayConfigBean implements Parcelable {
    public boolean self;
    public boolean hidden_sender;
    public boolean hidden_receiver;
    public boolean hidden_receiver_xsb;

    public DisplayConfigBean() {
    }

    protected DisplayConfigBean(Parcel in) {
        self = in.readByte() != 0;
        hidden_sender = in.readByte() != 0;
        hidden_receiver = in.readByte() != 0;
        hidden_receiver_xsb = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(self ? (byte) 1 : (byte) 0);
        dest.writeByte(hidden_sender ? (byte) 1 : (byte) 0);
        dest.writeByte(hidden_receiver ? (byte) 1 : (byte) 0);
        dest.writeByte(hidden_receiver_xsb ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DisplayConfigBean> CREATOR = new Parcelable.Creator<DisplayConfigBean>() {
        @Override
        public DisplayConfigBean createFromParcel(Parcel source) {
            return new DisplayConfigBean(source);
        }

        @Override
        public DisplayConfigBean[] newArray(int size) {
            return new DisplayConfigBean[size];
        }
    };
}
