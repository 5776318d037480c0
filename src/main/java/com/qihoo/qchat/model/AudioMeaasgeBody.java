/*
 * Voice message body holding the remote URL, local file path, duration and play and availability
 * flags. There are two JSON forms. toSendJson writes only remoteUrl and length for sending. toJson
 * and changAvailable write every stored field with booleans as 1 or 0, which the String
 * constructor reads back while keeping the raw text in originalContent. getAudioPath derives a
 * local path from the MD5 of the remote URL when none is set. Parcelling covers originalContent,
 * both locations, length and all three flags, in a fixed order that the Parcel constructor
 * mirrors.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;

import org.json.JSONObject;

public class AudioMeaasgeBody extends MessageBody {

    public String remoteUrl;
    /**
     * setLength accepts only int values, while the JSON constructor and the parcel read a full
     * long.
     */
    public long length;
    public String audioLocalPath;
    /**
     * isPlay goes into the parcel but into neither JSON form, so it is lost after a JSON round
     * trip.
     */
    public boolean isPlay = false;
    public boolean isAvailable = false;
    public boolean isPlayed = false;

    private String originalContent;


    public AudioMeaasgeBody() {

    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setAudioLocalPath(String audioLocalPath) {
        this.audioLocalPath = audioLocalPath;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    /**
     * Counts as uploaded only if remoteUrl is non-empty; the local path plays no part here.
     */
    public boolean hasUpload() {
        if (TextUtils.isEmpty(this.remoteUrl)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True if either location is non-empty.
     */
    public boolean hasPath() {
        if (TextUtils.isEmpty(this.remoteUrl) && TextUtils.isEmpty(this.audioLocalPath)) {
            return false;
        } else {
            return true;
        }
    }
    public String getLocalPath(){
        return audioLocalPath;
    }

    /**
     * When audioLocalPath is empty, it is filled in as the audio directory plus the MD5 of
     * remoteUrl plus ".m4a", so the same URL gets the same file name. The derived path is stored,
     * so later calls and toJson return it.
     */
    public String getAudioPath() {
        if (TextUtils.isEmpty(audioLocalPath)) {
            audioLocalPath = FileUtilsLite.getAudioDir() + MD5Util.md5String(remoteUrl)+".m4a";
        }
        return audioLocalPath;
    }

    /**
     * 音频文件是否相同，远端地址或者本地地址。
     */
    public boolean isSame(AudioMeaasgeBody audioMessageBody) {
        if (audioMessageBody == null) {
            return false;
        }
        // Remote URLs are checked first, and an empty URL on this side never matches, so two
        // bodies without URLs fall through to the path check.
        if (!TextUtils.isEmpty(this.remoteUrl) && TextUtils.equals(this.remoteUrl, audioMessageBody.remoteUrl)) {
            return true;
        }
        // The same rule applies to local paths, so two bodies with both fields empty are not the
        // same.
        if (!TextUtils.isEmpty(this.audioLocalPath) && TextUtils.equals(this.audioLocalPath, audioMessageBody.audioLocalPath)) {
            return true;
        }
        return false;
    }

    /**
     * 语音控件上 发送出去 转成json字符串
     */
    public String toSendJson() {
        // Stays null if building the JSON throws.
        String result = null;
        try {
            // 生成json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("remoteUrl", remoteUrl);
            jsonObject.put("length", length);
            result = jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将全部信息转成json字符串
     */
    public String toJson() {
        String result = null;
        try {
            // 生成json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("remoteUrl", remoteUrl);
            jsonObject.put("length", length);
            jsonObject.put("audioLocalPath", audioLocalPath);
            // Booleans are written as 1 or 0 to match the optInt(...) == 1 reads in the String
            // constructor.
            jsonObject.put("isAvailable", isAvailable ? 1 : 0);
            jsonObject.put("isPlayed", isPlayed ? 1 : 0);
            result = jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 语音接发，从json字符串解析
     *
     * @param originalContent 原始json内容
     */
    public AudioMeaasgeBody(String originalContent) {
        // The raw text is kept before parsing, so it survives even when the text is not valid JSON
        // and every field keeps its default.
        this.originalContent = originalContent;
        try {
            // 解析json
            JSONObject jsonObject = new JSONObject(originalContent);
            // optString gives an empty string for a missing key, so hasUpload and getAudioPath
            // treat it as empty.
            remoteUrl = jsonObject.optString("remoteUrl");
            audioLocalPath = jsonObject.optString("audioLocalPath");
            isAvailable = jsonObject.optInt("isAvailable") == 1;
            length = jsonObject.optLong("length");
            isPlayed = jsonObject.optInt("isPlayed") == 1;

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改音频文件存在的状态
     *
     * @return 最终生成新的String
     */
    public String changAvailable(int flag) {
        // Any flag other than 1 marks the file unavailable. The field changes even if the JSON
        // build fails and null is returned, and the returned string is not stored in
        // originalContent.
        isAvailable = flag == 1;
        try {
            // 生成json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("remoteUrl", remoteUrl);
            jsonObject.put("length", length);
            jsonObject.put("audioLocalPath", audioLocalPath);
            jsonObject.put("isAvailable", isAvailable ? 1 : 0);
            jsonObject.put("isPlayed", isPlayed ? 1 : 0);
            return jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;

    }

    public String getOriginalContent() {
        return originalContent;
    }

    @Override
    public String toString() {
        return "AudioMeaasgeBody{" +
                "img_url='" + remoteUrl + '\'' +
                ", audioLocalPath='" + audioLocalPath + '\'' +
                ", length=" + length +
                ", isAvailable=" + isAvailable +
                ", isPlayed=" + isPlayed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.originalContent);
        dest.writeString(this.remoteUrl);
        dest.writeString(this.audioLocalPath);
        dest.writeLong(this.length);
        // The field order here must match the Parcel constructor exactly.
        dest.writeByte(this.isPlay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlayed ? (byte) 1 : (byte) 0);
    }

    protected AudioMeaasgeBody(Parcel in) {
        this.originalContent = in.readString();
        this.remoteUrl = in.readString();
        this.audioLocalPath = in.readString();
        this.length = in.readLong();
        this.isPlay = in.readByte() != 0;
        this.isAvailable = in.readByte() != 0;
        this.isPlayed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AudioMeaasgeBody> CREATOR = new Parcelable.Creator<AudioMeaasgeBody>() {
        @Override
        public AudioMeaasgeBody createFromParcel(Parcel source) {
            return new AudioMeaasgeBody(source);
        }

        @Override
        public AudioMeaasgeBody[] newArray(int size) {
            return new AudioMeaasgeBody[size];
        }
    };


}
