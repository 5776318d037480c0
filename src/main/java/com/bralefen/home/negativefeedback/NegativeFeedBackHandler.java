package com.bralefen.home.negativefeedback;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.home.notlike.NotLikeParams;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.main.exploretag.hot.ExploreHotGridAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.Response;

/**
 * "Not like" in the hot grid: the feed leaves the list at once. When more pages exist, the next
 * one is loaded to fill the gap and the report waits for it (pending): if the loaded feeds hold
 * the disliked feed again, that copy is dropped; either way the report is then posted.
 */
public class NegativeFeedBackHandler {

    private final ExploreHotGridAdapter adapter;
    private final LoadHelper loadHelper;
    private final PostNotLikeUseCase useCase;
    private final List<BaseFeed> feeds = new ArrayList<>();
    private BaseFeed pending;
    private boolean loading;

    public NegativeFeedBackHandler(ExploreHotGridAdapter adapter, LoadHelper loadHelper, PostNotLikeUseCase useCase) {
        this.adapter = adapter;
        this.loadHelper = loadHelper;
        this.useCase = useCase;
    }

    public boolean hasPending() {
        return pending != null;
    }

    public void setFeeds(List<BaseFeed> list) {
        feeds.clear();
        if (list != null) {
            feeds.addAll(list);
        }
    }

    /** The load that was waited for has ended. */
    public void onLoaded() {
        loading = false;
    }

    public void onNotLike(int position, Function1<Either<? extends Failure, Response>, Unit> onResult) {
        BaseFeed feed = adapter.removeFeedAt(position);
        if (feed == null) {
            return;
        }
        feeds.remove(feed);
        if (pending != null) {
            postPending(onResult);
        }
        pending = feed;
        if (!loading && loadHelper.hasMore()) {
            loading = true;
            loadHelper.loadMore();
        } else if (!loading) {
            postPending(onResult);
        }
    }

    /** The copy of the pending feed among the loaded ones (the report is posted), or null. */
    public BaseFeed matchPendingFeed(List<BaseFeed> loaded, Function1<Either<? extends Failure, Response>, Unit> onResult) {
        if (pending == null || loaded == null) {
            return null;
        }
        String id = pending.relateid;
        for (BaseFeed feed : loaded) {
            if (feed != null && id != null && id.equals(feed.relateid)) {
                postPending(onResult);
                return feed;
            }
        }
        return null;
    }

    public void postPending(final Function1<Either<? extends Failure, Response>, Unit> onResult) {
        BaseFeed feed = pending;
        pending = null;
        if (feed == null) {
            return;
        }
        String authorId = feed instanceof BaseFocusFeed && ((BaseFocusFeed) feed).author != null
                ? ((BaseFocusFeed) feed).author.uid : null;
        useCase.execute(new NotLikeParams(feed.relateid, authorId), new Function1<Either<? extends Failure, ? extends Response>, Unit>() {
            @Override
            public Unit invoke(Either<? extends Failure, ? extends Response> result) {
                @SuppressWarnings("unchecked")
                Either<? extends Failure, Response> either = (Either<? extends Failure, Response>) result;
                return onResult.invoke(either);
            }
        });
    }
}
