/*
 * The loader starts with the offset and more-flag of the feed already on screen, and setLocation
 * should be called before loadMore. Each loadMore sends one request with the offset, the page
 * size, the video data mode and the coordinates, marks loading, and keeps the request in the base
 * class's field. The answer moves offset and hasMore forward and passes only the short video feeds
 * to loadListener. refresh does nothing, so this loader only goes forward.
 */
package com.bralefen.main.nearby.dynamic;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.video.loader.BaseVideosDataLoader;

import java.util.ArrayList;

/**
 * Pages the short videos posted near the user (nearby video feeds around the location given), for
 * the video detail screen opened from the nearby dynamics.
 */
public class NearByDynamicDataLoader extends BaseVideosDataLoader {

    private static final int PAGE_SIZE = 20;
    /** Feed type of a short video. */
    private static final int TYPE_VIDEO = 4;

    private String offset;
    private boolean hasMore;
    /**
     * The coordinates are 0 until setLocation is called, and they are sent as they are.
     */
    private double latitude;
    private double longitude;

    public NearByDynamicDataLoader(String offset, boolean hasMore) {
        this.offset = offset;
        this.hasMore = hasMore;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void loadMore() {
        // No request goes out while one is running, after destroy, or once the server has said
        // there is no more.
        if (!hasMore || isLoading() || isDestroyed()) {
            return;
        }
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(HttpConstant.Nearby.VIDEO_FEEDS, new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FocusData response) {
                // loading is cleared first, so a later loadMore can try again.
                setLoading(false);
                if (!isDestroyed() && loadListener != null) {
                    loadListener.onLoadFailed(errmsg);
                }
            }

            @Override
            public void onResponse(FocusData response) {
                setLoading(false);
                // A null answer leaves offset and hasMore as they were.
                if (isDestroyed() || response == null) {
                    return;
                }
                // Paging state is updated before filtering, so a page with no video feeds still
                // moves the offset forward.
                hasMore = response.more;
                offset = response.offset;
                ArrayList<BaseFeed> videos = new ArrayList<>();
                if (response.feeds != null) {
                    for (BaseFeed feed : response.feeds) {
                        if (feed != null && feed.type == TYPE_VIDEO) {
                            videos.add(feed);
                        }
                    }
                }
                if (loadListener == null) {
                    return;
                }
                // A page with no videos is reported as no more videos, even when hasMore stays
                // true.
                if (videos.isEmpty()) {
                    loadListener.onNoMoreVideos();
                } else {
                    loadListener.onVideosLoaded(videos);
                }
            }
        }, new FocusData.FocusDataParser());
        // A null offset is sent as an empty string.
        request.addGetParameter("offset", offset == null ? "" : offset);
        request.addGetParameter("num", String.valueOf(PAGE_SIZE));
        request.addGetParameter("data_mode", "video");
        // The double goes out through String.valueOf. For example, 39.9 is sent as "39.9".
        request.addGetParameter("lat", String.valueOf(latitude));
        request.addGetParameter("lng", String.valueOf(longitude));
        // loading is set before execute, so a second loadMore right after this one stops at the
        // isLoading check.
        setLoading(true);
        this.request = HttpClient.execute(request);
    }
}
