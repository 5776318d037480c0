/*
 * Fills the base push fields, then scheme, creation time, end time and style from the push JSON;
 * it also logs the payload and keeps the JSON itself. Parceling writes those four fields after the
 * base ones, but not mPushJson, so a bean rebuilt from a Parcel has mPushJson null.
 */
package com.bralefen.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.logfile.LogManagerLite;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * pk 邀请弹窗 pushbean
 **/
public class PushMultiPkInviteBean extends BasePushMessage{
    public String scheme;
    public long creatime;
    public long endtime;
    public int style;
    public JSONObject mPushJson;


    public void parse(JSONObject push) {
        super.parse(push);
        mPushJson = push;
        scheme = push.optString("scheme");
        creatime = push.optLong("creatime");
        endtime = push.optLong("endtime");
        // Missing keys give empty strings and zero times, and style defaults to 0.
        style = push.optInt("style", 0);
        if (push != null) {
            LogManagerLite.getInstance().log("jordan: 收到邀请pk弹窗Push消息" + push.toString());
        }
    }

    public PushMultiPkInviteBean() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.scheme);
        dest.writeLong(this.creatime);
        dest.writeLong(this.endtime);
        dest.writeInt(this.style);
    }

    /**
     * Must read back in writeToParcel's order, after the base class's own fields.
     */
    protected PushMultiPkInviteBean(Parcel in) {
        super(in);
        this.scheme = in.readString();
        this.creatime = in.readLong();
        this.endtime = in.readLong();
        this.style = in.readInt();
    }

    public static final Parcelable.Creator<PushMultiPkInviteBean> CREATOR = new Parcelable.Creator<PushMultiPkInviteBean>() {
        public PushMultiPkInviteBean createFromParcel(Parcel source) {
            return new PushMultiPkInviteBean(source);
        }

        public PushMultiPkInviteBean[] newArray(int size) {
            return new PushMultiPkInviteBean[size];
        }
    };
}
