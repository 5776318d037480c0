/*
 * Runs a viewer's side of co-hosting ("link") in a live room. It plays the anchor's stream in a
 * main video widget and takes link and PK updates from sync-pull data and push callbacks,
 * filtering them by live id before passing them to LinkWatchManager and LinkPkManager. When the
 * manager reports an accepted invitation, the path is onPreparePublish, createSnSessionId, message
 * 11 in handleMessage, startPublish, startHostin, initLinkSdk and joinChannel, which ends in
 * onJoinChannelSuccess. The methods share workerThread, publishStreamId, liveWidget, channelJoined
 * and compatMode. bindViews or attachViews and setLayoutManager must run before initViews or
 * onPlayViewReady, and destroy tears everything down.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.link.LinkInfoBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.byteeffect.RenderItemInfoInit;
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper;
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.WidgetZorder;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.ogre.VirtualLiveImageHelper;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.render.LiveWidgetFactory;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveWidget;
import com.bralefen.video_render.widget.LiveWidgetListener;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.bralefen.virtuallive.manager.VirtualLiveManager;
import com.bralefen.virtuallive.manager.VirtualLiveModeStateManager;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncValue;
import com.prinono.zego.bean.LinkCompatBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.linkutils.LinkPkManager;
import com.prinono.zego.widgets.LinkVideoView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as the link views' control listener, the link push-flow listener and the callback of its
 * own WeakHandler, so session results and the delayed auto quit arrive in handleMessage.
 */
public class LinkWatchWrapper implements LinkViewControlListener, LinkFlowListener, WeakHandler.IHandler {
    /**
     * Read once when the class loads. createRenderItem throws when it is asked for a linking item
     * without a fixed texture on a device where this is false.
     */
    private static final boolean liveGlSupported = HardwareSupport.isSupported();
    /**
     * Chooses GPU capture for the worker thread. It also decides whether the render engine's
     * output surface is taken from the worker's SurfaceTexture.
     */
    private static final boolean isSdkAtLeast21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * CreateRecorderSession is given this handler, so its messages land in handleMessage. Engine
     * callbacks also post their UI-side steps through it.
     */
    WeakHandler handler = new WeakHandler(this);
    LinkWatchWrapperListener wrapperListener;
    private LinkWatchManager linkWatchManager;
    /**
     * Set only when a session returns a non-empty sn (message 11). It is cleared by a stop, by the
     * auto quit and by leaveLink for the same sn. When it is non-empty, pause, scheduleAutoQuit
     * and onStart treat the viewer as publishing.
     */
    private String publishStreamId;//   正在推流的sn
    /**
     * Created on demand in ensureWorkerThread and dropped in onLeaveChannel and release. Every use
     * outside initLinkSdk checks it for null.
     */
    private WorkerThread workerThread;
    /**
     * The main video widget at the main_video z-order. renderRemoteUi or playMainVideo creates it
     * once and then reuses it by updating its render info. clearRenderWidgets drops the reference
     * without releasing it; releaseLiveWidget releases it.
     */
    private LiveWidget liveWidget;
    private LianmaiPkController pkController;
    private LiveLayoutManager layoutManager;
    private CreateRecorderSession recorderSession;
    private TargetScreenSurface targetSurface;
    /**
     * An invitation that arrived during a multi-link and is kept until onMultiLinkEnd replays it.
     * A later invitation overwrites it, and resetLinkState drops it.
     */
    private PushLianmaiBean waitingLianmaiBean;
    LinkPkManager pkManager;
    LinkViewsGroup linkViewsGroup;
    PKViewsGroup pkViewsGroup;
    //防止重复创建 sn 会话
    private boolean canCreateSession = true;
    /**
     * False from joinChannel until onJoinChannelSuccess, and false again after leaving.
     * createRenderItem picks PlayerLink only while it is true.
     */
    public boolean channelJoined = false;
    /**
     * Turned on by compat sync data or setCompatMode(true); sync data never turns it off. While it
     * is true, onSyncData stops after the compat check, invitations are ignored, isPkRunning
     * returns false and the player is forced to H264.
     */
    private boolean compatMode = false;
    /**
     * True from a stop request until onLeaveChannel; read by the watch page to tell whether a stop
     * is in progress.
     */
    public boolean isLinkStopping;
    /** Set once a link channel was joined; cleared by resetLinkState. */
    public boolean linkJoinChannelSuccess = false;
    /**
     * Only onStart reads it, and it returns early after cancelling a pending auto quit.
     */
    private boolean destroyed;
    /**
     * These defaults are replaced in init by the LinkStreamParam size and reoriented by
     * createRenderItem for linking items. configEngine and the worker's SurfaceTexture use the
     * current values.
     */
    private int streamWidth = 360;
    private int streamHeight = 640;
    /**
     * Stored by setSpeakerphone(true) and restored to the engine by setSpeakerphone(false).
     */
    private boolean speakerWasEnabled = true;
    /**
     * Registered on the PK views in bindViews.
     */
    private PKViewsGroup.OnPKViewGroupListener pkGroupListener = new PKViewsGroup.OnPKViewGroupListener() {

        @Override
        public void onPkFinished() {
            if (pkManager != null) {
                pkManager.clearPkInfo();
            }
        }

        @Override
        public void onCountDownOver() {
            // Without a PK manager there is nothing to refetch. Otherwise PK info for the current
            // live id is requested again after 2000 ms. The listener is checked when the runnable
            // runs, because release(true) may have cleared it in the meantime.
            if (pkManager == null) {
                return;
            }
            //两秒后重新拉取pk信息
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wrapperListener != null) {
                        pkManager.requestPkInfo(wrapperListener.getLiveId(), false);
                    }
                }
            }, 2000);
        }
    };

    /**
     * init registers the sync listener here, so sync data can arrive before any views or managers
     * exist. onSyncData checks linkWatchManager and pkManager for that reason.
     */
    public LinkWatchWrapper(LinkWatchWrapperListener wrapperListener) {
        this.wrapperListener = wrapperListener;
        init();
    }

    /**
     * Stops only the local side. It clears the previewing flag, cancels a pending session, resets
     * the link views if asked, detaches the render output and mutes and stops the engine preview.
     * The worker thread and the channel are kept, so restartHostin can resume later. pause and
     * scheduleAutoQuit pass false; onStart passes true.
     */
    private void stopLinkPreview(boolean destroyLinkWrapper) {
        if (wrapperListener != null) {
            wrapperListener.setLinkPreviewing(false);
        }
        if (recorderSession != null) {
            recorderSession.cancel();
        }
        if (destroyLinkWrapper) {
            releaseLinkViews();
        }
        // A null surface with a 0x0 size stops the render engine from drawing into the worker's
        // capture texture. The 15 matches every other setOutputSurface call in this class.
        VideoRenderEngine.instance.setOutputSurface(null, 0, 0, 15);
        if (workerThread != null) {
            final QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
            if (hostInEngine != null) {
                hostInEngine.muteLocalAudioStream(true);
                hostInEngine.stopPreview();
            }
        }
    }

    private void releaseLinkViews() {
        if (linkViewsGroup != null) {
            linkViewsGroup.reset();
        }
    }

    /**
     * Passes the mode, the current stream size, the LinkStreamParam fps and rate, and a portrait
     * flag (the negation of isLandscape). Does nothing without a worker thread or a listener.
     */
    private void configEngine(int mode) {
        if (workerThread != null && wrapperListener != null) {
            workerThread.configEngineEx(mode, streamWidth, streamHeight, LinkStreamParam.instance.getFps(), LinkStreamParam.instance.getRate(), !wrapperListener.isLandscape());
        }
    }

    /**
     * Points the main widget at uid's stream. It creates the widget on the first call and records
     * it as the layout's main widget; later calls only update its render info. It then adds the
     * widget to the target surface with CLIP and refreshes the layout. playH264 is only logged:
     * the item is built with isLinking false, so its type comes from channelJoined and the linking
     * state in createRenderItem.
     */
    private void renderRemoteUi(String uid, boolean playH264) {
        LivingLog.d("LinkWatchWrapper", "doRenderRemoteUi, uid: " + uid + " useCloudPlayer=" + playH264);
        if (wrapperListener == null) {
            return;
        }
        if (liveWidget == null) {
            RenderItemInfo needSaveInfo = createRenderItem(wrapperListener.getSn(), wrapperListener.getUsign(), uid, false, false);
            liveWidget = LiveWidgetFactory.instance.getLiveWidget(needSaveInfo, WidgetZorder.main_video.ordinal());
            liveWidget.setListener(wrapperListener.getLiveWidgetListener());
            if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
                layoutManager.getCurrentLayout().getLayoutDatas().setMainWidget(liveWidget);
            }
            playVideoInPos(liveWidget, wrapperListener.getChannel(), wrapperListener.getSn(), wrapperListener.getUsign(), uid);
        } else {
            playVideoInPos(liveWidget, wrapperListener.getChannel(), wrapperListener.getSn(), wrapperListener.getUsign(), uid);
        }
        // Read once into a local so the check and the use see the same surface. Without a surface
        // the widget is kept but not shown, and a later call adds it.
        TargetScreenSurface targetSurface = this.targetSurface;
        if (targetSurface == null) {
            return;
        }
        VideoRenderEngine.instance.addWidget(liveWidget, targetSurface, targetSurface.getRect(), DisplayMode.CLIP);
        if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
            layoutManager.getCurrentLayout().refreshLayout();
        }
    }

    /**
     * Starts the SDK, which joins the channel when isFirstHost is true, and then registers the
     * current user as a slave link with the publish sn and live id.
     */
    private void startHostin(boolean isFirstHost, String publishStreamID) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper doStartHostin publishStreamID:" + publishStreamID + ",resetPos:" + isFirstHost);
        initLinkSdk(isFirstHost);
        if (linkWatchManager != null && wrapperListener != null) {
            SlaveLink slaveLink = new SlaveLink();
            slaveLink.guest = UserUtils.getCurrentUser();
            slaveLink.sn = publishStreamID;
            slaveLink.liveid = wrapperListener.getLiveId();
            linkWatchManager.addSlaveLink(slaveLink, false);
        }
    }

    private LianmaiPkVideoCoverView findPkVideoCover(String uid) {
        if (pkViewsGroup != null) {
            return pkViewsGroup.getPkVideoCoverView(uid);
        }
        return null;
    }

    /**
     * Builds the config for the recorder session. The cid is the channel, or a fixed constant when
     * the channel is empty. The uid is the logged-in user id or the guest uid. The sid is the MD5
     * of the current milliseconds joined with a random int, so it varies between calls. ts is in
     * seconds, and sn is left empty because the stream id is passed to prepareWithConfig
     * separately.
     */
    private LiveCloudConfig buildLiveCloudConfig() {
        LiveCloudConfig mCloudConfig = new LiveCloudConfig();
        if (wrapperListener != null) {
            if (TextUtils.isEmpty(wrapperListener.getChannel())) {
                mCloudConfig.setCid("LIVECLOUD_CID_PLACEHOLDER");
            } else {
                mCloudConfig.setCid(wrapperListener.getChannel());
            }
        }
        if (UserUtilsLite.isLogin()) {
            mCloudConfig.setUid(UserUtilsLite.getUserId());
        } else {
            mCloudConfig.setUid(YoukeHelper.getGuestUid());
        }
        mCloudConfig.setVer(AppEnvLite.getVersionName());
        mCloudConfig.setBid("LIVECLOUD_BID_PLACEHOLDER");
        mCloudConfig.setSid(MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt())));
        mCloudConfig.setMid(Utils.getDeviceId());
        if (wrapperListener != null) {
            mCloudConfig.setNet(HttpUtilsLite.getNetworkType(wrapperListener.getContext()));
        }
        mCloudConfig.setSn("");
        mCloudConfig.setSign(UserUtilsLite.getToken());
        mCloudConfig.setTs(String.valueOf(System.currentTimeMillis() / 1000));
        return mCloudConfig;
    }

    /**
     * Null once release(true) has cleared the listener.
     */
    private String getLinkUid() {
        return wrapperListener != null ? wrapperListener.getAnchorUid() : null;
    }

    /**
     * Needs linkViewsGroup, layoutManager with a current layout, and pkViewsGroup to be set first.
     * It returns quietly when there is no listener or no anchor bean. Each call builds a new
     * LinkWatchManager and wires it to the views, the layout, the PK cover and the anchor.
     */
    private void initLinkManager() {
        if (wrapperListener == null) {
            return;
        }
        AuchorBean bean = wrapperListener.getAuchorBean();
        if (bean == null) {
            return;
        }
        LivingLog.d("lisiplayview", "linkManager = new ");
        linkWatchManager = new LinkWatchManager(wrapperListener.getContext(), wrapperListener.getLiveId());
        linkViewsGroup.setViewControlListener(this);
        linkViewsGroup.setLinkManager(linkWatchManager);
        // Every link view gets the PK views so it can show PK state.
        List<LinkVideoView> mListTemp = linkViewsGroup.getLinkVideoViews();
        layoutManager.getCurrentLayout().getLayoutDatas().setLinkVideoViews(mListTemp);
        if (mListTemp != null) {
            for (LinkVideoView item : mListTemp) {
                if (item != null) {
                    item.setPkManager(pkViewsGroup);
                }
            }
        }
        // The cover is looked up by the anchor's uid and shared between the layout data and the
        // manager.
        LianmaiPkVideoCoverView pkCoverView = findPkVideoCover(bean.getUid());
        layoutManager.getCurrentLayout().getLayoutDatas().setPkCoverView(pkCoverView);
        linkWatchManager.setLayoutManager(layoutManager);
        linkWatchManager.setPkCoverView(pkCoverView);
        linkWatchManager.setAuchorBean(bean);
        // The layout keeps the full list, but the manager gets a copy without the first view,
        // which the layout data holds alone.
        List<LinkVideoView> modifyListTemp = new ArrayList<>(mListTemp);
        modifyListTemp.remove(0);
        linkWatchManager.setLinkVideoViews(modifyListTemp);
        linkWatchManager.setLandStream(wrapperListener.isLandStream());
        linkWatchManager.setOnWatchLinkListener(new LinkWatchManager.OnWatchLinkListener() {
            @Override
            public boolean isLandStream() {
                return wrapperListener != null ? wrapperListener.isLandStream() : false;
            }

            @Override
            public void onPreparePublish(PushLianmaiBean bean) {
                // During a multi-link the invitation is kept rather than acted on; onMultiLinkEnd
                // replays it.
                boolean isMultiLinking = wrapperListener != null && wrapperListener.isMultiLinking();
                LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper onPreparePublish isMultiLinking:" + isMultiLinking);
                if (isMultiLinking) {
                    //多人连麦中先保存，结束后再处理
                    waitingLianmaiBean = bean;
                } else {
                    prepareLinkAndJoinRoom(bean);
                }
            }

            @Override
            public void onStopPublish(SlaveLink slaveLink) {
                LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper onStopPublish ");
                stopLinkPublishAndExitRoom(slaveLink);
            }

            @Override
            public void onLinkViewShown() {
                if (wrapperListener != null) {
                    wrapperListener.setLinkViewShown(true);
                }
            }

            @Override
            public void onLinkViewHidden() {
                if (wrapperListener != null) {
                    wrapperListener.setLinkViewShown(false);
                }
            }

            // Marks virtual gifts as publishing. For a portrait stream it puts the link views in
            // audio mode when the virtual live mode is "audio".
            @Override
            public void onStartPublish(SlaveLink slaveLink, int type, Rect videoRect) {
                LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper onStartPublish ");
                if (linkViewsGroup != null) {
                    linkViewsGroup.onStartPublish();
                }
                VirtualGiftManager.getInstance().setLinkPublishing(true);
                if (linkViewsGroup != null && wrapperListener != null && !wrapperListener.isLandStream()) {
                    if (TextUtils.equals(VirtualLiveManager.getCurrentMode(), "audio")) {
                        linkViewsGroup.setAudioMode(true);
                    }
                }
            }

            // Switches the main stream to the slave's sn and usign and then re-renders the
            // anchor's widget.
            @Override
            public void onStreamChanged(SlaveLink slaveLink) {
                if (wrapperListener != null) {
                    wrapperListener.switchStream(slaveLink.sn, slaveLink.relay.getUsign());
                }
                renderRemoteUi(getLinkUid(), linkWatchManager == null || !linkWatchManager.isLinking());
            }

            @Override
            public void onPublishUpdated(SlaveLink link, int type, Rect videoRect) {
            }

            // Only a change to the link whose guest is the current user reaches the views.
            @Override
            public void onSlaveLinkChanged(SlaveLink link, int type) {
                if (linkViewsGroup != null && link != null && link.guest != null && TextUtils.equals(link.guest.getUid(), UserUtilsLite.getUserId())) {
                    linkViewsGroup.onSelfLinkChanged();
                }
            }
        });
    }

    public void initLinkPk() {
        initPkManager();
    }

    /**
     * Builds a new manager on every call. The factory ignores mode, so every listener is a
     * HappyPKWatchListenerImpl bound to this wrapper. Both initViews and initLinkPk call it.
     */
    private void initPkManager() {
        if (wrapperListener == null) {
            return;
        }
        pkManager = new LinkPkManager(wrapperListener.getContext(), new LinkPKListenerFactory() {
            @Override
            @NotNull
            public LinkPkManager.OnLinPkListener createPkListener(int mode) {
                return new HappyPKWatchListenerImpl(LinkWatchWrapper.this);
            }
        });
    }

    /**
     * Ensures a running worker thread, configures the engine with mode 8, registers
     * hostInCallback, hands the engine to the render engine and unmutes local audio. On a first
     * host the channel is joined, and the output surface is set later in onJoinChannelSuccess.
     * Otherwise, as from restartHostin, no join is requested and the surface is attached right
     * away.
     */
    private void initLinkSdk(boolean isFirstHost) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper initLinkSdk joinChannel:" + isFirstHost);
        ensureWorkerThread();
        configEngine(8);
        QHLiveCloudHostInEngine mRtcEngine = workerThread.getHostInEngine();
        // release removes this callback again.
        HostInCallback.getInstance().addCallBack(hostInCallback);
        VideoRenderEngine.instance.setHostInEngine(mRtcEngine);
        mRtcEngine.muteLocalAudioStream(false);
        if (isFirstHost) {
            joinChannel();
        } else {
            if (isSdkAtLeast21 && workerThread != null) {
                VideoRenderEngine.instance.setOutputSurface(workerThread.getSurfaceTexture(streamWidth, streamHeight), streamWidth, streamHeight, 15);
            }
        }
    }

    /**
     * Creates the thread once, with GPU capture on API 21 and above and preview-frame capture
     * below. A thread that is not ready is named, started and waited on, so the caller blocks
     * until the engine is usable.
     */
    private void ensureWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(isSdkAtLeast21 ? HostInConstant.VideoCapture.RECORD_GPU : HostInConstant.VideoCapture.RECORD_ONPREVIEWFRAME, false);
        }
        if (!workerThread.isReady()) {
            ShadowThread.setThreadName(workerThread, "\u200bcom.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper");
            workerThread.start();
            workerThread.waitForReady();
        }
    }

    /**
     * channelJoined is cleared before the join, so createRenderItem does not pick PlayerLink until
     * onJoinChannelSuccess. The join uses the stream sn and the current user id.
     */
    private void joinChannel() {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper joinChannel ");
        LivingLog.i("LinkWatchWrapper", "joinChannel");
        channelJoined = false;
        if (workerThread != null && wrapperListener != null) {
            workerThread.joinChannel(wrapperListener.getSn(), UserUtilsLite.getUserId(), 1);
        }
    }

    /**
     * onStart calls this 1000 ms after returning while publishing. It flags previewing, starts the
     * SDK again without joining and asks the manager to resume publishing.
     */
    private void restartHostin() {
        if (wrapperListener != null) {
            wrapperListener.setLinkPreviewing(true);
        }
        initLinkSdk(false);
        if (linkWatchManager != null) {
            linkWatchManager.resumePublish();
        }
    }

    /**
     * Engine events for the link. Handlers with empty bodies ignore their event, and the UI-side
     * steps are posted to the handler.
     */
    private HostInCallBackEvent hostInCallback = new HostInCallBackEvent() {
        @Override
        public void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats rtcStats) {
        }

        @Override
        public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
        }

        @Override
        public void onLocalVideoStats(QHLiveCloudEngineEventHandler.LocalVideoStats local) {
        }

        // Loading is hidden only when the frame comes from the anchor. The widget with the same
        // uid, if any, takes the frame size, and the manager is told which uid is now visible.
        @Override
        public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
            LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper onFirstRemoteVideoFrame");
            LivingLog.d("LinkWatchWrapper", "onFirstRemoteVideoFrame uid=" + uid + " width=" + width + " height=" + height);
            if (TextUtils.equals(getLinkUid(), uid)) {
                if (wrapperListener != null) {
                    wrapperListener.showLinkLoading(false);
                }
            }
            LiveWidget mLiveWidget = VideoRenderEngine.instance.findWidget(uid);
            if (mLiveWidget != null) {
                mLiveWidget.onSizeChanged(width, height);
            }
            if (linkWatchManager != null) {
                linkWatchManager.onFirstRemoteVideoFrame(uid);
            }
        }

        @Override
        public void onRemoteVideoStats(QHLiveCloudEngineEventHandler.RemoteVideoStats remote) {
        }

        // Reported with -1 as the error and the SDK's reason, tagged with the offline uid and the
        // current publish sn.
        @Override
        public void onUserOffline(String uid, int reason) {
            LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper onUserOffline uid:" + uid + ",reason:" + reason);
            Log.e("LinkWatchWrapper", "HostInCallBackEvent onUserOffline uid=" + uid + " reason=" + reason);
            if (wrapperListener == null) {
                return;
            }
            WarningReportService.instance.reportLinkWarning(wrapperListener.getLiveId(), LinkWatchWrapper.this.publishStreamId, -1, reason, "onUserOffline", false, uid);
        }

        @Override
        public void onAudioVolumeIndication(QHLiveCloudEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos, int totalVolume) {
        }

        // Shows a toast and reports the loss under the current user's id.
        @Override
        public void onConnectionLost(int error) {
            LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper onConnectionLost errCode:" + error);
            Log.e("LinkWatchWrapper", "HostInCallBackEvent onConnectionLost " + error);
            if (wrapperListener == null) {
                return;
            }
            ToastUtils.showToast(wrapperListener.getContext(), wrapperListener.getContext().getResources().getString(R.string.link_connection_lost));
            WarningReportService.instance.reportLinkWarning(wrapperListener.getLiveId(), LinkWatchWrapper.this.publishStreamId, -1, error, "onConnectionLost", false, UserUtilsLite.getUserId());
        }

        @Override
        public void onError(int error, int errorCode) {
            LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper onError err:" + error + ",errorCode" + errorCode);
            Log.e("LinkWatchWrapper", "HostInCallBackEvent onError " + error + " code=" + errorCode);
            if (wrapperListener == null) {
                return;
            }
            WarningReportService.instance.reportLinkWarning(wrapperListener.getLiveId(), LinkWatchWrapper.this.publishStreamId, error, errorCode, "onError", false, UserUtilsLite.getUserId());
        }

        // Sets both join flags, then posts a channel-changed notice. It sends the render engine's
        // output into the worker's SurfaceTexture at the stream size and posts renderLinkUi. It
        // refreshes the link state and, if a publish sn is already known, hands it to the manager.
        @Override
        public void onJoinChannelSuccess(String channelId, String uid, int elapse) {
            LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper onJoinChannelSuccess channel:" + channelId + ",uid:" + uid + ",elapsed:" + elapse);
            channelJoined = true;
            linkJoinChannelSuccess = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (wrapperListener != null) {
                        wrapperListener.onLinkChannelChanged();
                    }
                }
            });
            LivingLog.d("LinkWatchWrapper", "onJoinChannelSuccess ");
            if (isSdkAtLeast21 && workerThread != null) {
                SurfaceTexture surfaceTexture = workerThread.getSurfaceTexture(streamWidth, streamHeight);
                LivingLog.i("LinkWatchWrapper", "mWorker.getSurfaceTexture " + surfaceTexture);
                VideoRenderEngine.instance.setOutputSurface(surfaceTexture, streamWidth, streamHeight, 15);
            }
            // Posted after channelJoined is set, so the rebuilt render item takes the PlayerLink
            // branch when the manager is linking.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (wrapperListener != null) {
                        renderLinkUi(getLinkUid());
                    }
                }
            });
            if (linkWatchManager != null) {
                linkWatchManager.refreshLinkState();
            }
            if (!TextUtils.isEmpty(publishStreamId) && linkWatchManager != null) {
                linkWatchManager.onPublishSnReady(publishStreamId);
            }
        }

        // Ends and drops the worker thread and clears channelJoined. On the next loop it notifies
        // the listener, re-renders the anchor (now Player360, since channelJoined is false) and
        // refreshes the link state. isLinkStopping and onLinkChannelLeft are handled
        // synchronously, before that posted step.
        @Override
        public void onLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats rtcStats) {
            LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper onLeaveChannel");
            if (workerThread != null) {
                workerThread.exit(true);
                workerThread = null;
            }
            channelJoined = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wrapperListener == null) {
                        return;
                    }
                    wrapperListener.onLinkChannelChanged();
                    renderRemoteUi(getLinkUid(), true);
                    if (linkWatchManager != null) {
                        linkWatchManager.refreshLinkState();
                    }
                }
            }, 0);
            // Cleared after leaving, so isLinkStopping is true only between the stop request and this
            // callback.
            isLinkStopping = false;
            if (wrapperListener != null) {
                wrapperListener.onLinkChannelLeft(rtcStats);
            }
        }
    };

    /**
     * Handles each sync pull. It first checks compatibility, then link lists, then the PK topic
     * and finally the PK state, with each part applied only when its value's live id matches the
     * current room.
     */
    private MultiSyncListener syncListener = new MultiSyncListener() {
        @Override
        public void onSyncData(MultiSyncData multiSyncData) {

            // Ignored while the page is paused, unless the floating window is showing.
            if (wrapperListener == null ||
                    (wrapperListener.isPaused() && !WatchesLiveFloatWindowHelper.INSTANCE.isFloatWindowShowing())
            ) {
                return;
            }
            // Unless exempt or ignored, compat mode turns on when combineSn.android is at least
            // "8.1.9.1029". There is no branch here that turns it off.
            if (!wrapperListener.isCompatExempt() && !wrapperListener.isCompatIgnored()) {
                SyncValue compatValue = multiSyncData.getValue("compat");
                if (compatValue != null) {
                    LinkCompatBean linkCompatBean = compatValue.parse(LinkCompatBean.class);
                    if (linkCompatBean != null) {
                        if (linkCompatBean.data != null) {
                            if (linkCompatBean.data.combineSn != null) {
                                if (!TextUtils.isEmpty(linkCompatBean.data.combineSn.android)) {
                                    if (Utils.isVersionAtLeast(linkCompatBean.data.combineSn.android, "8.1.9.1029")) {
                                        if (!compatMode) {
                                            compatMode = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // In compat mode no link or PK data from sync is applied.
            if (compatMode) {
                return;
            }
            String liveId = wrapperListener.getLiveId();
            wrapperListener.getAuchorBean();
            LinkInfoBean linkInfoBean = null;
            // is_link_sn "Y" sets the link-sn flag to true; any other value, or an unparsable
            // link, sets it to false. Link lists are applied only when a manager exists and the
            // value belongs to this live id.
            SyncValue linkSv = multiSyncData.getValue("link");
            if (linkSv != null) {
                linkInfoBean = linkSv.parse(LinkInfoBean.class);
                String is_link_sn = "";
                if (linkInfoBean != null) {
                    is_link_sn = linkInfoBean.is_link_sn;
                }
                wrapperListener.setLinkSn(TextUtils.equals(is_link_sn, "Y"));
                if (linkInfoBean != null && linkInfoBean.link != null) {
                    if (linkWatchManager != null && liveId.equals(linkSv.getLiveId())) {
                        linkWatchManager.updateLinks(linkInfoBean.link.master, linkInfoBean.link.slave);
                    }
                }
            }
            // The topic is read before link_pk so replaceTopicAndPunish can use it. It is null
            // when absent, unparsable or from another room.
            LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean mPkTopic = null;
            SyncValue topicSv = multiSyncData.getValue("link_pk_topic");
            if (topicSv != null) {
                LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean topicBean = topicSv.parse(LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean.class);
                if (pkManager != null && topicBean != null) {
                    if (TextUtils.equals(liveId, topicSv.getLiveId())) {
                        if (pkViewsGroup != null) {
                            pkViewsGroup.updateTopic(topicBean);
                        }
                        mPkTopic = topicBean;
                    }
                }
            }
            // PK state: both time fields take the sync time. Status 1 starts a PK if the manager
            // allows it, and status 3 notifies the listener. Status 4 updates the PK or applies
            // punishment, unless its pkid differs from the current PK, which returns at once.
            // new_status 5 skips the status-4 update and notifies after the switch. For example,
            // status 4 with new_status 5 gives one notice, and status 3 with new_status 5 gives
            // two.
            SyncValue sv = multiSyncData.getValue("link_pk");
            if (sv != null) {
                LinkPkGetPkInfoBean pkInfoBean = sv.parse(LinkPkGetPkInfoBean.class);
                if (pkManager != null && pkInfoBean != null) {
                    pkInfoBean.replaceTopicAndPunish(mPkTopic);
                    if (liveId.equals(sv.getLiveId())) {
                        pkInfoBean.mTime = multiSyncData.getTime();
                        pkInfoBean.time = multiSyncData.getTime();
                        boolean isNewPkStatus = pkInfoBean.getNew_status() == 5;
                        LogManager.getInstance().i("pk_new", "LinkWatchWrapper>onSyncPullPKListener>status:" + pkInfoBean.getStatus() +
                                ",new_status:" + pkInfoBean.getNew_status());
                        switch (pkInfoBean.getStatus()) {
                            case 1:
                                if (linkWatchManager != null && linkWatchManager.canStartPk()) {
                                    if (pkManager != null) {
                                        LivingLog.e("zhangsan", "linkWatchWarapper--onSyncPullPKListener -startPk");
                                        pkManager.startPk(pkInfoBean, false);
                                    }
                                }
                                break;
                            case 3:
                                wrapperListener.onPkStatusChanged();
                                break;
                            case 4:
                                if (pkManager != null && pkManager.getPkInfoBean() != null && !TextUtils.equals(pkManager.getPkInfoBean().getPkid(), pkInfoBean.getPkid())) {
                                    //过滤跨场的pk
                                    return;
                                }
                                if (pkManager != null && !isNewPkStatus) {
                                    if (pkInfoBean.isPunishment()) {
                                        pkManager.handlePunishment(pkInfoBean);
                                    } else {
                                        pkManager.handlePkInfoUpdate(pkInfoBean);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        if (isNewPkStatus) {
                            wrapperListener.onPkStatusChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Order matters. The stop is marked and the publish sn dropped first. In portrait the camera
     * may close per preference, the views are told, a PK with this guest is stopped and the
     * guest's widget removed. The output surface and engine are detached from the render engine
     * before the channel is left, and onLeaveChannel later ends the thread and clears
     * isLinkStopping. Then the session is cancelled, the views reset and the listener told.
     * Without a worker thread no leave happens, so isLinkStopping stays true until startLink or
     * resetLinkState.
     */
    public void stopLinkPublishAndExitRoom(SlaveLink slaveLink) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper stopLinkPublishAndExitRoom ");
        isLinkStopping = true;
        publishStreamId = null;
        if (linkViewsGroup != null && wrapperListener != null && !wrapperListener.isLandStream()) {
            if (PreferenceManagerLite.getBoolean("link_camera_close", false)) {
                linkViewsGroup.closeCamera();
            }
        }
        if (linkViewsGroup != null) {
            linkViewsGroup.onStopPublish();
        }
        if (slaveLink != null && slaveLink.guest != null) {
            if (pkManager != null) {
                if (pkManager.isPkGuest(slaveLink.guest)) {
                    if (linkWatchManager != null) {
                        linkWatchManager.stopPk();
                    }
                }
            }
            VideoRenderEngine.instance.removeWidget(slaveLink.guest.getUid(), true);
        }
        VideoRenderEngine.instance.setOutputSurface(null, 0, 0, 15);
        VideoRenderEngine.instance.setHostInEngine(null);
        VirtualLiveImageHelper.instance.setVirtualImageState(false, false, null);
        VirtualLiveModeStateManager.resetState();
        if (workerThread != null && wrapperListener != null) {
            LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper leaveChannel  sn:" + wrapperListener.getSn());
            workerThread.leaveChannel(wrapperListener.getSn());
        }
        if (recorderSession != null) {
            recorderSession.cancel();
        }
        if (linkViewsGroup != null) {
            linkViewsGroup.reset();
        }
        if (wrapperListener != null) {
            wrapperListener.setPublishing(false);
            wrapperListener.onLinkExited();
        }
    }

    /**
     * Only when PK views are bound: they are reset and the layout is chosen again.
     */
    public void resetPkLayout() {
        if (pkViewsGroup != null) {
            pkViewsGroup.reset();
            relayoutDefault();
        }
    }

    /**
     * At most one session request runs at a time. The recorder session is made once and reused,
     * and its answer arrives in handleMessage as message 11 or 12. publishStreamID may be null
     * when startLink gets no slave link.
     */
    public void createSnSessionId(String publishStreamID) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper createSnSessionID");
        if (canCreateSession) {
            canCreateSession = false;
        } else {
            return;
        }
        if (recorderSession == null) {
            recorderSession = new CreateRecorderSession(handler);
        }
        if (wrapperListener == null) {
            return;
        }
        recorderSession.prepareWithConfig(wrapperListener.getContext(), buildLiveCloudConfig(), publishStreamID);
    }

    public void stopLianmaiPk() {
        if (pkController != null) {
            pkController.stopPk();
        }
    }

    /**
     * Only asks for a publish session for the invitation's sn; the channel is joined later, once
     * the session returns.
     */
    private void prepareLinkAndJoinRoom(PushLianmaiBean bean) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper prepareLinkAndJoinRoom ");
        if (wrapperListener != null) {
            EventAgentWrapper.onEvent(wrapperListener.getContext(), "visual_invitation_viewer_link");
        }
        createSnSessionId(bean.sn);
    }

    /**
     * Flags publishing and previewing, then starts host-in. getLock becomes isFirstHost, and
     * handleMessage passes true, which joins the channel.
     */
    private void startPublish(String publishStreamId, boolean getLock) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper startPublish publishStreamID:" + publishStreamId + ",resetPos:" + getLock);
        if (wrapperListener != null) {
            wrapperListener.setPublishing(true);
        }
        LivingLog.d("LinkWatchWrapper", "startPublish, mPublishStreamID:" + publishStreamId);
        if (wrapperListener != null) {
            wrapperListener.setLinkPreviewing(true);
        }
        startHostin(getLock, publishStreamId);
    }

    /**
     * Always detaches the engine and callback, ends the worker thread and resets the link views.
     * The callback and worker event are detached before leaving, so the thread is ended here
     * rather than in onLeaveChannel. With releaseAll it also removes the sync listener, releases
     * the manager, clears the listener and destroys the link views. A partial release keeps the
     * sync listener and the manager.
     */
    public void release(boolean releaseAll) {
        VideoRenderEngine.instance.setHostInEngine(null);
        HostInCallback.getInstance().removeCallBack(hostInCallback);
        if (releaseAll) {
            MultiSyncPull.Companion.getInstance().removeSyncListener(syncListener);
        }
        if (workerThread != null) {
            workerThread.setWorkerEvent(null);
            workerThread.leaveChannel(wrapperListener.getSn());
            workerThread.exit(true);
            workerThread = null;
        }
        if (releaseAll) {
            if (linkWatchManager != null) {
                linkWatchManager.release();
                linkWatchManager = null;
                LivingLog.d("lisiplayview", "linkManager = null ");
            }
        }
        releaseLinkViews();
        if (releaseAll) {
            wrapperListener = null;
            if (linkViewsGroup != null) {
                linkViewsGroup.destroy();
            }
        }
    }

    /**
     * The link flags and the waiting invitation are cleared only when a manager exists, and that
     * manager is stopped, released and dropped. The PK manager is released but kept, so
     * getPkManager still returns it.
     */
    public void resetLinkState() {
        if (linkWatchManager != null) {
            waitingLianmaiBean = null;
            isLinkStopping = false;
            linkJoinChannelSuccess = false;
            linkWatchManager.stop();
            linkWatchManager.release();
            linkWatchManager = null;
            LivingLog.d("lisiplayview", "linkManager = null ");
        }
        if (pkManager != null) {
            pkManager.release();
        }
    }

    /**
     * Drops the main widget reference without releasing it and, when asked, clears every link
     * view's widget. It then removes each engine widget from the target surface. The widget map is
     * copied first so removals do not alter the map being walked. Without a target surface only
     * the references are cleared.
     */
    public void clearRenderWidgets(boolean needRemoveFromView) {
        liveWidget = null;
        if (linkViewsGroup != null && needRemoveFromView) {
            for (LinkVideoView item : linkViewsGroup.getLinkVideoViews()) {
                item.setLiveWidget(null);
            }
        }
        TargetScreenSurface target = getTargetSurface();
        if (target == null) {
            return;
        }
        for (LiveWidget widget : new HashMap<>(VideoRenderEngine.instance.getWidgets()).values()) {
            if (widget != null) {
                VideoRenderEngine.instance.removeFromScreen(target, widget, needRemoveFromView);
            }
        }
    }

    /**
     * The flag is true when no manager exists or it is not linking; renderRemoteUi only logs it.
     */
    public void renderLinkUi(String linkUid) {
        renderRemoteUi(linkUid, linkWatchManager == null || !linkWatchManager.isLinking());
    }

    public LinkWatchManager getLinkManager() {
        return linkWatchManager;
    }

    public LinkPkManager getPkManager() {
        return pkManager;
    }

    /**
     * Replaces the widget's render info with a fresh non-linking item for sn and uid.
     */
    private void playVideoInPos(final LiveWidget widget, String channel, String sn, String usign, String uid) {
        LivingLog.d("LinkWatchWrapper", "playVideoInPos " + widget + " sn=" + sn + " uid=" + uid);
        widget.updateRenderInfo(createRenderItem(sn, usign, uid, false, false));
    }

    public LiveWidget getLiveWidget() {
        return liveWidget;
    }

    /**
     * Parses the anchor uid as a long with 0L as the fallback, truncates it to int and takes the
     * absolute value. For example, "5000000000" truncates to 705032704.
     */
    public int getRoomId() {
        String uid = getLinkUid();
        return Math.abs((int) NumberUtils.parseLong(uid, 0L));
    }

    /**
     * Render type changes go to the page's widget listener, if one exists.
     */
    @Override
    public void onRenderTypeChanged(String uid, String sn, RenderItemInfo.RenderType type) {
        if (wrapperListener == null) {
            return;
        }
        LiveWidgetListener listener = wrapperListener.getLiveWidgetListener();
        if (listener == null) {
            return;
        }
        listener.onRenderStateChanged(uid, sn, type);
    }

    public void stopLinkManager() {
        if (linkWatchManager != null) {
            linkWatchManager.stop();
        }
    }

    /**
     * Creates the PK controller, registers for sync data and takes the stream size from
     * LinkStreamParam.
     */
    public void init() {
        pkController = new LianmaiPkController();
        MultiSyncPull.Companion.getInstance().addSyncListener(syncListener);
        streamWidth = LinkStreamParam.instance.getWidth();
        streamHeight = LinkStreamParam.instance.getHeight();
    }

    @Override
    public QHLiveCloudHostInEngine getEngine() {
        return workerThread == null ? null : workerThread.getHostInEngine();
    }

    public boolean isCompatMode() {
        return compatMode;
    }

    /**
     * Linking items orient the stream size: landscape uses the larger side as width, portrait the
     * smaller (720x1280 params give 1280x720 or 720x1280). The render engine output size is
     * updated to match. Fixed texture picks LinkGL on API 21 and above, else LinkGuest; otherwise
     * LiveGL, or an exception where unsupported. Non-linking items use PlayerLink only when
     * joined, linking and with a worker, else Player360.
     */
    @Override
    public RenderItemInfo createRenderItem(String sn, String usign, String uid, boolean isLinking, boolean isFixedTexture) {
        RenderItemInfo renderItemInfo = new RenderItemInfo();
        if (isLinking) {
            if (wrapperListener != null && wrapperListener.isLandscape()) {
                // These writes change the fields that configEngine and the worker's SurfaceTexture
                // use later.
                streamWidth = Math.max(LinkStreamParam.instance.getWidth(), LinkStreamParam.instance.getHeight());
                streamHeight = Math.min(LinkStreamParam.instance.getWidth(), LinkStreamParam.instance.getHeight());
            } else {
                streamWidth = Math.min(LinkStreamParam.instance.getWidth(), LinkStreamParam.instance.getHeight());
                streamHeight = Math.max(LinkStreamParam.instance.getWidth(), LinkStreamParam.instance.getHeight());
            }
            LivingLog.d("LinkWatchWrapper", "islinking = " + (linkWatchManager != null && linkWatchManager.isLinking()));
            VideoRenderEngine.instance.setOutputSize(streamWidth, streamHeight);
            if (linkViewsGroup != null) {
                renderItemInfo.frontCamera = linkViewsGroup.isFrontCamera();
            }
            if (isFixedTexture) {
                if (isSdkAtLeast21) {
                    renderItemInfo.renderType = RenderItemInfo.RenderType.LinkGL;
                    RenderItemInfoInit.init(renderItemInfo);
                } else {
                    renderItemInfo.renderType = RenderItemInfo.RenderType.LinkGuest;
                }
            } else {
                if (liveGlSupported) {
                    renderItemInfo.renderType = RenderItemInfo.RenderType.LiveGL;
                } else {
                    throw new IllegalArgumentException("this phone not support LiveGL");
                }
            }
            renderItemInfo.xiangxinLicensePathAndName = VirtualLiveManager.getLicensePath();
            // Virtual live mode "ar" maps to 3, "video" to 2 and "audio" to 1. Any other mode
            // keeps the default modeType.
            if (TextUtils.equals(VirtualLiveManager.getCurrentMode(), "ar")) {
                renderItemInfo.modeType = 3;
            } else if (TextUtils.equals(VirtualLiveManager.getCurrentMode(), "video")) {
                renderItemInfo.modeType = 2;
            } else if (TextUtils.equals(VirtualLiveManager.getCurrentMode(), "audio")) {
                renderItemInfo.modeType = 1;
            }
        } else {
            // PlayerLink needs the host-in engine, so a missing engine throws here. Otherwise the
            // render engine is given the engine.
            if (channelJoined && linkWatchManager != null && linkWatchManager.isLinking() && workerThread != null) {
                QHLiveCloudHostInEngine mRtcEngine = workerThread.getHostInEngine();
                if (mRtcEngine == null) {
                    LivingLog.e("LinkWatchWrapper", "playVideoInPos hostInEngine==null");
                    throw new NullPointerException("hostInEngine==null");
                }
                VideoRenderEngine.instance.setHostInEngine(mRtcEngine);
                renderItemInfo.renderType = RenderItemInfo.RenderType.PlayerLink;
            } else {
                renderItemInfo.renderType = RenderItemInfo.RenderType.Player360;
                if (compatMode) {
                    renderItemInfo.isForcePlayH264 = true;
                }
            }
        }
        if (wrapperListener != null) {
            renderItemInfo.channel = wrapperListener.getChannel();
        }
        renderItemInfo.usign = usign;
        renderItemInfo.sn = sn;
        renderItemInfo.uid = uid;
        renderItemInfo.roomID = getRoomId();
        renderItemInfo.disableAudio = LiveWidgetFactory.instance.isAudioDisabled();
        renderItemInfo.mediapipeModelPath = DynamicLoaderMgr.getInstance().getMediapipeModelPath();
        // On API 21 and above hard decoding is on if either the page or the preference enables it.
        // Below API 21 it is always off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            renderItemInfo.isHardDecoding = (wrapperListener != null && wrapperListener.isHardDecoding());
            if (!renderItemInfo.isHardDecoding) {
                renderItemInfo.isHardDecoding = PreferenceManagerLite.isHardDecodingEnabled();
            }
        } else {
            renderItemInfo.isHardDecoding = false;
        }
        return renderItemInfo;
    }

    @Override
    public boolean isSurfaceAttached() {
        return targetSurface != null;
    }

    @Override
    public TargetScreenSurface getTargetSurface() {
        return targetSurface;
    }

    /**
     * Replays the invitation kept during a multi-link, once, then forgets it.
     */
    public void onMultiLinkEnd() {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper multiLinkEndNotify waitLianmaiBean is " + waitingLianmaiBean + " getUid()=" + getLinkUid());
        if (waitingLianmaiBean != null) {
            prepareLinkAndJoinRoom(waitingLianmaiBean);
            waitingLianmaiBean = null;
        }
    }

    /**
     * Needs PK info, PK views and a listener to show the invite dialog. Accept replies unless a
     * manager exists and is not linking; reject reports the PK as ended.
     */
    @Override
    public void onPkInfo(final LinkPkGetPkInfoBean pkInfo) {
        if (pkInfo == null) {
            return;
        }
        if (pkViewsGroup == null) {
            return;
        }
        PKInviteDialog.InvitedListener listener = new PKInviteDialog.InvitedListener() {
            @Override
            public void onAccept() {
                LinkPkManager mgr = getPkManager();
                if (linkWatchManager != null && !linkWatchManager.isLinking()) {
                    return;
                }
                if (mgr != null) {
                    mgr.sendPkInviteReply(pkInfo);
                }
            }

            @Override
            public void onReject() {
                LinkPkManager mgr = getPkManager();
                if (mgr != null) {
                    mgr.reportPkEnd(pkInfo);
                }
            }
        };
        if (wrapperListener != null) {
            boolean isLand = false;
            isLand = wrapperListener != null ? wrapperListener.isLandscape() : false;
            if (pkController != null) {
                pkController.showInviteDialog(wrapperListener.getContext(), LianmaiPkUtil.fromPkInfo(pkInfo), pkViewsGroup.getInviteAnchorView(), listener, isLand);
            }
        }
    }

    /**
     * A pending auto quit is cancelled first, even when destroyed. While linking, a missing worker
     * thread or engine stops the preview and resets the link views. If still linking, loading
     * shows, the anchor is re-rendered and, while publishing, host-in restarts after 1000 ms.
     * Otherwise the page is told it is not linking.
     */
    public void onStart() {
        handler.removeMessages(3002);
        if (destroyed) {
            return;
        }
        if (linkWatchManager != null && linkWatchManager.isLinking()) {
            if (workerThread != null) {
                final QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
                if (hostInEngine == null) {
                    LivingLog.e("LinkWatchWrapper", "onStart mIsInLinking and mWorker.getHostInEngine() == null");
                    stopLinkPreview(true);
                }
            } else {
                LivingLog.e("LinkWatchWrapper", "onStart mIsInLinking and mWorker == null");
                stopLinkPreview(true);
            }
        }
        if (linkWatchManager != null && linkWatchManager.isLinking()) {
            if (wrapperListener != null) {
                wrapperListener.showLinkLoading(true);
            }
            renderRemoteUi(getLinkUid(), false);
            if (!TextUtils.isEmpty(publishStreamId)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartHostin();
                    }
                }, 1000);
            }
        } else {
            if (wrapperListener != null) {
                wrapperListener.setLinking(false);
            }
        }
    }

    /**
     * Messages for another room are dropped, though an empty own live id lets them through. Sync
     * is updated only with a non-empty sync and a non-zero version. When the guest is present, a
     * PK involving that guest is stopped and the listed links are removed.
     */
    @Override
    public void onLinkStart(ChatLink chatBean) {
        if (wrapperListener == null) {
            return;
        }
        String liveId = wrapperListener.getLiveId();
        if (!TextUtils.isEmpty(liveId) && !liveId.equals(chatBean.liveid)) {
            return;
        }

        if (chatBean != null && !TextUtils.isEmpty(chatBean.sync) && chatBean.version != 0) {
            if (TextUtils.equals(liveId, chatBean.liveid)) {
                wrapperListener.updateSync(liveId, chatBean.sync, chatBean.version);
            }
        }
        LivingLog.d("LinkWatchWrapper", "onLianmaiKickPepole, chatBean:" + chatBean);
        AuchorBean auchorBean;
        if ((auchorBean = chatBean.guest) != null && linkWatchManager != null) {
            if (pkManager != null && pkManager.isPkGuest(auchorBean)) {
                linkWatchManager.stopPk();
            }
            linkWatchManager.removeLinks(chatBean.masterList, chatBean.slaveList);
        }
    }

    /**
     * Only while publishing: the preview stops, and 30000 ms later message 3002 quits the link
     * unless onStart cancels it first.
     */
    public void scheduleAutoQuit() {
        if (!TextUtils.isEmpty(publishStreamId)) {
            stopLinkPreview(false);
            handler.sendEmptyMessageDelayed(3002, 30 * 1000);
        }
    }

    @Override
    public void onLinkEnd() {
        if (linkWatchManager != null) {
            linkWatchManager.removeAllLinkViews();
        }
    }

    /**
     * While linking, the click goes to the link views and false tells the caller not to go on.
     * Otherwise it returns true.
     */
    public boolean checkLinkState(String uid) {
        if (linkWatchManager != null && linkWatchManager.isLinking()) {
            linkViewsGroup.onUserClick(false, uid);
            return false;
        }
        return true;
    }

    /**
     * Ignored in compat mode or for another room. Only invitations with an applyid reach the
     * manager, after the sync update that also applies to other link messages.
     */
    @Override
    public void onLianmaiInvite(PushLianmaiBean pushLianmaiBean) {
        if (wrapperListener == null) {
            return;
        }
        if (compatMode) {
            return;
        }
        String liveId = wrapperListener.getLiveId();
        if (!TextUtils.isEmpty(liveId) && !liveId.equals(pushLianmaiBean.liveid)) {
            return;
        }
        if (pushLianmaiBean != null && !TextUtils.isEmpty(pushLianmaiBean.sync) && pushLianmaiBean.version != 0) {
            if (TextUtils.equals(liveId, pushLianmaiBean.liveid)) {
                wrapperListener.updateSync(liveId, pushLianmaiBean.sync, pushLianmaiBean.version);
            }
        }
        if (pushLianmaiBean != null && !TextUtils.isEmpty(pushLianmaiBean.applyid)) {
            if (linkWatchManager != null) {
                linkWatchManager.onLianmaiInvite(pushLianmaiBean);
            }
        }
    }

    /**
     * Message 12 (session failed) only frees the session flag. Message 11 frees it too and reads
     * the sn. An empty sn shows a toast and tells the manager; otherwise the sn is stored and
     * publishing starts with a channel join. Message 3002 drops the sn and quits the link.
     */
    @Override
    public void handleMessage(Message msg) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper handleMessage what:" + msg.what);
        switch (msg.what) {
            case 12:
                LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper GET_CODE_FAIL what:" + msg.what);
                canCreateSession = true;
                break;
            case 11:
                LogManagerLite.getInstance().i("dy_layout", "---multilink---LinkWatchWrapper GET_CODE what:" + msg.what);
                canCreateSession = true;
                String sn = recorderSession.getSn();
                if (TextUtils.isEmpty(sn)) {
                    if (wrapperListener != null) {
                        ToastUtils.showToast(wrapperListener.getContext(), StringUtils.getString(R.string.link_create_sn_failed));
                    }
                    if (linkWatchManager != null) {
                        linkWatchManager.onCreateSnFailed();
                    }
                    return;
                }
                this.publishStreamId = sn;
                startPublish(sn, true);
                return;
            case 3002:
                LivingLog.i("LinkWatchWrapper", "AUTO_QUIT_LINK");
                publishStreamId = null;
                if (linkWatchManager != null) {
                    linkWatchManager.quitLink();
                }
                break;
            default:
                break;
        }
    }

    /**
     * After the same room and sync checks, the accepted lists replace the manager's links, and a
     * PK flag marks the PK as started.
     */
    @Override
    public void onLinkAccepted(ChatLink chatLink) {
        if (wrapperListener == null) {
            return;
        }
        String liveId = wrapperListener.getLiveId();

        if (!TextUtils.isEmpty(liveId) && !liveId.equals(chatLink.liveid)) {
            return;
        }
        if (chatLink != null && !TextUtils.isEmpty(chatLink.sync) && chatLink.version != 0) {
            if (TextUtils.equals(liveId, chatLink.liveid)) {
                wrapperListener.updateSync(liveId, chatLink.sync, chatLink.version);
            }
        }
        if (chatLink != null) {
            if (linkWatchManager != null) {
                linkWatchManager.updateLinks(chatLink.masterList, chatLink.slaveList);
                if (chatLink.pk) {
                    linkWatchManager.onPkStarted();
                }
            }
        }

    }

    /**
     * Raw frames pass to the worker stamped with the current time; without a worker they are
     * dropped.
     */
    public void onFrameAvailable(byte[] data, int width, int height) {
        if (workerThread == null) {
            return;
        }
        workerThread.onFrameAvailable(data, width, height, 0, System.currentTimeMillis(), 1);
    }

    /**
     * An ended PK is dismissed and the link manager told. Otherwise the bean's PK info updates the
     * current PK.
     */
    @Override
    public void onPkState(ChatPk bean, boolean isEnd) {
        if (wrapperListener != null) {
            String liveId = wrapperListener.getLiveId();
            if (bean != null && bean.pkInfoBean != null) {
                TextUtils.equals(liveId, bean.pkInfoBean.getLiveid());
            }
        }
        if (isEnd) {
            LinkPkManager mgr = getPkManager();
            if (mgr != null) {
                mgr.notifyPkDismissed();
            }
            if (linkWatchManager != null) {
                linkWatchManager.onPkEnded();
            }
        } else {
            LinkPkManager mgr = getPkManager();
            if (mgr != null) {
                mgr.handlePkInfoUpdate(bean.pkInfoBean);
            }
        }
    }

    /**
     * Acts only while linking with an engine. on=true only stores the engine's current
     * speakerphone state, and on=false restores it to the engine.
     */
    public void setSpeakerphone(boolean on) {
        if (on) {
            if (linkWatchManager == null || !linkWatchManager.isLinking()) {
                return;
            }
            if (workerThread != null) {
                final QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
                if (hostInEngine != null) {
                    speakerWasEnabled = hostInEngine.isSpeakerphoneEnabled();
                    boolean isSpeakPhone = on;
                    LivingLog.i("LinkWatchWrapper", "phoneState PHONING=" + isSpeakPhone + "  SpeakerPhoneEnabled=" + speakerWasEnabled);
                }
            }
        } else {
            if (linkWatchManager == null || !linkWatchManager.isLinking()) {
                return;
            }
            if (workerThread != null) {
                final QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
                if (hostInEngine != null) {
                    hostInEngine.setEnableSpeakerphone(speakerWasEnabled);
                    boolean isSpeakPhone = on;
                    LivingLog.i("LinkWatchWrapper", "phoneState PHONING=" + isSpeakPhone + "  setEnableSpeakerphone=" + speakerWasEnabled);
                }
            }

        }
    }

    /**
     * Same room and sync checks as onLinkStart. With a guest, that guest's PK is stopped and the
     * listed links are removed.
     */
    @Override
    public void onLinkRejected(ChatLink chatLink) {
        if (wrapperListener == null) {
            return;
        }
        String liveId = wrapperListener.getLiveId();
        if (!TextUtils.isEmpty(liveId) && !liveId.equals(chatLink.liveid)) {
            return;
        }
        if (chatLink != null && !TextUtils.isEmpty(chatLink.sync) && chatLink.version != 0) {
            if (TextUtils.equals(liveId, chatLink.liveid)) {
                wrapperListener.updateSync(liveId, chatLink.sync, chatLink.version);
            }
        }
        AuchorBean auchorBean;
        if ((auchorBean = chatLink.guest) != null && linkWatchManager != null) {
            if (pkManager != null && pkManager.isPkGuest(auchorBean)) {
                linkWatchManager.stopPk();
            }
            linkWatchManager.removeLinks(chatLink.masterList, chatLink.slaveList);
        }
    }

    /**
     * A closed link leaves the room's links the same way a rejected one does.
     */
    @Override
    public void onLinkClosed(ChatLink chatLink) {
        onLinkRejected(chatLink);
    }

    /**
     * Returns false in compat mode or when the PK belongs to another live id. Otherwise, with both
     * managers present, it starts the PK from the push (flag true) and returns true.
     */
    @Override
    public boolean isPkRunning(ChatPk pk) {
        if (compatMode) {
            return false;
        }
        if (wrapperListener != null) {
            String liveId = wrapperListener.getLiveId();
            if (pk != null && pk.pkInfoBean != null) {
                if (!TextUtils.equals(liveId, pk.pkInfoBean.getLiveid())) {
                    return false;
                }
            }
        }
        if (pkManager != null && linkWatchManager != null) {
            // pk must be non-null here.
            pkManager.startPk(pk.pkInfoBean, true);
            return true;
        }
        return false;
    }

    @Override
    public void onLinkReady() {
        if (linkWatchManager != null) {
            linkWatchManager.refreshLinkState();
        }
    }

    /**
     * Works like renderRemoteUi but with the caller's render info and no layout refresh. The
     * listener must exist when the widget is first created.
     */
    public void playMainVideo(RenderItemInfo renderItemInfo) {
        if (liveWidget == null) {
            liveWidget = LiveWidgetFactory.instance.getLiveWidget(renderItemInfo, WidgetZorder.main_video.ordinal());
            liveWidget.setListener(wrapperListener.getLiveWidgetListener());
            if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
                layoutManager.getCurrentLayout().getLayoutDatas().setMainWidget(liveWidget);
            }
        } else {
            liveWidget.updateRenderInfo(renderItemInfo);
        }
        TargetScreenSurface targetSurface = this.targetSurface;
        if (targetSurface == null) {
            return;
        }
        VideoRenderEngine.instance.addWidget(liveWidget, targetSurface, targetSurface.getRect(), DisplayMode.CLIP);
    }

    /**
     * Same room and sync checks. A PK involving the chat's author is stopped before the manager
     * switches streams.
     */
    public void onLianmaiSwitchStream(ChatLink chatLink) {
        LivingLog.d("LinkWatchWrapper", "onLianmaiSwitchStream  chatbean=" + chatLink);
        if (wrapperListener == null) {
            return;
        }
        String liveId = wrapperListener.getLiveId();
        if (!TextUtils.isEmpty(liveId) && !liveId.equals(chatLink.liveid)) {
            return;
        }
        if (chatLink != null && !TextUtils.isEmpty(chatLink.sync) && chatLink.version != 0) {
            if (TextUtils.equals(liveId, chatLink.liveid)) {
                wrapperListener.updateSync(liveId, chatLink.sync, chatLink.version);
            }
        }
        if (linkWatchManager != null) {
            if (pkManager != null && pkManager.isPkGuest(chatLink.author)) {
                linkWatchManager.stopPk();
            }
            linkWatchManager.switchStream(chatLink);
        }
    }

    public void relayoutDefault() {
        relayoutLayout(false, false);
    }

    /**
     * Asks the manager to quit the link and returns that result; false without a manager.
     */
    @Override
    public boolean isScreenReady() {
        if (linkWatchManager != null) {
            return linkWatchManager.quitLink();
        }
        return false;
    }

    // GPU 采集/渲染需要 API 21 及以上
    public boolean isGpuCaptureSupported() {
        return isSdkAtLeast21;
    }

    /**
     * Portal room and dynamic layouts are left alone. Otherwise the checks run in order: a
     * landscape device uses LAND_SPLIT_EQUAL, a showing PK uses PORTAL_SPLIT_EQUAL, a landscape
     * stream uses LAND_SPLIT_EQUAL, and anything else uses PORTAL_DIFFERENT_SIZE. A portrait
     * device with a landscape stream and a PK showing gets PORTAL_SPLIT_EQUAL.
     */
    public void relayoutLayout(boolean stopAllAnimators, boolean mainMode) {
        if (layoutManager == null) {
            return;
        }
        LiveLayoutManager.LayoutType type = layoutManager.getLayoutType();
        if (type == LiveLayoutManager.LayoutType.PORTAL_PROOM_MODE || type == LiveLayoutManager.LayoutType.PORTAL_DYNAMIC_MODE) {
            return;
        }
        if (wrapperListener != null && wrapperListener.isLandscape()) {
            layoutManager.switchLayout(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, stopAllAnimators, mainMode);
        } else if (pkViewsGroup != null && pkViewsGroup.isPkShowing()) {
            layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_SPLIT_EQUAL, stopAllAnimators, mainMode);
        } else if (wrapperListener != null && wrapperListener.isLandStream()) {
            layoutManager.switchLayout(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, stopAllAnimators, mainMode);
        } else {
            layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE, stopAllAnimators, mainMode);
        }
    }

    /**
     * SEI metadata goes to the page's widget listener.
     */
    @Override
    public void onSeiMeta(String uid, int type, long timestamp, byte[] data) {
        LiveWidgetListener widgetListener = wrapperListener.getLiveWidgetListener();
        if (widgetListener == null) {
            return;
        }
        widgetListener.onSeiMeta(uid, type, timestamp, data);
    }

    /**
     * Same room and sync checks, then the current user's own slave link is removed.
     */
    @Override
    public void onLianmaiEnd(PushLianmaiBean lianmaiBean) {
        if (wrapperListener == null) {
            return;
        }
        String liveId = wrapperListener.getLiveId();
        if (!TextUtils.isEmpty(liveId) && !liveId.equals(lianmaiBean.liveid)) {
            return;
        }
        if (lianmaiBean != null && !TextUtils.isEmpty(lianmaiBean.sync) && lianmaiBean.version != 0) {
            if (TextUtils.equals(liveId, lianmaiBean.liveid)) {
                wrapperListener.updateSync(liveId, lianmaiBean.sync, lianmaiBean.version);
            }
        }
        if (linkWatchManager != null) {
            linkWatchManager.removeSlaveLink(new SlaveLink(UserUtils.getCurrentUser()));
        }
    }

    /**
     * The main play switched to the H5 screen (its video is released) or back to the live video.
     */
    public void onPlayStateChanged(boolean isH5Screen) {
        if (isH5Screen) {
            releaseLiveWidget();
        } else {
            renderLinkUi(getLinkUid());
        }
    }

    /** Starts a link again for the given slave link: a publish session is created for its sn. */
    public void startLink(SlaveLink slaveLink) {
        isLinkStopping = false;
        // A null slave link asks for a session with a null sn.
        createSnSessionId(slaveLink == null ? null : slaveLink.sn);
    }

    /** Closes this viewer's own link and leaves the channel. */
    public void stopLink() {
        stopLinkPublishAndExitRoom(new SlaveLink(UserUtils.getCurrentUser()));
    }

    /**
     * False when no manager exists.
     */
    public boolean quitLink() {
        return linkWatchManager != null && linkWatchManager.quitLink();
    }

    /**
     * Closing is refused while linking: the exit dialog asks first and then leaves (to playTid's
     * room when given).
     */
    public boolean canClose(String playTid) {
        if (linkWatchManager != null && linkWatchManager.isLinking() && linkViewsGroup != null) {
            linkViewsGroup.showExitDialog(true, playTid);
            return false;
        }
        return true;
    }

    /**
     * Builds the link manager now that the play view's link layer is bound.
     */
    public void onPlayViewReady() {
        initLinkManager();
    }

    /** Leaves the link for uid's stream sn: its widget goes and a publish on that sn is dropped. */
    public void leaveLink(String uid, String sn) {
        if (TextUtils.equals(publishStreamId, sn)) {
            publishStreamId = null;
        }
        if (!TextUtils.isEmpty(uid)) {
            VideoRenderEngine.instance.removeWidget(uid, true);
        }
    }

    /**
     * Also clears the link views' widgets.
     */
    public void clear() {
        clearRenderWidgets(true);
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    /**
     * The control dialog is closed before relayout, so it does not stay up over the new layout.
     */
    public void onRotate() {
        if (linkViewsGroup != null) {
            linkViewsGroup.dismissCtrlDialog();
        }
        relayoutDefault();
    }

    public void refresh() {
        renderLinkUi(getLinkUid());
        if (linkWatchManager != null) {
            linkWatchManager.refreshLinkState();
        }
    }

    /** Playback paused (e.g. during a rotation): the local preview stops until onStart. */
    public void pause() {
        // Only while publishing; the worker thread and channel are kept.
        if (!TextUtils.isEmpty(publishStreamId)) {
            stopLinkPreview(false);
        }
    }

    /**
     * Pending messages and runnables go first, so the auto quit, the PK refetch and posted UI
     * steps cannot run on released state.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        releaseLiveWidget();
        release(true);
    }

    /** Plays uid's stream sn as the main video. */
    public void bind(String uid, String sn) {
        if (wrapperListener == null) {
            return;
        }
        playMainVideo(createRenderItem(sn, wrapperListener.getUsign(), uid, false, false));
    }

    /** The anchor's stream changed to sn: the main video plays the new one. */
    public void switchStream(String uid, String sn) {
        if (liveWidget != null && wrapperListener != null) {
            playVideoInPos(liveWidget, wrapperListener.getChannel(), sn, wrapperListener.getUsign(), uid);
        }
    }

    /**
     * bindViews or attachViews and setLayoutManager must have run, since initLinkManager uses the
     * views and layout without null checks.
     */
    public void initViews() {
        initLinkManager();
        initPkManager();
    }

    /**
     * clearRender also takes the anchor's widget out of the render engine.
     */
    public void removeAllLinkViews(boolean clearRender) {
        LivingLog.d("LinkWatchWrapper", "removeAllLinkViews BEGIN");
        if (clearRender) {
            VideoRenderEngine.instance.removeWidget(getLinkUid(), true);
        }
        if (linkWatchManager != null) {
            linkWatchManager.removeAllLinkViews();
        }
        LivingLog.d("LinkWatchWrapper", "removeAllLinkViews end");
    }

    public void removeAllLinkViewsSimple() {
        if (linkWatchManager != null) {
            linkWatchManager.removeAllLinkViews();
        }
        LivingLog.d("LinkWatchWrapper", "removeAllLinkViews end");
    }

    /**
     * Unlike clearRenderWidgets, this releases the widget in the render engine.
     */
    public void releaseLiveWidget() {
        if (liveWidget != null) {
            VideoRenderEngine.instance.releaseWidget(liveWidget, true);
            liveWidget = null;
        }
    }

    /**
     * The only way compat mode is turned off.
     */
    public void setCompatMode(boolean compatMode) {
        this.compatMode = compatMode;
    }

    /**
     * pkViewsGroup must not be null, because the PK listener is set on it at once.
     */
    public void bindViews(LinkViewsGroup viewsGroup, PKViewsGroup pkViewsGroup) {
        this.linkViewsGroup = viewsGroup;
        this.pkViewsGroup = pkViewsGroup;
        this.pkViewsGroup.setOnPKViewGroupListener(pkGroupListener);
    }

    /**
     * The play view's link layer becomes this wrapper's link views; the faceu set on the faceu
     * layer so far is passed on (later ones the layer passes itself).
     */
    public void attachViews(PlayView.FaceuLayer faceuLayer, LinkViewsGroup linkLayer) {
        linkViewsGroup = linkLayer;
        if (linkLayer == null) {
            return;
        }
        linkLayer.setViewControlListener(this);
        if (faceuLayer != null && faceuLayer.getLiveFaceu() != null) {
            linkLayer.setFaceu(faceuLayer.getLiveFaceu());
        }
    }

    public void setLayoutManager(LiveLayoutManager manager) {
        layoutManager = manager;
    }

    public void setFrameListener(OnLinkUpdateFrameListener listener) {
        if (linkViewsGroup != null) {
            linkViewsGroup.setFrameListener(listener);
        }
    }

    /**
     * A null surface makes renderRemoteUi and playMainVideo skip attaching, and clearRenderWidgets
     * clears only references.
     */
    public void setTargetSurface(TargetScreenSurface surface) {
        targetSurface = surface;
    }

    /**
     * Acts only when the feed lists at least one master or slave. It then replaces the links and
     * requests PK info for the feed's related id, which needs pkManager.
     */
    public void syncFromFeed(LiveFeed feed) {
        if (linkWatchManager != null && feed != null && feed.link != null) {
            if ((feed.link.master != null && feed.link.master.size() > 0) || (feed.link.slave != null && feed.link.slave.size() > 0)) {
                linkWatchManager.updateLinks(feed.link.master, feed.link.slave);
                pkManager.requestPkInfo(feed.relateid, true);
            }
        }
    }
}
