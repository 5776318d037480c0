/*
 * BaseBean subclass with seven strings: realname, hide_realname, credentials, hide_credentials,
 * nickname, signature and mobile. toString prints every field by name. Parceling appends the seven
 * strings after BaseBean's data in declaration order and reads them back the same way.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class VerifiedInfoBean extends BaseBean {
    public VerifiedInfoBean() {
        super();
    }

    public String realname;
    public String hide_realname;
    public String credentials;
    public String hide_credentials;
    public String nickname;
    public String signature;
    public String mobile;

    @Override
    public String toString() {
        // Null fields print as the text null inside quotes, so an unset realname shows as
        // realname='null'.
        return "VerifiedInfoBean{" +
                "realname='" + realname + '\'' +
                ", hide_realname='" + hide_realname + '\'' +
                ", credentials='" + credentials + '\'' +
                ", hide_credentials='" + hide_credentials + '\'' +
                ", nickname='" + nickname + '\'' +
                ", signature='" + signature + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The seven strings are written in declaration order, and the Parcel constructor must read
        // them in exactly this order after super(in).
        dest.writeString(this.realname);
        dest.writeString(this.hide_realname);
        dest.writeString(this.credentials);
        dest.writeString(this.hide_credentials);
        dest.writeString(this.nickname);
        dest.writeString(this.signature);
        dest.writeString(this.mobile);
    }

    protected VerifiedInfoBean(Parcel in) {
        super(in);
        this.realname = in.readString();
        this.hide_realname = in.readString();
        this.credentials = in.readString();
        this.hide_credentials = in.readString();
        this.nickname = in.readString();
        this.signature = in.readString();
        this.mobile = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VerifiedInfoBean> CREATOR = new Creator<VerifiedInfoBean>() {
        @Override
        public VerifiedInfoBean createFromParcel(Parcel source) {
            return new VerifiedInfoBean(source);
        }

        @Override
        public VerifiedInfoBean[] newArray(int size) {
            return new VerifiedInfoBean[size];
        }
    };
}
