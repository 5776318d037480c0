/*
 * Loads the focus feed page by page for a refreshable list. loadPage either replays a static
 * FocusData cache that is less than five minutes old or requests a fresh first page. loadMore then
 * requests the next page using the offset and data source saved from the last good response. The
 * cache is static, so every loader instance shares it. cacheData stamps it with the current time,
 * and a replayed entry is cleared when its posted callback runs. First pages reach
 * RefreshCallback.onRefreshed as a wrapper and later pages reach onMoreLoaded as raw FocusData,
 * with (null, false, false) on failure or a null response.
 */
package com.bralefen.main.focus;

import android.os.Parcel;

import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.CollectionUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreFocusDataLoader implements RecyclerListViewWrapper.RefreshListener<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> {
    /**
     * Paging cursor taken from the most recent page, whether cached or fetched. loadMore sends it
     * back together with dataSource.
     */
    private String offset;
    /**
     * One parser shared by every request that createRequest builds.
     */
    private static IParser<FocusData> parser = new FocusData.FocusDataParser();
    private static FocusData cachedData;
    /**
     * Epoch milliseconds when cacheData stored the entry. resetCache sets it to 0, so the interval
     * in getCachedData equals the current time, far past five minutes, and the entry counts as
     * absent.
     */
    private static long cacheTimeMillis;
    private String dataSource;

    static void clearCache() {
        resetCache();
    }

    public static final void cacheData(FocusData cache) {
        cachedData = cache;
        cacheTimeMillis = System.currentTimeMillis();
    }

    private static FocusData getCachedData() {
        long now = System.currentTimeMillis();
        long interval = now - cacheTimeMillis;
        // An entry is valid only when its age is strictly between 0 and 300000 ms. For example,
        // stored at t=1000 and read at t=301000 gives 300000, which is expired. A zero or negative
        // interval (same millisecond, or the clock moved back) also returns null.
        if (interval <= 0 || interval >= 5 * 60 * 1000) {
            return null;
        }
        return cachedData;
    }

    /**
     * Only offset, useOffset and dataSource vary between calls; all the other arguments to
     * RequestUtils.getFocusFeeds are fixed for every focus request.
     */
    public static ModelAdapterRequest<FocusData> createRequest(String offset, boolean useOffset, String dataSource) {
        return RequestUtils.getFocusFeeds(parser, "N", 40, offset, null, "N", 0, useOffset, dataSource);
    }

    private static void resetCache() {
        cachedData = null;
        cacheTimeMillis = 0;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusDataWrapper, FocusData> callback, boolean isRefresh) {
        // On a cache hit the cursor comes from the cached page, so a later loadMore continues
        // after it and no first-page request is sent.
        if (getCachedData() != null) {
            final FocusData cached = getCachedData();
            offset = cached.offset;
            dataSource = cached.data_source;
            // Delivery happens 200 ms later through ThreadUtils, not synchronously. Because the
            // cache is cleared only inside the runnable, another loadPage during those 200 ms
            // still sees the same entry.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onRefreshed(new ExploreFocusDataWrapper(cached), true, cached.more);
                    clearCache();
                    cachedData = null;
                }
            }, 200);
        } else {
            // On a cache miss the cursor is reset before the request. The request passes isRefresh
            // as useOffset with a null offset and an empty data source.
            offset = null;
            dataSource = "";
            ModelAdapterRequest<FocusData> request = createRequest(null, isRefresh, "");
            request.setListener(new ModelRequestListener<FocusData>() {
                @Override
                public void onFailure(HttpError error, int errno, String message, FocusData extraData) {
                    callback.onRefreshed(null, false, false);
                }

                @Override
                public void onResponse(FocusData response) {
                    if (response == null) {
                        callback.onRefreshed(null, false, false);
                    } else {
                        // The cursor changes only on a non-null response. A failure leaves offset
                        // null, as set above.
                        offset = response.offset;
                        dataSource = response.data_source;
                        ExploreFocusDataWrapper wrapper = new ExploreFocusDataWrapper(response);
                        callback.onRefreshed(wrapper, true, response.more);
                    }
                }

                @Override
                public void onAsyncResponse(FocusData response) {
                }
            });
            HttpClient.send(request);
        }
    }

    public String getOffset() {
        return offset;
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusDataWrapper, FocusData> callback) {
        // Uses the cursor saved by the last good page, with useOffset always true. On failure or a
        // null response the cursor is left as it was, so calling again asks for the same page.
        ModelAdapterRequest<FocusData> request = createRequest(offset, true, dataSource);
        request.setListener(new ModelRequestListener<FocusData>() {
            @Override
            public void onFailure(HttpError error, int errno, String message, FocusData extraData) {
                callback.onMoreLoaded(null, false, false);
            }

            @Override
            public void onResponse(FocusData response) {
                if (response == null) {
                    callback.onMoreLoaded(null, false, false);
                } else {
                    offset = response.offset;
                    dataSource = response.data_source;
                    // Later pages go to the callback unwrapped, unlike the first page in loadPage.
                    callback.onMoreLoaded(response, true, response.more);
                }
            }

            @Override
            public void onAsyncResponse(FocusData response) {
            }
        });
        HttpClient.send(request);
    }

    /**
     * Wraps a refreshed page. getFollowings needs a non-null focusData, while isEmpty returns
     * true for null.
     */
    public static class ExploreFocusDataWrapper {

        public ExploreFocusDataWrapper(FocusData focusData) {
            this.focusData = focusData;
        }

        private FocusData focusData;

        public FocusData getFocusData() {
            return focusData;
        }

        public int getFollowings() {
            return focusData.followings;
        }

        public boolean isEmpty() {
            // Empty when the data, its feeds list, or the list contents are missing, so this is
            // safe to call on a wrapper built from null.
            return focusData == null || focusData.feeds == null || focusData.feeds.size() == 0;
        }
    }

    /**
     * Absent keys fall back to the optInt, optBoolean and optString defaults. feeds and rec stay
     * null when their arrays are absent, not empty lists.
     */
    public static class ExploreFocusAndRecommendParser implements IParser<ExploreFocusAndRecommend> {

        @Override
        public ExploreFocusAndRecommend parse(JSONObject object) {
            ExploreFocusAndRecommend result = new ExploreFocusAndRecommend();
            result.followings = object.optInt("followings");
            result.living = object.optInt("living");
            result.offset = object.optString("offset");
            result.more = object.optBoolean("more");
            result.title = object.optString("title");
            JSONArray feeds = object.optJSONArray("feeds");
            if (feeds != null) {
                result.feeds = FeedBeanHelper.parseLiveFeeds(feeds);
            }
            JSONArray recs = object.optJSONArray("rec");
            if (recs != null) {
                result.rec = FeedBeanHelper.parseLiveFeeds(recs);
            }
            return result;
        }
    }

    /**
     * A page that holds both followed feeds and recommended feeds. It is parcelable through
     * BaseStoreData, and its own fields are written after the superclass's fields.
     */
    public static class ExploreFocusAndRecommend extends BaseStoreData {
        private int followings;
        private int living;
        private String offset;
        private boolean more;
        private String title;

        private List<LiveFeed> feeds;
        private List<LiveFeed> rec;

        public void setFollowings(int followings) {
            this.followings = followings;
        }

        public void setLiving(int living) {
            this.living = living;
        }

        public int getFollowings() {
            return followings;
        }

        public int getLiving() {
            return living;
        }

        public String getOffset() {
            return offset;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public boolean isMore() {
            return more;
        }

        public void setMore(boolean more) {
            this.more = more;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<LiveFeed> getFeeds() {
            return feeds;
        }

        public void setFeeds(List<LiveFeed> feeds) {
            this.feeds = feeds;
        }

        public List<LiveFeed> getRec() {
            return rec;
        }

        public void setRec(List<LiveFeed> rec) {
            this.rec = rec;
        }

        /**
         * Empty only when both lists are empty by CollectionUtils.isEmpty, so a page with only
         * recommendations is not empty.
         */
        public boolean isEmpty() {
            return CollectionUtils.isEmpty(feeds) && CollectionUtils.isEmpty(rec);
        }

        public static final Creator<ExploreFocusAndRecommend> CREATOR = new Creator<ExploreFocusAndRecommend>() {
            @Override
            public ExploreFocusAndRecommend createFromParcel(Parcel source) {
                return new ExploreFocusAndRecommend(source);
            }

            @Override
            public ExploreFocusAndRecommend[] newArray(int size) {
                return new ExploreFocusAndRecommend[size];
            }
        };

        public ExploreFocusAndRecommend() {

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, after super(in) has
         * consumed the BaseStoreData fields. A field added to one method must go at the same
         * position in the other. more travels as a byte, where any non-zero value reads as true.
         */
        protected ExploreFocusAndRecommend(Parcel in) {
            super(in);
            followings = in.readInt();
            living = in.readInt();
            offset = in.readString();
            more = in.readByte() != 0;
            title = in.readString();
            feeds = in.createTypedArrayList(LiveFeed.CREATOR);
            rec = in.createTypedArrayList(LiveFeed.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The superclass is written first to match the super(in) call that starts the Parcel
            // constructor.
            super.writeToParcel(dest, flags);
            dest.writeInt(this.followings);
            dest.writeInt(this.living);
            dest.writeString(this.offset);
            dest.writeByte(this.more ? (byte) 1 : (byte) 0);
            dest.writeString(this.title);
            dest.writeTypedList(this.feeds);
            dest.writeTypedList(this.rec);
        }
    }
}
