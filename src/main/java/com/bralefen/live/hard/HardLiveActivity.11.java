package com.bralefen.live.hard;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.env.AppEnvLite;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.NewEndFragment;
import com.bralefen.live.bean.ItemData;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.main.BanFinish;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.push.PushLiveForbiddenBean;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.impl.LianmaiPkVideoCoverMgrImpl;
import com.prinono.zego.lianmaipk.view.LianmaiPkBgView;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.livekit.api.QHVCMediaSettings;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import java.util.HashMap;
import java.util.Map;

public class HardLiveActivity extends BaseFragmentActivity
        implements WeakHandler.IHandler, MusicPlayerDelegate,
        MTDrawVideoEffect.DrawVEffectListener,
        LianmaiPkManager, LianmaiPkManagerProvider,
        BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu,
        QuitLiveConfirmDialogFragment.OnFragmentInteractionListener,
        CaptionFragment.OnFragmentInteractionListener, LiveForbiddenListener {


    public static boolean isRunning = false;
    private static final String TAG = HardLiveActivity.class.getSimpleName();
    private static boolean isBitrateAdjustable = false;
    LinkPkAuchorManager linkPkAuchorManager;
    private RecorderGroup recorderGroup;
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    NewEndFragment newEndFragment;
    SecretLiveBean secretLiveBean;
    private String channelId;
    private String lastMusicPath;
    private LiveTaskManager liveTaskManager;
    private int lastEventCode = -1;
    private int maxVideoBitrate = 819200;
    private int minBitrate = 409600;
    private int maxBitrate = 2097152;
    private FaceuController faceuController = new FaceuController();
    private Ogre3DController ogreController = new Ogre3DController();
    private boolean gameMirrorFlag = false;
    private int frameCount = 0;
    private int dropFrameCount = 0;
    private int audioBuffer = 0;
    private boolean isAvccExtraSent = false;
    private boolean isFlipped = false;
    float beautyEyeLevel = 0.0F;
    float beautySkinLevel = 0.0F;
    private float beautyLevel = 0.7F;
    private float beautyFilterLevel = 0.0F;
    private float beautyEyeEnlarge = 0.0F;
    int videoBitrate = 819200;
    LiveCloudConfig liveCloudConfig = null;
    String liveTitle = "";
    String content = "";
    private boolean isFirstStart = true;
    LiveRelayInfo relayInfo = new LiveRelayInfo();
    String coverUrl = "";
    boolean isEndingLive = false;
    private boolean isEnding = false;
    Map<String, Float> effectParams = new HashMap<>();
    PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
    private SeiManager.DispatchSei seiDispatcher;
    private boolean beautyEnabled;
    boolean isForcedSwitchHandled;
    private boolean isAutoRetry;


    public void endLive(String summary) {

        LogManager.getLogger().writeLog(TAG + ",EndLive   1");

        // Co-streaming is stopped before the live kit, so the link is torn down while the stream
        // still exists.
        if(isLianmaiState) {
            LogManager.getLogger().writeLog(TAG + ",EndLive() stopLianmai()");
            stopLianmai2();
        }

        stopLiveKit(0);
        LogManager.getLogger().writeLog(TAG + ",EndLive   2");
        // Everything up to here runs even when no preview fragment exists. Only the fragment and
        // stop-request steps below depend on it.
        pauseCameraEffect();
        LogManager.getLogger().writeLog(TAG + ",EndLive   3");
        if (cameraPreviewFragment == null) {
            return;
        }

        LogManager.getLogger().writeLog(TAG + ",EndLive   5");

        // The flash mode must be read before both references are cleared below, because
        // requestStopLive needs it.
        int mFlashMode = cameraPreviewFragment.getFlashMode();
        cameraPreviewFragment.dismissPanel();
        LogManager.getLogger().writeLog(TAG + ",EndLive   6");

        // The fragment transaction is skipped once the activity is finishing, so fragments are not
        // changed during teardown. The references are cleared either way.
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .i();
            ft.r(liveFragment);
            ft.j();
        }
        LogManager.getLogger().writeLog(TAG + ",EndLive   7");
        liveFragment = null;
        cameraPreviewFragment = null;
        LogManager.getLogger().writeLog(TAG + ",EndLive   8");
        // This runs once per end. Because cameraPreviewFragment is now null, a second endLive call
        // returns early above.
        requestStopLive(mFlashMode, summary);
        LogManager.getLogger().writeLog(TAG + ",EndLive   9");
    }

    public void endLiveEnterAdminFrag(int offType, PushLiveForbiddenBean forbiddenBean) {
        LogManagerLite.getInstance().writeTagLog("dy_layout", "---multilink---EndLiveEnterAdminFrag closeType:" + offType);
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   1");
        // An offType of 0 stops the kit with reason 1, and any other offType stops it with reason
        // 2.
        if(offType == 0) {
            // Unlike endLive, this stops the kit before co-streaming.
            stopLiveKit(1);
        } else {
            stopLiveKit(2);
        }

        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   2");
        if(isLianmaiState) {
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ") stopLianmai()");
            stopLianmai2();
        }

        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   3");
        pauseCameraEffect();
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   4");

        if (cameraPreviewFragment == null) {
            return;
        }
        int mFlashMode = cameraPreviewFragment.getFlashMode();
        cameraPreviewFragment.dismissPanel();
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   5");

        FragmentTransaction ft = getSupportFragmentManager().i();
        ft.r(liveFragment);
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   6");

        // The end fragment is added in the same transaction that handles the live fragment, so
        // there is no frame where neither is shown.
        newEndFragment = NewEndFragment.newInstance(offType, forbiddenBean);
        ft.b(com.qihoo.qchatkit.R.id.rl_main, newEndFragment);
        // The callback is set on the new fragment before the transaction runs.
        newEndFragment.setCallBack(this);
        ft.j();

        liveFragment = null;
        cameraPreviewFragment = null;
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   7");
        // The summary is always "1" on the admin path.
        requestStopLive(mFlashMode, "1");
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   8");

    }

    @Override
    public void handleItem(ItemData item) {
        // Special items set the effect path directly. Others are queued as pending.
        if(item.isSpecialType()){
            faceuController.setFaceUPath(item.effectId);
        } else{
            faceuController.setPendingPath(item.effectId);
        }
    }

    public void endLiveEnterSumView() {
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   1");
        // isEndingLive is set even when the preview fragment is null, in which case nothing else
        // happens.
        isEndingLive = true;
        if (cameraPreviewFragment != null) {
            int mFlashMode = cameraPreviewFragment.getFlashMode();
            // The live id and other values are read from the preview fragment before endLive
            // clears it.
            long liveId = cameraPreviewFragment.getLiveId();
            final ReplayFeed replayFeed = new ReplayFeed();
            // These ReplayFeed fields carry the live's flash mode, beauty level, facing and
            // duration under other field names. The secret-live event reports the flash mode value
            // through duration.
            replayFeed.duration = mFlashMode;
            replayFeed.relateid = relayInfo.relateId;
            replayFeed.praises = cameraPreviewFragment.getBeautyLevel();
            replayFeed.watches = cameraPreviewFragment.getCameraFacing();
            replayFeed.highest_heat = cameraPreviewFragment.getDuration();

            replayFeed.author = CreateAuthorBeanHelper.createCurrentUserBean(false);
            boolean isSecretLive = secretLiveBean != null && secretLiveBean.isTicketSecretLive();
            int cameraId = cameraPreviewFragment.getCameraId();
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   3");
            // The finish screen is opened before endLive runs, because the values it needs come
            // from fragments that endLive releases.
            ActivityJumpUtils.jumpLiveFinishActivity(this, replayFeed, liveId, isSecretLive,
                    cameraId, lastMusicPath);
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   4");
            if (secretLiveBean != null && secretLiveBean.isSecretLive())
                EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), secretLiveBean.getSecretEvent(), UserUtilsLite.getUid(), Build.MODEL, replayFeed.duration);

            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   5");
            endLive("1");

            // cameraFacing is also the activity result code. exitWithResult treats -1 and -2 as
            // interruption reasons.
            setResult(cameraFacing);
            finish();
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   6");
            overridePendingTransition(0, 0);

        } else {
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   2");
        }
    }

    @Override
    public void finish() {
        // The static flag and the global living state are cleared on every finish, whichever path
        // leads here.
        isRunning = false;
        AppEnvLite.setLiving(false);
        super.finish();
    }

    @Override
    public LinkManager getLinkManager() {
        return linkPkAuchorManager;
    }

    @Override
    public boolean isLinkConnected() {
        // With no link manager, the link counts as not connected.
        if (linkPkAuchorManager != null) {
            return linkPkAuchorManager.isLinking();
        }
        return false;
    }

    /**
     * This follows the same path as endLiveEnterSumView but opens no finish screen, and it ignores
     * summary because endLive always gets "1".
     */
    public void endLiveSumWithReplay(String summary) {
        isEndingLive = true;
        if (cameraPreviewFragment != null) {
            int mFlashMode = cameraPreviewFragment.getFlashMode();
            long liveId = cameraPreviewFragment.getLiveId();
            final ReplayFeed replayFeed = new ReplayFeed();
            replayFeed.duration = mFlashMode;
            replayFeed.relateid = relayInfo.relateId;
            replayFeed.praises = cameraPreviewFragment.getBeautyLevel();
            replayFeed.watches = cameraPreviewFragment.getCameraFacing();
            replayFeed.highest_heat = cameraPreviewFragment.getDuration();

            replayFeed.author = CreateAuthorBeanHelper.createCurrentUserBean(false);
            boolean isSecretLive = secretLiveBean != null && secretLiveBean.isTicketSecretLive();
            int cameraId = cameraPreviewFragment.getCameraId();
            if (secretLiveBean != null && secretLiveBean.isSecretLive())
                EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), secretLiveBean.getSecretEvent(), UserUtilsLite.getUid(), Build.MODEL, replayFeed.duration);

            endLive("1");
            setResult(cameraFacing);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    public void exitWithResult() {
        setResult(cameraFacing);
        // -1 and -2 each show their own interruption toast. Any other value exits silently.
        if (cameraFacing == -1)
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.live_interrupted_tip));
        else if (cameraFacing == -2)
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.live_interrupted_other_tip));
        finish();
        overridePendingTransition(0, com.qihoo.qchatkit.R.anim.push_up_out);
    }

    public void unregisterPhoneStatReceiver() {
        // Unregistering a receiver that was never registered throws, so the exception is swallowed
        // to allow repeated calls.
        try {
            unregisterReceiver(phoneStatReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void handleMessage(Message msg) {
        LogManagerLite.getInstance().writeTagLog("dy_layout", "---multilink---HardLiveActivity handleMessage---what:" + msg.what);

        switch (msg.what) {
            case 1:
                int what = msg.arg1;
                int extra = msg.arg2;
                switch (what) {
                    case 101:
                        // isBitrateAdjustable is static and starts false, so rate reports of event
                        // 101 are ignored unless some code elsewhere sets it.
                        if (isBitrateAdjustable) {
                            maxVideoBitrate = extra;
                            // Even during co-streaming (lianmai), maxVideoBitrate records the
                            // reported value, but the applied bitrate is left alone until
                            // co-streaming ends. Outside it, a report of 300000 becomes 409600,
                            // 3000000 becomes 2097152, and 1000000 passes through unchanged.
                            if (!isLianmaiState) {
                                // keep the reported bitrate within the allowed range
                                videoBitrate = extra < minBitrate ? minBitrate : (extra > maxBitrate
                                        ? maxBitrate : extra);
                                VideoRenderEngine.INSTANCE.setVideoBitrate(videoBitrate);
                            }
                        }
                        break;
                    case -200:
                        ToastUtils.showToastWithOptions(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.live_push_error_tip), true, true);
                        break;
                    case 12:
                        ToastUtils.showToastWithOptions(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.live_push_warning_tip), true, true);
                        break;
                    case 7:
                        LogManagerLite.getInstance().writeTagLog("dy_layout", "---multilink---HardLiveActivity EVENT_STREAM_CONNECT isLianmaiState:" + isLianmaiState);
                        LogManager.getLogger().writeLog(TAG + "QHVCRecorderCallBack.EVENT_CODE.EVENT_STREAM_CONNECT isLianmaiState = " + isLianmaiState);
                        // Connect events that arrive while isEnding is set are dropped, so
                        // recording and the start-live request are never issued for a stream that
                        // is being torn down.
                        if (!isEnding) {
                            beautyEnabled = false;
                            LivingLog.logInfo(TAG, String.format("EVENT_STREAM_CONNECT isLianmaiState:false"));

                            // The render widget is set up only when one of the two counters is
                            // still zero, so a reconnect with both counters nonzero reuses the
                            // existing widget.
                            if (dropFrameCount == 0 || frameCount == 0) {
                                initLiveRenderWidget(frameCount, dropFrameCount);
                            }

                            // Recording must start before requestStartLive, so the live is
                            // announced only after the engine is pushing with the current
                            // videoBitrate.
                            VideoRenderEngine.INSTANCE.startRecord(videoRecordListener, videoBitrate, audioBuffer);
                            requestStartLive();
                        }
                        break;
                    case 1000:
                    case 2:
                    case 3:
                    case 6:
                        // msg.arg1 is the same value as what, so onConnectFail receives the
                        // failing event code together with its extra.
                        onConnectFail(msg.arg1, extra);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                Bitmap bmp = (Bitmap) msg.obj;
                if (cameraPreviewFragment != null && bmp != null) {
                    cameraPreviewFragment.setCoverBitmap(bmp);
                }
                break;
            case 11:
                LogManagerLite.getInstance().writeTagLog("dy_layout", "---multilink---HardLiveActivity GET_CODE ");
                // isAutoRetry is set both when the serial arrives and when fetching it fails.
                isAutoRetry = true;
                // The session serial becomes the channel id used later by releaseLinkResources to
                // leave the channel. An empty serial shows a toast and returns without publishing.
                channelId = createRecorderSession.getSn();

                if (TextUtils.isEmpty(channelId)) {
                    ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.lianmai_sn_empty_tip));
                    return;
                } else {
                    LogManager.getLogger().writeLog(TAG + " 连麦 sn CreateRecorderSession.GET_CODE mLianmaiSN = " + channelId);
                    startPublishing(channelId, true);
                }
                break;
            case 12:
                isAutoRetry = true;
                LogManager.getLogger().writeLog(TAG + " 连麦 sn CreateRecorderSession.GET_CODE_FAIL");
                break;
            case 1001:
                LogManager.getLogger().writeDebugLog("faceU, MSG_FACEU_ERROR");
                LivingLog.logDebug("live-igift", "MSG_FACEU_ERROR");
                if(faceuController != null){
                    faceuController.onGiftError2();
                }
                break;
            case 12001:
                cancelFragmentTask();
                break;
            default:
                break;
        }
    }

    @Override
    public void showPkCovers() {
        videoCoverManager.showMatchingCovers(getPkController());
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    private String backgroundId;
    private boolean isLianmaiState;
    private LianmaiPkVideoCoverMgrImpl videoCoverManager;

    @Override
    public void onPkBgViewShown(LinkPkGetPkInfoBean info, LianmaiPkBgView bgView, boolean showVideoCover) {
        // The background is drawn into the live fragment's own view, not the bgView argument, so
        // liveFragment must not be null here.
        getPkController().showPkBackground(info, liveFragment.pkBgView);
    }

    public boolean isFlipped() {
        return isFlipped;
    }
    private LiveCameraEffectWidget cameraEffectWidget;
    private CreateRecorderSession createRecorderSession;
    private int cameraFacing = 1;

    public void changeEffectValue(int type) {
        try {
            if (cameraEffectWidget != null) {
                int mCurrentValue = cameraEffectWidget.getCurrentLevel();
                switch (type) {
                    case 0:
                        mCurrentValue++;
                        // Step 0 raises the level by one, capped at the widget maximum. Step 1
                        // lowers it by one, floored at 0. Other types write back the current level
                        // unchanged.
                        if (mCurrentValue > cameraEffectWidget.getMaxLevel()) {
                            mCurrentValue = cameraEffectWidget.getMaxLevel();
                        }
                        break;
                    case 1:
                        mCurrentValue--;
                        if (mCurrentValue < 0) {
                            mCurrentValue = 0;
                        }
                        break;
                    default:
                        break;
                }

                cameraEffectWidget.setCurrentLevel(mCurrentValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogger().writeLog(TAG + ",changeValue error" + LogUtils.getStackTraceString(e));
        }
    }

    public void setEffectValueY(float value) {
        // Values below 0.05 or above 1.0 turn the eye effect off. For example, 0.03 becomes 0 and
        // 0.5 is kept.
        if (value < 0.05 || value > 1.0) {
            beautyEyeLevel = 0;
        } else {
            beautyEyeLevel = value;
        }
        if (cameraEffectWidget != null) {
            // The whole beauty parameter set is sent together, so every other current level is
            // applied again as well.
            cameraEffectWidget.updateBeauty(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getDefaultConfig());
        }
    }

    @Override
    public boolean isDrawVEffectEnd() {
        // With no controller, the effect reports as not finished.
        if(faceuController != null){
            return faceuController.isEffectLoaded();
        }
        return false;
    }



    public void setEffectValueZ(float value) {
        // This uses the same range rule as the eye level: outside 0.05 to 1.0 the skin level
        // becomes 0.
        if (value < 0.05 || value > 1.0) {
            beautySkinLevel = 0;
        } else {
            beautySkinLevel = value;
        }
        if (cameraEffectWidget != null) {
            cameraEffectWidget.updateBeauty(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getDefaultConfig());
        }
    }

    private QHVCLiveKitAdvanced liveKit;
    int audioChannelCount = 1;
    private WorkerThread mWorkerThread;

    @Override
    public void playRenderGift(RenderGiftInfo info, EffectAnimCallback mEffectCallback, AnimCaptureCallback mCaptureCallback) {
        if (ogreController != null) {
            ogreController.showGift(info, mEffectCallback, mCaptureCallback, gameMirrorFlag);
        }
    }


    public String getContent() {
        return content;
    }

    public boolean checkCameraAvailable() {
        return isCameraAvailable();
    }


    @Override
    public void onForbidden(PushLiveForbiddenBean bean) {
        // Forbidden notices go to the live fragment while it exists, and to the end fragment only
        // after the live fragment is cleared.
        if (liveFragment != null) {
            liveFragment.onLiveForbidden(bean);
        } else if (newEndFragment != null) {
            newEndFragment.onLiveForbidden(bean);
        }
    }

    public void resumeCameraPreview() {
        if (cameraPreviewFragment != null) {
            cameraPreviewFragment.resumeLive();
        }
    }

    public void releaseLinkResources() {
        // Link rendering is detached from the engine before the channel is left.
        VideoRenderEngine.INSTANCE.setLinkLayout(null, 0, 0, 15);
        VideoRenderEngine.INSTANCE.setLinkListener(null);

        // Without a worker thread no channel was joined, so isForcedSwitchHandled stays unchanged.
        if (mWorkerThread != null) {
            LogManager.getLogger().writeLog(TAG + ",reSetLink() 释放资源");
            QHLiveCloudHostInEngine hostInEngine = mWorkerThread.getHostInEngine();
            if (hostInEngine != null) {
                hostInEngine.muteLocalAudioStream(true);
                hostInEngine.stopPreview();
            }
            mWorkerThread.leaveChannel(channelId);
            isForcedSwitchHandled = true;
        }

    }


    @Override
    public LianmaiPkVideoCoverController getVideoCoverController(String liveId) {
        return videoCoverManager.getVideoCoverController(liveId);
    }

    void applyMediaSettings(){
        QHVCMediaSettings.Builder builder = new QHVCMediaSettings.Builder();
        // Once isAvccExtraSent is set, format 16 is used for both input and output. Otherwise both
        // use format 0, and audio always uses 0.
        if (isAvccExtraSent) {
            builder.setInputVideoFormat(16)
                    .setOutputVideoFormat(16);
        } else {
            builder.setInputVideoFormat(0)
                    .setOutputVideoFormat(0);
        }

        builder.setInputAudioFormat(0);
        builder.setOutputAudioFormat(0);
        QHVCMediaSettings mediaSettings = builder.build();
        // liveKit must be set before this runs. The bitrate applied is the current videoBitrate,
        // which by default is 819200.
        liveKit.setMediaSettings(mediaSettings);
        liveKit.setBitrate(videoBitrate);
        liveKit.setAutoAdjustState(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the live fragment is active.
        if (liveFragment != null) {
            liveFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // The recorder group can consume back presses. A false result stops the press here.
        if (recorderGroup != null && !recorderGroup.handleBackPressed(null)) {
            return;
        }

        // If the fragment manager handles the press first, the live is not touched.
        if (getSupportFragmentManager().I0()) {
            return;
        }

        // With no preview, the activity exits with result 1. A live preview instead asks for
        // confirmation.
        if (cameraPreviewFragment == null){
            cameraFacing = 1;
            exitWithResult();
        } else {
            showCloseLiveDialog(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null
                && (audioChannelCount != 1 || getRequestedOrientation() == 1 && newConfig.orientation != 1)
                && (audioChannelCount != 0 || getRequestedOrientation() == 0 && newConfig.orientation != 2)
                && audioChannelCount == 2 && getRequestedOrientation() == 8) {
            int orientation = newConfig.orientation;
        }
    }
}
