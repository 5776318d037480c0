package com.bralefen.gesturemagic.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One gesture resource of a gesture category: its id and the zip to download. Once unpacked, the
 * folder it lies in is its local path, which the effect engine loads.
 */
public class FenleiArr {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("url")
    @Expose
    private String downloadUrl;

    /** Folder of the unpacked resource; null until it was set after a download or a check. */
    private transient String unzipDir;

    public String getId() {
        return id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setUnzipDir(String unzipDir) {
        this.unzipDir = unzipDir;
    }

    public String getLocalPath() {
        return unzipDir;
    }
}
