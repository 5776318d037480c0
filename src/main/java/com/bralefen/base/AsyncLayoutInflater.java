package com.bralefen.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Inflates a layout on a worker thread and hands the view over on the main thread, so a big layout
 * does not hold up the screen. A layout that cannot be built off the main thread is built on it.
 */
public class AsyncLayoutInflater {
    public interface OnInflateFinishedListener {
        void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent);
    }

    private final LayoutInflater inflater;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncLayoutInflater(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void inflate(final int resid, @Nullable final ViewGroup parent, @NonNull final OnInflateFinishedListener callback) {
        new Thread(() -> {
            View view;
            try {
                view = inflater.inflate(resid, parent, false);
            } catch (RuntimeException e) {
                view = null;
            }
            final View inflated = view;
            mainHandler.post(() -> callback.onInflateFinished(
                    inflated != null ? inflated : inflater.inflate(resid, parent, false), resid, parent));
        }, "AsyncLayoutInflater").start();
    }
}
