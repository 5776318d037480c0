/*
 * Carries the placement and playback settings for one video view in a form that can cross Android
 * component boundaries. The public fields are filled directly, and the no-argument constructor
 * leaves them at Java defaults, except that audio starts disabled. writeToParcel and the protected
 * Parcel constructor form a matched pair, and CREATOR uses the constructor to rebuild an instance
 * on the receiving side. Any field added to one of the pair must be added to the other at the same
 * position.
 */
package com.bralefen.h5plugin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayVideoData implements Parcelable {
    /*
    视频存放的id
     */
    public int id;
    /*
    视频类型
     */
    public String videoType;
    /*
    视频地址
     */
    public String filepath;
    /*
    网络地址
     */
    public String url;
    /*
    视频的md5
     */
    public String md5;
    /*
    视图操作
     */
    public int videoAction;
    /*
    视频左边的偏移
     */
    public int left;
    /*
    视频上面的偏移
     */
    public int top;
    /*
    视频宽高
     */
    public int width;
    public int height;
    /*
    层级
     */
    public int zIndex;
    /*
    循环播放
     */
    public int loop;
    /*
    渲染模式
     */
    public int renderMode;
    /*
    禁止播放视频音效
     */
    public boolean disableAudio = true;

    @Override
    public String toString() {
        // The text covers identification, source and layout fields and is meant only for logging.
        return "PlayVideoData{" +
                "id=" + id +
                ", videoType='" + videoType + '\'' +
                ", filepath='" + filepath + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", videoAction=" + videoAction +
                ", left=" + left +
                ", top=" + top +
                ", width=" + width +
                ", height=" + height +
                ", zIndex=" + zIndex +
                ", loop=" + loop +
                '}';
    }

    public PlayVideoData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values go in a fixed order, and the Parcel constructor must read them back in exactly this
     * order, because a Parcel stores no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.videoType);
        dest.writeString(this.filepath);
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeInt(this.videoAction);
        dest.writeInt(this.left);
        dest.writeInt(this.top);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.zIndex);
        dest.writeInt(this.loop);
        dest.writeInt(this.renderMode);
        // A Parcel has no boolean slot here, so the flag is stored as one byte: 1 for true and 0
        // for false.
        dest.writeByte((byte) (this.disableAudio ? 1 : 0));
    }

    /**
     * Reads the values in the same order writeToParcel wrote them; any byte other than zero
     * becomes disableAudio = true.
     */
    protected PlayVideoData(Parcel in) {
        this.id = in.readInt();
        this.videoType = in.readString();
        this.filepath = in.readString();
        this.url = in.readString();
        this.md5 = in.readString();
        this.videoAction = in.readInt();
        this.left = in.readInt();
        this.top = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.zIndex = in.readInt();
        this.loop = in.readInt();
        this.renderMode = in.readInt();
        this.disableAudio = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name when it unparcels a PlayVideoData.
     */
    public static final Creator<PlayVideoData> CREATOR = new Creator<PlayVideoData>() {
        @Override
        public PlayVideoData createFromParcel(Parcel source) {
            return new PlayVideoData(source);
        }

        @Override
        public PlayVideoData[] newArray(int size) {
            return new PlayVideoData[size];
        }
    };
}
