/*
 * Carries a single room id from a push. parse reads roomid, which is an empty string when the key
 * is absent and untouched when json is null. The Parcel constructor and writeToParcel move it
 * after the base class's fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushShareNoticeBean extends BasePushMessage {
    public String roomid;

    public PushShareNoticeBean() {

    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            roomid = json.optString("roomid");
        }
    }

    /**
     * Reads roomid after super(in), matching the single writeString in writeToParcel.
     */
    protected PushShareNoticeBean(Parcel in) {
        super(in);
        roomid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(roomid);
    }

    public static final Parcelable.Creator<PushShareNoticeBean> CREATOR = new Parcelable.Creator<PushShareNoticeBean>() {
        @Override
        public PushShareNoticeBean createFromParcel(Parcel in) {
            return new PushShareNoticeBean(in);
        }

        @Override
        public PushShareNoticeBean[] newArray(int size) {
            return new PushShareNoticeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
