package com.bralefen.live.hard;

import android.text.TextUtils;
import androidx.lifecycle.Observer;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.dispatch.CloseActivityEvent;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.focuslottery.LotterySettingManager;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.link.LinkWaitEvent;
import com.bralefen.link.LivePkPermissionListener;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiBean;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.live.view.TouchView;
import com.bralefen.live.viewmodule.LiveCmd;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushChatLinkWraper;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushPKAgainBean;
import com.bralefen.push.bean.PushPKMatchBean;
import com.bralefen.push.bean.PushPkAgainFromTheOther;
import com.bralefen.push.bean.PushPkMatchingTimeOut;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.H264Widget;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.impl.LianmaiPkVideoCoverMgrImpl;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.seldavel.UIControl;
import com.utils.base.BaseEsAACRecord;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler,
        MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider,
        BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener,
        ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener,
        LiveForbiddenListener {
    public static boolean isRunning;
    private static final String TAG = HardLiveActivity.class.getSimpleName();
    private static boolean adjustDataRateSwitch = false;
    public static long lastTimestamp;
    private static float audioTone;
    private static final int[] sizeTable;
    private WeakHandler handler = new WeakHandler(this);
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private RecorderGroup recorderGroup;
    private TouchView touchView = null;
    private SeiManager seiManager;
    private H264Widget h264Widget;
    private H5SyncPullObserver syncPullObserver = new H5SyncPullObserver();
    private boolean channelSupportLink = true;
    private boolean gameMirrorFlag = false;
    private int videoWidth = 360;
    private int cameraFacing2 = 0;
    private boolean isFlipped = false;
    private boolean cameraPreviewPaused = false;
    float beautyEyeLevel = 0.0F;
    private AtomicBoolean isCapturing = new AtomicBoolean(false);
    private UIControl uiControl = null;
    boolean isAudioMuted = false;
    BaseEsAACRecord aacRecorder = null;
    private RenderSurfaceView renderSurfaceView;
    private LiveTaskManager liveTaskManager;
    int tid = 0;
    private boolean isLinkStopping = false;
    private LinkWaitEvent linkWaitEvent;
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    LiveRelayInfo relayInfo = new LiveRelayInfo();
    boolean isMuted = false;
    AtomicBoolean initialized = new AtomicBoolean(false);
    private boolean isLianmaiState;
    private SeiManager.DispatchSei dispatchSei;
    private boolean isAutoRetry;
    LiveCloudConfig cloudConfig;
    private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixStreamRegions;
    LinkPkAuchorManager linkPkAuchorManager;
    private LianmaiPkController lianmaiPkController;
    private LianmaiPkVideoCoverMgrImpl videoCoverManager;
    private boolean forbidden;
    private MultiPkGroup multiPkGroup;
    private int decorViewHeight;
    private Observer<LiveCmd> liveCmdObserver;
    private Observer<List<String>> liveTopicObserver;

    LianmaiPkController getPkController() {
        // Double-checked lazy creation with a lock on the class. The field is not volatile, so the
        // lock is what makes the check safe across threads.
        if (lianmaiPkController == null) {
            synchronized (HardLiveActivity.class) {
                if (lianmaiPkController == null) {
                    lianmaiPkController = new LianmaiPkController();
                    // 设置管理接口
                    lianmaiPkController.setPkManager(this);
                    // 设置pk结束回调
                    lianmaiPkController.setCountDownOverListener(new LianmaiPkController.OnCountDownOverListener() {
                        @Override
                        public void onCountDownOver() {
                            // The refresh runs 2000 ms after the countdown ends. The manager field
                            // is read again when the delayed task runs and is not checked for null
                            // a second time.
                            if (linkPkAuchorManager == null) {
                                return;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    linkPkAuchorManager.refreshPkInfo(relayInfo.liveId, true);
                                }
                            }, 2000);
                        }

                        @Override
                        public void onPunishFinished() {
                            // The field is copied to a local so a concurrent reset to null cannot
                            // land between the null check and the call.
                            LinkPkAuchorManager manager = linkPkAuchorManager;
                            if (manager != null) {
                                manager.onPkPunishFinished();
                            }
                        }

                        @Override
                        public void onPunishFinishedWithInfo(LinkPkGetPkInfoBean bean) {
                            LinkPkAuchorManager manager = linkPkAuchorManager;
                            if (manager == null || bean == null) {
                                return;
                            }

                            manager.onPkPunishFinishedWithInfo(bean);
                        }
                    });
                }
            }
        }

        return lianmaiPkController;
    }

    @Override
    public void updateVideoCover() {
        // videoCoverManager has no null check here, so this call needs the manager to be set
        // first.
        videoCoverManager.updateVideoCover();
    }

    //停止/恢复推流
    public void toggleCameraPreview() {
        if (cameraPreviewFragment == null) {
            return;
        }
        // The paused flag flips only after the stream state and effects change, and only when a
        // preview fragment exists.
        if (cameraPreviewPaused) {
            cameraPreviewFragment.setStreamState(false, true);
            this.resumeCameraEffect();
        } else {
            cameraPreviewFragment.setStreamState(true, true);
            this.pauseCameraEffect();
        }
        cameraPreviewPaused = !cameraPreviewPaused;
    }

    /**
     * 发送纯音频/纯视频 seiData
     *
     * @param isAudioMode   是否为 纯音频模式
     * @param wallPaperUrl  音频背景
     * @param videoCoverUrl 视频背景
     */
    public void sendLiveSei(boolean isAudioMode, String videoCoverUrl, String wallPaperUrl) {
        LivingLog.logInfo("sei", String.format("sendLiveAudioOrVideoSeiData isAudioMode:%b,wallPaperUrl:%s", isAudioMode, wallPaperUrl));
        // The shared SeiManager is fetched once, and the dispatcher is attached only on that first
        // fetch.
        if (seiManager == null) {
            seiManager = SeiManager.getShared();
            seiManager.setDispatchSei(dispatchSei);
        }
        SeiManager mgr = seiManager;
        if (mgr != null) {
            // Bean 1 is reused and its data replaced each time, so only the latest audio/video
            // state is sent.
            SeiBean bean = mgr.getOrCreateBean(1);
            bean.data = new JSONObject();

            try {
                //纯音频模式 1 ，纯视频模式 0
                bean.data.put("st", isAudioMode ? 1 : 0);
                //音频封面背景
                bean.data.put("bg", wallPaperUrl);
                //视频封面背景
                bean.data.put("videoBg", videoCoverUrl);

                // fps is set inside the try, so it is skipped if a put fails; the bean is still
                // queued either way.
                bean.fps = 1;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mgr.putSeiBean(bean);
        }
    }

    //摄像头静音的声音
    public void toggleMute(boolean should) {
        if (cameraPreviewFragment == null) {
            return;
        }
        // Each call flips mute. The privacy flag and the uiControl mute are set opposite to the
        // old isMuted value.
        if (isMuted) {
            cameraPreviewFragment.setPrivacy(true, should);
            if (uiControl != null) {
                uiControl.setMute(false);
            }
        } else {
            cameraPreviewFragment.setPrivacy(false, should);
            if (uiControl != null) {
                uiControl.setMute(true);
            }
        }
        isMuted = !isMuted;
    }

    public void switchCamera(IBaseCameraControl.ISwitchCamemaListener listener) {
        doSwitchCamera(false, listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BasePushMessage basePush) {
        int mType = basePush.mType;
        // Only these message types take the link or PK path below; any other type falls through to
        // the single-type branches that follow. A type listed here whose payload is neither
        // PushLianmaiBean nor LinkPkGetPkInfoBean is dropped without effect.
        if (mType == 53 || mType == 54 || mType == 56 || mType == 76 || mType == 61
                || mType == 101 || mType == 99 || mType == 100 || mType == 102 || mType == 62
                || mType == 106 || mType == 109 || mType == 107 || mType == 111 || mType == 108) {
            if (basePush instanceof PushLianmaiBean) {
                // While a link is being torn down, every link push is ignored, so a late invite or
                // accept cannot restart a link that is ending.
                if (isLinkStopping) {
                    return;
                }
                final PushLianmaiBean lianmai = (PushLianmaiBean) basePush;
                // A push for another live is dropped only when this activity already has a liveId;
                // while liveId is still empty, pushes for any live pass through.
                if (!TextUtils.isEmpty(relayInfo.liveId) && !relayInfo.liveId.equals(lianmai.liveid)) {
                    return;
                }
                // Every accepted link push first closes the link list and resets the layout state,
                // before the type-specific handling runs.
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.dismissLinkList();
                }
                if (liveFragment != null) {
                    liveFragment.resetLayoutState();
                }
                switch (basePush.mType) {
                    case 53:
                        if (liveFragment != null) {
                            liveFragment.onLiveStarted();
                        }
                        break;
                    case 61:
                        LogManager.getInstance().log("---TYPE_LIANMAI_INVITE");
                        if (linkPkAuchorManager != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.author);
                            slaveLink.setInviteid(lianmai.inviteid);
                            slaveLink.setTime_limit(lianmai.time_limit);
                            slaveLink.setTopic(lianmai.topic);
                            slaveLink.setPunish(lianmai.punish);
                            slaveLink.setPk_type(lianmai.pk_type);
                            slaveLink.setAward_percent(lianmai.award_percent);
                            slaveLink.setPkMethod(lianmai.pk_method);
                            // For random PK, the invite is handled elsewhere, so only a direct
                            // invite closes other activities and shows the invite dialog here.
                            if (!lianmai.rand_pk) {
                                EventBusManager.getInstance().getBus().post(new CloseActivityEvent(false));
                                linkPkAuchorManager.showLinkInviteDialog(slaveLink, lianmai.pk,
                                        new LivePkPermissionListener() {
                                            @Override
                                            public void requestPermission() {
                                                // The PK method is stored only when permission is
                                                // requested, so a dialog that is declined leaves the
                                                // manager's method unchanged.
                                                linkPkAuchorManager.setPkMethod(lianmai.pk_method);
                                            }

                                            @Override
                                            public boolean checkPermission() {
                                                // While a lottery is running, the invite cannot be
                                                // accepted; the user gets the lottery tip and the
                                                // check fails.
                                                if (liveFragment != null && liveFragment.isLotteryRunning()) {
                                                    ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.lotteryRunningTip);
                                                    return false;
                                                }
                                                return true;
                                            }
                                        },
                                        gameMirrorFlag);

                                // For a PK invite, open dialogs and popups are closed so the
                                // invite dialog is not hidden behind them.
                                if (lianmai.pk) {
                                    if (liveFragment != null) {
                                        liveFragment.closeDialogs();
                                        liveFragment.closePopups();
                                    }
                                }
                            }
                        }
                        break;
                    case 62:
                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.onLinkComplete();
                        }
                        break;
                    case 56:
                        // Types 56 and 76 run the same steps: a toast, then checkMsgLink with the
                        // guest and applyid.
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b2c));
                        if (lianmai != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.guest);
                            slaveLink.setApplyid(lianmai.applyid);
                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.checkMsgLink(slaveLink);
                            }
                        }
                        break;
                    case 76:
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b2c));
                        if (lianmai != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.guest);
                            slaveLink.setApplyid(lianmai.applyid);
                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.checkMsgLink(slaveLink);
                            }
                        }
                        break;
                    case 99:
                        if (lianmai != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.author);
                            slaveLink.setInviteid(lianmai.inviteid);
                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.checkMsgLink(slaveLink);
                                linkPkAuchorManager.dismissInviteDialog();
                            }
                        }
                        break;
                    case 100:
                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.setRequesting(false);
                            // This inner check repeats the outer one and is always true here.
                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.onLinkFailed(lianmai);
                            }
                        }
                        break;
                    case 101: {
                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.setRequesting(false);
                        }
                        LogManager.getInstance().log("LinkPkAuchorManager, TYPE_LIANMAI_INVITE_ACCEPT, isLianmaiState:" + isLianmaiState);

                        // The toast appears only for a plain link; a PK accept shows none.
                        if (!lianmai.pk) {
                            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.b11));
                        }
                        SlaveLink slaveLink = new SlaveLink();
                        slaveLink.setGuest(lianmai.guest);
                        slaveLink.setInviteid(lianmai.inviteid);
                        slaveLink.setLiveid(lianmai.guest_liveid);
                        slaveLink.setSn(lianmai.sn);

                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.setPkMode(lianmai.pk);
                            // The PK type is set by the kind of accept: 14 for random PK, 2 for a
                            // direct PK, 0 for a plain link.
                            if (lianmai.pk) {
                                if (lianmai.rand_pk) {
                                    linkPkAuchorManager.setPkType(14);
                                } else {
                                    linkPkAuchorManager.setPkType(2);
                                }
                            } else {
                                linkPkAuchorManager.setPkType(0);
                            }

                            // When a link is already live, the guest is added to it; otherwise a
                            // new link starts as the inviter (role 1).
                            if (isLianmaiState) {
                                linkPkAuchorManager.addLink(slaveLink);
                            } else {
                                linkPkAuchorManager.startLink(slaveLink, 1);
                                // While a multi-link is in progress, preparing the stream is put
                                // off by storing a LinkWaitEvent with flag false instead of
                                // calling onAuthorPrepareSn2 now.
                                if (multiPkGroup != null && multiPkGroup.isMultiLinking()) {
                                    LogManagerLite.getInstance().logTag("dy_layout", "---multilink---HardliveActivity TYPE_LIANMAI_INVITE_ACCEPT to wait");
                                    linkWaitEvent = new LinkWaitEvent();
                                    linkWaitEvent.flag = false;
                                } else {
                                    this.onAuthorPrepareSn2(false);
                                }
                            }
                        }
                        break;
                    }
                    case 102: {
                        //设置邀请码
                        if (linkPkAuchorManager != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.author);
                            slaveLink.setInviteid(lianmai.inviteid);
                            slaveLink.setLiveid(lianmai.liveid);
                            slaveLink.setSn(lianmai.sn);

                            linkPkAuchorManager.setPkMode(lianmai.pk);
                            // The invited side starts the link with role 2, against role 1 on the
                            // inviter side in type 101.
                            linkPkAuchorManager.startLink(slaveLink, 2);
                            if (multiPkGroup != null && multiPkGroup.isMultiLinking()) {
                                LogManagerLite.getInstance().logTag("dy_layout", "---multilink---HardliveActivity TYPE_LIANMAI_INVITE_CONFIRM to wait");
                                linkWaitEvent = new LinkWaitEvent();
                                linkWaitEvent.flag = false;
                                // The slave link is kept in the wait event, so the deferred call
                                // can hand it to onInvitedAuthorPrepareSn2 later.
                                linkWaitEvent.link = slaveLink;
                            } else {
                                this.onInvitedAuthorPrepareSn2(false, slaveLink);
                            }
                        }
                        break;
                    }
                    default:
                        LivingLog.logDebug("lianmai", "BasePushMessage default");
                        break;
                }
            } else if (basePush instanceof LinkPkGetPkInfoBean) {
                final LinkPkGetPkInfoBean pkInfo = (LinkPkGetPkInfoBean) basePush;
                LogManager.getInstance().logTag("pk_new", "HardLiveActivity>onEventMainThread>push-pktype:" + basePush.mType);
                switch (basePush.mType) {
                    case 106:
                        // A fast-start PK skips the invite dialog and busy check: other activities
                        // are closed and the PK starts at once.
                        if (pkInfo.isFastStart()) {
                            EventBusManager.getInstance().getBus().post(new CloseActivityEvent(false));

                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.startPk(pkInfo);
                            }
                            break;
                        }

                        // When the anchor is already busy with a PK, a new invite is rejected
                        // automatically without showing a dialog.
                        if (linkPkAuchorManager != null && linkPkAuchorManager.isPkBusy()) {
                            linkPkAuchorManager.rejectPk(pkInfo);
                            break;
                        }

                        PKInviteDialog.InvitedListener l = new PKInviteDialog.InvitedListener() {
                            @Override
                            public void onAccept() {

                                if (linkPkAuchorManager == null) {
                                    return;
                                }

                                // An accept made while a lottery is running becomes a reject, so
                                // the other side is not left waiting.
                                if (liveFragment != null && liveFragment.isLotteryRunning()) {
                                    ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.lotteryRunningTip);
                                    linkPkAuchorManager.rejectPk(pkInfo);
                                    return;
                                }

                                //邀请成功
                                linkPkAuchorManager.startPk(pkInfo);
                                linkPkAuchorManager.onPkInviteAccepted();
                            }

                            @Override
                            public void onReject() {

                                if (linkPkAuchorManager == null) {
                                    return;
                                }

                                linkPkAuchorManager.rejectPk(pkInfo);
                            }
                        };
                        // liveFragment is used here without a null check, unlike the other calls
                        // in this method.
                        getPkController().showPkInviteDialog(HardLiveActivity.this, LianmaiPkUtil.fromPkInfo(pkInfo), liveFragment.getPkContainer(), l, gameMirrorFlag);

                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.onPkInviteShown();
                        }

                        if (liveFragment != null) {
                            liveFragment.closeDialogs();
                            liveFragment.closePopups();
                        }
                        break;
                    case 107:
                        // The PK starts only if checkPkInfo accepts the info under the
                        // "pk-livepush-ready" tag. Otherwise only the layout changes: landscape
                        // equal split in game-mirror mode, portrait with different sizes
                        // otherwise.
                        if (linkPkAuchorManager != null && linkPkAuchorManager.checkPkInfo(pkInfo, "pk-livepush-ready")) {
                            linkPkAuchorManager.onPkStart(pkInfo, true);
                        } else {
                            if (layoutManager != null) {
                                if (gameMirrorFlag) {
                                    layoutManager.setLayoutType(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
                                } else {
                                    layoutManager.setLayoutType(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
                                }
                            }
                        }
                        break;
                    case 108:
                        // The PK is marked not running before the payload is checked, so a push
                        // with no player still stops the running state.
                        getPkController().setPkRunning(false);
                        if (pkInfo == null || pkInfo.getPlayer() == null) {
                            break;
                        }

                        if (linkPkAuchorManager != null) {
                            final SlaveLink link = linkPkAuchorManager.getLink(pkInfo.getPlayer());
                            if (link != null) {
                                ToastUtils.showCustomToast(HardLiveActivity.this, link.getGuest().nickname + StringUtils.getString(com.ixvavan.kuaiya.R.string.b19), false);
                            }
                            linkPkAuchorManager.onPkEnd();
                            linkPkAuchorManager.clearPkState();
                        }
                        break;
                    case 109:
                        getPkController().setPkRunning(false);
                        if (pkInfo == null || pkInfo.getPlayer() == null) {
                            break;
                        }

                        if (linkPkAuchorManager != null) {
                            SlaveLink link = linkPkAuchorManager.getLink(pkInfo.getPlayer());
                            if (link != null) {
                                // The toast is not shown when this side is the one quitting the
                                // PK.
                                if (!linkPkAuchorManager.isQuittingPk()) {
                                    ToastUtils.showCustomToast(HardLiveActivity.this, link.getGuest().nickname + StringUtils.getString(com.ixvavan.kuaiya.R.string.b10), false);
                                }
                            }
                            linkPkAuchorManager.clearPkState();
                        }
                        break;
                    case 111:
                        if (linkPkAuchorManager != null && pkInfo != null) {
                            if (pkInfo.isStopPk()) {
                                linkPkAuchorManager.stopPk(pkInfo, false, true);
                            } else {
                                // A dialog is shown only for PK method 1 when dialog text is
                                // present; the PK info is updated in either case.
                                if (pkInfo.getPkMethod() == 1 && !TextUtils.isEmpty(pkInfo.dialog)) {
                                    linkPkAuchorManager.showPkDialog(pkInfo.dialog);
                                }

                                linkPkAuchorManager.updatePkInfo(pkInfo, true);
                            }
                        }
                        // The PK entry is refreshed after every type-111 push, even when the
                        // manager or payload is null.
                        if (liveFragment != null) {
                            liveFragment.refreshPkEntry(null);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (mType == 132) {
            if (basePush instanceof PushPKMatchBean) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.onPkMatch((PushPKMatchBean) basePush);
                }
            }
        } else if (mType == 271) {
            if (basePush instanceof PushPkMatchingTimeOut) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.onPkMatchingTimeOut((PushPkMatchingTimeOut) basePush);
                }
            }
        } else if (mType == 272) {
            if (basePush instanceof PushPkAgainFromTheOther) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.onPkAgainFromOther((PushPkAgainFromTheOther) basePush);
                }
            }
        } else if (mType == 273) {
            if (basePush instanceof PushPkAgainFromTheOther) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.onPkAgainCanceledByOther((PushPkAgainFromTheOther) basePush);
                }
            }
        } else if (mType == 133) {
            if (basePush instanceof PushPKAgainBean && linkPkAuchorManager != null && relayInfo != null) {
                PushPKAgainBean bean = (PushPKAgainBean) basePush;
                String uid = bean.guest;
                // If the guest in the push is this user, this side is the one invited to PK again,
                // so the request targets the author. Otherwise it targets the guest.
                if (TextUtils.equals(uid, UserUtilsLite.getUid())) {//指定主播是自己，则是被发起再次pk的
                    uid = bean.author;
                }
                if (!TextUtils.isEmpty(uid)) {
                    linkPkAuchorManager.requestPkAgain(relayInfo.liveId, uid);
                }
            }
        } else if (mType == 103) {
            LogManager.getInstance().log("LinkPkAuchorManager, push------TYPE_LIANMAI_INVITE_CONNECT");
            if (basePush instanceof PushChatLinkWraper) {
                PushChatLinkWraper wraper = (PushChatLinkWraper) basePush;
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.setPkMode(wraper.isQuickPk());
                    // A quick PK sets PK type 2 and the quick flag before onInviteConnect runs, so
                    // the connection starts in PK mode.
                    if (wraper.isQuickPk()) {
                        linkPkAuchorManager.setPkType(2);
                        linkPkAuchorManager.setQuickPk(true);
                    }
                    linkPkAuchorManager.onInviteConnect(true);
                }
            }
        }
    }

}
