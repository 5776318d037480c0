/*
 * Parcelable description of a selectable gift: its id, name and icon plus four numeric settings.
 * It implements Parcelable directly, so writeToParcel and the protected Parcel constructor cover
 * only these seven fields. Both use one shared order, which CREATOR depends on to rebuild objects.
 */
package com.bralefen.bossclub.wish.my.modify.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WishItemEntity implements Parcelable {
    public String giftId;
    public String giftName;
    public String giftIcon;
    public long defaultNum;
    public long minNum;
    public long maxNum;
    public long step;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftId);
        dest.writeString(this.giftName);
        dest.writeString(this.giftIcon);
        // The four longs follow the strings; reordering one side without the other would shift
        // every value read back.
        dest.writeLong(this.defaultNum);
        dest.writeLong(this.minNum);
        dest.writeLong(this.maxNum);
        dest.writeLong(this.step);
    }

    /**
     * Leaves the strings null and the numbers 0 until the fields are assigned.
     */
    public WishItemEntity() {
    }

    protected WishItemEntity(Parcel in) {
        this.giftId = in.readString();
        this.giftName = in.readString();
        this.giftIcon = in.readString();
        this.defaultNum = in.readLong();
        this.minNum = in.readLong();
        this.maxNum = in.readLong();
        this.step = in.readLong();
    }

    public static final Parcelable.Creator<WishItemEntity> CREATOR = new Parcelable.Creator<WishItemEntity>() {
        @Override
        public WishItemEntity createFromParcel(Parcel source) {
            return new WishItemEntity(source);
        }

        @Override
        public WishItemEntity[] newArray(int size) {
            return new WishItemEntity[size];
        }
    };
}
