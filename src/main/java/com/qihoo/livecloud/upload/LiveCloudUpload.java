/*
 * Static entry point for the upload SDK that reads cloud-control settings, runs network speed
 * tests and starts uploads of byte arrays, files and logs. Each upload call first passes a
 * non-null config to the speed test's first-run check, then builds a fresh LiveCloudUploadManager,
 * starts it and returns it as the caller's event handle. The two setters write process-wide static
 * values: the fallback domain read by SDKUploadControl.fromJsonString and the upload speed limit
 * in UploadConstant.
 */
package com.qihoo.livecloud.upload;

import android.content.Context;

import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.upload.config.SDKUploadControl;
import com.qihoo.livecloud.upload.core.LiveCloudUploadManager;
import com.qihoo.livecloud.upload.core.UploadConstant;
import com.qihoo.livecloud.upload.net.NetworkSpeedTest;
import com.qihoo.livecloud.upload.utils.UploadLogger;

import java.io.File;

public class LiveCloudUpload {
   public static final int SPEED_TEST_STATE_DOING = 1;
   public static final int SPEED_TEST_STATE_DONE = 2;
   public static final int SPEED_TEST_STATE_UNKOWN = 0;

   /**
    * A null config skips the speed test entirely, and the upload still proceeds.
    */
   private static void checkHasSpeedTest(LiveCloudUploadConfig config) {
      if (config != null) {
         NetworkSpeedTest.getInstance().firstSpeedTest(config);
      }

   }

   /**
    * Re-parses the current cloud-control JSON on every call, so the result follows the latest
    * config without any caching.
    */
   public static int getParallel(long uploadSize) {
      SDKUploadControl sdkUploadControl = SDKUploadControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
      int parallel = 0;
      // The threshold is in units of 1000 bytes: with the default 1024, a 2,000,000-byte upload
      // exceeds 1,024,000 and gets queueNum (default 3), while 1,024,000 bytes or less gets 0.
      if (uploadSize > sdkUploadControl.getFileSizeThreshhold() * 1000) {
         parallel = sdkUploadControl.getQueueNum();
      }

      return parallel;
   }

   public static String[] getSortDomainList() {
      return NetworkSpeedTest.getInstance().getSortDomainList();
   }

   public static int getSpeedTestState() {
      return NetworkSpeedTest.getInstance().getSpeedTestState();
   }

   public static String getVersion() {
      return LiveCloudUploadConfig.getSdkver();
   }

   /**
    * Only takes effect when the cloud-control JSON gives no usable "domain" value; a later parse
    * then falls back to this value.
    */
   public static void setUploadDefaultDomainNames(String defaultDomain) {
      SDKUploadControl.defaultDomain = defaultDomain;
   }

   /**
    * Writes a static shared by every upload in the process rather than a per-upload value.
    */
   public static void setUploadLimitSpeed(int limitSpeed) {
      UploadConstant.UPLOAD_LIMIT_SPEED = limitSpeed;
   }

   public static void startNetworkSpeedTest(Context context, LiveCloudUploadConfig config) {
      NetworkSpeedTest speedTest = NetworkSpeedTest.getInstance();
      speedTest.setContext(context);
      speedTest.startNetSpeed(config);
   }

   /**
    * The manager is itself the returned LiveCloudUploadEvent, so the caller controls this one
    * upload through it; every call gets its own manager.
    */
   public static LiveCloudUploadEvent uploadData(byte[] data, String fileName, String key, LiveCloudUploadConfig config, OnUploadListener listener) {
      checkHasSpeedTest(config);
      LiveCloudUploadManager manager = new LiveCloudUploadManager();
      manager.upload(data, fileName, key, config, listener);
      return manager;
   }

   public static LiveCloudUploadEvent uploadFile(File file, String key, LiveCloudUploadConfig config, OnUploadListener listener) {
      // Uploads without a recorder or key generator by passing null for both.
      return uploadFile(file, key, config, listener, (QHVCRecorder)null, (QHVCKeyGenerator)null);
   }

   public static LiveCloudUploadEvent uploadFile(File file, String key, LiveCloudUploadConfig config, OnUploadListener listener, QHVCRecorder recorder, QHVCKeyGenerator keyGenerator) {
      checkHasSpeedTest(config);
      LiveCloudUploadManager manager = new LiveCloudUploadManager();
      manager.uploadFile(file, key, config, listener, recorder, keyGenerator);
      return manager;
   }

   public static LiveCloudUploadEvent uploadLog(Context context, LiveCloudUploadConfig config, OnUploadListener listener) {
      return UploadLogger.uploadLog(context, config, listener);
   }
}
