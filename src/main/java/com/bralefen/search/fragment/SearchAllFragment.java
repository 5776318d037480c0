/*
 * Runs the combined "all" search tab. It sends one request for a keyword and binds the returned
 * SearchAllInfo into six sections: users, lives, public rooms, groups, topics and feeds. search()
 * decides whether to request at all. requestSearch() drops any reply whose keyword no longer
 * matches the current one, then stores the result in searchInfo and calls bindResults(), which
 * runs each section binder in turn and shows the empty view if none of them found data. Each
 * section's "more" control asks controlListener to switch to a dedicated tab. Feed edits posted on
 * the event bus are pushed into the feed adapter while the fragment exists.
 */
package com.bralefen.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoiceFeed;
import com.bralefen.bean.feed.WebDynamicFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.search.SearchActivity;
import com.bralefen.search.bean.SearchAllInfo;
import com.bralefen.search.view.SearchAllUserItemView;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.share.ShareToHJActivity;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.download.DownloadVideoDialog;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedActivityListener;
import com.bralefen.video.widget.FeedCommentDialogFragment;
import com.bralefen.view.FlowLayout;
import com.bralefen.views.recyclerview.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchAllFragment extends BaseSearchFragment {

    //Users
    private RelativeLayout userLayout = null;
    private LinearLayout userContainer = null;
    private ImageView userMoreButton = null;

    /**
     * Latest result for the current keyword. It is cleared when a new search starts, when the
     * request fails and when the result has nothing to show, and search() treats null as a reason
     * to request again.
     */
    private SearchAllInfo searchInfo = null;
    /**
     * Reset to true at the start of each bindResults() pass; any section binder that finds data
     * sets it to false.
     */
    private boolean empty = true;

    //Public Rooms
    private RelativeLayout publicRoomLayout;
    private RecyclerView publicRoomList;
    private MorePublicRoomFragment.MorePublicRoomAdapter publicRoomAdapter;
    private ImageView publicRoomMoreButton;

    //Groups
    private RelativeLayout groupLayout;
    private RecyclerView groupList;
    private MoreGroupFragment.MoreGroupAdapter groupAdapter;
    private ImageView groupMoreButton;

    private RelativeLayout topicLayout;
    private ImageView topicMoreButton;
    private FlowLayout topicFlowLayout;

    private RelativeLayout liveLayout;
    private RecyclerView liveList;
    private MoreLiveFragment.MoreLiveRoomAdapter liveAdapter;
    private ImageView liveMoreButton;

    private RelativeLayout feedLayout;
    private RecyclerView feedList;
    // feed列表使用的layoutManager
    private GridLayoutManager feedLayoutManager;
    private MoreFeedFragment.MorePublicRoomAdapter feedAdapter;
    private ImageView feedMoreButton;
    /**
     * Set only when the host activity implements FeedActivityListener; feed actions and voice-feed
     * likes are forwarded to it.
     */
    private FeedActivityListener feedActivityListener;
    /**
     * One comment dialog is kept and reused across clicks by updating its arguments; onDestroyView
     * dismisses it and drops it, so the next click builds a new one.
     */
    private FeedCommentDialogFragment commentDialog;
    private FeedMorePopupMenu feedMorePopupMenu;

    private VideoDeletePopupMenu.DeleteVideoListener deleteVideoListener;
    private FeedMorePopupMenu.OnStickyListener stickyListener;
    private LinearFeedListener feedListener;

    /**
     * Builds one topic chip for the flow layout: 28dp high, wrapping its text, with 8dp right and
     * bottom margins, 14dp horizontal padding and a single line ellipsized at the end. Returns
     * null when context is null, and callers skip null chips.
     */
    public static TextView createTopicView(String topic, Context context) {
        if (context == null)
            return null;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(28.0f));
        layoutParams.rightMargin = DisplayUtils.dp2px(8.0f);
        layoutParams.bottomMargin = DisplayUtils.dp2px(8.0f);
        TextView result = new TextView(context);
        result.setGravity(Gravity.CENTER_VERTICAL);
        result.setBackgroundResource(com.qihoo.qchatkit.R.drawable.bg_search_radius_14_color_ffffff);
        result.setSingleLine(true);
        result.setEllipsize(TextUtils.TruncateAt.END);
        result.setPadding(DisplayUtils.dp2px(14.0f), 0, DisplayUtils.dp2px(14.0f), 0);
        result.setTextColor(context.getResources().getColor(com.qihoo.qchatkit.R.color.color_T4));
        result.setText(topic);
        result.setLayoutParams(layoutParams);
        return result;
    }

    /**
     * Passed to the live adapter; every callback has an empty body, so events the adapter reports
     * through this listener trigger no action in this fragment.
     */
    private StaggeredViewListener staggeredListener = new StaggeredViewListener() {

        @Override
        public void onCityIconClick(CityIconManager.CityIconBean cityIconBean, boolean isSelected) {

        }

        @Override
        public void onFeedLongClick(View view, BaseFocusFeed feed) {

        }

        @Override
        public void onFeedClick(View view, BaseFocusFeed feed) {

        }

        @Override
        public void onGroupClick(View view, BaseFeed feed, String groupId) {

        }

        @Override
        public void onLiveClick(View view, BaseFocusFeed feed, String sinkFrom, boolean isHorizontal) {

        }

        @Override
        public void onActivityClick(View view, ActivityInfo activityInfo, String from) {

        }

        @Override
        public void onFeedShow(View view, BaseFeed feed) {

        }

        @Override
        public void onAuthorClick(View feedView, BaseFocusFeed feed, AuchorBean auchor) {

        }

        @Override
        public void onItemClick(View view, BaseFeed feed) {

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.ixvavan.kuaiya.R.layout.agl, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is longer than the view's life, so
        // the event handler must cope with a feed adapter that is not built yet.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the list it scrolls; clearing the
        // reference makes onCommentClick create a fresh one.
        if (commentDialog != null) {
            commentDialog.dismiss();
            commentDialog = null;
        }
    }

    /**
     * Receives changed feeds on the main thread and lets the feed adapter update its matching
     * item. The null check covers events that arrive before the first bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseFocusFeed item) {
        if (feedAdapter != null) {
            feedAdapter.updateFeed(item);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // The instanceof test is false for a null activity, so the listener stays null unless the
        // host implements the interface.
        if (activity != null&& activity instanceof FeedActivityListener) {
            feedActivityListener = (FeedActivityListener) activity;
        }
        // When the view is recreated while results are still held and the tab is visible, the
        // stored result is bound again without a new request.
        if (!hidden) {
            if (searchInfo != null) {
                bindResults();
            }
        }
    }

    private void bindResults() {
        // A reply can arrive after the view is gone, and binding would then look up views that no
        // longer exist.
        if (viewDestroyed) {
            return;
        }
        // Each binder only ever clears this flag, so it must be reset here, or a previous
        // non-empty result would hide an empty one.
        empty = true;
        bindUsers();
        bindLives();
        bindPublicRooms();
        bindGroups();
        // Topics also set empty to false, so a result holding only topics is shown and kept.
        bindTopics();
        bindFeeds();

        // Dropping an empty result makes search() request again for the same keyword the next time
        // it runs while visible.
        if (empty) {
           showEmptyView();
            //Clear temp data
            searchInfo = null;
        } else {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_content", "type", "all");
        }
    }

    private void bindFeeds() {
        // The feed listeners are built on the first call only and reused on every later bind.
        initListeners();
        feedLayout = (RelativeLayout) findView(com.ixvavan.kuaiya.R.id.d2w);
        feedMoreButton = (ImageView) findView(com.ixvavan.kuaiya.R.id.dde);
        feedList = (RecyclerView) findView(com.ixvavan.kuaiya.R.id.d19);
        // A new adapter and layout manager are built on every bind; feedLayoutManager is read
        // later by the comment scroll logic, so it always refers to the list's current manager.
        feedAdapter = new MoreFeedFragment.MorePublicRoomAdapter(keyword, feedListener);
        feedLayoutManager = new GridLayoutManager(feedList.getContext(), 1);
        feedLayoutManager.setOrientation(RecyclerView.VERTICAL);
        feedLayoutManager.setSmoothScrollbarEnabled(true);
        feedLayoutManager.setAutoMeasureEnabled(true);
        feedList.setHasFixedSize(true);
        feedList.setNestedScrollingEnabled(false);
        feedList.setLayoutManager(feedLayoutManager);
        // The RecyclerView survives rebinding, so this check stops a second 10dp spacing
        // decoration from stacking on top of the first.
        if (feedList.getItemDecorationCount() == 0) {
            feedList.addItemDecoration(new GridItemDecoration(0, DisplayUtils.dp2px(10f)));
        }
        feedList.setAdapter(feedAdapter);
        VideoAutoPlayController controller = new VideoAutoPlayController();
        // Removing earlier listeners leaves exactly one auto-play controller on the list after
        // repeated binds.
        feedList.clearOnScrollListeners();
        feedList.addOnScrollListener(controller);
        // Recycled holders are forwarded to the same controller so it can react when a feed row
        // leaves the screen.
        feedList.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                controller.onViewRecycled(holder);
            }
        });
        // The feed section is shown only for a non-null, non-empty feed list; "0" is passed
        // through to the adapter unchanged.
        if (this.searchInfo != null && this.searchInfo.feeds != null && this.searchInfo.feeds.size() > 0) {
            empty = false;
            feedLayout.setVisibility(View.VISIBLE);
            feedAdapter.setFeeds(this.searchInfo.feeds, keyword, "0");
            feedMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlListener != null) {
                        // The feed section's more button switches to tab 6; the other sections use
                        // 1 to 5 in the same way.
                        controlListener.switchTab(6);
                    }
                }
            });
        } else {
            feedLayout.setVisibility(View.GONE);
        }
    }

    private void bindGroups() {
        groupLayout = (RelativeLayout) findView(com.ixvavan.kuaiya.R.id.d2z);
        groupMoreButton = (ImageView) findView(com.ixvavan.kuaiya.R.id.ddf);

        groupList = (RecyclerView) findView(com.ixvavan.kuaiya.R.id.d1_);
        // The true flag is passed only from this combined tab; the group section switches to tab
        // 4.
        groupAdapter = new MoreGroupFragment.MoreGroupAdapter(this.keyword, true);
        LinearLayoutManager manager = new LinearLayoutManager(
                groupList.getContext());
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        groupList.setHasFixedSize(true);
        groupList.setNestedScrollingEnabled(false);
        groupList.setLayoutManager(manager);
        groupList.setAdapter(groupAdapter);


        if (this.searchInfo != null && this.searchInfo.groups != null && this.searchInfo.groups.size() > 0) {
            empty = false;
            groupLayout.setVisibility(View.VISIBLE);
            groupAdapter.updateGroups(this.searchInfo.groups, keyword);
            groupMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlListener != null) {
                        controlListener.switchTab(4);
                    }
                }
            });
        } else {
            groupLayout.setVisibility(View.GONE);
        }

    }

    private void bindTopics() {
        // Views are looked up again on every bind, so the fields always point at the current view
        // hierarchy.
        topicLayout = (RelativeLayout) findView(com.ixvavan.kuaiya.R.id.d3p);
        topicMoreButton = (ImageView) findView(com.ixvavan.kuaiya.R.id.ddi);
        topicFlowLayout = (FlowLayout) findView(com.ixvavan.kuaiya.R.id.de4);

        if (this.searchInfo != null && this.searchInfo.topics != null && this.searchInfo.topics.size() > 0) {
            empty = false;
            topicLayout.setVisibility(View.VISIBLE);
            // Clearing the old chips before adding new ones stops topics from piling up across
            // searches; the flow layout shows at most two lines of chips.
            if (topicFlowLayout != null) {
                topicFlowLayout.removeAllViews();
                topicFlowLayout.setMaxLines(2);
            }
            for (int j = 0; j < this.searchInfo.topics.size(); j++) {
                final TextView topicView = createTopicView(this.searchInfo.topics.get(j),
                        this.context);
                if (topicView != null) {
                    topicFlowLayout.addView(topicView);
                    final int index = j;
                    // The click handler captures the index instead of the text and reads
                    // searchInfo again at click time, so a later search that replaces or clears
                    // the result cannot cause an out-of-range read.
                    topicView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (searchInfo != null
                                    && searchInfo.topics != null
                                    && index < searchInfo.topics.size()) {
                                String topic = searchInfo.topics.get(index);
                                // Only topics longer than one character open the hot-feeds route;
                                // the first "#" is removed and the rest is URL-encoded into the
                                // tag, so "#travel" is sent as "travel".
                                if (topic != null && topic.length() > 1) {
                                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_detail_click", "tab", "all", "type", "detail_topic");
                                    (JumpUtils.H5Inner.of("app://router.example/goto/hotfeeds?tag=" + Uri.encode(topic.replaceFirst("#", "")))).start(v.getContext());
                                }
                            }
                        }
                    });
                }
            }

            // Switches to the topic tab, number 5.
            topicMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlListener != null) {
                        controlListener.switchTab(5);
                    }
                }
            });
        } else {
            topicLayout.setVisibility(View.GONE);
        }
    }

    private void bindLives() {

        liveLayout = (RelativeLayout) findView(com.ixvavan.kuaiya.R.id.d31);
        liveMoreButton = (ImageView) findView(com.ixvavan.kuaiya.R.id.ddg);

        liveList = (RecyclerView) findView(com.ixvavan.kuaiya.R.id.d1a);
        // The live adapter is marked as serving the all tab, and its item events go to
        // staggeredListener.
        liveAdapter = new MoreLiveFragment.MoreLiveRoomAdapter(keyword, staggeredListener);
        liveAdapter.setAllTab(true);
        // Two columns with 5dp and 10dp gaps; the spacing decoration is added only once per list,
        // for the same reason as in the feed section.
        GridLayoutManager manager = new GridLayoutManager(liveList.getContext(),
                2);
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        liveList.setHasFixedSize(true);
        liveList.setNestedScrollingEnabled(false);
        liveList.setLayoutManager(manager);
        if (liveList.getItemDecorationCount() == 0) {
            liveList.addItemDecoration(new GridItemDecoration(
                    DisplayUtils.dp2px(5f), DisplayUtils.dp2px(10f)));
        }
        liveList.setAdapter(liveAdapter);
        // A fresh list that holds at most the first two lives, so the section fills a single row
        // of the two-column grid.
        List<BaseFocusFeed> allLive = new ArrayList<>();
        if (this.searchInfo != null && this.searchInfo.lives != null && this.searchInfo.lives.size() > 0) {
            empty = false;
            liveLayout.setVisibility(View.VISIBLE);

            // The loop stops at index 2 or at the end of the list; for 5 lives it copies items 0
            // and 1, and for 1 live it copies only item 0.
            for (int i = 0; i < this.searchInfo.lives.size() && i != 2; i++) {
                allLive.add(this.searchInfo.lives.get(i));
            }
            liveAdapter.updateFeeds(allLive, keyword, "0");

            liveMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlListener != null) {
                        controlListener.switchTab(2);
                    }
                }
            });
        } else {
            liveLayout.setVisibility(View.GONE);
        }
    }

    private void bindPublicRooms() {
        publicRoomLayout = (RelativeLayout) findView(com.ixvavan.kuaiya.R.id.d3c);
        publicRoomMoreButton = (ImageView) findView(com.ixvavan.kuaiya.R.id.ddh);
        publicRoomList = (RecyclerView) findView(com.ixvavan.kuaiya.R.id.d1b);
        // The true flag is passed only from this tab, and the room adapter also receives
        // controlListener so its rows can reach the tab host.
        publicRoomAdapter = new MorePublicRoomFragment.MorePublicRoomAdapter(this.keyword, true);
        LinearLayoutManager manager = new LinearLayoutManager(
                publicRoomList.getContext());
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        publicRoomList.setHasFixedSize(true);
        publicRoomList.setNestedScrollingEnabled(false);
        publicRoomList.setLayoutManager(manager);
        publicRoomList.setAdapter(publicRoomAdapter);


        if (this.searchInfo != null && this.searchInfo.publicrooms != null && this.searchInfo.publicrooms.size() > 0) {
            empty = false;
            publicRoomLayout.setVisibility(View.VISIBLE);
            publicRoomAdapter.setRooms(this.searchInfo.publicrooms, keyword);
            publicRoomAdapter.setControlListener(controlListener);
            publicRoomMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlListener != null) {
                        controlListener.switchTab(3);
                    }
                }
            });
        } else {
            publicRoomLayout.setVisibility(View.GONE);
        }
    }

    private void bindUsers() {
        // Falls back to the activity when no context has been set yet, because the user item views
        // below need one to be built.
        if (context == null) {
            context = getActivity();
        }
        userLayout = (RelativeLayout) findView(com.ixvavan.kuaiya.R.id.d3q);
        userMoreButton = (ImageView) findView(com.ixvavan.kuaiya.R.id.ddj);
        userContainer = (LinearLayout) findView(com.ixvavan.kuaiya.R.id.bsx);
        // Removes the rows of a previous bind so user views are never duplicated.
        userContainer.removeAllViews();
        if (this.searchInfo != null && this.searchInfo.users != null && this.searchInfo.users.size() > 0) {
            empty = false;
            userLayout.setVisibility(View.VISIBLE);

            // Shows at most ten users; a null entry is skipped but still uses up one of the ten
            // slots, so fewer rows can appear.
            for (int i = 0; i < this.searchInfo.users.size() && i != 10; i++) {
                AuchorBean user = this.searchInfo.users.get(i);
                if (user != null) {
                    SearchAllUserItemView userItemView = new SearchAllUserItemView(
                            context);
                    userItemView.setUser(user);
                    userItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks do nothing while controlListener is null, even though the
                            // navigation itself does not use it.
                            if (controlListener != null) {
                                if (v != null) {
                                    if (v instanceof SearchAllUserItemView) {
                                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_detail_click", "tab", "all", "type", "detail_user");
                                        AuchorBean user = ((SearchAllUserItemView) v).getUser();
                                        if (user != null) {
                                            // A non-zero living value opens the user's live room;
                                            // otherwise the personal page opens with source
                                            // "search".
                                            if (user != null && user.living != 0) {
                                                SearchActivity.openLive(v.getContext(), user.uid, "", "search");
                                            } else {
                                                PersonalActivity.start(v.getContext(), user.uid, "search", 0);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    userContainer.addView(userItemView);
                }
            }
            // The trailing "more" item depends on the full list size, not on the rows added: 12
            // users give 10 rows plus the more item, 9 users give 9 rows and no more item.
            if (this.searchInfo.users.size() >= 10) {
                SearchAllUserItemView userItemView = new SearchAllUserItemView(
                        context);
                userItemView.setMoreItem(true);
                userItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (controlListener != null) {
                            controlListener.switchTab(1);
                        }
                    }
                });
                userContainer.addView(userItemView);
            }
            userMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlListener != null) {
                        controlListener.switchTab(1);
                    }
                }
            });
        } else {
            userLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updatePublicRooms(String reserverRid, boolean collected) {
        if (publicRoomAdapter != null) {
            publicRoomAdapter.updateCollectState(reserverRid, collected);
        }
    }

    @Override
    public void search(String keyword) {
        // A request is sent when the keyword changes, when no result is held and the tab is
        // visible, or when a refresh is pending; the keyword must not be null because equals is
        // called on it.
        if (!keyword.equals(this.keyword) || (searchInfo == null && !hidden) || needRefresh) {
            // The old result is cleared and the keyword is stored before the request, so any reply
            // for an earlier keyword fails the match check in requestSearch.
            searchInfo = null;
            this.keyword = keyword;
            needRefresh = false;
            requestSearch(keyword);
        }
    }

    @Override
    public void updateUsers(String uid, boolean collected) {
        // Every child that is a SearchAllUserItemView, including the trailing more item, is asked
        // to update its follow state for the given uid.
        if (userContainer != null  && userContainer.getChildCount() > 0) {
            for (int i = 0; i < userContainer.getChildCount(); i++) {
                View child = userContainer.getChildAt(i);
                if (child instanceof SearchAllUserItemView) {
                    ((SearchAllUserItemView) child).updateFollowState(uid, collected);
                }
            }
        }
    }

    private void initListeners() {
        // Each listener is created only once per fragment instance, and every later bind reuses
        // it; the feed listener reads feedList, feedLayoutManager and feedAdapter when it runs, so
        // it always acts on the current objects.
        if(feedListener == null){
            feedListener = new LinearFeedListenerImpl("search", "search", "personal_home") {

                private ContentShareMenu shareMenu;
                private DownloadVideoDialog downloadDialog;

                // Does nothing unless the item, the view, the real feed and its author are all
                // present.
                private void shareFeed(BaseFocusFeed item, View v) {
                    if (item == null || v == null) {
                        return;
                    }
                    BaseFocusFeed f = item.getRealFeed();
                    if (f == null || f.author == null) {
                        return;
                    }
                    // Web dynamic feeds are shared through ShareToHJActivity with their image
                    // (when h5Info exists) and relateid, and skip the share menu.
                    if (f instanceof WebDynamicFeed) {
                        ShareHJBean shareBean = new ShareHJBean();
                        if (((WebDynamicFeed) f).h5Info != null) {
                            shareBean.picPath = ((WebDynamicFeed) f).h5Info.image;
                        }
                        shareBean.relateId = f.relateid;
                        ShareToHJActivity.startFromContext(v.getContext(), shareBean);
                        return;
                    }
                    // The share menu is built once, using shareSource or, when that is empty,
                    // source; later shares reuse it and only prepare new content.
                    if (shareMenu == null) {
                        shareMenu = new ContentShareMenu(v.getContext(), TextUtils.isEmpty(shareSource) ? source : shareSource);
                    }
                    shareMenu.prepareShareWithFlag(f.type, f, f.author.getUid(),
                            f.author.getVerifiedName(), f.author, item.isForwardMultiImage());
                    shareMenu.setDownloadListener(downloadListener);
                    shareMenu.show2();
                }

                // Starts a download only when a share menu exists and the feed it last prepared is
                // a VideoFeed; the dialog is built once from the menu's context.
                private void downloadVideo() {
                    if (shareMenu != null) {
                        if (downloadDialog == null) {
                            downloadDialog = new DownloadVideoDialog(shareMenu.context);
                        }
                        if (shareMenu.feed instanceof VideoFeed) {
                            VideoFeed videoFeed = (VideoFeed) shareMenu.feed;
                            downloadDialog.startDownload(videoFeed);
                        }
                    }
                }

                private ContentShareMenu.DownloadVideoListener downloadListener = new ContentShareMenu.DownloadVideoListener() {

                    @Override
                    public void onDownloadClick() {
                        downloadVideo();
                    }
                };

                // Scrolls by the negated distance, which undoes the move made when the comment
                // dialog opened.
                private void scrollListBy(int dy) {
                    feedList.smoothScrollBy(0, -dy);
                }

                private void shareFromMore(BaseFocusFeed item, View v) {
                    shareFeed(item, v);
                }

                @Override
                public void onFeedClick(BaseFocusFeed item, View v) {
                    // Opens the real feed behind the item, which is used for forwarded posts, with
                    // "search" as both source fields.
                    ActivityJumpUtils.jumpFocuse(item.getRealFeed(), v.getContext(), "search", "search", -1, null);
                }

                @Override
                public void onFeedAction(@NotNull BaseFocusFeed item, @Nullable View v) {
                    // Feed actions are handled by the host activity; they are dropped when the
                    // host does not implement FeedActivityListener.
                    if (feedActivityListener != null) {
                        feedActivityListener.onFeedAction(item, v);
                    }
                }

                @Override
                public void onSayHiClick(BaseFocusFeed feed, View v) {
                    super.onSayHiClick(feed, v);
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_post_click", "tab", "all", "type", "sayhi_click");
                }

                @Override
                public void onAuthorClick(BaseFocusFeed feed, AuchorBean author, View v) {
                    super.onAuthorClick(feed, author, v);
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_post_click", "tab", "all", "type", "profile_view");
                }

                @Override
                public void onMoreClick(BaseFocusFeed item, View v) {
                    // The popup is created once with the delete and sticky listeners, which
                    // initListeners sets up before the first click can happen.
                    if (feedMorePopupMenu == null) {
                        feedMorePopupMenu = new FeedMorePopupMenu();
                        feedMorePopupMenu.setDeleteVideoListener(deleteVideoListener);
                        feedMorePopupMenu.setOnStickyListener(stickyListener);
                    }
                    // The share action is replaced on every click so it shares the item that
                    // opened the popup, not one from an earlier click.
                    feedMorePopupMenu.setShareListener(() -> shareFromMore(item, v));
                    // isHis is true when the item belongs to the signed-in user's uid, and is
                    // passed to the popup's setData with the real feed's type.
                    boolean isHis = (item instanceof BaseFocusFeed) &&
                            item.isHis(UserUtilsLite.getUid());
                    feedMorePopupMenu.setData(item.relateid, item, isHis, 0, item.getRealFeed().type);
                    feedMorePopupMenu.show(getActivity());
                }

                @Override
                public void onCommentClick(BaseFocusFeed feed, View v, int position) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_post_click", "tab", "all", "type", "comment_click");
                    // The first comment click builds the dialog; later clicks point the same
                    // dialog at the new feed's id, type and author.
                    if (commentDialog == null) {
                        commentDialog = FeedCommentDialogFragment.newInstance(feed.relateid,
                                String.valueOf(feed.type), 0, feed.author.getUid(), "me");
                    } else {
                        commentDialog.updateArguments(feed.relateid,
                                String.valueOf(feed.type), feed.author.getUid(),
                                "me");
                    }
                    try {
                        // When showDialog returns true the method returns here and the list is not
                        // scrolled.
                        if (commentDialog.showDialog(getFragmentManager())) {
                            return;
                        }
                        int firstVisiblePosition = feedLayoutManager
                                .findFirstVisibleItemPosition();
                        // Returns null when the clicked row is not laid out, and then neither the
                        // scroll nor the dismiss listener is set.
                        View child = feedLayoutManager.findViewByPosition(position);
                        if (child != null) {
                            int top = child.getTop();
                            // Rows at or above the first visible position jump directly; rows
                            // further down scroll smoothly by their top offset, for example 300px,
                            // which brings the row to the top of the list.
                            if (position <= firstVisiblePosition) {
                                //看不见的直接移动到屏幕
                                feedList.scrollToPosition(position);
                            } else {
                                //看得见的就平滑移动
                                feedList.smoothScrollBy(0, top);
                            }
                            // Uses the same top captured before the scroll, so closing the dialog
                            // scrolls back by that amount: a 300px scroll up is reversed by a
                            // 300px scroll down.
                            commentDialog.setDismissListener(() -> scrollListBy(top));
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onVideoClick(BaseFocusFeed feed, View v, int position) {
                    // Passes the whole feed list and the clicked position, so the video detail
                    // screen can continue through the search results.
                    VideoUtil.openFocusVideoDetailWithOffset(getActivity(), feed, feedAdapter.getFeeds(), position, "0");
                }

                @Override
                public boolean onLikeClick(BaseFocusFeed feed, View v) {
                    // The parent implementation performs the like and its result is always what
                    // this method returns.
                    boolean b = super.onLikeClick(feed, v);
                    // Only voice feeds go on to notify the activity and log the like event; every
                    // other type returns at this point.
                    if (!(feed.getRealFeed() instanceof VoiceFeed)) {
                        return b;
                    }
                    // The activity is told only when the parent reported true.
                    if (b && feedActivityListener != null) {
                        feedActivityListener.onFeedLiked(feed);
                    }
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_post_click", "tab", "all", "type", "like_click");
                    return b;
                }
            };
        }

        if (deleteVideoListener == null) {
            deleteVideoListener = new VideoDeletePopupMenu.DeleteVideoListener() {

                @Override
                public void onDeleteCancel() {
                }

                @Override
                public void onDeleteSuccess(Object obj) {
                    if(feedAdapter != null) {
                        // The deleted object is cast to BaseFeed and removed from the current feed
                        // adapter, if one exists.
                        feedAdapter.removeFeed((BaseFeed) obj);
                    }
                }

                @Override
                public void onDeleteFailure(int errno, String error) {
                    // For errno 1099 with a non-empty message the server's text is shown;
                    // otherwise the generic delete-failure string is used.
                    if (errno == 1099 && !TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(getActivity(), error);
                    } else {
                        ToastUtils.showToastRes(getActivity(), com.qihoo.qchatkit.R.string.toast_delete_failure);
                    }
                }
            };
        }

        if (stickyListener == null) {
            // The sticky callback has an empty body, so choosing sticky in the popup changes
            // nothing in this list.
            stickyListener = new FeedMorePopupMenu.OnStickyListener() {

                @Override
                public void setFeedSticky(Object feed, int stickyStatus) {

                }
            };
        }

    }

    public void requestSearch(String keyword) {
        // An empty or null keyword returns before the loading view appears, so no request is sent
        // and the current views stay as they are.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        showLoadingView();
        ModelRequestListener<SearchAllInfo> listener = new ModelRequestListener<SearchAllInfo>() {

            @Override
            public void onAsyncResponse(SearchAllInfo info) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message,
                                  SearchAllInfo info) {
                // The listener captures the keyword it was sent for; a failure for a keyword the
                // user has since replaced is ignored, so it cannot overwrite newer results.
                if (!TextUtils.equals(keyword, SearchAllFragment.this.keyword)) {
                    return;
                }
                hideLoadingView();
                showErrorView();
                // Clearing the result makes a later search() for the same keyword request again
                // while the tab is visible.
                searchInfo = null;
            }

            @Override
            public void onResponse(SearchAllInfo info) {
                if (!TextUtils.equals(keyword, SearchAllFragment.this.keyword)) {
                    return;
                }
                hideEmptyView();
                hideErrorView();
                // The result must be stored before bindResults(), because every section binder
                // reads searchInfo.
                searchInfo = info;
                bindResults();
                hideLoadingView();
            }
        };

        ModelAdapterRequest<SearchAllInfo> request = new ModelAdapterRequest<SearchAllInfo>(
                1, HttpConstant.SEARCH.ALL, listener);
        request.setParser(new SearchAllInfo.SearchInfoParser());
        // The keyword is sent as the POST parameter "keyword", and the reply is parsed by
        // SearchInfoParser into SearchAllInfo.
        request.addPostParameter("keyword", keyword);
        HttpClient.send(request);
    }
}
