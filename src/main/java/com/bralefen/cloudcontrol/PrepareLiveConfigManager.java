package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "change cover" settings of the prepare-live screen, from cloud control:
 * {"tips":["...",...],"min_charm_level":n}.
 */
public final class PrepareLiveConfigManager {

    private static volatile List<String> coverTips = Collections.emptyList();
    private static volatile int changeableCoverMinCharmLevel;

    private PrepareLiveConfigManager() {
    }

    /** Takes a new config; text that is not such JSON leaves the earlier one. */
    public static void parseChangeImageConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            List<String> tips = new ArrayList<>();
            JSONArray arr = obj.optJSONArray("tips");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    String tip = arr.optString(i);
                    if (!TextUtils.isEmpty(tip)) {
                        tips.add(tip);
                    }
                }
            }
            coverTips = Collections.unmodifiableList(tips);
            changeableCoverMinCharmLevel = obj.optInt("min_charm_level", 0);
        } catch (Exception ignored) {
        }
    }

    /** Tips shown under the cover; one is picked at random. */
    public static List<String> getCoverTips() {
        return coverTips;
    }

    /** The least charm level that may change the live cover. */
    public static int getChangeableCoverMinCharmLevel() {
        return changeableCoverMinCharmLevel;
    }
}
