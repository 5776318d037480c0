package com.qihoo.qchatkit.view;

import android.widget.AbsListView;

import com.qihoo.qchatkit.imageloader.core.ImageLoaderKIT;

/**
 * Pauses the chat kit's image loading while a list is dragged (if pauseOnScroll) or flung (if
 * pauseOnFling) and resumes it when the list comes to rest.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    private final ImageLoaderKIT imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PauseOnScrollListener(ImageLoaderKIT imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
