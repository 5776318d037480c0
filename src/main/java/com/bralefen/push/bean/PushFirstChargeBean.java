/*
 * Carries a push message with a room id and up to two gift entries, filled from JSON by parse and
 * passed around as a Parcelable after the base class fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;

import org.json.JSONObject;

public class PushFirstChargeBean extends BasePushMessage {
    public static final Parcelable.Creator<PushFirstChargeBean> CREATOR = new Parcelable.Creator<PushFirstChargeBean>() {
        @Override
        public PushFirstChargeBean createFromParcel(Parcel source) {
            return new PushFirstChargeBean(source);
        }

        @Override
        public PushFirstChargeBean[] newArray(int size) {
            return new PushFirstChargeBean[size];
        }
    };

    public GiftExtraTitleBean.ExtraItem gift;
    public GiftExtraTitleBean.ExtraItem item;

    public String liveid;

    public PushFirstChargeBean() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // The null check comes after super.parse, so the base class receives the null first.
        if (json != null) {
            // Any exception ends parsing silently: fields set before it keep their values, and
            // later ones stay null.
            try {
                liveid = json.optString("liveid");
                JSONObject jaGift = json.optJSONObject("gift");
                // Only object values are mapped; a missing key or a non-object value leaves gift
                // null, and item below follows the same rule.
                if (jaGift != null) {
                    gift = JSONUtils.fromJson(GiftExtraTitleBean.ExtraItem.class, jaGift.toString());
                }
                JSONObject jaItem = json.optJSONObject("item");
                if (jaItem != null) {
                    item = JSONUtils.fromJson(GiftExtraTitleBean.ExtraItem.class, jaItem.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        // Nested beans go through their own writeToParcel; a null gift or item is written as null
        // and comes back as null.
        dest.writeParcelable(this.gift, flags);
        dest.writeParcelable(this.item, flags);
    }

    /**
     * Field order must mirror writeToParcel: base fields, liveid, gift, item.
     */
    protected PushFirstChargeBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.gift = in.readParcelable(GiftExtraTitleBean.ExtraItem.class.getClassLoader());
        this.item = in.readParcelable(GiftExtraTitleBean.ExtraItem.class.getClassLoader());
    }
}
