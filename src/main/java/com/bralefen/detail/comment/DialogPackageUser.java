/*
 * Parcelable entry for one receiver. The list adapter reads t_uid, amount, icon, addtime and the
 * verified name.
 */
package com.bralefen.detail.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.VerifiedBean;

public class DialogPackageUser implements Parcelable {

    public String t_uid;
    public int amount;
    /**
     * Package-private, yet still written to and read from the parcel.
     */
    String t_comment;
    public String nickname;
    public String icon;
    public String addtime;

    public VerifiedBean verifiedinfo;

    public DialogPackageUser() {

    }

    /**
     * Unlike DialogPackageInfoBean, keeps any line breaks in the real name. Falls back to nickname
     * when the info is null or the real name is empty.
     */
    public String getVerifiedName() {
        if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
            return verifiedinfo.realname;
        } else {
            return nickname;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor exactly, with verifiedinfo read last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.t_uid);
        dest.writeInt(this.amount);
        dest.writeString(this.t_comment);
        dest.writeString(this.nickname);
        dest.writeString(this.icon);
        dest.writeString(this.addtime);
        dest.writeParcelable(this.verifiedinfo, flags);
    }

    protected DialogPackageUser(Parcel in) {
        this.t_uid = in.readString();
        this.amount = in.readInt();
        this.t_comment = in.readString();
        this.nickname = in.readString();
        this.icon = in.readString();
        this.addtime = in.readString();
        this.verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
    }

    public static final Creator<DialogPackageUser> CREATOR = new Creator<DialogPackageUser>() {
        @Override
        public DialogPackageUser createFromParcel(Parcel source) {
            return new DialogPackageUser(source);
        }

        @Override
        public DialogPackageUser[] newArray(int size) {
            return new DialogPackageUser[size];
        }
    };
}
