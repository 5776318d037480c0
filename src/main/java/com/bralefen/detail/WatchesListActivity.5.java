package com.bralefen.detail;
import android.graphics.Rect;
import android.widget.Button;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchesListLoadMore;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.link.LinkManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.pk.LiveBackgroundManager;
import com.bralefen.pk.MultiLinkManager;
import com.bralefen.pk.PkGroupListener;
import com.bralefen.proom.link.ProomLinkGroup;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.live.LiveLoadingView;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Watch-side live room screen. Wires the multi-PK group, the proom link group and the link-watch
 * wrapper into one player view; most callbacks guard against a null playView because the view can
 * be absent while callbacks still arrive.
 */
public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ActivityRotateHelper.RotateListener, MountsManager.MountCallBack, NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener, MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog {
    public String liveId;
    private SeiManager seiManager;
    private PlayView playView;
    public SecretLiveView secretLiveView;
    private VerticalViewPager viewPager;
    private WatchTaskManager watchTaskManager;
    private String liveRoomId;
    private String channel;
    private String usign;
    private String sn;
    private IVideoRenderViewInterface renderView;
    private boolean backgroundMode = false;
    private boolean isPlayerReady = false;
    private WeakHandler handler = new WeakHandler(this);
    private boolean isLandscapeVideo = false;
    private boolean hidden = false;
    private boolean isVisible = true;
    private long lastTouchTime = 0;

    private Button actionButton;


    private LiveLayoutManager layoutManager = new LiveLayoutManager();
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);

    private LiveBackgroundManager backgroundManager = new LiveBackgroundManager();

    private LiveLoadingView loadingView;

    private int guardTipsOffset = DisplayUtils.dip2px(80f);


    private Timer timer;

    private TimerTask timerTask;

    boolean isAudioDisabled = false;

    private int lastSelectedIndex = -1;

    private WatchesListLoadMore watchesLoadMore;

    private LiveFeed liveFeed;

    private boolean active;

    /**
     * Sets up multi-PK only when both playView and its multiPkGroup exist. The group is marked as
     * non-publisher before init and bind, since this screen only watches.
     */
    private void initMultiPk() {
        if (playView == null || playView.multiPkGroup == null) {
            return;
        }
        LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---WatchesListActivity initMultiPk");
        playView.multiPkGroup.setPublisher(false);
        // The second argument is 170dp converted to pixels, so it scales with screen density.
        playView.multiPkGroup.init(this, DisplayUtils.dip2px(170f));
        playView.multiPkGroup.bind(playView, this);
        playView.multiPkGroup.setListener(new PkGroupListener() {
            @Override
            public void onResetFaceu() {
                if (faceuController != null) {
                    faceuController.reset();
                }
            }

            @Override
            public void onPkJsonMessage(JSONObject msg) {
                if (playView != null && playView.pkMessageView != null) {
                    playView.pkMessageView.handleMessage(msg);
                }
            }

            @Override
            public void onPkMessage(String msg) {
                if (playView != null && playView.pkMessageView != null) {
                    playView.pkMessageView.showMessage(true, msg);
                }
            }

            @Override
            public void onGuardTipsTop(int time) {
                if (playView != null && playView.guardTips != null) {
                    // Shifts guard tips up by guardTipsOffset (80dp in pixels). For example, on a
                    // density of 2.0 the offset is 160px, so a value of 400 gives a top offset of
                    // 240.
                    playView.guardTips.setTopOffset(time - guardTipsOffset);
                }
            }

            @Override
            public void onUpdateGuardTips() {
                if (playView != null && playView.guardTips != null) {
                    playView.guardTips.updateLayout(isFullScreen(), WatchesListActivity.this.isGameLive(), isLandscapeVideo, false);
                }
            }

            @Override
            public void onSetBackground(String pkUid) {
                backgroundManager.setBackground(renderView, pkUid);
            }

            @Override
            public void onClearBackground() {
                backgroundManager.clearBackground(renderView);
            }

            @Override
            public boolean isActivityValid() {
                return Utils.isActivityValid(WatchesListActivity.this);
            }

            @Override
            public void onPkMembers(ArrayList<AuchorBean> authorList, ArrayList<MultipkGiftAuthorViewManager.PKMember> members) {
                // An empty or null author list is ignored, so the previous author bar stays as it
                // was.
                if (authorList != null && authorList.size() != 0) {
                    if (playView != null) {
                        if (playView.multipkGiftAuthorManager != null) {
                            playView.multipkGiftAuthorManager.setAuthors((AuchorBean) null, new MultipkGiftAuthorData(authorList, members));
                        }
                    }
                }
            }

            @Override
            public void onPkPrivileges(HashMap<String, Boolean> privilegeMap) {
                // An empty privilege map is ignored rather than clearing existing states.
                if (privilegeMap == null || privilegeMap.size() == 0) {
                    return;
                }
                if (playView != null) {
                    if (playView.multipkGiftAuthorManager != null) {
                        playView.multipkGiftAuthorManager.updateStates(privilegeMap);
                    }
                }
            }

            @Override
            public void onPkEnd() {
            }

            @Override
            public void onPkStateChanged(boolean z) {
            }

            @Override
            public void onFaceuEffect(String tag) {
                if (faceuController != null) {
                    faceuController.applyEffect(tag);
                }
            }

            @Override
            public void onSwitchCamera() {
                if (PreferenceManager.isFrontCamera()) {
                    PreferenceManager.setFrontCamera(false);
                } else {
                    PreferenceManager.setFrontCamera(true);
                }
                renderView.switchCamera();
            }

            @Override
            public LiveLayoutManager.LayoutType onChangeLayoutType(LiveLayoutManager.LayoutType type) {
                // Returns the layout type that was active before the change, so the caller can
                // restore it later.
                LiveLayoutManager.LayoutType current = layoutManager.getLayoutType();
                layoutManager.setLayoutType(type);
                return current;
            }

            @Override
            public void onHideLoading(String msg, int offsetX, int offsetY) {
                if (loadingView != null) {
                    loadingView.hide();
                }
            }

            @Override
            public void onStartNormalPublish() {
                LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---WatchesListActivity onStartNormalPublish");
                if (linkWatchWrapper != null) {
                    linkWatchWrapper.pauseLink();
                }
                if (viewPager != null) {
                    viewPager.setCanScroll(false);
                }
                if (playView != null && playView.clickScreen != null) {
                    playView.clickScreen.setCanSlide(false);
                }
            }

            @Override
            public void onStopNormalPublish() {
                LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---WatchesListActivity onStopNormalPublish mLinkJoinChannelSuccess:" + linkWatchWrapper.linkJoinChannelSuccess + "，isLinkStoping:" + linkWatchWrapper.isLinkStopping);
                // Three outcomes. If the link never joined a channel, plain playback is restored.
                // If it joined and is not stopping, a new link is started with the current user as
                // guest. If a stop is in progress, nothing is started and the stop is left to
                // finish.
                if (!linkWatchWrapper.linkJoinChannelSuccess) {//如果没有连麦成功过
                    if (playView != null && playView.multiPkGroup != null) {
                        playView.multiPkGroup.restorePlay(true);
                    }
                } else if (!linkWatchWrapper.isLinkStopping) {//如果连麦没有停止过
                    //判断是否要继续连麦
                    SlaveLink slaveLink = new SlaveLink();
                    AuchorBean user = new AuchorBean();
                    user.uid = UserUtilsLite.getUserId();
                    slaveLink.guest = user;
                    linkWatchWrapper.startLink(slaveLink);
                } else {
                    LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---WatchesListActivity newlink wait");
                }
                // Scrolling and sliding are re-enabled in all three branches.
                if (viewPager != null) {
                    viewPager.setCanScroll(true);
                }
                if (playView != null && playView.clickScreen != null) {
                    playView.clickScreen.setCanSlide(true);
                }
            }

            @Override
            public boolean isFullScreen() {
                return WatchesListActivity.this.isFullScreen();
            }

            @Override
            public void onResetVideoLayout() {
                if (renderView != null) {
                    // Resets video slot 0 to cover the whole decor view, using its size at the
                    // moment of the call.
                    renderView.setViewLayout(0, new Rect(0, 0, getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight()));
                }
            }

            @Override
            public void onJoinMultiLink(MultiLinkManager multiLinkManager) {
                if (multiLinkManager == null) {
                    return;
                }
                if (loadingView != null) {
                    loadingView.show("");
                }
                // Joins at index 0 with a rect covering the full decor view. The loading view is
                // shown first and hidden later through onHideLoading.
                multiLinkManager.joinRoom(0, channel, sn, usign, getCurrentUid(), new Rect(0, 0, getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight()), false, false);
                //多人连麦加入房间

            }

            @Override
            public void onSetBackgroundColors(@NotNull int[] farColors, @NotNull float[] farWeight) {
                backgroundManager.setBackgroundColors(renderView, farColors, farWeight);
            }
        });
    }


    private void initProomLink() {
        // Does nothing when the proom link group is missing, so no listener or attach happens.
        // playView itself must be non-null here.
        if (playView.proomLinkGroup != null) {
            playView.proomLinkGroup.setRoomInfoListener(new ProomLinkGroup.ProomLinkRoomInfoListener() {
                @Override
                public void setCanScroll(boolean set) {
                    // Passes the scroll lock straight to the pager, which must already be
                    // initialised.
                    viewPager.setCanScroll(set);
                }

                @Override
                public String getSn() {
                    return sn;
                }

                @Override
                public String getUsign() {
                    return usign;
                }

                @Override
                public String getChannel() {
                    return channel;
                }
            });
            playView.proomLinkGroup.attach(this);
        }

    }

    /**
     * Creates the timer and task lazily. While a task exists, repeated calls do not schedule a
     * second one.
     */
    private void startAudioModeTimer() {
        if (timer == null) {
            timer = ShadowTimer.newTimer("\u200bcom.ixvavan.kuaiya.detail.WatchesListActivity");
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    LivingLog.d("xchen_videoState", "开启音频模式");
                    if (!isAudioDisabled)
                        renderView.setAudioMode(true);
                }
            };
            // Fires once after 300000 ms (5 minutes) to switch rendering to audio mode, unless
            // audio was disabled in the meantime. It runs on the timer thread, not the main
            // thread.
            timer.schedule(timerTask, 300000);
        }
    }

    private boolean hasCount() {
        // Index 0 counts as no selection. Only positions after the first return true.
        return lastSelectedIndex > 0;
    }

    private boolean isExitPending() {
        // Reports the active flag as it stands.
        return active;
    }

    private boolean isExitRecommendShowing() {
        return getSupportFragmentManager().findFragmentByTag("ExitRecommendFragment") != null;
    }

    private boolean isSelfAuthor() {
        // Returns false when any part of the author uid is null, so a feed without an author never
        // counts as the user's own.
        if (liveFeed != null && liveFeed.author != null && liveFeed.author.getUid() != null) {
            return UserUtilsLite.getUserId().equals(liveFeed.author.getUid());
        }
        return false;
    }

    private void handleLinkDisconnect() {
        // Stops the link even if the manager is not currently linking. The view refresh below only
        // runs while it still reports linking.
        LinkManager linkWatchManager = getLinkWatchManager();
        if (linkWatchManager == null) {
            return;
        }

        if (linkWatchWrapper != null) {
            LivingLog.i("updateSyncpullCompat", "收到切合流消息--主动关闭并且退出连麦");
            linkWatchWrapper.stopLink();
        }

        // The null check repeats the early return above, so in practice only the isLinking test
        // can end the method here.
        if (linkWatchManager == null || !linkWatchManager.isLinking()) {
            return;
        }
        onRotateFinished();
        if (playView != null) {
            // Refreshes the merged stream view and clears the link state after the rotate-finished
            // handling.
            playView.mergedStreamView.refresh(true);
            playView.setLinkState(false);
        }
    }

    private void resetState() {
        // Clears the touch time before rebuilding the play view.
        lastTouchTime = 0;
        initPlayView();
    }
}
