package com.bralefen.live;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.utils.LivingLog;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Loads and keeps the data the prepare-live screen needs (channels, cover wall, live ban) for the
 * signed-in host. The channel list is kept until the user changes (clear/reset); the callback of
 * the prepare screen is held here while a load runs and hears of a reset.
 */
public class LiveChannelManager {

    private static final String TAG = "LiveChannelManager";
    static final String URL = "https://" + HttpConstant.HOST + "/live/getLiveData";

    /**
     * Answers of a load. A caller overrides the ones it needs: loadData answers onDataLoaded
     * (nothing when the load failed), requestChannelInfo answers onSuccess or onFailure, and a reset
     * of the kept data calls onReset of the held callback.
     */
    public interface ResetCallback {
        default void onReset() {
        }

        default void onDataLoaded(LiveDataInfo liveDataInfo) {
        }

        default void onSuccess(LiveDataInfo data) {
        }

        default void onFailure() {
        }
    }

    private static final LiveChannelManager INSTANCE = new LiveChannelManager();

    private volatile LiveChannelInfo channelInfo;
    private ResetCallback resetCallback;

    private LiveChannelManager() {
    }

    public static LiveChannelManager getInstance() {
        return INSTANCE;
    }

    /** The channels of the last successful load, or null. */
    public LiveChannelInfo getChannelInfo() {
        return channelInfo;
    }

    /** Holds the callback (until the next one) and loads the data; it hears onDataLoaded. */
    public void loadData(ResetCallback callback) {
        resetCallback = callback;
        request(new ResetCallback() {
            @Override
            public void onSuccess(LiveDataInfo data) {
                if (resetCallback != null) {
                    resetCallback.onDataLoaded(data);
                }
            }

        });
    }

    /** Loads the data for one caller, which hears onSuccess or onFailure. */
    public void requestChannelInfo(ResetCallback callback) {
        request(callback);
    }

    private void request(final ResetCallback callback) {
        HttpRequest<String> request = new HttpRequest<>(0, URL, new HttpListener<String>() {
            @Override
            public void onResponse(String response) {
                LiveDataInfo data = parse(response);
                if (data == null) {
                    callback.onFailure();
                    return;
                }
                if (data.liveTagInfo != null) {
                    channelInfo = data.liveTagInfo;
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(HttpError error) {
                LivingLog.e(TAG, "live data failed: " + error);
                callback.onFailure();
            }
        });
        HttpClient.addRequest(request);
    }

    /** The data of an answer with errno 0, else null. */
    static LiveDataInfo parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errno", -1) != 0) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return null;
            }
            return new Gson().fromJson(data.toString(), LiveDataInfo.class);
        } catch (Exception e) {
            LivingLog.e(TAG, "bad live data: " + e);
            return null;
        }
    }

    /** Forgets the kept channels and tells the held callback, e.g. after the user signed in again. */
    public void reset() {
        channelInfo = null;
        if (resetCallback != null) {
            resetCallback.onReset();
        }
    }

    /** Forgets the kept channels and the held callback (sign-out, fresh start). */
    public void clear() {
        channelInfo = null;
        resetCallback = null;
    }
}
