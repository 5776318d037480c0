/*
 * Holds a plain text message as one string, plus an iceBreak value that the two-argument
 * constructor sets.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TextMessageBody extends MessageBody implements Parcelable {


    String message;
    /**
     * Defaults to 0 and is not written to the Parcel, so a body read back from a Parcel always has
     * 0 here.
     */
    public int iceBreak = 0;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public TextMessageBody(String message, int ice) {
        this.message = message;
        this.iceBreak = ice;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Shows the message text quoted after a txt: prefix; a null message prints as null.
        return "txt:\"" + message + "\"";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
    }

    protected TextMessageBody(Parcel in) {
        this.message = in.readString();
    }

    public static final Creator<TextMessageBody> CREATOR = new Creator<TextMessageBody>() {
        @Override
        public TextMessageBody createFromParcel(Parcel source) {
            return new TextMessageBody(source);
        }

        @Override
        public TextMessageBody[] newArray(int size) {
            return new TextMessageBody[size];
        }
    };
}
