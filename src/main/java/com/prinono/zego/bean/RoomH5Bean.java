/*
 * Describes the H5 state of a room and moves it across a Parcel. The state is a default URL, a
 * tip, an iswan value, a scene and three flags. The only declared constructor takes a Parcel, so
 * CREATOR is how instances are rebuilt from one. hasUrl turns default_url into a presence check.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RoomH5Bean implements Parcelable {
    private int iswan;
    private String tip;
    private String default_url;
    private boolean support_guest;//房间是否初始化支持来宾访问H5
    private boolean loading;//是否显示正在加载的图标
    private boolean retry;//重试连接
    private String scene;//场景

    /**
     * Reads the seven values in the exact sequence writeToParcel writes them; the three flags come
     * back from single bytes compared with != 0.
     */
    protected RoomH5Bean(Parcel in) {
        iswan = in.readInt();
        tip = in.readString();
        default_url = in.readString();
        support_guest = in.readByte() != 0;
        loading = in.readByte()!=0;
        retry = in.readByte()!=0;
        scene = in.readString();
    }

    public String getDefault_url() {
        return default_url;
    }

    public int getIswan() {
        return iswan;
    }

    public String getScene() {
        return scene;
    }

    public String getTip() {
        return tip;
    }

    /**
     * Uses TextUtils.isEmpty, so both a null and an empty default_url count as having no URL.
     */
    public boolean hasUrl() {
        return !TextUtils.isEmpty(default_url);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRetry() {
        return retry;
    }

    public boolean isSupport_guest() {
        return support_guest;
    }

    public void setDefault_url(String default_url) {
        this.default_url = default_url;
    }

    public void setIswan(int iswan) {
        this.iswan = iswan;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setSupport_guest(boolean support_guest) {
        this.support_guest = support_guest;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public String toString() {
        return "RoomH5Bean{" +
                "iswan=" + iswan +
                ", tip='" + tip + '\'' +
                ", default_url='" + default_url + '\'' +
                ", support_guest=" + support_guest +
                ", loading=" + loading +
                ", scene='" + scene + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The seven values are written in a fixed sequence that RoomH5Bean(Parcel) reads back in
        // the same sequence. The three booleans each take one byte, 1 for true and 0 for false.
        dest.writeInt(iswan);
        dest.writeString(tip);
        dest.writeString(default_url);
        dest.writeByte((byte) (support_guest ? 1 : 0));
        dest.writeByte((byte)(loading?1:0));
        dest.writeByte((byte)(retry?1:0));
        dest.writeString(scene);
    }

    public static final Creator<RoomH5Bean> CREATOR = new Creator<RoomH5Bean>() {
        @Override
        public RoomH5Bean createFromParcel(Parcel in) {
            return new RoomH5Bean(in);
        }

        @Override
        public RoomH5Bean[] newArray(int size) {
            return new RoomH5Bean[size];
        }
    };
}
