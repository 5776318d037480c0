/*
 * Carries a status code and a uid for a status change, read straight from the JSON. isLightOn
 * treats status 1 as on. Both fields follow the base data in the Parcel.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatBossStatusChangeBean extends BaseChat {
    public int status;
    public String uid;

    public boolean isLightOn() {
        // Any other value counts as off, including 0 when status is missing from the JSON.
        return status == 1;
    }

    @Override
    public boolean parseExtends(int action, JSONObject jsonObject) {
        // Always returns true. optInt gives 0 and optString an empty string when a key is absent,
        // and jsonObject must not be null.
        status = jsonObject.optInt("status");
        uid = jsonObject.optString("uid");
        return true;
    }

    @Override
    public String toString() {
        return "ChatBossStatusChangeBean{" +
                "status=" + status +
                ", uid='" + uid + '\'' +
                '}';
    }


    public static final Parcelable.Creator<ChatBossStatusChangeBean> CREATOR = new Parcelable.Creator<ChatBossStatusChangeBean>() {
        @Override
        public ChatBossStatusChangeBean createFromParcel(Parcel source) {
            return new ChatBossStatusChangeBean(source);
        }

        @Override
        public ChatBossStatusChangeBean[] newArray(int size) {
            return new ChatBossStatusChangeBean[size];
        }
    };

    public ChatBossStatusChangeBean() {
    }

    protected ChatBossStatusChangeBean(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.uid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
        dest.writeString(this.uid);
    }
}
