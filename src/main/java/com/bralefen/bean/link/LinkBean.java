/*
 * Holds a live room's master and slave link lists, built from JSON by fromJSON and carried as a
 * Parcelable. fromJSON passes each list's JSON text to JSONUtils.fromJsonList. The parcel stores
 * master before slave, and the constructor reads them in that order.
 */
package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.List;

import org.json.JSONObject;

/** The links of a live room: its "master" and "slave" lists. */
public class LinkBean implements Parcelable {
    public List<MasterLink> master;
    public List<SlaveLink> slave;

    public LinkBean() {
    }

    /** Null for a null object; a missing list stays null. */
    public static LinkBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        LinkBean bean = new LinkBean();
        // The has check keeps an absent key's list null, instead of handing the empty string from
        // optString to the list parser.
        if (json.has("master")) {
            bean.master = JSONUtils.fromJsonList(MasterLink[].class, json.optString("master"));
        }
        if (json.has("slave")) {
            bean.slave = JSONUtils.fromJsonList(SlaveLink[].class, json.optString("slave"));
        }
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1, so createTypedArrayList returns null for it
        // and absent lists stay null after a round trip.
        dest.writeTypedList(master);
        dest.writeTypedList(slave);
    }

    protected LinkBean(Parcel in) {
        // Master is read before slave, mirroring writeToParcel.
        master = in.createTypedArrayList(MasterLink.CREATOR);
        slave = in.createTypedArrayList(SlaveLink.CREATOR);
    }

    public static final Creator<LinkBean> CREATOR = new Creator<LinkBean>() {
        @Override
        public LinkBean createFromParcel(Parcel source) {
            return new LinkBean(source);
        }

        @Override
        public LinkBean[] newArray(int size) {
            return new LinkBean[size];
        }
    };
}
