/*
 * Shows a paged video detail screen whose pages come either from a list handed over through
 * VideosPagerManager or from a loader picked by the "videos_from" intent extra. handleIntent reads
 * the extras and chooses an adapter and loader for the source. It then either calls initPages at
 * once with the handed-over list, or shows a full-screen loading view until the loader's first
 * result reaches showVideos, which swaps that view for pages. Later loader results are appended to
 * the adapter. The fields videosFrom, canLoadMore and loadMoreVideoLoop, all set in handleIntent,
 * decide closing at the end, loading more at the last page, the indicator bar, and the
 * shared-element exit used for source 20.
 */
package com.bralefen.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper;
import com.bralefen.immerse.MarginWindowInsets;
import com.bralefen.location.Location;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.main.nearby.dynamic.NearByDynamicDataLoader;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.songhigh.selected.SongSelectedVideoDataLoader;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.adapter.FocusVideoLoadingsAdapter;
import com.bralefen.video.adapter.MomentVideoLoadingsAdapter;
import com.bralefen.video.loader.BaseVideosDataLoader;
import com.bralefen.video.loader.FousDynamicVideoLoader;
import com.bralefen.video.loader.MomentVideosDataLoader;
import com.bralefen.video.loader.NearbyDynamicVideoLoader;
import com.bralefen.video.loader.SongHighVideoLoader;
import com.bralefen.video.loader.SquareActivityVideosLoader;
import com.bralefen.video.loader.SquareHotDynamicVideoLoader;
import com.bralefen.video.loader.SquareVideosLoader;
import com.bralefen.video.loader.TopicDynamicVideoLoader;
import com.bralefen.video.loader.VideoFromNearbyLoader;
import com.bralefen.video.loader.VideosDataLoader;
import com.bralefen.video.loader.VideosFromBannerLoader;
import com.bralefen.video.loader.VideosFromIdsLoader;
import com.bralefen.video.view.BaseDetailPageView;
import com.bralefen.video.view.FocusDeletedView;
import com.bralefen.video.view.VideoDetailPageView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.wallet.MyWalletCache;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDetailActivity extends BaseFocusDetailActivity implements
		BaseVideosDataLoader.VideosLoadListener {

	/**
	 * Stays null for sources 10, 11, 14, 15, 21 and the default case, so every use checks it
	 * first.
	 */
	private VideosDataLoader loader;

	/**
	 * Source code from the "videos_from" extra, -1 when absent: 6 and 13 load by id list, 8 loads
	 * from a banner URI, and 20 marks the nearby entry with its shared-element transition.
	 */
	private int videosFrom = -1;

	/**
	 * Non-null only while waiting for the first loader result; showVideos uses this to choose
	 * between building pages and appending.
	 */
	private LiveLoadingView loadingView2;

	private static final String TAG = "ActivityVideoDetail";

	/**
	 * True for sources 6 and 8, or whenever loadMoreVideoLoop is non-empty; read by
	 * shouldCloseAtEnd, onLastPageReached and the landscape indicator bar.
	 */
	private boolean canLoadMore = false;

	/**
	 * Counts onVideoPlayed calls and is recorded once in onDestroy.
	 */
	private int videosWatchCount = 0;

	/**
	 * Value of the "load_more_video_loop" extra, null when the extra is absent; it is passed into
	 * VideosFromIdsLoader and also turns on canLoadMore.
	 */
	private String loadMoreVideoLoop;

	/**
	 * Covers the whole container until showVideos removes it; the text is picked from the network
	 * state at the moment it is shown and is not updated later.
	 */
	private void showLoadingView() {
		ViewGroup container = getContainerView();
		loadingView2 = new LiveLoadingView(this);
		loadingView2.setCoverUri("defaulturi");
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(loadingView2, params);
		String loadingText;
		if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
			loadingText = StringUtils.getString(R.string.cs8);
		} else {
			loadingText = StringUtils.getString(R.string.b43);
		}
		loadingView2.setLoadingText(loadingText);
	}

	/**
	 * An empty id string only shows a toast, with no loading view and no loader, so the screen
	 * stays without pages.
	 */
	private void handleVideoIds(@NonNull Intent intent, final int curPos) {
		String videoIds = intent.getStringExtra("videos_ids");
		LivingLog.logFormat(TAG, "handleVideoIds:videoIds:", videoIds);
		if (TextUtils.isEmpty(videoIds)) {
			ToastUtils.showToast(this, StringUtils.getString(R.string.ap3));
			return;
		}
		showLoadingView();
		adapter = new FocusVideoLoadingsAdapter();
		loader = new VideosFromIdsLoader(loadMoreVideoLoop, videoIds, true,
				String.valueOf(0));
		// An own listener is used instead of this, so the first result opens at curPos rather than
		// at 0 as onVideosLoaded would.
		loader.setLoadListener(new BaseVideosDataLoader.VideosLoadListener() {
			@Override
			public void onVideosLoaded(ArrayList<? extends Parcelable> result) {
				LivingLog.logFormat(TAG, "handleVideoIds:videos:", result);
				showVideos(result, curPos);
			}

			@Override
			public void onNoMoreVideos() {
				VideoDetailActivity.this.onNoMoreVideos();
			}

			@Override
			public void onLoadFailed(String errMsg) {
				VideoDetailActivity.this.onLoadFailed(errMsg);
			}
		});
		loader.refresh();
	}

	/**
	 * A null URI only shows a toast; missing query parameters are passed to the loader as null.
	 */
	private void handleBannerUri(Uri uri) {
		if (uri == null) {
			ToastUtils.showToast(VideoDetailActivity.this,
					StringUtils.getString(R.string.ap3));
			return;
		}
		String name = uri.getQueryParameter("name");
		String ids = uri.getQueryParameter("section");
		String start = uri.getQueryParameter("start");
		String length = uri.getQueryParameter("length");
		showLoadingView();
		adapter = new FocusVideoLoadingsAdapter();
		loader = new VideosFromBannerLoader(name, ids, start, length);
		// The activity listens here, so the first banner result starts at page 0.
		loader.setLoadListener(this);
		loader.refresh();
	}

	private boolean isFromNearbyEntry() {
		return videosFrom == 20;
	}

	@Override
	public SnackBarBaseFragmentActivity.ImmerseConfig getImmerseConfig() {
		return SnackBarBaseFragmentActivity.ImmerseConfig.IMMERSE;
	}

	/**
	 * Only when shouldCloseAtEnd holds does this overlay a full-size FocusDeletedView whose close
	 * button calls close(); otherwise the end of the list is ignored.
	 */
	@Override
	public void onNoMoreVideos() {
		if (!shouldCloseAtEnd()) {
			return;
		}
		FocusDeletedView focusDeletedView = new FocusDeletedView(this);
		focusDeletedView.setOnCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		focusDeletedView.setTipText(StringUtils
				.getString(R.string.crw));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup container = getContainerView();
		container.addView(focusDeletedView, params);
	}

	@Override
	public void onVideosLoaded(ArrayList<? extends Parcelable> result) {
		showVideos(result, 0);
	}

	/**
	 * Example: with currentPosition 4 and 5 pages, nextPos is 5, which is not below the count, so
	 * the activity closes if shouldCloseAtEnd holds and otherwise stays on the last page.
	 */
	@Override
	public void playNext() {
		LivingLog.logInfo(
				TAG,
				"**VideoDetailActivity**playNext,mLastPos="
						+ currentPosition
						+ ",mAdapter.getCount()="
						+ adapter.getCount()
						+ ",vp_loadings.getCanScroll()="
						+ viewPager.getCanScroll());
		int nextPos = currentPosition + 1;
		if (nextPos >= adapter.getCount()) {
			if (shouldCloseAtEnd()) {
				close();
			}
			return;
		}
		viewPager.scrollToItem(nextPos, true, false, 100);
	}

	/**
	 * The nearby entry finishes through the activity transition, so the ChangeBounds return
	 * transition set in onCreate can run.
	 */
	@Override
	public void close() {
		if (isFromNearbyEntry()) {
			ActivityCompat.finishAfterTransition(this);
		} else {
			super.close();
		}
	}

	/**
	 * Only for the nearby entry: the position is mirrored into NearbySinglePageFragmentHook, and
	 * VideoFeed pages are reported as viewed; other item types are skipped.
	 */
	@Override
	protected void onPageChanged(int position) {
		if (isFromNearbyEntry()) {
			NearbySinglePageFragmentHook.setCurrentPosition(position);
			Object item = adapter.getItem(position);
			if (item instanceof VideoFeed) {
				reportImmersiveVideo((VideoFeed) item);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		isFromNearbyEntry();
	}

	/**
	 * Sends a view mark for the feed's relateid without waiting; success is ignored and failures
	 * are only logged.
	 */
	private void reportImmersiveVideo(VideoFeed feed) {
		ModelRequest<BaseBean> request = RequestUtils.markNearbyViewed("immersiveVideo",
				feed.relateid);
		request.setListener(new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean result) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg,
					BaseBean bean) {
				LivingLog.logFormat(TAG, "immersiveVideo  " + error, " ",
						errno, " ", errmsg);
			}

			@Override
			public void onResponse(BaseBean result) {
			}
		});
		HttpClient.send(request);
	}

	@Override
	protected BaseDetailPageView createPageView() {
		return new VideoDetailPageView();
	}

	@Override
	protected void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// The "from" extra is only sent as a statistics event and does not change how videos load.
		if (intent.hasExtra("from")) {
			String from = intent.getStringExtra("from");
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("type", from);
			EventAgentWrapper.onEvent(this, "from", extras);
		}
		// Page to open first, defaulting to 0 when the extra is absent.
		int curPos = intent.getIntExtra("video_cur_pos", 0);
		LivingLog.logFormat(TAG, "handleIntent:curPos:", curPos);
		String videosOffset = intent.getStringExtra("videos_offset");
		videosFrom = intent.getIntExtra("videos_from", -1);
		if (intent.hasExtra("load_more_video_loop")) {
			loadMoreVideoLoop = intent.getStringExtra("load_more_video_loop");
		} else {
			loadMoreVideoLoop = null;
		}
		// Reset on every call, so a reused activity does not keep the load-more state from an
		// earlier intent.
		canLoadMore = false;
		if (videosFrom == 6) {
			canLoadMore = true;
		}
		if (videosFrom == 8) {
			canLoadMore = true;
		}
		if (!TextUtils.isEmpty(loadMoreVideoLoop)) {
			canLoadMore = true;
		}
		// The indicator bar shows only for banner source 8 with no loop value;
		// onConfigurationChanged uses the same rule in portrait.
		setDetailBarVisible(videosFrom == 8
				&& TextUtils.isEmpty(loadMoreVideoLoop));
		// Id-list and banner sources return early and never read the VideosPagerManager list.
		if (videosFrom == 6
				|| videosFrom == 13) {// 视频ids形式
			handleVideoIds(intent, curPos);
			return;
		} else if (videosFrom == 8) {
			handleBannerUri(intent.getData());
			return;
		}
		ArrayList videos = null;
		String tag = null;
		String rankName = null;
		String cur_tab = null;
		String viewed = null;
		// Defaults to true when the extra is absent; only sources 1, 18 and 20 pass it on to their
		// loaders.
		boolean hasMore = true;
		if (intent.hasExtra("videos_rank_name"))
			rankName = intent.getStringExtra("videos_rank_name");
		if (intent.hasExtra("videos_tab"))
			cur_tab = intent.getStringExtra("videos_tab");
		if (intent.hasExtra("viewed"))
			viewed = intent.getStringExtra("viewed");
		if (intent.hasExtra("video_has_more"))
			hasMore = intent.getBooleanExtra("video_has_more", true);
		LivingLog.logFormat(TAG, "handleIntent:videosFrom:", videosFrom);
		// Each case takes the list stored under its own key and then clears the shared
		// VideosPagerManager. Cases 10, 11, 14, 15 and 21 create no loader, so only the
		// handed-over list can be shown.
		switch (videosFrom) {
		case 1:
			LivingLog.logFormat(TAG, "handleIntent:来自广场:rankName:",
					rankName, "offset:", videosOffset);
			loader = new SquareVideosLoader(rankName, videosOffset, hasMore);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_square");
			VideosPagerManager.getInstance().clear();
			break;
		case 2:
			tag = intent.getStringExtra("videos_tag");
			LivingLog.logFormat(TAG, "handleIntent:来自小视频活动:tag:", tag,
					"offset:", videosOffset);
			loader = new SquareActivityVideosLoader(tag, videosOffset, true);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_square");
			VideosPagerManager.getInstance().clear();
			break;
		case 3:
			String liveid = intent.getStringExtra("videos_moments_liveid");
			LivingLog.logFormat(TAG, "handleIntent:来自小视频活动:liveid:", liveid,
					"offset:", videosOffset);
			loader = new MomentVideosDataLoader(liveid, videosOffset, 1);
			adapter = new MomentVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_moments");
			VideosPagerManager.getInstance().clear();
			break;
		case 5:
			LivingLog.logFormat(TAG, "handleIntent:来自关注tab小视频活动:", "curPos:", curPos);
			loader = new FousDynamicVideoLoader(rankName, videosOffset, true);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_focus");
			VideosPagerManager.getInstance().clear();
			break;
		case 9:
			LivingLog.logFormat(TAG, "handleIntent:附近动态小视频:", "curPos:", curPos);
			loader = new NearbyDynamicVideoLoader(rankName, videosOffset, true);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_nearby");
			VideosPagerManager.getInstance().clear();
			break;
		case 10:
			LivingLog.logFormat(TAG, "handleIntent:来自我的动态小视频:", "curPos:", curPos);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_dynamic");
			VideosPagerManager.getInstance().clear();
			break;
		case 11:
			LivingLog.logFormat(TAG, "handleIntent:来自他的关注小视频:", "curPos:", curPos);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_follow");
			VideosPagerManager.getInstance().clear();
			break;
		case 12:
			NearByDynamicDataLoader nearByDynamicDataLoader = new NearByDynamicDataLoader(videosOffset, true);

			// The position is read from Location once here, when the loader is built.
			nearByDynamicDataLoader.setLocation(Location.getLatitude(), Location.getLongitude());

			loader = nearByDynamicDataLoader;
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"video_nearby");
			VideosPagerManager.getInstance().clear();
			break;
		case 14:
			LivingLog.logFormat(TAG, "handleIntent:来自碰碰小视频:", "curPos:", curPos);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_pengpeng_video");
			VideosPagerManager.getInstance().clear();
			break;
		case 15:
			LivingLog.logFormat(TAG, "handleIntent:来自我的小视频:", "curPos:", curPos);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_my_works");
			VideosPagerManager.getInstance().clear();
			break;
		case 16:
			LivingLog.logFormat(TAG, "handleIntent:来自热门动态小视频活动:", "curPos:", curPos, ",rankName=" + rankName, ",offset=" + videosOffset);
			loader = new SquareHotDynamicVideoLoader(rankName, videosOffset, true, viewed);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_hot_dynamic");
			VideosPagerManager.getInstance().clear();
			break;
		case 17:
			LivingLog.logFormat(TAG, "handleIntent:话题合集页中动态小视频:", "curPos:", curPos);
			loader = new TopicDynamicVideoLoader(cur_tab, rankName, videosOffset, true);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_hot_feed");
			VideosPagerManager.getInstance().clear();
			break;
		case 18:
			LivingLog.logFormat(TAG, "handleIntent:来自神曲嗨唱的小视频:", "curPos:", curPos);
			loader = new SongHighVideoLoader(videosOffset, hasMore);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"TAG_SONGHIGH");
			VideosPagerManager.getInstance().clear();
			break;
		case 19:
			LivingLog.logFormat(TAG, "handleIntent:来自我的歌曲精选:", "curPos:", curPos);
			adapter = new FocusVideoLoadingsAdapter();
			loader = new SongSelectedVideoDataLoader(videosOffset, hasMore);
			// This source copies the stored list into a new ArrayList before the manager is
			// cleared.
			videos = new ArrayList<>(VideosPagerManager.getInstance().getVideos("video_tag"));
			VideosPagerManager.getInstance().clear();
			break;
		case 20:
			LivingLog.logFormat(TAG, "handleIntent:来自附近按钮的小视频:", "curPos:", curPos);
			loader = new VideoFromNearbyLoader(videosOffset, hasMore);
			LivingLog.logFormat(TAG, "handleIntent:来自附近按钮的小视频:", "offset:", videosOffset);
			LivingLog.logFormat(TAG, "handleIntent:来自附近按钮的小视频:", "hasMore:", hasMore);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos("tag_naerby_imgview");
			VideosPagerManager.getInstance().clear();
			break;
		case 21:
			LivingLog.logFormat(TAG, "handleIntent:来自我的动态小视频:", "curPos:", curPos);
			adapter = new FocusVideoLoadingsAdapter();
			videos = (ArrayList) VideosPagerManager.getInstance().getVideos(
					"tag_mywatched");
			VideosPagerManager.getInstance().clear();
			break;
		// No list is read here, so unknown sources always fall into the relateid path below.
		default:
			adapter = new FocusVideoLoadingsAdapter();
			break;
		}
		LivingLog.logFormat(TAG, "handleIntent:videos大小:", Utils.getSize(videos));
		// An empty or null list falls back to one MomentItemBean built from "relateid", and the
		// adapter chosen above is replaced by MomentVideoLoadingsAdapter. No loader is started on
		// this path, and an empty relateid shows a toast and finishes the activity.
		if (Utils.isEmpty(videos)) {
			if (videos == null) {
				videos = new ArrayList<>();
			}
			String videoId = intent.getStringExtra("relateid");
			LivingLog.logFormat(TAG, "handleIntent:videoId:", videoId);
			if (TextUtils.isEmpty(videoId)) {
				ToastUtils.showToast(VideoDetailActivity.this, StringUtils
						.getString(R.string.cyb));
				finish();
				return;
			}
			MomentItemBean data = new MomentItemBean();
			data.videoid = videoId;
			videos.add(data);
			adapter = new MomentVideoLoadingsAdapter();
			initPages(videos, 0);
		} else {
			// Pages are built right away, so loadingView2 stays null and every loader result
			// reaching showVideos is appended rather than rebuilding the pages.
			initPages(videos, curPos);
			if (loader != null) {
				loader.setLoadListener(this);
				loader.refresh();
			}
		}

	}

	/**
	 * Example: source 1 without a loop value has canLoadMore false, so loadMore runs. Source 6
	 * without a loop value has canLoadMore true and an empty loop, so only the no-more toast
	 * shows. Source 10 has no loader and also shows the toast.
	 */
	@Override
	protected void onLastPageReached() {
		if (!canLoadMore || !TextUtils.isEmpty(loadMoreVideoLoop)) {
			if (loader == null) {
				ToastUtils.showToastRes(BaseApplication.getContext(), R.string.cs7);
			} else {
				loader.loadMore();
			}
		} else {
			ToastUtils.showToastRes(BaseApplication.getContext(), R.string.cs7);
		}
	}

	@Override
	public void onVideoPlayed() {
		super.onVideoPlayed();
		videosWatchCount++;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityCompat.finishAfterTransition(this);
	}

	/**
	 * Landscape turns off paging, which also makes shouldCloseAtEnd false, and shows the bar by
	 * canLoadMore. Portrait restores the rule from handleIntent.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isLandscape = Utils.isLandscape(this);
		viewPager.setCanScroll(!isLandscape);
		if (isLandscape) {
			setDetailBarVisible(canLoadMore);
		} else {
			setDetailBarVisible(videosFrom == 8
					&& TextUtils.isEmpty(loadMoreVideoLoop));
		}
	}

	/**
	 * Visibility and the indicator's showing flag are always changed together.
	 */
	private void setDetailBarVisible(boolean visible) {
		indicators.setVisibility(visible ? View.VISIBLE : View.GONE);
		indicators.setShowing(visible);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For the nearby entry, a transparent window background, the transition name on the
		// content view and a ChangeBounds return transition on API 21 and up prepare the
		// shared-element exit used by close().
		if (isFromNearbyEntry()) {
			ImageView bg = findViewById(R.id.b8q);
			bg.setImageResource(R.drawable.bej);
			ViewCompat.setTransitionName(
					findViewById(android.R.id.content),
					"share_element_name");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setSharedElementReturnTransition(new ChangeBounds());
			}
			getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
		// Keeps the screen on while the activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Paired with the 7502 post in onDestroy, so main-bus subscribers see when this screen
		// opens and closes.
		EventBusManager.getInstance().getMainBus().post(7501);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(com.qihoo.qchatkit.R.id.top_bar),
				new MarginWindowInsets());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loader != null) {
			loader.destroy();
		}
		// VideosPagerManager is cleared again here, so a list left there by a failed start is not
		// reused by the next screen.
		pageView.release();
		VideosPagerManager.getInstance().clear();
		EventBusManager.getInstance().getMainBus().post(7502);
		// Records how many videos played during this activity's life.
		EventAgentWrapper.recordVideosWatchCount(this, videosWatchCount);
		WatchesLiveFloatWindowHelper.INSTANCE.onVideoPageDestroy();
	}

	@Override
	public boolean useEventBus() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		// Events that arrive while finishing, or with no bean, are dropped; only types 1 and 15
		// refresh the user info.
		if (isFinishing() || bean == null) {
			return;
		}
		if (bean.type == 1
				|| bean.type == 15) {
			pageView.refreshUserInfo();
		}
	}

	@Override
	protected void onPause() {
		// The pause event is posted before super.onPause so comment-keyboard listeners react while
		// the activity is still resumed.
		EventBusManager.getInstance().getSecondaryBus().post(new CommentKeyboardPauseEvent());
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WatchesLiveFloatWindowHelper.INSTANCE.onVideoPageResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the wallet cache every time the activity becomes visible, not only when it is
		// created.
		MyWalletCache.getInstance().refresh();
	}

	/**
	 * Example: source 6 in portrait gives true, but in landscape paging is off, so it gives false
	 * and the last page stays open.
	 */
	@Override
	public boolean shouldCloseAtEnd() {
		return canLoadMore && viewPager.getCanScroll();
	}

	@Override
	public void onLoadFailed(String errMsg) {
	}

	@Override
	protected int getDetailMode() {
		return R.layout.am2;
	}

	/**
	 * The first call swaps the loading view for pages at curPos. Later calls append to the adapter
	 * and update the indicator count while keeping the current item.
	 */
	public void showVideos(ArrayList<? extends Parcelable> result,
						   int curPos) {
		if (loadingView2 != null) {
			ViewGroup parent = getContainerView();
			loadingView2.release(true);
			parent.removeView(loadingView2);
			loadingView2 = null;
			initPages(result, curPos);
		} else {
			adapter.addVideos(result);
			indicators.setCount(adapter.getCount(), viewPager.getCurrentItem());
		}

	}

}
