/*
 * Tracks one photo through compression and upload: the local source path, the compressed file
 * path, the uploaded URL and whether an upload is running. PreparePhotoUploadManager fills in
 * compressPath and httpUrl and sets the uploading flag, and isReady tells callers whether the
 * photo still needs that work. Setting a new source resets the other three values.
 */
package com.bralefen.main.prepare;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PreparePhotoBean implements Parcelable {

    public static final Creator<PreparePhotoBean> CREATOR = new Creator<PreparePhotoBean>() {
        @Override
        public PreparePhotoBean createFromParcel(Parcel in) {
            return new PreparePhotoBean(in);
        }

        @Override
        public PreparePhotoBean[] newArray(int size) {
            return new PreparePhotoBean[size];
        }
    };
    private String sourcePath;
    private String compressPath;
    private String httpUrl;
    private boolean isUploading = false;

    public PreparePhotoBean() {
    }

    public String getCompressPath() {
        return compressPath;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * With no source there is nothing to upload, so the bean counts as ready. With a source it is
     * ready only once both the compressed path and the URL are non-empty.
     */
    public boolean isReady() {
        if (TextUtils.isEmpty(sourcePath)) {
            return true;
        }
        return !(TextUtils.isEmpty(compressPath) || TextUtils.isEmpty(httpUrl));

    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setIsUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    /**
     * A new source clears compressPath, httpUrl and the uploading flag, and isReady stays
     * false until both are set again.
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
        compressPath = "";
        httpUrl = "";
        isUploading = false;
    }

    @Override
    public String toString() {
        // isUploading is left out of the text.
        return "PreparePhotoBean{" +
                "sourcePath='" + sourcePath + '\'' +
                ", compressPath='" + compressPath + '\'' +
                ", httpUrl='" + httpUrl + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sourcePath);
        dest.writeString(this.compressPath);
        dest.writeString(this.httpUrl);
        // The boolean is stored as a byte, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte(this.isUploading ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected PreparePhotoBean(Parcel in) {
        this.sourcePath = in.readString();
        this.compressPath = in.readString();
        this.httpUrl = in.readString();
        this.isUploading = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
