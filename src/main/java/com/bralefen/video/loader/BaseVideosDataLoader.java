package com.bralefen.video.loader;

import android.os.Parcelable;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpTask;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Base of the loaders that page the videos of the video detail screen: keeps the listener, the
 * running request, whether a load runs and whether the screen is gone. refresh loads the first
 * page (loadFirst) unless a loader does its own refresh; destroy cancels the running request and
 * drops late answers.
 */
public abstract class BaseVideosDataLoader implements VideosDataLoader {

    public interface VideosLoadListener {
        void onVideosLoaded(ArrayList<? extends Parcelable> result);

        void onLoadFailed(String errMsg);

        default void onNoMoreVideos() {
        }
    }

    protected VideosLoadListener loadListener;
    protected HttpTask request;
    private boolean loading;
    private boolean destroyed;

    /** Loads the first page; loaders that page from a first request override it. */
    public void loadFirst() {
    }

    @Override
    public void refresh() {
        loadFirst();
    }

    @Override
    public void setLoadListener(VideosLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** A toast of the string, only for loads the user asked for (canToast). */
    protected void showMessage(boolean canToast, int resId) {
        if (canToast && !destroyed) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(resId));
        }
    }

    /** A toast of the text (the server's message), only for loads the user asked for. */
    protected void showToastText(boolean canToast, String text) {
        if (canToast && !destroyed && !android.text.TextUtils.isEmpty(text)) {
            ToastUtils.showToast(AppEnvLite.getContext(), text);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        loading = false;
        loadListener = null;
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
