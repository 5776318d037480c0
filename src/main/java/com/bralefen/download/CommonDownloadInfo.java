package com.bralefen.download;

/**
 * One file to download: where from, where to, and whether the finished zip is unpacked (into
 * unzipDir) before success is reported.
 */
public class CommonDownloadInfo {

    public final String url;
    public final String path;
    public boolean autoUnzip;
    public String unzipDir;
    /** The H5 bridge's names: unpack the zip into targetPath; md5, when given, must match the file. */
    public boolean unzip;
    public String targetPath;
    public String md5;

    public CommonDownloadInfo(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
