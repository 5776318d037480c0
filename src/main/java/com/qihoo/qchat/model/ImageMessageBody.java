/*
 * Describes an image message body and converts it between JSON strings and Android parcels. The
 * String constructor reads the format toJson writes, so those two must keep the same keys.
 * toSendJson writes a smaller subset: remoteUrl, width, height and pic_type. The File constructor
 * fills the local path and name, while the two-URL constructor fills the remote and thumbnail
 * URLs. Parceling uses writeToParcel and the private Parcel constructor, which handle eight values
 * in one fixed order.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.json.JSONObject;

public class ImageMessageBody extends FileMessageBody implements Parcelable {
    String thumbnailUrl;
    String tinyPath;
    String tinyLocalPath;
    private int width;
    private int height;
    public boolean isPlayed = false;//是否播放过表情
    private String pic_type;//表情类型
    public static final String PIC_TYPE_DICE = "dice";//筛子表情
    public static final String PIC_TYPE_PSR = "rps";//猜拳表情
    public static final String PIC_TYPE_EMOJI = "emoji";//普通表情
    public static final String PIC_TYPE_LOCAL_GIF = "local_gif";//本地gif
    private boolean sendOriginalImage ;//是否发送原图

    public ImageMessageBody() {
    }

    /**
     * Reads the keys toJson writes. Missing keys give empty strings or 0 through the opt getters,
     * and a malformed string is swallowed by the catch, leaving the fields at their defaults.
     */
    public ImageMessageBody(String json) {
        try {
            JSONObject mery = new JSONObject(json);
            remoteUrl = mery.optString("remoteUrl");
            thumbnailUrl = mery.optString("thumbnailUrl");
            tinyLocalPath = mery.optString("tinyLocal");
            width = mery.optInt("width");
            height = mery.optInt("height");
            pic_type = mery.optString("pic_type");
            // isPlayed is stored as an int, so only the value 1 means true: 1 gives true, while 0
            // or a missing key gives false.
            isPlayed = mery.optInt("isPlayed") == 1;

        } catch (Throwable e) {
        }
    }

    public ImageMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        fileName = file.getName();
    }

    public ImageMessageBody(String remoteUrl, String thumbnailUrl) {
        this.remoteUrl = remoteUrl;
        this.thumbnailUrl = thumbnailUrl;
    }


    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTinyPath() {
        return tinyPath;
    }

    public void setTinyPath(String tinyPath) {
        this.tinyPath = tinyPath;
    }

    public String getTinyLocalPath() {
        return tinyLocalPath;
    }

    public void setTinyLocalPath(String tinyLocalPath) {
        this.tinyLocalPath = tinyLocalPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    @Override
    public String toString() {
        return "image:" + fileName + ",remoteurl:" + remoteUrl + ",thumbnial:" + thumbnailUrl + ", tinylocal:" + tinyLocalPath;
    }

    /**
     * Returns null if building the JSON throws. JSONObject.put removes a key whose value is null,
     * so a null remoteUrl or pic_type is simply absent from the output.
     */
    public String toSendJson(){
        try {
            JSONObject json = new JSONObject();
            json.put("remoteUrl", remoteUrl);
            json.put("width", width);
            json.put("height", height);
            json.put("pic_type", pic_type);
            return json.toString();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The output can be fed back into the String constructor; for example, isPlayed true is
     * written as 1, which that constructor turns back into true. A null thumbnailUrl is left out
     * and reads back as an empty string.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("tinyLocal", tinyLocalPath);
            json.put("remoteUrl", remoteUrl);
            json.put("thumbnailUrl", thumbnailUrl);
            json.put("width", width);
            json.put("height", height);
            json.put("pic_type", pic_type);
            json.put("isPlayed", isPlayed? 1 : 0);
            return json.toString();
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the private Parcel constructor exactly. pic_type, tinyPath and
     * sendOriginalImage are not written, so a parceled copy has them at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.localUrl);
        dest.writeString(this.remoteUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.tinyLocalPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // The boolean travels as one byte: 1 for true, 0 for false.
        dest.writeByte(this.isPlayed ? (byte) 1 : (byte) 0);
    }

    private ImageMessageBody(Parcel in) {
        this.fileName = in.readString();
        this.localUrl = in.readString();
        this.remoteUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.tinyLocalPath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.isPlayed = in.readByte() != 0;
    }

    public static final Creator<ImageMessageBody> CREATOR = new Creator() {
        @Override
        public ImageMessageBody createFromParcel(Parcel source) {
            return new ImageMessageBody(source);
        }

        @Override
        public ImageMessageBody[] newArray(int size) {
            return new ImageMessageBody[size];
        }
    };

    public String getPic_type() {
        return pic_type;
    }

    public void setPic_type(String pic_type) {
        this.pic_type = pic_type;
    }

    public boolean isSendOriginalImage() {
        return sendOriginalImage;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }
}
