/*
 * Wraps a single share event type code so it can pass between components as a Parcelable; the
 * Parcel holds just that one int.
 */
package com.bralefen.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 分享事件实体类
 *
 */
public class ShareHJEvent implements Parcelable {

    public static final String CHANNEL_NAME = "hj";

    /**
     * The field initializer runs before this body, so the passed value always replaces the default
     * of 0.
     */
    public ShareHJEvent(int eventType) {
        this.eventType = eventType;
    }

    /**
     * 分享事件类型
     */
    public int eventType = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventType);
    }

    protected ShareHJEvent(Parcel in) {
        this.eventType = in.readInt();
    }

    public static final Creator<ShareHJEvent> CREATOR = new Creator<ShareHJEvent>() {
        @Override
        public ShareHJEvent createFromParcel(Parcel source) {
            return new ShareHJEvent(source);
        }

        @Override
        public ShareHJEvent[] newArray(int size) {
            return new ShareHJEvent[size];
        }
    };
}
