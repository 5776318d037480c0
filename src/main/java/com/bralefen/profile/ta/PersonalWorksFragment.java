/*
 * Shows a user's works in a three-column grid, loaded by PersonalWorksDataLoader for the uid
 * passed through newInstance. The list reloads on publish broadcasts, PengPeng start and stop, a
 * UserBean event of type 47 with errno 0, onRefresh, and onResume while the adapter is empty. The
 * work count comes from the loader's callback, is decremented when a DeleteFocusInfo event removes
 * a feed, and is forwarded to workCountListener. The receiver, PengPeng listener and EventBus
 * registration are added in onCreate and removed in onDestroy. listWrapper and adapter exist only
 * after onViewCreated, so callbacks that may arrive earlier check them for null.
 */
package com.bralefen.profile.ta;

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

import com.bralefen.base.BaseFragment;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.pengpeng.IDVideoPlayActivity;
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
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.video.VideosPagerManager;
import com.bralefen.views.recyclerview.GridOffsetItemDecoration;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalWorksFragment extends BaseFragment implements MeFragmentListener{

	private RecyclerListViewWrapper.CleverLoadingGridManager gridManager;
	private View rootView;
	private String uid;
	private PersonalWorksDataLoader dataLoader;

	/**
	 * Last count reported by the loader, lowered by one for each successful deletion.
	 */
	private int workCount;

	private OnWorkCountChange workCountListener;

	public static PersonalWorksFragment newInstance(String uid) {
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		PersonalWorksFragment fragment = new PersonalWorksFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setOnWorkCountChange(OnWorkCountChange workCountListener) {
		this.workCountListener = workCountListener;
	}

	// Adds the video feeds of list to videos and returns the position of the one with the given relateid among them
	public static int indexOfVideo(List<VideoFeed> videos, List<BaseFeed> list, String relateid) {
		// Stays 0 when a list is null or nothing matches, the same result as a match on the first
		// video.
		int currentVideoIndex = 0;
		if (list != null && videos != null) {
			int videoIndex = 0;
			for (BaseFeed item : list) {
				// Only feeds of type 3 are collected. Example: list [image, A, image, B] with B's
				// relateid gives videos [A, B] and returns 1.
				if (AdapterUtils.getFeedType(item) == 3) {
					videos.add((VideoFeed) item);
					if (TextUtils.equals(item.relateid, relateid)) {
						currentVideoIndex = videoIndex;
					}
					videoIndex++;
				}
			}
		}
		return currentVideoIndex;
	}

	protected PersonalWorksAdapter adapter;

	protected RecyclerListViewWrapper<List<BaseFeed>, List<BaseFeed>> listWrapper;

	private PersonalWorkListener workListener = new PersonalWorkListenerImpl("personal_works", "personal_works") {
		private int seek;
		@Override
		public void onVideoClick(VideoFeed videoFeed, View view) {
			if (videoFeed == null) {
				return;
			}
			if (!getActivity().isFinishing()) {
				// Mode 4 opens a separate player for this feed alone; every other mode opens the
				// pager over all videos in the adapter.
				if (videoFeed.mode == 4) {
					IDVideoPlayActivity.launch(videoFeed, view.getContext());
				} else {
					List<VideoFeed> videoFeeds = new ArrayList<>();
					List<BaseFeed> list = adapter.getFeeds();
					int index = indexOfVideo(videoFeeds, list, videoFeed.relateid + "");
					// The pager singleton receives the list before the activity starts, and
					// video_cur_pos indexes into that same list.
					VideosPagerManager.getInstance().setVideos(videoFeeds);
					Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
					intent.putExtra("relateid", videoFeed.relateid);
					intent.putExtra("video_cur_pos", index);
					intent.putExtra("seek", seek);
					intent.putExtra("videos_from", 15);
					intent.putExtra("from", "my_works");
					startActivity(intent);
				}
			}
		}
	};

	private PengPengMsgListener pengPengListener = new PengPengMsgListener(){

		@Override
		public void onStart() {
			if (listWrapper != null)
				listWrapper.doRefresh(false, false);
		}

		@Override
		public void onStop() {
			if (listWrapper != null)
				listWrapper.doRefresh(false, false);
		}

	};

	private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.bralefen.broadcast.send.image".equals(action)
					|| "com.bralefen.broadcast.sendvideo.success".equals(action)
					|| "com.bralefen.video.publish_start".equals(action)) {
				refreshList();
			}
		}
	};

	private void refreshList() {
		if (listWrapper != null) {
			listWrapper.doRefresh(false, false);
		}
	}

	private void registerPublishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bralefen.broadcast.send.image");
		intentFilter.addAction("com.bralefen.broadcast.sendvideo.success");
		intentFilter.addAction("com.bralefen.video.publish_start");
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(publishReceiver, intentFilter);
	}

	@Override
	public void onRefresh() {
		if (listWrapper != null) {
			listWrapper.doRefresh(false, false);
		}
	}

	@Override
	public void onLoginStateChanged(boolean isSignin) {
		if (listWrapper != null) {
			// Login state decides whether the list wrapper's interceptable flag is set.
			listWrapper.interceptable = isSignin;
		}
	}

	/**
	 * Pull-to-refresh follows the host's header: allowed only while it is fully open.
	 */
	public void setRefreshEnabled(boolean enabled) {
		if (listWrapper != null && listWrapper.getSwipeLayout() != null) {
			listWrapper.getSwipeLayout().setRefreshEnabled(enabled);
		}
	}

	@Override
	public void onResume2() {
		if (gridManager != null) {
			// Scrolls the grid back to its first item.
			gridManager.scrollToPositionWithOffset(0,0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments bundle set up by newInstance.
		uid = getArguments().getString("uid");
		registerPublishReceiver();
        PengPengMsgManager.getInstance().addListener(pengPengListener);
		// The check keeps a second onCreate from registering this fragment twice.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned again if the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.abp, container, false);
		}
		return rootView;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DeleteFocusInfo info) {if(info == null || adapter == null) return;
		BaseFocusFeed feed = info.getFeed();
		// Whether the adapter actually held the feed decides if the count drops; the wrapper is
		// told of the change in both cases.
		boolean deleted = adapter.removeFeed(feed);
		if (listWrapper != null) {
			listWrapper.onDataChanged(feed);
		}
		if (deleted && workCountListener != null) {
			workCount--;
			workCountListener.onCountChanged(workCount);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusManager.getInstance().getEventBus().unregister(this);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(publishReceiver);
        PengPengMsgManager.getInstance().removeListener(pengPengListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter and listWrapper are both set in onViewCreated, so a non-null adapter implies
		// listWrapper is set. An empty grid is reloaded on each resume.
		if (adapter != null && adapter.getDataCount() == 0) {
			listWrapper.doRefresh(false, false);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listWrapper = (RecyclerListViewWrapper<List<BaseFeed>, List<BaseFeed>>) rootView.findViewById(R.id.d1h);
		listWrapper.getSwipeLayout().setBackgroundColor(Color.WHITE);
		dataLoader = new PersonalWorksDataLoader(uid);
		// Stores the loader's count and passes it on to the outside listener.
		dataLoader.setOnWorkCountChange(new OnWorkCountChange() {
			@Override
			public void onCountChanged(int count) {
				workCount = count;
				if (workCountListener != null) {
					workCountListener.onCountChanged(workCount);
				}
			}
		});
		adapter = new PersonalWorksAdapter(listWrapper, getActivity(), workListener);
		// Both the span lookup and the grid manager use 3 columns, matching the decoration below
		// with 3dp spacing.
		PersonalWorksAdapter.SpanLookup spanLookup = adapter.new SpanLookup(3);
		gridManager = listWrapper.new CleverLoadingGridManager(getActivity(), 3, listWrapper.getRecyclerView());
		gridManager.setSpanSizeLookup(spanLookup);
		int horizontalSpacing = DisplayUtils.dpToPx(3.0F);
		int verticalSpacing = DisplayUtils.dpToPx(3.0F);
		GridOffsetItemDecoration layoutItemDecoration = new GridOffsetItemDecoration(0, horizontalSpacing, verticalSpacing, 3);
		int color = getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_F6F8F9);
		// This gray replaces the white background set earlier.
		listWrapper.getSwipeLayout().setBackgroundColor(color);
		listWrapper.setupList(gridManager, adapter, dataLoader, layoutItemDecoration);
		// Sets the header state before applying the 65dp offset, so the first
		// setHeaderVisible(true) returns early.
		headerVisible = true;
		listWrapper.applyViewState(DisplayUtils.dpToPx(65.0F));
	}

	private boolean headerVisible = false;

	public void setHeaderVisible(boolean visible) {
		// Unchanged visibility returns early; the new state is recorded even before listWrapper
		// exists.
		if (headerVisible == visible) {
			return;
		}
		headerVisible = visible;
		if (listWrapper != null) {
			if (visible) {
				listWrapper.applyViewState(DisplayUtils.dpToPx(65.0F));
			} else {
				listWrapper.resetViews();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		LivingLog.logDebug("BaseFragment", "ContentChanged userBean" + bean.errno);
		// Only a type 47 event with errno 0 triggers a reload.
		if (bean.type == 47) {
			if(bean.errno == 0 && listWrapper != null){
				listWrapper.doRefresh(false, false);
			}
		}
	}

	/**
	 * Receives the total work count, both from the loader and after deletions.
	 */
	public interface OnWorkCountChange {
		void onCountChanged(int count);
	}
}
