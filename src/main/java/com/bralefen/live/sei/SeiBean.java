/*
 * Holds SEI values plus a frame counter that decides on which frames they are sent. Only t and fps
 * cross a parcel.
 */
package com.bralefen.live.sei;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SeiBean implements Parcelable {
    public int t;
    public long v;
    public JSONObject d = new JSONObject();
    public int fps = 5; //默认sei刷新帧率
    public String uid;
    int currFps;//当前帧计数
    boolean needSend = false;

    SeiBean() {

    }

    @Override
    public String toString() {
        return "SeiBean{" +
                "t=" + t +
                ", v=" + v +
                ", d=" + d.toString() +
                ", currFps=" + currFps +
                ", fps=" + fps +
                ", needSend=" + needSend +
                '}';
    }

    /**
     * Sets needSend only when the counter is 0, then counts up to fps and wraps to 0. With fps 5,
     * seven calls give true, five falses, then true again, so there is one send per fps+1 calls.
     */
    public void updateFps() {
        if (currFps == 0) {
            needSend = true;
        } else {
            needSend = false;
        }

        if (currFps >= fps) {
            currFps = 0;
        } else {
            currFps++;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.t);
        dest.writeInt(this.fps);
    }

    /**
     * Field initializers still run, so on the new copy d is a new empty JSONObject, v is 0 and
     * currFps starts at 0.
     */
    protected SeiBean(Parcel in) {
        this.t = in.readInt();
        this.fps = in.readInt();
    }

    public static final Parcelable.Creator<SeiBean> CREATOR = new Parcelable.Creator<SeiBean>() {
        @Override
        public SeiBean createFromParcel(Parcel source) {
            return new SeiBean(source);
        }

        @Override
        public SeiBean[] newArray(int size) {
            return new SeiBean[size];
        }
    };
}
