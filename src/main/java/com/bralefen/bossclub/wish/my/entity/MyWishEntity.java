/*
 * Parcelable record of one wish: gift details, timing values, current and target counts, and
 * descriptive strings, with getPercentage deriving progress from the two counts. Serialization
 * writes the BaseBean part first and then the fourteen fields in a fixed order. The Parcel
 * constructor reads the base part and then the fields back in that same order, and CREATOR relies
 * on that constructor.
 */
package com.bralefen.bossclub.wish.my.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class MyWishEntity extends BaseBean {
    public String authorUid;
    public long beginTime;
    public long endTime;
    public String giftIcon;
    public String giftId;
    public String giftName;
    public String giftTab;
    public long leftTime;
    public long num;
    public String payType;
    public String roomId;
    public long targetNum;
    public String taskContent;
    public String type;

    public long getPercentage() {
        // Rounds up: num 1 of targetNum 3 is 33.33, giving 34, and num 150 of 100 gives 150, so
        // results above 100 are possible. With targetNum 0 the double division gives infinity,
        // which casts to Long.MAX_VALUE, or NaN when num is 0, which casts to 0.
        return (long) Math.ceil(num * 100.0 / targetNum);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so that super(in) in the constructor reads them before these.
        super.writeToParcel(dest, flags);
        dest.writeString(this.authorUid);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.giftIcon);
        dest.writeString(this.giftId);
        dest.writeString(this.giftName);
        dest.writeString(this.giftTab);
        dest.writeLong(this.leftTime);
        dest.writeLong(this.num);
        dest.writeString(this.payType);
        dest.writeString(this.roomId);
        dest.writeLong(this.targetNum);
        dest.writeString(this.taskContent);
        dest.writeString(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MyWishEntity() {
    }

    protected MyWishEntity(Parcel in) {
        super(in);
        this.authorUid = in.readString();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.giftIcon = in.readString();
        this.giftId = in.readString();
        this.giftName = in.readString();
        this.giftTab = in.readString();
        this.leftTime = in.readLong();
        this.num = in.readLong();
        this.payType = in.readString();
        this.roomId = in.readString();
        this.targetNum = in.readLong();
        this.taskContent = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<MyWishEntity> CREATOR = new Parcelable.Creator<MyWishEntity>() {
        @Override
        public MyWishEntity createFromParcel(Parcel source) {
            return new MyWishEntity(source);
        }

        @Override
        public MyWishEntity[] newArray(int size) {
            return new MyWishEntity[size];
        }
    };
}
