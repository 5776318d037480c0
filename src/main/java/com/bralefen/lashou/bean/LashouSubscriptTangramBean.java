/*
 * Subscript bean for type 1004. parseSubscriptBean fills its Icon_list mScriptBean from the same
 * JSON, and isExpired checks that icon data's end time.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.prinono.zego.bean.Icon_list;

public class LashouSubscriptTangramBean extends LashouSubscriptDefaultBean {

    public static final int STATE_TYPE = 1004;


    public String templateUrl;
    public String iconData;

    public Icon_list mScriptBean;

    /**
     * True only when mScriptBean exists and its end_time is positive and not after timeNow; an
     * end_time of 0 or less never expires. Example: end_time 100 is expired at timeNow 100 but not
     * at 99. timeNow must use end_time's unit.
     */
    public boolean isExpired(long timeNow) {
        if (mScriptBean != null && mScriptBean.end_time > 0 && mScriptBean.end_time <= timeNow) {
            return true;
        }
        return false;
    }


    public LashouSubscriptTangramBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * mScriptBean is not parceled, so a copy rebuilt from a Parcel has it null and isExpired
     * returns false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.templateUrl);
        dest.writeString(this.iconData);
    }

    protected LashouSubscriptTangramBean(Parcel in) {
        super(in);
        this.templateUrl = in.readString();
        this.iconData = in.readString();
    }

    public static final Parcelable.Creator<LashouSubscriptTangramBean> CREATOR = new Parcelable.Creator<LashouSubscriptTangramBean>() {
        @Override
        public LashouSubscriptTangramBean createFromParcel(Parcel source) {
            return new LashouSubscriptTangramBean(source);
        }

        @Override
        public LashouSubscriptTangramBean[] newArray(int size) {
            return new LashouSubscriptTangramBean[size];
        }
    };

}
