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

    public CommonDownloadInfo(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
