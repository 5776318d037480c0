/*
 * An event carrying one finish flag. ActiveDialogActivity closes when it receives one with finish
 * set and was opened to finish on live end. In a Parcel the flag is a single byte, 1 or 0, and any
 * non-zero byte reads back as true.
 */
package com.bralefen.main.activedialog;

import android.os.Parcel;
import android.os.Parcelable;

public class FinishDialogBean implements Parcelable {

    public boolean finish;

    public FinishDialogBean(boolean finish) {
        this.finish = finish;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.finish ? (byte) 1 : (byte) 0);
    }

    protected FinishDialogBean(Parcel in) {
        this.finish = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FinishDialogBean> CREATOR = new Parcelable.Creator<FinishDialogBean>() {
        @Override
        public FinishDialogBean createFromParcel(Parcel source) {
            return new FinishDialogBean(source);
        }

        @Override
        public FinishDialogBean[] newArray(int size) {
            return new FinishDialogBean[size];
        }
    };
}
