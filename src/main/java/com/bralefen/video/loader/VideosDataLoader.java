/*
 * Contract for video loaders: paging, refresh, listener registration, teardown.
 */
package com.bralefen.video.loader;

public interface VideosDataLoader {
    void loadMore();

    void refresh();

    void setLoadListener(BaseVideosDataLoader.VideosLoadListener loadListener);

    void destroy();
}
