/*
 * Text message body that also tracks a click count, written after the TextMessageBody fields when
 * parcelled and read back in the same order.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BurstMessageBody extends TextMessageBody  implements Parcelable {

    /**
     * Starts at 0; setClickCount replaces it with no range check.
     */
    private int mClickCount = 0;

    public BurstMessageBody(String message) {
        super(message);
    }

    public int  getClickCount() {
        return  mClickCount;
    }

    public void setClickCount(int count) {
        mClickCount = count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mClickCount);
    }

    protected BurstMessageBody(Parcel in) {
        super(in);
        mClickCount = in.readInt();
    }

    public static final Creator<BurstMessageBody> CREATOR = new Creator<BurstMessageBody>() {
        @Override
        public BurstMessageBody createFromParcel(Parcel source) {
            return new BurstMessageBody(source);
        }

        @Override
        public BurstMessageBody[] newArray(int size) {
            return new BurstMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
