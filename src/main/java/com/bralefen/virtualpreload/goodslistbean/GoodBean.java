/*
 * Holds one shop item and its price options, and passes it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order,
 * because CREATOR relies on that order to rebuild the object.
 */
package com.bralefen.virtualpreload.goodslistbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GoodBean implements Parcelable {

    /**
     * hasStock : true
     * unit : MaleVirtual
     * gender : male
     * tabId : 1
     * corner :
     * stockNumber : 0
     * priceConfig : [{"amount":99,"type":"72_hours","title":"金币"},{"amount":199,"type":"72_hours","title":"金币"}]
     */

    public String hasStock;
    public String unit;
    public String gender;
    public String border;
    public String tabId;
    public String corner;
    public String icon;
    public int stockNumber;
    public int goodsId;
    public ArrayList<GoodPriceConfig> priceConfig;
    public String isShow;

    public GoodBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hasStock);
        dest.writeString(this.unit);
        dest.writeString(this.gender);
        dest.writeString(this.border);
        dest.writeString(this.tabId);
        dest.writeString(this.corner);
        dest.writeString(this.icon);
        dest.writeInt(this.stockNumber);
        dest.writeInt(this.goodsId);
        // Each price entry is written by GoodPriceConfig's own writeToParcel, so its field order
        // must also match GoodPriceConfig(Parcel).
        dest.writeTypedList(this.priceConfig);
        dest.writeString(isShow);
    }

    /**
     * Reads back in write order: seven strings, two ints, the price list, then isShow. A new field
     * has to go in at the same position in both methods.
     */
    protected GoodBean(Parcel in) {
        this.hasStock = in.readString();
        this.unit = in.readString();
        this.gender = in.readString();
        this.border = in.readString();
        this.tabId = in.readString();
        this.corner = in.readString();
        this.icon = in.readString();
        this.stockNumber = in.readInt();
        this.goodsId = in.readInt();
        // The list is rebuilt through GoodPriceConfig.CREATOR, which makes one new object per
        // entry.
        this.priceConfig = in.createTypedArrayList(GoodPriceConfig.CREATOR);
        this.isShow = in.readString();
    }

    public static final Creator<GoodBean> CREATOR = new Creator<GoodBean>() {
        @Override
        public GoodBean createFromParcel(Parcel source) {
            return new GoodBean(source);
        }

        @Override
        public GoodBean[] newArray(int size) {
            return new GoodBean[size];
        }
    };
}
