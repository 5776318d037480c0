package com.bralefen.live.hard;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.link.LinkWaitEvent;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.bean.ItemData;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.view.FocusView;
import com.bralefen.live.view.TouchView;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.LiveBackgroundManager;
import com.bralefen.pk.MultiLinkManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.PkGroupListener;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.IVideoRenderRecorder;
import com.bralefen.video_render.IVideoRenderRecorderListener;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.H264Widget;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.SyncValue;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.utils.base.BaseEsAACRecord;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class HardLiveActivity extends BaseFragmentActivity
		implements WeakHandler.IHandler, MusicPlayerDelegate,
		MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider,
		BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu,
		QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener,
		LiveForbiddenListener {
    private static final String TAG = HardLiveActivity.class.getSimpleName();
	private int lastState = -1;
    private IVideoRenderRecorder m_record_vt=null;
	int audioChannelCount = 1;
	private WeakHandler handler = new WeakHandler(this);

	private WorkerThread workerThread;
	private LianmaiPkController lianmaiPkController;
	private RenderSurfaceView renderSurfaceView;
	private int frameCount = 0;
	private int dropFrameCount = 0;
    public int previewWidth=504;
    public int previewHeight=896;
    public int previewWidth2=750;
    public int defaultOutputHeight=668;
	private int videoWidth = 360;
	private int videoHeight = 640;
	private int cameraFacing2 = 0;
    private StickerManager stickerManager;
	private AtomicBoolean isRecording = new AtomicBoolean(false);
	private boolean isFinishing = false;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int sampleRate = 44100;
	private AtomicBoolean destroyed = new AtomicBoolean(false);
	AtomicBoolean isEncoding = new AtomicBoolean(false);
	BaseEsAACRecord aacRecorder = null;
	String recordPath = null;
	private IVideoRenderRecorderListener recorderListener = null;
	private int maxVideoBitrate = 800 * 1024;
	private int minBitrate = 400 * 1024;
	private int maxBitrate = 2048 * 1024;
	private int audioMode2 = 1;
	private boolean isLianmaiState;
	private boolean beautyEnabled;
	private boolean hardLiveStarting;
	private String wallPaperUrl;
	private String dynamicWallPaperUrl;
	private LiveTaskManager liveTaskManager;
    private int livingType;
    private String backgroundId;
    private String backgroundSelect;
	private AtomicBoolean isAudioEffectReady = new AtomicBoolean(false);
	private FaceuGameManager faceuGameManager;
	private KMusicPlayer musicPlayer;
	private String ktvPath = null;
	ByteBuffer extraBuffer;
	int bufferIndex = 0;

	private Timer timer = null;
	private TimerTask timerTask = null;

	protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private MultiPkGroup multiPkGroup;
    private LiveBackgroundManager backgroundManager = new LiveBackgroundManager();
    private H264Widget h264Widget;
	private LiveCameraEffectWidget cameraEffectWidget;
	private Ogre3DController ogreController = new Ogre3DController();

	private int decorViewHeight;
	private TouchView touchView = null;
	private FocusView focusView = null;

	private H5SyncPullObserver syncPullObserver = new H5SyncPullObserver();
	private boolean gameMirrorFlag = false;

	private LinkWaitEvent linkWaitEvent;
	private int audioSource2 = MediaRecorder.AudioSource.DEFAULT;
	LinkPkAuchorManager linkPkAuchorManager;
	private boolean autoFocus = true;
	LiveFragment liveFragment;
	RelativeLayout layoutContainer;

	byte[] syncLock = new byte[1];
	boolean stateFlag = false;
	LiveRelayInfo relayInfo = new LiveRelayInfo();
	boolean isMuted = false;
	public Runnable delayedAuthorRunnable;
	private Runnable pendingRunnable;

	/**
	 * Sets up the multi-link group as host and routes its callbacks back into this activity. Every
	 * callback reads renderSurfaceView.getTarget(), so the render surface must exist before this
	 * runs.
	 */
	private void initMultiLink() {
		LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity initMultiLink");
		multiPkGroup.setHost(true);
		multiPkGroup.setOgreController(ogreController);

		multiPkGroup.init(this, DisplayUtils.dpToPx(170));
		multiPkGroup.setRenderTarget(renderSurfaceView.getTarget());
		multiPkGroup.setPkGroupListener(new PkGroupListener() {
			@Override
			public void onMemberUpdate(JSONObject member) {
				if (liveFragment != null) {
					liveFragment.updateMember(member);
				}
			}

			@Override
			public void onRenderItemUpdate(@Nullable String uid, @Nullable String streamId, @Nullable RenderItemInfo.RenderType renderType) {
				refreshRenderForUser(uid, streamId, renderType, false);
			}

			@Override
			public void onMessage(String message) {
				if (liveFragment != null) {
					liveFragment.showMessage(message);
				}
			}

			@Override
			public void onItemSelected(ItemData data) {
			}

			@Override
			public void onMuteStateChange(HashMap<String, Boolean> hashMap) {

			}

			@Override
			public void onPkMembersUpdate(ArrayList<AuchorBean> authorList, ArrayList<MultipkGiftAuthorViewManager.PKMember> authorList2) {

			}

			@Override
			public void onShowTitle(String keys, int titleResId, int type) {
			}

			@Override
			public void onVisibilityChange(boolean visible) {
			}

			@Override
			public void onResetCameraWidget() {
                // The viewport takes its width and height from frameCount and dropFrameCount,
                // which initFromIntent fills from the "WindowWidth" and "WindowHeight" extras. If
                // those extras were absent, both stay 0 and the rect is empty.
                VideoRenderEngine.INSTANCE.setViewport(cameraEffectWidget,
                        new Rect(0, 0, frameCount, dropFrameCount),
                        renderSurfaceView.getTarget());
			}

			@Override
			public void onCameraRectChange(@NotNull Rect newRect) {
				layoutManager.getLayout().updateRect(newRect);
			}

			@Override
			public void onLinkUpdate() {

			}

			@Override
			public void onResetBackground() {
				backgroundManager.resetBackground(renderSurfaceView.getTarget());
			}

			@Override
			public void onUpdateBackgroundVertices(@NotNull int[] ids, @NotNull float[] vertexs) {
				backgroundManager.setBackgroundVertices(renderSurfaceView.getTarget(), ids, vertexs);
			}

			@Override
			public void onSetBackground(String path) {
				backgroundManager.setBackground(renderSurfaceView.getTarget(), path);
			}

			@Override
			public void onStopNormalPublish() {
				LogManagerLite.getInstance().i("dy_layout", "---multilink---Hardliveactivity onStopNormalPublish isLianmaiState:" + isLianmaiState + ",linkToNormalSwitching:" + beautyEnabled + ", isStopLink=" + hardLiveStarting);
				// There are three branches. Outside lianmai the hard live is stopped and the
				// fragment is paused then resumed. In lianmai without the beautyEnabled flag the
				// pending author runnable is cancelled before the link is stopped, so it cannot
				// fire on a stopped link. Otherwise nothing is stopped here and only a wait is
				// logged.
				if (!isLianmaiState) {
					stopHardLive();
					notifyFragmentPause();
					notifyFragmentResume();
				} else if (!beautyEnabled) {
					handler.removeCallbacks(delayedAuthorRunnable);
					linkPkAuchorManager.stopLink(relayInfo.liveId, false, false);
					hardLiveStarting = false;
					stopLianmai2();
				} else {
					LogManagerLite.getInstance().i("dy_layout", "---multilink---Hardliveactivity newlink wait");
				}
				if (liveFragment != null) {
					liveFragment.setPublishStopped(true);
				}
				LogManagerLite.getInstance().i("dy_layout", "---multilink---Hardliveactivity onStopNormalPublish isAudioMode:" + isLiveFragmentReady() + ",h264Widget:" + h264Widget);
				// SEI is cleared and the background and H264 widget are released only when
				// isLiveFragmentReady() holds. The widget field is nulled after removal, so a
				// second call skips it.
				if (isLiveFragmentReady()) {
					sendLiveSei(false, "", "");
					backgroundManager.release();
					if (h264Widget != null) {
                        VideoRenderEngine.INSTANCE.removeWidget(h264Widget, true);
						h264Widget = null;
					}
				}
				PreferenceManager.setLinkState(0);
				updateLiveLayout(false);
			}

			@Override
			public void onRefreshLinkView() {
				if (liveFragment != null) {
					liveFragment.refreshLinkView();
				}
			}

			@Override
			public void onUpdateLinkState() {
				if (liveFragment != null) {
					liveFragment.updateLinkState();
				}
			}

			@Override
			public boolean isActivityValid() {
				return Utils.isActivityValid(HardLiveActivity.this);
			}

			@Override
			public void onPrepareNormalPublish() {
				LogManagerLite.getInstance().i("dy_layout", "---multilink---Hardliveactivity onPrepareNormalPublish");
                VideoRenderEngine engine = VideoRenderEngine.INSTANCE;
                // The surface size is set before the output surface, so both use the same
                // videoWidth and videoHeight. Those are already swapped for landscape by
                // initFromIntent. The output surface is attached only when a worker thread exists,
                // and prepareHardLive runs in either case.
                engine.setSurfaceSize(videoWidth, videoHeight);
				if (workerThread != null) {
                    engine.setOutputSurface(workerThread.getSurfaceTexture(videoWidth, videoHeight),
							videoWidth,
							videoHeight, 15);
				}
				prepareHardLive();
			}

			@Override
			public void onLinkRoomIdUpdate(String roomId) {
				syncPullObserver.setLinkRoomId(roomId);
			}

			@Override
			public void onSyncIdUpdate(String syncId) {
				syncPullObserver.setSyncId(syncId);
			}

			@Override
			public void onChangeAudio(boolean isAudio, boolean isVideo) {
				LogManager.getInstance().i("dy_layout", "hardLiveActivity onChangeAudio = " + isAudio + " - " + isVideo);
				applyMute(isAudio, !isVideo);
			}

			@Override
			public boolean isHorizontal() {
				return gameMirrorFlag;
			}

			@Override
			public LiveLayoutManager.LayoutType switchLayoutType(LiveLayoutManager.LayoutType type) {
				LiveLayoutManager.LayoutType old = layoutManager.getLayoutType();
				layoutManager.setLayoutType(type);
				return old;
			}

			@Override
			public void onNormalCountChange(int normalCount) {
				if (liveFragment != null) {
					liveFragment.updateNormalCount(normalCount);
				}
			}

			@Override
			public SyncValue getMemberSettingSyncValue() {
				return MultiSyncPull.Companion.getInstance().getSyncValue("link_room_member_setting");
			}

			@Override
			public void onStartNormalPublish() {
                VideoRenderEngine engine = VideoRenderEngine.INSTANCE;
				engine.setViewport(cameraEffectWidget,
						new Rect(0, 0, frameCount, dropFrameCount),
						renderSurfaceView.getTarget());

				startVideoRender();
				// A link event that arrived before publishing could start is replayed here once
				// and then cleared. In that case the livingType mode switch and the unmute below
				// are skipped.
				if (linkWaitEvent != null) {
					LogManagerLite.getInstance().i("dy_layout", "---multilink---HardliveActivity-- waiting for the old link event to continue");
					if (linkWaitEvent.slaveLink != null) {
						onInvitedAuthorPrepareSn2(linkWaitEvent.enable, linkWaitEvent.slaveLink);
					} else {
						onAuthorPrepareSn2(linkWaitEvent.enable);
					}
					linkWaitEvent = null;
				} else {
					// isMuted is set to true before toggleMute(false) is called.
					isMuted = true;
					toggleMute(false);
					// livingType 0 and 2 show the camera widget and use engine modes 2 and 3. Type
					// 1 hides the camera and uses mode 4, and only this case pushes the type to
					// the fragment. Any other value leaves the mode unchanged.
					switch (livingType) {
						case 0:
                            if (cameraEffectWidget != null) {
                                cameraEffectWidget.setVisible(renderSurfaceView.getTarget(), true, true);
                            }

                            engine.switchMode(false, 2);
                            break;
                        case 1:
                            if (cameraEffectWidget != null) {
                                cameraEffectWidget.setVisible(renderSurfaceView.getTarget(), false, false);
                            }

                            engine.switchMode(false, 4);

                            if (liveFragment != null) {
                                liveFragment.updateLivingType(livingType);
                            }
                            break;
                        case 2:
                            if (cameraEffectWidget != null) {
                                cameraEffectWidget.setVisible(renderSurfaceView.getTarget(), true, true);
                            }

                            engine.switchMode(false, 3);
                            break;
                        default:
                            break;
                    }
					LogManagerLite.getInstance().i("dy_layout", "---multilink---HardliveActivity-- onStartNormalPublish mode:" + livingType);
				}
				updateLiveLayout(true);
			}

			@Override
			public void close() {

			}

			@Override
			public void onLiveModeChange(String selectUid, String mediaType) {
				//处理多人连麦中 改变本人的直播模式逻辑
				if (TextUtils.equals(selectUid, UserUtilsLite.getUid())) {
					if (TextUtils.isEmpty(mediaType)) {
						return;
					}
					switch (mediaType) {
						case "video": // 切换到视频模式
							livingType = 0;
							break;
						case "ar":
							livingType = 2;
							break;
						case "audio":    // 切换到音频模式
							livingType = 1;
							break;
						default:
							break;
					}
					if (liveFragment != null) {
						liveFragment.updateLivingType(livingType);
					}
				}
			}

			@Override
			public void onMultiLinkManagerReady(MultiLinkManager multiLinkManager) {

			}

			@Override
			public void onBottomChange(int bottom) {
				if (liveFragment != null) {
					// The decor view height is read lazily on first use and then cached. A 0
					// result, which happens before layout, is retried on the next call.
					if (HardLiveActivity.this.decorViewHeight == 0) {
						HardLiveActivity.this.decorViewHeight = getWindow().getDecorView().getHeight();
					}
					liveFragment.updateBottom(bottom, decorViewHeight);
				}
			}
		});

		multiPkGroup.setLinkUpdateListener(new OnLinkUpdateFrameListener() {
			@Override
			public void onUpdateFrame() {
				if (faceuGameManager != null) {
					faceuGameManager.onFrameUpdate();
				}
			}
		});
	}

	private void markKtvStopped() {
		// This sets isEncoding to true, despite the method name.
		isEncoding.set(true);
	}

	/**
	 * Creates the AAC recorder and the video recorder listener once each. If init fails, the
	 * half-built recorder is released and dropped so a later call can retry, and -1 is returned.
	 * Returns 0 once both exist.
	 */
	private int initRecord() {
		if (aacRecorder == null) {
			aacRecorder = new BaseEsAACRecord();
			int ret = aacRecorder.init(recordListener);
			if (ret < 0) {
				try {
					aacRecorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				aacRecorder = null;
				LogManager.getInstance().logError("initRecordKtv error = " + ret);
				return -1;
			}
		}
		if (recorderListener == null) {
			recorderListener = new IVideoRenderRecorderListener() {

				@Override
				public void onSuccess(String path, final String filename, final int duration) {

				}

				@Override
				public void onFailed(IVideoRenderRecorderListener.ErrorType type, final int error, final int data) {
					LogManager.getInstance().logError("IVideoRecordListener onError " + type + "  errorCode=" + error + " extra=" + data);
					// Any render-recorder failure stops the whole recording.
					stopRecording();
				}
			};
		}
		return 0;
	}

	private void postPendingRunnable() {
		handler.post(pendingRunnable);
	}

	private void initStickerManager() {
		if ( stickerManager == null) {
			stickerManager = new StickerManager();
            stickerManager.init(renderSurfaceView.getTarget());
		}
	}

	/**
	 * Both the timer and its task are created only once, so repeated calls do not schedule twice.
	 * The task calls resumeMusic every 1000 ms, starting immediately, on the timer thread rather
	 * than the UI thread.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new ShadowTimer("\u200bcom.bralefen.live.hard.HardLiveActivity");
		}

		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					resumeMusic();
				}
			};

			timer.scheduleAtFixedRate(timerTask, 0L, 1000L);
		}
	}

	/**
	 * Returns -100 for an empty path, a negative code from initRecord or from aacRecorder.begin,
	 * and 0 otherwise. When begin fails, isFinishing is set and the video recorder is never
	 * started. A return of 0 does not by itself mean video recording began, because createRecorder
	 * may yield null.
	 */
	private int startRecord(String path) {
		if (TextUtils.isEmpty(path)) {
			return -100;
		}
		int ret = initRecord();
		if (ret < 0) {
			return ret;
		}
		if (aacRecorder != null) {
			// Extra data, if any was stored, is handed to the recorder before begin.
			if (extraBuffer != null) {
				aacRecorder.set_extra(extraBuffer, bufferIndex);
			}
		}
		recordPath = path;
		ret = aacRecorder.begin(audioSource, 0, previewWidth, previewHeight, sampleRate, path);
		if (ret < 0) {
			LogManager.getInstance().d( TAG + " m_record_vt.begin failed not Record,i_err = " + ret);
			isRecording.set(false);
			isFinishing=true;
			return ret;
		}
		if (m_record_vt == null) {
            // The recorder is created once and then reused. Its flag is the inverse of the
            // landscape flag.
            m_record_vt = VideoRenderEngine.INSTANCE.createRecorder(!gameMirrorFlag);
		}
		if (m_record_vt != null) {
			m_record_vt.setListener(recorderListener);
			// The video is started at 1,000,000 and 15, with the current camera facing.
			m_record_vt.startRecordVideo(1000000, 15, 1, 0, cameraFacing2);
			isRecording.set(true);
			isFinishing=false;
		}
		return 0;
	}

	private void initFromIntent() {
		Intent intent = getIntent();
		// The "screen_orientation_type" extra is stored in audioChannelCount, with 1 as the
		// default, which means portrait. The values 0 and 2 both swap every width/height pair and
		// set gameMirrorFlag. For example, preview 504x896 becomes 896x504 and video 360x640
		// becomes 640x360. Any other value leaves the sizes unchanged.
		if (intent != null && intent.hasExtra("screen_orientation_type")) {
			audioChannelCount = intent.getIntExtra("screen_orientation_type", 1);
			if (audioChannelCount != 1) {
				// 横屏时交换各组宽高
				if (audioChannelCount == 0) {
					int switchSize = previewWidth;
					previewWidth = previewHeight;
					previewHeight = switchSize;
					switchSize = previewWidth2;
					previewWidth2 = defaultOutputHeight;
					defaultOutputHeight = switchSize;
					switchSize = videoWidth;
					videoWidth = videoHeight;
					videoHeight = switchSize;
					gameMirrorFlag = true;
				} else if (audioChannelCount == 2) {
					int switchSize = previewWidth;
					previewWidth = previewHeight;
					previewHeight = switchSize;
					switchSize = previewWidth2;
					previewWidth2 = defaultOutputHeight;
					defaultOutputHeight = switchSize;
					switchSize = videoWidth;
					videoWidth = videoHeight;
					videoHeight = switchSize;
					gameMirrorFlag = true;
				}
			}
		}

		// A missing "living_type" extra defaults to 0, which the publish switch treats as video
		// mode.
		if (intent != null) {
            livingType = intent.getIntExtra("living_type", 0);
            LogManager.getInstance().i(TAG , "living_type : " + livingType);
            wallPaperUrl = intent.getStringExtra("wallPaperUrl");
			dynamicWallPaperUrl = intent.getStringExtra("dynamicWallPaperUrl");
			backgroundId = intent.getStringExtra("background_id");
			backgroundSelect = intent.getStringExtra("backgroundselect");
		}
		// The content view has to be set before any findViewById call below and before
		// initVideoView.
		setContentView(com.ixvavan.kuaiya.R.layout.activity_hard_live);
		getWindow().setBackgroundDrawableResource(com.qihoo.qchatkit.R.color.color_T4);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		layoutContainer = findViewById(com.qihoo.qchatkit.R.id.rl_main);
		initVideoView();
        if (intent != null) {
            try {
                frameCount = intent.getIntExtra("WindowWidth", 0);
                dropFrameCount = intent.getIntExtra("WindowHeight", 0);
                // The live render widget is built only when both window dimensions are non-zero.
                // Otherwise frameCount and dropFrameCount stay 0 and the later viewport rects are
                // empty.
                if (frameCount != 0 && dropFrameCount != 0) {
                    initLiveRenderWidget(frameCount, dropFrameCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		LianmaiPkVideoCoverView coverView = findViewById(com.ixvavan.kuaiya.R.id.lianmai_pk_video_cover);
		coverView.setUid(UserUtilsLite.getUid());

		touchView = findViewById(com.qihoo.qchatkit.R.id.touch_view);
		focusView = findViewById(com.ixvavan.kuaiya.R.id.focus_view);

		// Tap-to-focus is enabled only on devices that report touch-focus support and run Android
		// P or newer. Otherwise both views are hidden.
		if (DeviceUtils.isSupportTouchFocus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (touchView != null) {
				touchView.setVisibility(View.VISIBLE);
				touchView.setTouchCallback(new TouchView.TouchCallback() {
					@Override
					public void onTouch(MotionEvent event) {
						// Touches are ignored while the live control listener reports locked, or
						// when it is null. The focus point is passed in view coordinates, together
						// with the landscape flag.
						if (event != null && liveControlListener != null && !liveControlListener.isLocked()) {
							if (touchView != null) {
                                focusView.showFocus(event.getX(), event.getY());
							}

							if (cameraEffectWidget != null) {
								cameraEffectWidget.focus(renderSurfaceView.getTarget(), (int) event.getX(), (int) event.getY(), gameMirrorFlag);
							}
						}
					}
				});
			}

			if (focusView != null) {
				focusView.setVisibility(View.VISIBLE);
			}
		} else {
			if (touchView != null) {
				touchView.setVisibility(View.GONE);
			}

			if (focusView != null) {
				focusView.setVisibility(View.GONE);
			}
		}
	}

}
