/*
 * Describes one fans group price option by day count, amount, ratio and a show flag. It also
 * offers a shared default option and constants for the default selection and count. Its fields are
 * written after the BaseBean fields, and toString gives a readable dump of them.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class FansGroupPriceBean extends BaseBean implements Parcelable {
    /**
     * Default option: 30 days, amount 10, ratio 1.0, shown. Every reference to PRICE_BEAN points
     * to this same static object.
     */
    public static final FansGroupPriceBean PRICE_BEAN = new FansGroupPriceBean(30, 10, 1.0F, 1);
    public static final int DEFAULT_SELECT_PRICE_INDEX = 0;
    public static final int DEFAULT_PRICE_COUNT = 3;
    public int day;
    public int amount;
    public float ratio;
    /**
     * Defaults to 1, so a bean built with the no-arg constructor counts as shown until is_show is
     * set otherwise.
     */
    public int is_show = 1;//是否展示

    public FansGroupPriceBean() {
    }

    /**
     * Only the exact value 1 means shown. 0, 2 or any other value returns false.
     */
    public boolean canshow() {
        return is_show == 1;
    }

    @Override
    public String toString() {
        return "FansGroupPriceBean{" +
                "day=" + day +
                ", amount=" + amount +
                ", ratio=" + ratio +
                ", is_show=" + is_show +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.day);
        dest.writeInt(this.amount);
        dest.writeFloat(this.ratio);
        dest.writeInt(this.is_show);
    }

    public FansGroupPriceBean(int day, int amount, float ratio, int is_show) {
        this.day = day;
        this.amount = amount;
        this.ratio = ratio;
        this.is_show = is_show;
    }

    /**
     * Reads the four fields after super(in), matching the day, amount, ratio, is_show order used
     * in writeToParcel.
     */
    protected FansGroupPriceBean(Parcel in) {
        super(in);
        this.day = in.readInt();
        this.amount = in.readInt();
        this.ratio = in.readFloat();
        this.is_show = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FansGroupPriceBean> CREATOR = new Parcelable.Creator<FansGroupPriceBean>() {
        @Override
        public FansGroupPriceBean createFromParcel(Parcel source) {
            return new FansGroupPriceBean(source);
        }

        @Override
        public FansGroupPriceBean[] newArray(int size) {
            return new FansGroupPriceBean[size];
        }
    };
}
