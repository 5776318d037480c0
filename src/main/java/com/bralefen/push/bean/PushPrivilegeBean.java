/*
 * Carries a privilege push whose sender arrives as JSON text. parse stores that text in
 * senderJson, decodes it into an AuchorBean with JSONUtils, and copies the sender's uid into the
 * inherited sendUserId. convert repeats the decode from senderJson, so sender can be rebuilt
 * whenever that string is filled.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushPrivilegeBean extends BasePushMessage {
    public String creatime;

    /**
     * Starts as an empty string, so convert returns early until the field holds JSON.
     */
    public String senderJson = "";
    public AuchorBean sender;

    public PushPrivilegeBean() {
    }

    /**
     * Runs the base convert, then decodes senderJson. An empty string leaves sender and sendUserId
     * untouched, and a decode that yields null leaves sendUserId as it was.
     */
    @Override
    public void convert() {
        super.convert();
        if (TextUtils.isEmpty(senderJson)) {
            return;
        }
        sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
        if (sender != null) {
            sendUserId = sender.uid;
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        creatime = json.optString("creatime");

        // optString yields an empty string when sender is missing, which ends parse here with
        // sender unchanged.
        senderJson = json.optString("sender");
        if (TextUtils.isEmpty(senderJson)) {
            return;
        }
        sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
        if (sender != null) {
            sendUserId = sender.uid;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only the parsed sender and creatime are parcelled. senderJson is not, so it is lost
        // across a Parcel.
        dest.writeParcelable(this.sender, flags);
        dest.writeString(this.creatime);
    }

    protected PushPrivilegeBean(Parcel in) {
        super(in);
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
    }

    public static final Parcelable.Creator<PushPrivilegeBean> CREATOR = new Parcelable.Creator<PushPrivilegeBean>() {
        @Override
        public PushPrivilegeBean createFromParcel(Parcel source) {
            return new PushPrivilegeBean(source);
        }

        @Override
        public PushPrivilegeBean[] newArray(int size) {
            return new PushPrivilegeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
