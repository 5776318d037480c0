/*
 * Holds a quoted comment (its id, a deleted flag, its text and its author) and moves it through a
 * Parcel. writeToParcel and the protected constructor handle the fields in the same order, with
 * the boolean sent as a byte and the author as a nested parcelable.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class QuoteBean implements Parcelable {
    public String qid;
    public boolean deleted;
    public String content;

    public AuchorBean user;

    public QuoteBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qid);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.content);
        // The author is written with flags 0 whatever flags the caller passed; a null user is read
        // back as null.
        dest.writeParcelable(this.user, 0);
    }

    protected QuoteBean(Parcel in) {
        this.qid = in.readString();
        this.deleted = in.readByte() != 0;
        this.content = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<QuoteBean> CREATOR = new Creator<QuoteBean>() {
        @Override
        public QuoteBean createFromParcel(Parcel source) {
            return new QuoteBean(source);
        }

        @Override
        public QuoteBean[] newArray(int size) {
            return new QuoteBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
