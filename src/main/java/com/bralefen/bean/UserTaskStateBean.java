/*
 * Holds three int counters, limit, finish and sun, and parcels them in that order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserTaskStateBean implements Parcelable {
    public int limit;
    public int finish;
    public int sun;

    public UserTaskStateBean() {
    }

    @Override
    public String toString() {
        return "UserTaskStateBean{" +
                "limit=" + limit +
                ", finish=" + finish +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.limit);
        dest.writeInt(this.finish);
        dest.writeInt(this.sun);
    }

    /**
     * Reads limit, finish and sun in the order writeToParcel writes them. All three are plain
     * ints, so a change in order would silently swap values rather than fail.
     */
    protected UserTaskStateBean(Parcel in) {
        this.limit = in.readInt();
        this.finish = in.readInt();
        this.sun = in.readInt();
    }

    public static final Creator<UserTaskStateBean> CREATOR = new Creator<UserTaskStateBean>() {
        @Override
        public UserTaskStateBean createFromParcel(Parcel source) {
            return new UserTaskStateBean(source);
        }

        @Override
        public UserTaskStateBean[] newArray(int size) {
            return new UserTaskStateBean[size];
        }
    };
}
