/*
 * Runs a vertically paged detail screen over a list of feeds, where one shared page view sits
 * under the pager and plays whichever feed is current while the pager only moves between pages.
 * Subclasses supply the page view, the detail mode and the feeds through handleIntent; they must
 * assign the adapter field before calling initPages, which uses it but never sets it. Each page
 * selection stops playback, shows a loading view, moves the indicators, locks scrolling for 300 ms
 * and precaches nearby videos. onPageStart then marks the page ready, hides the loading view and
 * may schedule a one-time guide after five seconds.
 */
package com.bralefen.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.view.DetailGuideView;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.adapter.BaseLoadingsAdapter;
import com.bralefen.video.callback.PageCallback;
import com.bralefen.video.callback.VideoPlayManager;
import com.bralefen.video.callback.VideoPlayManagerProvider;
import com.bralefen.video.indicator.VideoPagerIndicators;
import com.bralefen.video.view.BaseDetailPageView;
import com.bralefen.video.view.VideoCommentsView;
import com.bralefen.view.MyViewPager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.live.LiveLoadingView;
import com.qihoo.qchat.R;
import com.qihoo.utils.NetworkUtils;
import com.qihoo.videocloud.api.QHVCNet;

import java.util.ArrayList;

public abstract class BaseFocusDetailActivity extends BaseFragmentActivity implements
		VideoPlayManagerProvider,
		PageCallback,
		BaseLoadingsAdapter.VideoLoadingsCallback,
		MyViewPager.OnPageChangeListener,
		WeakHandler.IHandler {
	private static final String TAG = "FocusDetailActivity";
	/**
	 * Static, so it is shared by every instance; guideRunnable posted here holds this activity,
	 * which is why onDestroy and page switches remove it.
	 */
	protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected VerticalViewPager viewPager;
	protected VideoPagerIndicators indicators;
	protected BaseDetailPageView pageView;
	protected BaseLoadingsAdapter adapter;

	private DetailGuideView guideView;
	private LiveLoadingView loadingView;
	/**
	 * Becomes true once the guide has been shown or was already recorded as shown; after that no
	 * guide is scheduled or added.
	 */
	private boolean guided = false;

	/**
	 * Delivers delayed messages to handleMessage; only MSG_RESUME_SCROLL is sent.
	 */
	private WeakHandler handler = new WeakHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		ViewGroup container = (ViewGroup) findViewById(com.qihoo.qchatkit.R.id.content_container);
		pageView = createPageView();
		pageView.init(this, getDetailMode());
		pageView.setContainer((ViewGroup) findViewById(R.id.container));
		pageView.setPageCallback(this);
		pageView.setCommentsView((VideoCommentsView) findViewById(com.ixvavan.kuaiya.R.id.enu));
		attachPageView(pageView);
		container.addView(pageView.getView(), -1, -1);
		viewPager = (VerticalViewPager) findViewById(com.ixvavan.kuaiya.R.id.exv);
		viewPager.setPageView(pageView.getView());
		// The page view under the pager gets its taps; a vertical swipe on it still pages.
		viewPager.addIgnoredView(pageView.getView());
		viewPager.setOverScrollEnabled(false);
		// The pager stays not ready until onPageStart reports that the current page has started.
		viewPager.setPageReady(false);
		indicators = (VideoPagerIndicators) findViewById(com.ixvavan.kuaiya.R.id.cm0);
		// Read before handleIntent so the first page selection already knows whether a guide is
		// still pending.
		guided = DetailGuideView.hasGuided("tag_double_click");
		handleIntent(getIntent());
	}

	private int getLayoutId() {
		return com.ixvavan.kuaiya.R.layout.br;
	}

	protected abstract BaseDetailPageView createPageView();

	/** The page view learns whether another screen lies under this one (back then returns to it). */
	protected void attachPageView(BaseDetailPageView pageView) {
		pageView.setActivityRunning(!isTaskRoot());
	}

	protected abstract void handleIntent(Intent intent);

	protected abstract int getDetailMode();

	/**
	 * The loading callback and adapter are attached before the data arrives, and the default
	 * position is set before setData. The change listener is attached only after setCurrentItem,
	 * so that call cannot reach onPageSelected through it.
	 */
	protected void initPages(ArrayList<? extends Parcelable> feeds, int defaultPageIndex) {
		adapter.setLoadingsCallback(this);
		viewPager.setAdapter(adapter);
		adapter.setDefaultPosition(defaultPageIndex);
		adapter.setData(feeds);
		viewPager.setCurrentItem(defaultPageIndex);
		viewPager.setOnPageChangeListener(this);
		indicators.init(Utils.getSize(feeds), defaultPageIndex);
	}

	@Override
	public void onDefaultPageSelected(int defaultPos) {
		LivingLog.logFormat(TAG, "onDefaultPageSelected:defaultPos:", defaultPos);
		onPageSelected(defaultPos);
	}

	@Override
	public void onPageStart() {
		LivingLog.logFormat(TAG, "onPageStart:curItem:", viewPager.getCurrentItem());
		viewPager.setPageReady(true);
		adapter.hideLoading(viewPager.getCurrentItem());
		// Logs whether the loading view shown by showLoading belongs to the current item.
		LivingLog.logFormat(TAG, "onPageStart:", adapter.getLoadingView(viewPager.getCurrentItem()) == loadingView);
		showGuide();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LivingLog.logFormat(TAG, "onPageScrolled:position:", position, "positionOffset:", positionOffset, "positionOffsetPixels:", positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Kept for isScrolling, where 0 counts as idle.
		scrollState = state;
	}

	private int scrollState = 0;
	/**
	 * -1 means no page has been selected yet.
	 */
	protected int currentPosition = -1;

	/**
	 * Subclass hook, called last in onPageSelected, after currentPosition is updated.
	 */
	protected void onPageChanged(int position) {
	}

	@Override
	public void onPageSelected(int position) {
		LivingLog.logFormat(TAG, "onPageSelected:position:", position);
		// Repeated selection of the same page does nothing, so playback is not restarted.
		if (currentPosition == position) {
			return;
		}
		// A guide scheduled for the old page must not appear on the new one.
		if (!guided) {
			mainHandler.removeCallbacks(guideRunnable);
		}
		pageView.stopPlay();
		// Loading children are reset before the new page's loading view is shown.
		resetLoadings();
		viewPager.setPageReady(false);
		String feedId = adapter.getFeedId(position);
		pageView.setCurrentFeedId(feedId);
		showLoading();
		boolean switchForward = false;
		// Going from 2 to 3 calls moveToNext(3), going from 3 to 2 calls moveToPrevious(2), and
		// the first selection moves nothing.
		if (currentPosition != -1 && position > currentPosition) {
			switchForward = true;
		}
		if (currentPosition != -1) {
			if (switchForward) {
				indicators.moveToNext(position);
			} else {
				indicators.moveToPrevious(position);
			}
		}
		// Scrolling is locked and MSG_RESUME_SCROLL unlocks it 300 ms later; resumeScroll and
		// pauseScroll can change this in between.
		viewPager.setScrollEnabled(false);
		handler.sendMessageDelayed(handler.obtainMessage(MSG_RESUME_SCROLL), RESUME_SCROLL_DELAYED);
		currentPosition = position;
		precacheVideos(position);
		// With five feeds, only a forward move onto index 4 fires onLastPageReached. A single
		// feed, a backward move or the default page never fires it.
		if (adapter.getCount() > 1 && position == adapter.getCount() - 1 && switchForward) {
			onLastPageReached();
		}
		onPageChanged(position);
	}

	protected void onLastPageReached() {

	}

	@Override
	public void onLoadingStart() {
	}

	private static final int MSG_RESUME_SCROLL = 0x9;

	/**
	 * Delay in milliseconds before scrolling is re-enabled.
	 */
	private static final long RESUME_SCROLL_DELAYED = 300;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_RESUME_SCROLL:
				viewPager.setScrollEnabled(true);
				break;
		}
	}

	@Override
	public void pauseScroll() {
		viewPager.setScrollEnabled(false);
	}

	@Override
	public void resumeScroll() {
		viewPager.setScrollEnabled(true);
	}

	/**
	 * Uses the pager's current item rather than the selected position. The view is stored so
	 * onPageStart can compare it with the adapter's loading view.
	 */
	private void showLoading() {
		LivingLog.logFormat(TAG, "showLoading:curItem:", viewPager.getCurrentItem());
		viewPager.setPageReady(false);
		// The message depends only on whether the network is connected at this moment.
		String message = !NetworkUtils.isNetworkConnected(BaseApplication.getContext())
				? StringUtils.getString(com.ixvavan.kuaiya.R.string.cs8) : StringUtils.getString(com.ixvavan.kuaiya.R.string.b43);
		LiveLoadingView view = adapter.getLoadingView(viewPager.getCurrentItem());
		loadingView = view;
		if (view != null) {
			view.show(message);
		}
	}

	private void resetLoadings() {
		LivingLog.logInfo(TAG, "resetLoadings");
		int count = viewPager.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = viewPager.getChildAt(i);
			if (view instanceof LiveLoadingView) {
				((LiveLoadingView) view).reset();
			}
		}
	}

	// Precaches the video feeds around the given position.
	private void precacheVideos(int position) {
		// Both ends are clamped, so position 2 with four feeds covers 0 through 3. With an empty
		// adapter end becomes -1 and nothing is precached.
		int start = Math.max(position - 5, 0);
		int end = Math.min(position + 5, adapter.getCount() - 1);
		// The loop includes end, so at position 10 with 30 feeds it covers 5 through 15.
		for (int i = start; i <= end; i++) {
			Object feed = adapter.getFeed(i);
			// Only VideoFeed entries are precached; other feed types are skipped.
			if (feed instanceof VideoFeed) {
				VideoFeed videoFeed = (VideoFeed) feed;
				QHVCNet.doPrecache(videoFeed.relateid, videoFeed.mp4, 800);
			}
		}
	}

	/**
	 * Skips when the guide is done or already on screen; otherwise it rechecks the stored flag and
	 * schedules the guide once, five seconds later.
	 */
	private void showGuide() {
		LivingLog.logFormat(TAG, "showGuide:mHasSwitchGuided:", guided);
		if (guided || hasGuideView()) {
			return;
		}
		mainHandler.removeCallbacks(guideRunnable);
		boolean hasGuided = DetailGuideView.hasGuided("tag_double_click");
		LivingLog.logFormat(TAG, "showGuide:hasGuided:", hasGuided);
		if (hasGuided) {
			guided = true;
			return;
		}
		mainHandler.postDelayed(guideRunnable, 5000L);
	}

	protected ViewGroup getContainerView() {
		return (ViewGroup) findViewById(R.id.container);
	}

	private Runnable guideRunnable = new Runnable() {

		@Override
		public void run() {
			// Nothing is shown while the notification API reports a visible notification; guided
			// stays false then, so a later schedule can still show the guide.
			if (guided) {
				return;
			}
			if (OpenAppNotificationApi.getInstance().isShowing()) {
				return;
			}
			// Set before the container check, so a missing container means no guide for the rest
			// of this activity.
			guided = true;
			final ViewGroup container = (ViewGroup) findViewById(R.id.container);
			if (container == null) {
				return;
			}
			final DetailGuideView guide = new DetailGuideView(BaseFocusDetailActivity.this);
			// Dismissal removes the guide and clears guideView, so hasGuideView turns false again.
			guide.setGuideListener(new DetailGuideView.DetailGuideListener() {
				@Override
				public void onGuideDismissed() {
					container.removeView(guide);
					setGuideView(null);
				}
			});
			guide.setGuideTag("tag_double_click");
			container.addView(guide, -1, -1);
			setGuideView(guide);
		}
	};

	@Override
	public void setGuideView(DetailGuideView guide) {
		this.guideView = guide;
	}

	@Override
	public boolean isScrolling() {
		return scrollState != 0;
	}

	@Override
	public int getPageCount() {
		return adapter.getCount();
	}

	@Override
	public void showGuideDelayed() {
		// Posts without checking guided or removing an earlier post; the runnable's own guided
		// check keeps a second run from adding another guide.
		mainHandler.postDelayed(guideRunnable, 5000L);
	}

	@Override
	public DetailGuideView getGuideView() {
		return guideView;
	}

	@Override
	public boolean hasGuideView() {
		return guideView != null;
	}

	@Override
	public boolean isSupported() {
		return false;
	}

	@Override
	public VideoPlayManager getVideoPlayManager() {
		// The page view itself serves as the play manager.
		return pageView;
	}

	@Override
	public void cancelGuide() {
		mainHandler.removeCallbacks(guideRunnable);
	}

	@Override
	protected void onDestroy() {
		mainHandler.removeCallbacks(guideRunnable);
		super.onDestroy();
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public void hideIndicatorsIfSingle() {
		// Hides the indicators when there are zero or one pages.
		if (adapter.getCount() <= 1) {
			indicators.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// The page view gets the first chance to consume back; only if it returns false does the
		// activity handle it.
		if (pageView.handleBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
