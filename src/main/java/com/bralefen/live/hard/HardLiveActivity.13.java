package com.bralefen.live.hard;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.text.TextUtils;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.detail.debuginfo.DebugInfoManager;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.finish.manager.LiveStopManager;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.anim.GuardEffectAnimCallback;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.laboratory.info.LaboratoryMainInfo;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.Beans$Live;
import com.bralefen.live.Beans$LiveInfo;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.view.TouchView;
import com.bralefen.location.Location;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.realname.RealNameUnAdultActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.wallet.MyWalletCache;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.TaskTicket;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.impl.LianmaiPkVideoCoverMgrImpl;
import com.prinono.zego.syncpull.H5SyncPullListener;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import java.util.ArrayList;
import org.json.JSONObject;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener,
		LianmaiPkManager, LianmaiPkManagerProvider,
		BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener,
		ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener ,LiveForbiddenListener{
	private static final String TAG = HardLiveActivity.class.getSimpleName();
	LinkPkAuchorManager linkPkAuchorManager;
	private LianmaiPkVideoCoverMgrImpl videoCoverManager;
	SecretLiveBean secretLiveBean;
	private LiveCameraEffectWidget cameraEffectWidget;

	@Override
	public void setPkState(int state){
		getPkController().updatePkState(state);
	}

	@Override
	public void onQuitLiveConfirm() {
		quitLive();
	}

	@Override
	public KMusicPlayer getMusicPlayer() {
		return musicPlayer;
	}

	@Override
	public void showRenderGift(RenderGiftInfo info, EffectAnimCallback callback, AnimCaptureCallback captureCallback) {
		LivingLog.logDebug("effectVirtualGift","主播虚拟形象礼物执行-----6666");
		// While gift resources are still loading or need a newer client, the callback still gets
		// onFinish so its caller is not left waiting on an effect that will never play.
		if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
			LogManager.getInstance().logTag("virtual_"+TAG, "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
			ToastUtils.showToast(this, "礼物资源未下载完成，礼物效果无法正常展示");
			if (callback != null) {
				callback.onFinish();
			}
			return;
		}
		// Any priority version above 1 counts as unsupported by this client.
		if (VirtualGlobal.getMaxPriorityVersion() > 1) {
			LogManager.getInstance().logTag("virtual_"+TAG, "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
			ToastUtils.showToast(this, "当前客户端版本过低，礼物效果无法展示");
			if (callback != null) {
				callback.onFinish();
			}
			return;
		}
		if (ogreController != null) {
			ogreController.showVirtualImageGift(info, callback, captureCallback,gameMirrorFlag, true);
		}
	}

	@Override
	public void queueRenderGift(RenderGiftInfo info, EffectAnimCallback callback,AnimCaptureCallback captureCallback) {
		LivingLog.logDebug("effectVirtualGift","主播虚拟形象礼物执行-----6666");

		if (info.getChatGift().mGiftBean != null && info.getChatGift().mGiftBean.relativeInfo != null
				&& info.getChatGift().mGiftBean.relativeInfo.virtualFight != null) {
			VirtualPKInfo pkCardInfo = info.getChatGift().mGiftBean.relativeInfo.virtualFight;
			VirtualPKInfo.Plugin plugin = pkCardInfo.plugin;
		}
		// Unlike showRenderGift, this path reports onError before onFinish.
		if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
			LogManager.getInstance().logTag("virtual_"+TAG, "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
			ToastUtils.showToast(this, "礼物资源未下载完成，礼物效果无法正常展示");
			if (callback != null) {
				callback.onError();
				callback.onFinish();
			}
			return;
		}
		if (VirtualGlobal.getMaxPriorityVersion() > 1) {
			LogManager.getInstance().logTag("virtual_"+TAG, "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
			ToastUtils.showToast(this, "当前客户端版本过低，礼物效果无法展示");
			if (callback != null) {
				callback.onError();
				callback.onFinish();
			}
			return;
		}
		// This wraps the caller's callback and forwards fight-gift and PK-progress events to
		// liveFragment, which may be null.
		GuardEffectAnimCallback animCallback = new GuardEffectAnimCallback(callback) {
			@Override
			public void onFightGiftShow(ChatGift gift,boolean needFetchPkScoreInfo) {
				if (liveFragment != null) {
					liveFragment.handleVirtualFightGift(gift,1,needFetchPkScoreInfo);
				}
			}

			@Override
			public void onFightGiftFinish(ChatGift gift) {
				if (liveFragment != null) {
					liveFragment.handleVirtualFightGift(gift,0,true);
				}
			}

			@Override
			public void onPkProgressUpdate(PKActionItem.PKProgress progress){
				if (liveFragment != null) {
					liveFragment.updatePkProgress(progress);
				}
			}
		};
		if (ogreController != null) {
			if (info.getChatGift().mGiftBean != null
					&& info.getChatGift().mGiftBean.relativeInfo != null
					&& info.getChatGift().mGiftBean.relativeInfo.virtualFight != null) {

				VirtualPKInfo pkCardInfo = info.getChatGift().mGiftBean.relativeInfo.virtualFight;
				if (pkCardInfo.invadeWindow != null) {
					VirtualPKInfo.InvadeWindow invadeWindow = pkCardInfo.invadeWindow;

					// The invade window counts as received (1) when its receiver matches either
					// the real or the fake uid of this user; otherwise it is 2.
					if (TextUtils.equals(invadeWindow.receiver, UserUtilsLite.getUid()) || TextUtils.equals(invadeWindow.receiver, UserUtilsLite.getFakeUid())) {
						invadeWindow.invadeStatus = 1;
					} else {
						invadeWindow.invadeStatus = 2;
					}
				}
			}
			// Mode 2 reports the fight gift to the fragment before playback; the callbacks below
			// then report show (1) and finish (0).
			if (liveFragment != null) {
				liveFragment.handleVirtualFightGift(info.getChatGift(),2,true);
			}

			ogreController.showVirtualGift(info, animCallback, captureCallback,gameMirrorFlag, true);
		}
	}

	/**
	 * Registration errors are swallowed, so phone-state handling is simply absent when it fails.
	 */
	public void registerPhoneStatReceiver() {
		try {
			IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
			filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
			registerReceiver(phoneStatReceiver, filter);
		} catch (Exception e) {
		}
	}

	/**
	 * The widget's state wins when it exists; before that the effectEnabled field is the value
	 * reported.
	 */
	public boolean isEffectEnabled() {
		LiveCameraEffectWidget widget = cameraEffectWidget;
		if (widget != null) {
			return widget.isEffectEnabled();
		}
		return effectEnabled;
	}

	@Override
	public void playFaceuEffect(GiftEffectModel model, EffectAnimCallback callback, AnimCaptureCallback captureCallback, int index) {
		faceuController.playEffect(model, callback, captureCallback, index);
	}

	@Override
	public LinkPkAuchorManager getLinkPkAuchorManager() {
		return linkPkAuchorManager;
	}

	private int livingType;
	BaseCameraPreviewFragment cameraPreviewFragment;
	LiveFragment liveFragment;
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private int lastState = -1;
	private KMusicPlayer musicPlayer;
	private String lastMusicPath;
	private ArrayList<String> labels;
	private String backgroundId2;
	private boolean audioMode;
	private WeakHandler handler = new WeakHandler(this);
	private FaceuController faceuController = new FaceuController();
	private Ogre3DController ogreController = new Ogre3DController();
	private TouchView touchView = null;

	// 多路支持
	private H5SyncPullObserver syncPullObserver = new H5SyncPullObserver();
	private boolean gameMirrorFlag = false;
	public boolean effectEnabled = true;
	public int previewHeight = 896;
	private String pushUrl;
	private int videoWidth = 360;
	private int videoHeight = 640;

	private int audioBuffer = 0;

	private boolean isAvccExtraSent = false;
	boolean hasImage = false;
	int tid = 0;
	String currentMusicName = "";
	String content = "";
	double latitude = 0;
	double latitude2 = 0;
	boolean isBackgroundPaused = false;
	private boolean isCameraOn = true;
	LiveRelayInfo relayInfo = new LiveRelayInfo();
	boolean canLocation = false;
	String coverUrl = "";
	private boolean isEnding = false;
	PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
	private LiveTaskManager liveTaskManager;
	boolean isForcedSwitchHandled;
	HostInCallBackEvent hostInCallBackEvent;
	private MultiPkGroup multiPkGroup;
	private LaboratoryMainInfo laboratoryInfo;
	private H5SyncPullListener h5SyncPullListener;

	public void resetAndReload() {
		// The front camera is the default again before the activity exits with its result.
		cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		exitWithResult();
	}

	@Override
	public void bindPkVideoCover(LianmaiPkVideoCoverController controller) {
		videoCoverManager.bindPkVideoCover(controller);
	}
	@Override
	public void attachPkVideoCover(LianmaiPkVideoCoverController controller) {
		videoCoverManager.attachPkVideoCover(controller);
	}

	@Override
	public void bindPkController() {
		videoCoverManager.applyController(getPkController());
	}


	/**
	 * The listener only logs; the numbered log markers trace the order of request setup and its
	 * outcome.
	 */
	public void requestStopLive(int pkHalfScreenMode, String logId) {
		LogManagerLite logManager = LogManager.getInstance();
		logManager.log(TAG + ",NetRequestStopLiveNew   1");
		ModelRequestListener modelRequestListener = new ModelRequestListener<LiveAchievementBean>() {
			@Override
			public void onAsyncResponse(LiveAchievementBean liveAchievementBean) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, LiveAchievementBean liveAchievementBean) {
				LogManager.getInstance().log(TAG + ",NetRequestStopLiveNew   3");
			}

			@Override
			public void onResponse(LiveAchievementBean achievementBean) {
				LogManager.getInstance().log(TAG + ",NetRequestStopLiveNew   2");
			}
		};
		LogManager.getInstance().log(TAG + ",NetRequestStopLiveNew   4");
		// The live is stopped using relayInfo.liveId, which requestStartLive set on success.
		LiveStopManager.getInstance().stopLive(pkHalfScreenMode, relayInfo.liveId, logId, modelRequestListener);
		LogManager.getInstance().log(TAG + ",NetRequestStopLiveNew   5");
	}

	@Override
	public void cancelFaceu() {
		faceuController.clearFaceU();
	}


	public void requestStartLive() {
		ModelRequestListener listener = new ModelRequestListener<Beans$LiveInfo>() {
			@Override
			public void onResponse(Beans$LiveInfo info) {
				// The response can come after the activity is destroyed; going on would touch
				// views and components that are already torn down.
				if (activityDestroyed) {
					return;
				}
				// From here on, isEnding is true, so the live has started on the server and the
				// ending path has to stop it.
				isEnding = true;
				DebugInfoManager.setLiveId(UserUtilsLite.getUid(), info.live.liveid);
				// The liveId must be set before the init calls and sync keys below, since all of
				// them read relayInfo.liveId.
				relayInfo.liveId = info.live.liveid;
				relayInfo.isPrivate = TextUtils.equals("Y", info.live.privacy);
				initLiveRoom();
				initLiveComponents();

				initMultiLink();

				// Each sync channel is registered for this live starting at version 0L, so the
				// first pull fetches its full state.
				MultiSyncPull.Companion.getInstance().putSyncKey("link_pk", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("link_pk_game", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("link_pk_topic", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("live_info", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("link_room_member_setting", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("live_layout", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("live_game", relayInfo.liveId, 0L);

				multiPkGroup.initData(UserUtilsLite.getUid(), relayInfo.liveId, relayInfo.liveId);

				syncPullObserver.setListener(h5SyncPullListener);
				syncPullObserver.setLiveAndAuthorId(relayInfo.liveId, UserUtilsLite.getUid());


				if (cameraPreviewFragment != null) {
					// startLive is given the live id, sn and privacy flag that arrived in this
					// response.
					cameraPreviewFragment.startLive(relayInfo.liveId, relayInfo.sn, relayInfo.isPrivate);
					cameraPreviewFragment.setRelayInfo(relayInfo);
				}
				if(!TextUtils.isEmpty(currentMusicName)){
					coverUrl = currentMusicName;
				}
				refreshWallet();
				LogManager.getInstance().log(TAG + "/live/start--success");
				if (liveTaskManager != null) {
					String pRoomId = relayInfo.liveId;
					TaskReqBean taskReqBean = new TaskReqBean();
					taskReqBean.taskid = 31;
					ArrayList<TaskTicket> taskTickets = info.taskticket;
					// Only the first task ticket is used; with no tickets the task is still
					// submitted, but without ticket and catestr.
					if (taskTickets != null && taskTickets.size() > 0 && info.taskticket.get(0) != null) {
						taskReqBean.ticket = info.taskticket.get(0).ticket;
						taskReqBean.catestr = info.taskticket.get(0).catestr;
					}
					taskReqBean.uid = UserUtilsLite.getUid();
					// roomid goes into the JSON without quotes, e.g. {"roomid":12345}.
					taskReqBean.ext = "{\"roomid\":" + pRoomId + "}";
					liveTaskManager.submitTask(pRoomId, taskReqBean);
				}
				if (info.text != null) {
					EventBusManager.getInstance().getBus().post(info.text);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, Beans$LiveInfo liveInfo) {

				// Failures are logged before the destroyed check, so they are recorded even when
				// the UI is already gone.
				LogManager.getInstance().log(TAG + "/live/start--error errno = " + errno + ",msg = " + msg);

				if (activityDestroyed) {
					return;
				}
				String eMsg = UserNetHelper.getErrorMessage(errno, msg);
				if (errno == 1105) {
					ToastUtils.showToast(HardLiveActivity.this, eMsg);
				} else if (errno == 1190) {
					//跳转到未申请界面
					UnApplyRealNameActivity.start(HardLiveActivity.this, 2);
					HardLiveActivity.this.finish();
					return;
				} else if (errno == 1191) {
					//跳转未成年
					HardLiveActivity.this.startActivity(new Intent(HardLiveActivity.this, RealNameUnAdultActivity.class));
					HardLiveActivity.this.finish();
					return;
				} else if (errno == 1099) {
					ToastUtils.showToast(HardLiveActivity.this, msg);
				} else {
					ToastUtils.showToast(HardLiveActivity.this, getStringById(R.string.awh));
				}

				LogManager.getInstance().log("HardLiveSurfaceViewActivity NetRequestUploadLiveInfoNew onFailure errno == " + errno);
				// Every other failure that reaches this point leaves through the summary view.
				HardLiveActivity.this.endLiveEnterSumView();
			}

			@Override
			public void onAsyncResponse(Beans$LiveInfo liveInfo) {
			}
		};

		// The request is built fully and only queued at the end by HttpClient.addRequest.
		HttpRequest httpRequest = new ModelRequest(1, HttpConstant.FEED.START, listener);
		httpRequest.addPostParameter("multiCover", PreferenceManager.isMultiCoverEnabled() ? "1" : "0");
		httpRequest.addPostParameter("audio_mode", this.audioMode ? "1" : "0");
		String backgroundId = this.backgroundId2;
		httpRequest.addPostParameter("background_id", backgroundId);
		httpRequest.addPostParameter("sn", this.relayInfo.sn);
		httpRequest.addPostParameter("push_url", this.pushUrl);
		httpRequest.addPostParameter("content", this.content);
		// An empty relayInfo.province means no relayed location, so the locally held coordinates
		// are sent as "lat,lat2"; a relayed province sends the fixed "0.0,0.0" instead.
		if (TextUtils.isEmpty(this.relayInfo.province)) {
			httpRequest.addPostParameter("point", this.latitude+","+this.latitude2);
		} else {
			httpRequest.addPostParameter("point", "0.0,0.0");
		}

		if (!TextUtils.isEmpty(this.currentMusicName)) {
			httpRequest.addPostParameter("image", this.currentMusicName);
		}

		httpRequest.addPostParameter("network", HttpUtilsLite.getNetworkType(BaseApplication.getContext()));
		httpRequest.addPostParameter("width", String.valueOf(this.videoWidth));
		httpRequest.addPostParameter("height", String.valueOf(this.videoHeight));
		// The same province test picks the address source: Location values when there is no
		// relayed province, otherwise the relay's province and city with empty district and
		// location.
		if (TextUtils.isEmpty(this.relayInfo.province)) {
			httpRequest.addPostParameter("province", Location.getProvince());
			httpRequest.addPostParameter("city", Location.getCity());
			httpRequest.addPostParameter("district", Location.getDistrict());
			httpRequest.addPostParameter("location", Location.getLocation());
		} else {
			httpRequest.addPostParameter("province", this.relayInfo.province);
			httpRequest.addPostParameter("city", this.relayInfo.city);
			httpRequest.addPostParameter("district", "");
			httpRequest.addPostParameter("location", "");
		}

		httpRequest.addPostParameter("usign", this.relayInfo.usign);
		httpRequest.addPostParameter("faceu", "Y");
		httpRequest.addPostParameter("ip", Location.getIp());
		httpRequest.addPostParameter("position", this.canLocation ? "Y" : "N");
		// Both flags are ORed, so either one alone sends "N"; "Y" goes only when game mirroring is
		// off and the background is not paused.
		boolean isSong = gameMirrorFlag | this.isBackgroundPaused;
		httpRequest.addPostParameter("is_song", isSong ? "N" : "Y");
		if (!TextUtils.isEmpty(lastMusicPath)) {
			httpRequest.addPostParameter("livecate", lastMusicPath);
		}
		if (!isCameraOn) {
			httpRequest.addPostParameter("label_mode", "1");
		}
		if (this.labels != null && this.labels.size() > 0) {
			httpRequest.addPostParameter("labels", JSONUtils.toJson(this.labels));
		}

		// Only type 1 is sent as public ("N"); every other type, including unknown ones, is sent
		// as private.
		if (secretLiveBean != null) {
			httpRequest.addPostParameter("privacy", secretLiveBean.type == 1 ? "N" : "Y");
		}


		// The privacy_extends JSON code differs from secretLiveBean.type: 2 maps to 3 with a
		// level, 3 maps to 1 with a password, and 4 maps to 2 with price and preview. Type 1 or an
		// unknown type leaves privacy empty, so the parameter is not sent.
		if (secretLiveBean != null) {
			String privacy = "";
			JSONObject jsonObject = new JSONObject();
			try {
				switch (secretLiveBean.type) {
					case 1:
						break;
					case 2:
						jsonObject.put("type", 3);
						jsonObject.put("level", secretLiveBean.level);
						privacy = jsonObject.toString();
						break;
					case 3:
						jsonObject.put("type", 1);
						jsonObject.put("password", secretLiveBean.password);
						privacy = jsonObject.toString();
						break;
					case 4:
						jsonObject.put("type", 2);
						jsonObject.put("price", secretLiveBean.ticket);
						jsonObject.put("preview", secretLiveBean.preview);
						privacy = jsonObject.toString();
						break;
					default:
						break;
				}
			} catch (Throwable e) {

			}
			if (!TextUtils.isEmpty(privacy)) {
				httpRequest.addPostParameter("privacy_extends", privacy);
			}
		}
		// A tid of 0 means no tid and the parameter is left out.
		if (tid != 0) {
			httpRequest.addPostParameter("tid", String.valueOf(tid));
		}
		if (this.livingType == 2) {
			long arRoleId = VirtualLiveRoleManager.getRoleId();
			// A negative role id is not sent, so the request goes out without ar_role_id.
			if (arRoleId >= 0L) {
				httpRequest.addPostParameter("ar_role_id", String.valueOf(arRoleId));
			}
		}
		HttpClient.addRequest(httpRequest);
		LogManager.getInstance().log(TAG + "/live/start");
	}



}
