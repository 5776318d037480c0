/*
 * Shows one user's works in a three-column grid, with PersonalWorksDataLoader feeding
 * PersonalWorksAdapter through a RecyclerListViewWrapper. The list is reloaded after publish
 * broadcasts, PengPeng message callbacks, a successful type-47 UserBean event, onRefresh, and
 * onResume when the list is empty. Delete events remove a feed and lower a cached work count,
 * which is reported to the listener set by the host. onCreate registers the receiver, the message
 * listener and the EventBus subscription, and onDestroy unregisters them. A tapped video opens a
 * pager built from all video items in the current list.
 */
package com.ixvavan.kuaiya.profile.ta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.pengpeng.callback.PengPengMsgListener;
import com.bralefen.main.pengpeng.manager.PengPengMsgManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.profile.me.MeFragmentListener;
import com.bralefen.profile.works.PersonalWorkListener;
import com.bralefen.profile.works.PersonalWorkListenerImpl;
import com.bralefen.profile.works.PersonalWorksAdapter;
import com.bralefen.profile.works.PersonalWorksDataLoader;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video.VideosPagerManager;
import com.bralefen.views.recyclerview.GridOffsetItemDecoration;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.main.pengpeng.IDVideoPlayActivity;
import com.bralefen.video.VideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人主页作品界面
 */
public class PersonalWorksFragment extends com.bralefen.base.BaseFragment implements MeFragmentListener {

    /**
     * Created in onViewCreated, so it is null before the view exists; onResume checks for that
     * case.
     */
    protected PersonalWorksAdapter adapter;
    protected RecyclerListViewWrapper<List<BaseFeed>, List<BaseFeed>> listWrapper;

    private RecyclerListViewWrapper.CleverLoadingGridManager gridManager;
    private String uid;
    private PersonalWorksDataLoader dataLoader;
    private OnWorkCountChange workCountListener;
    private int workCount;
    private View rootView;

    /**
     * onCreate reads the "uid" argument, so the fragment must be built here or given that argument
     * some other way.
     */
    public static PersonalWorksFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", userId);
        PersonalWorksFragment fragment = new PersonalWorksFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void refreshWorks() {
        if (listWrapper != null) {
            listWrapper.refresh(false, false);
        }
    }

    private void registerWorkReceiver() {
        IntentFilter workFilter = new IntentFilter();
        workFilter.addAction("com.bralefen.broadcast.send.image");
        workFilter.addAction("com.bralefen.broadcast.sendvideo.success");
        workFilter.addAction("com.bralefen.video.publish_start");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(workReceiver, workFilter);
    }

    /**
     * Checks the same three actions the filter registers; every match reloads the list.
     */
    private BroadcastReceiver workReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bralefen.broadcast.send.image".equals(action)
                    || "com.bralefen.broadcast.sendvideo.success".equals(action)
                    || "com.bralefen.video.publish_start".equals(action)) {
                refreshWorks();
            }
        }
    };

    private PersonalWorkListener workListener = new PersonalWorkListenerImpl("personal_works", "personal_works") {

        @Override
        public void onVideoClick(VideoFeed videoFeed, View v) {
            // Mode 4 videos open in a separate player. All other videos open VideoDetailActivity,
            // paged over every video currently in the adapter, starting at the tapped one.
            if (videoFeed != null && !getActivity().isFinishing()) {
                if (videoFeed.mode == 4) {
                    IDVideoPlayActivity.start(videoFeed, v.getContext());
                    return;
                }

                ArrayList<VideoFeed> videoFeeds = new ArrayList<>();
                int position = findVideoPosition(videoFeeds, adapter.getItems(), "" + videoFeed.relateid);
                VideosPagerManager.getInstance().setVideos(videoFeeds);
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.putExtra("relateid", videoFeed.relateid);
                intent.putExtra("video_cur_pos", position);
                // seek is passed as 0, because nothing in this listener changes it.
                intent.putExtra("seek", seek);
                intent.putExtra("videos_from", 15);
                intent.putExtra("from", "my_works");
                startActivity(intent);
            }
        }

        private int seek = 0;
    };

    /**
     * Both callbacks reload the list; before onViewCreated, listWrapper is null and they do
     * nothing.
     */
    private PengPengMsgListener pengPengListener = new PengPengMsgListener() {

        @Override
        public void onMessageReceived() {
            if (listWrapper != null) {
                listWrapper.refresh(false, false);
            }
        }

        @Override
        public void onMessageUpdated() {
            if (listWrapper != null) {
                listWrapper.refresh(false, false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("uid");
        registerWorkReceiver();
        PengPengMsgManager.getInstance().addListener(pengPengListener);
        // The check guards against registering twice, since the EventBus library rejects a second
        // registration of the same subscriber.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so re-creating the view returns the same tree along with
        // its list state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_works, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getEventBus().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(workReceiver);
        PengPengMsgManager.getInstance().removeListener(pengPengListener);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFocusInfo deleteFocusInfo) {
        if (deleteFocusInfo == null) {
            return;
        }
        BaseFocusFeed feed = deleteFocusInfo.getFeed();
        // The count is lowered only when the adapter really removed the feed, so an event for a
        // feed that is not in this list leaves it unchanged.
        boolean deleted = adapter.removeFeed(feed);
        if (listWrapper != null) {
            listWrapper.removeFeed(feed);
        }

        if (deleted && workCountListener != null) {
            // Pre-decrement sends the new value: a count of 5 is reported as 4.
            workCountListener.onCountChanged(--workCount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A list that is already populated is kept as it is on resume; only an empty one is
        // reloaded.
        if (adapter != null && adapter.getDataCount() == 0) {
            listWrapper.refresh(false, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the same view passed in, because onCreateView returns it.
        listWrapper = (RecyclerListViewWrapper) rootView.findViewById(R.id.personal_works_list);
        listWrapper.getContentView().setBackgroundColor(Color.WHITE);
        dataLoader = new PersonalWorksDataLoader(uid);
        dataLoader.setWorkCountListener(new OnWorkCountChange() {
            @Override
            public void onCountChanged(int count) {
                workCount = count;
                if (workCountListener != null) {
                    workCountListener.onCountChanged(count);
                }
            }
        });
        adapter = new PersonalWorksAdapter(listWrapper, getActivity(), workListener);
        // SpanLookup lets the adapter set how many of the 3 columns each item takes.
        final PersonalWorksAdapter.SpanLookup spanLookup = adapter.new SpanLookup(3);
        gridManager = listWrapper.new CleverLoadingGridManager(getActivity(), 3, listWrapper.getRecyclerView());
        gridManager.setSpanSizeLookup(spanLookup);
        int spacingH = DisplayUtils.dpToPx(3.0F);
        int spacingV = DisplayUtils.dpToPx(3.0F);
        GridOffsetItemDecoration offsetItemDecoration = new GridOffsetItemDecoration(0, spacingH, spacingV, 3);
        // This color replaces the white background set a few lines above.
        listWrapper.getContentView().setBackgroundColor(getContext().getResources().getColor(R.color.personal_works_background));
        listWrapper.init(gridManager, adapter, dataLoader, offsetItemDecoration);
        // The header is shown only when the stored flag asks for it, so an earlier setHeaderShown(false) holds.
        if (headerShown) {
            listWrapper.showHeader(DisplayUtils.dpToPx(65.0F));
        }
    }

    /**
     * Starts true, so the 65 dp header appears unless it is turned off before or after the view is
     * built.
     */
    private boolean headerShown = true;

    public void setHeaderShown(boolean shown) {
        // An unchanged value returns early, so the header is never shown or hidden twice.
        if (headerShown == shown) {
            return;
        }
        headerShown = shown;
        // Before the list exists only the flag is stored, and onViewCreated applies it later.
        if (listWrapper != null) {
            if (headerShown) {
                listWrapper.showHeader(DisplayUtils.dpToPx(65.0F));
            } else {
                listWrapper.hideHeader();
            }
        }
    }

    // 收集视频类作品到 videos，返回 relateId 对应视频在其中的位置
    public static int findVideoPosition(List<VideoFeed> videos, List<BaseFeed> feeds, String relateId) {
        int check = 0;
        if (feeds != null && videos != null) {
            int i = 0;
            for (BaseFeed feed : feeds) {
                int type = AdapterUtils.getFeedType(feed);
                if (type == 3) {
                    videos.add((VideoFeed) feed);
                    if (TextUtils.equals(feed.relateid, relateId)) {
                        check = i;
                    }
                    i++;
                }
            }
        }

        return check;
    }

    public void setWorkCountListener(OnWorkCountChange workCountListener) {
        this.workCountListener = workCountListener;
        // The loader's own listener forwards to this field, so the local workCount cache stays
        // current for later deletions.
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // userBean is used without a null check, so the event must not be null.
        LivingLog.d("BaseFragment", "ContentChanged userBean" + userBean.errno);
        // Only a type-47 event with errno 0 reloads the list.
        if (userBean.type == 47) {
            if (userBean.errno == 0) {
                if (listWrapper != null) {
                    listWrapper.refresh(false, false);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (listWrapper != null) {
            listWrapper.refresh(false, false);
        }
    }

    @Override
    public void setUserVisible(boolean visible) {
        if (listWrapper != null) {
            // The flag lives on the wrapper, so it is lost if this is called before the list is
            // created.
            listWrapper.userVisible = visible;
        }
    }


    @Override
    public void scrollToTop() {
        if (gridManager != null) {
            // Offset 0 puts the first item flush with the top of the grid.
            gridManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Receives the total from the loader, and again after each deletion with the lowered count.
     */
    public interface OnWorkCountChange {
        void onCountChanged(int count);
    }
}
