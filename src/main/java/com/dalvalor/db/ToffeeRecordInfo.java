/*
 * Holds what a recording session gathers: chosen music, audio and cover locations, recording type,
 * PK video path, ID and user name, topic and cut position. It can travel between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.dalvalor.db;

import android.os.Parcel;
import android.os.Parcelable;

public class ToffeeRecordInfo extends BaseModel implements Parcelable {
    /**
     * 音乐ID
     */
    public String mMusicId;
    /**
     * 音频文件的地址
     */
    public String mAudioPath;
    /**
     * 音乐封面地址
     */
    public String mMusicIconUri;
    /**
     * 录制类型
     */
    public int recordType = 0;
    /**
     * pk视频路径
     */
    public String pkVideoPath;
    /**
     * pk视频ID
     */
    public String pkVideoId;

    /**
     * pk端的名称
     */
    public String pkUserName;
    public String topic;
    public String topicId;
    /**
     * 裁剪的位置
     */
    public long cutPosition;

    /**
     * Leaves every string null and recordType and cutPosition at 0.
     */
    public ToffeeRecordInfo() {
    }


    /**
     * The write order here must match the Parcel constructor exactly, because a Parcel carries no
     * field names. A field added on one side only would shift every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMusicId);
        dest.writeString(this.mAudioPath);
        dest.writeString(this.mMusicIconUri);
        dest.writeInt(this.recordType);
        dest.writeString(this.pkVideoPath);
        dest.writeString(this.pkVideoId);
        dest.writeString(this.pkUserName);
        dest.writeString(this.topic);
        dest.writeString(this.topicId);
        dest.writeLong(this.cutPosition);
    }

    protected ToffeeRecordInfo(Parcel in) {
        this.mMusicId = in.readString();
        this.mAudioPath = in.readString();
        this.mMusicIconUri = in.readString();
        this.recordType = in.readInt();
        this.pkVideoPath = in.readString();
        this.pkVideoId = in.readString();
        this.pkUserName = in.readString();
        this.topic = in.readString();
        this.topicId = in.readString();
        this.cutPosition = in.readLong();
    }

    public static final Creator<ToffeeRecordInfo> CREATOR = new Creator<ToffeeRecordInfo>() {
        @Override
        public ToffeeRecordInfo createFromParcel(Parcel source) {
            return new ToffeeRecordInfo(source);
        }

        @Override
        public ToffeeRecordInfo[] newArray(int size) {
            return new ToffeeRecordInfo[size];
        }
    };

    /**
     * Zero: none of the fields are file descriptors that need special marshalling.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
