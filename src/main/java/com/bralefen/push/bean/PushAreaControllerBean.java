/*
 * Extends the base push message with an administrator event: a creation time and a sender profile.
 * parse reads both from JSON and keeps the sender's JSON text, and convert rebuilds the sender
 * profile from that text. In both cases a parsed sender replaces sendUserId with its uid. The
 * parcel methods append the sender profile and the creation time after the base fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

/**
 * 管理员
 */
public class PushAreaControllerBean extends BasePushMessage {
    public String creatime;
    /**
     * Starts as an empty string so convert skips the rebuild until parse fills it.
     */
    public String senderJson = "";
    public AuchorBean sender;

    public PushAreaControllerBean() {

    }

    @Override
    public void convert() {
        super.convert();

        // Null or empty text leaves sender as it was.
        if (!TextUtils.isEmpty(senderJson)) {
            sender = JSONUtils.fromJson(AuchorBean.class, senderJson);

            if (sender != null) {
                sendUserId = sender.uid;
            }
        }
    }

    @Override
    public void parse(JSONObject content) {
        super.parse(content);
        creatime = content.optString("creatime");
        // optString gives the JSON text of an object value and an empty string for a missing key.
        senderJson = content.optString("sender");
        if (!TextUtils.isEmpty(senderJson)) {
            sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
            if (sender != null) {
                // This overrides the sendUserId that PushBean set from its user id.
                sendUserId = sender.uid;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.sender, flags);
        dest.writeString(this.creatime);
    }

    protected PushAreaControllerBean(Parcel in) {
        super(in);
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushAreaControllerBean> CREATOR = new Parcelable.Creator<PushAreaControllerBean>() {
        @Override
        public PushAreaControllerBean createFromParcel(Parcel source) {
            return new PushAreaControllerBean(source);
        }

        @Override
        public PushAreaControllerBean[] newArray(int size) {
            return new PushAreaControllerBean[size];
        }
    };
}
