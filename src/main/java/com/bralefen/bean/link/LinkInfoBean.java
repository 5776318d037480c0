package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

/** A room's link state pushed by the server: whether the stream is a link stream, and the links. */
public class LinkInfoBean implements Parcelable {
    public String is_link_sn;
    public LinkBean link;

    public LinkInfoBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(is_link_sn);
        dest.writeParcelable(link, flags);
    }

    protected LinkInfoBean(Parcel in) {
        is_link_sn = in.readString();
        link = in.readParcelable(LinkBean.class.getClassLoader());
    }

    public static final Creator<LinkInfoBean> CREATOR = new Creator<LinkInfoBean>() {
        @Override
        public LinkInfoBean createFromParcel(Parcel source) {
            return new LinkInfoBean(source);
        }

        @Override
        public LinkInfoBean[] newArray(int size) {
            return new LinkInfoBean[size];
        }
    };
}
