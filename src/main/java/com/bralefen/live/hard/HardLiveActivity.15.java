package com.bralefen.live.hard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import com.engine.logfile.LogManager;
import com.bralefen.LivePlayerService;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.event.FansGroupEventBus;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.bean.chat.ChatSyncBean;
import com.bralefen.dispatch.H5HappyPKPositionManager;
import com.bralefen.dispatch.H5HappyPkPositionEventBus;
import com.bralefen.env.AppEnvLite;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.main.BanFinish;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.welsatix.effect.MTDrawVideoEffect;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate,
		MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack,
		LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu,
		QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener,
		LiveForbiddenListener {

	LinkPkAuchorManager linkPkAuchorManager;
	private static final String TAG = HardLiveActivity.class.getSimpleName();
	private int lastState = -1;
	private WeakHandler handler = new WeakHandler(this);

	LiveFragment liveFragment;
	BaseCameraPreviewFragment cameraPreviewFragment;
	protected LiveLayoutManager layoutManager = new LiveLayoutManager();

	private boolean cameraPreviewPaused = false;
	/**
	 * 400 * 1024 * 2 = 819200.
	 */
	int videoBitrate = 400 * 1024 * 2;

	int bufferIndex = 0;

	private Timer timer = null;

	private boolean isCameraOn = true;

	private boolean isServiceBound = false;

	LiveRelayInfo relayInfo = new LiveRelayInfo();

	boolean phoneCallReceived = false;

	AtomicBoolean endLiveFlag = new AtomicBoolean(false);

	Future delayEndTask;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BaseChat chat) {
		// The directed message type is rewritten before chat.type is read, so the switch sees the
		// replaced type.
		chat.replaceDirectedMessageType();
		boolean isPk = chat instanceof ChatPk;
		if (isPk || chat instanceof ChatLink) {
			LogManager.getInstance().i("pk_new", "HardLiveActivity>onEventMainThread>chat-pktype:" + chat.type);
		}
		switch (chat.type) {
			case 55:
			case 103:
				if (chat instanceof ChatLink) {
					ChatLink link = (ChatLink) chat;
					if (linkPkAuchorManager != null) {
						LogManager.getInstance().appendLog("LinkPkAuchorManager chat -----103--pk:" + link.pk
								+ ", rand_pk:" + link.rand_pk + ", chatType:" + chat.type);
						linkPkAuchorManager.setPkMode(link.pk);
						// The PK state is set to 2 only when the message turns PK on; with pk
						// false the earlier state stays as it was.
						if (link.pk) {
							linkPkAuchorManager.setPkState(2);
						}
						linkPkAuchorManager.setLinkMembers(link.masterList, link.slaveList);
						linkPkAuchorManager.refreshLinkView();
						linkPkAuchorManager.updateLinkLayout(false);
					}
					showChatText(link);
				}
				break;
			case 98:
				if (chat instanceof ChatLink) {
					LinkManager manager = linkPkAuchorManager;
					if (manager != null) {
						manager.handleLinkChat((ChatLink) chat);
					}
				}
				break;
			case 107:
				if (isPk) {
					ChatPk pk = (ChatPk) chat;
					if (pk != null) {
						LinkPkGetPkInfoBean pkInfoBean = pk.pkInfoBean;
						// The sync version is only advanced for a non-zero version whose PK info
						// belongs to this activity's own live id, so messages for another live do
						// not move it.
						if (pkInfoBean != null && pk.version != 0L && TextUtils.equals(relayInfo.liveId, pkInfoBean.getLiveid())) {
							MultiSyncPull.Companion.getInstance().updateVersion("link_pk", relayInfo.liveId, pk.version);
						}
					}
					LinkManager manager = linkPkAuchorManager;
					// isPkInfoValid gates startPk; updateVersion above still runs for messages
					// that fail that check.
					if (manager != null && manager.isPkInfoValid(pk.pkInfoBean, "pk-livechat-ready")) {
						linkPkAuchorManager.startPk(pk.pkInfoBean, true);
					}
				}
				break;
			case 111:
				// Unlike 107, this needs the manager before touching the version, yet the PK view
				// below is refreshed for every 111 message, PK or not.
				if (isPk && linkPkAuchorManager != null) {
					ChatPk pk = (ChatPk) chat;
					if (pk != null) {
						LinkPkGetPkInfoBean pkInfoBean = pk.pkInfoBean;
						if (pkInfoBean != null && pk.version != 0L && TextUtils.equals(relayInfo.liveId, pkInfoBean.getLiveid())) {
							MultiSyncPull.Companion.getInstance().updateVersion("link_pk", relayInfo.liveId, pk.version);
						}
					}
					// A stop message passes false to updatePk and any other 111 passes true, with
					// the same PK info either way.
					if (pk.isStopPk()) {
						linkPkAuchorManager.updatePk(pk.pkInfoBean, false);
					} else {
						linkPkAuchorManager.updatePk(pk.pkInfoBean, true);
					}
				}
				LiveFragment fragment = liveFragment;
				if (fragment != null) {
					fragment.updatePkView(null);
				}
				break;
			case 235:
				if (chat instanceof ChatSyncBean) {
					MultiSyncData syncData = ((ChatSyncBean) chat).syncData;
					if (syncData != null) {
						multiSyncListener.onSyncDataReceived(syncData);
					}
				}
				break;
			case 57:
			case 58:
				if (chat instanceof ChatLink) {
					ChatLink link = (ChatLink) chat;
					LinkManager manager = linkPkAuchorManager;
					if (manager != null) {
						manager.updateLinkMembers(link.masterList, link.slaveList);
						linkPkAuchorManager.refreshLinkView();
						getPkController().refresh();
					}
					showChatText(link);
				}
				break;
			default:
				LivingLog.info("lianmai", "ChatBean default");
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FansGroupEventBus bus) {
		// The fans group dialog opens only when the event's uid is the signed-in user.
		if (TextUtils.equals(UserUtilsLite.getUserId(), bus.uid)) {
			FansGroupDialogFragment.showDialog(this, bus.uid);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(H5HappyPkPositionEventBus bus) {
		RelativeLayout layout = layoutManager.getLayoutHolder().getHappyPkLayout();
		if (layout != null) {
			// This cast assumes the happy PK layout sits in a RelativeLayout parent.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			H5HappyPKPositionManager.getInstance().updatePosition(layoutParams.topMargin, layout.getHeight(), layout.getWidth());
		}
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			LivingLog.debug(TAG, "ScreenBroadcastReceiver " + action);
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				// Only lastState 2 reacts to the screen going off; any other state just logs the
				// action.
				if (lastState == 2) {
					// On Android P and later a screen lock during a live binds LivePlayerService
					// and waits 60 seconds before ending; on older versions the live ends at once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						Intent serviceIntent = new Intent(AppEnvLite.getContext(), LivePlayerService.class);
						serviceIntent.putExtra(LivePlayerService.EXTRA_ACCESS_TOKEN, UserUtilsLite.getAccessToken());
						LivingLog.debug(TAG, "HardLiveActivity ACTION_SCREEN_OFF");
						// The bind result is kept so the binding is known to exist later; a failed
						// bind leaves isServiceBound false.
						isServiceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
						onEnterBackground();
						// Only one delayed end task is started per screen-off; a second screen-off
						// while it is pending leaves the first deadline in place.
						if (delayEndTask == null) {
							// 锁屏60秒后结束直播
							delayEndTask = JobWorker.submit_IO(new Runnable() {
								@Override
								public void run() {
									try {
										int seconds = 0;
										long currentRun = System.currentTimeMillis();
										// The deadline is fixed once, so the loop ends about 60
										// seconds after it starts, even if some sleeps run long;
										// seconds only counts passes for the log.
										currentRun += (long) 60 * 1000;
										while (true) {
											LogManager.getInstance().e(TAG, "MSG_DELAY_END_LIVE---1", 2846, TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView" + seconds);
											LivingLog.debug(TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView 1" + seconds);
											if (System.currentTimeMillis() > currentRun) {
												break;
											}
											Thread.sleep(1000);
											seconds ++;
										}
									} catch (InterruptedException e) {
										LivingLog.debug(TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView Interrupted ");
										return;
									} catch (Throwable e) {
										e.printStackTrace();
									}
									try {
										LivingLog.debug(TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView 2");
										LogManager.getInstance().e(TAG, "MSG_DELAY_END_LIVE----2", 2861, TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView");

										LivingLog.info(TAG, "ontimer, EndLiveEnterSumView  " + 3);
										int flash = 0;
										if (cameraPreviewFragment != null) {
											flash = cameraPreviewFragment.getFlashMode();
										}
										requestStopLive(flash, "1");
										// requestStopLive runs on the IO worker, while the summary
										// view is posted to the handler so it is shown from the
										// handler's thread.
										handler.post(HardLiveActivity.this::endLiveEnterSumView);
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});
							LivingLog.debug(TAG, "ScreenBroadcastReceiver, start timer.");
							LogManager.getInstance().appendLog(TAG + "ScreenBroadcastReceiver, start timer.");
						} else {
							LivingLog.debug(TAG, "ScreenBroadcastReceiver mDelayEndLiveTask already exist. ignore start timer.");
							LogManager.getInstance().appendLog(TAG + "ScreenBroadcastReceiver mDelayEndLiveTask already exist. ignore start timer.");
						}
					} else {
						handler.post(HardLiveActivity.this::endLiveEnterSumView);
					}
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
			}
			LogManager.getInstance().appendLog(TAG + "ScreenBroadcastReceiver=" + action);
		}

	}

	public class PhoneStatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action except a new outgoing call sets the flag, so it covers incoming call
			// state changes too. The flag is never cleared here.
			if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				phoneCallReceived = true;
			}
		}
	}

	@Override
	public LianmaiPkManager getLianmaiPkManager() {
		// This activity serves as its own PK manager and video cover manager.
		return this;
	}

	@Override
	public LianmaiPkVideoCoverManager getVideoCoverManager() {
		return this;
	}

	@Override
	public boolean isHardLive() {
		return true;
	}

	@Override
	public boolean isAnchor() {
		return true;
	}

	@Override
	public boolean isPlayerSide() {
		return false;
	}

	@Override
	public void onStopLiveRequested(int type, String reason) {
	}

	@Override
	public void hideOperationView() {
	}

	@Override
	public String getPkLiveId() {
		return null;
	}

	@Override
	public void onRestartLiving() {
	}

	@Override
	public boolean hasLinkModeFlag(int linkMode) {
		// Bit 8 of linkMode marks the mode; e.g. 12 (8|4) gives true, 4 gives false.
		return (linkMode & 8) == 8;
	}

	@Override
	public void onDrawVEffectError(int code, String message) {
	}
}
