/*
 * Holds the link stream's width, height, frame rate and rate, read once when the class loads. The
 * defaults are 504 by 896 at 15 fps with rate 1200, and a JSON string stored under
 * link_mic_default_params overrides them. The singleton's getters read static fields, so every
 * caller sees the same values. A preference changed after loading is not picked up.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.LivingLog;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class LinkStreamParam {

    @NotNull
    public static final LinkStreamParam instance = new LinkStreamParam();
    private static int width = 504;
    private static int height = 896;
    private static int fps = 15;
    private static int rate = 1200;

    static {
        String LINK_MIC_DEFAULT_PARAMS = PreferenceManagerLite.getString("link_mic_default_params", "");
        LivingLog.logInfo("LinkWatchWrapper", "LINK_MIC_DEFAULT_PARAMS=" + LINK_MIC_DEFAULT_PARAMS);
        // Each key is read with optInt, so a key missing from a valid JSON object keeps its
        // default.
        if (!TextUtils.isEmpty(LINK_MIC_DEFAULT_PARAMS)) {
            try {
                // Malformed JSON throws here before any field is set, so all four defaults stay.
                // For example, {"fps":20} gives 504, 896, 20, 1200.
                JSONObject jsonObject = new JSONObject(LINK_MIC_DEFAULT_PARAMS);
                width = jsonObject.optInt("width", width);
                height = jsonObject.optInt("height", height);
                fps = jsonObject.optInt("fps", fps);
                rate = jsonObject.optInt("rate", rate);
            } catch (Throwable e) {
                LivingLog.logErrorWithThrowable("LinkWatchWrapper", "LINK_MIC_DEFAULT_PARAMS=" + LINK_MIC_DEFAULT_PARAMS, e);
            }
            LivingLog.logInfo("LinkWatchWrapper", width + "," + height + "," + fps + "," + rate);
        }

    }

    private LinkStreamParam() {}

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getFps() {
        return fps;
    }

    public final int getRate() {
        return rate;
    }
}
