/*
 * Callback contract for a dynamic load. onProgress receives progress values, and onComplete
 * receives a success flag together with a CompleteType that names the outcome.
 */
package com.bralefen.dynamicloader;

public interface DynamicLoadListener {
    /**
     * Outcome codes: SUCCESS, network and no-network errors, low disk space, downloaded-file
     * checks, and unknown errors.
     */
    public enum CompleteType{
        /**
         * 成功
         */
        SUCCESS,

        /**
         * 网络错误
         */
        NETWORK_ERROR,

        /**
         * 无网络错误
         */
        NO_NETWORK_ERROR,

        /**
         * 磁盘空间不足
         */
        NO_DISK_FREE_SPACE,

        /**
         * 检测下载的文件大小错误
         */
        CHECK_DOWNLOAD_FILE_SIZE_ERROR,

        /**
         * 检测的下载文件不存在
         */
        CHECK_DOWNLOAD_FILE_NOEXIST_ERROR,

        /**
         * 检测下载文件的解压失败
         */
        CHECK_DOWNLOAD_FILE_UNZIP_ERROR,

        /**
         * 检测下载文件的hash值错误
         */
        CHECK_DOWNLOAD_FILE_HASH_ERROR,

        /**
         * 未知错误
         */
        UNKNOWN_ERROR
    }

    void onProgress(final float f);

    void onComplete(boolean succ, CompleteType type);
}
