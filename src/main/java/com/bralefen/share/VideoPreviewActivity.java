/*
 * Shows a looping preview of a recorded video above a one-page share panel. `onCreate` reads the
 * video data from the intent, fills the share info and computes the player size, then builds the
 * views, starts playback and wires the share targets. Player callbacks post messages to a
 * `WeakHandler`. `handleMessage` updates the elapsed-time text, replays the video one second after
 * it completes, and resizes the player once to the video's aspect ratio. The `resumed` flag gates
 * callbacks and messages, while `userPaused` and the overlay decide whether `onResume` restarts
 * playback.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.manager.EventBusManager;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareHJEvent;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewActivity extends BaseFragmentActivity implements
		View.OnClickListener, WeakHandler.IHandler {

	/**
	 * Messages posted here are delivered to `handleMessage`, because this activity is the
	 * handler's `IHandler`.
	 */
	private WeakHandler handler = new WeakHandler(this);

	private BralefenPlayView playView;
	private String videoUrl;
	private FlyVideoData videoData;
	/**
	 * The height always comes from the screen in `handleIntent`. The width stays 0 unless the
	 * screen is large or the video reports its size, and a width of 0 leaves the wrapper's layout
	 * size untouched.
	 */
	private int playWidth, playHeight;
	private OnePageShareView sharePage;

	private TextView progressText;
	private View playOverlay;

	/**
	 * True between `onResume` and `onPause`; player callbacks and handler messages are dropped
	 * while it is false.
	 */
	private boolean resumed = false;
	private ShareOperation shareOperation = new ShareOperation();
	private ShareInfo shareInfo = new ShareInfo();

	/**
	 * Last positive playback position in milliseconds, re-shown when playback completes.
	 */
	private int lastProgress;

	/**
	 * Once the wrapper has been resized to the video's aspect ratio, later size reports are
	 * ignored.
	 */
	private boolean sizeApplied = false;
	/**
	 * Set only by a tap that paused playback, so `onResume` does not restart a video the user
	 * paused.
	 */
	private boolean userPaused = false;
	/**
	 * Becomes true on the first rendered frame; taps on the player do nothing until then.
	 */
	private boolean playerReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ae2);

		Intent data = getIntent();
		// Must run before `initView`, which reads the video URL, the cover and the player size
		// computed here.
		handleIntent(data);
		initView();
	}

	private void shareToChannel(ShareManager.ShareChannel channel) {
		// Records the share in statistics, then sets the channel on the `ShareInfo` object that
		// `shareOperation` already holds (set in `handleIntent`) before starting the share.
		EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getValue(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType, shareInfo.roomId, shareInfo.origin_author);
		shareInfo.channel = channel;
		shareOperation.doSocialShare(this, true, false);
	}

	private void initView() {

		ShareTopBarView shareTopBarView = (ShareTopBarView) findViewById(R.id.cu4);
		TextView tx = (TextView) shareTopBarView.findViewById(R.id.dz4);
		shareTopBarView.setLeftIcon();
		shareTopBarView.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tx.setText(StringUtils.getStringById(R.string.cb7));

		playView = (BralefenPlayView) findViewById(R.id.ctg);
		RelativeLayout playWrapper = (RelativeLayout) findViewById(R.id.ctf);
		// The wrapper is resized only when a width was computed; otherwise it keeps its layout
		// size.
		if (playWidth > 0) {
			RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) playWrapper.getLayoutParams();
			if (lps != null) {
				lps.width = playWidth;
				lps.height = playHeight;
			} else {
				lps = new RelativeLayout.LayoutParams(playWidth, playHeight);
			}
			playWrapper.setLayoutParams(lps);
		}

		if (videoData != null && !TextUtils.isEmpty(videoData.coverUrl)) {
			SimpleDraweeView cover = (SimpleDraweeView)findViewById(R.id.cu5);
			FrescoImageLoader.getInstance().displayImage(cover, videoData.coverUrl, "small_video");
		}
		// Without a URL nothing plays, so no progress, completion or size callbacks arrive.
		if (!TextUtils.isEmpty(videoUrl)) {
			playView.play(videoUrl);
		}
		playView.setOnPlayStateListener(new BralefenPlayView.OnPlayStateListener() {
			@Override
			public void onBufferingStart() {

			}

			@Override
			public void onProgress(int position, int total) {
				// Progress is forwarded only while resumed, with position and total in arg1 and
				// arg2.
				if (!resumed) {
					return;
				}
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(MSG_PLAY_PROGRESS, position, total));
				}
			}

			@Override
			public void onBufferingStop() {

			}

			@Override
			public void onPlayCompleted() {
				if (!resumed) {
					return;
				}
				// 显示最后进度
				if (lastProgress > 0) {
					handler.sendMessage(handler.obtainMessage(MSG_PLAY_PROGRESS, lastProgress, lastProgress));
				}
				handler.sendEmptyMessageDelayed(MSG_RETRY_PLAY, 1000L);
			}

			@Override
			public void onError(int what, int extra) {

			}

			@Override
			public void onSeekComplete() {

			}

			@Override
			public void onVideoSizeChanged(int width, int height) {
				LivingLog.logInfo("wzt-video", "onVideoSizeChanged, w:" + width + ", h:" + height);
				if (!resumed) {
					return;
				}
				// Non-positive sizes are dropped so the aspect computation in `handleMessage`
				// never divides by zero.
				if (width <= 0 || height <= 0) {
					return;
				}
				Message msg = handler.obtainMessage(MSG_APPLY_PREVIEW_SIZE);
				msg.arg1 = width;
				msg.arg2 = height;
				handler.sendMessage(msg);
			}

			@Override
			public void onRenderStart() {
				playerReady = true;
			}
		});

		sharePage = (OnePageShareView) findViewById(R.id.eot);
		setupShareList();

		progressText = (TextView)findViewById(R.id.csj);
		// Taps on the player toggle pause and resume in `onClick`.
		playView.setOnClickListener(this);

		playOverlay = findViewById(R.id.eom);
	}

	private void handleIntent(Intent data) {
		// A null intent finishes the activity. A missing extra leaves `videoData` null, so there
		// is no URL, no playback and the share fields stay empty.
		if (data == null) {
			finish();
			return;
		}
		videoData = data.getParcelableExtra("extra_video_info");
		if (videoData == null) {
			return;
		}

		videoUrl = videoData.url;
		shareInfo.imageUrl = videoData.coverUrl;
		shareInfo.releateId = videoData.videoId;
		shareInfo.roomId = videoData.roomId;
		shareInfo.origin_author = videoData.originAuthor;
		shareInfo.nickName = videoData.nickname;
		shareInfo.origin_nickname = videoData.origin_nickname;
		shareInfo.title = SharePopupMenu.SHARE_TITLE;
		shareInfo.desc = SharePopupMenu.SHARE_DESC;
		shareInfo.from = 2;
		shareInfo.url = ShareContentBuilder.buildLiveShareUrl(videoData.videoId, shareInfo.author, UserUtilsLite.getUid());
		shareInfo.setOptionalShareData(videoData.author,
				"video_preview", "video");
		shareOperation.setShareInfo(shareInfo);

		// Worked example: on a 1080x1920 screen with a 60px status bar and a 400px dimension
		// resource, screenSize = 1080 - 60 = 1020 and playHeight = 1020 - 400 = 620. If 1020
		// exceeds the screen threshold, playWidth = 620 * 3 / 5 = 372.
		int screenWidth = DisplayUtils.getScreenWidth();
		int screenHeight = DisplayUtils.getScreenHeight();

		int screenSize = screenHeight < screenWidth ? screenHeight : screenWidth;

		screenSize -= DisplayUtils.getStatusBarHeight(this);
		playHeight = screenSize - getResources().getDimensionPixelOffset(com.qihoo.qchatkit.R.dimen.capture_share_other_layout_height);
		if (screenSize > DisplayUtils.getScreenThreshold()) {
			playWidth = (int) (playHeight * 3 / 5.0F);
		}

		// Posts the integer event 7001 on the app event bus when the preview opens; `finish` posts
		// 7002.
		EventBusManager.getInstance().getEventBus().post(7001);
	}

	private void setupShareList() {
		sharePage.setTitle(StringUtils.getStringById(R.string.ccb));
		List<ShareViewType> types = new ArrayList<ShareViewType>();
		types.add(new ShareViewType("朋友圈", 1, ShareViewType.ICON_MOMENTS));
		types.add(new ShareViewType("微信", 0, ShareViewType.ICON_WEIXIN));
		types.add(new ShareViewType("微博", 2, ShareViewType.ICON_WEIBO));
		types.add(new ShareViewType("QQ", 3, ShareViewType.ICON_QQ));
		types.add(new ShareViewType("QQ空间", 4, ShareViewType.ICON_QZONE));
		// The sixth target is offered only when `UserUtilsLite.hasToken()` returns true.
		if (UserUtilsLite.hasToken()) {
			types.add(new ShareViewType("我的动态", 5, ShareViewType.ICON_DYNAMIC));
		}
		// Types are set before the listener; `ShareView` binds the listener to the already built
		// adapters either way.
		sharePage.setShareTypes(types);
		sharePage.setListener(new SimpleShareViewListener() {
			@Override
			public void onWeixinShare() {
				shareToChannel(ShareManager.ShareChannel.WEIXIN);
			}

			@Override
			public void onWeixinCircleShare() {
				shareToChannel(ShareManager.ShareChannel.WEIXIN_CIRCLE);
			}

			@Override
			public void onWeiboShare() {
				shareToChannel(ShareManager.ShareChannel.WEIBO);
			}

			@Override
			public void onQqShare() {
				shareToChannel(ShareManager.ShareChannel.QQ);
			}

			@Override
			public void onQzoneShare() {
				shareToChannel(ShareManager.ShareChannel.QZONE);
			}

			@Override
			public void onHjShare() {
				// This target does not go through `shareOperation`. It opens `ShareToHJActivity`
				// with the cover and id, and success comes back as a `ShareHJEvent` handled in
				// `onEventMainThread`.
				ShareHJBean bean = new ShareHJBean();
				bean.type = 0;
				if (videoData != null) {
					bean.picPath = videoData.coverUrl;
				}
				bean.relateId = shareInfo.releateId;
				bean.event = 1;
				ShareToHJActivity.startFromActivity(VideoPreviewActivity.this,
						bean);
				EventAgentWrapper.onContentShare(BaseApplication.getContext(), "hj", shareInfo.releateId, shareInfo.page, shareInfo.resourceType, shareInfo.roomId, shareInfo.origin_author);
			}
		});
	}

	/**
	 * Puts the video data under the extra key that `handleIntent` reads back.
	 */
	public static void start(Activity activity, FlyVideoData data) {
		Intent i = new Intent();
		i.setClass(activity, VideoPreviewActivity.class);
		i.putExtra("extra_video_info", data);
		activity.startActivity(i);
	}

	@Override
	public void finish() {
		// Posts 7002 after the activity finishes, pairing with the 7001 posted when it opened.
		super.finish();
		EventBusManager.getInstance().getEventBus()
				.post(7002);
	}

	private static final int MSG_PLAY_PROGRESS = 201;
	private static final int MSG_RETRY_PLAY = 301;
	private static final int MSG_APPLY_PREVIEW_SIZE = 401;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_PLAY_PROGRESS:
				// arg1 is a position in milliseconds, shown in whole seconds: 65400 becomes 65
				// before formatting. Only positive positions update `lastProgress`.
				if (!resumed) {
					return;
				}
				if (progressText != null) {
					LivingLog.logInfo("wzt-video", "play, set progress:" + msg.arg1);
					int p = msg.arg1;
					if (p > 0) {
						if (lastProgress != p) {
							lastProgress = p;
						}
					}
					progressText.setText(TimeUtils.formatDuration(p / 1000));
				}
				break;
			case MSG_RETRY_PLAY:
				// The replay is skipped while paused, so a backgrounded activity does not restart
				// playback.
				if (!resumed) {
					return;
				}
				if (playView != null && !TextUtils.isEmpty(videoUrl)) {
					playView.play(videoUrl);
				}
				break;
			case MSG_APPLY_PREVIEW_SIZE:
				// Worked example: with playHeight 620 and a 720x1280 video, playWidth = 620 * 720
				// / 1280.0 = 348.75, cast to 348. The float division keeps the fraction until the
				// cast.
				if (sizeApplied) {
					return;
				}
				int w = msg.arg1;
				int h = msg.arg2;
				if (w <= 0 || h <= 0) {
					return;
				}

				playWidth = (int) (playHeight * w / (h + 0.0f));
				RelativeLayout playWrapper = (RelativeLayout) findViewById(R.id.ctf);
				if (playWidth > 0) {
					RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) playWrapper.getLayoutParams();
					if (lps != null) {
						lps.width = playWidth;
						lps.height = playHeight;
					} else {
						lps = new RelativeLayout.LayoutParams(playWidth, playHeight);
					}
					playWrapper.setLayoutParams(lps);
					sizeApplied = true;
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ctg:
				// The overlay and `userPaused` change only when the player reports that pause or
				// resume succeeded.
				if (!playerReady) {
					break;
				}
				if (playView.isPaused()) {
					boolean r = playView.resume();
					if (r) {
						userPaused = false;
						playOverlay.setVisibility(View.INVISIBLE);
					}
				} else if (playView.isPlaying()) {
					boolean r = playView.pause();
					if (r) {
						userPaused = true;
						playOverlay.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// `resumed` is cleared so callbacks stop, but `userPaused` is left alone so `onResume` can
		// tell a user pause from a lifecycle pause.
		resumed = false;
		if (playView != null && playView.isPlaying()) {
			playView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;

		// Playback resumes only if the user did not pause it and the pause overlay is hidden.
		if (playView != null && !userPaused) {
			if (playOverlay.getVisibility() != View.VISIBLE) {
				playView.resume();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShareHJEvent event) {
		if (isFinishing()) {
			return;
		}

		if (event == null) {
			return;
		}
		switch (event.eventType) {
			case 1:
				if (videoData == null) {
					break;
				}
				EventAgentWrapper.onShareSuccess(BaseApplication.getContext(), "hj",
						shareInfo.releateId, shareInfo.from, "", shareInfo.page, shareInfo.resourceType, shareInfo.roomId, shareInfo.origin_author);

				break;
		}
	}

	/**
	 * Video data passed to this activity through the intent; `writeToParcel` and the Parcel
	 * constructor both use the same eight-string order.
	 */
	public static class FlyVideoData implements Parcelable {
		public String url;
		public String videoId;
		public String coverUrl;
		public String author;
		public String originAuthor;
		public String nickname;
		public String origin_nickname;
		public String roomId;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.url);
			dest.writeString(this.videoId);
			dest.writeString(this.coverUrl);
			dest.writeString(this.author);
			dest.writeString(this.originAuthor);
			dest.writeString(this.nickname);
			dest.writeString(this.origin_nickname);
			dest.writeString(this.roomId);
		}

		public FlyVideoData() {
		}

		/**
		 * Reads the strings in the order `writeToParcel` writes them; any mismatch shifts every
		 * later field.
		 */
		protected FlyVideoData(Parcel in) {
			this.url = in.readString();
			this.videoId = in.readString();
			this.coverUrl = in.readString();
			this.author = in.readString();
			this.originAuthor = in.readString();
			this.nickname = in.readString();
			this.origin_nickname = in.readString();
			this.roomId = in.readString();
		}

		public static final Parcelable.Creator<FlyVideoData> CREATOR = new Parcelable.Creator<FlyVideoData>() {
			@Override
			public FlyVideoData createFromParcel(Parcel source) {
				return new FlyVideoData(source);
			}

			@Override
			public FlyVideoData[] newArray(int size) {
				return new FlyVideoData[size];
			}
		};
	}
}
