/*
 * Holds one platform's gift effect settings as integer flags and image strings, and fills both the
 * Android and the iOS slot of ToffeeGiftPropertyBean. The flag queries treat a flag as set only
 * when it equals 1. copyBean, toJSON and the Parcel pair each handle all nine fields, and the
 * Parcel pair shares one order.
 */
package com.dalvalor.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ToffeeGiftPropertyAndroid implements Parcelable {
    public String screenshottime;               // 截帧时间
    public int effectPngGift;                   // PNG礼物
    public int repeatGift;                      // 连击礼物
    public int effectGift;                      // 是否支持多彩
    public int faceuGift;                       // 是否是多彩礼物
    public String giftIdentity;                 // 多彩礼物标识
    public String pic;                          // 多彩礼物下载的图片
    public String gif;
    public String tagImage;

    /**
     * Field-by-field copy into a new object, so later changes to the copy's fields leave this one
     * unchanged.
     */
    public ToffeeGiftPropertyAndroid copyBean() {
        ToffeeGiftPropertyAndroid copy = new ToffeeGiftPropertyAndroid();
        copy.screenshottime = this.screenshottime;
        copy.effectPngGift = this.effectPngGift;
        copy.repeatGift = this.repeatGift;
        copy.effectGift = this.effectGift;
        copy.faceuGift = this.faceuGift;
        copy.giftIdentity = this.giftIdentity;
        copy.pic = this.pic;
        copy.gif = this.gif;
        copy.tagImage = this.tagImage;
        return copy;
    }

    public String getTag() {
        return tagImage;
    }

    //是否是特效礼物
    public boolean isEffectGift() {
        // Any one of the three flags equal to 1 is enough; a value of 2 does not count, e.g.
        // effectGift = 1 with the others 0 gives true.
        return effectPngGift == 1 || effectGift == 1 || faceuGift == 1;
    }

    //是多彩礼物
    public boolean isFaceU() {
        return faceuGift == 1;
    }

    public static final Parcelable.Creator<ToffeeGiftPropertyAndroid> CREATOR = new Parcelable.Creator<ToffeeGiftPropertyAndroid>() {
        @Override
        public ToffeeGiftPropertyAndroid createFromParcel(Parcel source) {
            return new ToffeeGiftPropertyAndroid(source);
        }

        @Override
        public ToffeeGiftPropertyAndroid[] newArray(int size) {
            return new ToffeeGiftPropertyAndroid[size];
        }
    };

    public ToffeeGiftPropertyAndroid() {
    }

    /**
     * Reads screenshottime, then the four int flags, then the four remaining strings, the same
     * order writeToParcel uses.
     */
    protected ToffeeGiftPropertyAndroid(Parcel in) {
        this.screenshottime = in.readString();
        this.effectPngGift = in.readInt();
        this.repeatGift = in.readInt();
        this.effectGift = in.readInt();
        this.faceuGift = in.readInt();
        this.giftIdentity = in.readString();
        this.pic = in.readString();
        this.gif = in.readString();
        this.tagImage = in.readString();
    }

    /**
     * The int flags are always present; org.json drops a key whose value is put as null, so null
     * strings are absent from the result.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("screenshottime", screenshottime);
            jsonObject.put("effectPngGift", effectPngGift);
            jsonObject.put("repeatGift", repeatGift);
            jsonObject.put("effectGift", effectGift);
            jsonObject.put("faceuGift", faceuGift);
            jsonObject.put("giftIdentity", giftIdentity);
            jsonObject.put("pic", pic);
            jsonObject.put("gif", gif);
            jsonObject.put("tagImage", tagImage);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "GiftPropertyAndroid{" +
                ", screenshottime='" + screenshottime + '\'' +
                ", effectPngGift=" + effectPngGift +
                ", repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", faceuGift=" + faceuGift +
                ", giftIdentity='" + giftIdentity + '\'' +
                ", pic='" + pic + '\'' +
                ", gif='" + gif + '\'' +
                ", tagImage='" + tagImage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor; a new field belongs at the same position
        // in both.
        dest.writeString(this.screenshottime);
        dest.writeInt(this.effectPngGift);
        dest.writeInt(this.repeatGift);
        dest.writeInt(this.effectGift);
        dest.writeInt(this.faceuGift);
        dest.writeString(this.giftIdentity);
        dest.writeString(this.pic);
        dest.writeString(this.gif);
        dest.writeString(this.tagImage);
    }
}
