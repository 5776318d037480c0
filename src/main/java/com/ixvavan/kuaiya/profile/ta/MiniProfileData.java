/*
 * Data bean for a small profile summary (uid, reward total, room status) that can be built from
 * JSON and passed through a Parcel. fromJSON turns the JSONObject back into a string and lets
 * JSONUtils map it onto this class, and the nested parser exposes that through IParser. Writing
 * and reading the Parcel must keep the same field order after the superclass's own data.
 */
package com.ixvavan.kuaiya.profile.ta;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.dialog.user.MiniGiftBean;
import com.bralefen.dialog.user.MiniRoomStatusBean;

import org.json.JSONObject;

public class MiniProfileData extends BaseStoreData {
    public String uid;
    public MiniGiftBean disRewardTotal;
    public MiniRoomStatusBean roomStatus;

    public static MiniProfileData fromJSON(JSONObject jsonObject) {
        // jsonObject must not be null, since toString is called on it directly.
        return JSONUtils.fromJson(MiniProfileData.class, jsonObject.toString());
    }

    public static final class MiniProfileDataParser implements IParser<MiniProfileData> {

        @Override
        public MiniProfileData parse(JSONObject object) {
            return fromJSON(object);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes first, then uid, disRewardTotal and roomStatus; the Parcel
        // constructor must read them back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeParcelable(this.disRewardTotal, flags);
        dest.writeParcelable(this.roomStatus, flags);
    }

    public MiniProfileData() {
    }

    protected MiniProfileData(Parcel in) {
        super(in);
        this.uid = in.readString();
        // Each nested parcelable is read with its own class's loader so it can be recreated.
        this.disRewardTotal = in.readParcelable(MiniGiftBean.class.getClassLoader());
        this.roomStatus = in.readParcelable(MiniRoomStatusBean.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MiniProfileData> CREATOR = new Parcelable.Creator<MiniProfileData>() {
        @Override
        public MiniProfileData createFromParcel(Parcel source) {
            return new MiniProfileData(source);
        }

        @Override
        public MiniProfileData[] newArray(int size) {
            return new MiniProfileData[size];
        }
    };
}
