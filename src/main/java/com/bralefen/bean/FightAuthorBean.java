/*
 * Extends AuchorBean with a status code and a live id, and parcels these two after the superclass
 * fields.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FightAuthorBean extends AuchorBean {
    public int status;
    public String liveid;

    /**
     * Leaves status at 0 and liveid null.
     */
    public FightAuthorBean() {
    }

    /**
     * super(in) must run first so the AuchorBean fields are consumed before status and liveid,
     * matching writeToParcel, which calls super.writeToParcel before writing the two extras.
     */
    protected FightAuthorBean(Parcel in) {
        super(in);
        status = in.readInt();
        liveid = in.readString();
    }

    public static final Parcelable.Creator<FightAuthorBean> CREATOR = new Parcelable.Creator<FightAuthorBean>() {
        @Override
        public FightAuthorBean createFromParcel(Parcel in) {
            return new FightAuthorBean(in);
        }

        @Override
        public FightAuthorBean[] newArray(int size) {
            return new FightAuthorBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(status);
        dest.writeString(liveid);
    }
}
