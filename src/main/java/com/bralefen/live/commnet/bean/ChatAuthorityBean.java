/*
 * Parcelable bean that combines an int, a Words and a Limit. It is the type that
 * CommentSensitiveView binds to.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class ChatAuthorityBean extends BaseBean {
    public int space;
    public Words words;
    public Limit limit;

    public ChatAuthorityBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This method does not call super.writeToParcel, and the Parcel constructor does not call
        // super(in), so no BaseBean state is parcelled. The two sides must stay symmetric.
        dest.writeInt(this.space);
        // writeParcelable records each nested object's class, so reading passes the class loader
        // of Words and of Limit to resolve it.
        dest.writeParcelable(this.words, flags);
        dest.writeParcelable(this.limit, flags);
    }

    protected ChatAuthorityBean(Parcel in) {
        this.space = in.readInt();
        this.words = in.readParcelable(Words.class.getClassLoader());
        this.limit = in.readParcelable(Limit.class.getClassLoader());
    }

    public static final Creator<ChatAuthorityBean> CREATOR = new Creator<ChatAuthorityBean>() {
        @Override
        public ChatAuthorityBean createFromParcel(Parcel source) {
            return new ChatAuthorityBean(source);
        }

        @Override
        public ChatAuthorityBean[] newArray(int size) {
            return new ChatAuthorityBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
