/*
 * Parcelable for one ranking row with pos, score, a watches count and a nested AuchorBean. Unlike
 * RankInfoBean, pos and score are strings. The constructor reads pos, score, watches and user in
 * the same order writeToParcel writes them.
 */
package com.ixvavan.kuaiya.me.nobilitysetting;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class RankMeBean implements Parcelable {

    public String pos;
    public String score;
    public int watches;
    public AuchorBean user;

    public RankMeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pos);
        dest.writeString(this.score);
        dest.writeInt(this.watches);
        dest.writeParcelable(this.user, flags);
    }

    protected RankMeBean(Parcel in) {
        this.pos = in.readString();
        this.score = in.readString();
        this.watches = in.readInt();
        // The nested user is rebuilt with AuchorBean's class loader, matching the writeParcelable
        // call in writeToParcel.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RankMeBean> CREATOR = new Parcelable.Creator<RankMeBean>() {
        @Override
        public RankMeBean createFromParcel(Parcel source) {
            return new RankMeBean(source);
        }

        @Override
        public RankMeBean[] newArray(int size) {
            return new RankMeBean[size];
        }
    };
}
