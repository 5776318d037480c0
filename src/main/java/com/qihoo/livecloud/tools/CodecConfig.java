/*
 * Checks the device codec list for a hardware H.264 encoder. The singleton keeps no state, so each
 * call scans the list again.
 */
package com.qihoo.livecloud.tools;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * What the device's codecs can do for link-mic streams.
 */
public class CodecConfig {
    private static final CodecConfig sInstance = new CodecConfig();

    public static CodecConfig getInstance() {
        return sInstance;
    }

    /** True when the device has a hardware H.264 encoder. */
    public boolean supportRtcHardwareEncode() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // Decoders are skipped, and so are names starting OMX.google. or c2.android.,
                // which are the platform's software codecs.
                if (!info.isEncoder() || info.getName().startsWith("OMX.google.") || info.getName().startsWith("c2.android.")) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Also reached when listing codecs throws, so a failure reads as no hardware encoder.
        return false;
    }
}
