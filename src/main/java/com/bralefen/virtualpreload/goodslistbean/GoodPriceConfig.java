/*
 * Describes one price option of an item: an amount with its type and title, plus an expire time.
 * It is parcelled field by field.
 */
package com.bralefen.virtualpreload.goodslistbean;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodPriceConfig implements Parcelable {

    /**
     * amount : 99
     * type : 72_hours
     * title : 金币
     */

    public int amount;
    public String type;
    public String title;
    /**
     * This is a long, so it is written with writeLong and read with readLong; reading it with
     * readInt would misalign the parcel.
     */
    public long expire;

    public GoodPriceConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeLong(this.expire);
    }

    /**
     * Reads amount, type, title and expire in the order writeToParcel wrote them.
     */
    protected GoodPriceConfig(Parcel in) {
        this.amount = in.readInt();
        this.type = in.readString();
        this.title = in.readString();
        this.expire = in.readLong();
    }

    public static final Creator<GoodPriceConfig> CREATOR = new Creator<GoodPriceConfig>() {
        @Override
        public GoodPriceConfig createFromParcel(Parcel source) {
            return new GoodPriceConfig(source);
        }

        @Override
        public GoodPriceConfig[] newArray(int size) {
            return new GoodPriceConfig[size];
        }
    };
}
