/*
 * Carries two strings from a push, the anchor uid and the liveId, which parse reads after the base
 * parse; each becomes an empty string when its key is absent. The Parcel constructor and
 * writeToParcel move the same two strings after the base class's data, in matching order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushRefreshMaixuBean extends BasePushMessage implements Parcelable {
    public String uid;// 房间主播
    public String liveId;// 排麦时所在房间id
    public PushRefreshMaixuBean() {

    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        uid = json.optString("uid");// 房间主播
         liveId = json.optString("liveId");// 排麦时所在房间id
    }

    /**
     * Must read uid and then liveId, the order in which writeToParcel writes them.
     */
    protected PushRefreshMaixuBean(Parcel in) {
        super(in);
        uid = in.readString();
        liveId = in.readString();
    }

    public static final Creator<PushRefreshMaixuBean> CREATOR = new Creator<PushRefreshMaixuBean>() {
        @Override
        public PushRefreshMaixuBean createFromParcel(Parcel in) {
            return new PushRefreshMaixuBean(in);
        }

        @Override
        public PushRefreshMaixuBean[] newArray(int size) {
            return new PushRefreshMaixuBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(uid);
        parcel.writeString(liveId);
    }
}
