/*
 * Carries a noble's hidden-profile options, plus a message and a url, so they can move between
 * Android components inside a Parcel. writeToParcel and the Parcel constructor must handle the
 * three fields in one shared order: map, message, url.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class HiddenPrivilegeBean implements Parcelable {
    public HashMap<String,String> hidden_profiles;
    private String message;
    private String url;

    public HiddenPrivilegeBean() {
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
    /**
     * Null and empty maps both give false, and any entry, whatever its value, gives true.
     * NobilityConfigHelper.hasPrivilege applies the same test to a bare map.
     */
    public boolean isShowOptionHidden() {
        return hidden_profiles != null && hidden_profiles.size() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.hidden_profiles);
        dest.writeString(this.message);
        dest.writeString(this.url);
    }

    protected HiddenPrivilegeBean(Parcel in) {
        this.hidden_profiles = (HashMap<String, String>) in.readSerializable();
        this.message = in.readString();
        this.url = in.readString();
    }

    public static final Creator<HiddenPrivilegeBean> CREATOR = new Creator<HiddenPrivilegeBean>() {
        @Override
        public HiddenPrivilegeBean createFromParcel(Parcel source) {
            return new HiddenPrivilegeBean(source);
        }

        @Override
        public HiddenPrivilegeBean[] newArray(int size) {
            return new HiddenPrivilegeBean[size];
        }
    };
}
