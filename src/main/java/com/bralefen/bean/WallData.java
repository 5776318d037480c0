/*
 * Holds cover-wall data: a multiCover int, tip text, the last cover and a list of WallDetail
 * entries. It parcels the four fields in that order.
 */
package com.bralefen.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class WallData extends BaseBean {

    public int multiCover;
    public String coverTips;
    public String lastCover;
    public List<WallDetail> wallDetail;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.multiCover);
        dest.writeString(this.coverTips);
        dest.writeString(this.lastCover);
        dest.writeTypedList(this.wallDetail);
    }

    public WallData() {
    }

    /**
     * Reads the four fields in writeToParcel's order, rebuilding the list through
     * WallDetail.CREATOR. A null list comes back as null.
     */
    protected WallData(Parcel in) {
        this.multiCover = in.readInt();
        this.coverTips = in.readString();
        this.lastCover = in.readString();
        this.wallDetail = in.createTypedArrayList(WallDetail.CREATOR);
    }

    public static final Creator<WallData> CREATOR = new Creator<WallData>() {
        @Override
        public WallData createFromParcel(Parcel source) {
            return new WallData(source);
        }

        @Override
        public WallData[] newArray(int size) {
            return new WallData[size];
        }
    };
}
