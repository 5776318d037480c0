/*
 * Holds task progress counters from a push. parse reads finish, limit, type and sun as ints (0
 * when a key is absent) and does not call super.parse. The Parcel constructor and writeToParcel
 * move the four ints after the base data, in the order limit, type, finish, sun.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushTaskProgressBean extends BasePushMessage {
    /**
     * Named values for type. parse stores whatever int the push sends, so other values can appear.
     */
    public static final int TYPE_ZHUBO = 2;
    public static final int TYPE_SUN = 3;

    public int limit;
    public int type;
    public int finish;
    public int sun;

    public PushTaskProgressBean() {
    }

    @Override
    public void parse(JSONObject json) {
        if (json != null) {
            finish = json.optInt("finish");
            limit = json.optInt("limit");
            type = json.optInt("type");
            sun = json.optInt("sun");
        }
    }

    /**
     * sun is left out of the printed text.
     */
    @Override
    public String toString() {
        return "PushTaskProgressBean{" +
                "limit=" + limit +
                ", type=" + type +
                ", finish=" + finish +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(limit);
        dest.writeInt(type);
        dest.writeInt(finish);
        dest.writeInt(sun);
    }

    /**
     * The four reads must follow writeToParcel's order: limit, type, finish, sun.
     */
    protected PushTaskProgressBean(Parcel in) {
        super(in);
        limit = in.readInt();
        type = in.readInt();
        finish = in.readInt();
        sun = in.readInt();
    }

    public static final Parcelable.Creator<PushTaskProgressBean> CREATOR = new Parcelable.Creator<PushTaskProgressBean>() {
        @Override
        public PushTaskProgressBean createFromParcel(Parcel source) {
            return new PushTaskProgressBean(source);
        }

        @Override
        public PushTaskProgressBean[] newArray(int size) {
            return new PushTaskProgressBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
