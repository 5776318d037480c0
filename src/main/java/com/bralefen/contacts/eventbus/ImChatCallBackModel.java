/*
 * Parcelable event payload carrying only an int callback type, which defaults to 0. writeToParcel
 * writes that single int, and the Parcel constructor reads it back; CREATOR uses that constructor
 * to rebuild instances.
 */
package com.bralefen.contacts.eventbus;

import android.os.Parcel;
import android.os.Parcelable;

public class ImChatCallBackModel implements Parcelable {

    public static final Creator<ImChatCallBackModel> CREATOR = new Creator<ImChatCallBackModel>() {
        @Override
        public ImChatCallBackModel createFromParcel(Parcel in) {
            return new ImChatCallBackModel(in);
        }

        @Override
        public ImChatCallBackModel[] newArray(int size) {
            return new ImChatCallBackModel[size];
        }
    };

    public int callBackType = 0;

    public ImChatCallBackModel(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.callBackType);
    }

    /**
     * Reads the single int written by writeToParcel, so any field added later must be written and
     * read in the same order.
     */
    protected ImChatCallBackModel(Parcel in) {
        this.callBackType = in.readInt();
    }
}
