package com.bralefen.live.hard;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.live.view.FocusView;
import com.bralefen.live.viewmodule.LiveCmd;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.bean.WalletBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.impl.LianmaiPkVideoCoverMgrImpl;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.seldavel.UIControl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate,
		MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack,
		LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu,
		QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener,
		LiveForbiddenListener {

	private static final String TAG = HardLiveActivity.class.getSimpleName();
	public static long lastTimestamp;
	public static boolean isRunning = false;
	/**
	 * 音效预设值
	 */
	private static final float[][] effectPresets;

	private static int audioVolume = 0;

	private static float audioGainLeft = 0, audioGainRight = 0;

	private RecorderGroup recorderGroup;
	LiveFragment liveFragment;
	LinkPkAuchorManager linkPkAuchorManager;
	private CustomDialogNew dialog;
	private int lastState = -1;
	private WeakHandler handler = new WeakHandler(this);
	BaseCameraPreviewFragment cameraPreviewFragment;
	private FaceuController faceuController = new FaceuController();
	private long startTime = 0;
	private LiveCameraEffectWidget cameraEffectWidget;
	private SeiManager seiManager;
	private FocusView focusView = null;
	private H5SyncPullObserver syncPullObserver = new H5SyncPullObserver();
	private boolean isAvccExtraSent = false;
	float beautyEyeLevel = 0.0f;
	float beautySkinLevel = 0.0f;
	private float beautyLevel = 0.7f;
	private float beautyFilterLevel = 0.0f;
	private float beautyEyeEnlarge = 0.0f;
	private AtomicBoolean isRecording = new AtomicBoolean(false);
	private UIControl uiControl = null;
	private AtomicBoolean destroyed = new AtomicBoolean(false);
	boolean isAudioMuted = false;
	private QHVCLiveKitAdvanced liveKit;
	boolean isBackgrounded = false;
	private String channelId;
	private boolean isLinkStopping = false;
	private WorkerThread workerThread;
	LiveRelayInfo relayInfo = new LiveRelayInfo();
	boolean isMuted = false;
	private boolean isEnding = false;
	Map<String, Float> effectParams = new HashMap<>();
	PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
	private boolean isLianmaiState;
	private boolean flashOn;
	private boolean isNeedMixStream;
	private boolean beautyEnabled;
	boolean isForcedSwitchHandled;
	private boolean effectEnabled;
	private boolean forbidden;
	private String invitedRoomId;
	private MultiPkGroup multiPkGroup;
	private RenderSurfaceView renderSurfaceView;
	public Runnable delayedAuthorRunnable;
	private ArrayList<String> labSettingNames;
	private Observer<LiveCmd> liveCmdObserver;
	private LianmaiPkVideoCoverMgrImpl videoCoverManager;

	private LiveCloudConfig createLiveCloudConfig() {
		LiveCloudConfig config = new LiveCloudConfig();
		config.setCid("LIVECLOUD_CID");
		// Logged-in users report their own uid. Everyone else reports the visitor uid.
		if (UserUtilsLite.hasToken()) {
			config.setUid(UserUtilsLite.getUid());
		} else {
			config.setUid(YoukeHelper.getVisitorUid());
		}
		config.setVer(AppEnvLite.getVersionName());
		config.setBid("LIVECLOUD_BID");
		// The session id is an MD5 of the current millis concatenated with a random int, so each
		// config gets a fresh value.
		config.setSid(MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt())));
		config.setMid(Utils.getDeviceId());
		config.setNet(HttpUtilsLite.getNetworkType(this));
		config.setSn("");
		config.setSign(UserUtilsLite.getUsign());
		// The timestamp is in seconds. For example, 1700000000123 ms becomes "1700000000".
		config.setTs(String.valueOf(System.currentTimeMillis() / 1000));

		return config;
	}

	private void seekPlayer(int progress) {
		if (uiControl != null) {
			uiControl.seekTo(progress);
		}
	}

	private void showChatText(BaseChatText chatText) {
		if (liveFragment != null) {
			liveFragment.showChatText(chatText);
		}

	}

	private long getCurrentAudioPosition() {
		long timestamp = 0;
		if (uiControl != null) {
			timestamp = uiControl.audGetCurrent();

		}
		return timestamp;
	}

	private int getOutputFramesPerBuffer() {
		String framesPerBuffer = null;
		if (Build.VERSION.SDK_INT >= 17) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			framesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
		}
		// Falls back to 512 frames when the API level is below 17 or the property is unavailable.
		// A non-numeric value would make parseInt throw NumberFormatException.
		return Integer.parseInt(framesPerBuffer == null ? "512" : framesPerBuffer);
	}

	/**
	 * 获取音频输出的采样率
	 */
	private int getOutputSampleRate() {
		String sampleRate = null;
		if (Build.VERSION.SDK_INT >= 17) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		}
		// Falls back to 44100 Hz under the same conditions as the buffer size. A non-numeric
		// property value would throw NumberFormatException.
		return Integer.parseInt(sampleRate == null ? "44100" : sampleRate);
	}

	/**
	 * Synchronized so that concurrent preset changes cannot interleave their audSetEffect calls.
	 * audioVolume is reset even when uiControl is null. Items 2 to 5 use effectPresets rows 0 to
	 * 3. An item outside 0 to 6 only resets the volume.
	 */
	private synchronized void applyAudioEffectPreset(int item) {
		audioVolume = 0;
		if (uiControl == null) {
			return;
		}
		// 第一个参数是 UIControl 的音效类型编号
		switch (item) {
			case 0:
				uiControl.audSetEffect(4, 0f);
				break;
			case 1:
				uiControl.audSetEffect(1, 0f);
				break;
			case 2:
				// Each preset row is read in column order 0 to 4 and sent to effect types 6, 7, 5,
				// 8 and 9 in that order. Every row must therefore hold at least five values.
				uiControl.audSetEffect(6, effectPresets[0][0]);
				uiControl.audSetEffect(7, effectPresets[0][1]);
				uiControl.audSetEffect(5, effectPresets[0][2]);
				uiControl.audSetEffect(8, effectPresets[0][3]);
				uiControl.audSetEffect(9, effectPresets[0][4]);
				break;
			case 3:
				uiControl.audSetEffect(6, effectPresets[1][0]);
				uiControl.audSetEffect(7, effectPresets[1][1]);
				uiControl.audSetEffect(5, effectPresets[1][2]);
				uiControl.audSetEffect(8, effectPresets[1][3]);
				uiControl.audSetEffect(9, effectPresets[1][4]);
				break;
			case 4:
				uiControl.audSetEffect(6, effectPresets[2][0]);
				uiControl.audSetEffect(7, effectPresets[2][1]);
				uiControl.audSetEffect(5, effectPresets[2][2]);
				uiControl.audSetEffect(8, effectPresets[2][3]);
				uiControl.audSetEffect(9, effectPresets[2][4]);
				break;
			case 5:
				uiControl.audSetEffect(6, effectPresets[3][0]);
				uiControl.audSetEffect(7, effectPresets[3][1]);
				uiControl.audSetEffect(5, effectPresets[3][2]);
				uiControl.audSetEffect(8, effectPresets[3][3]);
				uiControl.audSetEffect(9, effectPresets[3][4]);
				break;
			case 6:
				uiControl.audSetEffect(0, 0f);
				break;
		}

	}

	private void applyMute(boolean haschange, boolean mute) {
		// The flag is stored before the null check, so a later caller still sees the requested
		// state even if no preview fragment exists yet.
		isMuted = mute;
		if (cameraPreviewFragment == null) {
			return;
		}
		// The fragment receives the inverse flag, meaning true when audio is on.
		cameraPreviewFragment.updateMuteState(!isMuted, haschange);
		if (uiControl != null) {
			uiControl.setMute(isMuted);
		}

	}

	@Override
	public void onRequestStopLive() {
		if (cameraPreviewFragment == null) {
			return;
		}
		requestStopLive(cameraPreviewFragment.getFlashMode(), "1");
	}

	public void setFilterStrength(float f) {

		// Values outside 0.05 to 1 turn the level off rather than clamp it. For example, 0.03
		// becomes 0, 0.5 stays 0.5, and 1.2 becomes 0.
		if (f < 0.05f || f > 1f) {
			beautyLevel = 0.0f;
		} else {
			beautyLevel = f;
		}

		if (null != cameraEffectWidget) {
			cameraEffectWidget.setBeautyParams(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getDefaultConfig());
		}
	}

	@Override
	public boolean isPkLinking() {
		return getPkController().isPkLinking();
	}

	public void restartCameraPreview() {
		if (cameraPreviewFragment != null) {
			cameraPreviewFragment.switchCamera();
		}
	}

	public void captureScreenshot() {
		VideoRenderEngine videoRenderEngine = VideoRenderEngine.INSTANCE;
		videoRenderEngine.takeScreenshot(renderSurfaceView.getSurfaceTarget(), new VideoRenderEngine.IScreenshotListener() {
			@Override
			public void onScreenshot(Bitmap bitmap) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(2, bitmap));
				}
			}
		});
	}

	@Override
	public void onWalletLoaded(WalletBean walletBean) {
		if (relayInfo != null) {
			relayInfo.income = String.valueOf(walletBean.account.getIncome());
		}

		// The title is only updated when an income string was produced from the wallet.
		if (cameraPreviewFragment != null && relayInfo != null && !TextUtils.isEmpty(relayInfo.income)) {
			cameraPreviewFragment.setTitleAndTopic(walletBean.account.datetime, relayInfo.income);
		}
	}

	public void setEffectIntensity(float f) {
		// Uses the same range rule as setFilterStrength, applied to beautyEyeEnlarge. For example,
		// 0.04 gives 0 and 0.8 gives 0.8.
		if (f < 0.05f || f > 1f) {
			beautyEyeEnlarge = 0.0f;
		} else {
			beautyEyeEnlarge = f;
		}

		if (null != cameraEffectWidget) {
			cameraEffectWidget.setBeautyParams(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getDefaultConfig());
		}
	}

	@Override
	public void onShowPlayerMiniCard(String uid) {
		LivingLog.logFormat(TAG, "showPlayerMiniCard:uid:", uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		// Your own uid opens your own mini card. If liveFragment is null, it falls through to the
		// linked-guest lookup instead.
		if (TextUtils.equals(uid, UserUtilsLite.getUid()) ){
			if (liveFragment != null) {
				liveFragment.showUserMiniCard(UserUtilsLite.getUid(),UserUtilsLite.getDisplayUid(),UserUtilsLite.getRealnameOrNickname(),UserUtils.getCurrentUser());
				return;
			}
		}
		if (linkPkAuchorManager == null) {
			return;
		}
		showPlayerMiniCard(linkPkAuchorManager.getSlaveLink(uid));
	}

	public void showCloseLiveDialog(int canFinish) {


		// A previous dialog is dismissed first so that only one close dialog is tracked. Failures
		// during dismiss are ignored.
		if (dialog != null) {

			try {
				dialog.dismiss();
			} catch (Exception e) {

			}
		}
		dialog = new CustomDialogNew(this);
		boolean quit = false;
		// A prompt text, and the option to switch to the quit-confirm fragment, only apply in
		// state 2.
		if (lastState == 2) {
			quit = LiveFragment.setDialogPromptText(liveFragment, dialog, "\u786e\u5b9a\u5173\u95ed\u76f4\u64ad\u5417\uff1f");
		}

		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {

				// In any state other than 2, OK leaves the dialog open and does not close the
				// preview.
				if (lastState == 2) {
					EventAgentWrapper.onEvent(HardLiveActivity.this, Events.CLOSE_LIVE_OK);
				} else {
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				closePreview();
			}

			@Override
			public void onClickCancel() {

				if (lastState == 2) {
					EventAgentWrapper.onEvent(HardLiveActivity.this, Events.CLOSE_LIVE_CANCEL);
				}

				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void Trigger(Object obj) {

			}
		});
		if (quit) {
			showQuitConfirmDialog();
		} else {
			dialog.show();
		}
	}

	public void showQuitConfirmDialog() {
		FragmentManager fm = getSupportFragmentManager();
		// The tag lookup prevents adding a second confirm fragment while one is already attached.
		Fragment fragment = fm.findFragmentByTag("QuitLiveConfirmDialogFragment");
		if (fragment == null) {
			// The fragment's flag is true only when the time since startTime exceeds the static
			// lastTimestamp and a live id exists.
			long startElapsedMilliSecond = SystemClock.elapsedRealtime() - startTime;
			String relayId = this.relayInfo.liveId;
			QuitLiveConfirmDialogFragment dialogFragment = QuitLiveConfirmDialogFragment.newInstance(startElapsedMilliSecond > lastTimestamp && !TextUtils.isEmpty(relayId), relayId);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(dialogFragment, "QuitLiveConfirmDialogFragment");
			transaction.j();
		}
	}

	@Override
	public void onQuitConfirmed() {
		closePreview();
	}

	@Override
	public void playFaceuGift(GiftEffectModel giftEffectModel, int groupId) {
		if (faceuController != null) {
			faceuController.scheduleGift(giftEffectModel, groupId);
		}
	}

	public void startHardLive2() {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity startHardLive");
		if (handler != null) {
			// A pending delayed author runnable is cancelled before deciding whether to resume.
			handler.removeCallbacks(delayedAuthorRunnable);
		}
		// This only resumes normal live when currently in the lianmai state. Otherwise the call is
		// a no-op after the log line.
		if (isLianmaiState == false) {
			LogManager.getInstance().write(TAG + " \u5df2\u7ecf\u662f\u666e\u901a\u76f4\u64ad\u95f4\uff0c\u4e0d\u6062\u590d");
			return;
		}
		beautyEnabled = true;
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity startHardLive linkToNormalSwitching:" + beautyEnabled);
		prepareHardLive();
	}

	@Override
	public void updateVideoCover() {
		videoCoverManager.updateVideoCover();
	}

	public void startLianmai(boolean forced, String invitedRoomId) {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity startLianmai ");
		// forbidden is cleared on every call and only set again for forced calls.
		forbidden = false;
		if (forced) {
			forbidden = true;
			this.invitedRoomId = invitedRoomId;
			// On a forced switch while already linked, the first call only releases link resources
			// and returns. The next forced call clears isForcedSwitchHandled and continues.
			if (isLianmaiState == true) {
				LogManager.getInstance().write(TAG + ",\u8fde\u9ea6\u72b6\u6001\u5f3a\u5236\u5207\u6d41\uff0c\u9700\u8981\u5904\u7406");
				if (isForcedSwitchHandled == false) {
					releaseLinkResources();
					return;
				}
				isForcedSwitchHandled = false;
			} else {
				LogManager.getInstance().write(TAG + ",\u975e\u8fde\u9ea6\u72b6\u6001\u5f3a\u5236\u5207\u6d41\uff0c\u65e0\u987b\u7279\u6b8a\u5904\u7406");
			}
		} else {
			// A non-forced call while already linked is ignored.
			if (isLianmaiState == true) {
				LogManager.getInstance().write(TAG + ",\u5f02\u5e38\u8c03\u7528\u8fde\u9ea6\u5207\u6d41");
				return;
			}
		}

		// Mixing is on unless the preference is exactly "0". An empty value also means on.
		String isMixStream = PreferenceManagerLite.getString("linkvideo_mix_stream", "1");
		if (TextUtils.isEmpty(isMixStream)) {
			isNeedMixStream = true;
		} else {
			isNeedMixStream = !isMixStream.equals("0");
		}

		// flashOn is only set for a non-empty value other than "0". Empty or "0" both give false.
		String isChangeSn = PreferenceManagerLite.getString("linkvideo_back_change_sn", "0");
		if (TextUtils.isEmpty(isChangeSn)) {
			LogManager.getInstance().write(TAG + ",\u662f\u4e0d\u662f\u5207\u6362sn\uff1afalse,isNeedMixStream = " + isNeedMixStream);
			flashOn = false;
		} else {
			if (isChangeSn.equals("0")) {
				flashOn = false;
				LogManager.getInstance().write(TAG + ",\u662f\u4e0d\u662f\u5207\u6362sn\uff1afalse,isNeedMixStream = " + isNeedMixStream);
			} else {
				flashOn = true;
				LogManager.getInstance().write(TAG + ",\u662f\u4e0d\u662f\u5207\u6362sn\uff1atrue,isNeedMixStream = " + isNeedMixStream);
			}
		}
		if (liveFragment != null) {
			liveFragment.setHostPaused(true);
		}

		createSnSession(invitedRoomId);
	}

	@Override
	public void onPkUpdated() {
		if (getPkController() == null) {
			return;
		}
		if (getPkController() != null && getPkController().getCurrentPk() != null) {
			getPkController().updatePk(getPkController().getCurrentPk().getPkId(), getPkController().getCurrentPk().getPkParam());
		} else {
			return;
		}
		getPkController().notifyPkUpdated();
		if (recorderGroup != null) {
			recorderGroup.refresh();
		}
	}

	@Override
	public String getCurrentFaceuPath() {
		return this.faceuController.getFaceUPath();
	}

	@Override
	public void release() {
		if (faceuController != null) {
			faceuController.resetPenalty();
		}
	}

	@Override
	public void onInvitePkCompetition(PKCompetitionInviteInfo pkCompetitionInviteInfo, List<AuchorBean> auchorBeanList) {
		// A busy PK controller blocks the invite before any link checks are made.
		if (getPkController().isPkBusy()) {
			ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.awi));
			return;
		}
		if (linkPkAuchorManager != null && linkPkAuchorManager.isLinking()) {
			linkPkAuchorManager.setPkController(getPkController());
		} else {
			ToastUtils.showToastById(this, com.ixvavan.kuaiya.R.string.aua);
			return;
		}
		List<String> uids = new ArrayList<>();
		List<String> roomIds = new ArrayList<>();
		// Every uid is added to uids, but a guest without a link, guest or link id adds no room
		// id. The two lists can therefore differ in length.
		for (AuchorBean auchorBean : auchorBeanList) {
			uids.add(auchorBean.getUid());
			if (UserUtilsLite.getUid().equals(auchorBean.getUid())) {
				roomIds.add(relayInfo.liveId);
			} else {
				SlaveLink link = linkPkAuchorManager.getSlaveLink(auchorBean.getUid());
				if (link == null || link.getGuest() == null || TextUtils.isEmpty(link.getLinkid())) {
					continue;
				}
				// A link with no live id is sent as room "0".
				roomIds.add(link.getLiveid() == null ? "0" : link.getLiveid());
			}
		}
		if (linkPkAuchorManager != null) {
			linkPkAuchorManager.inviteCompetition(pkCompetitionInviteInfo, relayInfo.liveId, roomIds, uids, 0);

		}

	}

	protected void startPublishing(String sn, boolean isChangeSn) {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity startPublish sn:" + sn);
		// On the first switch into lianmai, the hard live pipeline is torn down before the hostin
		// session starts. Later calls go straight to startHostin.
		if (isLianmaiState != true) {
			stopHardLive();
			isLianmaiState = true;
			updateFragmentRecordState();
			LogManager.getInstance().write(TAG + ",isLianmaiState = true");
		}
		startHostin(isChangeSn, sn);
	}

	public void stopHardLive() {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity stopHardLive ");
		destroyRecording();
		resetEngine();

		// Preview pausing only runs once the activity is marked destroyed. The preview is only
		// stopped if recording was active.
		if (destroyed.get()) {
			setUiPaused(true);
			if (isRecording.get()) {
				isBackgrounded = true;
				if (cameraPreviewFragment != null) {
					cameraPreviewFragment.stopPreview();
				}
			}
		}

		resetPendingState();

		// The render is released and the state callback is detached before stop and release.
		// liveKit is then nulled so that a repeated call skips this block.
		if (liveKit != null) {
			VideoRenderEngine.INSTANCE.releaseLiveRender();
			liveKit.setStateCallback(null);
			liveKit.setTransH264(0);
			liveKit.stop(0, true);
			liveKit.release();
			liveKit = null;
		}

		if (multiPkGroup != null) {
			multiPkGroup.setLinkManagerActive(true);
		}
	}

	@Override
	public void onLinkStopped() {
		linkPkAuchorManager.stopLink();
		isLinkStopping = true;
	}

	@Override
	public void onPkEnded() {
		if (getPkController() == null) {
			return;
		}
		getPkController().notifyPkEnded();
		if (recorderGroup != null) {
			recorderGroup.refresh();
		}
	}

	public void stopLianmai2() {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity stopLianmai ");
		effectEnabled = false;
		// The link surface and listener are only cleared when in the lianmai state.
		if (isLianmaiState == true) {
			VideoRenderEngine engine = VideoRenderEngine.INSTANCE;
			engine.setLinkSurface(null, 0, 0, 15);
			engine.setLinkListener(null);
		}
		// With a worker thread, the local audio is muted and the preview is stopped before leaving
		// the channel, and isLianmaiState is not cleared here. Without a worker thread, the state
		// is reset immediately.
		if (workerThread != null) {
			LogManager.getInstance().write(TAG + ",stopLianmai() \u91ca\u653e\u8d44\u6e90");
			QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
			if (hostInEngine != null) {
				hostInEngine.muteLocalAudioStream(true);
				hostInEngine.stopPreview();
			}
			workerThread.leaveChannel(channelId);
		} else {
			isLianmaiState = false;
			LogManager.getInstance().write(TAG + ",isLianmaiState = false");
			if (liveFragment != null) {
				liveFragment.setHostPaused(false);
			}
		}
		updateFragmentRecordState();
		// Any pending delayed author runnable is dropped so that it cannot fire after leaving the
		// link.
		if (handler != null) {
			handler.removeCallbacks(delayedAuthorRunnable);
		}

	}

	public void joinLianmaiChannel() {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity joinChannel " + "joinRoom:" + invitedRoomId + ",isBeInvited:" + forbidden);
		// 被邀请时加入对方的房间，否则加入自己的频道
		if(forbidden == true && !TextUtils.isEmpty(invitedRoomId)){
			workerThread.joinChannel(invitedRoomId, UserUtilsLite.getUid(), 1);
		}else{
			workerThread.joinChannel(channelId, UserUtilsLite.getUid(), 1);
		}
	}

	@Override
	public boolean isPkMode() {
		return getPkController().isPkMode();
	}

	@Override
	public void onClosePk() {
		getPkController().closePk();
	}

	@Override
	public boolean isFaceuPlaying() {
		return faceuController != null && faceuController.hasGift();
	}

}
