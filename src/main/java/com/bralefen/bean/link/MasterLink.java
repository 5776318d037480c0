package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/** The room owner's side of a link, as the server sends it in the "master" list. */
public class MasterLink implements Parcelable {
    public AuchorBean author;
    public String liveid;
    public String sn;

    public MasterLink() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(author, flags);
        dest.writeString(liveid);
        dest.writeString(sn);
    }

    protected MasterLink(Parcel in) {
        author = in.readParcelable(AuchorBean.class.getClassLoader());
        liveid = in.readString();
        sn = in.readString();
    }

    public static final Creator<MasterLink> CREATOR = new Creator<MasterLink>() {
        @Override
        public MasterLink createFromParcel(Parcel source) {
            return new MasterLink(source);
        }

        @Override
        public MasterLink[] newArray(int size) {
            return new MasterLink[size];
        }
    };
}
