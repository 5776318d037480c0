/*
 * Holds an item's per-user state: when it was last used and how many free uses remain, carried
 * through a Parcel. BackpackItem.isCDIngNew measures the cooldown from last_usetime.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProperty implements Parcelable {

    /**
     * 上次使用道具的时间
     */
    public long last_usetime;

    /**
     * 免费剩余次数
     */
    public int free_num;

    @Override
    public String toString() {
        return "UserProperty{" +
                "last_usetime=" + last_usetime +
                ", free_num=" + free_num +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads the long and then the int, in this same order.
        dest.writeLong(this.last_usetime);
        dest.writeInt(this.free_num);
    }

    public UserProperty() {
    }

    protected UserProperty(Parcel in) {
        this.last_usetime = in.readLong();
        this.free_num = in.readInt();
    }

    public static final Parcelable.Creator<UserProperty> CREATOR = new Parcelable.Creator<UserProperty>() {
        @Override
        public UserProperty createFromParcel(Parcel source) {
            return new UserProperty(source);
        }

        @Override
        public UserProperty[] newArray(int size) {
            return new UserProperty[size];
        }
    };
}
