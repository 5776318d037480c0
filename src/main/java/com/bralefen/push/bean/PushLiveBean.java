/*
 * Holds a live-stream push. parse reads the room and host fields from the JSON payload, decodes
 * the optional newStyle string into a pop-window bean, gives that bean the msgId passed to the
 * constructor, and copies a non-empty userid into the inherited sendUserId. The parcel constructor
 * and writeToParcel move the same fields in the same order after the base class's own part, so the
 * two must always be changed together.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;

import org.json.JSONObject;

public class PushLiveBean extends BasePushMessage {
    public PushPopWindowBean pushPopWindowBean;
    public int mFid;
    public String mLiveid;
    public int mTid;
    public String mUserid;
    public String mNickname;
    public String mAvatar;
    public String tjdot;
    public String headline;
    /**
     * Set only by the int constructor, and parse copies it into pushPopWindowBean. Construct with
     * the id before calling parse, or the pop-window bean gets 0.
     */
    private int msgId;

    /**
     * Defaults to true and crosses the parcel as one byte, 1 for true and 0 for false.
     */
    public boolean isPush = true;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        mFid = object.optInt("fid");
        mTid = object.optInt("tid");
        mLiveid = object.optString("liveid");
        tjdot = object.optString("tjdot");
        mUserid = object.optString("userid");
        mNickname = object.optString("nickname");
        headline = object.optString("headline");
        mAvatar = object.optString("avatar");

        // The pop-window style arrives as a nested JSON string under newStyle. The null check
        // covers the case where JSONUtils returns no bean.
        pushPopWindowBean = JSONUtils.fromJson(PushPopWindowBean.class, object.optString("newStyle"));
        if (pushPopWindowBean != null) {
            pushPopWindowBean.msgId = msgId;
        }
        // An empty or missing userid leaves whatever sendUserId the base parse already set.
        if (!TextUtils.isEmpty(mUserid)) {
            this.sendUserId = mUserid;
        }
    }

    @Override
    public String toString() {
        return "PushLiveBean{" +
                "mFid=" + mFid +
                ", mLiveid='" + mLiveid + '\'' +
                ", mTid=" + mTid +
                ", mUserid='" + mUserid + '\'' +
                ", mNickname='" + mNickname + '\'' +
                ",headline''" + headline + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", pushPopWindowBean='" + pushPopWindowBean + '\'' +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written right after the base fields and before mFid. The parcel constructor reads isPush
        // at the same point, so any reorder here must be mirrored there.
        dest.writeByte(this.isPush ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mFid);
        dest.writeString(this.mLiveid);
        dest.writeInt(this.mTid);
        dest.writeString(this.mUserid);
        dest.writeString(this.mNickname);
        dest.writeString(this.headline);
        dest.writeString(this.mAvatar);
        dest.writeString(this.tjdot);
        // msgId is not written, so it is lost after a parcel round trip.
        dest.writeParcelable(this.pushPopWindowBean, flags);
    }

    public PushLiveBean() {
    }

    public PushLiveBean(int msgId) {
        this.msgId = msgId;
    }

    protected PushLiveBean(Parcel in) {
        super(in);
        this.isPush = in.readByte() != 0;
        this.mFid = in.readInt();
        this.mLiveid = in.readString();
        this.mTid = in.readInt();
        this.mUserid = in.readString();
        this.mNickname = in.readString();
        this.headline = in.readString();
        this.mAvatar = in.readString();
        this.tjdot = in.readString();
        // readParcelable needs PushPopWindowBean's class loader to find its CREATOR. A null bean
        // written by writeParcelable comes back as null.
        this.pushPopWindowBean = in.readParcelable(PushPopWindowBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushLiveBean> CREATOR = new Parcelable.Creator<PushLiveBean>() {
        @Override
        public PushLiveBean createFromParcel(Parcel source) {
            return new PushLiveBean(source);
        }

        @Override
        public PushLiveBean[] newArray(int size) {
            return new PushLiveBean[size];
        }
    };
}
