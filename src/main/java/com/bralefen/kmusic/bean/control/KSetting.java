/*
 * Wraps a single Setting as a Parcelable bean, writing it as a nested parcelable and reading it
 * back with Setting's class loader.
 */
package com.bralefen.kmusic.bean.control;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class KSetting extends BaseBean{
    public Setting setting;

    public static final Parcelable.Creator<KSetting> CREATOR = new Parcelable.Creator<KSetting>() {
        @Override
        public KSetting createFromParcel(Parcel source) {
            return new KSetting(source);
        }

        @Override
        public KSetting[] newArray(int size) {
            return new KSetting[size];
        }
    };

    public KSetting() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.setting, flags);
    }

    /**
     * Reads exactly the one value that writeToParcel writes; a field added later must be written
     * and read in the same position.
     */
    protected KSetting(Parcel in) {
        this.setting = in.readParcelable(Setting.class.getClassLoader());
    }
}
