/*
 * Builds the panel shown when a live broadcast ends. It shows the anchor's profile, gender, level,
 * location and follow state, a watch count, a cover image, a row of highlight moments, and a
 * two-column grid of recommended feeds. Callers fill it through the setters, then call
 * loadFeedInfo for the watch count and moments, and loadRecommend for the grid. Taps on the
 * profile, the cover or a grid cell lead to openProfile or openFeed; openFeed starts the matching
 * screen and usually finishes the host activity. Follow changes are sent through UserNetHelper,
 * and anchorBean.followed changes only when a UserBean result event arrives on the user bus, which
 * the view listens to only while it is attached.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavel.lib.tabindiactorlib.util.DensityUtil;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.location.Location;
import com.bralefen.manager.EventBusManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.picturecreate.ActivityPictureDetail;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.MyNoScrollListView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithBlodFont;
import com.bralefen.views.listview.grid.BaseGridAdapter;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveFinishViewWatchError extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Called only on the successful recommendation path, after the grid has been refilled and the
	 * hint shown; it is not called on failure or when too few feeds come back.
	 */
	public interface FinishWonderfulViewListener {
		public void onDataLoaded();
	}

	private FinishWonderfulViewListener wonderfulListener = null;

	private TextView subtitleView;
	private TextView watchesView;
	private TextView followButton;
	private TextView closeButton;
	private TextView titleView;

	private LiveFinishAuchorWonderfulView wonderfulView;

	private MyNoScrollListView feedListView;
	private Context context = null;
	private RoundedImageView coverImage;

	/**
	 * Backing list for MyAdapter. It is refilled in place with clear and addAll, so the adapter
	 * keeps reading the same list object.
	 */
	private List<BaseFocusFeed> feeds = null;
	private MyAdapter adapter = null;
	/**
	 * Returned as both the left and right padding of the grid.
	 */
	private int spacing = 0;
	private View dismissView;

	private TextView hintView;

	private TextViewWithBlodFont locationView;
	private ImageView genderView;
	/**
	 * An empty value turns off author filtering in loadFocusFeeds and makes openProfile and the
	 * follow button do nothing.
	 */
	private String authorUid = "";
	private AuchorBean anchorBean;
	/**
	 * Set through setRelateId, but it appears only in log messages; the requests use the relateId
	 * argument given to loadFeedInfo.
	 */
	private String relateId = "";

	private HostLevelView hostLevelView;
	private LinearLayout profileLayout;
	private LinearLayout followLayout;
	private TextView followText;
	private ImageView followIcon;

	/**
	 * Kept true between detach and the next attach, so follow-result events that arrive late are
	 * dropped instead of touching this view.
	 */
	private boolean detached = false;

	public LiveFinishViewWatchError(Context context, AttributeSet set, int i) {
		super(context, set, i);
		initView(context);
	}

	public LiveFinishViewWatchError(Context context, AttributeSet set) {
		super(context, set);
		initView(context);
	}

	/**
	 * The UI is not changed here; followed becomes true only when onEventMainThread receives a
	 * successful type-3 result for this anchor's uid.
	 */
	private void followAnchor() {
		if (anchorBean != null) {
			UserNetHelper.followUser(String.valueOf(anchorBean.getUid()), "0");
		}
	}

	/**
	 * Dispatches on the feed's runtime type. A live feed opens the watch list; replay, image and
	 * video feeds open their own screens and then finish the host.
	 */
	private void openFeed(BaseFocusFeed feed) {
		if (isHostFinishing()) {
			return;
		}

		if (feed == null) {
			return;
		}
		if (feed instanceof LiveFeed) {
			LiveFeed live = (LiveFeed) feed;

			// VR live feeds are not opened; the user only sees a toast and the host stays open.
			if (live.isVR()) {
				ToastUtils
						.showToast(context, StringUtils.getString(R.string.bm6));
				return;
			} else {
				// A state-0 MinisizeWatchInfo is posted on the watch bus before the new watch
				// screen is launched.
				MinisizeWatchInfo evinfo = new MinisizeWatchInfo();
				evinfo.setState(0);
				EventBusManager.getInstance().getWatchBus().post(evinfo);
				Intent intent = WatchesListActivity.WatchIntent.createIntent(context, live,
						Events.VideoFrom.FOCUSES.name(), 0, "", 0);

				EventAgentWrapper
						.onEvent(context,
								"recommend_live_click");

				// The restart listener, if set, runs before startActivity, so it acts before the
				// new watch screen is launched.
				if (this.watchesLiveRestartListener != null) {
					this.watchesLiveRestartListener.onRestart();
				}
				context.startActivity(intent);
				// When the host is already a WatchesListActivity it is kept alive, and the
				// optional dismissView is hidden instead of finishing the activity.
				if (!(context instanceof WatchesListActivity)) {
					finishActivity();// 如果是在WatchesListActivity里就不finish
				} else {
					if (dismissView != null)
						dismissView.setVisibility(View.GONE);
				}
				return;
			}
		} else if (feed instanceof ReplayFeed) {
			ReplayFeed replay = (ReplayFeed) feed;
			ReplayActivity.start(context, replay,
					Events.VideoFrom.FOCUSES.name());
			finishActivity();
		} else if (feed instanceof ImageFeed) {
			Intent intent = new Intent(context, ActivityPictureDetail.class);
			intent.putExtra("relateid", feed.relateid);
			context.startActivity(intent);
			finishActivity();
		} else if (feed instanceof VideoFeed) {
			Intent intent = new Intent(context, VideoDetailActivity.class);
			intent.putExtra("relateid", feed.relateid);
			context.startActivity(intent);
			finishActivity();
		} else {
			// Unknown feed types launch nothing and leave the host open.
			ToastUtils.showToast(BaseApplication.getContext(),
					StringUtils.getString(R.string.cv5));
		}
	}

	private void unfollowAnchor() {
		if (anchorBean != null) {
			UserNetHelper.unfollow(String.valueOf(anchorBean.getUid()));
		}
	}

	// 直播结束后视频戳的精彩镜头
	private void updateMoment(final String relateId) {

		// The relateId is handed to the moments view before the request goes out, so its own logic
		// can use it.
		if (wonderfulView != null) {
			wonderfulView.setRelateId(relateId);
		}
		ModelRequestListener<MomentBean> request = new ModelRequestListener<MomentBean>() {

			@Override
			public void onAsyncResponse(MomentBean respInfo) {
			}

			@Override
			public void onResponse(MomentBean response) {
				// A null response leaves the moments view in whatever visibility it already had.
				if (response == null)
					return;

				LivingLog.logInfo("zs",
						"finishview, updateMoment success, mRelateId:"
								+ LiveFinishViewWatchError.this.relateId + ", relateId:"
								+ relateId);

				// An empty or missing list hides the moments view, as a failure does.
				if (response.list == null || response.list.size() == 0) {
					LivingLog.logInfo("zs", "看播----没有精彩小视频,执行精彩时刻逻辑");
					wonderfulView.setVisibility(View.GONE);
					return;
				}

				LivingLog.logInfo("zs",
						"看播----精彩小视频num-----moment size:"
								+ response.list.get(0).toString()
								+ "    response==" + response.toString());

				wonderfulView.setVisibility(View.VISIBLE);
				// The total falls back to 0 when the response has no head.
				int totalMoment = 0;
				if (response.head != null) {
					totalMoment = response.head.smallvideos;
				}
				// Only the first three moments are shown, but the total still comes from the head.
				// For example, 5 items with head.smallvideos 12 passes items 0, 1 and 2 together
				// with 12.
				if (response.list.size() > 3) {
					ArrayList<MomentItemBean> listTmp = new ArrayList<MomentItemBean>();
					for (int i = 0; i < 3; i++) {
						listTmp.add(response.list.get(i));
					}
					wonderfulView.setMoments(listTmp, totalMoment);
				} else
					wonderfulView.setMoments(response.list, totalMoment);
			}

			@Override
			public void onFailure(HttpError error, int errorCode,
					String message, MomentBean response) {
				if (wonderfulView != null) {
					wonderfulView.setVisibility(View.GONE);
				}
				LivingLog.logInfo("hj-finish",
						"finishview, updateMoment, failed:" + LiveFinishViewWatchError.this.relateId
								+ ", relateId:" + relateId);
			}

		};

		ModelRequest finishRequest = new ModelRequest(
				HttpConstant.FEED.MOMENTS, request);
		finishRequest.addGetParameter("relateid", relateId);
		// The offset is sent empty, so only the first page is asked for.
		finishRequest.addGetParameter("offset", "");
		HttpClient.send(finishRequest);

	}

	/**
	 * A logged-in user flips the follow state based on the cached anchorBean.followed; without a
	 * token the user is sent to login instead. With a null anchorBean and a valid token, nothing
	 * happens.
	 */
	private void toggleFollow() {
		if (UserUtilsLite.hasToken()) {
			if (anchorBean != null) {
				if (anchorBean.followed) {
					unfollowAnchor();
				} else {
					followAnchor();
				}
			}
		} else {
			ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
		}
	}

	/**
	 * Does nothing when the context is not an Activity, for example when the view was inflated
	 * with an application context.
	 */
	private void finishActivity() {
		if (context != null && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * Asks for 9 live feeds near the user's location and fills the grid with at most 8 of them.
	 */
	private void loadFocusFeeds() {
		ModelRequestListener<FocusData> request = new ModelRequestListener<FocusData>() {

			@Override
			public void onAsyncResponse(FocusData respInfo) {

			}

			@Override
			public void onResponse(FocusData response) {
				// A null response goes through the same path as a network failure, so the hint is
				// hidden and the old grid content stays.
				if (response == null) {
					onFailure(null, 0, null, response);
					return;
				}
				List<BaseFeed> list = response.feeds;
				// Fewer than 8 feeds counts as a failure. For example, 7 returned feeds leave the
				// previous list untouched.
				if (list == null || list.size() < 8) {
					onFailure(null, 0, null, response);
					return;
				}
				// remove the author uid
				LivingLog.logInfo("zs", "mRelateId====" + relateId);
				LivingLog.logInfo("zs", "mUid====" + authorUid);
				LivingLog.logInfo("zs", "uid====" + UserUtilsLite.getUid());

				List<BaseFocusFeed> feedTemp = new ArrayList<BaseFocusFeed>();
				// With a known author uid, feeds by that author are dropped, and so are feeds with
				// a null author. With no uid, every BaseFocusFeed is kept. Feeds of other types
				// are always skipped.
				boolean validAuthorUid = !TextUtils.isEmpty(authorUid);
				for (int i = 0; i < list.size(); i++) {
					LivingLog.logInfo("zs", "feed:" + i + "===" + list.get(i));

					BaseFeed feed = list.get(i);
					if (feed instanceof BaseFocusFeed) {
						BaseFocusFeed livefeed = (BaseFocusFeed) feed;
						if (!validAuthorUid) {
							feedTemp.add(livefeed);
						} else if (validAuthorUid) {
							if (livefeed.author != null) {
								if (!authorUid.equals(livefeed.author.getUid()))
									feedTemp.add(livefeed);
							}

						}
					}
				}

				// At most one item is removed, so a full set of 9 with none by the author becomes
				// 8. One feed by the author leaves 8 with nothing removed, and two leave 7.
				if (feedTemp.size() > 8) {
					feedTemp.remove(feedTemp.size() - 1);
				}
				feedListView.setFocusable(false);
				feeds.clear();
				feeds.addAll(feedTemp);
				adapter.notifyDataSetChanged();
				// The list height is recomputed after the data changes, because updateListLayout
				// also clears the top margin once feeds are present.
				updateListLayout();

				hintView.setVisibility(View.VISIBLE);
				hintView.setText(StringUtils
						.getString(R.string.cuo));
				if (wonderfulListener != null)

					wonderfulListener.onDataLoaded();
			}

			@Override
			public void onFailure(HttpError error, int errorCode,
					String message, FocusData response) {
				// The list is resized, but feeds are not cleared and wonderfulListener is not
				// called.
				updateListLayout();
				hintView.setVisibility(View.GONE);
				hintView.setText("");
			}

		};

		ModelAdapterRequest<FocusData> finishRequest = new ModelAdapterRequest<FocusData>(
				0, HttpConstant.FEED.LIVE_FEEDS, request);
		finishRequest.setParser(new FocusData.FocusDataParser());
		// The request asks for 9 so that 8 can remain after the author's own feed is filtered out.
		finishRequest.addGetParameter("num", "9");
		finishRequest.addGetParameter("name", "live");
		finishRequest.addGetParameter("offset", "0");
		finishRequest.addGetParameter("province", Location.getProvince());
		finishRequest.addGetParameter("city", Location.getCity());
		finishRequest.addGetParameter("district", Location.getDistrict());
		HttpClient.send(finishRequest);
	}

	/**
	 * Closes the panel by finishing the host; it does nothing if the host is already finishing.
	 */
	private void dismiss() {
		if (isHostFinishing()) {
			return;
		}
		finishActivity();
	}

	private void initView(Context context) {
		this.context = context;
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(android.R.color.transparent);

		final LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated directly into this LinearLayout, so every findViewById below
		// looks among this view's own children.
		inflater.inflate(R.layout.a6_, this);
		subtitleView = (TextView) findViewById(R.id.eaw);
		watchesView = (TextView) findViewById(R.id.eii);
		followButton = (TextView) findViewById(R.id.e62);
		closeButton = (TextView) findViewById(R.id.e72);
		titleView = (TextView) findViewById(R.id.e5i);
		feedListView = (MyNoScrollListView) findViewById(R.id.ayk);
		coverImage = (RoundedImageView) findViewById(R.id.b_j);
		hintView = (TextView) findViewById(R.id.eiu);

		wonderfulView = (LiveFinishAuchorWonderfulView) findViewById(R.id.bwv);

		locationView = (TextViewWithBlodFont) findViewById(R.id.e3p);
		genderView = (ImageView) findViewById(R.id.bbr);
		hostLevelView = (HostLevelView) findViewById(com.qihoo.qchatkit.R.id.host_level_view);
		profileLayout = (LinearLayout) findViewById(R.id.b3a);
		followLayout = (LinearLayout) findViewById(R.id.art);
		this.followText = (TextView) findViewById(R.id.arw);
		this.followIcon = (ImageView) findViewById(R.id.aru);

		profileLayout.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		followButton.setOnClickListener(this);
		// The follow button stays wired to onClick but starts out hidden; following is normally
		// done through followLayout.
		this.followButton.setVisibility(View.GONE);

		closeButton.setOnClickListener(this);
		// The list is created before the adapter is attached, because MyAdapter reads feeds.size()
		// for its item count.
		feeds = new ArrayList<BaseFocusFeed>();
		adapter = new MyAdapter(this.context);
		feedListView.setAdapter(adapter);

		// Sizes the empty list once at creation; the top margin from the layout is kept until
		// feeds arrive.
		updateListLayout();
		watchesView.setText("");
	}

	/**
	 * A null context counts as finishing, so every action is skipped. Contexts that are not
	 * Activities never count as finishing.
	 */
	private boolean isHostFinishing() {
		if (context == null) {
			return true;
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return activity.isFinishing();
		}
		return false;
	}

	private void openProfile(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		if (isHostFinishing()) {
			return;
		}

		PersonalActivity.start(context, uid, "", 0);
		EventAgentWrapper.onEvent(context, "home_click");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b3a:
			openProfile(authorUid);
			break;
		case R.id.art:
			toggleFollow();
			break;
		case R.id.b_j:
			openProfile(authorUid);
			break;
		case R.id.e62:
			if (!HttpUtilsLite
					.isNetworkAvailable(BaseApplication.getContext())) {
				ToastUtils.showToast(BaseApplication.getContext(),
						BaseApplication.getContext().getString(
								com.qihoo.qchat.R.string.network_disabled));
				return;
			}
			if (UserUtilsLite.hasToken()) {

				// This path sends an empty second argument, where followAnchor sends "0", and it
				// uses authorUid rather than anchorBean's uid.
				if (!TextUtils.isEmpty(authorUid))
					UserNetHelper.followUser(authorUid, "");

			} else {
				ActivityJumpUtils
						.jumpLoginActivity((Activity) getContext());
			}
			break;
		case R.id.e72:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Text and icon are changed only when both views exist, so they always change together.
	 */
	private void updateFollowState(boolean followed) {
		if (followed) {
			if (followText != null && followIcon != null) {
				followText.setText(StringUtils
								.getString(R.string.a9c));
				followIcon.setImageResource(R.drawable.bhu);
			}
		} else {
			if (followText != null && followIcon != null) {
				followText.setText(StringUtils
								.getString(R.string.a99));
				followIcon.setImageResource(R.drawable.bhy);
			}
		}
	}

	public void setRelateId(String feedId) {
		this.relateId = feedId;
	}

	public void setTitleView(String title) {
		titleView.setText(title);
	}

	public void setAuthorUid(String uid) {
		this.authorUid = uid;
	}

	public void setSubtitleView(String title) {
		if (TextUtils.isEmpty(title))
			title = "";
		subtitleView.setText(title);
	}

	/**
	 * The value "0" clears the text instead of showing a zero count. loadFeedInfo maps any count
	 * of 0 or less to "0".
	 */
	public void showWatches(String watches) {
		if (watchesView != null) {
			if (TextUtils.equals(watches, "0"))
				watchesView.setText("");
			else {
				watchesView.setText(StringUtils.getString(
						R.string.cu6, watches));
			}
		}
	}

	/**
	 * A null bean is stored but leaves every view unchanged. The gender is matched without regard
	 * to case; any value other than F or M hides the icon.
	 */
	public void setAnchorBean(AuchorBean bean) {
		this.anchorBean = bean;

		if (bean != null) {
			if (genderView != null) {
				if ("F".equalsIgnoreCase(bean.gender)) {
					genderView.setVisibility(View.VISIBLE);
					genderView.setImageResource(R.drawable.bd9);
				} else if ("M".equalsIgnoreCase(bean.gender)) {
					genderView.setVisibility(View.VISIBLE);
					genderView.setImageResource(R.drawable.bd_);
				} else {
					genderView.setVisibility(View.GONE);
				}
			}
			if (hostLevelView != null) {
				hostLevelView.setLevel(bean.charmlevel);
			}

			updateFollowState(bean.followed);

			LivingLog.logDebug("zs-live", "mAuchorBean===" + bean.toString());
			if (locationView != null) {
				if (TextUtils.isEmpty(bean.location)) {
					locationView.setText(StringUtils
							.getString(R.string.clq));
				} else {
					locationView.setText(bean.location);
				}
			}
		}

	}

	public void loadRecommend() {
		loadFocusFeeds();
	}

	public void setDismissView(View dismissView) {
		this.dismissView = dismissView;
	}

	public interface OnWatchesLiveRestart {
		void onRestart();
	}

	private OnWatchesLiveRestart watchesLiveRestartListener;

	/**
	 * A two-column grid whose item views come from the feeds list. Each cover tap goes back to
	 * openFeed.
	 */
	private class MyAdapter extends BaseGridAdapter {

		LayoutInflater inflater;

		public MyAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getHorizontalSpacing() {
			return DensityUtil.dip2px(LiveFinishViewWatchError.this.context, 2.0F);
		}

		@Override
		public int getVerticalSpacing() {
			return DensityUtil.dip2px(LiveFinishViewWatchError.this.context, 2.0F);
		}

		@Override
		public int getLeftPadding() {
			return spacing;
		}

		@Override
		public int getRightPadding() {
			return spacing;
		}

		/**
		 * Uses the shorter side of the screen, so the grid keeps the same width in both
		 * orientations. For example, 1080x1920 and 1920x1080 both give 1080.
		 */
		@Override
		public int getGridWidth() {
			final DisplayMetrics outMetrics = new DisplayMetrics();
			DisplayMetrics dm = BaseApplication.getContext()
					.getResources().getDisplayMetrics();
			int w = dm.widthPixels;// 宽度
			int h = dm.heightPixels;// 高度

			if (w >= h) {
				return h;
			} else {
				return w;

			}
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		public BaseFocusFeed getFeed(int position) {
			return feeds.get(position);
		}

		@Override
		public int getItemCount() {
			return LiveFinishViewWatchError.this.feeds.size();
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// The square size is applied only when a new item view is inflated; recycled views
			// keep the size they already have and reuse their Holder from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.wx, null);
				android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) convertView
						.getLayoutParams();
				if (params == null) {
					params = new android.widget.LinearLayout.LayoutParams(getItemSize(),
							getItemSize());
				} else {
					params.width = getItemSize();
					params.height = getItemSize();
				}
				convertView.setLayoutParams(params);

				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final BaseFocusFeed feed = getFeed(position);
			ViewUtils.setRtopText(holder.labelView, feed);
			FrescoImageLoader.getInstance().loadImage(holder.coverView, feed.image,
					"live_finish");
			// The listener is set again on every bind, so a recycled cell opens the feed now at
			// its position and not the one it showed before.
			holder.coverView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					LiveFinishViewWatchError.this.openFeed(feed);
				}
			});
			return convertView;
		}
	}

	private class Holder {
		SimpleDraweeView coverView;
		TextView labelView;

		public Holder(View convertView) {
			this.coverView = (SimpleDraweeView) convertView
					.findViewById(R.id.bay);
			this.labelView = (TextView) convertView.findViewById(R.id.e94);
		}
	}

	/**
	 * Sets the list width to the shorter side of the screen, w, and the height to 2*w plus three
	 * 2dp gaps. That fits four rows of two cells for eight feeds. With w=1080 and 2dp=6px, the
	 * height is 2160+18=2178.
	 */
	private void updateListLayout() {
		boolean isEmpty = (feeds.size() == 0);
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) feedListView
				.getLayoutParams();
		if (params != null) {
			DisplayMetrics dm = BaseApplication.getContext()
					.getResources().getDisplayMetrics();
			int w = dm.widthPixels;// 宽度
			int h = dm.heightPixels;// 高度

			if (w > h)
				w = h;

			params.width = w;
			params.height = w * 2 + DensityUtil.dip2px(context, 2.0F) * 3;
			// The top margin from the layout applies only while the list is empty; once feeds are
			// shown, it is dropped to 0.
			if (!isEmpty) {
				params.topMargin = 0;
			}
			feedListView.setLayoutParams(params);
		}
	}

	/**
	 * An empty relateId skips both the moments request and the feed-info request. Otherwise the
	 * moments are requested first, then the feed info that gives the watch count.
	 */
	public void loadFeedInfo(final String relateId) {
		LivingLog.logInfo("zs", "finishview, getFeedInfo, relateId:" + relateId);

		if (TextUtils.isEmpty(relateId))
			return;
		updateMoment(relateId);

		ModelRequestListener<BaseFocusFeed> request = new ModelRequestListener<BaseFocusFeed>() {

			@Override
			public void onAsyncResponse(BaseFocusFeed arg0) {

			}

			@Override
			public void onResponse(BaseFocusFeed response) {
				if (isHostFinishing()) {
					return;
				}

				if (response == null) {
					return;
				}

				// A response whose relateid differs from the one requested is ignored, so a stale
				// answer cannot overwrite the count.
				if (!TextUtils.equals(response.relateid, relateId)) {
					return;
				}

				long watches = response.watches;
				if (watches <= 0) {
					showWatches("0");
				} else {
					showWatches(String.valueOf(watches));
				}
			}

			@Override
			public void onFailure(HttpError arg0, int arg1, String arg2,
					BaseFocusFeed arg3) {

			}
		};

		// Here the query string is built into the URL itself rather than added with
		// addGetParameter, and privacy=Y is sent with the relateid.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("relateid", relateId);
		param.put("privacy", "Y");
		String url = HttpUtils.buildUrl(HttpConstant.FEED.FEED_INFO,
				param);
		ModelAdapterRequest<BaseFocusFeed> finishRequest = new ModelAdapterRequest<BaseFocusFeed>(
				0, url, request);
		finishRequest.setParser(new BaseFocusFeed.FocusFeedParser());
		HttpClient.send(finishRequest);
	}

	/**
	 * 推荐数据加载完成后的接口
	 * 
	 * @param listener
	 */
	public void setWonderfulListener(FinishWonderfulViewListener listener) {
		this.wonderfulListener = listener;
	}

	public void handleResult(boolean success, String msg) {

	}

	/**
	 * The image is requested first, then the view is given the intended width and height.
	 */
	public void showCover(String url, int width, int height) {
		FrescoImageLoader.getInstance().loadImage(coverImage, url,
				"live_finish");
		coverImage.setImageSize(width, height);
	}

	/**
	 * 关注成功/失败 取消关注成功/失败
	 * 
	 * @param responseJson
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final UserBean responseJson) {
		// Errors from either type are toasted whatever user they concern; only a success changes
		// the anchor's state. Types other than 3 and 4 are ignored.
		if (detached) {
			return;
		}
		switch (responseJson.type) {
		case 3:
			if (responseJson.errno == 0) {
				// Only a result about the anchor changes the anchor's state.
				if (anchorBean != null && TextUtils.equals(responseJson.mUserId, anchorBean.getUid())) {
					this.anchorBean.followed = true;
					updateFollowState(true);
				}
			} else {
				if (TextUtils.isEmpty(responseJson.errmsg)) {
					ToastUtils.showResToast(context, R.string.che);
				} else {
					ToastUtils.showToast(context, responseJson.errmsg);
				}
			}
			break;
		// On a successful type 4, a toast is shown, and followed is set back to false only when
		// the event's user id matches the anchor.
		case 4:
			if (responseJson.errno == 0) {
				ToastUtils.showResToast(context,
						R.string.ch9);
				if (anchorBean != null && TextUtils.equals(responseJson.mUserId, anchorBean.getUid())) {
					this.anchorBean.followed = false;
					updateFollowState(false);
				}
			} else {
				ToastUtils.showResToast(context,
						R.string.che);
			}
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering on detach stops the bus from holding this view after it leaves the window;
		// the detached flag also drops any event already on its way.
		if (EventBusManager.getInstance().getUserBus().isRegistered(this)) {
			EventBusManager.getInstance().getUserBus().unregister(this);
		}
		detached = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The isRegistered check prevents a second registration when the view is attached again.
		if (!EventBusManager.getInstance().getUserBus().isRegistered(this)) {
			EventBusManager.getInstance().getUserBus().register(this);
		}

		detached = false;
	}

}
