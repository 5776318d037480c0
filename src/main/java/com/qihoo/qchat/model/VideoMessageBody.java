/*
 * Holds a video message body: remote and local file locations, cover, dimensions, duration and a
 * server-side file id. The String constructor parses a JSON string into these fields and keeps the
 * raw text in originalContent. toJson writes all eight fields for storage, and toSendJson leaves
 * out the two local ones. The Parcel form carries the same fields plus originalContent in one
 * fixed order, which the Parcel constructor must mirror.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 视频消息体内容实体类
 */
public class VideoMessageBody extends MessageBody {

    // 视频地址
    public String localVideoUrl;
    // 视频封面url
    public String localCover;
    // 远程视频文件地址
    public String remoteUrl;
    // 视频时长
    public long duration;
    // 视频高
    public int height;
    // 视频宽
    public int width;
    // 视频封面
    public String cover;
    public String fileId;


    //原始服务器返回内容 {"cover":null,"duration":5,"height":1920,"remoteUrl":"http://video.example/a.mp4","width":1080}
    private String originalContent;

    public String getOriginalContent() {
        return originalContent;
    }

    public VideoMessageBody() {
    }

    public VideoMessageBody(String message) {
        // Assigned before parsing, so the raw text is kept even when it is not valid JSON, in
        // which case every parsed field stays at its default.
        this.originalContent = message;
        try {
            // Missing keys read as an empty string or 0; cover is checked with isNull first so
            // that a JSON null, as in the sample above, becomes an empty string.
            JSONObject jsonObject = new JSONObject(message);
            // 文件地址
            remoteUrl = jsonObject.optString("remoteUrl");
            // 视频长度
            duration = jsonObject.optLong("duration");
            // 视频高度
            height = jsonObject.optInt("height");
            // 视频宽度
            width = jsonObject.optInt("width");
            // 视频封面
            cover = jsonObject.isNull("cover") ? "" : jsonObject.optString("cover");
            // 本地视频url
            localVideoUrl = jsonObject.optString("localVideoUrl");
            // 本地视频封面url
            localCover = jsonObject.optString("localCover");
            // 视频服务器端id
            fileId = jsonObject.optString("fileId");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Includes the local fields so the stored form can be parsed again by the String constructor;
     * put drops null strings, and those read back as empty strings.
     */
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("remoteUrl", remoteUrl);
            object.put("duration", duration);
            object.put("height", height);
            object.put("width", width);
            object.put("cover", cover);
            object.put("localVideoUrl", localVideoUrl);
            object.put("localCover", localCover);
            object.put("fileId", fileId);
            return object.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches toJson except that localVideoUrl and localCover are left out.
     */
    public String toSendJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("remoteUrl", remoteUrl);
            object.put("duration", duration);
            object.put("height", height);
            object.put("width", width);
            object.put("cover", cover);
            object.put("fileId", fileId);
            return object.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field; a field added here must be
     * read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.remoteUrl);
        dest.writeString(this.localVideoUrl);
        dest.writeLong(this.duration);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeString(this.cover);
        dest.writeString(this.localCover);
        dest.writeString(this.originalContent);
        dest.writeString(this.fileId);
    }


    /**
     * Mirrors the order used by writeToParcel; reading any value out of place shifts every later
     * read.
     */
    protected VideoMessageBody(Parcel in) {
        this.remoteUrl = in.readString();
        this.localVideoUrl = in.readString();
        this.duration = in.readLong();
        this.height = in.readInt();
        this.width = in.readInt();
        this.cover = in.readString();
        this.localCover = in.readString();
        this.originalContent = in.readString();
        this.fileId = in.readString();
    }

    public static final Parcelable.Creator<VideoMessageBody> CREATOR = new Parcelable.Creator<VideoMessageBody>() {
        @Override
        public VideoMessageBody createFromParcel(Parcel source) {
            return new VideoMessageBody(source);
        }

        @Override
        public VideoMessageBody[] newArray(int size) {
            return new VideoMessageBody[size];
        }
    };
}
