/*
 * Describes a voice signature clip by its review id, status, URL, duration in seconds, timbre and
 * report id. It parcels the six fields in that order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceSignatureBean implements Parcelable {
    public int id;// 声音 id 用于审核
    public int status;   // 状态
    public String url;
    public long duration; //时长（秒）
    public String timbre; //音色
    public String reportId; //举报id

    public VoiceSignatureBean() {
    }

    /**
     * Sets only status, leaving id and duration at 0 and the strings null.
     */
    public VoiceSignatureBean(int state) {
        status = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.status);
        dest.writeString(this.url);
        // duration is a long, so it is written here and read back with readLong to keep the
        // following fields aligned.
        dest.writeLong(this.duration);
        dest.writeString(this.timbre);
        dest.writeString(this.reportId);
    }

    /**
     * Public, so callers can build the bean directly from a parcel as well as through CREATOR.
     */
    public VoiceSignatureBean(Parcel in) {
        this.id = in.readInt();
        this.status = in.readInt();
        this.url = in.readString();
        this.duration = in.readLong();
        this.timbre = in.readString();
        this.reportId = in.readString();
    }

    public static final Creator<VoiceSignatureBean> CREATOR = new Creator<VoiceSignatureBean>() {
        @Override
        public VoiceSignatureBean createFromParcel(Parcel source) {
            return new VoiceSignatureBean(source);
        }

        @Override
        public VoiceSignatureBean[] newArray(int size) {
            return new VoiceSignatureBean[size];
        }
    };
}
