/*
 * Describes one gift in a gift list. The static factories build the cancel, welcome and error
 * entries, which differ only by negative giftid values. Effect data comes from property, or from
 * relativeInfo's property only when property is null, and getGiftUrl and getTag read through
 * these. Identity for equals and hashCode is giftid alone, while getId_ct joins giftid with ct.
 * The Parcel constructor and writeToParcel move a subset of the fields in one fixed order, after
 * BaseBean's own data.
 */
package com.dalvalor.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ToffeeGiftBean extends BaseBean {
    public static final int TYPE_REDPACKET = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_SUN = 3;
    /**
     * Starts as an empty string so equals and hashCode work on a fresh bean; the factories below
     * overwrite it with sentinel ids.
     */
    public String giftid = "";          // 礼物ID
    public String giftname;
    public String icon;
    public String pic;
    public String ct;                   // 多彩id
    public int subtype;                 // 礼物类型，见 TYPE_* 常量
    public ToffeeGiftPropertyBean property;
    public ToffeeGiftRelativeInfo relativeInfo;     // 关联信息

    public boolean isSelect;            // 是否被选中
    public boolean isCancel;            // 是否是取消礼物
    public String filename;
    public String exe_cid;              // 多彩参数
    public int bgId = 0;
    public int soundMark;               // 播放位置

    // 取消礼物
    public static ToffeeGiftBean getCancelBean() {
        ToffeeGiftBean bean = new ToffeeGiftBean();
        // Since equals compares giftid only, every cancel bean equals every other cancel bean.
        bean.giftid = "-1";
        bean.isCancel = true;
        return bean;
    }

    // 默认欢迎语
    public static ToffeeGiftBean getWelBean() {
        ToffeeGiftBean bean = new ToffeeGiftBean();
        bean.giftid = "-2";
        return bean;
    }

    // 礼物端请求错误，用于特殊处理
    public static ToffeeGiftBean getErrorBean() {
        ToffeeGiftBean bean = new ToffeeGiftBean();
        bean.giftid = "-3";
        return bean;
    }

    public int isVRScene = 0;
    // 下载状态
    public int mDownloadState = IDLE;
    public static int IDLE = 0;// 正常，可以启动下载
    public static int UN_DOWNLOADED = 4;
    public static int DOWNLOADING = 1;// 下载中
    public static int PREPARE_DOWNLOADING = 2;// 下载预备状态
    public static int DOWNLOADED = 3;// 下载完成


    public String getTag() {
        return property == null ? "" : property.getTag();
    }

    /**
     * 获取全屏动画url：安卓多彩礼物直接取安卓配置的图片，否则只取 iOS 配置中 PNG 礼物的图片
     */
    public String getGiftUrl() {
        String mUrl = "";
        try {
            // With no property of its own, only the iOS settings under relativeInfo are consulted,
            // and only a PNG gift (effectPngGift == 1) yields a url.
            if (property == null) {
                if (relativeInfo != null && relativeInfo.property != null) {
                    ToffeeGiftPropertyAndroid mIos = relativeInfo.property.property_ios;
                    if (mIos != null && mIos.effectPngGift == 1) {
                        mUrl = mIos.pic;
                    }
                }
                return mUrl;
            }
            // An Android multi-colour gift wins over the iOS check: with
            // property_android.faceuGift == 1 and pic "a", the result is "a" whatever property_ios
            // holds.
            if (isAndroidFaceU()) {
                return property.property_android.pic;
            }
            ToffeeGiftPropertyAndroid mIos = property.property_ios;
            if (mIos != null && mIos.effectPngGift == 1) {
                mUrl = mIos.pic;
            }
        } catch (Exception ex) {

        }
        // Any exception in the lookups above is swallowed, and mUrl is returned as it stood at
        // that point.
        return mUrl;
    }

    /**
     * 判断是否是安卓的多彩礼物
     */
    public boolean isAndroidFaceU() {
        return property != null && property.isAndroidFaceU();
    }

    public static final Parcelable.Creator<ToffeeGiftBean> CREATOR = new Parcelable.Creator<ToffeeGiftBean>() {
        @Override
        public ToffeeGiftBean createFromParcel(Parcel source) {
            return new ToffeeGiftBean(source);
        }

        @Override
        public ToffeeGiftBean[] newArray(int size) {
            return new ToffeeGiftBean[size];
        }
    };

    public ToffeeGiftBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; ct, filename, isSelect, isCancel, exe_cid
     * and soundMark are not read and keep their defaults.
     */
    protected ToffeeGiftBean(Parcel in) {
        super(in);
        this.bgId = in.readInt();
        this.giftid = in.readString();
        this.giftname = in.readString();
        this.icon = in.readString();
        this.pic = in.readString();
        this.subtype = in.readInt();
        this.property = in.readParcelable(ToffeeGiftPropertyBean.class.getClassLoader());
        this.relativeInfo = in.readParcelable(ToffeeGiftRelativeInfo.class.getClassLoader());
        this.mDownloadState = in.readInt();
        this.isVRScene = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ToffeeGiftBean)) {
            return false;
        }
        ToffeeGiftBean temp = (ToffeeGiftBean) o;
        // Two beans with the same giftid but a different ct or subtype are equal; getId_ct tells
        // them apart.
        return giftid.equals(temp.giftid);
    }

    @Override
    public int hashCode() {
        return giftid.hashCode();
    }


    /**
     * 是否礼物条单要放的列表：true：是
     */
    public boolean isGift() {
        // Anything but red packet (1) and sun (3) counts, so the default subtype 0 and TYPE_GIFT
        // (2) both return true.
        return subtype != TYPE_SUN && subtype != TYPE_REDPACKET;
    }

    /**
     * 是否红包礼物
     */
    public boolean isRedPacket() {
        return subtype == TYPE_REDPACKET;
    }

    /**
     * 获取唯一标识
     */
    public String getId_ct() {
        // Plain concatenation: giftid "12" with ct null gives "12_null".
        return giftid + "_" + ct;
    }

    @Override
    public String toString() {
        return "GiftBean{" +
                "giftid='" + giftid + '\'' +
                ", giftname='" + giftname + '\'' +
                ", icon='" + icon + '\'' +
                ", pic='" + pic + '\'' +
                ", subtype=" + subtype +
                ", property=" + property +
                ", relativeInfo=" + relativeInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, matching super(in) in the Parcel constructor; reordering one
        // side alone shifts every later field on read.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.bgId);
        dest.writeString(this.giftid);
        dest.writeString(this.giftname);
        dest.writeString(this.icon);
        dest.writeString(this.pic);
        dest.writeInt(this.subtype);
        dest.writeParcelable(this.property, flags);
        dest.writeParcelable(this.relativeInfo, flags);
        dest.writeInt(this.mDownloadState);
        dest.writeInt(this.isVRScene);
    }
}
