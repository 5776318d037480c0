/*
 * Wraps a single success flag, parcelled as one byte after BaseBean's part.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class RequestTakeTag extends BaseBean {
    public boolean result;//是否成功

    public RequestTakeTag() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // true becomes 1 and false becomes 0. The constructor maps any nonzero byte back to true.
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
    }

    protected RequestTakeTag(Parcel in) {
        super(in);
        this.result = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RequestTakeTag> CREATOR = new Creator<RequestTakeTag>() {
        @Override
        public RequestTakeTag createFromParcel(Parcel source) {
            return new RequestTakeTag(source);
        }

        @Override
        public RequestTakeTag[] newArray(int size) {
            return new RequestTakeTag[size];
        }
    };
}
