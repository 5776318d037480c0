/*
 * Keeps one shared instance that fetches the meet info and passes each result to the listeners
 * registered at that moment. Answers are not stored, so a listener must be added before
 * requestMeetInfo or it misses that answer. A response whose data field parses as JSON reaches
 * every listener as onMeetInfo. A null body, null data, unparseable data or a request failure all
 * reach them as onMeetInfoFailed. The copy-on-write list lets a listener add or remove listeners
 * while it is being called.
 */
package com.bralefen.xiehou.manager;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the server how long the user still waits for the next meet (/meet/info) and hands the
 * answer (seconds left, progress in percent) to every listener added.
 */
public class MeetInfoManager {

    public interface MeetInfoManagerListener {
        void onMeetInfo(long seconds, int percent);

        void onMeetInfoFailed();
    }

    private static volatile MeetInfoManager instance;

    private final CopyOnWriteArrayList<MeetInfoManagerListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static MeetInfoManager getInstance() {
        if (instance == null) {
            synchronized (MeetInfoManager.class) {
                if (instance == null) {
                    instance = new MeetInfoManager();
                }
            }
        }
        return instance;
    }

    public void addListener(MeetInfoManagerListener listener) {
        // Null and already-registered listeners are ignored, so one listener is told at most once
        // per answer.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetInfoManagerListener listener) {
        listeners.remove(listener);
    }

    public void requestMeetInfo() {
        HttpClient.addRequest(new ModelRequest<>(0, "https://" + HttpConstant.HOST + "/meet/info",
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean bean) {
                        if (bean == null || bean.data == null) {
                            notifyFailed();
                            return;
                        }
                        try {
                            JSONObject data = new JSONObject(bean.data);
                            // optLong and optInt return 0 for a missing or non-numeric key, so a
                            // partial answer reaches listeners as zeros rather than as a failure.
                            long seconds = data.optLong("seconds");
                            int percent = data.optInt("percent");
                            for (MeetInfoManagerListener listener : listeners) {
                                listener.onMeetInfo(seconds, percent);
                            }
                        } catch (JSONException e) {
                            notifyFailed();
                        }
                    }

                    @Override
                    public void onFailure(HttpError e, int errno, String errmsg, BaseBean bean) {
                        notifyFailed();
                    }

                    @Override
                    public void onAsyncResponse(BaseBean bean) {
                    }
                }));
    }

    private void notifyFailed() {
        for (MeetInfoManagerListener listener : listeners) {
            listener.onMeetInfoFailed();
        }
    }

    /** Drops every listener (when the main screen goes). */
    public void release() {
        listeners.clear();
    }
}
