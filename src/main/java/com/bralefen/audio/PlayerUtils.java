/*
 * Builds an SGPlayerInfoEx for a url by probing it with MediaInfoQuery, clamping the requested
 * range to the media duration and copying width, height and rotation. Returns null when the probe
 * fails.
 */
package com.bralefen.audio;

import android.util.Log;

public class PlayerUtils {

    public static SGPlayerInfoEx buildPlayerInfo(String url,int start,int end, boolean reverse) {
        SGPlayerInfoEx playerInfo = null;
        MediaInfoQuery mediaInfoQuery = new MediaInfoQuery();
        if (mediaInfoQuery.parse(url) < 0) {
            // The throwaway Exception makes the log carry a stack trace of the caller.
            Log.e("ERROR", "mediainfo query fail " + url, new Exception("logging"));
        } else {
            playerInfo = new SGPlayerInfoEx();
            playerInfo.setUrl(url);
            int duration = mediaInfoQuery.getDurationMs();
            playerInfo.setDurationMs(duration);
            if (end > duration) {
                end = duration;
            }
            // A negative end means play to the end: duration 5000, start 1000, end -1 gives end
            // 5000 and preset duration 4000.
            if (end < 0) {
                end = duration;
            }
            playerInfo.setRangeStart(start);
            playerInfo.setRangeEnd(end);
            if (end > start) {
                playerInfo.setPresetDuration(end - start);
            } else {
                playerInfo.setPresetDuration(duration);
            }
            playerInfo.setReverse(reverse);
            playerInfo.setWidth(mediaInfoQuery.getWidth());
            playerInfo.setHeight(mediaInfoQuery.getHeight());
            playerInfo.setRotation(mediaInfoQuery.getRotation());
        }
        return playerInfo;
    }
}
