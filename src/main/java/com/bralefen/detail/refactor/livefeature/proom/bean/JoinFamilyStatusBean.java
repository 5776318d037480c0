/*
 * Parcelable bean holding two ints, state and isJoin, about joining a family. It writes whatever
 * BaseBean writes first and then the two ints, and CREATOR rebuilds it by reading in the same
 * order.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class JoinFamilyStatusBean extends BaseBean {

    @Override
    public String toString() {
        return "JoinFamilyStatusBean{" +
                "state=" + state +
                ", isJoin=" + isJoin +
                '}';
    }

    public int state;
    public int isJoin;

    public JoinFamilyStatusBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data must go first because the Parcel constructor calls super(in) before it
        // reads state and isJoin. Reordering either side would shift every read that follows.
        super.writeToParcel(dest, flags);
        dest.writeInt(state);
        dest.writeInt(isJoin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected JoinFamilyStatusBean(Parcel in) {
        super(in);
        state = in.readInt();
        isJoin = in.readInt();
    }

    public static final Parcelable.Creator<JoinFamilyStatusBean> CREATOR = new Parcelable.Creator<JoinFamilyStatusBean>() {
        @Override
        public JoinFamilyStatusBean createFromParcel(Parcel source) {
            return new JoinFamilyStatusBean(source);
        }

        @Override
        public JoinFamilyStatusBean[] newArray(int size) {
            return new JoinFamilyStatusBean[size];
        }
    };
}
