/*
 * Extends the base push message with a live-room event: a room id, an end time, text, a link, a
 * name, an avatar and an equipment bean. parse stores the raw JSON and reads each field. The
 * parcel methods add these fields after the base ones, with the equipment bean last.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class KnightGroupBefallingBean extends BasePushMessage {

    private static final String TAG = "KnightGroupBefallingBea";
    public int liveid;
    public long end_time;
    public String content;
    public String url;
    public String name;
    public String avatar;
    public EquipmentsBean equipments;
    /**
     * Raw JSON text of the whole push, kept alongside the parsed fields.
     */
    public String mPushJson;

    public KnightGroupBefallingBean() {

    }

    @Override
    public void parse(JSONObject content) {
        // The base parse runs first so mnID and tag are set before the subclass fields.
        super.parse(content);
        try {
            mPushJson = content.toString();
            // The opt getters give 0 or an empty string for a missing key rather than throwing.
            liveid = content.optInt("liveid");
            end_time = content.optLong("end_time");
            // The field shares its name with the parameter, so "this." is needed to assign the
            // field.
            this.content = content.optString("content");
            url = content.optString("url");
            name = content.optString("name");
            avatar = content.optString("avatar");
            // Equipment is built from the nested "equipments" value as JSON text; a missing key
            // yields an empty string.
            equipments = JSONUtils.fromJson(EquipmentsBean.class, content.optString("equipments", ""));

        } catch (Exception e) {
            // Any exception is logged and swallowed, so fields assigned before the failure keep
            // their values and the rest stay unset.
            LivingLog.logDebug("KnightGroupBefallingBean", e.getLocalizedMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.liveid);
        dest.writeLong(this.end_time);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.mPushJson);
        // Written together with its class name, so the read side passes a class loader that can
        // see EquipmentsBean.
        dest.writeParcelable(this.equipments, flags);
    }

    /**
     * Reads the base fields, then this class's fields, in write order.
     */
    protected KnightGroupBefallingBean(Parcel in) {
        super(in);
        this.liveid = in.readInt();
        this.end_time = in.readLong();
        this.content = in.readString();
        this.url = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.mPushJson = in.readString();
        this.equipments = in.readParcelable(EquipmentsBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KnightGroupBefallingBean> CREATOR = new Parcelable.Creator<KnightGroupBefallingBean>() {
        @Override
        public KnightGroupBefallingBean createFromParcel(Parcel source) {
            return new KnightGroupBefallingBean(source);
        }

        @Override
        public KnightGroupBefallingBean[] newArray(int size) {
            return new KnightGroupBefallingBean[size];
        }
    };
}
