/*
 * Posts a video to a room through the share endpoint, fire-and-forget. With `needDelay`, the call
 * is throttled: it returns early if the last successful share happened within the configured
 * interval. A success (errno 0) stores the current time and records a statistics event, while
 * failures and non-zero codes are only logged. The caller gets no result back.
 */
package com.bralefen.share;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

/**
 * 视频分享到直播间
 */

public class VideoShareHelper {

    public static void shareVideoToRoom(final String roomId, final String author, String videoUrl, final String videoId, String coverUrl, boolean needDelay) {
        if (needDelay) {
            // Worked example: an interval of 30 seconds gives 30000 ms, so a success stored 10 s
            // ago makes this call return. The default stored time of 0 lets the first call
            // through.
            int intervalMill = PreferenceManager.getShareIntervalSeconds() * 1000;
            long lastTime = PreferenceManagerLite.getLong("last_record_screen_time", 0L);
            if (System.currentTimeMillis() - lastTime < intervalMill) {
                return;
            }
        }
        HttpRequest request = new ModelRequest<>(1, HttpConstant.SHARE.url, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean obj) {
                LivingLog.logInfo("wzt-video", "shareToRoom failed, code:" + errno + ", msg:" + message);
            }

            @Override
            public void onResponse(BaseBean json) {
                if (json != null) {
                    if (json.errno == 0) {
                        // The timestamp is stored only on errno 0, so failed shares never open a
                        // throttle window. Successful calls made without `needDelay` still reset
                        // it.
                        PreferenceManagerLite.putLong("last_record_screen_time", System.currentTimeMillis());
                        EventAgentWrapper.onPlayRecordFlySend(BaseApplication.getContext(), roomId, author, videoId);
                    }
                    LivingLog.logInfo("wzt-video", "shareToRoom success, code:" + json.errno + ", msg:" + json.errmsg + ", data:" + json.data);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean bean) {

            }
        });
        // All four values go to the endpoint as POST form parameters before the request is
        // executed.
        request.addPostParameter("roomid", roomId);
        request.addPostParameter("url", videoUrl);
        request.addPostParameter("videoid", videoId);
        request.addPostParameter("coverurl", coverUrl);
        HttpClient.execute(request);
    }
}
