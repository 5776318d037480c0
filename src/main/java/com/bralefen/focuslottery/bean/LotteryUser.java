/*
 * One lottery user, either a participant or a winner, held as five strings and parcelled in
 * declaration order. WinnersListView shows its avatar and nickname.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LotteryUser implements Parcelable {
    public String uid;
    public String nickname;
    public String avatar;
    public String mystery;
    public String average_beans;

    public boolean isMystery() {
        // The comparison ignores case, so "y" and "Y" both count. A null mystery value returns
        // false instead of throwing, because the literal is the receiver.
        return "y".equalsIgnoreCase(mystery);
    }

    public LotteryUser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.mystery);
        dest.writeString(this.average_beans);
    }

    /**
     * Reads the five strings back in write order.
     */
    protected LotteryUser(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.mystery = in.readString();
        this.average_beans = in.readString();
    }

    public static final Parcelable.Creator<LotteryUser> CREATOR = new Parcelable.Creator<LotteryUser>() {
        @Override
        public LotteryUser createFromParcel(Parcel source) {
            return new LotteryUser(source);
        }

        @Override
        public LotteryUser[] newArray(int size) {
            return new LotteryUser[size];
        }
    };
}
