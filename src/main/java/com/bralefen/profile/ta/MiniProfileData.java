/*
 * Data object carrying a uid, a reward total and a room status. It is built from JSON through
 * JSONUtils and passed between components as a Parcelable. The parcel constructor reads the base
 * fields, then uid, reward total and room status, in the same order writeToParcel writes them, so
 * the two must change together. The nested parser lets code that works with IParser produce it
 * from a JSON object.
 */
package com.bralefen.profile.ta;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.dialog.user.MiniGiftBean;
import com.bralefen.dialog.user.MiniRoomStatusBean;

import org.json.JSONObject;

public class MiniProfileData extends BaseStoreData {
    public MiniProfileData() {
        super();
    }

    public String uid;
    public MiniGiftBean disRewardTotal;
    public MiniRoomStatusBean roomStatus;

    /**
     * Turns json back into text and maps that onto this class. json must be non-null, because
     * toString is called on it.
     */
    public static MiniProfileData fromJSON(JSONObject json) {
        return JSONUtils.fromJson(MiniProfileData.class,json.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeParcelable(this.disRewardTotal, flags);
        dest.writeParcelable(this.roomStatus, flags);
    }

    protected MiniProfileData(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.disRewardTotal = in.readParcelable(MiniGiftBean.class.getClassLoader());
        this.roomStatus = in.readParcelable(MiniRoomStatusBean.class.getClassLoader());
    }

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

    public static final class MiniProfileDataParser implements IParser<MiniProfileData> {

        @Override
        public MiniProfileData parse(JSONObject json) {
            return MiniProfileData.fromJSON(json);
        }
    }
}
