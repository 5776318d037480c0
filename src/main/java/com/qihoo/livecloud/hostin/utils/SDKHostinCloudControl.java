/*
 * Parses a JSON control string into two push settings, stream status interval and combined task.
 * Any value that is missing or fails to parse keeps its default.
 */
package com.qihoo.livecloud.hostin.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKHostinCloudControl {

    /**
     * Defaults, used when the input is empty, has no push object, or lacks a key.
     */
    private int mStreamStatusInterval = 10;
    private int mCombinedTask = 1;

    public int getCombinedTask() {
        return mCombinedTask;
    }

    public int getStreamStatusInterval() {
        return mStreamStatusInterval;
    }

    public static SDKHostinCloudControl fromJsonString(String jsonString) {
        SDKHostinCloudControl control = new SDKHostinCloudControl();

        // Null or empty input returns the defaults without parsing.
        if (TextUtils.isEmpty(jsonString)) {
            return control;
        }

        try {
            JSONObject jo = new JSONObject(jsonString);
            // org.json throws when push is absent; the catch then returns defaults. A value read
            // before a later failure is kept.
            JSONObject push = jo.getJSONObject("push");
            if (push != null) {
                if (push.has("use_combined_task")) {
                    control.mCombinedTask = push.getInt("use_combined_task");
                }
                if (push.has("stream_status_interval")){
                    control.mStreamStatusInterval = push.getInt("stream_status_interval");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return control;
    }
}
