/*
 * A plain Parcelable holder of two long times, two int counts, a table name and an int flag. It
 * has no base class and no JSON parsing, and its fields are copied to and from a Parcel in one
 * fixed order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PushFollowerIndex implements Parcelable {
    public long startTime;
    public long endTime;
    public int count;
    public int unreadCount;
    public String tableName;
    /**
     * 是否包括老的私信
     */
    public int isOldData;

    public static final Creator<PushFollowerIndex> CREATOR = new Creator<PushFollowerIndex>() {
        public PushFollowerIndex createFromParcel(Parcel source) {
            return new PushFollowerIndex(source);
        }

        public PushFollowerIndex[] newArray(int size) {
            return new PushFollowerIndex[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: two longs, two ints, the string, then
     * isOldData.
     */
    protected PushFollowerIndex(Parcel source) {
        this.startTime = source.readLong();
        this.endTime = source.readLong();
        this.count = source.readInt();
        this.unreadCount = source.readInt();
        this.tableName = source.readString();
        this.isOldData = source.readInt();
    }

    /**
     * Leaves every number at 0 and tableName null.
     */
    public PushFollowerIndex() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.count);
        dest.writeInt(this.unreadCount);
        dest.writeString(this.tableName);
        dest.writeInt(this.isOldData);
    }

}
