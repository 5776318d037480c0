/*
 * Facade under the QHVC names that forwards every call to LiveCloudUpload, apart from the native
 * version query, which goes to Stats. It accepts QHVCUploadConfig where LiveCloudUpload expects
 * LiveCloudUploadConfig, so that type must be a LiveCloudUploadConfig. It casts each returned
 * event to QHVCUploadEvent, so all shared state and ordering rules are those of LiveCloudUpload.
 */
package com.qihoo.livecloud.upload;

import android.content.Context;

import com.qihoo.livecloud.tools.Stats;

import java.io.File;

public class QHVCUpload {
    /**
     * These state values match LiveCloudUpload's constants, so results from getSpeedTestState can
     * be compared against either set.
     */
    public static final int SPEED_TEST_STATE_DOING = 1;
    public static final int SPEED_TEST_STATE_DONE = 2;
    public static final int SPEED_TEST_STATE_UNKOWN = 0;

    public static String getNativeVersion() {
        return Stats.getNativeVersion();
    }

    public static int getParallel(long uploadSize) {
        return LiveCloudUpload.getParallel(uploadSize);
    }

    public static String[] getSortDomainList() {
        return LiveCloudUpload.getSortDomainList();
    }

    public static int getSpeedTestState() {
        return LiveCloudUpload.getSpeedTestState();
    }

    public static String getVersion() {
        return LiveCloudUploadConfig.getSdkver();
    }

    public static void setUploadDefaultDomainNames(String defaultDomain) {
        LiveCloudUpload.setUploadDefaultDomainNames(defaultDomain);
    }

    public static void setUploadLimitSpeed(int limitSpeed) {
        LiveCloudUpload.setUploadLimitSpeed(limitSpeed);
    }

    public static void startNetworkSpeedTest(Context context, QHVCUploadConfig config) {
        LiveCloudUpload.startNetworkSpeedTest(context, config);
    }

    public static QHVCUploadEvent uploadData(byte[] data, String fileName, String key, QHVCUploadConfig config, OnUploadListener listener) {
        // The downcast only succeeds if the object returned by LiveCloudUpload is a
        // QHVCUploadEvent; otherwise it throws ClassCastException here.
        return (QHVCUploadEvent)LiveCloudUpload.uploadData(data, fileName, key, config, listener);
    }

    public static QHVCUploadEvent uploadFile(File file, String key, QHVCUploadConfig config, OnUploadListener listener) {
        return (QHVCUploadEvent)LiveCloudUpload.uploadFile(file, key, config, listener);
    }

    public static QHVCUploadEvent uploadLog(Context context, QHVCUploadConfig config, OnUploadListener listener) {
        // The log upload is built by UploadLogger, so this cast depends on UploadLogger returning
        // a QHVCUploadEvent.
        return (QHVCUploadEvent)LiveCloudUpload.uploadLog(context, config, listener);
    }

    public static QHVCUploadEvent uploadFile(File file, String key, QHVCUploadConfig config, OnUploadListener listener, QHVCRecorder recorder, QHVCKeyGenerator keyGenerator) {
        return (QHVCUploadEvent)LiveCloudUpload.uploadFile(file, key, config, listener, recorder, keyGenerator);
    }
}
