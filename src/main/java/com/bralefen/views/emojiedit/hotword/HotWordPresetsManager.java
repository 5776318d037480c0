package com.bralefen.views.emojiedit.hotword;

import android.app.Activity;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The preset hot words of party rooms (ready-made lines a viewer sends with one tap, and the
 * greeting sent for the user): loaded from the server once and kept, handed to the room through
 * its callback whenever they change.
 */
public class HotWordPresetsManager {

    public interface HotWordPresetsCallback {
        void onHotWordsUpdated(List<Hotword> cache);
    }

    private static final HotWordPresetsManager INSTANCE = new HotWordPresetsManager();

    private final List<Hotword> cache = new ArrayList<>();
    private final Random random = new Random();
    private HotWordPresetsCallback callback;
    private boolean loading;

    public static HotWordPresetsManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(HotWordPresetsCallback callback) {
        this.callback = callback;
        if (callback != null && !cache.isEmpty()) {
            callback.onHotWordsUpdated(new ArrayList<>(cache));
        }
    }

    /** Loads the presets unless they are already kept. */
    public void load() {
        if (cache.isEmpty()) {
            request();
        }
    }

    /** Loads the presets again. */
    public void refresh() {
        request();
    }

    /** After the network came back: loads again unless the page is gone. */
    public void reload(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            request();
        }
    }

    /** One of the presets, picked at random; null when none is kept. */
    public String getHotWord() {
        synchronized (cache) {
            if (cache.isEmpty()) {
                return null;
            }
            return cache.get(random.nextInt(cache.size())).word;
        }
    }

    public void release() {
        callback = null;
    }

    private void request() {
        if (loading) {
            return;
        }
        loading = true;
        ModelRequest<HotwordList> request = new ModelRequest<HotwordList>(HttpConstant.LIVE.HOT_WORD_PRESETS, new ModelRequestListener<HotwordList>() {
            @Override
            public void onAsyncResponse(HotwordList response) {
            }

            @Override
            public void onResponse(HotwordList response) {
                loading = false;
                if (response == null || response.getList() == null) {
                    return;
                }
                synchronized (cache) {
                    cache.clear();
                    cache.addAll(response.getList());
                }
                if (callback != null) {
                    callback.onHotWordsUpdated(new ArrayList<>(cache));
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, HotwordList response) {
                loading = false;
            }
        });
        request.setTargetClass(HotwordList.class);
        HttpClient.addRequest(request);
    }
}
