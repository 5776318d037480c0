package com.bralefen.detail.gift;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.repeat.RepeatComboBean;
import com.bralefen.detail.gift.model.repeat.Webm;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the combo ("repeat") effect of a gift: a zip with a config.json that names the video of
 * each variant (n = normal, pk, p = party room, f_l / f_p = full screen landscape / portrait) and
 * its size. The file names become paths inside the unpacked folder. Parsed packages are cached by
 * their folder; listeners hear back on the main thread.
 */
public class GiftRepeatManager {

    public interface OnLoadPngListener {
        void onLoadFailed(GiftEffectModel model);

        void onLoadSuccess(GiftEffectModel model, RepeatComboBean bean);
    }

    static final String CONFIG = "config.json";

    private static final GiftRepeatManager instance = new GiftRepeatManager();

    private final Map<String, RepeatComboBean> parsed = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GiftRepeatManager getInstance() {
        return instance;
    }

    private GiftRepeatManager() {
    }

    /** Same as loadRepeatEffect: the frames of a repeat effect are its videos. */
    public void loadRepeatPng(int sceneType, GiftEffectModel model, OnLoadPngListener listener) {
        loadRepeatEffect(sceneType, model, listener);
    }

    /** Downloads (when needed) and parses the model's package; the scene does not change the files. */
    public void loadRepeatEffect(int sceneType, final GiftEffectModel model, final OnLoadPngListener listener) {
        if (model == null || TextUtils.isEmpty(model.url)) {
            deliver(listener, model, null);
            return;
        }
        GiftVideoManager.getInstance().download(model, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onDownloadSuccess(GiftEffectModel m, String path) {
                deliver(listener, model, parse(path));
            }

            @Override
            public void onDownloadFailed(GiftEffectModel m) {
                deliver(listener, model, null);
            }
        });
    }

    /** Puts the package on disk ahead of use; force also drops a cached parse. */
    public void preloadEffect(GiftEffectModel model, boolean force) {
        if (model == null || TextUtils.isEmpty(model.url)) {
            return;
        }
        GiftVideoManager.getInstance().download(model, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onDownloadSuccess(GiftEffectModel m, String path) {
                if (force) {
                    synchronized (parsed) {
                        parsed.remove(path);
                    }
                }
            }

            @Override
            public void onDownloadFailed(GiftEffectModel m) {
            }
        });
    }

    RepeatComboBean parse(String folder) {
        synchronized (parsed) {
            RepeatComboBean cached = parsed.get(folder);
            if (cached != null) {
                return cached;
            }
        }
        File config = new File(folder, CONFIG);
        if (!config.isFile()) {
            return null;
        }
        RepeatComboBean bean;
        try (Reader reader = new InputStreamReader(new FileInputStream(config), "UTF-8")) {
            bean = new Gson().fromJson(reader, RepeatComboBean.class);
        } catch (Exception e) {
            return null;
        }
        if (bean == null) {
            return null;
        }
        resolve(folder, bean.getN());
        resolve(folder, bean.getPk());
        resolve(folder, bean.getP());
        resolve(folder, bean.getF_l());
        resolve(folder, bean.getF_p());
        synchronized (parsed) {
            parsed.put(folder, bean);
        }
        return bean;
    }

    private static void resolve(String folder, Webm webm) {
        if (webm != null && !TextUtils.isEmpty(webm.getName())) {
            webm.setPath(new File(folder, webm.getName()).getAbsolutePath());
        }
    }

    private void deliver(final OnLoadPngListener listener, final GiftEffectModel model, final RepeatComboBean bean) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bean == null) {
                    listener.onLoadFailed(model);
                } else {
                    listener.onLoadSuccess(model, bean);
                }
            }
        });
    }
}
