package com.bralefen.detail;

import android.animation.Animator;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchesListLoadMore;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.main.keybroaddialog.InterJ;
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadCallBack;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.mytaskredpoint.MyTaskRedPointManager;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.proom.link.ProomLinkCompat;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.HjGT;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.live.LiveLoadingView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.MainActivity;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.me.accountswitch.AccountSwitchActivity;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.util.concurrent.atomic.AtomicBoolean;

public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ActivityRotateHelper.RotateListener, MountsManager.MountCallBack
        , NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware,
        CaptionFragment.OnFragmentInteractionListener, MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener
        , FansGroupTargetFragment.TaskGiftDialog {
    public static boolean isActivityCreated;
    /**
     * Volatile so callbacks on other threads see the destroyed state promptly.
     */
    public volatile boolean isDestroyed = false;
    public String tag;
    public int tagPosition;

    private AuchorBean anchorBean = new AuchorBean();

    private boolean backgroundMode = false;
    /**
     * Atomic so a start check can be done once even if reached from more than one thread.
     */
    private AtomicBoolean hasStarted = new AtomicBoolean(false);
    private SeiManager seiManager;

    private void initPlayView2() {

        playView.setViewPager(viewPager);
        playView.setLoadingView(loadingView);
        playView.setPlayViewCallback(playViewCallback);
        playView.setFaceuGameManager(faceuGameManager);

        this.pkViewsGroup = playView.getPkViewsGroup();
        this.pkViewsGroup.initViews();
        linkWatchWrapper.attachViews(this.playView.faceuLayer, this.playView.linkLayer);
        playView.faceuLayer.setLiveFaceu(new ILiveFaceu() {
            @Override
            public void showGiftEffect(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback) {

            }

            @Override
            public void showEffectModel(GiftEffectModel giftEffectModel, int i) {

            }

            @Override
            public void showEffectModel(GiftEffectModel giftEffectModel, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback, int i) {

            }

            @Override
            public void onFaceuCleared() {
                if (WatchesListActivity.this.faceuController != null) {
                    WatchesListActivity.this.faceuController.clearFaceu();
                }
            }

            @Override
            public void prepareGiftEffect(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback) {

            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public void onFaceuChanged(String s) {
                if (WatchesListActivity.this.faceuController != null) {
                    WatchesListActivity.this.faceuController.setFaceu(s);
                }
            }

            @Override
            public void clearGiftEffect(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback) {
            }

            @Override
            public void clearProps() {

            }
        });

        this.linkWatchWrapper.setLayoutManager(this.layoutManager);
        playView.setOnBackgroupToSurfaceListener(new PlayView.onBackgroupToSurfaceListener() {
            @Override
            public void onBackgroundUrl(String url) {
                // An empty url and a failed load both fall back to the bundled drawable; in every
                // case the live view at position 0 is hidden behind the image.
                if (TextUtils.isEmpty(url)) {
                    Bitmap b2 = BitmapUtilsLite.decodeResource(WatchesListActivity.this, R.drawable.bq7);
                    if (b2 != null && renderView != null) {
                        renderView.setBackgroundImage(b2);
                        renderView.setLiveVisibleByPos(0, false);
                    }
                    return;
                }
                FrescoImageLoader.getInstance().loadBitmap(url, WatchesListActivity.this, new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        Bitmap b = BitmapUtilsLite.decodeResource(WatchesListActivity.this, R.drawable.bq7);
                        if (b != null && renderView != null) {
                            renderView.setBackgroundImage(b);
                            renderView.setLiveVisibleByPos(0, false);
                        }
                    }

                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap != null && renderView != null) {
                            // The bitmap delivered by the subscriber is copied before being handed
                            // to the render view, which then holds its own instance.
                            Bitmap b = Bitmap.createBitmap(bitmap);
                            renderView.setBackgroundImage(b);
                            renderView.setLiveVisibleByPos(0, false);
                        }
                    }
                }, "voice_background");
            }

            @Override
            public void onShowSurface(boolean showSurface) {
                // Clears the background image and shows the live view at position 0 again when the
                // surface should be visible.
                if (renderView != null) {
                    renderView.setBackgroundImage(null);
                    renderView.removeBackgroundImage();
                    renderView.setLiveVisibleByPos(0, true);
                }
            }
        });

        playView.setOnCloseLiveClickListener(new PlayView.OnCloseLiveClickListener() {
            @Override
            public void onCloseClick() {
                // Closing is blocked while the link wrapper refuses it or the proom link
                // intercepts it; both are checked before any exit path.
                if (!linkWatchWrapper.canClose((String) null)) {
                    return;
                }
                if (proomLink.interceptClose(false, null)) {
                    return;
                }
                // The guide is shown instead of leaving only when loading is not visible, more
                // than one feed exists, the guide is not already showing, and the room is neither
                // in background mode nor fullscreen.
                if (loadingView != null && !loadingView.isShown() && feedCount > 1 && playView != null && playView.guideView != null && !playView.guideView.isShowing() && !backgroundMode && !fullscreen) {
                    guideShown = true;
                    playView.guideView.show();
                } else {
                    if (canShowExitRecommend()) {
                        showExitRecommend();
                    } else {
                        // 回到 MainActivity
                        if (entryMode == 6) {
                            MainActivity.start(getActivity());
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }

            @Override
            public void onJumpClick(String fanGroupId) {
                if (!linkWatchWrapper.canClose(fanGroupId)) {
                    return;
                }
                if (proomLink.interceptClose(false, fanGroupId)) {
                    return;
                }
                // The link checks run even for an empty group id; only a non-empty id leads to a
                // jump and finishing the activity.
                if (TextUtils.isEmpty(fanGroupId)) {
                    return;
                }
                HjGT.jump(getActivity(), fanGroupId);
                finish();

            }
        });
        this.playView.setSourceTag(tag);
        playView.setRenderView(renderView);
        playView.setRotateHelper(rotateHelper);
        this.proomLink.attach(playView.proomLayout);
        this.initProomLink();
        this.initMultiPk();

        // The guide is prepared only if it has not been shown before, the room is not private and
        // the feed is not a proom.
        if (!playView.guideView.hasShown() && !this.isPrivacy) {
            if (liveFeed == null || !liveFeed.isPRoom)
                playView.guideView.prepare();
        }

        // When the device is already landscape, the play view and mode dispatcher are switched
        // before the view is attached.
        if (rotateHelper != null && rotateHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            playView.setLandscape(true);
            if (modeDispatch != null) {
                modeDispatch.setDeviceLandscape(true);
                modeDispatch.setLandscapeMode(true);
            }
        }

        LivingLog.d("dev-watch","=========playview init-----------------");
        if (rootLayout != null)
            rootLayout.addView(playView, 1, new ViewGroup.LayoutParams(-1, -1));
        // A landscape video forces landscape mode and recomputes orientation; background play
        // instead keeps portrait mode.
        if (isLandscapeVideo) {
            if (modeDispatch != null) {
                modeDispatch.setLandscapeMode(true);
            }
            refreshRotateState();
        } else if (backgroundPlay) {
            if (modeDispatch != null) {
                modeDispatch.setLandscapeMode(false);
            }
        }
        if (linkWatchWrapper != null)
            this.linkWatchWrapper.onPlayViewReady();

        inputView = (EditInputView) findViewById(R.id.aji);
        if (inputView != null) {
            this.viewPager.addIgnoredView(inputView);
            inputView.setViewPager(viewPager);
            inputView.setHandler(handler, null);
        }
        // The pager ignores touches on the input and play views so their gestures do not flip
        // pages.
        viewPager.addIgnoredView(playView);

        if (anchorBean != null)
            inputView.setRoomInfo(this.liveRoomId, anchorBean.uid, UserUtilsLite.getUserId(), liveFeed == null ? "" : liveFeed.publicroom);

        playView.setInputView(inputView);
        inputView.setKeyBroadCallBack(new LiveRoomKeyBroadCallBack() {

            private int lastKeyboardHeight = -1;

            @Override
            public void OnSoftKeyboardStateChangedForOther(boolean isVisible, int realKeyboardHeight) {
                DialogDisturbWatcher.getInstance().setDisturbState(0, isVisible);
                // Skips a "hidden, height 0" report before any height has been applied, so the
                // first idle callback does not start animations or reset the input.
                if (isVisible == false && realKeyboardHeight == 0 && lastKeyboardHeight == -1) {
                    return;
                }
                if (inputView != null) {
                    inputView.onKeyboardStateChanged(isVisible, realKeyboardHeight);
                }
                int inputHeight = (inputView != null && inputView.hasExtraBar()) ? getContext().getResources().getDimensionPixelSize(R.dimen.mr) : 0;
                if (isPortraitMode()) {
                    // 竖屏模式
                } else {
                    // 横屏模式
                    if (realKeyboardHeight != 0) {
                        // In landscape the reported keyboard height is reduced by 45dp and raised
                        // by the extra bar height when present; e.g. 800px keyboard, 45dp = 135px
                        // at density 3, extra bar 0 gives 665px. A hidden keyboard always maps to
                        // 0.
                        realKeyboardHeight = realKeyboardHeight - DisplayUtils.dip2px(45.0f) + inputHeight;
                    } else {
                        realKeyboardHeight = 0;
                    }
                }


                // Layouts move only when the effective height changes; lastKeyboardHeight starts
                // at -1 so the first real report always applies, and repeated reports with the
                // same height are ignored.
                if (lastKeyboardHeight != realKeyboardHeight) {
                    lastKeyboardHeight = realKeyboardHeight;

                    if (playView != null) {
                        playView.keyboardNotifier.notifyKeyboard(isVisible ? "show" : "hide", 0, realKeyboardHeight);

                        //向上移动
                        playView.chatLayout.animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();

                        final int height = realKeyboardHeight;

                        // The listener is attached to the same ViewPropertyAnimator as the
                        // translation started just above, so the end callback fires for this chat
                        // layout animation; height is copied into a final local for use inside it.
                        playView.chatLayout.animate().setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isFinishing()) {
                                    return;
                                }

                                // Input is reset only after the layout has fully slid back down
                                // (height 0), and never once the activity is finishing.
                                if (inputView != null && height == 0) {
                                    inputView.resetInput(true);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();

                        playView.storyLayout.animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
                        if (playView.accessoryGroup != null && playView.accessoryGroup.views != null &&
                                playView.accessoryGroup.views.size() == 2) {
                            playView.accessoryGroup.views.get(0).animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
                            playView.accessoryGroup.views.get(1).animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
                        }

                        if (playView.accessoryGroup != null) {
                            playView.giftLayer.adjustForKeyboard(isVisible, realKeyboardHeight);
                        }

                        if (realKeyboardHeight == 0) {
                            playView.bannerAnimView.setVisibility(View.VISIBLE);
                        } else {
                            playView.bannerAnimView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void OnSoftKeyboardStateChangedForViewMeasure(boolean isVisible, int realKeyboardHeight) {
                DialogDisturbWatcher.getInstance().setDisturbState(0, isVisible);
                // Same guard as the other keyboard callback: an initial "hidden, height 0" report
                // is ignored until a height has been applied.
                if (isVisible == false && realKeyboardHeight == 0 && lastKeyboardHeight == -1) {
                    return;
                }
                int inputHeight = (inputView != null && inputView.hasExtraBar()) ? getContext().getResources().getDimensionPixelSize(R.dimen.mr) : 0;
                if (inputView != null) {
                    inputView.onKeyboardStateChanged(isVisible, realKeyboardHeight);
                }
                if (isPortraitMode()) {
                    // 竖屏模式无需处理
                } else {
                    // 横屏模式
                    if (realKeyboardHeight != 0) {
                        // Same landscape adjustment as the other callback: subtract 45dp, add the
                        // extra bar height, keep 0 when hidden.
                        realKeyboardHeight = realKeyboardHeight - DisplayUtils.dip2px(45.0f) + inputHeight;
                    } else {
                        realKeyboardHeight = 0;
                    }
                }

                // Both keyboard callbacks share lastKeyboardHeight, so a height already applied by
                // one is not re-animated by the other.
                if (lastKeyboardHeight != realKeyboardHeight) {
                    lastKeyboardHeight = realKeyboardHeight;

                    if (playView != null) {
                        playView.keyboardNotifier.notifyKeyboard(isVisible ? "show" : "hide", 0, realKeyboardHeight);

                        //向上移动
                        playView.chatLayout.animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();

                        final int height = realKeyboardHeight;

                        playView.chatLayout.animate().setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isFinishing()) {
                                    return;
                                }

                                if (inputView != null && height == 0) {
                                    inputView.resetInput(true);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();

                        playView.storyLayout.animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
                        if (playView.accessoryGroup != null && playView.accessoryGroup.views != null &&
                                playView.accessoryGroup.views.size() == 2) {
                            playView.accessoryGroup.views.get(0).animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
                            playView.accessoryGroup.views.get(1).animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
                        }

                        if (playView.accessoryGroup != null) {
                            playView.giftLayer.adjustForKeyboard(isVisible, realKeyboardHeight);
                        }

                        if (realKeyboardHeight == 0) {
                            playView.bannerAnimView.setVisibility(View.VISIBLE);
                        } else {
                            playView.bannerAnimView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onSwitchAccountClick() {
                // Switching accounts is allowed only when not in a user link, proom link or
                // multi-PK session; otherwise a toast explains why.
                if (!isUserLinked() && !isProomLinking() && !isMultiPkRunning()) {
                    AccountSwitchActivity.startDialog(getActivity(), true);
                    return;
                }
                ToastUtils.show(getActivity(), "你当前处于连麦中，不可以切换账号哦~");
            }

            @Override
            public void keyBroadOnClick(View view) {

            }

            @Override
            public void onTextSubmit(String s) {

            }

        });//end for inputView KeyBroadListener

    }

    /**
     * Resets multi-sync pulling before switching the play view to the new room, then refreshes
     * room data, resets the current mode and clears the red point count.
     */
    private void resetPlayState() {
        if (playView == null) {
            return;
        }
        MultiSyncPull.Companion.getInstance().stop();
        MultiSyncPull.Companion.getInstance().reset();
        playView.switchRoom(liveRoomId);
        refreshRoomData(false);
        if (modeDispatch != null && modeDispatch.getCurrentMode() != null) {
            modeDispatch.getCurrentMode().reset();
        }
        if (redPointManager != null) {
            redPointManager.updateRedPoint(0);
        }
    }

    private void updateLayout() {
        if (renderView == null) {
            return;
        }
        // Uses the current layout when one exists; otherwise the single live view at position 0
        // fills the whole decor view.
        if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
            layoutManager.getCurrentLayout().applyLayout();
        } else {
            renderView.setViewLayout(0, new Rect(0, 0, this.getWindow().getDecorView().getWidth(), this.getWindow().getDecorView().getHeight()));
        }

        loadBackgroundImage();
    }

    /**
     * A landscape video is forced to landscape unless the fullscreen layout is showing, where the
     * saved orientation is restored instead; other videos always restore orientation.
     */
    private void refreshRotateState() {
        if (this.rotateHelper != null) {
            if (isLandscapeVideo) {
                if (playView != null && playView.fullscreenLayout != null && playView.fullscreenLayout.isShown()) {
                    this.rotateHelper.restoreOrientation();
                } else {
                    this.rotateHelper.forceLandscape();
                }
            } else {
                this.rotateHelper.restoreOrientation();
            }
        }
    }

    /**
     * Stops render position 0, then releases the link wrapper, passing whether the activity is
     * destroyed, and leaves the link for the current uid and sn.
     */
    private void stopLive() {
        if (renderView != null) {
            renderView.stopLive(0);
        }
        linkWatchWrapper.release(isDestroyed);
        linkWatchWrapper.leaveLink(getCurrentUid(), sn);
    }

    private void reportWatchTime() {
        // Reports at most once, and only after a watch start time has been recorded.
        if (hasReportedWatchTime || elapsedTimeSnapshot <= 0) {
            return;
        }
        // Duration in whole seconds from elapsedRealtime, so wall clock changes do not affect it;
        // e.g. 125400ms elapsed gives 125.
        long duration = (SystemClock.elapsedRealtime() - elapsedTimeSnapshot) / 1000;
        String author_uid = "";
        if (liveFeed != null && liveFeed.author != null && liveFeed.author.getUid() != null)
            author_uid = liveFeed.author.getUid();

        String publicRoomId = "";
        String pageType = "";
        if (ProomStateGetter.getInstance().isProom()) {
            publicRoomId = liveFeed.publicroom;
            pageType = "dylayout";
        }

        boolean isPublicRoom = liveFeed != null && TextUtils.equals(liveFeed.fromWhere, "publicroom");
        // An event is sent only in proom state, where pageType becomes "dylayout"; the flag is
        // still set otherwise, so no later report happens.
        if (!TextUtils.isEmpty(pageType)) {
            String tjdot = liveFeed != null ? liveFeed.tjdot : "";
            // leaveTime is passed in seconds, converted from milliseconds.
            EventAgentWrapper.onProomWatchTimeEvent(BaseApplication.getContext(), fromSource, leaveTime / 1000, duration, liveRoomId, tag, tagPosition, author_uid, currentPosition, pageType, isPublicRoom, publicRoomId, "", tjdot);
        }
        hasReportedWatchTime = true;
    }

    //是否已经上报，防止重复上报
    private boolean hasReportedWatchTime = false;
    private boolean isLandscapeVideo = false;
    private boolean isPrivacy = false;
    private boolean hidden = false;

    private long leaveTime = 0;
    private long enterTimeMs = 0;
    private long elapsedTimeSnapshot;
    private long lastWallTime = 0;
    private long lastTouchTime = 0;
    private int currentPosition;
    private String fromSource;
    private String liveRoomId;
    private String sn;
    private int bottomOffset;
    private String avatarUrl;
    private boolean fullscreen = false;
    private boolean guideShown = false;
    private boolean backgroundPlay = false;
    private VerticalViewPager viewPager;
    private LiveFeed liveFeed;
    private LiveLoadingView loadingView;
    private WatchesListLoadMore watchesLoadMore;
    private WatchesPagerManager watchesPagerManager;
    private RelativeLayout rootLayout;
    private LiveLayoutManager layoutManager = new LiveLayoutManager();
    private PKViewsGroup pkViewsGroup;
    private ProomLinkCompat proomLink = new ProomLinkCompat();
    private FaceuGameManager faceuGameManager;
    private ModeDispatch modeDispatch = new ModeDispatch();
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    private LiveFeed emptyLiveFeed = new LiveFeed();
    private IVideoRenderViewInterface renderView;
    private PlayView playView;
    private EditInputView inputView;
    private int feedCount;
    private boolean isPlayerReady = false;
    private ActivityRotateHelper rotateHelper;
    private WatchTaskManager watchTaskManager;
    private MyTaskRedPointManager redPointManager = null;
    private boolean autoPlay;
    private boolean isActivityReady;
    private WeakHandler handler = new WeakHandler(this);
    int entryMode = 0;
    private ServiceConnection serviceConnection;
}
