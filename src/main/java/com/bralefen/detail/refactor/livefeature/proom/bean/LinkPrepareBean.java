/*
 * Parcelable bean for the state before linking: a link id, a count in num, and whether an
 * application has already been made. These are written after BaseBean's own data.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class LinkPrepareBean extends BaseBean {

    public boolean applied;// 已申请
    public String linkid;
    public int num;

    public LinkPrepareBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.num);
        dest.writeString(this.linkid);
        // The boolean is stored as one byte, 1 or 0, and the constructor turns any non-zero byte
        // back into true. The read order num, linkid, applied must mirror this write order.
        dest.writeByte(this.applied ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected LinkPrepareBean(Parcel in) {
        super(in);
        this.num = in.readInt();
        this.linkid = in.readString();
        this.applied = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LinkPrepareBean> CREATOR = new Parcelable.Creator<LinkPrepareBean>() {
        @Override
        public LinkPrepareBean createFromParcel(Parcel source) {
            return new LinkPrepareBean(source);
        }

        @Override
        public LinkPrepareBean[] newArray(int size) {
            return new LinkPrepareBean[size];
        }
    };
}
