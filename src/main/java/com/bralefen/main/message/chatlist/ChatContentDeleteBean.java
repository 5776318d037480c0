/*
 * Empty Parcelable that carries no data: writeToParcel writes nothing and the parcel constructor
 * reads nothing, so a round trip yields a new, equally empty instance whose type is the only thing
 * passed on; CREATOR supplies single instances and arrays.
 */
package com.bralefen.main.message.chatlist;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatContentDeleteBean implements Parcelable {
    public ChatContentDeleteBean() {
    }

    protected ChatContentDeleteBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ChatContentDeleteBean> CREATOR = new Creator<ChatContentDeleteBean>() {
        @Override
        public ChatContentDeleteBean createFromParcel(Parcel in) {
            return new ChatContentDeleteBean(in);
        }

        @Override
        public ChatContentDeleteBean[] newArray(int size) {
            return new ChatContentDeleteBean[size];
        }
    };
}
