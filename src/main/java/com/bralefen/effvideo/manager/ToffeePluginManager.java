package com.bralefen.effvideo.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideo.edit.callback.ILocalVideoControlListener;
import com.bralefen.manager.PreferenceManagerLite;
import com.dalvalor.manager.ToffeeLocalVideoControlManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * Host side of the short-video (Toffee) plugin. The plugin is allowed by the cloud switch
 * "enable_toffee_plugin" (on by default) unless the phone is on the plugin black list; its code is
 * in the app (com.dalvalor), so loading it fetches nothing. Publish jobs are handed to the plugin
 * only while it is loaded; otherwise they are refused (false). A kept video opens in the plugin's
 * editor.
 */
public class ToffeePluginManager {

    private static final ToffeePluginManager INSTANCE = new ToffeePluginManager();

    private volatile boolean loaded;

    public static ToffeePluginManager getInstance() {
        return INSTANCE;
    }

    /** Whether the cloud switch allows the plugin on this phone. */
    boolean isEnabled() {
        return PreferenceManagerLite.getInt("enable_toffee_plugin", 1) == 1 && !BlackWhiteList.isInList();
    }

    /** Whether the file at path is a plugin package: an archive with code in it. */
    public boolean checkPlugin(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry("classes.dex") != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Loads the plugin when allowed (its code is in the app); tells whether it is loaded. */
    public synchronized boolean load(Context context) {
        if (!loaded) {
            loaded = isEnabled();
        }
        return loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Opens a kept video (its id, title, labels and source) again in the plugin's editor. */
    public boolean startEditVideo(String videoId, String title, ArrayList<String> labels, String from,
                                  boolean goFocus, boolean hideUpload) {
        ToffeeLocalVideoControlManager.getInstance().startEditVideo(videoId, title, labels, from, goFocus, hideUpload);
        return true;
    }

    /**
     * Hands a video to the plugin's publish preparation; a refusal (plugin not loaded, no video, no
     * plugin page) reaches the listener as a failure.
     */
    public boolean prepareVideo(String path, ILocalVideoControlListener listener) {
        return handOver(ToffeePluginUtil.PAGE_PREPARE, path, null, null, listener);
    }

    /** Hands a video, its cover and pieces to the plugin's composer. */
    public boolean composeVideo(String videoPath, String coverPath, ArrayList<String> paths, ILocalVideoControlListener listener) {
        return handOver(ToffeePluginUtil.PAGE_COMPOSE, videoPath, coverPath, paths, listener);
    }

    private boolean handOver(int page, String videoPath, String coverPath, ArrayList<String> paths, ILocalVideoControlListener listener) {
        String error = null;
        if (!loaded) {
            error = "plugin not loaded";
        } else if (TextUtils.isEmpty(videoPath)) {
            error = "no video";
        } else if (!ToffeePluginUtil.startPluginPage(AppEnvLite.getContext(), page,
                ToffeePluginUtil.pageExtras(videoPath, coverPath, paths))) {
            error = "plugin page missing";
        }
        if (error == null) {
            return true;
        }
        if (listener != null) {
            listener.onFailed(error, -1, 0);
        }
        return false;
    }
}
