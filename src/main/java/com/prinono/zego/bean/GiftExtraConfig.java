/*
 * Holds an anchor id, a list of FilterItem, version and sync strings, a ChargeSummary and a list
 * of category strings, all on top of BaseBean. writeToParcel and the Parcel constructor must keep
 * the same field order, because each read takes exactly what the matching write produced.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.bralefen.giftnew.manager.ChargeSummary;
import com.bralefen.giftnew.manager.FilterItem;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class GiftExtraConfig extends BaseBean {

    public String anchor_uid;
    public List<FilterItem> list;
    public String version;
    public String sync;
    public ChargeSummary charge_summary;
    public ArrayList<String> room_show_category;

    public GiftExtraConfig() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.anchor_uid);


        // writeTypedList stores the items without class names, so the reader must use
        // FilterItem.CREATOR. A null list is written as a marker that createTypedArrayList turns
        // back into null.
        dest.writeTypedList(list);
        dest.writeString(this.version);
        dest.writeString(this.sync);
        // writeParcelable records the class name, and readParcelable resolves it with
        // ChargeSummary's class loader.
        dest.writeParcelable(this.charge_summary, flags);
        dest.writeStringList(room_show_category);
    }

    protected GiftExtraConfig(Parcel in) {
        super(in);
        this.anchor_uid = in.readString();
        this.list = in.createTypedArrayList(FilterItem.CREATOR);
        this.version = in.readString();
        this.sync = in.readString();
        this.charge_summary = in.readParcelable(ChargeSummary.class.getClassLoader());
        // createStringArrayList gives null when null was written, so room_show_category may be
        // null after unparcelling.
        this.room_show_category = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftExtraConfig> CREATOR = new Creator<GiftExtraConfig>() {
        @Override
        public GiftExtraConfig createFromParcel(Parcel source) {
            return new GiftExtraConfig(source);
        }

        @Override
        public GiftExtraConfig[] newArray(int size) {
            return new GiftExtraConfig[size];
        }
    };
}
