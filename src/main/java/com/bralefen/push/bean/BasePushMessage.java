/*
 * Holds the common fields of one push notification and moves them between JSON, a database row and
 * an Android Parcel. PushBean copies its header fields in and then calls parse, which derives mnID
 * and tag from the trace id. Subclasses extend parse, convert and the parcel methods, each calling
 * the base version first so the base fields come first in the parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, and every subclass appends its own fields after
 * them.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Transient;

import org.json.JSONObject;

public class BasePushMessage implements Parcelable {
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
    // 推送标题
    public String mTitle;
    // 推送ID
    public int mnID;
    // 阅读标志
    public int read = 0;
    // 用户删除标志
    public int del = 0;
    // 本用户Id
    public String selfId;
    // 发送用户Id
    public String sendUserId;
    // 接收用户Id
    public String receiverId;

    /**
     * Decimal text of mnID, set by parse.
     */
    public String tag;
    // 发送用户icon
    @Transient
    public String mRightPic;
    public String batchid;

    @Transient
    public int push_channel;

    public BasePushMessage() {
    }

    public boolean isRead() {
        return read == 1;
    }

    /**
     * Has no base behavior; subclasses override it to rebuild their nested objects from stored
     * JSON text.
     */
    public void convert() {

    }

    /**
     * see{@link PushBean#parse};
     */
    public void parse(JSONObject content) {
        // On null content the method returns before touching mnID or tag.
        if (content == null) {
            return;
        }
        // The notification id is the Java hash of the trace id: for a trace id of "a" it is 97,
        // and tag becomes "97".
        mnID = mTraceid.hashCode();
        tag = String.valueOf(mnID);
    }

    @Override
    public String toString() {
        return "BasePushMessage{" +
                "_id=" + _id +
                ", mType=" + mType +
                ", mTraceid='" + mTraceid + '\'' +
                ", mText='" + mText + '\'' +
                ", mTime=" + mTime +
                ", mTitle='" + mTitle + '\'' +
                ", mnID=" + mnID +
                ", read=" + read +
                ", del=" + del +
                ", selfId='" + selfId + '\'' +
                ", sendUserId='" + sendUserId + '\'' +
                ", tag='" + tag + '\'' +
                ", mRightPic='" + mRightPic + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor below; mRightPic goes last.
        dest.writeInt(this._id);
        dest.writeInt(this.mType);
        dest.writeString(this.mTraceid);
        dest.writeString(this.mText);
        dest.writeLong(this.mTime);
        dest.writeString(this.mTitle);
        dest.writeInt(this.mnID);
        dest.writeInt(this.read);
        dest.writeInt(this.del);
        dest.writeString(this.selfId);
        dest.writeString(this.sendUserId);
        dest.writeString(this.receiverId);
        dest.writeString(this.tag);
        dest.writeString(this.batchid);
        dest.writeString(this.mRightPic);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; subclasses call this first and
     * then read their own.
     */
    protected BasePushMessage(Parcel in) {
        this._id = in.readInt();
        this.mType = in.readInt();
        this.mTraceid = in.readString();
        this.mText = in.readString();
        this.mTime = in.readLong();
        this.mTitle = in.readString();
        this.mnID = in.readInt();
        this.read = in.readInt();
        this.del = in.readInt();
        this.selfId = in.readString();
        this.sendUserId = in.readString();
        this.receiverId = in.readString();
        this.tag = in.readString();
        this.batchid = in.readString();
        this.mRightPic = in.readString();
    }

    public static final Parcelable.Creator<BasePushMessage> CREATOR = new Parcelable.Creator<BasePushMessage>() {
        @Override
        public BasePushMessage createFromParcel(Parcel source) {
            return new BasePushMessage(source);
        }

        @Override
        public BasePushMessage[] newArray(int size) {
            return new BasePushMessage[size];
        }
    };
}
