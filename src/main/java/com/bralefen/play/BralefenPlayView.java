/*
 * Wraps a native video player in a layout that holds a texture view for the picture and an image
 * view for a cover bitmap. Playback requests store the URL, start position and cache key, then
 * create the player, apply the data source and call prepareAsync once the view is attached; a
 * request made while detached is held in pendingPlay and replayed on attach. Player callbacks
 * update the shared playing, paused, position and size fields, fit the texture and cover to the
 * video through adjustVideoLayout, and forward events to an OnPlayStateListener. Detaching
 * releases the player, or only pauses it when background play is enabled.
 */
package com.bralefen.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.hjvideoplayer.R;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.video_render.player.QHVCPlayerCache;
import com.qihoo.livecloud.play.MediaInfo;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BralefenPlayView extends RelativeLayout implements ILiveCloudDisplay {

	private final static String TAG = BralefenPlayView.class.getSimpleName();

	public interface OnPlayStateListener {
		public void onError(int errcode, int subErr);

		public void onProgress(int curProgress, int max);

		public void onBufferingStart();

		public void onBufferingStop();

		public void onRenderStart();

		public void onSeekComplete();

		public void onPlayCompleted();

		public void onVideoSizeChanged(int width, int height);
	}

	public interface OnViewStateListener {
		public void onDetached();
	}

	/**
	 * Forwards buffering start and stop to a listener held weakly, so the player does not keep it
	 * alive. The listener is captured when the player's listeners are installed, so a listener set
	 * later only receives buffering events from the next player created.
	 */
	public static class WeakOnBufferingEventListener implements IQHVCPlayer.OnBufferingEventListener {
		WeakReference<OnPlayStateListener> listenerRef = null;

		public WeakOnBufferingEventListener(OnPlayStateListener l) {
			listenerRef = new WeakReference<OnPlayStateListener>(l);
		}

		@Override
		public void onBufferingStart(int playerId) {
			if (listenerRef != null && listenerRef.get() != null) {
				listenerRef.get().onBufferingStart();
			}

		}

		@Override
		public void onBufferingStop(int playerId) {
			
			if (listenerRef != null && listenerRef.get() != null) {
				listenerRef.get().onBufferingStop();
			}

		}

		@Override
		public void onBufferingProgress(int playerId, int progress) {

		}
	}

	private QHVCTextureView textureView = null;

	private QHVCPlayer player;

	private boolean muted = false;
	private String playUrl, sourceUrl;

	private boolean playing = false;
	private boolean paused = false;
	private int currentPosition = 0;
	private int duration = 0;
	private int startPosition;
	private ImageView coverView = null;
	private Bitmap coverBitmap = null;
	private int previewDuration = 1000;
	private boolean looping = false;
	private boolean hardwareDecode = false;
	private String cacheUrl;
	/**
	 * True between onAttachedToWindow and onDetachedFromWindow; startPlayback defers to
	 * pendingPlay while this is false.
	 */
	private AtomicBoolean attached = new AtomicBoolean(false);

    /**
     * When false, onAttachedToWindow neither replays a pending play nor creates a player nor
     * resumes.
     */
    private AtomicBoolean autoStartEnabled = new AtomicBoolean(true);
    private boolean keepPlayingInBackground = false;
    /**
     * When false, the next unInit call does nothing except set it back to true, so exactly one
     * teardown is skipped.
     */
    private boolean needUnInit = true;//通过onDetachedFromWindow自动反初始化
	/**
	 * Fit mode read by adjustVideoLayout: 0 keeps the aspect ratio with bars, 1 keeps it and
	 * fills, 2 stretches, 3 is like 0 with the top margin capped at maxMarginTop.
	 */
	private int displayMode = 1;
	private int maxMarginTop = 10000;

	public BralefenPlayView(Context context) {
		this(context, null);
	}

	public BralefenPlayView(Context context, AttributeSet attr) {
		super(context, attr);
		if (!isInEditMode()) {
			initView(context);
		}
	}

	static {
		// Initializes the player SDK once, when the class is loaded, before any instance creates a
		// player.
		QhvcSdkHelper.getInstance().init();
	}

	protected int getLayoutId() {
		return R.layout.a;
	}

	/**
	 * Inflates the layout into this view, then looks up the texture view that renders frames and
	 * the cover image view; both may stay null if the layout lacks them, and later code checks for
	 * that.
	 */
	protected void initView(Context context) {
		inflate(context, getLayoutId(), this);
		textureView=(QHVCTextureView) findViewById(R.id.b);
		coverView = (ImageView) findViewById(R.id.a);
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * 播放url
	 *
	 * @param url
	 */
	public void play(String url) {
		playFrom(url, 0);
	}

	/**
	 * 从某个位置开始播放url
	 *
	 * @param url
	 * @param position
	 */
	public void playFrom(String url, int position) {
		playWithCache(url, position, null);
	}

	/**
	 * 从某个位置开始播放url
	 * @param url
	 * @param position
	 */
	public void playWithCache(String url, int position, String cache) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		url = url.trim();
		sourceUrl = null;
		paused = false;
		release();
		playUrl = url;
		startPosition = position;
		cacheUrl = cache;
		startPlayback();
	}

	/**
	 * 暂停播放
	 *
	 * @return true表示接口生效，false表示接口没有生效
	 */
	public boolean pause() {
		LivingLog.logInfo(TAG,"pause:isPlaying:"+playing+"isPause:"+paused);
		if (playing && !paused && player != null) {
			if (textureView != null) {
				textureView.pauseSurface();
			}
			try {
				player.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			paused = true;
			playing = false;
			return true;
		}

		return false;
	}

	/**
	 * Resets the flags only when a player exists; the player itself keeps running.
	 */
	public void clearPlayState() {
		if (player != null) {
			playing = false;
			paused = false;
		}
	}

	/**
	 * Seeking to the exact current position past one second goes one second back instead: with
	 * currentPosition 5000, seekTo(5000) seeks to 4000, while seekTo(800) at position 800 seeks to
	 * 800.
	 */
	public void seekTo(int position) {
		if (player != null) {
			try {
				if (currentPosition > 1000 && currentPosition == position) {
					player.seekTo(currentPosition-1000);
				} else {
					player.seekTo(position);
				}

			} catch (IllegalStateException e) {
				Log.e(TAG, "seekTo " + position, e);
			}
		}
	}

	/**
	 * 将封面设设置为已经准备好了的一个bitmap对象
	 *
	 * @param bmp
	 *            将要设为播放器背景的Bitmap
	 */
	public void setCoverBitmap(Bitmap bmp) {
		if (bmp == null && coverBitmap != null) {
			if (coverView != null) {
				coverView.setImageBitmap(null);
			}
			coverBitmap.recycle();
			coverBitmap = null;
		}
		coverBitmap = bmp;
		if (coverView != null) {
			if (coverBitmap != null && !coverBitmap.isRecycled()) {
				try {
					coverView.setImageBitmap(coverBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				coverView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * When false, adjustVideoLayout resizes only the texture view and leaves the cover's layout
	 * alone.
	 */
	private boolean layoutCover = true;

	public void setLayoutCover(boolean layout) {
		layoutCover = layout;
	}

	/**
	 * 静音接口，调用后播放器立即停止或恢复声音输出
	 *
	 * @param mute
	 *            true表示静音，false表示恢复声音
	 */
	public void setMute(boolean mute) {
		muted = mute;
		if (player != null) {
			try {
				player.setMute(mute);
			} catch (IllegalStateException e) {
				Log.e(TAG, "setMute", e);
			}
		}
	}

	private OnPlayStateListener playStateListener = null;

	public void setOnPlayStateListener(OnPlayStateListener l) {
		playStateListener = l;
	}

	/**
	 * Preview length placed in the preview data source map when positive; ignored by the cache
	 * path.
	 */
	public void setPreviewDuration(int shift) {
		this.previewDuration = shift;
	}

	/**
	 * 设置播放视频的方式，拉伸填充整个屏幕，上下或者左右留黑边
	 */
	public void setDisplayMode(int mode) {
		displayMode = mode;
		if(mode == 1)
		{
			ThreadHelper.post(new Runnable() {
				@Override
				public void run() {
					try {
                        if (textureView != null) {
                            textureView.setDisplayMode(1);
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Stores the mode and top-margin cap without laying out again; they apply at the next size or
	 * layout change.
	 */
	public void setDisplayModeWithMargin(int mode, int maxMarginTop) {
        displayMode = mode;
        this.maxMarginTop = maxMarginTop;
    }

	/**
	 * 设置播放源meidaSource
	 *
	 * @param meidaSource
	 *            将要播放的meidaSource地址
	 * @param playurl
	 *            将要播放的url地址
	 */
	public void setDataSource(String meidaSource, String playurl) {
		playUrl = meidaSource;
		sourceUrl = playurl;
	}

	/**
	 * View sizes are kept rounded up to even by onLayout; video sizes come from the size-changed
	 * callback.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;

	/**
	 * Scales the video by one of the two view-to-video ratios, so one side matches the view and
	 * the other is computed, rounded up to even and centered with margins. Example view 1080x1920,
	 * video 1280x720: wRatio 0.84375, hRatio 2.667; mode 0 gives height 607.5, truncated to 607,
	 * then 608, with margins 656 above and below; mode 3 with cap 200 gives margins 200 and 1112;
	 * mode 1 gives width 3414 with margins of -1167 on each side, cropping.
	 */
	private void adjustVideoLayout() {
		if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0)
			return;
		int newWidth = viewWidth;
		int newHeight = viewHeight;

		float wRatio = (float) viewWidth / (float) videoWidth;
		float hRatio = (float) viewHeight / videoHeight;
		float ajust = 0.0f;
		// 0：等比留黑边，1：等比填充，2：拉伸填充，3：等比留黑边并限制上边距
		if(wRatio >= hRatio)
		{
			if(displayMode == 0)
			{
				ajust = hRatio;
			}
			else if(displayMode == 1)
			{
				ajust = wRatio;
			}
			else if(displayMode == 3)
			{
				ajust = hRatio;
			}
		}
		else if(wRatio < hRatio)
		{
			if(displayMode == 0)
			{
				ajust = wRatio;
			}
			else if(displayMode == 1)
			{
				ajust = hRatio;
			}
			else if(displayMode == 3)
			{
				ajust = wRatio;
			}
		}

		// Mode 2 or any unknown mode leaves ajust at 0, so the target is the full view size and
		// the picture is stretched.
		if(ajust != 0)
		{
			// Only the side whose ratio was not chosen is recomputed, so at most one of width and
			// height differs from the view.
			if(ajust != wRatio)
			{
				newWidth = (int) ((float) videoWidth * ajust);
				if(newWidth % 2 == 1)
				{
					newWidth += 1;
				}
			}
			if(ajust != hRatio )
			{
				newHeight = (int) ((float) videoHeight * ajust);
				if(newHeight % 2 == 1)
				{
					newHeight += 1;
				}
			}
		}
		
		LayoutParams params = new LayoutParams(newWidth, newHeight);
		if(newWidth != viewWidth)
        {
            params.setMargins((viewWidth - newWidth) / 2, 0, (viewWidth - newWidth) / 2, 0);
        }
            
        if(newHeight != viewHeight)
        {
            int topMargin = (viewHeight - newHeight) / 2;
	        if (displayMode == 3) {
                if (topMargin > maxMarginTop) {
                    topMargin = maxMarginTop;
                }
            }
            params.setMargins(0, topMargin, 0, viewHeight - newHeight - topMargin);
        }
		if (textureView != null) {
			textureView.setLayoutParams(params);
		}

		if (coverView != null && layoutCover) {
			LayoutParams coverParams = new LayoutParams(newWidth, newHeight);
            if (newWidth != viewWidth) {
                coverParams.setMargins((viewWidth - newWidth) / 2, 0, (viewWidth - newWidth) / 2, 0);
            }
			if (newHeight != viewHeight) {
				int topMargin = (viewHeight - newHeight) / 2;
				if (displayMode == 3) {
					if (topMargin > maxMarginTop) {
						topMargin = maxMarginTop;
					}
				}
				coverParams.setMargins(0, topMargin, 0, viewHeight - newHeight - topMargin);
			}
			coverView.setLayoutParams(coverParams);
		}
	}

	/**
	 * Returns null if the texture view is missing or the grab throws.
	 */
	public Bitmap captureCurrentFrame() {
		try{
			return textureView.getBitmap();
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按视频原始尺寸截取当前画面
	 */
	public Bitmap captureScaledFrame() {
		try {
			return textureView.getBitmap(videoWidth,videoHeight);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Deletes any existing file at the target path first; a negative result from the native call
	 * is logged and reported as false.
	 */
	public static boolean generateThumbnail(String sn, String filename,
			int width, int height, int intervalSecs) {
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
		int ret = JPlayer.genthumb(sn, filename, width, height, intervalSecs);
		if (ret < 0) {
			Log.e(TAG, "JPlayer.genthumb ERROR videoPath=" + sn + " jpgPath=" + filename);
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 when the native media probe fails, otherwise the duration MediaInfo reports.
	 */
	public static long getVideoDuration(String sn) {
		MediaInfo info = new MediaInfo();
		if (JPlayer.getmediaInfo(sn, info) < 0) {
			return 0;
		}
		return info.getDuration();
	}

	/**
	 * 继续播放
	 *
	 * @return true表示接口生效，false表示接口没有生效
	 */
	public boolean resume() {
		// Resumes without a start position, so a data source reapplied here carries no position
		// key.
		return resumeFrom(0);
	}

	/**
	 * Only acts when this view is paused and a player exists. If the player is not itself paused,
	 * the data source is applied again with the given position before start.
	 */
	public boolean resumeFrom(int position) {
		
		if (isPaused() && player != null) {
			paused = false;
			playing = true;
			if (textureView != null) {
				textureView.resumeSurface();
			}
			startPosition = position;

			if (!player.isPaused()) {
				applyDataSource();
			}
			player.start();
			return true;
		}

		return false;
	}

	/**
	 * Without attachment the request is only flagged. Otherwise the player is created if needed,
	 * marked playing, given the data source and this view as display, and prepared asynchronously;
	 * the prepared callback then starts it.
	 */
	public void startPlayback() {

		if (!attached.get()) {
			pendingPlay.set(true);
			return;
		}
		pendingPlay.set(false);
		initPlayer();
		playing = true;
		applyDataSource();

		player.setDisplay(this);
		if (player != null) {
			if (textureView != null) {
				textureView.onPlay();
			}
			player.prepareAsync();
		}

		paused = false;
		// A leftover position is reported with max 0 and duration reset, so listeners see the old
		// position before new progress arrives.
		if (playStateListener != null && currentPosition != 0) {
			duration = 0;
			playStateListener.onProgress(currentPosition,0);
		}

		// Undoes the completion handler hiding the texture behind a captured cover in background
		// mode.
		if(keepPlayingInBackground) {
			try {
				if (textureView != null && textureView.getVisibility() == View.INVISIBLE) {
					textureView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Creates the player only once per release; the texture view and listeners are bound to each
	 * new instance.
	 */
	private void initPlayer() {
		if (player == null) {
			player = new QHVCPlayer(getContext());
			if (textureView != null) {
				textureView.setPlayer(player);
			}
			player.setDisplay(textureView);
			setPlayerListeners();
		}

	}

	/**
	 * Synchronized with the error handler's deferred release so a player is not stopped and
	 * released twice at once; exceptions from the native player are swallowed and the reference is
	 * always cleared.
	 */
	public synchronized void release() {
		long startTime = System.currentTimeMillis();
		if (player != null) {
			playing = false;
			paused = false;
			try {
				player.stop(0);
				player.release();
			} catch (Exception e) {

			}
			player = null;
		}
	}

	public void unInit() {
	    LivingLog.logInfo(TAG,"unInitPlayer:mNeedUnInit:"+needUnInit);
		if(!needUnInit){
			needUnInit = true;
			return;
		}
        // In background mode a captured cover is recycled and cleared along with the player.
        if(keepPlayingInBackground){
            setCoverBitmap(null);
        }
		if (player != null) {
			release();
			paused = false;
			playing = false;
		}
	}

    AtomicBoolean pendingPlay = new AtomicBoolean(false);

	@Override
	protected void onAttachedToWindow() {
		if (isInEditMode()) {
			super.onAttachedToWindow();
			return;
		}
		attached.set(true);
		super.onAttachedToWindow();
		if(!autoStartEnabled.get()){
            return;
        }
        // Replays a deferred play: with no preview source it goes through play, which restarts
        // from position 0 with no cache key; with a preview source it calls startPlayback
        // directly. Without a pending play the player is created ahead of time.
        if (pendingPlay.get() && !TextUtils.isEmpty(playUrl)) {
            if (TextUtils.isEmpty(sourceUrl)) {
                play(playUrl);
            } else {
                startPlayback();
            }
        } else {
            initPlayer();
        }
		// resume only acts if the view was paused, as it is after a background-mode detach.
		if(keepPlayingInBackground) {
            resume();
        }
	}

    @Override
    protected void onDetachedFromWindow() {
        attached.set(false);
        super.onDetachedFromWindow();
        // Outside background mode the player is torn down, subject to needUnInit; in background
        // mode it is only paused so onAttachedToWindow can resume it.
        if (!keepPlayingInBackground) {
            unInit();
        }else{
            pause();
        }
		if(viewStateListener != null){
			viewStateListener.onDetached();
		}
        
    }
    
    private OnViewStateListener viewStateListener = null;

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The stored size is even and may be one more than the real size; sizes matching either
		// form are treated as unchanged. Width 1079 is stored as 1080, and a later layout at 1079
		// does not relayout.
		if ((viewWidth != getWidth() && viewWidth != getWidth() + 1) || (viewHeight != getHeight() && viewHeight != getHeight() + 1)){
		    if(getWidth() % 2 == 1){
		        viewWidth = getWidth() + 1;
		    }else{
		        viewWidth = getWidth();
		    }
		    
		    if(getHeight() % 2 == 1){
                viewHeight = getHeight() + 1;
		    }else{
		        viewHeight = getHeight();
		    }
			if (videoWidth != 0 && videoHeight != 0) {
				adjustVideoLayout();
			}

		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility){
		super.onWindowVisibilityChanged(visibility);
		try{
			if(player!=null){
				// Rendering is turned off whenever the window is not visible, and on again when it
				// is.
				player.disableRender(visibility != View.VISIBLE);
			}
		}catch (Exception e){
			LivingLog.logErrorWithThrowable(TAG,"onWindowVisibilityChanged",e);
		}

	}

	private void setPlayerListeners() {
		player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
			@Override
			public void onPrepared() {
				// The player is muted as requested before it starts, so audio does not leak out
				// before the mute applies.
				if (player != null) {
					player.setMute(muted);
					player.start();
				}
			}
		});
		player.setOnSeekCompleteListener(new IQHVCPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(int playerid) {
				if (playStateListener != null) {
					playStateListener.onSeekComplete();
				}
			}
		});
		player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
			@Override
			public boolean onError(int playerid, int errno, int detail) {
				// The release runs on a background thread and only if the player has not been
				// replaced meanwhile, so a player created by a newer play call is not torn down.
				playing = false;
				final QHVCPlayer failedPlayer = player;
				AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						synchronized (BralefenPlayView.this) {
							if (player == failedPlayer) {
								release();
							}
						}
					}
				});

				if (playStateListener != null) {
					playStateListener.onError(errno, detail);
				}
				WarningReportService.INSTANCE.reportPlayError(playUrl, errno, String.valueOf(detail));
				return false;
			}
		});
		player.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(int playerid) {
				// Looping restarts from 0 on the same player; otherwise the player is released and
				// listeners are told playback completed.
				if (looping) {
					if (player != null) {
						player.seekTo(0);
						player.start();
					}
				} else {
                    if (keepPlayingInBackground) {
                        // In background mode with no usable cover, the last frame at video size is
                        // captured as the cover on the UI thread and the texture hidden behind it;
                        // startPlayback shows the texture again.
                        if (coverBitmap == null || coverBitmap.isRecycled()) {
                            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                @Override
                                public void onComplete(Object o) {
                                    try {
                                        setCoverBitmap(captureScaledFrame());
                                        if(coverView.getVisibility() == View.VISIBLE) {
                                            if(textureView != null) {
                                                textureView.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
					release();
					if (playStateListener != null) {
						playStateListener.onPlayCompleted();
					}
				}
			}
		});
		player.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(int playerid, final int width, final int height) {
				// Size handling runs on the UI thread. Both branches store the size and notify;
				// the layout is fitted only once the view size is known, otherwise onLayout fits
				// it later.
				JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
					@Override
					public void onComplete(Object o) {

						if (viewWidth == 0 || viewHeight == 0) {
							videoWidth = width;
							videoHeight = height;
							if (playStateListener != null) {
								playStateListener.onVideoSizeChanged(width, height);
							}
						} else {
							videoWidth = width;
							videoHeight = height;
							if (playStateListener != null) {
								playStateListener.onVideoSizeChanged(width, height);
							}
							adjustVideoLayout();
						}
						if (textureView != null) {
							textureView.setVideoRatio(width / (float) height);
						}
					}
				});
			}
		});
		player.setOnBufferingEventListener(new WeakOnBufferingEventListener(playStateListener));
		player.setOnProgressChangeListener(new IQHVCPlayer.onProgressChangeListener() {
			@Override
			public void onProgressChange(int i, int currentTime, int duration) {
				 // Kept so seekTo can compare against the current position and startPlayback can
				 // report it.
				 BralefenPlayView.this.currentPosition = currentTime;
				 BralefenPlayView.this.duration = duration;
				if (playStateListener != null) {
					playStateListener.onProgress(currentTime,duration);
				}
			}
		});
		player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
			@Override
			public void onInfo(int playerid, final int infoCode, final int extra) {

				// Events from a player other than the current one are dropped, so callbacks from a
				// released instance do not touch the view.
				if(player != null && (int) player.getPlayerId() == playerid){

					JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

						@Override
						public void onComplete(Object result) {

							switch (infoCode) {

								// Reapplies the stored mute when live playback starts.
								case IQHVCPlayer.INFO_LIVE_PLAY_START:
									try {
										if (player != null) {
											player.setMute(muted);
										}
									} catch (Exception e) {
										Log.e(TAG, "INFO_LIVE_PLAY_START", e);
									}
									break;
								case 2010: {
									// Skipped while paused.
									if (textureView != null && !paused) {
										textureView.render_proc(1L, 0L);
									}
									break;
								}
								case IQHVCPlayer.INFO_RENDER_FIRST_FRAME:
									if (playStateListener != null) {
										playStateListener.onRenderStart();
									}
									break;
								case 2013:
									Log.e(TAG, "dvrender err " + extra);
									break;
								case 2014:
								{
									if(textureView != null){
										textureView.pauseSurface();
									}
									break;
								}
								default:
									break;
							}
						}
					});
				}
			}
		});
	}

	public String getPlayUrl() {
		return this.playUrl;
	}

	/**
	 * A non-empty sourceUrl selects the preview source, type 0, with preview length and schedule
	 * URL. Otherwise the cache key defaults to playUrl and stays set, the URL is resolved through
	 * the player cache, and type 1 is used with decode mode, start position and mute. Failures are
	 * only logged.
	 */
	private void applyDataSource() {
		boolean preview = !TextUtils.isEmpty(sourceUrl);
		if (preview) {
			Map<String,Object> map = new HashMap<String,Object>();
			// The test environment always uses the test schedule URL; otherwise the configured one
			// is added only when non-empty.
			if(HttpConstant.isTestEnv) {
				map.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl",  VideoRenderSurfaceViewPlugin.scheduleUrlTest);
			} else if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)){
				map.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrl);
			}
			if (previewDuration > 0) {
				map.put("com.qihoo.videocloud.QHVCPlayer.previewDuration", previewDuration);
			}
			map.put("com.qihoo.videocloud.QHVCPlayer.mute", muted);
			try {
				player.setDataSource(0,playUrl, "live_bralefen_v2", sourceUrl,map);
			}catch (Exception e){
				Log.e(TAG, "setDataSource playUrl=" + playUrl);
			}
		} else {
			// Writes the default back into cacheUrl, so later reapplications reuse it until the
			// next play call replaces it.
			if (TextUtils.isEmpty(cacheUrl)) {
				cacheUrl = playUrl;
			}

			int level = QHVCPlayerCache.CACHE_LEVEL.Normal.ordinal();
			String cacheSource = QHVCPlayerCache.INSTANCE.getPlayUrl(cacheUrl, playUrl, level);

			Map<String, Object> map = new HashMap<String, Object>();
			if (hardwareDecode) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					map.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 11);
				} else {
					map.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 10);
				}
			}

			// Position 0 or less adds no key, so playback starts where the player defaults.
			if (startPosition > 0) {
				map.put("com.qihoo.videocloud.QHVCPlayer.position", startPosition);
			}
			map.put("com.qihoo.videocloud.QHVCPlayer.mute", muted);
			if(HttpConstant.isTestEnv) {
				map.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl",  VideoRenderSurfaceViewPlugin.scheduleUrlTest);
			} else if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)){
				map.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrl);
			}

			try {
				player.setDataSource(1,cacheSource, "short_video_bralefen",map);
			}catch (Exception e){
				Log.e(TAG, "setDataSource playUrl=" + playUrl);
			}
		}

	}

	@Override
	public void setHandle(long playerId) {
		// The argument is not used; the handle passed to the texture view comes from the current
		// player.
		if (textureView != null && player != null) {
			textureView.setHandle(player.getPlayerId());
		}
	}

	@Override
	public void startRender() {

	}

	@Override
	public void stopRender() {

	}
	
	/**
	 * Background mode cannot be turned off again here; it changes detach, attach, completion and
	 * unInit behavior.
	 */
	public void enableBackgroundPlay(){
		keepPlayingInBackground = true;
	}
}
