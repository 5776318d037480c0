/*
 * Carries the publishing options: retry count and retry time limit, MP4 file name, file-only and
 * MP4-optimize flags, and socket buffer size. As with the media settings, values are set on the
 * nested Builder, which starts from defaults and returns itself from each setter. build() copies
 * them into a new object that only offers getters. The flags are plain ints rather than booleans,
 * and no setter checks its input.
 */
package com.qihoo.livecloud.livekit.api;

import com.qihoo.livecloud.recorder.setting.BaseSettings;

public class QHVCPublishSettings implements BaseSettings {

    private int retry_max = 0;
    private String mp4FileName;
    private int isOnlyToFile = 0;
    private int needMp4Optimize = 0;
    /**
     * Has no initializer here; a built object always gets the Builder's value, which defaults to
     * 180.
     */
    private int retry_max_time;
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

    public int getRetry_max_time() {
        return retry_max_time;
    }

    public int getSocketBufferSize() {
        return socketBufferSize;
    }

    /**
     * Private so that instances come only from Builder.build(), which copies in the Builder's
     * defaults.
     */
    private QHVCPublishSettings() {
    }

    /**
     * The Builder field retryMaxTime is copied into retry_max_time here; the names differ but hold
     * the same value.
     */
    private QHVCPublishSettings(Builder builder) {
        retry_max = builder.retry_max;
        mp4FileName = builder.mp4FileName;
        isOnlyToFile = builder.isOnlyToFile;
        needMp4Optimize = builder.needMp4Optimize;
        retry_max_time = builder.retryMaxTime;
        socketBufferSize = builder.socketBufferSize;
    }

    public static class Builder {
        private int retry_max = 0;
        private String mp4FileName = "";
        private int isOnlyToFile = 0;
        private int needMp4Optimize = 0;
        /**
         * The only nonzero numeric default in this Builder; the retry count, both flags and the
         * socket buffer size all start at 0.
         */
        private int retryMaxTime = 180;
        private int socketBufferSize = 0;

        public QHVCPublishSettings build() {
            return new QHVCPublishSettings(this);
        }

        /**
         * The setter and getter are named Max_retry, while the field they touch is retry_max.
         */
        public Builder setMax_retry(int retry_max) {
            this.retry_max=retry_max;
            return this;
        }

        public Builder setMp4FileName(String mp4FileName) {
            this.mp4FileName=mp4FileName;
            return this;
        }

        public Builder setMp4Optimize(int needMp4Optimize) {
            this.needMp4Optimize=needMp4Optimize;
            return this;
        }

        public Builder setOnlyToFile(int isOnlyToFile) {
            this.isOnlyToFile=isOnlyToFile;
            return this;
        }

        public Builder setRetryMaxTime(int retryMaxTime) {
            this.retryMaxTime = retryMaxTime;
            return this;
        }

        public Builder setSocketBufferSize(int socketBufferSize) {
            this.socketBufferSize = socketBufferSize;
            return this;
        }
    }
}
