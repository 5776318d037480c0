/*
 * Push message payload carrying relateId, uid, text and an int type on top of the BasePushMessage
 * fields. parse fills it from JSON, and as a Parcelable it is written and rebuilt through
 * writeToParcel, the Parcel constructor and CREATOR.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class GoodsDueBean extends BasePushMessage {
    public String relateId;
    public String uid;
    public String text;
    public int type;


    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // optString and optInt fill missing keys with an empty string and 0 instead of throwing.
        relateId = json.optString("relateId");
        uid = json.optString("uid");
        text = json.optString("text");
        type = json.optInt("type");
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The order of these writes must match the Parcel constructor, after the superclass's own
        // fields.
        parcel.writeString(relateId);
        parcel.writeString(uid);
        parcel.writeString(text);
        parcel.writeInt(type);
    }

    protected GoodsDueBean(Parcel in) {
        // Reads the base fields first, then these four in the order writeToParcel wrote them.
        super(in);
        relateId = in.readString();
        uid = in.readString();
        text = in.readString();
        type = in.readInt();
    }

    public GoodsDueBean() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static factory Android uses to rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GoodsDueBean> CREATOR = new Parcelable.Creator<GoodsDueBean>() {
        @Override
        public GoodsDueBean createFromParcel(Parcel in) {
            return new GoodsDueBean(in);
        }

        @Override
        public GoodsDueBean[] newArray(int size) {
            return new GoodsDueBean[size];
        }
    };



}
