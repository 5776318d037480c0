package com.bralefen.finish.manager;

import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops the anchor's live on the server and keeps the achievement it answers with, so the "live
 * ended" screen that opens next can show it. A finish screen that asks while the stop request is
 * still running is told when it arrives; one that asks after a failed stop sends the stop again.
 */
public class LiveStopManager {
    static final String STOP_LIVE = "https://" + HttpConstant.HOST + "/live/stop";

    private static LiveStopManager instance;

    private String lastLiveId;
    private LiveAchievementBean cachedAchievement;
    private boolean requesting;
    private final List<ModelRequestListener<LiveAchievementBean>> waiting = new ArrayList<>();

    public static synchronized LiveStopManager getInstance() {
        if (instance == null) {
            instance = new LiveStopManager();
        }
        return instance;
    }

    /** Stop sent by the hardware live screen; pkHalfScreenMode tells how the live was laid out. */
    public void stopLive(int pkHalfScreenMode, String liveId, String logId, ModelRequestListener<LiveAchievementBean> listener) {
        ModelRequest<LiveAchievementBean> request = newStopRequest(liveId, listener);
        request.addPostParameter("pk_half_screen", String.valueOf(pkHalfScreenMode));
        request.addPostParameter("logid", logId == null ? "" : logId);
        send(request);
    }

    /** Stop sent by the plain live screen with the live's length in seconds and why it ended. */
    public void reportStop(int duration, String liveId, String finishReason, ModelRequestListener<LiveAchievementBean> listener) {
        ModelRequest<LiveAchievementBean> request = newStopRequest(liveId, listener);
        request.addPostParameter("duration", String.valueOf(duration));
        request.addPostParameter("reason", finishReason == null ? "" : finishReason);
        send(request);
    }

    /** The achievement of the last stopped live, or null while it has not arrived. */
    public synchronized LiveAchievementBean getCachedAchievement() {
        return cachedAchievement;
    }

    /**
     * The finish screen's request: the listener hears the achievement of the last stopped live,
     * from the running stop request or from a new one.
     */
    public void requestStopLive(ModelRequestListener<LiveAchievementBean> listener) {
        String liveId;
        synchronized (this) {
            if (cachedAchievement != null) {
                LiveAchievementBean bean = cachedAchievement;
                if (listener != null) {
                    listener.onResponse(bean);
                }
                return;
            }
            if (requesting) {
                if (listener != null) {
                    waiting.add(listener);
                }
                return;
            }
            liveId = lastLiveId;
        }
        if (liveId == null) {
            if (listener != null) {
                listener.onFailure(null, -1, "no live stopped", null);
            }
            return;
        }
        send(newStopRequest(liveId, listener));
    }

    /** Forgets the last live (the finish screen closed). */
    public synchronized void release() {
        lastLiveId = null;
        cachedAchievement = null;
        requesting = false;
        waiting.clear();
    }

    private ModelRequest<LiveAchievementBean> newStopRequest(final String liveId, final ModelRequestListener<LiveAchievementBean> listener) {
        synchronized (this) {
            lastLiveId = liveId;
            cachedAchievement = null;
            requesting = true;
        }
        ModelRequest<LiveAchievementBean> request = new ModelRequest<>(1, STOP_LIVE, new ModelRequestListener<LiveAchievementBean>() {
            @Override
            public void onResponse(LiveAchievementBean response) {
                List<ModelRequestListener<LiveAchievementBean>> others = takeWaiting();
                if (listener != null) {
                    listener.onResponse(response);
                }
                for (ModelRequestListener<LiveAchievementBean> other : others) {
                    other.onResponse(response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LiveAchievementBean response) {
                synchronized (LiveStopManager.this) {
                    requesting = false;
                }
                List<ModelRequestListener<LiveAchievementBean>> others = takeWaiting();
                if (listener != null) {
                    listener.onFailure(error, errno, msg, response);
                }
                for (ModelRequestListener<LiveAchievementBean> other : others) {
                    other.onFailure(error, errno, msg, response);
                }
            }

            @Override
            public void onAsyncResponse(LiveAchievementBean response) {
                synchronized (LiveStopManager.this) {
                    if (liveId != null && liveId.equals(lastLiveId)) {
                        cachedAchievement = response;
                    }
                    requesting = false;
                }
                if (listener != null) {
                    listener.onAsyncResponse(response);
                }
            }
        });
        request.setTargetClass(LiveAchievementBean.class);
        request.addPostParameter("liveid", liveId == null ? "" : liveId);
        return request;
    }

    private synchronized List<ModelRequestListener<LiveAchievementBean>> takeWaiting() {
        List<ModelRequestListener<LiveAchievementBean>> list = new ArrayList<>(waiting);
        waiting.clear();
        return list;
    }

    private void send(ModelRequest<LiveAchievementBean> request) {
        HttpClient.addRequest(request);
    }
}
