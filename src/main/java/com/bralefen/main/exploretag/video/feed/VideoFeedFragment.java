/*
 * Shows one video feed group as a two-column staggered grid inside a VideoFeedActivity. The group
 * comes from newInstance and is restored from the fragment arguments in onCreate. onViewCreated
 * wires the list wrapper, adapter, video scheduler, layout manager and a VideoFeedDataLoader that
 * continues from the group's offset. The list reports refresh completion and scroll events to the
 * hosting activity, and feed clicks open the video detail with the current paging state.
 */
package com.bralefen.main.exploretag.video.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralefen.base.BaseFragment;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.exploretag.video.ExploreVideoAdapter;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.video.utils.VideoUtil;
import com.ixvavan.kuaiya.R;

import java.util.Objects;

public class VideoFeedFragment extends BaseFragment {
    private RecyclerListViewWrapper<VideoFeedWithCard, VideoFeedData> listView;
    private VideoFeedInfo feedInfo;
    private StaggeredGridLayoutManager layoutManager;
    private VideoFeedDataLoader dataLoader;
    private ExploreVideoAdapter adapter;

    /**
     * The info is stored both in the arguments and on the field, so getTitle works before onCreate
     * runs, and the Parcel copy takes over after recreation.
     */
    public static VideoFeedFragment newInstance(VideoFeedInfo info) {
        Bundle args = new Bundle();
        args.putParcelable("videoFeedInfo", info);
        VideoFeedFragment fragment = new VideoFeedFragment();
        fragment.setArguments(args);
        fragment.feedInfo = info;
        return fragment;
    }

    public void scrollToTop() {
        if (listView != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public String getTitle() {
        // Called by the pager adapter for tab titles, so it depends on feedInfo already being set.
        return feedInfo.title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedInfo = getArguments().getParcelable("videoFeedInfo");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.am8, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Setup runs once per created view; a recreated view gets its own listView and adapter.
        if (listView != view) {
            // The layout's root view must be a RecyclerListViewWrapper; any other root fails at
            // this cast.
            listView = (RecyclerListViewWrapper<VideoFeedWithCard, VideoFeedData>) view;
            listView.setRefreshCallBack(new RecyclerListViewWrapper.OnRefreshCallBack<VideoFeedWithCard, VideoFeedData>() {
                @Override
                public void onRefreshed(VideoFeedWithCard videoFeedWithCard, boolean b, boolean b1) {
                    // The cast requires the host activity to be a VideoFeedActivity. The finishing
                    // check avoids updating an activity that is closing.
                    VideoFeedActivity parent = (VideoFeedActivity) getActivity();
                    if (parent != null && !parent.isFinishing()) {
                        parent.stopRefresh();
                    }
                }

                @Override
                public void onMoreLoaded(VideoFeedData videoFeedData, boolean b, boolean b1) {

                }
            });
            listView.setHasMore(true);
            RecyclerView recyclerView = listView.getRecyclerView();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    VideoFeedActivity parent = (VideoFeedActivity) getActivity();
                    // Passes every scroll to the activity, which needs a live VideoFeedActivity
                    // host.
                    parent.onListScrolled(recyclerView, dx, dy);
                }
            });
            String name = feedInfo.name;
            adapter = new ExploreVideoAdapter(listView, name, getActivity());
            VideoSchedulerManager videoSchedulerManager = new VideoSchedulerManager(adapter);
            recyclerView.addOnScrollListener(videoSchedulerManager);
            // Two vertical columns. After each layout pass it checks the visible videos, so
            // playback state follows data changes as well as scrolling.
            layoutManager = Objects.requireNonNull(listView).new CleverLoadingStaggeredLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    videoSchedulerManager.checkVisibleVideos(recyclerView);
                }
            };
            ListenerImpl listener = new ListenerImpl(getActivity(), name);
            adapter.setListener(listener);
            if (feedInfo != null) {
                listView.setState(1);
            }
            // Seeds the adapter with the feeds already held in the group, so the grid shows
            // content before any network load.
            adapter.resetFeeds(feedInfo);
            // Starts paging from the group's own offset, so the first loadMore continues after the
            // seeded feeds.
            dataLoader = new VideoFeedDataLoader(name, feedInfo.offset);
            int marginTop = getResources().getDimensionPixelOffset(R.dimen.a6f);
            int marginBottom = getResources().getDimensionPixelOffset(R.dimen.a6c);
            // Bottom margin is passed before top margin, matching the decoration constructor's
            // parameter order.
            ExploreVideoAdapter.ItemDecoration decoration = adapter.new ItemDecoration(marginBottom, marginTop, layoutManager.getSpanCount());
            listView.setupList(layoutManager, adapter, dataLoader, decoration);
        }
    }

    /**
     * Only acts after the view is set up; before that listView is null and the call does nothing.
     */
    public void refreshList() {
        if (listView != null) {
            listView.reloadSilently();
        }
    }

    public class ListenerImpl extends StaggeredFeedViewListenerImpl implements ExploreTagStaggeredAdapter.Listener {

        public ListenerImpl(Context context, String from) {
            super(context, from);
        }

        @Override
        public void onFeedClick(View view, BaseFocusFeed baseFocusFeed) {
            // Passes the clicked feed along with the loader's current offset and the adapter's
            // full feed list to the detail screen.
            VideoUtil.openTopicVideoDetail(VideoFeedFragment.this.getActivity(), baseFocusFeed, feedInfo.name, dataLoader.getOffset(), adapter.getFeedList());
        }

        @Override
        public void onSubCardClick(CardInfo card, int position, CardInfo parent, int arg) {

        }

        @Override
        public void onCardClick(CardInfo card, int position) {

        }
    }
}
