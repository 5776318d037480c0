/*
 * Holds one replay clip's data, with showTime filled from diff by formt through
 * TimeUtils.formatDuration using a ":" separator. Instances travel through Android Parcels:
 * writeToParcel writes the seven fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.bralefen.replay.replayside;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.TimeUtils;

public class ReplayBean implements Parcelable {
    public int videoid;
    public String mp4;
    public long recordtime;
    public int duration;
    public String cover;
    public int diff;
    public String showTime;

    public ReplayBean() {
    }
    /**
     * Fills showTime in place on the given bean and returns that same instance; null goes in and
     * comes back as null.
     */
    public static ReplayBean formt(ReplayBean bean) {
        if (bean != null) {
            bean.showTime = TimeUtils.formatDuration(bean.diff, ":");
        }
        return bean;
    }

    public static final Creator<ReplayBean> CREATOR = new Creator<ReplayBean>() {
        @Override
        public ReplayBean createFromParcel(Parcel in) {
            return new ReplayBean(in);
        }

        @Override
        public ReplayBean[] newArray(int size) {
            return new ReplayBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor; a field added here needs
        // a read at the same position there.
        dest.writeInt(this.videoid);
        dest.writeString(this.mp4);
        dest.writeLong(this.recordtime);
        dest.writeInt(this.duration);
        dest.writeString(this.cover);
        dest.writeInt(this.diff);
        dest.writeString(this.showTime);
    }

    protected ReplayBean(Parcel in) {
        this.videoid = in.readInt();
        this.mp4 = in.readString();
        this.recordtime = in.readLong();
        this.duration = in.readInt();
        this.cover = in.readString();
        this.diff = in.readInt();
        this.showTime = in.readString();
    }
}
