/*
 * Holds one received gift entry: its id, price, count, icon, name, type, its world and doodle
 * flags, and the live it belongs to. ReceiveGiftManager builds these and updates count, price,
 * type and icon in place. The class is Parcelable so entries can be handed between Android
 * components, and the write and read methods must keep the same field order.
 */
package com.bralefen.gift;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftInfo implements Parcelable {
    public String giftId;
    public long price;
    public int count;
    public String icon;
    public String name;
    public int type;
    public boolean isTuyaGift;
    public boolean isWorldGift;
    public String liveId;

    /**
     * The parameter order differs from the field order. Price comes before name, and isWorldGift
     * comes before isTuyaGift, so the two booleans are easy to swap at a call site.
     */
    public GiftInfo(String giftId, String icon, long price, String name, int type, boolean isWorldGift, boolean isTuyaGift ,String liveId) {
        this.giftId = giftId;
        this.isWorldGift = isWorldGift;
        this.icon = icon;
        this.price = price;
        // Count always starts at 1. Callers raise it for repeated or multi-count gifts.
        this.count = 1;
        this.name = name;
        this.type = type;
        this.isTuyaGift = isTuyaGift;
        this.liveId = liveId;
    }

    @Override
    public String toString() {
        return "GiftInfo{" +
                "giftId='" + giftId + '\'' +
                ", price=" + price +
                ", count=" + count +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", isTuyaGift=" + isTuyaGift +
                ", isWorldGift=" + isWorldGift +
                ", liveId=" + liveId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order, and the Parcel constructor must read them back
        // in exactly this sequence. A new field has to be added at the same position in both
        // places.
        dest.writeString(this.giftId);
        dest.writeLong(this.price);
        dest.writeInt(this.count);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        // Booleans are stored as one byte each, 1 or 0, and are read back as "not zero".
        dest.writeByte(this.isTuyaGift ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWorldGift ? (byte) 1 : (byte) 0);
        dest.writeString(this.liveId);
    }

    /**
     * This constructor is used only by CREATOR when the entry is rebuilt from a Parcel.
     */
    protected GiftInfo(Parcel in) {
        this.giftId = in.readString();
        this.price = in.readLong();
        this.count = in.readInt();
        this.icon = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.isTuyaGift = in.readByte() != 0;
        this.isWorldGift = in.readByte() != 0;
        this.liveId = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel GiftInfo objects.
     */
    public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel source) {
            return new GiftInfo(source);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };
}
