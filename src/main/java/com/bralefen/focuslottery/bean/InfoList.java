/*
 * One past lottery round with its counts, time and winners, parcelable for passing between
 * components. The strings are written in a fixed order with the winner list last, and the Parcel
 * constructor reads them back in the same order.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InfoList implements Parcelable {
    public String id;
    public String nper;
    public String join_num;
    public String win_num;
    public List<LotteryUser> win = null;
    /**
     * This flag is not written to the parcel, so a copy read back from a parcel starts expanded
     * again.
     */
    public boolean expand = true; // 是否展开
    public String addtime; //时间
    public InfoList() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.nper);
        dest.writeString(this.join_num);
        dest.writeString(this.win_num);
        dest.writeString(this.addtime);
        // The winner list goes last and is restored with LotteryUser.CREATOR; a null list stays
        // null.
        dest.writeTypedList(this.win);
    }

    protected InfoList(Parcel in) {
        this.id = in.readString();
        this.nper = in.readString();
        this.join_num = in.readString();
        this.win_num = in.readString();
        this.addtime = in.readString();
        this.win = in.createTypedArrayList(LotteryUser.CREATOR);
    }

    public static final Parcelable.Creator<InfoList> CREATOR = new Parcelable.Creator<InfoList>() {
        @Override
        public InfoList createFromParcel(Parcel source) {
            return new InfoList(source);
        }

        @Override
        public InfoList[] newArray(int size) {
            return new InfoList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
