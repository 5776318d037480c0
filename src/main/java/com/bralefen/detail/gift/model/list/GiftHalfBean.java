/*
 * Holds half-price display data for gifts, a flag, a percentage text and a type, parceled in the
 * order halfFlag, halfPercentText, type.
 */
package com.bralefen.detail.gift.model.list;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftHalfBean implements Parcelable {

    public GiftHalfBean(){

    }

    /**
     * Returns a new bean holding the same three values, so the copy's fields can be reassigned
     * without changing this one.
     */
    public GiftHalfBean getClone(){
        GiftHalfBean bean=new GiftHalfBean();
        bean.halfFlag=halfFlag;
        bean.halfPercentText=halfPercentText;
        bean.type=type;
        return bean;
    }

    /**
     * Stays -1 until it is assigned or read from a Parcel.
     */
    public int halfFlag = -1;
    /**
     * 半价文字
     */
    public String halfPercentText = "";
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.halfFlag);
        dest.writeString(this.halfPercentText);
        dest.writeInt(this.type);
    }

    protected GiftHalfBean(Parcel in) {
        this.halfFlag = in.readInt();
        this.halfPercentText = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<GiftHalfBean> CREATOR = new Creator<GiftHalfBean>() {
        @Override
        public GiftHalfBean createFromParcel(Parcel source) {
            return new GiftHalfBean(source);
        }

        @Override
        public GiftHalfBean[] newArray(int size) {
            return new GiftHalfBean[size];
        }
    };

}
