/*
 * Describes one icon entry in the watch-live screen: local or remote image, label, bubble text,
 * target url, identifying key and type, disabled flag and red-point count. Instances move between
 * components through Parcelable. writeToParcel and the protected Parcel constructor must list the
 * fields in the same order, and the subclass adds its own fields after redPoint.
 */
package com.bralefen.h5plugin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于WebApp项目观看直播界面图标资源的item的实体类
 */

public class WebAppWatchLiveItemBean implements Parcelable {
    /**
     * 是否是本地默认字段
     */
    public boolean isLocal = false;

    /**
     * 本地默认资源
     */
    public int iconRes;

    /**
     * 名称字段
     */
    public String name;

    /**
     *气泡信息
     */
    public String bubble;

    /**
     * 图标url地址
     */
    public String icon;

    /**
     * 图标url地址2
     */
    public String icon_2;

    /**
     * 图标点击的url地址
     */
    public String url;

    /**
     * 用于区分当前点击的是哪一个webapp
     */
    public String key;

    /**
     * 用来识别图标用于哪一个功能
     */
    public String type;

    /**
     * 是否不可用
     */
    public boolean isDisable = false;


    /**
     * A plain int count that starts at 0 and is written last in the parcel.
     */
    public int redPoint = 0;

    public WebAppWatchLiveItemBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format; the Parcel constructor and any subclass that
     * appends fields depend on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as a single byte: 1 for true and 0 for false.
        dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
        dest.writeInt(this.iconRes);
        dest.writeString(this.name);
        dest.writeString(this.bubble);
        dest.writeString(this.icon);
        dest.writeString(this.icon_2);
        dest.writeString(this.url);
        dest.writeString(this.key);
        dest.writeString(this.type);
        // The disabled flag uses the same one-byte encoding as isLocal.
        dest.writeByte(isDisable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.redPoint);
    }

    /**
     * Reads in the exact write order; any non-zero byte restores a boolean as true.
     */
    protected WebAppWatchLiveItemBean(Parcel in) {
        this.isLocal = in.readByte() != 0;
        this.iconRes = in.readInt();
        this.name = in.readString();
        this.bubble = in.readString();
        this.icon = in.readString();
        this.icon_2 = in.readString();
        this.url = in.readString();
        this.key = in.readString();
        this.type = in.readString();
        isDisable = in.readByte() != 0;
        this.redPoint = in.readInt();
    }

    /**
     * Android finds this field by name to recreate items from a Parcel.
     */
    public static final Parcelable.Creator<WebAppWatchLiveItemBean> CREATOR = new Parcelable.Creator<WebAppWatchLiveItemBean>() {
        @Override
        public WebAppWatchLiveItemBean createFromParcel(Parcel source) {
            return new WebAppWatchLiveItemBean(source);
        }

        @Override
        public WebAppWatchLiveItemBean[] newArray(int size) {
            return new WebAppWatchLiveItemBean[size];
        }
    };
}
