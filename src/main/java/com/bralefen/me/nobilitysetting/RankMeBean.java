/*
 * Holds the current user's own standing in a ranking: position, score, watch count and profile. It
 * supports Parcel transfer in the order pos, score, watches, user.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class RankMeBean implements Parcelable {
        /**
         * pos : 1
         * score : 143
         * watches : 1217
         */

        public String pos;
        /**
         * pos and score are kept as strings even though the sample values are numeric. They are
         * parceled with writeString, so either may be null.
         */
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
        // Fields must be read in the same order writeToParcel wrote them.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<RankMeBean> CREATOR = new Creator<RankMeBean>() {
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
