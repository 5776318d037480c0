/*
 * Process-wide holder of the single ZegoAVKit engine. initSDK works only while no engine exists:
 * it sets logging and registers the optional external video source. It then decodes the app sign
 * into a key and configures audio mode and emulation prevention before calling init. uninit
 * releases the engine and drops the singleton, so the next getInstance builds a fresh manager
 * whose video source is null.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.content.Context;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.URLSafeBase64;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;

public class QHLiveCloudZegoMananger {

    private static QHLiveCloudZegoMananger sInstance;

    private QHLiveCloudVideoSourceForZego mVideoSource = null;
    private final String RC4_KEY = "YOUR_RC4_KEY";
    private ZegoAVKit mZegoAVKit = null;

    /**
     * The first caller creates the instance under the class lock; the outer null check skips
     * locking after that.
     */
    public static QHLiveCloudZegoMananger getInstance() {

        if (sInstance == null) {
            synchronized (QHLiveCloudZegoMananger.class) {
                if (sInstance == null) {
                    sInstance = new QHLiveCloudZegoMananger();
                }
            }
        }

        return sInstance;
    }

    /**
     * 初始化SDK
     */
    public void initSDK(Context applicaitonContext, String appId, String appSign, boolean enableWatermark, boolean useVideoCapture)
    {
        // Later calls do nothing while an engine exists, even with different arguments.
        if (mZegoAVKit == null) {
            mZegoAVKit = new ZegoAVKit();
            mZegoAVKit.setLogLevel(applicaitonContext, 4, "/sdcard/zegoLog");

            // Without watermark or external capture no factory is registered and getVideoSource
            // returns null.
            if (enableWatermark || useVideoCapture) {
                mVideoSource = new QHLiveCloudVideoSourceForZego();
                ZegoExternalVideoCapture.setVideoCaptureFactory(mVideoSource, 0);
            }

            byte[] KEY = getSignKey(appSign);
            // A non-numeric appId throws NumberFormatException here.
            long appID = Long.parseLong(appId);
            ZegoAVKit.setAudioDeviceMode(3);
            ZegoAVKit.setConfig("emulation_prevention_byte=true");
            mZegoAVKit.init(appID, KEY, applicaitonContext);
        }
    }

    public ZegoAVKit getZegoAVKit() {
        return mZegoAVKit;
    }

    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    /**
     * Exceptions from unInit are only logged; both the engine and the singleton are cleared either
     * way.
     */
    public void uninit()
    {
        if (mZegoAVKit != null) {
            try {
                mZegoAVKit.unInit();
            } catch (Exception e) {
                Logger.e("LiveCloudHostIn", e.getMessage());
            }
        }
        mZegoAVKit = null;
        sInstance = null;
    }

    private QHLiveCloudZegoMananger(){
    }


    public byte[] getSignKey(String appSign) {
        // the sign is RC4-encrypted and Base64-encoded twice
        String rc4base64 = RC4.decry_RC4(URLSafeBase64.decode(appSign, 2), RC4_KEY);
        // The first decryption yields Base64 text, which is decoded and decrypted again with the
        // same key to give the raw key bytes.
        byte[] signData = URLSafeBase64.decode(rc4base64, 2);
        return RC4.decry_RC4_toByte(signData, RC4_KEY);
    }
}
