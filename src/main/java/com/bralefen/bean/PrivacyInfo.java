/*
 * Describes who may watch a video: the access type, the required level, the price, whether the
 * user is authorized, how many users bought it, and whether a preview is allowed. fromJSON and the
 * Parcel constructor fill the same six fields. isAuthorized and isPreview turn the Y/N strings
 * into booleans.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PrivacyInfo implements Parcelable{

    /**
     * Groups three numbered type codes, 1 to 3, as static ints under one nested class.
     */
    public static final class PrivacyType{
        public static int typeOne = 1;
        public static int typeTwo = 2;
        public static int typeThree = 3;
    }

    /**
     * 金币购买类型，可查看的类型
     */
    public int privacy_type;
    /**
     * 针对等级授权时，视频播放所需的最低等级
     */
    public int level;
    /**
     * 针对付费授权时，视频购买所需要的金币数量
     */
    public int price;
    /**
     * 用户是否已获得该视频的授权("Y"|"N")
     */
    public String authorized;

    /**
     * 购买过该视频的用户数
     */
    public int consumers;
    /**
     * 是否具备预看资格("Y"|"N")
     */
    public String preview;

    public PrivacyInfo(){

    }

    /**
     * Null JSON gives null. optInt yields 0 for a missing or non-numeric key, so an absent level
     * or price reads as 0.
     */
    public static PrivacyInfo fromJSON(JSONObject json) {
        if(null == json){
            return null;
        }
        PrivacyInfo privacyInfo = new PrivacyInfo();
        privacyInfo.privacy_type = json.optInt("privacy_type");
        privacyInfo.level = json.optInt("level");
        privacyInfo.price = json.optInt("price");
        privacyInfo.authorized = json.optString("authorized");
        privacyInfo.consumers = json.optInt("consumers");
        privacyInfo.preview = json.optString("preview");
        return privacyInfo;
    }

    public boolean isAuthorized(){
        // equalsIgnoreCase accepts "Y" or "y". Any other value, including null, gives false
        // because "Y".equalsIgnoreCase(null) is false.
        if("Y".equalsIgnoreCase(authorized)){
            return true;
        }else{
            return false;
        }
    }

    public boolean isPreview(){
        // Uses the same rule as isAuthorized, applied to preview.
        if("Y".equalsIgnoreCase(preview)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four ints and two strings are interleaved here, and the constructor must read them in
        // exactly this order, or authorized would be read from an int slot.
        dest.writeInt(this.privacy_type);
        dest.writeInt(this.level);
        dest.writeInt(this.price);
        dest.writeString(this.authorized);
        dest.writeInt(this.consumers);
        dest.writeString(this.preview);
    }

    protected PrivacyInfo(Parcel in) {
        this.privacy_type = in.readInt();
        this.level = in.readInt();
        this.price = in.readInt();
        this.authorized = in.readString();
        this.consumers = in.readInt();
        this.preview = in.readString();
    }

    public static final Parcelable.Creator<PrivacyInfo> CREATOR = new Parcelable.Creator<PrivacyInfo>() {
        @Override
        public PrivacyInfo createFromParcel(Parcel source) {
            return new PrivacyInfo(source);
        }

        @Override
        public PrivacyInfo[] newArray(int size) {
            return new PrivacyInfo[size];
        }
    };
}
