/*
 * Holds a user's gift totals as both raw longs and preformatted display strings, plus a hall image
 * and a display config, and carries them across Android parcels. writeToParcel and the Parcel
 * constructor must walk the fields in the same order, because a Parcel stores no field names.
 */
package com.bralefen.dialog.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.virtualimage.info.VirtualHallImageInfo;

public class MiniGiftBean implements Parcelable {
    public long totalxsb;//送出的印票数
    public long totalsend;//送出的礼物数
    public long totalreceive;//收到的礼物数
    public VirtualHallImageInfo vimage;
    public DisplayConfigBean display_config;
    public String display_totalsend;//送出的礼物数
    public String display_totalreceive;//收到的礼物数
    public String display_totalxsb;//送出的印票数

    public MiniGiftBean() {
    }

    @Override
    public String toString() {
        return "MiniGiftBean{" +
                "totalxsb=" + totalxsb +
                ", totalsend=" + totalsend +
                ", totalreceive=" + totalreceive +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is three longs, then two nested parcelables, then three strings. A field added
     * here needs its read inserted at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.totalxsb);
        dest.writeLong(this.totalsend);
        dest.writeLong(this.totalreceive);
        dest.writeParcelable(this.vimage, flags);
        dest.writeParcelable(this.display_config, flags);
        dest.writeString(this.display_totalsend);
        dest.writeString(this.display_totalreceive);
        dest.writeString(this.display_totalxsb);
    }

    protected MiniGiftBean(Parcel in) {
        this.totalxsb = in.readLong();
        this.totalsend = in.readLong();
        this.totalreceive = in.readLong();
        // Each nested object is read with its own class's loader so the parcel can resolve the
        // concrete type, and a null written above comes back as null.
        this.vimage = in.readParcelable(VirtualHallImageInfo.class.getClassLoader());
        this.display_config = in.readParcelable(DisplayConfigBean.class.getClassLoader());
        this.display_totalsend = in.readString();
        this.display_totalreceive = in.readString();
        this.display_totalxsb = in.readString();
    }

    public static final Creator<MiniGiftBean> CREATOR = new Creator<MiniGiftBean>() {
        public MiniGiftBean createFromParcel(Parcel source) {
            return new MiniGiftBean(source);
        }

        public MiniGiftBean[] newArray(int size) {
            return new MiniGiftBean[size];
        }
    };
}
