/*
 * Holds a gift-collection push. parse reads a gift id, counts, display text, an optional nested
 * collection config, and a star number given as a string, all inside one try block. The parcel
 * writes and reads the same six fields in one fixed order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.detail.gift.model.GiftPictorialBean;

import org.json.JSONObject;

public class PushPictorialBean extends BasePushMessage {
    public String giftid;
    public int num;
    public int star;
    public float starNum;
    public String targetStr; // 显示文案
    public GiftPictorialBean.GiftCollectionConfig giftCollectionConfig;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        // Every step sits in one try block. An exception stops the steps after it but keeps the
        // fields already set.
        try {
            giftid = object.optString("giftid");
            num = object.optInt("num");
            star = object.optInt("star");
            targetStr = object.optString("targetStr");
            String tempStarNum = object.optString("starNum");
            // The nested config is turned back into a string with toString and decoded by
            // JSONUtils. An absent or non-object value leaves giftCollectionConfig unchanged.
            JSONObject jsonConfig = object.optJSONObject("giftCollectionConfig");
            if (jsonConfig != null) {
                giftCollectionConfig = JSONUtils.fromJson(GiftPictorialBean.GiftCollectionConfig.class, jsonConfig.toString());
            }
            // Converted last, so a bad value loses nothing else. "3.5" gives 3.5f. A missing key
            // gives an empty string, Float.valueOf throws NumberFormatException, and starNum keeps
            // its previous value, which is 0 on a new bean.
            starNum = Float.valueOf(tempStarNum);
        } catch (Exception e) {
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftid);
        dest.writeInt(this.num);
        dest.writeInt(this.star);
        dest.writeFloat(this.starNum);
        dest.writeString(this.targetStr);
        // The constructor reads these six fields back in this order, using the config class's own
        // loader for the config.
        dest.writeParcelable(this.giftCollectionConfig, flags);
    }

    public PushPictorialBean() {
    }

    protected PushPictorialBean(Parcel in) {
        this.giftid = in.readString();
        this.num = in.readInt();
        this.star = in.readInt();
        this.starNum = in.readFloat();
        this.targetStr = in.readString();
        this.giftCollectionConfig = in.readParcelable(GiftPictorialBean.GiftCollectionConfig.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushPictorialBean> CREATOR = new Parcelable.Creator<PushPictorialBean>() {
        @Override
        public PushPictorialBean createFromParcel(Parcel source) {
            return new PushPictorialBean(source);
        }

        @Override
        public PushPictorialBean[] newArray(int size) {
            return new PushPictorialBean[size];
        }
    };
}
