/*
 * Holds a push whose content sits in a nested extends object. parse copies headline, title,
 * contents, scheme, creation time, batch id, logo and a sender JSON string, turns the sender into
 * an AuchorBean, and derives the notification id from the trace id. convert rebuilds sender and
 * sendUserId from senderJson, and parceling keeps action, senderJson, sender and the strings in
 * one fixed order.
 */
package com.bralefen.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class PushWeakUpBean extends BasePushMessage {

    public AuchorBean sender;

    public String senderJson;

    public int action;

    public String headline;

    public String title;

    public String contents;

    public String scheme;

    public String creatime;

    public String logo;

    @Override
    public void parse(JSONObject push) {
        super.parse(push);
        JSONObject extends_obj = push.optJSONObject("extends");
        // Without extends, every field here keeps its earlier value, but mnID is still set from
        // mTraceid afterwards; equal trace ids give equal ids (a trace id of ab gives 3105), and
        // mTraceid must be non-null.
        if(extends_obj != null) {
            headline = extends_obj.optString("headline");
            title = extends_obj.optString("title");
            contents = extends_obj.optString("contents");
            scheme = extends_obj.optString("scheme");
            // optString returns the text null for a JSON null, so that text is mapped to an empty
            // scheme.
            if ("null".equals(scheme)) scheme = "";
            // The notification body is taken from contents.
            mText = contents;
            creatime = extends_obj.optString("creatime");
            batchid = extends_obj.optString("batchid");
            logo = extends_obj.optString("logo");
            senderJson = extends_obj.optString("sender");
            // sendUserId changes only when sender parses and has a non-empty uid; otherwise it
            // keeps the base class's value.
            if(!TextUtils.isEmpty(senderJson)){
                sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
            }
            if(sender != null&& !TextUtils.isEmpty(sender.uid)){
                sendUserId = sender.uid;
            }
        }
        //用mTraceid保证该消息不会重复
        mnID = mTraceid.hashCode();
    }

    @Override
    public void convert() {
        if(!TextUtils.isEmpty(senderJson)){
            sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
        }
        if(sender != null&& !TextUtils.isEmpty(sender.uid)){
            sendUserId = sender.uid;
        }
    }

    public PushWeakUpBean() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields, then action, senderJson, sender, and headline through logo; the
     * inherited batchid is written here as well.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.action);
        dest.writeString(this.senderJson);
        dest.writeParcelable(this.sender, flags);
        dest.writeString(this.headline);
        dest.writeString(this.title);
        dest.writeString(this.contents);
        dest.writeString(this.scheme);
        dest.writeString(this.creatime);
        dest.writeString(this.batchid);
        dest.writeString(this.logo);
    }

    /**
     * Must read in exactly writeToParcel's order; action stays 0 unless it was set before
     * parceling.
     */
    protected PushWeakUpBean(Parcel in) {
        super(in);
        this.action = in.readInt();
        this.senderJson = in.readString();
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.headline = in.readString();
        this.title = in.readString();
        this.contents = in.readString();
        this.scheme = in.readString();
        this.creatime = in.readString();
        this.batchid = in.readString();
        this.logo = in.readString();
    }

    public static final Parcelable.Creator<PushWeakUpBean> CREATOR = new Parcelable.Creator<PushWeakUpBean>() {
        public PushWeakUpBean createFromParcel(Parcel source) {
            return new PushWeakUpBean(source);
        }

        public PushWeakUpBean[] newArray(int size) {
            return new PushWeakUpBean[size];
        }
    };
}
