/*
 * Holds an invite id returned alongside the base bean's fields and carries it across a Parcel,
 * appending the id after whatever the base class writes.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class InviteLinkBean extends BaseBean {

    public InviteLinkBean() {
    }

    private String inviteid;

    public String getInviteid() {
        return inviteid;
    }

    public void setInviteid(String inviteid) {
        this.inviteid = inviteid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class must write first, because the Parcel constructor calls super(in) before
        // reading inviteid and both sides must consume values in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.inviteid);
    }

    protected InviteLinkBean(Parcel in) {
        super(in);
        this.inviteid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InviteLinkBean> CREATOR = new Parcelable.Creator<InviteLinkBean>() {
        @Override
        public InviteLinkBean createFromParcel(Parcel source) {
            return new InviteLinkBean(source);
        }

        @Override
        public InviteLinkBean[] newArray(int size) {
            return new InviteLinkBean[size];
        }
    };
}
