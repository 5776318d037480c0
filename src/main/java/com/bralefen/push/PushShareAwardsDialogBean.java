/*
 * Holds a banner popup push: parse reads url and type, sets endtime to the inherited mTime plus
 * expire, and builds a PushPopWindowBean from the JSON string stored under newStyle. That popup
 * bean is stamped with this bean's msgId. Neither msgId nor mPushJson is parceled, so a bean
 * rebuilt from a Parcel has msgId 0 and mPushJson null.
 */
package com.bralefen.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushPopWindowBean;

import org.json.JSONObject;

/**
 * 分享得宝箱横幅弹窗 pushbean
 **/
public class PushShareAwardsDialogBean extends BasePushMessage{
    public String url;
    public String type;
    public long endtime;
    public JSONObject mPushJson;
    public PushPopWindowBean pushPopWindowBean;
    public void parse(JSONObject push) {
        super.parse(push);
        mPushJson = push;
        url = push.optString("url");
        type = push.optString("type");
        // Example: an mTime of 1000 and an expire of 300 give an endtime of 1300; a missing expire
        // leaves endtime equal to mTime.
        endtime = mTime + push.optLong("expire");
        // newStyle carries JSON as a string; when fromJson returns null, the check below skips it
        // and pushPopWindowBean stays null.
        pushPopWindowBean = JSONUtils.fromJson(PushPopWindowBean.class, push.optString("newStyle"));
        if (pushPopWindowBean != null) {
            pushPopWindowBean.msgId = msgId;
        }
        if (push != null) {
            LogManagerLite.getInstance().log("casey: 收到分享得宝箱横幅弹窗Push消息" + push.toString());
        }
    }

    /**
     * Set only by the int constructor, so a bean made with the no-argument constructor passes 0 to
     * pushPopWindowBean.
     */
    private int msgId;

    public PushShareAwardsDialogBean() {
    }

    protected PushShareAwardsDialogBean(Parcel in) {
        super(in);
        url = in.readString();
        type = in.readString();
        endtime = in.readLong();
        // pushPopWindowBean may be null; readParcelable gives back null where writeParcelable
        // wrote null.
        pushPopWindowBean = in.readParcelable(PushPopWindowBean.class.getClassLoader());
    }

    public PushShareAwardsDialogBean(int msgId) {
        this.msgId = msgId;
    }

    public static final Creator<PushShareAwardsDialogBean> CREATOR = new Creator<PushShareAwardsDialogBean>() {
        @Override
        public PushShareAwardsDialogBean createFromParcel(Parcel in) {
            return new PushShareAwardsDialogBean(in);
        }

        @Override
        public PushShareAwardsDialogBean[] newArray(int size) {
            return new PushShareAwardsDialogBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeLong(endtime);
        dest.writeParcelable(pushPopWindowBean,flags);
    }
}
