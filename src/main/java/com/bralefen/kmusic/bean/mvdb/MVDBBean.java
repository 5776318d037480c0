/*
 * Describes one saved recording, with public fields read and written directly and a Parcelable
 * form so the record can be passed between Android components. writeToParcel and the protected
 * Parcel constructor use one fixed field order, so a field added to one must be added to the other
 * at the same position and with the same type. toString prints every field for logging.
 */
package com.bralefen.kmusic.bean.mvdb;

import android.os.Parcel;
import android.os.Parcelable;

public class MVDBBean implements Parcelable{

    /**
     * id          The id of this recording
     * musicId     The id of the selected song
     * musicName   The name of the selected song
     * mvType      MVTYPE_ISBITS or MVTYPE_NOTBITS
     * mvName      The video file name
     * mvIconPath  The video cover image path
     * sdCardPath  The video file path
     * createTime  The creation time
     * userID      The user id
     * versionCode Version code
     * content     Chorus configuration of the recording
     * json        JSON data
     * liveid      The live id of this recording
     */
    public String content;
    public String json;
    public String liveid;
    public String mvName;
    public String mvIconPath;
    public String sdCardPath;
    public String musicId;
    public String musicName;
    public String userID;
    public String userName;
    /**
     * Starts at 0, which equals MVTYPE_NOTBITS.
     */
    public int mvType = 0;
    public int id;
    public int versionCode;
    public long mvLength;
    public long createTime;

    /**
     * The two values mvType is compared against.
     */
    public static final int MVTYPE_ISBITS = 1;//歌词选择了修
    public static final int MVTYPE_NOTBITS = 0;//歌词没选择了修

    public MVDBBean() {
    }


    /**
     * id is the only field with accessors; every other field is used directly.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Includes the json and content strings in full, so the output can be long for large
        // records.
        return "MVDBBean{" +
                "id=" + id +
                ", musicId='" + musicId + '\'' +
                ", musicName='" + musicName + '\'' +
                ", mvType=" + mvType +
                ", mvName='" + mvName + '\'' +
                ", mvIconPath='" + mvIconPath + '\'' +
                ", sdCardPath='" + sdCardPath + '\'' +
                ", createTime=" + createTime +
                ", userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", versionCode=" + versionCode +
                ", content='" + content + '\'' +
                ", mvLength=" + mvLength +
                ", json='" + json + '\'' +
                ", liveid='" + liveid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, musicId, musicName, mvType, mvName, mvIconPath, sdCardPath,
        // createTime, userID, userName, versionCode, content, mvLength, json, liveid. The
        // constructor below must read in this same order.
        dest.writeInt(this.id);
        dest.writeString(this.musicId);
        dest.writeString(this.musicName);
        dest.writeInt(this.mvType);
        dest.writeString(this.mvName);
        dest.writeString(this.mvIconPath);
        dest.writeString(this.sdCardPath);
        dest.writeLong(this.createTime);
        dest.writeString(this.userID);
        dest.writeString(this.userName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.content);
        dest.writeLong(this.mvLength);
        dest.writeString(this.json);
        dest.writeString(this.liveid);
    }

    /**
     * Mirrors writeToParcel read for read; reading a long where an int was written, or reading out
     * of order, would shift every later field.
     */
    protected MVDBBean(Parcel in) {
        this.id = in.readInt();
        this.musicId = in.readString();
        this.musicName = in.readString();
        this.mvType = in.readInt();
        this.mvName = in.readString();
        this.mvIconPath = in.readString();
        this.sdCardPath = in.readString();
        this.createTime = in.readLong();
        this.userID = in.readString();
        this.userName = in.readString();
        this.versionCode = in.readInt();
        this.content = in.readString();
        this.mvLength = in.readLong();
        this.json = in.readString();
        this.liveid = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds a record with the Parcel constructor
     * and makes typed arrays.
     */
    public static final Creator<MVDBBean> CREATOR = new Creator<MVDBBean>() {
        @Override
        public MVDBBean createFromParcel(Parcel source) {
            return new MVDBBean(source);
        }

        @Override
        public MVDBBean[] newArray(int size) {
            return new MVDBBean[size];
        }
    };
}
