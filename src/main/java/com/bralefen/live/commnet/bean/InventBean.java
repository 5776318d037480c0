/*
 * Parcelable bean that pairs an invite id string with an AuchorBean, written after BaseBean's
 * parcelled state.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class InventBean extends BaseBean {

    public InventBean() {
        super();
    }

    public String inviteid;
    public AuchorBean userInfo;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // userInfo is written before inviteid, which is the reverse of how the fields are
        // declared. What matters is that the Parcel constructor reads them in this same order,
        // userInfo and then inviteid.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.inviteid);
    }

    protected InventBean(Parcel in) {
        super(in);
        // AuchorBean's class loader is passed so that the class recorded for the nested parcelable
        // can be resolved.
        this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        this.inviteid = in.readString();
    }

    public static final Parcelable.Creator<InventBean> CREATOR = new Parcelable.Creator<InventBean>() {
        @Override
        public InventBean createFromParcel(Parcel source) {
            return new InventBean(source);
        }

        @Override
        public InventBean[] newArray(int size) {
            return new InventBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
