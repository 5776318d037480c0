package com.bralefen.detail;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchesListLoadMore;
import com.bralefen.detail.debuginfo.DebugLookView;
import com.bralefen.detail.exitrecommend.ExitRecommendFragment;
import com.bralefen.detail.exitrecommend.ExitRecommendManager;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.link.LinkManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.mytaskredpoint.MyTaskRedPointManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.proom.link.ProomLinkCompat;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.live.LiveFinishViewWatchError;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.xpackconfig.xpackBuildConfig;
import com.bralefen.LivePlayerService;
import com.ixvavan.kuaiya.R;
import com.bralefen.main.MainActivity;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.annotation.Nullable;

public class WatchesListActivity extends BaseFragmentActivity
        implements WeakHandler.IHandler, ActivityRotateHelper.RotateListener, MountsManager.MountCallBack, NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener, MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog {

    private String liveRoomId;

    public static boolean isRunning;
    private int currentPosition;
    private long elapsedTimeSnapshot;
    private IVideoRenderViewInterface renderView;
    private LiveLoadingView loadingView;
    private int feedCount;
    public String tag;
    private LiveFeed liveFeed;
    private PlayView playView;
    private String background;
    private WatchesListLoadMore watchesLoadMore;
    private boolean backgroundMode = false;
    private DebugLookView debugLookView = null;
    private WeakHandler handler = new WeakHandler(this);
    private boolean hidden = false;
    private long lastTouchTime = 0;
    private boolean fullscreen = false;
    private boolean guideShown = false;
    private LiveLayoutManager layoutManager = new LiveLayoutManager();
    private boolean autoPlay;
    private boolean isActivityReady;
    private ProomLinkCompat proomLink = new ProomLinkCompat();
    private ModeDispatch modeDispatch = new ModeDispatch();
    public String chatBean;

    private boolean audioLiveMode;
    private String backgroundUrl;
    private String avatarUrl;
    private String shareTitle;
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    public String exitFrom;
    private String fromSource;
    private boolean isLinkWatching = false;
    private boolean isFromDeepLink = false;
    private Timer timer;
    private TimerTask timerTask;
    private LiveFeed relateFeed = new LiveFeed();
    private MyTaskRedPointManager redPointManager = null;

    public WatchesListActivity() {
        new LiveFinishViewWatchError.OnWatchesLiveRestart() {
            @Override
            public void onRestart() {
                if (loadingView != null) {
                    loadingView.showLoading(StringUtils.getString(R.string.ax0));
                }
            }
        };
    }

    private void clearFeedRelation() {
        // Clears the relation fields in place so the same feed object can be reused.
        if (relateFeed != null) {
            relateFeed.relateid = "";
            relateFeed.setSn("");
            relateFeed.relay = null;
            relateFeed.author = null;
        }
    }

    private void refreshRoom() {
        setVideoSize(false, isActivityReady);
    }

    private boolean isNormalLive() {
        // Party rooms, the viewer's own broadcast and a missing feed are not normal lives.
        if (liveFeed == null || liveFeed.isPRoom || isSelfAuthor()) {
            return false;
        } else {
            return true;
        }
    }

    int entryMode = 0;
    ExitRecommendManager exitRecommendManager = ExitRecommendManager.getInstance();
    private int lastSelectedIndex = -1;
    private long lastClickTime = 0;

    private void showExitRecommend() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("ExitRecommendFragment");
        if (fragment == null) {
            EventAgentWrapper.onEvent(this, "live_tuijian_show");
            LiveStateBean liveStateBean = getLiveState();
            String recomInfo = liveStateBean != null ? liveStateBean.getRecomInfo() : "";
            ExitRecommendFragment exitRecommendFragment = ExitRecommendFragment.newInstance(((BaseFeed) liveFeed).relateid, recomInfo);
            exitRecommendFragment.setListener(new ExitRecommendFragment.Listener() {
                @Override
                public void onExit() {
                    // Same exit rule as the back-press path: entry mode 6 goes to the minimized
                    // main screen, otherwise the activity finishes.
                    if (entryMode == 6) {
                        MainActivity.launchMainActivityMinisize(getActivity());
                    } else {
                        finish();
                    }
                }
            });
            // Showing a dialog fragment after state is saved throws, so the state check and catch
            // keep back handling from crashing.
            try {
                if (!fragmentManager.oo0o()) {
                    exitRecommendFragment.show(fragmentManager, "ExitRecommendFragment");
                }
            } catch (Exception e) {
                LogManager.getInstance().logException("WatchesActivity", e);
            }
        }
        // Recorded even when the fragment already exists, so the manager's counting sees every
        // request.
        exitRecommendManager.onShown();
    }

    // Shows the sync dialog a minute later, at most once a day
    private void scheduleSyncCompatDialog() {
        // The dialog counts as due once 86,400,000 ms (24 hours) have passed since the stored
        // time; with no stored value the base is 0, so it is due on first run.
        long nextShowTime = PreferenceManagerLite.getLong("SyncCompatDialog", 0L) + 86400000L;
        if (System.currentTimeMillis() > nextShowTime) {
            // Only the delayed post happens here; nothing in this method writes the stored time,
            // so repeated calls within the same day can queue the task more than once.
            handler.postDelayed(syncDialogTask, 60000L);
        }
    }

    private void jumpToLogin() {
        ActivityJumpUtils.jumpLoginActivity(this);
    }

    private void unbindLivePlayerService() {
        // Unbinding happens only on API 26 and later while link watching is flagged; the flag is
        // cleared so a second call does not unbind again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isLinkWatching) {
            Intent intent = new Intent(AppEnvLite.getContext(), LivePlayerService.class);
            LivingLog.debug("xchen_service", "watchesActivity onResume");
            unbindService(serviceConnection);
            isLinkWatching = false;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LivingLog.debug("xchen_service", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LivingLog.debug("xchen_service", "onServiceDisconnected");
        }
    };

    private void cancelTimer() {
        // Both the timer and its task are cancelled and cleared; each is checked on its own since
        // either may be null.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void applyRecordVideoSwitch() {
        // Without switch info the play view state is left unchanged.
        if (liveFeed.funcSwitchInfo != null) {
            setPlayViewEnabled(liveFeed.funcSwitchInfo.record_video);
        }
    }

    private String lastLoadedUrl = null;
    private boolean autoSwitchReady = false;

    private void loadBackgroundImage() {
        String url = background;
        // Skips reloading when the same URL was already requested or shown; a null background
        // matches a null last URL and also returns here.
        if (TextUtils.equals(lastLoadedUrl, background)) {
            return;
        }
        if (!isExitPending()) {
            return;
        }
        // Set before the request so a second call for the same URL while the first is in flight
        // returns early; a failure resets it so the URL can be retried.
        lastLoadedUrl = url;
        FrescoImageLoader.getInstance().loadBitmap(url, new BaseBitmapDataSubscriber() {
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                lastLoadedUrl = null;
            }

            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // The callback can arrive after the activity has begun finishing, so the result is
                // dropped rather than applied to a view being torn down.
                if (isFinishing()) {
                    return;
                }
                if (imageLoadCancelled) {
                    return;
                }
                lastLoadedUrl = url;
                if (bitmap == null) {
                    return;
                }
                if (renderView != null) {
                    // Hands the render view its own copy, since the decoded bitmap belongs to the
                    // image pipeline's reference and may be released after this callback.
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                    renderView.setBackgroundImage(newBitmap);
                }
            }
        });
    }

    private void onExitRequested() {
        // Back handling goes in a fixed order: an active link is ended first, then a party-room
        // link, then the play view, the swipe guide, the exit recommendation, and only then
        // leaving.
        LinkManager manager = getLinkWatchManager();
        if (null != manager && manager.isLinking()) {
            boolean isFullScreen = isFullScreen();
            // While linked in full screen, back only shows a toast and does not end the link.
            if (isFullScreen) {
                ToastUtils.showToast(this, R.string.aow);
                return;
            }
            getLinkViewsGroup().exitLink(true, null);
            return;
        }

        if (proomLink.exitLink(true, null)) {
            return;
        }

        boolean canExit = true;
        if (playView != null) {
            canExit = playView.onBackPressed(isFullScreen());
        }
        // With more than one feed loaded and the guide not yet shown, the first back press shows
        // the guide instead of leaving; guideShown then blocks the exit recommendation.
        if (loadingView != null && !loadingView.isShown() && feedCount > 1 && playView != null) {
            if (playView.guideView != null && !playView.guideView.isShowing()) {
                if (!backgroundMode && !fullscreen) {
                    guideShown = true;
                    playView.guideView.show();
                    return;
                }
            }
        }
        if (isFromDeepLink && BaseDeepLinkManager.isDeepLinkEntry() && !BaseDeepLinkManager.isBackConsumed() && null != activityManager) {
            activityManager.show();
        }
        // The recommendation replaces the exit, so canExit is cleared and leaving happens from the
        // fragment's onExit listener.
        if (canExit && canShowExitRecommend()) {
            canExit = false;
            showExitRecommend();
        }

        if (canExit) {
            // Entry mode 6 returns to the minimized main screen instead of just finishing this
            // activity.
            if (entryMode == 6) {
                MainActivity.launchMainActivityMinisize(getActivity());
            } else {
                finish();
            }
        }
    }

    private boolean isRecommendIntervalElapsed() {
        long currentTimeMillis = System.currentTimeMillis();
        // The allowed gap is lastSelectedIndex seconds, e.g. 3 means more than 3000 ms since the
        // last accepted call; with the initial -1 the gap is negative, so any call passes.
        if (currentTimeMillis - lastClickTime > lastSelectedIndex * 1000) {
            // The timestamp moves only when a call is accepted, so rejected calls do not extend
            // the wait.
            lastClickTime = currentTimeMillis;
            return true;
        }
        return false;
    }

    private boolean canShowExitRecommend() {
        if (PreferenceManager.isExitRecommendDisabled()) {
            return false;
        }
        // Not shown in background mode, in full screen, once the swipe guide has appeared, or when
        // the manager refuses.
        return liveFeed != null && !backgroundMode && !fullscreen && !guideShown && exitRecommendManager.canShow();
    }

    private void updatePlayViewInfo() {
        if (!autoSwitchReady) {
            return;
        }
        if (TextUtils.isEmpty(backgroundUrl)) {
            return;
        }
        if (null == playView) {
            return;
        }
        if (!isLinkEnabled()) {
            return;
        }
        // The view update is posted to the UI thread, so the view is checked again there because
        // it may have been cleared in between.
        runOnUiThread(() -> {
            if (null == playView) {
                return;
            }
            playView.updateAudioLiveInfo(audioLiveMode, backgroundUrl, avatarUrl, shareTitle);
        });

    }

    private boolean isSameRelateId() {
        // False when there is no feed or no relate id, even if liveRoomId is also null.
        if (null != liveFeed && null != liveFeed.relateid && liveFeed.relateid.equals(liveRoomId)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSelfLinking() {
        LinkManager manager = getLinkWatchManager();
        return manager != null && manager.getLinkMember(UserUtilsLite.getUserId()) != null;
    }

    private boolean isProomLinking() {
        return proomLink.isLinking();
    }

    private boolean active = false;

    private void exitToMain() {
        if (entryMode == 6) {
            MainActivity.launchMainActivityMinisize(getActivity());
        } else {
            getActivity().finish();
        }
    }

    private LiveStateBean getLiveState() {
        // Returns null unless the current mode has a valid LiveStateBean, so callers must handle
        // null.
        if (modeDispatch == null || modeDispatch.getCurrentMode() == null) {
            return null;
        }
        BaseStateBean baseStateBean = modeDispatch.getCurrentMode().getStateBean();
        if (!(baseStateBean instanceof LiveStateBean)) {
            return null;
        }
        LiveStateBean liveStateBean = (LiveStateBean) baseStateBean;
        if (liveStateBean.valid) {
            return liveStateBean;
        }
        return null;

    }

    private TreeMap<String, String> buildJoinFromMap() {
        // Flow-card entries take priority over fromWhere and fromSource; the map then has
        // new_join_from but no join_from.
        if (liveFeed != null && "Y".equalsIgnoreCase(liveFeed.is_flow_card)) {//处理flow_card情况
            TreeMap<String, String> joinMap = new TreeMap<>();
            joinMap.put("new_join_from", "is_flow_card");
            if (!TextUtils.isEmpty(fromSource)) {
                joinMap.put("from", fromSource);
            }
            addTransType(joinMap);
            return joinMap;
        } else if (liveFeed != null && !TextUtils.isEmpty(liveFeed.fromWhere)) {
            TreeMap<String, String> joinMap = new TreeMap<>();
            joinMap.put("join_from", liveFeed.fromWhere);
            joinMap.put("new_join_from", liveFeed.fromWhere);
            if (!TextUtils.isEmpty(fromSource)) {
                joinMap.put("from", fromSource);
            }
            addTransType(joinMap);
            return joinMap;
        } else if (!TextUtils.isEmpty(fromSource)) {
            TreeMap<String, String> joinMap = new TreeMap<>();
            if (isDynamicFrom(fromSource)) {
                joinMap.put("join_from", "trends");
                joinMap.put("new_join_from", "trends");
            } else if (isExploreNearby(fromSource)) {
                joinMap.put("join_from", "discovery");
                joinMap.put("new_join_from", "discovery");
            } else if (TextUtils.equals(fromSource, Events.VideoFrom.NEWER_WELFARE.name())) {
                joinMap.put("join_from", "newwelfare");
                joinMap.put("new_join_from", "newwelfare");
            } else if (TextUtils.equals(fromSource, Events.VideoFrom.SMALL_VIDEO.name())) {
                joinMap.put("join_from", "smallvideo");
                joinMap.put("new_join_from", "smallvideo");
            } else if (fromSource.startsWith("squarechannel_") && fromSource.length() > 14) {
                joinMap.put("join_from", fromSource);
                joinMap.put("new_join_from", fromSource);
            } else if (TextUtils.equals("video_guide", fromSource)) {
                joinMap.put("join_from", fromSource);
                joinMap.put("new_join_from", fromSource);
            } else if (TextUtils.equals("join_from_welcome_video_start", fromSource)) {
                joinMap.put("join_from", fromSource);
                joinMap.put("new_join_from", fromSource);
            }
            BaseFocusFeed liveFeed = this.liveFeed;
            // A distance of 0 is treated as unknown and left out.
            if (liveFeed != null && liveFeed.distance != 0) {
                joinMap.put("distance", "" + this.liveFeed.distance);
            }
            joinMap.put("from", fromSource);
            addTransType(joinMap);
            return joinMap;
        }
        // Null when there is neither a feed source nor a fromSource.
        return null;
    }

    private void initPlayView() {
        // The party-room flags are written to the shared getter before any early return, so they
        // follow the current feed even when the view is reused.
        boolean isProom = liveFeed != null && liveFeed.isPartyRoom();
        ProomStateGetter.getInstance().setPartyRoom(isProom);
        boolean isLayout = liveFeed != null && liveFeed.isPRLayout();
        ProomStateGetter.getInstance().setPRLayout(isLayout);
        // An existing view is only refreshed, so the listener and manager setup below runs once
        // per view.
        if (playView != null) {
            refreshRoomData(true);
            return;
        }
        PlayView playView = new PlayView(getActivity());
        playView.setLinkWatchWrapper(linkWatchWrapper);
        playView.setLayoutManager(layoutManager);
        playView.setChatBean(chatBean);
        playView.setAutoPlay(autoPlay);

        playView.setInitListener(new PlayView.InitListener() {
            @Override
            public void onInitFinish() {

                // The view is inflated asynchronously; if the activity finished meanwhile, the new
                // view is stopped and released instead of being attached.
                if (isFinishing() || isActivityFinishing()) {
                    LivingLog.debug("asyncLayoutInflater", "ActivityFinish2");
                    playView.stop();
                    playView.release();
                    playView.removeAllViews();
                    return;
                }
                // The field is assigned only after inflation completes, so until then playView
                // stays null and the null checks elsewhere skip view work.
                WatchesListActivity.this.playView = playView;
                setupPlayView();
                refreshRoomData(true);
                LivingLog.debug("asyncLayoutInflater", "onInitFinish");
                if (!xpackBuildConfig.isXpack) {
                    redPointManager = new MyTaskRedPointManager(playView.controlView.getTaskView(), playView.controlView.getTaskRedPoint());
                    redPointManager.refresh(0);
                }

            }
        });
        UserUtilsLite.setWatchingLiveId("");

    }
}
