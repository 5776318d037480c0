/*
 * Carries the per-send context of a gift: the repeat order id and count, the gift's property bean,
 * extra images, and KTV, keep-repeat and PK data. Its query methods delegate to the nested
 * GiftPropertyBean and return false or 0 when that bean is null, so callers need not null-check
 * it. createCompatible builds a placeholder with a timestamp id, count 1 and a default property
 * bean. The Parcel constructor reads back, in the same order, the fields that writeToParcel
 * writes.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;

public class GiftRelativeInfo implements Parcelable {
    public String pointArray;
    public String virtualimage;
    public String user_image;
    public String recVimage;
    public String repeatId;//连送礼物订单id
    public int repeatNum;//连送礼物重复个数

    public GiftPropertyBean property;
    public GiftCustomRepeatBean customRepeat;
    public int ktv;
    public GiftKeepRepeat keepRepeat;

    public int effect_repeat_num;// 是否要去重前面的特效
    public int effect_repeat_type;//特效内容要不要覆盖
    public float displayTime;//显示时长
    public float displayRatio;//显示进度
    public VirtualPKInfo virtualFight;//龙虎斗

    public GiftRelativeInfo() {

    }

    /**
     * Returns 0 when no property is attached, the same as a property bean's own default
     * skin_index.
     */
    public int getSkinIndex() {
        return property == null ? 0 : property.getSkinIndex();
    }

    public boolean isBingRepeat() {
        return property == null ? false : property.isBingRepeat();
    }

    /**
     * The id is the current time in milliseconds as a string and the count is 1, so the result is
     * never isEmpty().
     */
    public static GiftRelativeInfo createCompatible() {
        String id = String.valueOf(System.currentTimeMillis());
        GiftPropertyBean bean = GiftPropertyBean.createCompatible();
        return new GiftRelativeInfo(id, 1, bean);
    }

    public GiftRelativeInfo(String id, int num, GiftPropertyBean prop) {
        repeatId = id;
        repeatNum = num;
        property = prop;
    }


    public boolean isKTV() {
        return ktv == 1;
    }

    /**
     * Treats a missing keepRepeat, or a number of zero or below, as 1. For example, number 0 gives
     * 1 and number 5 gives 5.
     */
    public int getKeepRepeatNum() {
        if (keepRepeat != null && keepRepeat.number > 0) {
            return keepRepeat.number;
        }
        return 1;
    }


    public boolean isPrivilegeGift() {
        return property != null && property.isPrivilegeGift();
    }

    /**
     * 是否支持特效礼物
     */
    public boolean isSupportEffectGift() {
        return property == null ? false : property.isSupportEffectGift();
    }

    /**
     * 是否连送礼物
     */
    public boolean isSupportRepeatSendGift() {
        return property == null ? false : property.isSupportRepeatSendGift();
    }


    /**
     * True only when all three core fields are at their defaults. A null id with repeatNum 1, or
     * any attached property, counts as non-empty.
     */
    public boolean isEmpty() {
        if (repeatId == null && property == null && repeatNum == 0) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "GiftRelativeInfo{" +
                "repeatId='" + repeatId + '\'' +
                ", repeatNum=" + repeatNum +
                ", property=" + property +
                ", virtualFight=" + virtualFight +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fields in this same order, so the two orders must
        // change together.
        dest.writeString(this.repeatId);
        dest.writeInt(this.repeatNum);
        dest.writeInt(this.ktv);
        dest.writeParcelable(this.property, flags);
        dest.writeString(this.virtualimage);
        dest.writeString(this.user_image);
        dest.writeString(this.recVimage);
        dest.writeParcelable(this.customRepeat, flags);
        dest.writeString(this.pointArray);
        dest.writeFloat(this.displayTime);
        dest.writeFloat(this.displayRatio);
        dest.writeInt(this.effect_repeat_num);
        dest.writeInt(this.effect_repeat_type);
        dest.writeParcelable(this.keepRepeat, flags);
    }

    protected GiftRelativeInfo(Parcel in) {
        this.repeatId = in.readString();
        this.repeatNum = in.readInt();
        this.ktv = in.readInt();
        this.property = in.readParcelable(GiftPropertyBean.class.getClassLoader());
        this.virtualimage = in.readString();
        this.user_image = in.readString();
        this.recVimage = in.readString();
        this.customRepeat = in.readParcelable(GiftCustomRepeatBean.class.getClassLoader());
        this.pointArray = in.readString();
        this.displayTime = in.readFloat();
        this.displayRatio = in.readFloat();
        this.effect_repeat_num = in.readInt();
        this.effect_repeat_type = in.readInt();
        this.keepRepeat = in.readParcelable(GiftKeepRepeat.class.getClassLoader());
    }

    public static final Parcelable.Creator<GiftRelativeInfo> CREATOR = new Parcelable.Creator<GiftRelativeInfo>() {
        @Override
        public GiftRelativeInfo createFromParcel(Parcel source) {
            return new GiftRelativeInfo(source);
        }

        @Override
        public GiftRelativeInfo[] newArray(int size) {
            return new GiftRelativeInfo[size];
        }
    };

}
