/*
 * Parcelable entry of three strings and a sort int, used as the element type of
 * RandomExpeditionPayConfig's reward list. It has a public no-argument constructor. Rebuilding
 * from a Parcel goes through CREATOR and the protected Parcel constructor.
 */
package com.bralefen.guard.dialog.yuanzheng.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RandomExpeditionRewardList implements Parcelable {
    public String icon;
    public String message;
    public String name;
    public int sort;

    public RandomExpeditionRewardList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeString(this.message);
        dest.writeString(this.name);
        dest.writeInt(this.sort);
    }

    /**
     * Reads icon, message, name and sort in the order writeToParcel wrote them.
     */
    protected RandomExpeditionRewardList(Parcel in) {
        this.icon = in.readString();
        this.message = in.readString();
        this.name = in.readString();
        this.sort = in.readInt();
    }

    public static final Parcelable.Creator<RandomExpeditionRewardList> CREATOR = new Parcelable.Creator<RandomExpeditionRewardList>() {
        @Override
        public RandomExpeditionRewardList createFromParcel(Parcel source) {
            return new RandomExpeditionRewardList(source);
        }

        @Override
        public RandomExpeditionRewardList[] newArray(int size) {
            return new RandomExpeditionRewardList[size];
        }
    };
}
