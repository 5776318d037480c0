/*
 * Holds seven private fields behind getters and setters: an int iswan, three strings, a long
 * version and two booleans. It adds a toString for inspection and parcels the fields without any
 * superclass part. Writing and reading follow one fixed order, so the two methods change together.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class H5WanBean implements Parcelable {

    private int iswan;
    private String tip;
    private String default_url;
    private long version;
    private String sync;
    private boolean support_guest;
    /**
     * isSimpleUI is false unless it is set. It is parcelled like support_guest, so its value
     * survives a round trip.
     */
    private boolean isSimpleUI = false;

    public H5WanBean() {
    }

    public String getDefault_url() {
        return default_url;
    }

    public int getIswan() {
        return iswan;
    }

    public String getSync() {
        return sync;
    }

    public String getTip() {
        return tip;
    }

    public long getVersion() {
        return version;
    }

    public boolean isSimpleUI() {
        return isSimpleUI;
    }

    public boolean isSupport_guest() {
        return support_guest;
    }

    public void setDefault_url(String default_url) {
        this.default_url = default_url;
    }

    public void setIswan(int iswan) {
        this.iswan = iswan;
    }

    /**
     * Writes the isSimpleUI field that isSimpleUI() reads. The parameter name drops the "is"
     * prefix.
     */
    public void setSimpleUI(boolean simpleUI) {
        isSimpleUI = simpleUI;
    }

    public void setSupport_guest(boolean support_guest) {
        this.support_guest = support_guest;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setVersion(long version) {
        this.version = version;
    }


    /**
     * toString lists every field, so it can confirm that a bean came back unchanged after a parcel
     * round trip.
     */
    @Override
    public String toString() {
        return "H5WanBean{" +
                "iswan=" + iswan +
                ", tip='" + tip + '\'' +
                ", default_url='" + default_url + '\'' +
                ", version=" + version +
                ", sync='" + sync + '\'' +
                ", support_guest=" + support_guest +
                ", isSimpleUI=" + isSimpleUI +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is iswan, tip, default_url, version, sync, support_guest, isSimpleUI. version uses
     * writeLong, so reading it with readInt would misalign every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.iswan);
        dest.writeString(this.tip);
        dest.writeString(this.default_url);
        dest.writeLong(this.version);
        dest.writeString(this.sync);
        // Each flag goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.support_guest ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSimpleUI ? (byte) 1 : (byte) 0);
    }

    protected H5WanBean(Parcel in) {
        this.iswan = in.readInt();
        this.tip = in.readString();
        this.default_url = in.readString();
        this.version = in.readLong();
        this.sync = in.readString();
        // Any nonzero byte reads as true, so a written 1 becomes true and a written 0 becomes
        // false.
        this.support_guest = in.readByte() != 0;
        this.isSimpleUI = in.readByte() != 0;
    }

    public static final Creator<H5WanBean> CREATOR = new Creator<H5WanBean>() {
        @Override
        public H5WanBean createFromParcel(Parcel source) {
            return new H5WanBean(source);
        }

        @Override
        public H5WanBean[] newArray(int size) {
            return new H5WanBean[size];
        }
    };
}
