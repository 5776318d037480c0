/*
 * Holds one live stream's data and copies it across Android Parcels so the object can travel in
 * Intents or Bundles. A Parcel carries no field names, so writeToParcel and the Parcel constructor
 * must handle the fields in the same order and with the same types, starting with the BaseBean
 * part. CREATOR is the entry point the framework uses to rebuild an instance from a Parcel.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * Counts such as praises, watches, audiences and repost_num are plain ints, so they stay 0 until
 * set. Every other field is a String that starts as null, except finished, which starts false.
 */
public class LiveBean extends BaseBean implements Parcelable{
    public String sn;
    public String liveid;
    public String content;
    public int praises;
    public int watches;
    public String image;
    public String addtime;
    public String playtime;
    public int audiences;
    public String duration;
    public String model_alis;
    public String record;
    public String ratio;
    public String selfie;
    public boolean finished;
    public String location;
    public String network;
    public String vertical;
    public int repost_num;
    public String limage;
    public String vimage;

    @Override
    public String toString() {
        // The text covers only the fields listed here; sn, network, limage and vimage do not
        // appear in log output.
        return "LiveBean{" +
                "liveid=" + liveid +
                ", content='" + content + '\'' +
                ", praises='" + praises + '\'' +
                ", watches='" + watches + '\'' +
                ", image='" + image + '\'' +
                ", addtime='" + addtime + '\'' +
                ", playtime='" + playtime + '\'' +
                ", audiences=" + audiences +
                ", duration='" + duration + '\'' +
                ", model_alis='" + model_alis + '\'' +
                ", record='" + record + '\'' +
                ", ratio='" + ratio + '\'' +
                ", selfie='" + selfie + '\'' +
                ", finished=" + finished +
                ", location='" + location + '\'' +
                ", vertical='" + vertical + '\'' +
                ", repost_num='" + repost_num + '\'' +
                '}';
    }

    /**
     * Leaves every field at its Java default, for code that assigns fields directly.
     */
    public LiveBean() {
    }

    @Override
    public int describeContents() {
        // Zero tells the framework the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseBean state is written first and the constructor reads it first with super(in);
        // moving either call shifts every field after it.
        super.writeToParcel(dest, flags);
        dest.writeString(this.sn);
        dest.writeString(this.liveid);
        dest.writeString(this.content);
        dest.writeInt(this.praises);
        dest.writeInt(this.watches);
        dest.writeString(this.image);
        dest.writeString(this.addtime);
        dest.writeString(this.playtime);
        dest.writeInt(this.audiences);
        dest.writeString(this.duration);
        dest.writeString(this.model_alis);
        dest.writeString(this.record);
        dest.writeString(this.ratio);
        dest.writeString(this.selfie);
        // The boolean goes in as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(finished ? (byte) 1 : (byte) 0);
        dest.writeString(this.location);
        dest.writeString(this.network);
        dest.writeString(this.vertical);
        dest.writeInt(this.repost_num);
        dest.writeString(this.limage);
        dest.writeString(this.vimage);
    }

    /**
     * Reads must follow the exact write order: praises and watches are the 4th and 5th values
     * after the BaseBean part, so swapping their readInt calls would silently exchange the two
     * counts.
     */
    protected LiveBean(Parcel in) {
        super(in);
        this.sn = in.readString();
        this.liveid = in.readString();
        this.content = in.readString();
        this.praises = in.readInt();
        this.watches = in.readInt();
        this.image = in.readString();
        this.addtime = in.readString();
        this.playtime = in.readString();
        this.audiences = in.readInt();
        this.duration = in.readString();
        this.model_alis = in.readString();
        this.record = in.readString();
        this.ratio = in.readString();
        this.selfie = in.readString();
        this.finished = in.readByte() != 0;
        this.location = in.readString();
        this.network = in.readString();
        this.vertical = in.readString();
        this.repost_num = in.readInt();
        this.limage = in.readString();
        this.vimage = in.readString();
    }

    /**
     * The framework finds this static field by name to rebuild LiveBean objects; newArray builds a
     * typed array, for example of size 3 when a Parcelable array of three is read.
     */
    public static final Parcelable.Creator<LiveBean> CREATOR = new Parcelable.Creator<LiveBean>() {
        @Override
        public LiveBean createFromParcel(Parcel source) {
            return new LiveBean(source);
        }

        @Override
        public LiveBean[] newArray(int size) {
            return new LiveBean[size];
        }
    };
}
