/*
 * BaseBean subclass with four int counters that are appended in a fixed order to BaseBean's parcel
 * data.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class StarNumBean extends BaseBean {
    public StarNumBean() {
        super();
    }

    public int giftNum;
    public int giftNumTotal;
    public int starNum;
    public int starNumTotal;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order giftNum, giftNumTotal, starNum, starNumTotal must match the constructor. Ints
        // carry no names, so swapping two writes would silently swap their values on reading.
        dest.writeInt(this.giftNum);
        dest.writeInt(this.giftNumTotal);
        dest.writeInt(this.starNum);
        dest.writeInt(this.starNumTotal);
    }

    protected StarNumBean(Parcel in) {
        super(in);
        // super(in) must run first so the read position sits just past BaseBean's data before the
        // four ints are read.
        this.giftNum = in.readInt();
        this.giftNumTotal = in.readInt();
        this.starNum = in.readInt();
        this.starNumTotal = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StarNumBean> CREATOR = new Creator<StarNumBean>() {
        @Override
        public StarNumBean createFromParcel(Parcel source) {
            return new StarNumBean(source);
        }

        @Override
        public StarNumBean[] newArray(int size) {
            return new StarNumBean[size];
        }
    };
}
