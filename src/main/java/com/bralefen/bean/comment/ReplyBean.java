/*
 * Holds one reply to a comment: the replied-to pid, its own rid, text, add time, author, an
 * optional quoted comment and a blocked flag. It extends BaseBean, so both parcel directions hand
 * the parcel to the superclass first. They then handle this class's fields in one shared fixed
 * order.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class ReplyBean extends BaseBean {
    public String pid;//被回复评论pid
    public String rid;//回复id
    public String content;
    public String addtime;

    public AuchorBean user;
    public QuoteBean quote;

    public boolean blocked;// 是否禁言

    /**
     * blocked is false for a new reply; the Parcel constructor sets it from the stored byte
     * instead.
     */
    public ReplyBean() {
        blocked = false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.pid);
        dest.writeString(this.rid);
        dest.writeString(this.content);
        dest.writeString(this.addtime);
        // user and quote are written with flags 0 regardless of the incoming flags, and null
        // values come back as null.
        dest.writeParcelable(this.user, 0);
        dest.writeParcelable(this.quote, 0);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
    }

    protected ReplyBean(Parcel in) {
        super(in);
        this.pid = in.readString();
        this.rid = in.readString();
        this.content = in.readString();
        this.addtime = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.quote = in.readParcelable(QuoteBean.class.getClassLoader());
        this.blocked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReplyBean> CREATOR = new Parcelable.Creator<ReplyBean>() {
        @Override
        public ReplyBean createFromParcel(Parcel source) {
            return new ReplyBean(source);
        }

        @Override
        public ReplyBean[] newArray(int size) {
            return new ReplyBean[size];
        }
    };
}
