/*
 * Holds a private-message push whose sender arrives as a JSON string under extends. parse decodes
 * that string into an AuchorBean and uses it to fill the inherited sender id, the title, and a
 * per-sender notification tag and id. convert repeats the decoding from the stored string but
 * takes the sender id from uid. The parcel reads fields back in the order they were written.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class PushMessageBean extends BasePushMessage {
    public String userJson;
    private AuchorBean user;
    public int sxType = 0;

    @Override
    public void parse(JSONObject object) {
        userJson = object.optString("extends");
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        }
        LivingLog.logDebug("zs", "PushMessageBean----解析私信的消息---userJson===" + userJson);
        AuchorBean user = this.user;
        if (user != null) {
            if (!TextUtils.isEmpty(user.userid)) {
                this.sendUserId = this.user.userid;
            }
            if (!TextUtils.isEmpty(this.user.nickname)) {
                this.mTitle = this.user.nickname;
            }
            // The tag comes from the sender's userid, so every message from one sender shares a
            // tag and mnID. For example, userid 42 gives tag hj_im_ntf_42, and mnID is that
            // string's hashCode.
            if (!TextUtils.isEmpty(this.user.userid)) {
                tag = "hj_im_ntf_" + this.user.userid;
                mnID = tag.hashCode();
                LivingLog.logInfo("fzh_chat", "PushMessageBean parse" + " tag:" + tag + ",mnID:" + mnID);
            }
        }
    }

    @Override
    public void convert() {
        // Runs the same decode as parse from userJson, but takes sendUserId from uid instead of
        // userid, and leaves mTitle, tag and mnID untouched.
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        }
        AuchorBean user = this.user;
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            this.sendUserId = this.user.uid;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.userJson);
        // Written with flags 0 after userJson and read back with AuchorBean's class loader. A null
        // user round-trips as null.
        dest.writeParcelable(this.user, 0);
    }

    public PushMessageBean() {
    }

    protected PushMessageBean(Parcel in) {
        super(in);
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushMessageBean> CREATOR = new Parcelable.Creator<PushMessageBean>() {
        @Override
        public PushMessageBean createFromParcel(Parcel source) {
            return new PushMessageBean(source);
        }

        @Override
        public PushMessageBean[] newArray(int size) {
            return new PushMessageBean[size];
        }
    };
}
