/*
 * Holds the publish options: the sid, a retry count and time limit, an MP4 file name and flags, an
 * RTMP push address and a socket buffer size, each with a plain getter and setter.
 */
package com.qihoo.livecloud.recorder.setting;

public class PublishSettings implements BaseSettings {
    private String sid = "";                  // 用户Sid
    /**
     * Has no initializer, so the retry count starts at 0; it is read and written through
     * getMax_retry and setMax_retry.
     */
    private int retry_max;                                 // 传输重试次数
    private int retry_maxTime = 180;                       // 重试最大时间(s)
    private String mp4FileName = "";          // MP4 文件名,用于指定录制文件
    /**
     * This field and the next are int flags, 0 by default, rather than booleans; their getters and
     * setters drop the need and is prefixes.
     */
    private int needMp4Optimize = 0;                    // 是否需要优化MP4文件
    private int isOnlyToFile = 0;                         // 是否仅推流到文件
    private String rtmpPushAddr = "";         // rtmp推流地址
    private int socketBufferSize = 0;

    public int getMax_retry() {
        return retry_max;
    }

    public String getMp4FileName() {
        return mp4FileName;
    }

    public int getMp4Optimize() {
        return needMp4Optimize;
    }

    public int getOnlyToFile() {
        return isOnlyToFile;
    }

    public int getRetry_maxTime() {
        return retry_maxTime;
    }

    public String getRtmpPushAddr() {
        return rtmpPushAddr;
    }

    public String getSid() {
        return sid;
    }

    public int getSocketBufferSize() {
        return socketBufferSize;
    }

    public void setMax_retry(int max_retry) {
        this.retry_max = max_retry;
    }

    public void setMp4FileName(String mp4FileName) {
        this.mp4FileName = mp4FileName;
    }

    public void setMp4Optimize(int mp4Optimize) {
        this.needMp4Optimize = mp4Optimize;
    }

    public void setOnlyToFile(int onlyToFile) {
        this.isOnlyToFile = onlyToFile;
    }

    public void setRetry_maxTime(int retry_maxTime) {
        this.retry_maxTime = retry_maxTime;
    }

    public void setRtmpPushAddr(String rtmpPushAddr) {
        this.rtmpPushAddr = rtmpPushAddr;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSocketBufferSize(int socketBufferSize) {
        this.socketBufferSize = socketBufferSize;
    }

    @Override public String toString() {
        // String fields are wrapped in single quotes, which keeps the boundaries of empty or
        // space-padded values visible in the output.
        return "PublishSettings{" + "sid='" + sid + '\'' + ", retry_max=" + retry_max + ", retry_maxTime=" + retry_maxTime + ", mp4FileName='" + mp4FileName + '\'' + ", needMp4Optimize=" + needMp4Optimize + ", isOnlyToFile=" + isOnlyToFile + ", rtmpPushAddr='" + rtmpPushAddr + '\'' + ", socketBufferSize=" + socketBufferSize + '}';
    }
}
