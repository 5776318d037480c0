package com.bralefen.dynamicloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of the loader's config (a library or model fetched after install): where it comes
 * from, its name on disk, its size and MD5, its order (higher priority first), and whether it is
 * to be deleted instead. downloadsize is how much of it has arrived.
 */
public class FileInfoBean implements Parcelable {

    private String id;
    private String filename;
    private String url;
    private String md5;
    private String size;
    private String version;
    private int priority;
    private boolean del;
    private long downloadsize;

    public String getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    /** The size as the config gives it (text). */
    public String getSize() {
        return size;
    }

    /** The size in bytes; 0 when the config's size is not a number. */
    public long getFileSize() {
        try {
            return size == null ? 0 : Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getVersion() {
        return version;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDel() {
        return del;
    }

    public long getDownloadsize() {
        return downloadsize;
    }

    public void setDownloadsize(long downloadsize) {
        this.downloadsize = downloadsize;
    }

    public FileInfoBean() {
    }

    protected FileInfoBean(Parcel in) {
        id = in.readString();
        filename = in.readString();
        url = in.readString();
        md5 = in.readString();
        size = in.readString();
        version = in.readString();
        priority = in.readInt();
        del = in.readByte() != 0;
        downloadsize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(filename);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeString(size);
        dest.writeString(version);
        dest.writeInt(priority);
        dest.writeByte((byte) (del ? 1 : 0));
        dest.writeLong(downloadsize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfoBean> CREATOR = new Creator<FileInfoBean>() {
        @Override
        public FileInfoBean createFromParcel(Parcel in) {
            return new FileInfoBean(in);
        }

        @Override
        public FileInfoBean[] newArray(int n) {
            return new FileInfoBean[n];
        }
    };
}
