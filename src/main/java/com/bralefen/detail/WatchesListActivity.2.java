package com.bralefen.detail;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.byteeffect.ByteEffectConfig;
import com.bralefen.byteeffect.DefaultEffectInit;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.link.LinkManager;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.effect.ByteEffectViewManager;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.proom.link.ProomLinkCompat;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo;
import com.bralefen.virtuallive.manager.VirtualLiveManager;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

/**
 * Watch-room activity; the renderer reports playback, buffering, frame and game events through
 * videoRenderListener, and the handler moves the ones that need the UI onto it.
 */
public class WatchesListActivity extends BaseFragmentActivity implements
        WeakHandler.IHandler,
        ActivityRotateHelper.RotateListener,
        MountsManager.MountCallBack,
        NobleIdGlobalState.NobleIdStateListener,
        LiveLayoutManager.LayoutChangeListener,
        LinkWatchWrapperListener,
        PersonalFansGroupFragment.EnvAware,
        CaptionFragment.OnFragmentInteractionListener, MultiSyncListener,
        GiftExtraTitleManager.GiftExtraTitleListener,
        LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog {

    private String currentUserId;
    private String envValue;
    public String tag;
    public int tagPosition;
    private int bottomOffset;
    private SeiManager seiManager;
    private FaceuGameManager faceuGameManager;
    private PlayView playView;
    private int currentPosition;
    private VerticalViewPager viewPager;
    private WatchesPagerManager watchesPagerManager;
    private int feedCount;
    private int feedPosition;
    private LiveFeed liveFeed;
    private String liveRoomId;
    private IVideoRenderViewInterface renderView;
    private String sn;
    private LiveLoadingView loadingView;
    private String background;
    private Button actionButton;
    private long lastActionTime;
    private String fromSource;
    private WatchTaskManager watchTaskManager;
    private AuchorBean anchorBean = new AuchorBean();
    private int defaultPage = 1;
    /**
     * WeakHandler keeps only a weak reference to this activity, so queued messages do not hold it
     * alive after it is destroyed.
     */
    private WeakHandler handler = new WeakHandler(this);
    private boolean isVisible = true;
    private long lastTouchTime = 0L;
    private boolean fullscreen = false;
    private ProomLinkCompat proomLink = new ProomLinkCompat();
    private ModeDispatch modeDispatch = new ModeDispatch();
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    private LiveFeed placeholderFeed = new LiveFeed();
    private boolean isBackgroundShown = false;
    private Ogre3DController ogreController = new Ogre3DController();
    /**
     * Renderer callbacks may arrive off the main thread; UI work is posted to the handler or run
     * with runOnUiThread rather than done inline.
     */
    private IVideoRenderListener videoRenderListener = new IVideoRenderListener() {
        @Override
        public void onInfo(int what, long extra) {
            if (handler == null) {
                return;
            }
            // Only info code 2001 is acted on; every other info code is ignored.
            if (what == 2001) {
                isVisible = true;
                // On entry lastActionTime holds a start timestamp; this turns it into the elapsed
                // milliseconds. For example, a start at 10,000 ms and a call at 12,500 ms store
                // 2500, which the toast shows as 2.5 seconds.
                lastActionTime = System.currentTimeMillis() - lastActionTime;
                int openStatis = PreferenceManagerLite.getInt(PreferenceManager.KEY_PLAY_TIME_TOAST, 0);
                if (openStatis == 1) {
                    ToastUtils.showToast(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.ar5, String.valueOf(lastActionTime / 1000f)));
                }
                // defaultPage 2 marks playback as started. onBufferingStart only shows tips in
                // this state, and error or completion resets it to 1.
                defaultPage = 2;

                // obtainMessage reuses a pooled Message; a new Message is only a fallback when
                // none is returned.
                Message message = handler.obtainMessage();
                if (message == null) {
                    message = new Message();
                }
                message.what = 11001;
                message.arg1 = what;
                // extra is a long cut to int, so values outside the int range wrap around.
                message.arg2 = (int) extra;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onError(int what, long extra) {
            LogManagerLite.getInstance().log("link", "watch live error sn:" + sn + " - what:" + what + " - extra:" + extra);
            if (handler == null) {
                return;
            }
            Message message = handler.obtainMessage();
            if (message == null) {
                message = new Message();
            }
            message.what = 11002;
            message.arg1 = what;
            message.arg2 = (int) extra;
            handler.sendMessage(message);
            // An error ends the watch session like completion does, so the watch time is recorded
            // and defaultPage goes back to 1.
            recordWatchTime();
            defaultPage = 1;
        }

        @Override
        public void onCompletion() {
            recordWatchTime();
            defaultPage = 1;
        }

        @Override
        public void onItemSizeChanged(final int pos, final Rect layout) {
            LivingLog.d("WatchesActivity", "onViewSizeChanged pos=" + pos + "  layout=" + layout);
            // Only positions 0 to 2 are forwarded to the link manager, shifted down by one.
            // Position 0 also updates the bottom offset on the handler thread, and any other
            // position returns early.
            switch (pos) {
                case 0:
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bottomOffset = layout.bottom;
                            if (playView != null) {
                                playView.setBottomMargin(layout.bottom);
                            }

                        }
                    });
                    break;
                case 1:
                case 2:
                    break;
                default:
                    return;
            }
            LinkManager manager = getLinkWatchManager();
            if (manager != null) {
                // pos 0 becomes -1 here; the link manager receives the main item as index -1.
                manager.onItemSizeChanged(pos - 1, layout);
            }
        }

        @Override
        public void onShowVirtualLive(boolean show, boolean isFirstRender) {
            // On a first render the virtual scene is only touched if it was already shown, so a
            // first-render "hide" never clears a state that was never set.
            if (isFirstRender) {
                if (!isBackgroundShown) {
                    return;
                }
            }
            isBackgroundShown = show;
            if (show) {
                VirtualLiveSelectInfo info = VirtualLiveManager.getSelectInfo();
                // When no model is selected yet, the hall data is loaded first and the selection
                // is checked again in the callback. A toast is shown if the selection is still
                // missing or the load fails.
                if (info != null && info.modelInfo != null) {
                    ogreController.show(info);
                } else {
                    VirtualHallDataManager.getInstance().loadData(new VirtualHallDataManager.IVirtualHallDataListener() {
                        @Override
                        public void onSuccess(VirtualHallImageInfo data) {
                            VirtualLiveSelectInfo info = VirtualLiveManager.getSelectInfo();
                            if (info != null && info.modelInfo != null) {
                                if (ogreController != null) {
                                    ogreController.show(info);
                                }
                            } else {
                                //吐司提示
                                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.cji), true);
                            }
                        }

                        @Override
                        public void onFailed(int err, String msg) {
                            //吐司提示
                            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.cji), true);
                        }
                    });
                }

                // The background image is applied right away, even while the model data is still
                // loading.
                if (renderView != null) {
                    renderView.setVirtualLiveBgImage(VirtualLiveManager.getBgImage());
                }
            } else {
                if (ogreController != null) {
                    ogreController.hide();
                }
                if (renderView != null) {
                    renderView.setVirtualLiveBgImage(null);
                }
            }
        }

        @Override
        public void onTargetFrame(byte[] data, int width, int height) {
            // The same frame goes to both the link wrapper and the proom link, in this order.
            linkWatchWrapper.onTargetFrame(data, width, height);
            proomLink.onTargetFrame(data, width, height);
        }

        @Override
        public void onCocosStop(final String taskName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (faceuController != null) {
                        faceuController.onGameStopped();
                    }
                }
            });
        }

        @Override
        public void onCocosError(String message) {
            // Cocos errors are passed to the handler as message 9001 and are not handled here.
            handler.sendEmptyMessage(9001);
        }

        @Override
        public void onCocosCommonNotify(String message, int type) {

        }

        @Override
        public void notifyToast(String notify, int duration) {

        }

        @Override
        public int onCocosCallSecureAPI(String message, JSONObject args) {
            return 0;
        }

        @Override
        public void onCocosInited(String taskName) {

        }

        @Override
        public void onFirstFrameAvailable(final String uid, final int itemIndex, final String idOrUrl,
                                          final RenderItemInfo.RenderType type) {

            // The play event is only reported for the first frame of the current anchor, not for
            // other linked streams.
            if (uid != null && anchorBean != null && uid.equals(anchorBean.uid)) {
                EventAgentWrapper.onLivePlayEvent(WatchesListActivity.this, fromSource, liveRoomId, anchorBean == null ?
                        "" : anchorBean.uid, currentUserId, currentPosition, background, envValue, tag, tagPosition);
            }
            if (liveRoomId != null) {
                WatchEventHelper.getInstance().onFirstFrame(liveRoomId, idOrUrl);
            }

            // Item 0 is the main stream. Its first frame hides the loading view, turns paging back
            // on and refreshes the layout.
            if ((itemIndex == 0)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uid != null && anchorBean != null && uid.equals(anchorBean.uid)) {
                            int delay = 0;
                            // While an exit is pending, the loading view is hidden 200 ms later
                            // instead of at once.
                            if (isExitPending()) {
                                delay = 200;
                            }
                            handler.postDelayed(() -> {
                                if (loadingView != null) {
                                    loadingView.hide();
                                }
                            }, delay);
                        }
                        if (viewPager != null) {
                            viewPager.setPagingEnabled(true);
                        }
                        // actionButton is used without a null check, so it must be set before any
                        // first frame arrives.
                        actionButton.setVisibility(View.INVISIBLE);
                        updateLayout();
                    }
                });
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    LinkManager manager = getLinkWatchManager();
                    if (manager != null) {
                        manager.onFirstFrame(uid);
                    }
                    if (modeDispatch != null && modeDispatch.getCurrentMode() != null) {
                        modeDispatch.getCurrentMode().onFirstFrameAvailable(uid, itemIndex, idOrUrl, type);
                    }
                    // The camera mirror, default beauty effects and face detection are applied
                    // only when the first frame is from the logged-in user's own stream.
                    if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
                        if (renderView != null) {
                            renderView.setLiveMirror(PreferenceManagerLite.getBoolean("live_more_mirror_switch", false));
                            // Beauty levels 555 to 560 are read as given; 555 chooses the filter
                            // name and the other four are passed as levels.
                            DefaultEffectInit.initDefaultEffect(renderView, ByteEffectViewManager.Companion.getFilterName(ChooseBeautyView.getBeautyLevel(555)) //美颜
                                    , ChooseBeautyView.getBeautyLevel(556), ChooseBeautyView.getBeautyLevel(559), ChooseBeautyView.getBeautyLevel
                                            (557), ChooseBeautyView.getBeautyLevel(560));
                            renderView.setForceCameraFaceFindSwitch(true);
                            if (faceuGameManager != null) {
                                faceuGameManager.onFirstFrame();
                            }
                        }
                        if (faceuController != null) {
                            faceuController.onSelfFrameReady();
                        }
                    }
                }
            });
        }

        @Override
        public void onBufferingStart(String tag, int itemIndex, String idOrUrl) {
            // Buffering events for any item other than the main one (index 0) are ignored.
            if (itemIndex != 0) {
                return;
            }
            // Buffering before the first 2001 info, while defaultPage is still 1, shows no tip and
            // posts no mini-window status.
            if (defaultPage == 2) {
                if (liveFeed != null && liveFeed.isPaused()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null && !fullscreen) {
                                loadingView.showPaused();
                            }
                        }
                    });
                } else {
                    // liveFeed is dereferenced here without a null check; only the paused branch
                    // above checks it. Proom feeds show no buffering tip.
                    if (liveFeed.isPRoom) {
                        return;
                    }
                    final String tips;
                    // A touch within the last 40 s (40,000 ms) picks the aqc tip and stops any
                    // running screen recording. Otherwise the awp tip is used.
                    if (System.currentTimeMillis() - lastTouchTime <= 1000 * 40) {
                        tips = StringUtils.getString(com.ixvavan.kuaiya.R.string.aqc);
                        LogManager.getInstance().log("WatchesActivityonBufferingUpdate() stopRecord(false, " +
                                "ScreenVideoRecorder.STOP_FROM_SYSTEM)");
                        if (playView != null) {
                            playView.stopRecord();
                        }
                    } else {
                        tips = StringUtils.getString(com.ixvavan.kuaiya.R.string.awp);
                    }

                    // The tip is reported before it is shown, and the report happens even when
                    // fullscreen hides the tip.
                    WarningReportService.Companion.report(liveRoomId,idOrUrl, tips);

                    LivingLog.d("wzt-net", "tips:" + tips);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null && !fullscreen) {
                                loadingView.showBufferingTip(tips);
                            }
                        }
                    });
                }
                MinisizeWatchInfo minisizeWatchInfo = new MinisizeWatchInfo();
                // Status 3 tells the mini-window that buffering started; onBufferingStop posts
                // status 2.
                minisizeWatchInfo.setStatus(3);
                EventBusManager.getInstance().getDefaultBus().post(minisizeWatchInfo);
            }
        }

        @Override
        public void onBufferingStop(String tag, int itemIndex, String idOrUrl) {
            if (itemIndex != 0) {
                return;
            }
            // Message 34 is only sent while the view is visible; isVisible is set back to true by
            // info 2001.
            if (isVisible) {
                handler.sendEmptyMessage(34);
            }

            MinisizeWatchInfo minisizeWatchInfo = new MinisizeWatchInfo();
            minisizeWatchInfo.setStatus(2);
            EventBusManager.getInstance().getDefaultBus().post(minisizeWatchInfo);
        }

        @Override
        public void onBufferingProgress(String tag, int itemIndex, String idOrUrl, int percent) {

        }

        @Override
        public void onByteEffectError(int code, Object event) {
            // After a byte-effect error, effects are switched off globally before the out-of-date
            // notice is shown.
            ChooseBeautyView.setEffectEnabled(false);
            ByteEffectConfig.showByteOutDate(WatchesListActivity.this, event);
        }

        @Override
        public void onSeiMeta(int metaType, long metaTimestampUs, byte[] metaData) {
            if (seiManager != null) {
                seiManager.parseSei(metaData);
            }
        }

        @Override
        public void onCustomizeSeiMeta(int metaType, byte[] seiExtandInfo, byte[] data) {

        }

        @Override
        public void onSizeChanged(int width, int height) {
            if (handler == null) {
                return;
            }
            // Unlike onInfo and onError, there is no fallback if obtainMessage returns null.
            Message message = handler.obtainMessage();
            message.what = 11003;
            message.arg1 = width;
            // Width and height travel in arg1 and arg2 of message 11003.
            message.arg2 = height;
            handler.sendMessage(message);
        }

    };

    boolean isAudioDisabled = false;

    private AtomicBoolean atomicFlag = new AtomicBoolean(false);

}
