/*
 * Result of a lottery round, with participants, winners and timing fields, parcelable after
 * BaseBean's own state. WinnersListDialog uses noJoin to choose between the winners grid and the
 * empty panel, and copies win into its view only when noJoin is false.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class LotteryResultBean extends BaseBean {

    public String liveid;
    public List<LotteryUser> join;
    public List<LotteryUser> win;
    public long average_beans;
    public boolean end;
    public boolean finish;
    public long left_time;
    public String name;

    /**
     * True when either list is null or empty. A round with participants but no winners counts as
     * having nothing to show, and so does a winner list without a participant list.
     */
    public boolean noJoin() {
        return join == null || win == null || join.size() <= 0 || win.size() <= 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The field order here defines the stream layout; the Parcel constructor reads the same
        // order after super(in).
        dest.writeString(this.liveid);
        dest.writeTypedList(this.join);
        dest.writeTypedList(this.win);
        dest.writeLong(this.average_beans);
        // Each boolean takes one byte, with 1 for true.
        dest.writeByte(this.end ? (byte) 1 : (byte) 0);
        dest.writeByte(this.finish ? (byte) 1 : (byte) 0);
        dest.writeLong(this.left_time);
        dest.writeString(this.name);
    }

    public LotteryResultBean() {
    }

    protected LotteryResultBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.join = in.createTypedArrayList(LotteryUser.CREATOR);
        this.win = in.createTypedArrayList(LotteryUser.CREATOR);
        this.average_beans = in.readLong();
        this.end = in.readByte() != 0;
        this.finish = in.readByte() != 0;
        this.left_time = in.readLong();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LotteryResultBean> CREATOR = new Parcelable.Creator<LotteryResultBean>() {
        @Override
        public LotteryResultBean createFromParcel(Parcel source) {
            return new LotteryResultBean(source);
        }

        @Override
        public LotteryResultBean[] newArray(int size) {
            return new LotteryResultBean[size];
        }
    };
}
