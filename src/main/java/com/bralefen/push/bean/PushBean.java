/*
 * Wraps one incoming push: a header (id, type, trace id, text, time, user id and channel) plus the
 * typed message that carries the payload. The caller sets the header fields and a message
 * instance, then calls parse, which copies the header into the message before letting the message
 * parse the JSON. The parcel methods carry the header and the message.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.db.annotation.Transient;

import org.json.JSONObject;

public class PushBean implements Parcelable {
    // 主键
    public int _id;
    // 推送类型
    public int mType;
    // 推送表示
    public String mTraceid;
    // 推送文字
    public String mText;
    // 推送时间
    public long mTime;
    /**
     * parse copies this value into both sendUserId and receiverId on the message.
     */
    public String mUserid;
    @Transient
    public int push_channel;

    // 推送内容
    public BasePushMessage mBasePushMessage;

    public PushBean() {
    }

    public void parse(JSONObject json) {
        // Does nothing without JSON or without a message to fill.
        if (json == null || mBasePushMessage == null) {
            return;
        }

        // The copy must happen before the message's parse, because the base parse hashes mTraceid
        // and subclasses may replace the sendUserId set here.
        mBasePushMessage.mType = this.mType;
        mBasePushMessage.mTraceid = this.mTraceid;
        mBasePushMessage.mText = this.mText;
        mBasePushMessage.mTime = this.mTime;
        mBasePushMessage.selfId = UserUtilsLite.getUid();
        // Both ids get mUserid, while selfId is the current user's id from UserUtilsLite.
        mBasePushMessage.receiverId = mBasePushMessage.sendUserId = mUserid;
        mBasePushMessage.push_channel = push_channel;
        mBasePushMessage.parse(json);
    }

    @Override
    public String toString() {
        return "PushBean{" +
                "_id=" + _id +
                ", mType=" + mType +
                ", mTraceid='" + mTraceid + '\'' +
                ", mText='" + mText + '\'' +
                ", mTime=" + mTime +
                ", mBasePushMessage=" + mBasePushMessage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeInt(this.mType);
        dest.writeString(this.mTraceid);
        dest.writeString(this.mText);
        dest.writeLong(this.mTime);
        // writeParcelable records the message's concrete class, so readParcelable below rebuilds
        // the subclass through that subclass's own CREATOR.
        dest.writeParcelable(this.mBasePushMessage, 0);
    }

    protected PushBean(Parcel in) {
        this._id = in.readInt();
        this.mType = in.readInt();
        this.mTraceid = in.readString();
        this.mText = in.readString();
        this.mTime = in.readLong();
        this.mBasePushMessage = in.readParcelable(BasePushMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushBean> CREATOR = new Parcelable.Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel source) {
            return new PushBean(source);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };
}
