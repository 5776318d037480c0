/*
 * Holds a sign-in result on top of BaseBean: the consecutive day count, the total days as a
 * string, and reward and day-award lists. In the parcel the superclass writes and reads its part
 * first, then day, total_days and the reward list follow in that order.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class SignInResultBean extends BaseBean {

    public int day;//连续签到天数
    public String total_days;//签到总天数

    public List<Reward> reward = new ArrayList<>();

    public List<Object> days_award = new ArrayList<>();

    public static class Reward {

    }

    protected SignInResultBean(Parcel in) {
        super(in);
        day = in.readInt();
        total_days = in.readString();
        // Assigns a fresh list to reward before filling it, so the list made by the field
        // initializer is replaced.
        in.readList(reward = new ArrayList<Reward>(), Reward.class.getClassLoader());
    }

    public static final Parcelable.Creator<SignInResultBean> CREATOR = new Parcelable.Creator<SignInResultBean>() {
        @Override
        public SignInResultBean createFromParcel(Parcel in) {
            return new SignInResultBean(in);
        }

        @Override
        public SignInResultBean[] newArray(int size) {
            return new SignInResultBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(day);
        dest.writeString(total_days);
        dest.writeList(reward);
    }

    public SignInResultBean() {
    }
}
