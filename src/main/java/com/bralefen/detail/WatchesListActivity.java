/*
 * Plays one live room at a time inside a vertical pager of rooms, and moves the whole room state
 * along when the user swipes. A page change releases the current playback: resetPlayback clears
 * the room ids and every pending handler message. The new feed's ids and stream values are then
 * taken, and handler message 1031 starts rendering while 1010 builds or refreshes the play view.
 * The play view inflates asynchronously, and refreshRoomData then wires the modes, the chat push,
 * the data requests and the timed messages. Render, link, sync and push callbacks arrive on other
 * threads and reach the UI through the WeakHandler's message codes or runOnUiThread. The stream
 * values sn, usign and channel are shared by playback, the link and the merged-stream sync, which
 * keeps a backup of them while the merged stream plays.
 */
package com.bralefen.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.VipBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchesListLoadMore;
import com.bralefen.detail.debuginfo.DebugLookView;
import com.bralefen.detail.exitrecommend.ExitRecommendManager;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.DataSupport;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.FaceuListener;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.guard.view.GuardTipsView;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.game.FaceUGameData;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiBean;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.mytaskredpoint.MyTaskRedPointManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.LiveBackgroundManager;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.profile.watchhistory.helper.WatchHistoryBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.proom.link.ProomLinkCompat;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LiquifyManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.bossclub.BossClubManager;
import com.bralefen.bossclub.IBossClubHelper;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.live.LiveLoadingView;
import com.prinono.zego.MaixuManager;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import android.graphics.Rect;
import android.os.Message;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.byteeffect.ByteEffectConfig;
import com.bralefen.byteeffect.DefaultEffectInit;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.link.LinkManager;
import com.bralefen.live.effect.ByteEffectViewManager;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.widget.LiveWidgetListener;
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo;
import com.bralefen.virtuallive.manager.VirtualLiveManager;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import android.content.ServiceConnection;
import android.util.SparseArray;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.bralefen.bean.Relay;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroup;
import com.bralefen.detail.refactor.livefeature.proom.manager.WatchesLinkStatusGetter;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.anim.GuardEffectAnimCallback;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.view.MyViewPager;
import com.bralefen.virtualpreload.VirtualGlobal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.exitrecommend.ExitRecommendFragment;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.statistics.Events;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.live.LiveFinishViewWatchError;
import com.bralefen.xpackconfig.xpackBuildConfig;
import com.bralefen.LivePlayerService;
import com.bralefen.main.MainActivity;
import java.util.TreeMap;
import javax.annotation.Nullable;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.pk.MultiLinkManager;
import com.bralefen.pk.PkGroupListener;
import com.bralefen.proom.link.ProomLinkGroup;
import java.util.HashMap;
import org.jetbrains.annotations.NotNull;
import android.animation.Animator;
import android.content.res.Configuration;
import android.os.SystemClock;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.live.bean.ItemData;
import com.bralefen.main.keybroaddialog.InterJ;
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadCallBack;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.HjGT;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.me.accountswitch.AccountSwitchActivity;
import com.prinono.zego.MultiSyncPull;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.fansgroup.remind.RemindDialogFragment;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.snackbar.ActivityUtils;
import com.prinono.zego.linkutils.LinkPkManager;
import com.qihoo.videocloud.QHVCPreSchedule;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.detail.debuginfo.DebugInfoManager;
import com.bralefen.link.LinkWatchManager;
import com.qihoo.qchatkit.bean.WatchesListOrientationChanged;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import com.bralefen.checkin.bean.CheckinEvent;
import com.bralefen.detail.Comment.block.CommentAreaBlockManager;
import com.bralefen.detail.gift.GiftThumbnailManager;
import com.bralefen.detail.refactor.livefeature.link.LinkFlowListener;
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.lashou.warmup.LaShouNoticeManager;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.TreasureBoxManager;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.praisedialog.StorePraiseManager;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.user.bean.ChangeUserBean;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.sharelink.bean.SharelinkColseLinkBean;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.WatchAuthorInfoCache;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import com.bralefen.bean.event.SwitchAccountEvent;
import com.bralefen.detail.WatchesListLoadMoreManager;
import com.bralefen.detail.WatchesListLoadMoreParams;
import com.bralefen.live.guesslike.LiveChannelDataLoader;
import com.bralefen.minisizewatch.MinisizeWatchManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import java.io.File;
import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.bean.event.GiftViewEventBean;
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.ProomCollectEventBusBean;
import com.bralefen.home.channels.hot.HotFeedUseCaseKt;
import com.bralefen.knightgroup.bean.event.CloseCurrentActivityBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.manager.VipManager;
import com.bralefen.mytaskredpoint.RedPointEventBus;
import com.bralefen.mytaskredpoint.RedPointTipShowEventBusBean;
import com.bralefen.network.NetWorkBean;
import com.bralefen.push.bean.BasePushMessage;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.SyncValue;
import java.io.Serializable;
import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.GlobalFunctions;
import com.bralefen.dispatch.FinishActivityEvent;
import com.bralefen.giftnew.manager.virtual.LiveVirtualImageView;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager;
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager;
import com.bralefen.wallet.WalletManager;
import androidx.fragment.app.FragmentActivity;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.StreamBean;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.callback.KAudienceSelectedCallBack;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.utils.NumberUtils;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.prinono.zego.bean.CommentBean;
import com.prinono.zego.bean.LinkCompatBean;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;

/**
 * One instance serves the whole swipe session. Its interfaces let the play view, the link, PK,
 * sync and layout helpers call back into the current room state kept in the fields below.
 */
public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ActivityRotateHelper.RotateListener, MountsManager.MountCallBack, NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener, MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog, IBossClubHelper, LiveChannelDataLoader.ChannelLoadHelper {
    /**
     * Static, so any screen can read it. onCreate sets it, and finish and onDestroy clear it.
     */
    public static boolean isActivityCreated;
    /**
     * True while the merged stream plays in place of the room's own stream. updateSyncpullCompat
     * sets and clears it and resetLinkState clears it. While it is true, onSyncData skips stream
     * sync and isLiveActive reports false.
     */
    public volatile boolean isDestroyed = false;
    /**
     * The list tag the rooms came from. With tagPosition above 0 it drives the exit event sent in
     * resetPlayback, and it selects the pager list and the load-more params.
     */
    public String tag;
    public int tagPosition;
    public String tagRelateId;
    public String tagListPosition;
        public String subTag = "";
    /**
     * Created in onCreate and nulled in onDestroy. Most callers check it for null because render
     * and sync callbacks can arrive after teardown.
     */
    private ActivityRotateHelper rotateHelper;
    /**
     * Replaced by the feed's author each time a room is taken, so it can become null when a feed
     * has no author.
     */
    private AuchorBean anchorBean = new AuchorBean();
    /**
     * Holds 1 or 2. Render info 2001 sets it to 2, and an error or completion sets it back to 1.
     * Buffering tips show only at 2.
     */
    private int defaultPage = 1;
    /**
     * Set in onStop and cleared in onStart and in resetPlayback, so onStart can tell that it
     * returns from the background.
     */
    private boolean backgroundMode = false;
    /**
     * True from resetPlayback until refreshRoomData finishes. While it is true, setVideoSize
     * leaves the mode's landscape flag unchanged.
     */
    private AtomicBoolean hasStarted = new AtomicBoolean(false);
    /**
     * Works as a "watch time already recorded" flag. recordWatchTime sets it after reporting,
     * resetPlayback and stopLiveUi clear it, and getWatchDurationSeconds returns 0 while it is
     * set.
     */
    private boolean isPlayerReady = false;
    private VerticalViewPager viewPager;
    private DebugLookView debugLookView = null;
    /**
     * Keeps reportWatchTime from sending twice for one room. resetPlayback and onPlayFlag clear
     * it.
     */
    private boolean hasReportedWatchTime = false;
    /**
     * Hash built in parseIntent from the enter time, the room id and the user id. It is sent once
     * with the exit event and then cleared.
     */
    public String pendingTag;
    /**
     * All delayed work goes through this handler. resetPlayback empties it, so each room has to
     * post its own timers again.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Worked out from the video size by the current layout in setViewVideoSize, and reset to false
     * on every room change.
     */
    private boolean isLandscapeVideo = false;
    /**
     * The pager page of the current feed. It is swapped on a page change and when the pager builds
     * that page, and it stays null until the page exists.
     */
    private LiveLoadingView loadingView;
    /**
     * From the feed. A private room needs a login, and its rendering starts only after the privacy
     * check passes.
     */
    private boolean isPrivacy = false;
    private String fromSource;
    /**
     * One of the three stream values, with sn and usign. Message 1031 starts rendering only when
     * all three are non-empty.
     */
    private String channel;
    /**
     * Whether the screen was opened from the main screen; it is passed on to the play view.
     */
    private boolean autoPlay;
    /**
     * Set by render info 2001. When buffering stops, the loading is hidden only while this is set.
     */
    private boolean isVisible = true;
    private long lastAct = 0;
    /**
     * Landscape full-screen flag reported by the play view. While it is set, the loading and pause
     * covers stay hidden and checkCanSwitchRoom refuses a switch.
     */
    private boolean fullscreen = false;
    /**
     * Set once the swipe guide was shown while leaving. After that the exit recommendation is no
     * longer offered.
     */
    private boolean guideShown = false;
    private boolean backgroundPlay = false;
    private LiveLayoutManager layoutManager = new LiveLayoutManager();
    private ProomLinkCompat proomLink = new ProomLinkCompat();
    private ModeDispatch modeDispatch = new ModeDispatch();
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    /**
     * Written by the link callbacks, by stopLinkWatch, and by the result of binding the player
     * service in onStop. unbindLivePlayerService unbinds only while it is true.
     */
    private boolean isLinkWatching = false;
    private boolean linkMicMuted = false;
    private boolean linkCameraOn = false;
    private boolean linkVisible = false;
    private boolean linkEnabled = true;
    private boolean linkPublishing = false;
    /** The room plays the link as one combined stream (is_link_sn "Y"). */
    private boolean linkSnMode = false;
    /**
     * Requests the room's feed, author and config data. Each reset cancels its tasks.
     */
    private DataSupport dataSupport = new DataSupport();
    /**
     * The room's chat push connection. It is paused while a relay stream plays (atomicFlag) and
     * reconnected for each room in refreshRoomData.
     */
    private ChatPushSupport chatPushSupport = new ChatPushSupport(this);
    /**
     * Set in parseIntent when the "from" extra names a partner app. When leaving, it lets the
     * entry back to the partner app show.
     */
    private boolean isFromDeepLink = false;
    private boolean isFirstFeed = true;
    private MaixuManager maixuManager = new MaixuManager();
    private long lastTime;
    private LiveFeed emptyFeed = new LiveFeed();
    /**
     * The last resetSize given to setViewVideoSize; refreshRoom reuses it.
     */
    private boolean isActivityReady;
    /**
     * Set during an account switch by setSwitching. finish() then reopens the main screen on tab
     * 0, and a user change resets the play state instead of refreshing panels.
     */
    private boolean detached = false;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private LiveBackgroundManager backgroundManager = new LiveBackgroundManager();
    /**
     * Whether the virtual live background is shown. A first render redraws it only when it was
     * already shown.
     */
    private boolean isBackgroundShown = false;
    private MyTaskRedPointManager redPointManager = null;
    /**
     * Forwards face effects to the render view, adding the liquify data for the effect path. Calls
     * made before a render view exists are dropped.
     */
    private FaceuController faceuController=new FaceuController(new FaceuListener() {
        @Override
        public void showFaceU(String effectPath, RenderGiftInfo info, boolean useFaceDetection, int useEffect3D) {
            if(renderView != null) {
                renderView.showFaceU(effectPath,info,LiquifyManager.getLiquifyData(effectPath), useFaceDetection,useEffect3D);
            }
        }

        @Override
        public void dismissFaceU(boolean clearEffect) {
            if(renderView != null) {
                renderView.dismissFaceU(clearEffect);
            }
        }
    });
    private Ogre3DController ogreController = new Ogre3DController();
    /**
     * Parses SEI data from the stream. It is detached and nulled in finish().
     */
    private SeiManager seiManager;
    /**
     * A SEI value kept until refreshRoomData can apply it as audio mode. It is cleared on reset.
     */
    private SeiBean seiBean;
    /**
     * The last pixel offset seen by onPageScrolled. The next offset is compared with it to find
     * the drag direction.
     */
    private int activeIndex;
    private FaceuGameManager faceuGameManager;
    private EditInputView inputView;
    private WatchesPagerManager watchesPagerManager;
    /**
     * Wall-clock start of the current render in ms. It is reported, divided down to seconds, with
     * the watch time.
     */
    private long lastWallTime = 0;
    /**
     * 6 means the room was entered from the small window, so leaving launches the main screen with
     * launchMainActivityMinisize instead of finishing. minimizeWatchWindow sets 1.
     */
    int entryMode = 0;
    /**
     * Copy of enterTimeMs taken at render start, used by the party room watch time report.
     */
    private long elapsedTimeSnapshot;
    /**
     * What isLoading reports; each reset clears it.
     */
    private AtomicBoolean isLoadingLock = new AtomicBoolean(false);
    /**
     * Routes game events into the play view's game views. Every call checks the play view, which
     * may not be built yet or may already be torn down.
     */
    private FaceuGameManager.IFaceUGameListener faceuGameListener = new FaceuGameManager.IFaceUGameListener() {
        @Override
        public boolean isFinishing() {
            return WatchesListActivity.this.isFinishing();
        }

        @Override
        public boolean isActivityInvalid() {
            return Utils.isActivityInvalid(WatchesListActivity.this);
        }

        @Override
        public void onGameMessage(JSONObject data) {
            if (WatchesListActivity.this.playView != null && WatchesListActivity.this.playView.faceuGameView != null) {
                WatchesListActivity.this.playView.faceuGameView.onGameMessage(data);
            }
        }

        @Override
        public void onGameData(FaceUGameData faceUGameData) {
            if (WatchesListActivity.this.playView != null && WatchesListActivity.this.playView.faceuGameView != null) {
                WatchesListActivity.this.playView.faceuGameView.onGameData(faceUGameData);
            }
        }

        @Override
        public void onGameStop() {
            // When a game stops, the game panel is reset and the party room view refreshed.
            if (WatchesListActivity.this.playView != null && WatchesListActivity.this.playView.gamePanel != null) {
                WatchesListActivity.this.playView.gamePanel.reset();
            }

            if (WatchesListActivity.this.playView != null && WatchesListActivity.this.playView.proomView != null) {
                WatchesListActivity.this.playView.proomView.refresh();
            }
        }

        @Override
        public void onGameReady() {
        }
    };

    /**
     * Next-page loader for the tag the rooms came from. It is null when the screen opened without
     * a tag.
     */
    private WatchesListLoadMore watchesLoadMore;
    private PlayView playView;
    private PopupWindow popupWindow = null;
    /**
     * Together with backupSn and backupRelay, the room's own stream values, kept while the merged
     * stream plays.
     */
    private String backupUsign;
    /**
     * Cached feedList.size(). The page count and the index mapping read it, so it must be updated
     * whenever the list changes and before the adapter is notified.
     */
    private int feedCount;

    /**
     * True when the render view has a portrait size, set after each layout change. isExitPending
     * returns it, and it gates the background image load and the extra first-frame delay.
     */
    private boolean active = false;
    /**
     * Audio-only mode of the room, from the SEI "st" value or the live_info sync. isLinkEnabled
     * returns it.
     */
    private boolean audioLiveMode = false;
    /**
     * Set when the network state is 0. The next reconnect state (2 to 4) requests the room again
     * and clears it.
     */
    private boolean isPaused;
    /**
     * Callbacks from the private room check view. The field is nulled in onDestroy.
     */
    private SecretLiveView.PrivacyLiveCallBack privacyCallback = new SecretLiveView.PrivacyLiveCallBack() {

        @Override
        public void onCheckPrivacyFailed() {
            // Code 4 stops the stream, and the pager is frozen so the user stays on the refused
            // room with the play view shown over it.
            finishLive(4);
            if(loadingView != null) {
                loadingView.hideLoading();
            }
            if(viewPager != null) {
                viewPager.setScrollEnabled(false);
            }
            if(playView != null) {
                playView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClose() {
            WatchesListActivity.this.finish();
        }

        @Override
        public void onLiveOver() {
            if (playView != null) {
                if (null != anchorBean) {
                    LivingLog.d("zs-live","WatchesListActivity  onCallLiveOver----666666-----mAuchorBean==="+anchorBean.toString());
                }
                // The live is over: its finish view is shown with the anchor. The feed's `relateid`
                // is read through the `BaseFeed` type.
                showFinishView(((BaseFeed) liveFeed).relateid, liveFeed, anchorBean, true);
            }
        }

        @Override
        public void onStartPreview(String sn, String usign, String authData) {
            // A preview needs all three values; if any is empty the preview does not start.
            if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(usign) || TextUtils.isEmpty(authData)) {
                return;
            }
            // `authData` is stored in `channel`, the same field that `onCheckPrivacySuccess` fills
            // from its `channel` argument.
            WatchesListActivity.this.sn = sn;
            WatchesListActivity.this.channel = authData;
            WatchesListActivity.this.usign = usign;
            // true stamps new start times, so the preview counts as a new watch.
            onRenderStart(true);
            if (playView != null) {
                playView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCheckPrivacySuccess(String sn, String extra, String channel, String usign) {
            if (isFinishing()) {
                return;
            }
            // Set before rendering, so that from now on onStart and onStop treat the room as
            // private.
            isPrivacy = true;
            if (chatPushSupport != null) {
                chatPushSupport.registerBus();
            }
            if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(usign)) {
                WatchesListActivity.this.sn = sn;
                WatchesListActivity.this.channel = channel;
                WatchesListActivity.this.usign = usign;
                if(loadingView != null) {
                    loadingView.showLoading(true);
                }
                secretLiveView.setVisibility(View.GONE);
                handler.removeMessages(MSG_SHOW_LOADING);
                // Both messages go out at once: 1031 starts rendering with the values just set,
                // and 1010 then builds or refreshes the play view.
                handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, 0);
                handler.removeMessages(MSG_AUTO_SWITCH);
                handler.sendEmptyMessageDelayed(MSG_AUTO_SWITCH, 0);
            }
            if (dataSupport != null) {
                // The author is requested even when no stream was given.
                dataSupport.requestAuthorInfo(anchorBean.getUid());
            }
        }

        @Override
        public void onPreviewEnd() {

        }
    };
    /**
     * 1 makes finish() reopen the main screen. prepareFinish sets it.
     */
    private int currentStatus = 0;
    private GuardTipsView guardTipsView = null;
    public SecretLiveView secretLiveView;
    private String usign;
    private String sn;
    /**
     * Pager index of the current page. It is one above the feed position when the pager has wrap
     * pages.
     */
    private int currentPage = 0;
    private String backupSn;
    private String backupRelay;
    /**
     * Index in feedList of the room playing now. Pre-scheduling, the load-more check and the
     * finish view paths read it.
     */
    private int currentPosition;
    private String shareTitle;
    private String avatarUrl;
    private String background;
    private IVideoRenderViewInterface renderView;
    private RelativeLayout rootLayout;
    private PKViewsGroup pkViewsGroup;
    public String tagEnterTime;
    public String liveRoomId;
    public String tagUserId;
    /**
     * Link id of the anchor in the last mic layout. It is cleared when the screen moves into the
     * public room.
     */
    private String linkId;
    /**
     * The "trans_type" extra, added to the chat join parameters when it is non-empty.
     */
    private String transType = "";
    private String envValue;
    private WatchTaskManager watchTaskManager;
    /**
     * Elapsed-realtime start of the current render. Zero means no render has started, so no watch
     * time is reported.
     */
    private long enterTimeMs = 0;
    /**
     * Timer for switching to audio mode while in the background; see startAudioModeTimer.
     */
    private Timer timer;

    /**
     * Copy of lastWallTime taken at render start and sent with the party room report.
     */
    private long leaveTime = 0;
    private int currentPos;
    private TimerTask timerTask;
    private String backgroundUrl;
    /**
     * The feed being shown. The public room switches rewrite its fields in place, so other holders
     * of the same object see the change.
     */
    private LiveFeed liveFeed;
    private VipBean currentVip;
    /**
     * Shown while a room loads or pauses, and hidden once the main video's first frame arrives.
     */
    private Button actionButton;
    private boolean landscape;
    private String fromPage;
    /**
     * Stamps the time first, so each show counts towards the once-a-day limit even if the dialog
     * is closed at once.
     */
    private Runnable syncDialogTask = new Runnable() {
        @Override
        public void run() {
            PreferenceManagerLite.putLong("SyncCompatDialog", System.currentTimeMillis());
            CustomDialogConfirm dialog = new CustomDialogConfirm(getContext());
            dialog.setTitleText(StringUtils.getString(R.string.sync_compat_dialog_title));
            dialog.setContentText(StringUtils.getString(R.string.sync_compat_dialog_message));
            dialog.setConfirmText(StringUtils.getString(R.string.sync_compat_dialog_confirm));
            dialog.show();
        }
    };
    /**
     * Added to the render view and removed in onDestroy. The work is posted to the handler so it
     * runs after the layout pass, with the new view size.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (renderView != null) {
                        // Only a portrait-sized render view makes active true; the background
                        // image and the first-frame delay depend on it.
                        active = DisplayUtils.isPortraitSize(renderView.getViewWidth(), renderView.getViewHeight());
                    }
                    updateLayout();
                    if (playView != null && playView.layoutHelper != null) {
                        playView.layoutHelper.onLayoutChanged(WatchesListActivity.this);
                    }
                    // Party room views are laid out again only while in a party room.
                    if(ProomStateGetter.getInstance().isInProom() && playView != null && playView.proomView != null) {
                        playView.proomView.updateLayout();
                        playView.proomView.updateViews();
                    }
                }
            });
        }
    };
    /**
     * 80 dp, taken off the top offset that the multi-PK group gives for the guard tips.
     */
    private int guardTipsOffset = DisplayUtils.dip2px(80.0F);
    private String subTag1 = "";
    ExitRecommendManager exitRecommendManager = ExitRecommendManager.getInstance();

    private String currentUserId;
    /**
     * Bottom edge of render item 0. It is applied again to the play view's float icons after each
     * room refresh.
     */
    private int bottomOffset;
    private int feedPosition;
    /**
     * Holds the time loading began, set by showLoadingDelayed and scheduleAutoSwitch. Render info
     * 2001 then turns it into the time it took to play.
     */
    private long lastActionTime;
    /**
     * Time of the user's last touch. Buffering within 40 s of it shows a different tip and stops
     * screen recording. resetState sets it back to 0 for each room start.
     */
    private long lastTouchTime = 0L;
    private LiveFeed placeholderFeed = new LiveFeed();
    /**
     * Render engine callbacks. Many arrive off the UI thread, so the UI work is handed to the
     * handler or to runOnUiThread. onDestroy nulls this field.
     */
    private IVideoRenderListener videoRenderListener = new IVideoRenderListener() {
        @Override
        public void onInfo(int what, long extra) {
            if (handler == null) {
                return;
            }
            // Only info 2001 is handled here; every other code is ignored.
            if (what == 2001) {
                isVisible = true;
                // Turns the stamp taken when loading began into elapsed ms. For example, stamped
                // at 1,000,000 and reached at 1,002,500 gives 2,500, which the toast shows as 2.5
                // when the preference is 1.
                lastActionTime = System.currentTimeMillis() - lastActionTime;
                int openStatis = PreferenceManagerLite.getInt(PreferenceManager.KEY_PLAY_TIME_TOAST, 0);
                if (openStatis == 1) {
                    ToastUtils.showToast(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.ar5, String.valueOf(lastActionTime / 1000f)));
                }
                defaultPage = 2;

                Message message = handler.obtainMessage();
                if (message == null) {
                    message = new Message();
                }
                // 11001 carries the info code in arg1 and the extra, cast to int, in arg2 to
                // handleMessage on the UI thread.
                message.what = 11001;
                message.arg1 = what;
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
            // An error ends this watch, so its time is recorded now, and defaultPage 1 then
            // silences buffering tips.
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
            // Item 0 is the main video. Items 0 to 2 reach the link manager with their index
            // lowered by one, so item 1 becomes 0 and item 0 becomes -1. Any other item stops
            // here.
            switch (pos) {
                case 0:
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted because views may only be changed on the UI thread. The
                            // offset is also kept for the next room refresh.
                            bottomOffset = layout.bottom;
                            if (playView != null) {
                                playView.setFloatIconOffset(layout.bottom);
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
                manager.onItemSizeChanged(pos - 1, layout);
            }
        }

        @Override
        public void onShowVirtualLive(boolean show, boolean isFirstRender) {
            // On a first render the virtual background is redrawn only when it was already shown;
            // otherwise nothing changes.
            if (isFirstRender) {
                if (!isBackgroundShown) {
                    return;
                }
            }
            isBackgroundShown = show;
            if (show) {
                VirtualLiveSelectInfo info = VirtualLiveManager.getSelectInfo();
                if (info != null && info.personInfo != null) {
                    ogreController.show(info);
                } else {
                    // No role has been selected yet, so the hall data is fetched. The role is
                    // shown if one is selected afterwards; otherwise a toast appears.
                    VirtualHallDataManager.getInstance().requestHallData(new VirtualHallDataManager.IVirtualHallDataListener() {
                        @Override
                        public void onSuccess(VirtualHallImageInfo data) {
                            VirtualLiveSelectInfo info = VirtualLiveManager.getSelectInfo();
                            if (info != null && info.personInfo != null) {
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
            // Each frame goes to both the link and the party room link.
            linkWatchWrapper.onFrameAvailable(data, width, height);
            proomLink.onTargetFrame(data, width, height);
        }

        @Override
        public void onCocosStop(final String taskName) {
            // Handled on the UI thread because the controller changes views.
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
            // 9001 releases the face effect controller on the UI thread.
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

            // Only the anchor's stream counts for the play event, not a linked guest's.
            if (uid != null && anchorBean != null && uid.equals(anchorBean.uid)) {
                EventAgentWrapper.onLivePlayEvent(WatchesListActivity.this, fromSource, liveRoomId, anchorBean == null ?
                        "" : anchorBean.uid, currentUserId, currentPosition, background, envValue, tag, tagPosition);
            }
            if (liveRoomId != null) {
                WatchEventHelper.getInstance().reportEnterTime(liveRoomId, idOrUrl);
            }

            if ((itemIndex == 0)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uid != null && anchorBean != null && uid.equals(anchorBean.uid)) {
                            int delay = 0;
                            // isExitPending is the portrait-size flag: while it is set, the cover
                            // stays 200 ms longer; otherwise it goes at once.
                            if (isExitPending()) {
                                delay = 200;
                            }
                            handler.postDelayed(() -> {
                                if (loadingView != null) {
                                    loadingView.hide();
                                } else {
                                    // The pager has not made this stream's page yet: it is hidden when made.
                                    firstFrameBeforePage = true;
                                }
                            }, delay);
                        }
                        // The main video's first frame lets the user swipe, hides the close button
                        // over the cover and lays the video out.
                        if (viewPager != null) {
                            viewPager.setPagingEnabled(true);
                        }
                        actionButton.setVisibility(View.INVISIBLE);
                        updateLayout();
                    }
                });
            }

            // Posted so that the link and mode handling run on the UI thread.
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
                    // A frame from the watcher's own uid is their camera in a link, so mirroring,
                    // the default beauty values and face detection are applied to it.
                    if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
                        if (renderView != null) {
                            renderView.setLiveMirror(PreferenceManagerLite.getBoolean("live_more_mirror_switch", false));
                            DefaultEffectInit.initDefaultEffect(renderView, ByteEffectViewManager.Companion.getFilterName(ChooseBeautyView.getBeautyValue(555)) //美颜
                                    , ChooseBeautyView.getBeautyValue(556), ChooseBeautyView.getBeautyValue(559), ChooseBeautyView.getBeautyValue
                                            (557), ChooseBeautyView.getBeautyValue(560));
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
            // Only the main video, item 0, shows a buffering state.
            if (itemIndex != 0) {
                return;
            }
            // Tips show only after playback info arrived and before an error or completion, that
            // is while defaultPage is 2.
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
                    // Party rooms show no buffering tip and post no small-window state.
                    if (liveFeed.isPRoom) {
                        return;
                    }
                    final String tips;
                    // Within 40 s of the last touch, one tip is chosen and any screen recording
                    // stops; otherwise the other tip is used. Both are reported as warnings.
                    if (System.currentTimeMillis() - lastTouchTime <= 1000 * 40) {
                        tips = StringUtils.getString(com.ixvavan.kuaiya.R.string.aqc);
                        LogManager.getInstance().log("WatchesActivityonBufferingUpdate() stopRecord(false, " +
                                "ScreenVideoRecorder.STOP_FROM_SYSTEM)");
                        if (playView != null) {
                            playView.recorderGroup.stopRecord();
                        }
                    } else {
                        tips = StringUtils.getString(com.ixvavan.kuaiya.R.string.awp);
                    }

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
                // State 3 is posted here, at the start of buffering, and onBufferingStop posts 2,
                // so the small window follows buffering.
                MinisizeWatchInfo minisizeWatchInfo = new MinisizeWatchInfo();
                minisizeWatchInfo.setState(3);
                EventBusManager.getInstance().getDefaultBus().post(minisizeWatchInfo);
            }
        }

        @Override
        public void onBufferingStop(String tag, int itemIndex, String idOrUrl) {
            if (itemIndex != 0) {
                return;
            }
            // 34 runs on the UI thread. It clears the paused state, hides the loading and enables
            // swiping again.
            if (isVisible) {
                handler.sendEmptyMessage(34);
            }

            MinisizeWatchInfo minisizeWatchInfo = new MinisizeWatchInfo();
            minisizeWatchInfo.setState(2);
            EventBusManager.getInstance().getDefaultBus().post(minisizeWatchInfo);
        }

        @Override
        public void onBufferingProgress(String tag, int itemIndex, String idOrUrl, int percent) {

        }

        @Override
        public void onByteEffectError(int code, Object event) {
            // Byte effects are turned off before the out-of-date notice so they are not tried
            // again.
            ChooseBeautyView.setEffectEnabled(false);
            ByteEffectConfig.showByteOutDate(WatchesListActivity.this, event);
        }

        @Override
        public void onSeiMeta(String userId, int metaType, long metaTimestampUs, byte[] metaData) {
            if (seiManager != null) {
                // SEI payloads go to the SEI manager; nothing happens when it is not set.
                seiManager.parseSei(userId, metaData);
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
            // The size goes to handleMessage as 11003 and is applied on the UI thread.
            Message message = handler.obtainMessage();
            message.what = 11003;
            message.arg1 = width;
            message.arg2 = height;
            handler.sendMessage(message);
        }

    };

    /**
     * The render view's mute state as last set from here. The audio mode timer does nothing while
     * it is true.
     */
    boolean isAudioDisabled = false;

    /**
     * True while a relay stream plays. It is mirrored into chatPushSupport as "push paused", and
     * message 17748 and resetPlayback clear it.
     */
    private AtomicBoolean atomicFlag = new AtomicBoolean(false);

    public String extraValue;
    /**
     * Paired with isPrivacy: the foreground and background handling, and onPlayFlag, act when the
     * room is not private or when this is true.
     */
    private boolean hidden = false;

    /**
     * The binding only keeps LivePlayerService alive while in the background; the connection
     * callbacks just log.
     */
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


    /**
     * Play view callbacks into this screen. The mute flags below let one source unmute only when
     * the other sources it checks do not still want silence.
     */
    private PlayView.OnLiveStateListener liveStateListener = new PlayView.OnLiveStateListener() {
        boolean hostMuted = false;
        boolean liveMuted = false;
        boolean screenMuted = false;
        boolean linkMuted = false;

        @Override
        public void onMuteChanged(boolean muted) {
            this.liveMuted = muted;
            if (renderView == null) {
                return;
            }
            // Muting always applies. Unmuting waits until the host and screen flags are clear and
            // no party room is open.
            if (muted) {
                renderView.setMute(muted);
                isAudioDisabled = muted;
            } else {
                if (!hostMuted && !screenMuted && !ProomStateGetter.getInstance().isInProom()) {
                    renderView.setMute(muted);
                    isAudioDisabled = muted;
                }
            }

        }

        @Override
        public void onPlaybackShown() {
            if (modeDispatch != null) {
                modeDispatch.setVideoReady(true);
            }
        }

        @Override
        public void onLoadingChanged(boolean outer) {
            // outer shows the close button over the cover and, in portrait, restores the loading
            // views after 1 s (21001). Otherwise the button is hidden and, in portrait, the
            // loading on every page is hidden too.
            if (actionButton != null) {
                if (outer) {
                    actionButton.setVisibility(View.VISIBLE);
                    if (rotateHelper != null && !rotateHelper.isLandscape()) {
                        handler.sendEmptyMessageDelayed(21001, 1000L);
                    }
                } else {
                    actionButton.setVisibility(View.INVISIBLE);
                    if (rotateHelper != null && !rotateHelper.isLandscape()) {
                        for (int i = 0; i < loadingViewArray.size(); i++) {
                            LiveLoadingView loadingView = loadingViewArray.valueAt(i);
                            if (loadingView != null) {
                                loadingView.setLoadingVisible(false);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onModeChanged() {
            if (modeDispatch != null) {
                modeDispatch.getModeView();
            }
        }

        @Override
        public void onSessionPaused() {
            LogManager.getInstance().log("WatchesActivityonLivePause() stopRecord(false, ScreenVideoRecorder.STOP_FROM_SYSTEM)");
            // The feed is marked paused even in full screen, but the pause cover, the frozen pager
            // and the button appear only outside it.
            if (liveFeed != null) {
                liveFeed.setPause(true);
            }
            if (loadingView != null && !fullscreen) {
                loadingView.showPause();
                if (viewPager != null) {
                    viewPager.setScrollEnabled(false);
                }
                actionButton.setVisibility(View.VISIBLE);
                if (rotateHelper != null && !rotateHelper.isLandscape()) {
                    handler.sendEmptyMessageDelayed(21001, 1000L);
                }
                if (playView != null && playView.liveController != null) {
                    playView.liveController.onPause();
                }
            }
        }

        @Override
        public boolean isLinkActive() {
            LinkManager manager = getLinkWatchManager();
            return manager != null && manager.isLinking();
        }

        @Override
        public void onPanelClosed() {
            if (isActivityFinishing()) {
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void onPkStateChanged(String prePkId, int status, String ruid) {
            handlePkState(liveRoomId, anchorBean.getUid(), prePkId, status, ruid, 0);
        }

        @Override
        public void onVideoStop() {
            // A game in full screen keeps the mode's video-ready state when its video stops.
            if (liveFeed != null && liveFeed.isGame() && isFullScreen()) {
                return;
            }
            if (modeDispatch != null) {
                modeDispatch.setVideoReady(false);
            }
        }

        @Override
        public void onLayoutReset() {
            if (modeDispatch != null) {
                modeDispatch.getModeView();
            }
        }

        @Override
        public void onLiveRefresh() {
            if (liveFeed != null) {
                liveFeed.setPause(false);
            }
            if (loadingView != null) {
                loadingView.hideLoading();
            }
            if (viewPager != null) {
                viewPager.setScrollEnabled(true);
            }
            actionButton.setVisibility(View.INVISIBLE);
        }


        @Override
        public void onUserTouch() {
            lastTouchTime = System.currentTimeMillis();
        }

        @Override
        public void onRelayReceived(int pullResult, String playUrl, Relay relay) {
            // Result 0 plays the given URL as an m3u8 stream at item 0 over the whole window, and
            // the chat push pauses. Otherwise a relay replaces the stream values and plays through
            // startRelayPlay.
            if (pullResult == 0) {
                atomicFlag.set(true);
                if (chatPushSupport != null) {
                    chatPushSupport.setPushPaused(atomicFlag.get());
                }
                renderView.stopLive(0);
                RenderItemInfo info = new RenderItemInfo();
                info.renderType = RenderItemInfo.RenderType.PlayerM3u8;
                info.sn = playUrl;
                info.uid = getAnchorUid();
                renderView.addLive(info, 0,
                        new Rect(0, 0, getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight()),
                        false);
            } else if (relay != null) {
                sn = playUrl;
                channel = relay.channel;
                usign = relay.getUsign();
                startRelayPlay(true);
            }
        }

        @Override
        public void onLiveFinish() {
            LogManager.getInstance().log("WatchesActivityonLivefinish() stopRecord(false, ScreenVideoRecorder.STOP_FROM_SYSTEM)");
            // Code 1 stops the stream, then the play view, the mode and the link are told that the
            // live ended.
            finishLive(1);
            if (playView != null) {
                playView.notifyLiveStop();
            }
            onLiveFinished();
        }

        @Override
        public void onPlayFlag(boolean isH5Screen) {
            // An H5 screen ends the video with code 3 and resets the room's state. A plain screen
            // restarts rendering at once through 1031. Private rooms that are not hidden skip
            // both; the link wrapper is told in every case.
            if (isH5Screen) {
                if (!isPrivacy || hidden) {
                    resetPlayState();
                    isPlayerReady = false;
                    hasReportedWatchTime = false;
                    finishLive(3);
                }
            } else if (!isPrivacy || hidden) {
                handler.removeMessages(MSG_SHOW_LOADING);
                handler.sendEmptyMessage(MSG_SHOW_LOADING);
            }
            linkWatchWrapper.onPlayStateChanged(isH5Screen);
        }

        @Override
        public void playDirect3DGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback ani, AnimCaptureCallback cap) {
            if (ogreController != null) {
                ogreController.showGift(renderGiftInfo, ani, cap, isFullScreen());
            }
        }

        @Override
        public void playVirtualGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback ani, AnimCaptureCallback cap) {
            // Virtual gifts wait for their resources. With unloaded priority items, or a priority
            // version above 1, the animation is cancelled so the caller is told it ended.
            if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
                LogManager.getInstance().logTagged("virtual_WatchesActivity", "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
                if (ani != null) {
                    ani.onCancel();
                }

            } else if (VirtualGlobal.getMaxPriorityVersion() > 1) {
                LogManager.getInstance().logTagged("virtual_WatchesActivity", "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
                if (ani != null) {
                    ani.onCancel();
                }

            } else {
                if (ogreController != null) {
                        ogreController.showVirtualGift(renderGiftInfo, ani, cap, isFullScreen(), false);

                }
            }
        }

        @Override
        public void onHostMuteChanged(boolean muted) {
            // Unmuting by the host takes effect only when neither the live nor the screen flag
            // wants silence.
            this.hostMuted = muted;
            if (renderView == null) {
                return;
            }
            if (muted) {
                renderView.setMute(muted);
                isAudioDisabled = muted;
            } else {
                if (!liveMuted && !screenMuted) {
                    renderView.setMute(muted);
                    isAudioDisabled = muted;
                }
            }
        }

        @Override
        public void onLinkMuteChanged(boolean lianmai) {
            this.linkMuted = lianmai;
            if (renderView == null) {
                return;
            }
            if (lianmai) {
                renderView.setMute(lianmai);
                isAudioDisabled = lianmai;
            } else {
                if (!linkMuted && !screenMuted && !ProomStateGetter.getInstance().isInProom()) {
                    renderView.setMute(lianmai);
                    isAudioDisabled = lianmai;
                }
            }
        }

        @Override
        public void playVirtualPkGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback ani, AnimCaptureCallback cap) {
            if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
                LogManager.getInstance().logTagged("virtual_WatchesActivity", "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
                if (ani != null) {
                    ani.onCancel();
                }
            } else if (VirtualGlobal.getMaxPriorityVersion() > 1) {
                LogManager.getInstance().logTagged("virtual_WatchesActivity", "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
                if (ani != null) {
                    ani.onCancel();
                }

            } else {
                // Wraps the caller's callback so the mode view also shows the gift tip (1 on show,
                // 0 on hide) and the PK progress.
                GuardEffectAnimCallback ecb = new GuardEffectAnimCallback(ani) {
                    @Override
                    public void onGiftShown(ChatGift chatGift) {
                        if (modeDispatch != null && modeDispatch.getModeView() != null) {
                            modeDispatch.getModeView().showGiftTip(chatGift, 1);
                        }
                    }

                    @Override
                    public void onGiftHidden(ChatGift chatGift) {
                        if (modeDispatch != null && modeDispatch.getModeView() != null) {
                            modeDispatch.getModeView().showGiftTip(chatGift, 0);
                        }
                    }

                    @Override
                    public void onPkProgress(PKActionItem.PKProgress progress) {
                        if (modeDispatch != null && modeDispatch.getModeView() != null) {
                            modeDispatch.getModeView().updatePkProgress(progress);
                        }
                    }
                };
                if (ogreController != null) {
                    VirtualPKInfo.InvadeWindow invadeWindow = null;
                    if (renderGiftInfo.getChatGift().mGiftBean != null
                            && renderGiftInfo.getChatGift().mGiftBean.relativeInfo != null
                            && renderGiftInfo.getChatGift().mGiftBean.relativeInfo.virtualFight != null
                            && renderGiftInfo.getChatGift().mGiftBean.relativeInfo.virtualFight.invadeWindow != null) {
                        invadeWindow = renderGiftInfo.getChatGift().mGiftBean.relativeInfo.virtualFight.invadeWindow;
                        // Invade status 1 when this room's anchor is the receiver, 2 when someone
                        // else is.
                        if (anchorBean != null) {
                            if (TextUtils.equals(invadeWindow.receiver, anchorBean.getUid())) {
                                invadeWindow.invadeStatus = 1;
                            } else {
                                invadeWindow.invadeStatus = 2;
                            }
                        }
                    }
                    ogreController.playGuardVirtualGift(renderGiftInfo, ecb, cap, isFullScreen(), false);

                }
            }
        }

        @Override
        public void onEffectRequested(GiftEffectModel model, EffectAnimCallback callback, AnimCaptureCallback cap,
                        int panelHalf) {
            if (faceuController != null) {
                faceuController.playEffect(model, callback, cap, panelHalf);
            }
        }

        @Override
        public void onGiftAnimation(boolean showEffect, GiftEffectModel model, EffectAnimCallback effectCallback) {
            // With gift effects turned off, nothing happens. With them on, a buff shows only when
            // asked and outside full screen; otherwise the effects are hidden.
            if (PreferenceManager.isGiftEffectEnabled()) {
                if (ogreController != null) {
                    if (showEffect && !isFullScreen()) {
                        boolean isLiveRoom = false;
                        if (modeDispatch != null) {
                            isLiveRoom = modeDispatch.isLiveRoom();
                        }
                        ogreController.showBuff(model, effectCallback, isLiveRoom);
                    } else {
                        ogreController.hideEffects();
                    }
                }
            }

        }


        @Override
        public FragmentActivity getActivity() {
            return WatchesListActivity.this;
        }

        @Override
        public boolean isLiveActive() {
            // Active means a portrait-sized render view with no merged stream playing.
            return active && !isDestroyed;
        }

        /** The screen is locked while the user has turned rotation off in full screen. */
        @Override
        public boolean isScreenLocked() {
            return fullscreen && rotateHelper != null && !rotateHelper.isSwitchingToLandscape() && rotateHelper.isLandscape();
        }

        @Override
        public void setPlayingState(boolean playing) {
            // Playing maps to onPlaybackShown and not playing to onVideoStop, so both paths update
            // the mode's video-ready state.
            if (playing) {
                onPlaybackShown();
            } else {
                onVideoStop();
            }
        }

        @Override
        public void onFullscreenChanged(boolean landscape) {
            fullscreen = landscape;
        }

        /** Clean mode: the room's controls are hidden, as after the hide-controls timer. */
        @Override
        public void onCleanRequested() {
            handler.removeMessages(105);
            handler.sendEmptyMessage(105);
        }

        @Override
        public void onUiHidden() {
            handler.removeMessages(104);
            // 104 shows the controls again, reapplies full screen in landscape and tells the mode.
            handler.sendEmptyMessage(104);
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
            if (viewPager != null) {
                viewPager.setScrollEnabled(enabled);
            }
        }

        @Override
        public void onInteractionChanged(boolean interactive) {
            if (viewPager != null) {
                viewPager.setScrollEnabled(interactive);
            }
        }

        @Override
        public void onLiveStateUpdate(String liveId, int status, String message) {
            if (TextUtils.equals(liveId, liveRoomId) && !TextUtils.isEmpty(message)) {
                ToastUtils.showToast(WatchesListActivity.this, message);
            }
        }

        @Override
        public void onReset() {
            resetPlayState();
        }

        @Override
        public void onSwitchChanged(boolean on) {
            // The play view reports no switch of its own to this screen.
        }

        @Override
        public void onAnimStopped() {
            if (ogreController != null) {
                ogreController.hideEffects();
            }
        }

        @Override
        public void onSwipePrevious() {
            // Steps back one page with animation; on page 0 nothing happens.
            if (viewPager != null && viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        }
    };

    /**
     * Answers link questions for the party room features. Linking is read from the play view
     * listener, so it reads false once onDestroy has nulled that listener.
     */
    private WatchesLinkStatusGetter linkStatusGetter = new WatchesLinkStatusGetter() {
        @Override
        public boolean isLinking() {
            return liveStateListener == null ? false : liveStateListener.isLinkActive();
        }

        @Override
        public void resumeLinkViews() {
            LinkViewsGroup group = getLinkViewsGroup();
            if (group == null) {
                return;
            }
            // Resuming sets the link views to "not linking".
            group.setLinkState(false, null);
        }

    };


    /**
     * Counts chat rejoin tries after comment error 1606, at most three; resetPlayback sets it back
     * to 0.
     */
    private int retryCount = 0;
    /**
     * Minimum number of seconds between chat messages sent to the server. -1 or 0 turns the
     * throttle off (see hasCount).
     */
    private int lastSelectedIndex = -1;
    /**
     * Time of the last message let through by the throttle.
     */
    private long lastClickTime = 0L;


    private int scrollDirection = 0;  // 0: offset unchanged, 1: offset decreasing, 2: offset increasing

    private boolean dataLoaded = false;  // true while the user is dragging the pager
    private boolean isLayoutPending = false;

    /**
     * Drives room switching from the pager. onDestroy nulls it.
     */
    private MyViewPager.OnPageChangeListener pageChangeListener = new MyViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // The direction is tracked only during a drag. Idle or settling keeps the last value
            // for onRoomChanged.
            if (dataLoaded) {
                if (activeIndex > arg2) {
                    scrollDirection = 1;
                } else if (activeIndex < arg2) {
                    scrollDirection = 2;
                } else {
                    scrollDirection = 0;
                }
                activeIndex = arg2;  // remember the last pixel offset
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // tryLoadMore and reportScroll use the pager index before any wrap jump below moves
            // it.
            tryLoadMore(arg0);
            reportScroll(currentPage, arg0);
            currentPage = arg0;
            int realPos = arg0 - 1;
            // The pager has a wrap page at each end. With 3 feeds there are pages 0 to 4: page 0
            // jumps to page 3 (feed 2), page 4 jumps to page 1 (feed 0), and pages 1 to 3 select
            // feeds 0 to 2.
            if (realPos < 0) {
                viewPager.jumpTo(feedCount);
            } else if (realPos >= feedCount) {
                viewPager.jumpTo(1);
            } else {
                onPageSelectedIndex(realPos);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case ViewPager.SCROLL_STATE_IDLE:
                    dataLoaded = false;
                    isLayoutPending = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    dataLoaded = true;
                    isLayoutPending = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    dataLoaded = false;
                    break;
            }
        }

        // Maps a pager position to a feed index, wrapping around at both ends.
        int previousIndex(int position) {
            if (feedList == null) {
                return -1;
            }
            int count = feedList.size();
            if (count == 0) {
                return -1;
            }
            // Page 0 maps to the last feed and a page past the end maps to feed 0. With 3 feeds: 0
            // gives 2, 1 gives 0, 3 gives 2 and 4 gives 0.
            int index = position - 1;
            if (index < 0) {
                count--;
                return count;
            }
            return index >= count ? 0 : index;
        }

        private void reportScroll(int last, int now) {
            try {
                // Only single-step moves are reported; larger jumps are skipped.
                if (Math.abs(last - now) != 1) {
                    return;
                }
                if (feedList == null) {
                    return;
                }
                int count = feedList.size();
                if (count == 0) {
                    return;
                }
                int lastIndex = previousIndex(last);
                int nowIndex = previousIndex(now);
                if (lastIndex >= 0 && lastIndex < count && nowIndex >= 0 && nowIndex < count) {
                    BaseFeed last_item = feedList.get(lastIndex);
                    BaseFeed now_item = feedList.get(nowIndex);

                    EventAgentWrapper.onWatchListScrollEvent(WatchesListActivity.this, last_item.relateid, now_item.relateid);
                }

            } catch (Exception e) {
                //ignore
            }

        }
    };

    private AtomicBoolean isPreScheduling = new AtomicBoolean(false);

    /**
     * Recycled page views. destroyItem puts views at the front and instantiateItem takes from the
     * front, so the last view removed is reused first.
     */
    private LinkedList<LiveLoadingView> loadingViewQueue = new LinkedList<LiveLoadingView>();
    /**
     * Page views that exist now, keyed by feed position (-1 and feedCount for the wrap pages).
     * They are used to reach the current page's view and to update every page at once.
     */
    private SparseArray<LiveLoadingView> loadingViewArray = new SparseArray<LiveLoadingView>();

    private List<LiveFeed> feedList = new ArrayList<LiveFeed>();

    private String lastLoadedUrl = null;
    /** Set when the screen is torn down, so a background image that arrives later is dropped. */
    private boolean imageLoadCancelled = false;
    /** Set once this page's rotation was counted, so the delayed count (3001) is not sent again. */
    private boolean skipOrientationStat = false;
    /** The stream's first frame came before the pager made the current page. */
    private boolean firstFrameBeforePage = false;



    /**
     * Makes one loading view per pager page, showing that feed's cover.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        // Kept for the adapter's life, so only the first current page ever gets the loading tip.
        private boolean firstLoad = true;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LiveLoadingView loadingView = loadingViewQueue.poll();
            if (loadingView == null) {
                loadingView = new LiveLoadingView(container.getContext());
                loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // With more than one feed the pager has wrap pages, so the page index minus one is the
            // feed position. A single feed has one page, at index 0.
            if (feedCount > 1) {
                position = position - 1;
            }
            if (position >= 0 && position < feedCount) {
                loadingView.setCover(feedList.get(position).image);
                // The current feed's page becomes both the screen's loading view and the play
                // view's.
                if (currentPosition == position) {
                    WatchesListActivity.this.loadingView = loadingView;
                    if (playView != null) {
                        playView.setLoadingView(loadingView);
                    }

                    // Show the loading tip only for the first page shown
                    if (firstLoad) {
                        loadingView.showTips(StringUtils.getString(com.ixvavan.kuaiya.R.string.ax0));
                        firstLoad = false;
                    }
                    // The first frame came before this page existed, so the page is hidden now, as
                    // it would have been then.
                    if (firstFrameBeforePage) {
                        firstFrameBeforePage = false;
                        loadingView.hide();
                    }
                }
            } else if (position < 0) {// Wrap to the last feed's cover
                loadingView.setCover(feedList.get(feedCount - 1).image);
            } else if (position >= feedCount) {// Wrap to the first feed's cover
                loadingView.setCover(feedList.get(0).image);
            }
            container.addView(loadingView);

            loadingView.pagePosition = position;
            // The key is the feed position, so a wrap page and the real page of the same feed sit
            // under different keys (-1 or feedCount, against the real index).
            loadingViewArray.put(position, loadingView);
            if (viewPager != null) {
                viewPager.setScrollEnabled(true);
            }
            return loadingView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LivingLog.debug("wzt-hj", "destroyitem, position:" + position + ", object:" + object);
            LiveLoadingView loadingView = (LiveLoadingView) object;
            container.removeView(loadingView);
            int oldPosition = loadingView.pagePosition;
            if (oldPosition > -1) {
                loadingViewArray.remove(oldPosition);
            }
            // Recycled for the next page instead of being rebuilt.
            loadingViewQueue.addFirst(loadingView);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // One feed gives one page with no wrap; otherwise two wrap pages surround the feeds,
            // so 5 feeds give 7 pages.
            if (feedCount == 1) {
                return feedCount;
            }
            return feedCount + 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so the covers follow
            // list changes.
            return POSITION_NONE;
        }
    };
    /**
     * Loading state reported by the play view; updatePlayViewInfo waits for it.
     */
    private boolean autoSwitchReady = false;

    static {
        // Runs once, when the class is loaded.
        QhvcSdkHelper.getInstance().init();
    }

    public static boolean isRunning;
    public String chatBean;
    /**
     * The related public room's feed (see switchToPublicRoom). clearFeedRelation empties it on
     * each room change.
     */
    private LiveFeed relateFeed = new LiveFeed();

    public WatchesListActivity() {
        new LiveFinishViewWatchError.OnWatchesLiveRestart() {
            @Override
            public void onRestart() {
                if (loadingView != null) {
                    loadingView.showMessage(StringUtils.getString(R.string.ax0));
                }
            }
        };
    }

    /**
     * Empties relateFeed. switchToPublicRoom needs its relateid, so it cannot move into the
     * previous room's public room.
     */
    private void clearFeedRelation() {
        if (relateFeed != null) {
            relateFeed.relateid = "";
            relateFeed.setSn("");
            relateFeed.relay = null;
            relateFeed.author = null;
        }
    }

    private void refreshRoom() {
        // Portrait layout with the last resetSize value, used when no video size is known.
        setVideoSize(false, isActivityReady);
    }

    private boolean isNormalLive() {
        // Party rooms, the watcher's own room and a missing feed are not normal lives.
        if (liveFeed == null || liveFeed.isPRoom || isSelfAuthor()) {
            return false;
        } else {
            return true;
        }
    }

    private void showExitRecommend() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag keeps a single fragment. When one is already added nothing new is made, though
        // the manager still counts a show below.
        Fragment fragment = fragmentManager.findFragmentByTag("ExitRecommendFragment");
        if (fragment == null) {
            EventAgentWrapper.onEvent(this, "live_tuijian_show");
            LiveStateBean liveStateBean = getLiveState();
            String recomInfo = liveStateBean != null ? liveStateBean.getRecomInfo() : "";
            ExitRecommendFragment exitRecommendFragment = ExitRecommendFragment.newInstance(((BaseFeed) liveFeed).relateid, recomInfo);
            exitRecommendFragment.setListener(new ExitRecommendFragment.Listener() {
                @Override
                public void onExit() {
                    if (entryMode == 6) {
                        MainActivity.launchMainActivityMinisize(getActivity());
                    } else {
                        finish();
                    }
                }
            });
            try {
                // Showing after the state was saved would throw, so the fragment is skipped then;
                // any other failure is logged.
                if (!fragmentManager.isStateSaved()) {
                    exitRecommendFragment.show(fragmentManager, "ExitRecommendFragment");
                }
            } catch (Exception e) {
                LogManager.getInstance().logException("WatchesActivity", e);
            }
        }
        exitRecommendManager.onShown();
    }

    // Shows the sync dialog a minute later, at most once a day
    private void scheduleSyncCompatDialog() {
        // 86,400,000 ms is one day after the stamp the dialog writes when it shows. A stamp that
        // was never written reads 0, so the first check passes.
        long nextShowTime = PreferenceManagerLite.getLong("SyncCompatDialog", 0L) + 86400000L;
        if (System.currentTimeMillis() > nextShowTime) {
            handler.postDelayed(syncDialogTask, 60000L);
        }
    }

    private void jumpToLogin() {
        ActivityJumpUtils.jumpLoginActivity(this);
    }

    private void unbindLivePlayerService() {
        // The service is bound only on Android O and later (see onStop), so only then is it
        // unbound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isLinkWatching) {
            Intent intent = new Intent(AppEnvLite.getContext(), LivePlayerService.class);
            LivingLog.debug("xchen_service", "watchesActivity onResume");
            unbindService(serviceConnection);
            isLinkWatching = false;
        }
    }

    private void cancelTimer() {
        // Both are cancelled and nulled so startAudioModeTimer builds fresh ones next time, since
        // a cancelled Timer takes no new tasks.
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
        // The feed's record switch turns the play view's interaction on or off. Without switch
        // info the state stays as it is.
        if (liveFeed.funcSwitchInfo != null) {
            setPlayViewEnabled(liveFeed.funcSwitchInfo.record_video);
        }
    }

    private void loadBackgroundImage() {
        String url = background;
        // The same URL as the last load (or the one loading now) needs nothing.
        if (TextUtils.equals(lastLoadedUrl, background)) {
            return;
        }
        // Loads only while the render view is portrait-sized (isExitPending).
        if (!isExitPending()) {
            return;
        }
        // Stored before the request, so a second call during the load is skipped. A failure clears
        // it so the next call tries again.
        lastLoadedUrl = url;
        FrescoImageLoader.getInstance().loadBitmap(url, new BaseBitmapDataSubscriber() {
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                lastLoadedUrl = null;
            }

            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (isFinishing()) {
                    return;
                }
                // Set in onDestroy, so a result that arrives late is dropped.
                if (imageLoadCancelled) {
                    return;
                }
                lastLoadedUrl = url;
                if (bitmap == null) {
                    return;
                }
                if (renderView != null) {
                    // The image pipeline may release its bitmap after this callback, so the render
                    // view gets a copy.
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                    renderView.setBackgroundImage(newBitmap);
                }
            }
        });
    }

    /**
     * Back and the cover's close button both end here. Each step below can stop the exit.
     */
    private void onExitRequested() {
        LinkManager manager = getLinkWatchManager();
        if (null != manager && manager.isLinking()) {
            boolean isFullScreen = isFullScreen();
            // In full screen a link cannot be left with back: a toast shows and nothing else
            // happens. In portrait, back leaves the link instead of the room.
            if (isFullScreen) {
                ToastUtils.showToast(this, R.string.aow);
                return;
            }
            getLinkViewsGroup().exitLink(true, null);
            return;
        }

        // A party room link, when there is one, is left first and ends this back press.
        if (proomLink.exitLink(true, null)) {
            return;
        }

        boolean canExit = true;
        if (playView != null) {
            canExit = playView.handleBackPressed(isFullScreen());
        }
        // With more than one feed and the cover hidden, the swipe guide is offered once, outside
        // background and full screen, and back goes no further.
        if (loadingView != null && !loadingView.isShown() && feedCount > 1 && playView != null) {
            if (playView.guideView != null && !playView.guideView.isShowing()) {
                if (!backgroundMode && !fullscreen) {
                    guideShown = true;
                    playView.guideView.show();
                    return;
                }
            }
        }
        // A partner deep link that has a way back shows the return entry, and the exit goes on.
        if (isFromDeepLink && BaseDeepLinkManager.isFromDeepLink() && !BaseDeepLinkManager.isBackHandled() && null != activityManager) {
            activityManager.show();
        }
        // The exit recommendation replaces leaving when it may show.
        if (canExit && canShowExitRecommend()) {
            canExit = false;
            showExitRecommend();
        }

        if (canExit) {
            if (entryMode == 6) {
                MainActivity.launchMainActivityMinisize(getActivity());
            } else {
                finish();
            }
        }
    }

    private boolean isRecommendIntervalElapsed() {
        long currentTimeMillis = System.currentTimeMillis();
        // The throttle allows at most one message per lastSelectedIndex seconds. With 3, a message
        // 2.5 s after the last one is held back, while one 3.1 s after it goes through and
        // restarts the interval.
        if (currentTimeMillis - lastClickTime > lastSelectedIndex * 1000) {
            lastClickTime = currentTimeMillis;
            return true;
        }
        return false;
    }

    private boolean canShowExitRecommend() {
        // The preference switch overrides every other check.
        if (PreferenceManager.isExitRecommendDisabled()) {
            return false;
        }
        // Needs a feed, the foreground, portrait, no guide shown yet and the manager's own
        // allowance.
        return liveFeed != null && !backgroundMode && !fullscreen && !guideShown && exitRecommendManager.canShow();
    }

    private void updatePlayViewInfo() {
        // Each must be ready: the loading state, a background URL from live_info, a play view and
        // audio mode (isLinkEnabled).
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
        runOnUiThread(() -> {
            // Checked again on the UI thread, since the play view may be gone by then.
            if (null == playView) {
                return;
            }
            playView.showAudioMode(audioLiveMode, backgroundUrl, avatarUrl, shareTitle);
        });

    }

    private boolean isSameRelateId() {
        // True when the feed shown is the room that liveRoomId names. resetPlayback clears
        // liveRoomId, so loading can start only after a new id is set.
        if (null != liveFeed && null != liveFeed.relateid && liveFeed.relateid.equals(liveRoomId)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSelfLinking() {
        LinkManager manager = getLinkWatchManager();
        // The watcher is linking when the link manager holds a slave link for their own uid.
        return manager != null && manager.getSlaveLink(UserUtilsLite.getUserId()) != null;
    }

    private boolean isProomLinking() {
        return proomLink.isLinking();
    }

    private void exitToMain() {
        // entryMode 6 came from the small window, so leaving goes back there instead of finishing.
        if (entryMode == 6) {
            MainActivity.launchMainActivityMinisize(getActivity());
        } else {
            getActivity().finish();
        }
    }

    private LiveStateBean getLiveState() {
        // Null unless the current mode's state bean is a valid LiveStateBean.
        if (modeDispatch == null || modeDispatch.getCurrentMode() == null) {
            return null;
        }
        BaseStateBean baseStateBean = modeDispatch.getCurrentMode().getStateBean();
        if (!(baseStateBean instanceof LiveStateBean)) {
            return null;
        }
        LiveStateBean liveStateBean = (LiveStateBean) baseStateBean;
        if (liveStateBean.isValid()) {
            return liveStateBean;
        }
        return null;

    }

    private TreeMap<String, String> buildJoinFromMap() {
        // Three sources, and the first match wins: a flow card, then the feed's fromWhere, then
        // the "from" extra. The result is null when none applies, and TreeMap keeps the keys
        // sorted.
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
            // Known sources map to fixed join names. An unknown source still sends "from" (and the
            // distance) but no join_from.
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
            // The distance is sent only when it is not zero.
            if (liveFeed != null && liveFeed.distance != 0) {
                joinMap.put("distance", "" + this.liveFeed.distance);
            }
            joinMap.put("from", fromSource);
            addTransType(joinMap);
            return joinMap;
        }
        return null;
    }

    private void initPlayView() {
        // The party room and layout flags are global and are set for every room, before the play
        // view reads them.
        boolean isProom = liveFeed != null && liveFeed.isPartyRoom();
        ProomStateGetter.getInstance().setPartyRoom(isProom);
        boolean isLayout = liveFeed != null && liveFeed.isPRLayout();
        ProomStateGetter.getInstance().setPRLayout(isLayout);
        // A play view that is already built is reused; only the room data is refreshed.
        if (playView != null) {
            refreshRoomData(true);
            return;
        }
        PlayView playView = new PlayView(getActivity());
        playView.setLinkWatchWrapper(linkWatchWrapper);
        playView.setLayoutManager(layoutManager);
        playView.setChatBean(chatBean);
        playView.setAutoPlay(autoPlay);

        // Inflation is asynchronous and the field is set only in onInflated. Until then playView
        // stays null, and the null checks elsewhere skip it.
        playView.inflateLayoutAsync(new PlayView.InitListener() {
            @Override
            public void onInflated() {

                // The screen finished during inflation, so the new view lets go of what it holds
                // and is dropped.
                if (isFinishing() || isActivityFinishing()) {
                    LivingLog.debug("asyncLayoutInflater", "ActivityFinish2");
                    playView.pauseAllEffects();
                    playView.releaseAudioCover();
                    playView.removeAllViews();
                    return;
                }
                WatchesListActivity.this.playView = playView;
                initPlayView2();
                refreshRoomData(true);
                LivingLog.debug("asyncLayoutInflater", "onInitFinish");
                // Red point tracking exists only outside xpack builds.
                if (!xpackBuildConfig.isXpack) {
                    redPointManager = new MyTaskRedPointManager(playView.controlView.getTaskView(), playView.controlView.getTaskRedPoint());
                    redPointManager.refresh(0);
                }

            }
        });
        // Runs right after the inflation starts, not after it ends.
        UserUtilsLite.setWatchingLiveId("");

    }

    /**
     * Called from initPlayView2. The group is set up as a watcher, not a publisher, with a 170 dp
     * offset, and its events come back through the listener below.
     */
    private void initMultiPk() {
        if (playView == null || playView.multiPkGroup == null) {
            return;
        }
        LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---WatchesListActivity initMultiPk");
        playView.multiPkGroup.setPublisher(false);
        playView.multiPkGroup.init(this, DisplayUtils.dip2px(170f));
        playView.multiPkGroup.bind(playView, this);
        playView.multiPkGroup.setPkGroupListener(new PkGroupListener() {
            @Override
            public void onResetFaceu() {
                if (faceuController != null) {
                    faceuController.resetWidget();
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
                    // The tips sit guardTipsOffset (80 dp) above the given top: a top of 500 px at
                    // density 3 gives 260 px.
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
                if (authorList != null && authorList.size() != 0) {
                    if (playView != null) {
                        if (playView.multipkGiftAuthorManager != null) {
                            playView.multipkGiftAuthorManager.setAuthors((AuchorBean) null, new MultipkGiftAuthorData(null, authorList, members, -1));
                        }
                    }
                }
            }

            @Override
            public void onPkPrivileges(HashMap<String, Boolean> privilegeMap) {
                // Missing or empty privileges leave the states as they are.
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
            public void onPkStateChanged(boolean playing) {
            }

            @Override
            public void onFaceuEffect(String tag) {
                if (faceuController != null) {
                    faceuController.setFaceUPath(tag);
                }
            }

            @Override
            public void onSwitchCamera() {
                // The camera preference is flipped before the switch so it matches the camera in
                // use.
                if (PreferenceManager.isFrontCamera()) {
                    PreferenceManager.setFrontCamera(false);
                } else {
                    PreferenceManager.setFrontCamera(true);
                }
                renderView.switchCamera();
            }

            @Override
            public LiveLayoutManager.LayoutType onChangeLayoutType(LiveLayoutManager.LayoutType type) {
                // Returns the type in force before the change so the caller can restore it.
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
                // While publishing, the link may quit on its own later, and the room cannot be
                // swiped away by the pager or by the play view's scroll.
                if (linkWatchWrapper != null) {
                    linkWatchWrapper.scheduleAutoQuit();
                }
                if (viewPager != null) {
                    viewPager.setCanScroll(false);
                }
                if (playView != null && playView.scrollController != null) {
                    playView.scrollController.setScrollEnabled(false);
                }
            }

            @Override
            public void onStopNormalPublish() {
                LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---WatchesListActivity onStopNormalPublish mLinkJoinChannelSuccess:" + linkWatchWrapper.linkJoinChannelSuccess + "，isLinkStoping:" + linkWatchWrapper.isLinkStopping);
                // Never joined: the room's own play is restored. Joined and not stopping: a new
                // link starts for the watcher's own uid. Stopping: the stop is left to finish.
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
                if (viewPager != null) {
                    viewPager.setCanScroll(true);
                }
                if (playView != null && playView.scrollController != null) {
                    playView.scrollController.setScrollEnabled(true);
                }
            }

            @Override
            public boolean isFullScreen() {
                return WatchesListActivity.this.isFullScreen();
            }

            @Override
            public void onResetVideoLayout() {
                if (renderView != null) {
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
                // Joins with the current stream values and a full-window rectangle.
                multiLinkManager.joinRoom(0, channel, sn, usign, getCurrentUid(), new Rect(0, 0, getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight()), false, false);
                //多人连麦加入房间

            }

            @Override
            public void onSetBackgroundColors(@NotNull int[] farColors, @NotNull float[] farWeight) {
                backgroundManager.setBackgroundColors(renderView, farColors, farWeight);
            }
        });
    }


    /** This screen never registers with its layout manager, so layout switches tell it nothing. */
    @Override
    public void onLayoutChanged(boolean placeVote) {
    }

    /**
     * The getters read the fields each time they are called, so the group gets the current stream
     * values even after a switch.
     */
    private void initProomLink() {
        if (playView.proomLinkGroup != null) {
            playView.proomLinkGroup.setRoomInfoListener(new ProomLinkGroup.ProomLinkRoomInfoListener() {
                @Override
                public void setCanScroll(boolean set) {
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
     * 300,000 ms is five minutes after going to the background. The task runs on the timer's
     * thread and switches the render view to audio only, unless the audio is disabled.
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
            timer.schedule(timerTask, 300000);
        }
    }

    private boolean hasCount() {
        // The chat throttle is on only for a positive interval.
        return lastSelectedIndex > 0;
    }

    private boolean isExitPending() {
        // Same as active: the render view has a portrait size.
        return active;
    }

    private boolean isExitRecommendShowing() {
        return getSupportFragmentManager().findFragmentByTag("ExitRecommendFragment") != null;
    }

    private boolean isSelfAuthor() {
        // False when the feed, its author or the uid is missing.
        if (liveFeed != null && liveFeed.author != null && liveFeed.author.getUid() != null) {
            return UserUtilsLite.getUserId().equals(liveFeed.author.getUid());
        }
        return false;
    }

    private void handleLinkDisconnect() {
        // Stops the link wrapper's link. If the manager still reports linking, the views are reset
        // as after a turn and the merged stream view is refreshed.
        LinkManager linkWatchManager = getLinkWatchManager();
        if (linkWatchManager == null) {
            return;
        }

        if (linkWatchWrapper != null) {
            LivingLog.i("updateSyncpullCompat", "收到切合流消息--主动关闭并且退出连麦");
            linkWatchWrapper.stopLink();
        }

        if (linkWatchManager == null || !linkWatchManager.isLinking()) {
            return;
        }
        onRotateFinished();
        if (playView != null) {
            playView.mergedStreamView.refresh(true);
            playView.setLinkState(false);
        }
    }

    private void resetState() {
        // A room start clears the last touch, so the first buffering gets the tip for no recent
        // touch.
        lastTouchTime = 0;
        initPlayView();
    }

    /**
     * Wiring for a newly inflated play view, run once per play view before refreshRoomData. The
     * order follows what each step needs, for example the link wrapper gets the face and link
     * layers before the layout manager and the "play view ready" call.
     */
    private void initPlayView2() {

        playView.setScrollController(viewPager);
        playView.setLoadingView(loadingView);
        playView.setLiveStateListener(liveStateListener);
        playView.setGameCallback(faceuGameManager);

        // The PK views are made here, before any PK sync can reach them.
        this.pkViewsGroup = playView.getPkViewsGroup();
        this.pkViewsGroup.initViews();
        linkWatchWrapper.attachViews(this.playView.faceuLayer, this.playView.linkLayer);
        playView.faceuLayer.setLiveFaceu(new ILiveFaceu() {
            @Override
            public void showRenderGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback) {

            }

            @Override
            public void playFaceuGift(GiftEffectModel giftEffectModel, int count) {

            }

            @Override
            public void playFaceuEffect(GiftEffectModel giftEffectModel, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback, int count) {

            }

            @Override
            public void cancelFaceu() {
                // Only cancel, path changes, path reads and render gifts do anything here; the
                // other face effect hooks are left empty on this screen.
                if (WatchesListActivity.this.faceuController != null) {
                    WatchesListActivity.this.faceuController.clearFaceU();
                }
            }

            @Override
            public void queueRenderGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback) {

            }

            @Override
            public boolean isFaceuPlaying() {
                return false;
            }

            @Override
            public void onFaceuChanged(String s) {
                if (WatchesListActivity.this.faceuController != null) {
                    WatchesListActivity.this.faceuController.setPendingPath(s);
                }
            }

            @Override
            public void clearGiftEffect(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback) {
            }

            @Override
            public void release() {

            }

            @Override
            public String getCurrentFaceuPath() {
                return WatchesListActivity.this.faceuController != null ? WatchesListActivity.this.faceuController.getFaceUPath() : null;
            }

            @Override
            public void handleItem(ItemData itemData) {
                // The watch screen has no face item panel.
            }

            @Override
            public void playRenderGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback) {
                showRenderGift(renderGiftInfo, effectAnimCallback, animCaptureCallback);
            }
        });

        this.linkWatchWrapper.setLayoutManager(this.layoutManager);
        playView.setSurfaceListener(new PlayView.onBackgroupToSurfaceListener() {
            @Override
            public void onSurfaceChanged(String dynamicWallpaperUrl, String url) {
                // No URL: the built-in background is shown and the video at item 0 is hidden. A
                // failed load does the same.
                if (TextUtils.isEmpty(url)) {
                    Bitmap bitmap = BitmapUtilsLite.decodeResource(WatchesListActivity.this, R.drawable.bq7);
                    if (bitmap != null && renderView != null) {
                        renderView.setBackgroundImage(bitmap);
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
                            // A copy is handed on, for the same reason as in loadBackgroundImage.
                            Bitmap b = Bitmap.createBitmap(bitmap);
                            renderView.setBackgroundImage(b);
                            renderView.setLiveVisibleByPos(0, false);
                        }
                    }
                }, "voice_background");
            }

            @Override
            public void onAudioModeChanged(boolean showSurface) {
                // Leaving audio mode removes the background and shows the video at item 0 again.
                if (renderView != null) {
                    renderView.setBackgroundImage(null);
                    renderView.removeBackgroundImage();
                    renderView.setLiveVisibleByPos(0, true);
                }
            }
        });

        playView.setCloseLiveListener(new PlayView.OnCloseLiveClickListener() {
            @Override
            public void onCloseClick() {
                // The link or the party room link may refuse the close.
                if (!linkWatchWrapper.canClose((String) null)) {
                    return;
                }
                if (proomLink.interceptClose(false, null)) {
                    return;
                }
                // The same guide-first rule as in onExitRequested.
                if (loadingView != null && !loadingView.isShown() && feedCount > 1 && playView != null && playView.guideView != null && !playView.guideView.isShowing() && !backgroundMode && !fullscreen) {
                    guideShown = true;
                    playView.guideView.show();
                } else {
                    if (canShowExitRecommend()) {
                        showExitRecommend();
                    } else {
                        // 回到 MainActivity
                        if (entryMode == 6) {
                            // Here entryMode 6 launches the plain main screen, whereas back
                            // launches its small-window form.
                            MainActivity.launchMainActivity(getActivity());
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }

            @Override
            public void onCloseLive(String fanGroupId) {
                if (!linkWatchWrapper.canClose(fanGroupId)) {
                    return;
                }
                if (proomLink.interceptClose(false, fanGroupId)) {
                    return;
                }
                // A fan group id is needed: the screen jumps to it and then finishes.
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

        // Prepared once, and not for private rooms or party rooms.
        if (!playView.guideView.hasShown() && !this.isPrivacy) {
            if (liveFeed == null || !liveFeed.isPRoom)
                playView.guideView.prepare();
        }

        if (rotateHelper != null && rotateHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            playView.onOrientationChanged(true);
            if (modeDispatch != null) {
                modeDispatch.setDeviceLandscape(true);
                modeDispatch.setLandscapeMode(true);
            }
        }

        LivingLog.d("dev-watch","=========playview init-----------------");
        // Inserted as child 1, ahead of the pager that parseIntent put at index 1, so the pager
        // now comes after it in child order.
        if (rootLayout != null)
            rootLayout.addView(playView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isLandscapeVideo) {
            if (modeDispatch != null) {
                modeDispatch.setLandscapeMode(true);
            }
            // A landscape stream forces landscape, or restores the saved orientation (see
            // refreshRotateState).
            refreshRotateState();
        } else if (backgroundPlay) {
            if (modeDispatch != null) {
                modeDispatch.setLandscapeMode(false);
            }
        }
        if (linkWatchWrapper != null)
            this.linkWatchWrapper.onPlayViewReady();

        // The comment bar comes from the screen's own layout. The pager ignores touches on it and
        // on the play view, so they do not start a swipe.
        inputView = (EditInputView) findViewById(R.id.aji);
        if (inputView != null) {
            this.viewPager.addIgnoredView(inputView);
            inputView.setViewPager(viewPager);
            inputView.setHandler(handler, null);
        }
        viewPager.addIgnoredView(playView);

        if (anchorBean != null)
            inputView.setRoomInfo(this.liveRoomId, anchorBean.uid, UserUtilsLite.getUserId(), liveFeed == null ? "" : liveFeed.publicroom);

        playView.setInputView(inputView);
        // Both keyboard callbacks below follow the same steps. lastKeyboardHeight starts at -1, so
        // the first report of "hidden, height 0" is ignored.
        inputView.setKeyBroadCallBack(new LiveRoomKeyBroadCallBack() {

            private int lastKeyboardHeight = -1;

            @Override
            public void OnSoftKeyboardStateChangedForOther(boolean isVisible, int realKeyboardHeight) {
                DialogDisturbWatcher.getInstance().setDisturbState(0, isVisible);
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
                        // In landscape the bar's 45 dp is taken off and the extra bar added: 800
                        // px at density 3 with no extra bar gives 665 px.
                        realKeyboardHeight = realKeyboardHeight - DisplayUtils.dip2px(45.0f) + inputHeight;
                    } else {
                        realKeyboardHeight = 0;
                    }
                }


                // Only a change in height moves the views.
                if (lastKeyboardHeight != realKeyboardHeight) {
                    lastKeyboardHeight = realKeyboardHeight;

                    if (playView != null) {
                        playView.keyboardNotifier.notifyKeyboard(isVisible ? "show" : "hide", 0, realKeyboardHeight);

                        //向上移动
                        playView.chatLayout.animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();

                        final int height = realKeyboardHeight;

                        // After sliding back down (height 0), the listener clears the input unless
                        // the screen is finishing.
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

                        playView.chatLayout.animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
                        if (playView.accessoryGroup != null && playView.accessoryGroup.views != null &&
                                playView.accessoryGroup.views.size() == 2) {
                            playView.accessoryGroup.views.get(0).animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
                            playView.accessoryGroup.views.get(1).animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
                        }

                        if (playView.accessoryGroup != null) {
                            playView.giftLayer.adjustForKeyboard(isVisible, realKeyboardHeight);
                        }

                        // The banner is hidden while the keyboard is up.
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
                        // Same landscape adjustment as in the other callback.
                        realKeyboardHeight = realKeyboardHeight - DisplayUtils.dip2px(45.0f) + inputHeight;
                    } else {
                        realKeyboardHeight = 0;
                    }
                }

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

                        playView.chatLayout.animate().translationY(-realKeyboardHeight).setInterpolator(new InterJ()).setDuration(300).start();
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
                // Switching accounts is blocked during the watcher's own link, a party room link
                // or a multi-PK link.
                if (!isSelfLinking() && !isProomLinking() && !isMultiPkRunning()) {
                    AccountSwitchActivity.startAsDialog(getActivity(), true);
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
     * Restarts the sync pull and resets the room's state and mode in place, keeping the room:
     * refreshRoomData(false) neither reconnects the chat nor saves history.
     */
    private void resetPlayState() {
        if (playView == null) {
            return;
        }
        MultiSyncPull.Companion.getInstance().stopSync();
        MultiSyncPull.Companion.getInstance().startSync();
        playView.resetLiveState(liveRoomId);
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
        // A current layout places the video itself; without one the video fills the window.
        if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
            layoutManager.getCurrentLayout().refreshLayout();
        } else {
            renderView.setViewLayout(0, new Rect(0, 0, this.getWindow().getDecorView().getWidth(), this.getWindow().getDecorView().getHeight()));
        }

        loadBackgroundImage();
    }

    private void refreshRotateState() {
        if (this.rotateHelper != null) {
            if (isLandscapeVideo) {
                // A landscape stream with the full-screen layout showing goes back to the saved
                // orientation; otherwise it forces landscape and saves the current orientation.
                // Portrait streams restore.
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

    private void stopLive() {
        // Stops item 0 and leaves the link with the current uid and sn.
        if (renderView != null) {
            renderView.stopLive(0);
        }
        linkWatchWrapper.release(isDestroyed);
        linkWatchWrapper.leaveLink(getCurrentUid(), sn);
    }

    private void reportWatchTime() {
        // Runs once per room, and only after a render start set the snapshot.
        if (hasReportedWatchTime || elapsedTimeSnapshot <= 0) {
            return;
        }
        // Elapsed seconds, rounded down: 95,400 ms gives 95.
        long duration = (SystemClock.elapsedRealtime() - elapsedTimeSnapshot) / 1000;
        String author_uid = "";
        if (liveFeed != null && liveFeed.author != null && liveFeed.author.getUid() != null)
            author_uid = liveFeed.author.getUid();

        String publicRoomId = "";
        String pageType = "";
        // Only party rooms get a page type, so only they send this event, but the flag is set
        // either way.
        if (ProomStateGetter.getInstance().isProom()) {
            publicRoomId = liveFeed.publicroom;
            pageType = "dylayout";
        }

        boolean isPublicRoom = liveFeed != null && TextUtils.equals(liveFeed.fromWhere, "publicroom");
        if (!TextUtils.isEmpty(pageType)) {
            String tjdot = liveFeed != null ? liveFeed.tjdot : "";
            EventAgentWrapper.onProomWatchTimeEvent(BaseApplication.getContext(), fromSource, leaveTime / 1000, duration, liveRoomId, tag, tagPosition, author_uid, currentPosition, pageType, isPublicRoom, publicRoomId, "", tjdot);
        }
        hasReportedWatchTime = true;
    }
    private LiveFeed emptyLiveFeed = new LiveFeed();
    private boolean isSecretChecked;
    private LiveFeed defaultFeed = new LiveFeed();
    public String enterFrom;
    private int watchMode;


    private void recordWatchTime() {
        // 记录统计
        long duration;
        LivingLog.d("living_watch_time_event", "watchTimeRecorded: " + isPlayerReady + " mVideoStartTime:" + enterTimeMs + ", currPosition:" + currentPosition);
        // Party rooms report through reportWatchTime. Other rooms report once per render, while
        // isPlayerReady is still false.
        if (liveFeed != null && liveFeed.isPRoom) {
            reportWatchTime();
        } else if (!isPlayerReady && enterTimeMs > 0) {
            long livingTime = SystemClock.elapsedRealtime();
            // For example, a start at 10,000 and a stop at 75,500 elapsed ms gives 65 s.
            duration = (livingTime - enterTimeMs) / 1000;
            String uid = "";
            if (liveFeed != null && liveFeed.author != null && liveFeed.author.getUid() != null) {
                uid = liveFeed.author.getUid();
            }
            String traceId = liveFeed != null ? liveFeed.tjdot : "";
            String tagData = ExploreTagManager.getInstance().getNameByRank(tag);
            // 直播间观看时长统计
            EventAgentWrapper.onLivingWatchTimeEvent(BaseApplication.getContext(), fromSource,
                    lastWallTime / 1000, duration, liveRoomId, tag, tagPosition,
                    uid, currentPosition, tagData, traceId);
            // 标记已经记录了时长。
            isPlayerReady = true;
        }
    }

    private void unsubscribeMultiSyncTopics() {
        // Drops every topic of this room, then starts the sync again.
        MultiSyncPull.Companion.getInstance().unsubscribe("link_pk", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("link_pk_topic", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("link", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("link_mic", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("h5_wan", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("room_notice", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("activity_icon", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("activity_icon_new", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("stream", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("lottery_v2", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("room_h5", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("imageOccupy", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().startSync();
    }

    private void clearLinkState() {
        linkWatchWrapper.clear();
    }

    public void resetLinkState() {
        // Clears the merged-stream flag and its saved sn, lays the play view out in portrait and
        // passes the flag to the link wrapper.
        isDestroyed = false;
        backupSn = "";
        updateLayout(false, 0);
        if (linkWatchWrapper != null) {
            linkWatchWrapper.setDestroyed(isDestroyed);
        }
    }

    /**
     * Runs when a finish view takes over. fullscreen is set before resetPlayback so that the reset
     * does not show the loading cover again.
     */
    public void prepareForRotation() {
        if (rotateHelper != null && rotateHelper.isLandscape()) {
            playView.onOrientationChanged(true);
            playView.setLayoutVisible(false);
            if (viewPager != null) {
                viewPager.setCanScroll(false);
            }
            for (int i = 0; i < loadingViewArray.size(); ++i) {
                LiveLoadingView loadingView = loadingViewArray.valueAt(i);
                if (loadingView != null) {
                    loadingView.onRotate();
                }
            }
        }
        // The caption dialog is closed without a state check, since this may run after the state
        // was saved.
        DialogFragment captionFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("CaptionFragment");
        if (captionFragment != null) {
            captionFragment.dismissAllowingStateLoss();
        }
        if (linkWatchWrapper != null) {
            linkWatchWrapper.onRotate();
        }
        if (viewPager != null) {
            viewPager.setLocked(true);
        }
        if (actionButton != null) {
            actionButton.setVisibility(View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.hide();
        }

        fullscreen = true;
        resetPlayback();
    }

    public LinkViewsGroup getLinkViewsGroup() {
        return playView.getLinkViewsGroup();
    }

    public int getSlideIndex() {
        return entryMode;
    }

    public long getWatchDurationSeconds() {
        // Seconds since the render start while the time is not yet recorded; 0 after recording or
        // before any start.
        if (!isPlayerReady && enterTimeMs > 0) {
            return (SystemClock.elapsedRealtime() - enterTimeMs) / 1000;
        }
        return 0;
    }

    public boolean isActivityFinishing() {
        if (getActivity() == null)
            return false;
        return getActivity().isFinishing();
    }

    public boolean isCaptionShowing() {
        return getSupportFragmentManager().findFragmentByTag("CaptionFragment") != null;
    }

    public boolean isGameLive() {
        if (this.liveFeed == null) {
            return false;
        }
        return this.liveFeed.isGame();
    }

    public boolean isPRoomLive() {
        if (this.liveFeed == null) {
            return false;
        }
        return this.liveFeed.isPRoom;
    }

    /**
     * Pre-schedules the streams around the current feed: up to 6 from it onwards, wrapping to the
     * start of the list, and up to 5 before it, wrapping to the end. With 10 feeds at position 7:
     * forwards 7, 8, 9, then 0, 1, 2; backwards 6 down to 2. At position 2: forwards 2 to 7;
     * backwards 1, 0, then 9, 8, 7.
     */
    void preScheduleFeeds() {
        if (feedCount == 0 || feedList == null) {
            return;
        }
        // A run that is already going makes this call return.
        if (isPreScheduling.get()) {
            return;
        }
        isPreScheduling.set(true);
        // Watchers who are not logged in are scheduled as uid "0".
        String uid = UserUtilsLite.isLogin() ? UserUtilsLite.getUserId() : "0";
        String scheduleChannel = !TextUtils.isEmpty(channel) ? channel : "live_bralefen_v2";
        HttpUtilsLite.isNetworkConnected(BaseApplication.getContext());
        int position = currentPosition;
        int end = position + 6;
        int idx;

        for (idx = position; idx < end && idx < feedCount; ++idx) {
            LiveFeed feed = feedList.get(idx);
            if (feed != null && feed.relay != null) {
                QHVCPreSchedule.schedulePreDoscheduling(0, feed.getSn(), scheduleChannel, uid,
                        feed.relay.getUsign());
            }
        }
        // wrap around to the start of the list for the remainder
        for (int wrapIdx = 0; wrapIdx < end - idx && wrapIdx < feedCount; ++wrapIdx) {
            LiveFeed feedx = feedList.get(wrapIdx);
            if (feedx != null && feedx.relay != null) {
                QHVCPreSchedule.schedulePreDoscheduling(0, feedx.getSn(), scheduleChannel, uid,
                        feedx.relay.getUsign());
            }
        }
        int back;
        for (back = position - 1; back > position - 6 && back >= 0; --back) {
            LiveFeed feedx = feedList.get(back);
            if (feedx != null && feedx.relay != null) {
                QHVCPreSchedule.schedulePreDoscheduling(0, feedx.getSn(), scheduleChannel, uid,
                        feedx.relay.getUsign());
            }
        }

        // Takes from the end of the list what the backward walk missed. The bound is feedCount - 1
        // minus the missing count, 5 - (position - 1 - back); at position 2, back stops at -1, so
        // 3 are missing.
        for (int tailIdx = feedCount - 1; tailIdx > feedCount - 1 + position - back - 6 && tailIdx >= 0; --tailIdx) {
            LiveFeed feedx = feedList.get(tailIdx);
            if (feedx != null && feedx.relay != null) {
                QHVCPreSchedule.schedulePreDoscheduling(0, feedx.getSn(), scheduleChannel, uid,
                        feedx.relay.getUsign());
            }
        }

        isPreScheduling.set(false);
    }

    @Override
    public boolean isPublicRoom() {
        return this.isPRoomLive();
    }

    void attachMultiPkGroup() {
        if (this.playView != null) {
            MultiPkGroup multiPkGroup = this.playView.multiPkGroup;
            if (multiPkGroup != null) {
                multiPkGroup.setRenderView(renderView);
            }
        }
    }

    public void refreshLinkWatch() {
        linkWatchWrapper.refresh();
    }

    void setupLinkPkManager() {
        // The PK manager is made first and then handed to the play view.
        linkWatchWrapper.initLinkPk();
        LinkPkManager lp = linkWatchWrapper.getPkManager();
        if (this.playView != null) {
            playView.setLinkPkManager(lp);
        }
    }

    /**
     * Ends the current room's playback and clears the per-room state before another room starts or
     * the screen ends. Watch time is recorded first, while isPlayerReady still says whether it was
     * already recorded.
     */
    public void resetPlayback() {
        recordWatchTime();
        retryCount = 0;
        isPlayerReady = false;
        hasReportedWatchTime = false;
        hasStarted.set(true);
        backgroundMode = false;
        if (dataSupport != null) {
            dataSupport.cancelTasks();
        }
        if (chatPushSupport != null) {
            chatPushSupport.unregisterBus();
            chatPushSupport.resetRoom();
        }
        MultiSyncPull.Companion.getInstance().stopSync();
        if (ogreController != null) {
            ogreController.reset();
        }
        finishLive(0);
        // With the ids cleared, isSameRelateId is false until the next room sets liveRoomId.
        liveRoomId = "";
        usign = "";
        channel = "";
        isBackgroundShown = false;
        ActivityUtils.roomId = "";
        ActivityUtils.roomTag = "";

        if (linkWatchWrapper != null) {
            linkWatchWrapper.resetLinkState();
        }

        if (playView != null && playView.multiPkGroup != null) {
            playView.multiPkGroup.reset();
        }
        atomicFlag.set(false);
        if (chatPushSupport != null) {
            chatPushSupport.setPushPaused(atomicFlag.get());
        }
        if (renderView != null) {
            renderView.stopMounts();
        }
        if (handler != null) {
            // Drops every pending message and runnable: timers, 1031 and 1010, and the sync
            // dialog. The next room posts its own.
            handler.removeCallbacksAndMessages(null);
        }
        onRoomIdChanged("");
        // The cover shows again unless in full screen.
        if (loadingView != null && !fullscreen) {
            loadingView.show();
        }
        if (playView != null) {
            clearLinkState();
            // liveRoomId was already cleared above, so onLiveFinished receives an empty id.
            playView.onLiveFinished(liveRoomId);
        }

        if (watchTaskManager != null) {
            watchTaskManager.stopWatchTask();
        }
        FansGroupDialogFragment.dismissAll(this);
        RemindDialogFragment.dismissAll(getSupportFragmentManager());
        if (seiManager != null) {
            seiManager.clear();
        }
        if (modeDispatch != null) {
            modeDispatch.setActive(false);
        }
        if (inputView != null) {
            inputView.reset();
        }
        isLandscapeVideo = false;
        // The exit event goes out once per tagged entry, because pendingTag is cleared after
        // sending.
        if (tagPosition > 0 && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(pendingTag)) {
            long ts = System.currentTimeMillis();
            String r = String.valueOf(ts);
            EventAgentWrapper.onLiveFromExitEvent(this, r, tagUserId, tagRelateId, tagListPosition, String.valueOf(tagPosition), tag, "android", pendingTag);
            pendingTag = "";
        }

        WatchEventHelper.getInstance().clear();
        LivingLog.d("WatchesActivity", "stopFragment...");
        LogManagerLite.getInstance().log("WatchesActivity", "stopFragment");

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        seiBean = null;
        isSecretChecked = false;
        isLoadingLock.set(false);
    }

    @Override
    public boolean isIndoorGameLive() {
        if (this.liveFeed == null) {
            return false;
        }
        return this.liveFeed.isGame() && !this.liveFeed.isOutdoors();
    }

    public void removeSecretLiveView() {
        if (secretLiveView != null && rootLayout != null) {
            rootLayout.removeView(secretLiveView);
            secretLiveView = null;
        }
    }

    public void releaseVideoPlayer() {
        // The reset, and in addition the audio cover is released and the pager unlocked.
        resetPlayback();
        if (playView != null) {
            playView.releaseAudioCover();
        }

        if (viewPager != null) {
            viewPager.setLocked(false);
        }
    }

    @Override
    public boolean isLandscape() {
        if (rotateHelper != null) {
            return rotateHelper.isLandscape();
        }
        return false;
    }

    /**
     * Opens the main screen and posts the small-window info. A public room shows its name, or a
     * fixed name when it has none; any other room shows the anchor's verified name.
     */
    public void minimizeWatchWindow() {
        MainActivity.launchMainActivity(this);

        String user = liveFeed.publicroominfo == null ? "" : liveFeed.publicroominfo.prname;
        boolean pRoom = liveFeed.isPRoom;
        if (pRoom) {
            if (TextUtils.isEmpty(user)) {
                user = "公共房";
            }
        } else {
            user = anchorBean.getVerifiedName();
        }
        MinisizeWatchInfo info = new MinisizeWatchInfo(anchorBean.getAvatarM(), user, liveFeed.title, 1);
        EventBusManager.getInstance().getDefaultBus().post(info);
        PreferenceManager.setMinisizeLiveId("");
        // Entry mode 1 stays set after minimizing; the small window's own states set 6.
        setEntryMode(1);
    }

    @Override
    public void releaseFaceu() {
        if (faceuController != null) {
            faceuController.release();
        }
    }

    @Override
    public void refreshLiveState() {
        if (playView == null) {
            return;
        }

        if (modeDispatch != null && modeDispatch.getCurrentMode() != null) {
            BaseStateBean bean = modeDispatch.getCurrentMode().getStateBean();
            if (bean instanceof LiveStateBean) {
                ((LiveStateBean) bean).setNeedRefresh(true);
            }
        }
        playView.updateLiveState();
    }

    @Override
    /** Whether the next page of rooms is being loaded. */
    public boolean isLoading() {
        return isLoadingLock.get();
    }

    /** The number of people watching the current room, as its feed reports. */
    public long getWatcherCount() {
        return liveFeed != null ? liveFeed.watches : 0L;
    }

    /**
     * Called before finish() when another screen takes over: backToMain relaunches the main
     * screen from finish(), otherwise nothing is opened behind.
     */
    public void prepareFinish(boolean backToMain) {
        detached = false;
        currentStatus = backToMain ? 1 : 0;
    }

    public void requestExit() {
        exitToMain();
    }

    @Override
    public void finish() {
        // The in-room flags are cleared first, so other screens see the room as left.
        isActivityCreated = false;
        AppEnvLite.setInLiveRoom(false);
        VirtualLiveManager.setCurrentRoomId("");

        // An account switch opens tab 0 of the main screen; prepareFinish(true) opens it with no
        // bundle.
        if (detached) {
            Bundle params = new Bundle();
            params.putString("tab_index", String.valueOf(0));
            MainActivity.startWithBundle(getActivity(), params);
        } else if (currentStatus == 1) {
            MainActivity.startWithBundle(getActivity(), null);
        }

        // super.finish() runs before the release, so playback stops while the screen is already
        // finishing.
        super.finish();
        releaseVideoPlayer();

        if (playView != null) {
            playView.destroyView();
        }

        if (secretLiveView != null) {
            secretLiveView.release();
        }

        if (chatPushSupport != null) {
            chatPushSupport.release();
        }

        if (this.seiManager != null) {
            this.seiManager.setDispatchSei((SeiManager.DispatchSei) null);
            this.seiManager = null;
        }
        MultiSyncPull.Companion.getInstance().stopSync();
        LashouSubscriptManager.getInstance().clear();
        QRCodeUtil.getInstance().release();
    }

    @Override
    public AuchorBean getAuchorBean() {
        return anchorBean;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public void refreshPlayView() {
        if (playView == null) {
            return;
        }
        playView.refresh();
    }
        private String backgroundImagePath;
        private String mSdkPath;
        private String loginedChannel;
        private int mVideoWidth = 0;
        private int mVideoHeight = 0;
        private String real_name;

        /**
         * Every handler message lands here on the UI thread, and nothing runs once the screen is
         * finishing.
         */
        @Override
        public void handleMessage(Message msg) {
            String relateId;
            BaseFeed baseFeed;
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                // 33 freezes the room as paused: the feed is marked paused, and outside full
                // screen the loading shows and swiping is turned off.
                case 33:
                    if (this.liveFeed != null) {
                        this.liveFeed.setPause(true);
                    }
                    if (this.loadingView != null && !this.fullscreen) {
                        this.loadingView.showLoading();
                        if (this.viewPager != null) {
                            this.viewPager.setScrollEnabled(false);
                        }
                        break;
                    }
                    break;
                // 34 undoes 33 and also hides the cover's button.
                case 34:
                    if (this.liveFeed != null) {
                        this.liveFeed.setPause(false);
                    }
                    if (this.loadingView != null) {
                        this.loadingView.hideLoading();
                    }
                    if (this.viewPager != null) {
                        this.viewPager.setScrollEnabled(true);
                    }
                    this.actionButton.setVisibility(View.INVISIBLE);
                    break;
                // 101: obj is the comment text, arg1 its type and arg2 the hot-word value to pass
                // on.
                case 101:
                    String sn = (String) msg.obj;
                    sendComment(this.liveRoomId, this.anchorBean.getUid(), sn, msg.arg1, "", msg.arg2);
                    break;
                // 104 shows the controls, makes the window full screen again in landscape and
                // tells the mode.
                case 104:
                    if (playView != null) {
                        playView.showControls(isPlayerReady());
                    }
                    if (isFullScreen()) {
                        DisplayUtils.setFullScreen(getActivity(), true);
                    }
                    if (this.modeDispatch.getCurrentMode() != null) {
                        this.modeDispatch.getCurrentMode().onControlsShown();
                        break;
                    }
                    break;
                // 105 hides the controls (passing whether the video is landscape) and tells the
                // mode.
                case 105:
                    if (this.playView != null) {
                        this.playView.hideControls(this.isLandscapeVideo);
                    }
                    if (this.modeDispatch.getCurrentMode() != null) {
                        this.modeDispatch.getCurrentMode().onControlsHidden();
                        break;
                    }
                    break;
                // 111: arg1 is the item position and obj its id, empty when null; both go to the
                // mode.
                case 111:
                    int pos = msg.arg1;
                    String pid = (String) msg.obj;
                    if (TextUtils.isEmpty(pid)) {
                        pid = "";
                    }
                    if (this.modeDispatch.getCurrentMode() != null) {
                        this.modeDispatch.getCurrentMode().selectItem(pos, pid);
                        break;
                    }
                    break;
                // 161, sent 4 s after a room refresh: party rooms refresh their views, and other
                // rooms refresh the mode view.
                case 161:
                    if (this.liveFeed != null && this.liveFeed.isPRoom && this.playView != null) {
                        playView.refreshPRoom();
                        break;
                    } else {
                        if (modeDispatch != null && this.playView != null) {
                            this.playView.updateMode(modeDispatch.getMode());
                            break;
                        }
                    }
                    break;
                // 1009, sent five minutes after a VIP anchor's room opened, shows the VIP dialog.
                case 1009:
                    if (this.playView != null) {
                        this.playView.showVipDialog(this.liveRoomId, this.currentVip);
                        break;
                    }
                    break;
                case MSG_AUTO_SWITCH:
                    LivingLog.debug("WatchesActivity", "CREATE_INIT..." + this.liveRoomId + " THIS = " + this);
                    resetState();
                    break;
                // 1011 adds the notice tip to the chat outside party rooms, unless the build turns
                // notice tips off.
                case 1011:
                    if (!xpackBuildConfig.disableNoticeTip && this.liveFeed != null && !this.liveFeed.isPRoom) {
                        if (this.modeDispatch != null && this.modeDispatch.getCurrentMode() != null) {
                            this.modeDispatch.getCurrentMode().addChatTip(ChatLocalTips.createNoticeTip(StringUtils.getString(R.string.live_notice_tip, new Object[0])), 1, "");
                        }
                        // Repeat the notice every five minutes.
                        this.handler.sendEmptyMessageDelayed(1011, 300000L);
                        break;
                    }
                    break;
                // 1012 turns the render helper on; it is sent at once on a first enter.
                case 1012:
                    if (this.playView != null) {
                        this.playView.renderHelper.setEnabled(true);
                        break;
                    }
                    break;
                case MSG_SHOW_LOADING:
                    // Rendering restarts only when sn, the channel and the usign are all
                    // non-empty. Otherwise the message does nothing.
                    if (!TextUtils.isEmpty(this.sn) && !TextUtils.isEmpty(this.channel) && !TextUtils.isEmpty(this.usign)) {
                        onRenderStart(true);
                        break;
                    }
                    break;
                // 3001, posted 5 s after a landscape video was laid out in portrait, counts only
                // if the turn was not counted already and the room is still the same.
                case 3001:
                    relateId = (String) msg.obj;
                    if (relateId != null && !this.skipOrientationStat && (baseFeed = this.liveFeed) != null && relateId.equals(baseFeed.relateid)) {
                        EventAgentWrapper.onEvent(this, "vertical_horizontal");
                        break;
                    }
                    break;
                // 3003 (after 3 min) and 3004 (after 10 min) load anchor data for normal lives;
                // 3004 does nothing while the caption shows.
                case 3003:
                    if (isNormalLive()) {
                        this.dataSupport.loadAnchorInfo(this.anchorBean.getUid());
                        break;
                    }
                    break;
                case 3004:
                    if (isNormalLive() && !isCaptionShowing()) {
                        this.dataSupport.loadAnchorExtra(this.anchorBean.getUid());
                        break;
                    }
                    break;
                case 9001:
                    LivingLog.info("wzt-igift", "MSG_FACEU_ERROR");
                    if (faceuController != null) {
                        faceuController.release();
                        break;
                    }
                    break;
                // Only the info code from the 2001 path starts the room's playback work.
                case 11001:
                    if (msg.arg1 == 2001) {
                        LivingLog.info("WatchesActivity", "\u5f00\u59cb\u64ad\u653e");
                        if (this.viewPager != null) {
                            this.viewPager.setScrollEnabled(true);
                        }
                        // A locked private room starts its countdown and goes no further: no watch
                        // task, no mode start and no debug info.
                        if (secretLiveView != null) {
                            secretLiveView.startCountdown();
                            if (this.secretLiveView.isLocked()) {
                                return;
                            }
                        }
                        if (watchTaskManager != null) {
                            // This assumes liveFeed is non-null whenever watchTaskManager is set,
                            // because tjdot is read without a check.
                            watchTaskManager.startWatchTask(this.liveRoomId, this.subTag, this.liveFeed.tjdot);
                        }
                        if (this.modeDispatch != null && this.modeDispatch.getCurrentMode() != null) {
                            this.modeDispatch.getCurrentMode().onPlayStarted();
                        }
                        if (DebugInfoManager.isEnabled()) {
                            // renderView is used without a null check, so this relies on the
                            // renderer existing once playback has started.
                            this.renderView.getMediaInformation();
                            break;
                        }
                    }
                    break;
                // 11002 follows a render error and stops the stream with code 2.
                case 11002:
                    finishLive(2);
                    break;
                // 11003 keeps the video size and applies it with the last resetSize.
                case 11003:
                    this.mVideoWidth = msg.arg1;
                    this.mVideoHeight = msg.arg2;
                    setViewVideoSize(this.mVideoWidth, this.mVideoHeight, this.isActivityReady);
                    if (DebugInfoManager.isEnabled() && this.debugLookView != null) {
                        this.debugLookView.setVideoSize(this.mVideoWidth, this.mVideoHeight);
                        break;
                    }
                    break;
                // 17748 ends the relay pause of the chat push.
                case 17748:
                    this.atomicFlag.set(false);
                    if (chatPushSupport != null) {
                        chatPushSupport.setPushPaused(this.atomicFlag.get());
                        break;
                    }
                    break;
                // 21001 restores the loading view of every page, 1 s after they were hidden by a
                // pause or a load.
                case 21001:
                    for (int i = 0; i < this.loadingViewArray.size(); i++) {
                        LiveLoadingView loadingView = this.loadingViewArray.valueAt(i);
                        if (loadingView != null) {
                            loadingView.restore();
                        }
                    }
                    break;
                // 44004, sent after the contribution delay, refreshes the mode.
                case 44004:
                    if (this.modeDispatch != null && this.modeDispatch.getCurrentMode() != null) {
                        this.modeDispatch.getCurrentMode().refresh();
                        break;
                    }
                    break;
            }
        }

        @Override
        public boolean isBackgroundMode() {
            return this.backgroundMode;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (isFinishing()) {
                return;
            }
            // After request 2001 returns RESULT_OK, multi-sync state is reset before the play
            // restarts, and then the live info, the feed info and the mode are reloaded.
            if (requestCode == 2001 && resultCode == RESULT_OK) {
                PlayView playView = this.playView;
                if (playView != null) {
                    MultiSyncPull.Companion.getInstance().startSync();
                    playView.restartPlay(this.isLandscapeVideo);
                    this.dataSupport.requestLiveRoomConfig(this.liveRoomId, this.anchorBean.getUid());
                    this.dataSupport.requestFeedInfo(this.liveRoomId, false);
                    ModeDispatch modeDispatch = this.modeDispatch;
                    if (modeDispatch != null) {
                        modeDispatch.reload();
                    }
                }
            }
            // Each picker result goes to its own handler with the result code and the data.
            if (requestCode == 10001) {
                onProomResult(resultCode, data);
            }
            if (requestCode == 10002) {
                applyPickedBackground(resultCode, data);
            }
            if (requestCode == 10003) {
                applyLiveStateResult(resultCode, data);
            }
            if (requestCode == 10006) {
                applyPickedAvatar(resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressed() {
            onExitRequested();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if (this.playView != null) {
                this.playView.onConfigurationChanged(newConfig);
            }
            // While switching is refused (link, recording, full screen, exit recommendation, busy
            // link views), the turn only updates the rotate helper.
            if (!checkCanSwitchRoom()) {
                tellRotateHelper(newConfig);
                return;
            }
            LivingLog.debug("wzt-watch", "onConfigurationChanged, new Orientation:" + newConfig.orientation + ", watcesView:" + this.playView);
            LivingLog.debug("wzt-zego", "onConfigurationChanged, new Orientation:" + newConfig.orientation + ", watcesView:" + this.playView);
            if (this.rotateHelper != null && this.rotateHelper.isOrientationChanged(newConfig)) {
                EventBusManager.getInstance().getBus().post(new WatchesListOrientationChanged());
                if (this.viewPager != null) {
                    this.viewPager.setLandscape(this.rotateHelper.isLandscape());
                }
                PlayView playView = this.playView;
                if (playView != null) {
                    playView.onOrientationChanged(this.rotateHelper.isLandscape());
                }
                if (this.modeDispatch != null) {
                    this.modeDispatch.onOrientationChanged(this.rotateHelper.isLandscape());
                }
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WatchesListActivity.this.linkWatchWrapper.relayoutLayout(true, true);
                    }
                });
                IVideoRenderViewInterface iVideoRenderViewInterface = this.renderView;
                if (iVideoRenderViewInterface != null) {
                    iVideoRenderViewInterface.stopMounts();
                }
                if (this.popupWindow != null) {
                    this.popupWindow.dismiss();
                }
                if (this.rotateHelper.isLandscape()) {
                    for (int i = 0; i < this.loadingViewArray.size(); i++) {
                        LiveLoadingView loadingView = this.loadingViewArray.valueAt(i);
                        if (loadingView != null) {
                            loadingView.setShowing(false);
                        }
                    }
                } else {
                    // Back in portrait, the loading views come back after 1 s.
                    this.handler.sendEmptyMessageDelayed(21001, 1000L);
                }
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LinkManager linkManager = WatchesListActivity.this.getLinkWatchManager();
                        if (linkManager != null) {
                            linkManager.onOrientationChanged();
                        }
                    }
                });
            }
            // This counts a landscape video that is being watched in portrait.
            if (this.isLandscapeVideo && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                EventAgentWrapper.onEvent(this, "vertical_horizontal");
                this.skipOrientationStat = true;
            }
            // A pending rotation count is dropped because the turn was just handled.
            this.handler.removeMessages(3001);
            LinkWatchManager linkWatchWrapper = getLinkWatchManager();
            // A link outside games is laid out again for the new screen.
            if (linkWatchWrapper != null && linkWatchWrapper.isLinking() && !isGameLive()) {
                linkWatchWrapper.updateLayout(isFullScreen(), this.isLandscapeVideo);
            }
            tellRotateHelper(newConfig);
        }

        /**
         * The turn has taken effect: the rotate helper settles the orientation it asked for and
         * compares the next configuration with this one (isOrientationChanged above reads it first).
         */
        private void tellRotateHelper(Configuration newConfig) {
            if (rotateHelper != null) {
                rotateHelper.onConfigurationChanged(newConfig);
            }
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first, so a background image that arrives late is dropped.
        imageLoadCancelled = true;
        LivingLog.d("asyncLayoutInflater", "Activity onDestroy");

        if (faceuGameManager != null) {
            faceuGameManager.release();
        }
        MultiSyncPull.Companion.getInstance().stopSync();

        LashouSubscriptManager.getInstance().clear();
        QRCodeUtil.getInstance().clear();
        GiftExtraTitleManager.getInstance().clear();
        NobleInvisibleHelper.getInstance().dismissDialog();
        if (linkWatchWrapper != null) {
            linkWatchWrapper.destroy();
        }
        MultiSyncPull.Companion.getInstance().removeSyncListener(this);
        unbindLivePlayerService();
        cancelTimer();

        WatchAuthorInfoCache.getInstance().clear();
        NetworkStateManager.getInstance().removeListener(this);
        FansGroupManager.getInstance().destroy();
        NobleIdGlobalState.removeListener(this);
        isActivityCreated = false;
        AppEnvLite.setInLiveRoom(false);
        // The helper stops its sensor and lets go of the activity.
        if (rotateHelper != null) {
            rotateHelper.release();
            rotateHelper = null;
        }
        finishLive(0);
        GiftThumbnailManager.getInstance().clear();
        ChatMessageLossManager.reset();
        linkWatchWrapper.release(true);
        if (faceuController != null) {
            faceuController.release();
        }
        if (ogreController != null) {
            ogreController.release();
        }
        if (layoutManager != null) {
            layoutManager.setLayoutChangeListener((LiveLayoutManager.LayoutChangeListener) null);
        }
        if (secretLiveView != null) {
            secretLiveView.setCallBack((SecretLiveView.PrivacyLiveCallBack) null);
            secretLiveView.release();
            secretLiveView = null;
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        if (viewPager != null) {
            viewPager.setPageChangeListener(null);
        }
        if (renderView != null) {
            renderView.setRenderListener(null);
            renderView.setMountsListener(null);
        }
        if (dataSupport != null) {
            dataSupport.release();
        }
        // The modes let their room go while the play view still holds its layout manager (a party
        // room lays the video out again as it leaves).
        if (modeDispatch != null) {
            modeDispatch.release();
        }

        if (playView != null) {
            playView.setRenderView((IVideoRenderViewInterface) null);
            playView.setLiveStateListener((PlayView.OnLiveStateListener) null);
            playView.setLinkFlowListener((LinkFlowListener) null);
            playView.setLayoutManager((LiveLayoutManager) null);
            playView.destroyView();
            playView = null;
        }

        // Listeners and the adapter are nulled so late callbacks find nothing to act on.
        rootLayout = null;
        privacyCallback = null;
        videoRenderListener = null;
        pageChangeListener = null;
        liveStateListener = null;
        // The pager lets go of the adapter before the field is nulled.
        if (viewPager != null) {
            viewPager.setPagerAdapter((PagerAdapter) null);
        }

        pagerAdapter = null;

        EventBusManager.getInstance().getEventBus().post(new CheckinEvent(1));
        if (inputView != null) {
            inputView.release();
            inputView.setKeyBroadCallBack((LiveRoomKeyBroadCallBack) null);
            inputView = null;
        }
        LaShouBaseManager.getInstance().destroy();
        LaShouNoticeManager.getInstance().destroy();

        if (maixuManager != null) {
            maixuManager.stopPolling();
            maixuManager.release();
        }

        if (chatPushSupport != null) {
            chatPushSupport.setListener((ChatPushSupport.ChatPushSupportListener) null);
            chatPushSupport.release();
            chatPushSupport = null;
        }

        // The layout listener was added to the render view, so it is removed only when the render
        // view is a View.
        if (renderView instanceof View) {
            ((View) renderView).removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }

        renderView = null;
        WorldRedPackageManager.getInstance().setListener("", (WorldRedPackageManager.OnLiveWorldRedPacketListener) null);
        ScreenShotListenManager.getInstance().release();
        StorePraiseManager.clear();
        ProomStateGetter.getInstance().setPublicRoom(false);
        PartyRoomOrderManager.Companion.getInstance().setLinkStatusGetter((WatchesLinkStatusGetter) null);
        if (redPointManager != null) {
            redPointManager.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(final ChangeUserBean reason) {
        if (isFinishing()) {
            return;
        }
        if (UserUtilsLite.isLogin()) {
            AtomicBoolean pushActive = new AtomicBoolean(false);
            if (PushDataManager.getInstance().hasUnread()) {
                pushActive.set(true);
            }
            if (reason != null) {
                setSwitching(reason.isSwitchAccount);
            }
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // The hidden message types are read again from the preferences.
                    CommentAreaBlockManager.getInstance().reload();
                    // During an account switch the whole room state is reset; otherwise only the
                    // panels refresh.
                    if (detached) {
                        resetPlayState();
                    } else {
                        if (playView != null && playView.userPanel != null) {
                            if (pushActive.get()) {
                                playView.userPanel.setHasNewMessage(true);
                            }
                            playView.userPanel.refresh();
                        }
                        if (playView != null) {
                            playView.onUserChanged();
                        }

                        if (redPointManager != null) {
                            redPointManager.refresh(0);
                        }
                    }
                    // The watch task is restarted so it runs for the new user.
                    if (watchTaskManager != null) {
                        watchTaskManager.release();
                        String tjdot = "";
                        if (liveFeed != null) {
                            tjdot = liveFeed.tjdot;
                        }
                        watchTaskManager.startWatchTask(liveRoomId, subTag, tjdot);
                    }
                    if (TextUtils.equals(fromSource, Events.VideoFrom.FOCUSES.name()) && viewPager != null) {
                        viewPager.setLocked(false);
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharelinkColseLinkBean bean) {
        LivingLog.i("EventBus-CihperParse","222222---收到暗号跳转关闭连麦通知");
        if(bean != null){
            if(ProomStateGetter.getInstance().isPublicRoom()){
                LivingLog.i("EventBus-CihperParse","3333---当前为公共房");
                if(playView != null && playView.proomLinkGroup != null && playView.proomLinkGroup.isLinked()){
                    LivingLog.i("EventBus-CihperParse","44444---自己是上麦状态---关麦");
                    playView.proomLinkGroup.closeLink();
                }
            }
            else{
                LivingLog.i("EventBus-CihperParse","55555---当前为普通直播间");
                LivingLog.i("EventBus-CihperParse","6666666---自己是上麦状态---关麦");
                handleLinkDisconnect();
            }
        }
    }

    /**
     * Sets up what onDestroy takes down: the created flag and in-room state, the rotate helper,
     * the layout listener, the room root with its comment bar, the feed list and pager from the
     * intent, then the first page starts (showLoadingDelayed: 1031, then 1010 builds the play view).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityCreated = true;
        AppEnvLite.setInLiveRoom(true);
        setContentView(R.layout.watches_list);
        // The close button over the paused cover is the screen's own (not the play view's): the
        // first frame may hide it before the play view is built.
        actionButton = (Button) findViewById(R.id.bvw);
        actionButton.setOnClickListener(v -> onBackPressed());
        rotateHelper = new ActivityRotateHelper(this);
        // As the child-mode screen: a layout is current before the play view binds its views.
        layoutManager.setLayoutChangeListener(this);
        layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
        // The stream may start (1031) before the play view is built: it plays on the engine's main screen.
        linkWatchWrapper.setLayoutManager(layoutManager);
        linkWatchWrapper.setTargetSurface(VideoRenderEngine.INSTANCE.getMainScreen());
        // parseIntent has already finished the screen when it returns false, so nothing else is
        // registered.
        if (!parseIntent(getIntent())) {
            return;
        }
        NobleIdGlobalState.setListener(this);
        NetworkStateManager.getInstance().addObserver(this);
        // The first page starts as onNewIntent starts a new one: its stream (1031), then 1010 builds the play view.
        showLoadingDelayed(0, 0);
    }

    /** The screen's @Subscribe handlers take the room's bus events. */
    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new room always starts in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (renderView != null) {
            renderView.setInBackground(false);
        }
        // A private room is dropped entirely, together with its check view.
        if (isPrivacy) {
            feedList.clear();
            removeSecretLiveView();
        }
        LiveFeed liveFeed = intent.getParcelableExtra("focusinfo");
        if (liveFeed == null) {
            return;
        }
        clearFeedRelation();
        // The event is sent for the room being left, before releaseVideoPlayer clears its id.
        EventAgentWrapper.onLivePlayEvent(this, fromSource, liveRoomId, anchorBean == null?"":anchorBean.uid, UserUtilsLite.getUserId(), currentPosition, background, AppEnvLite.getEnterSource());
        releaseVideoPlayer();

        this.liveFeed = liveFeed;
        liveRoomId = liveFeed.relateid;
        background = intent.getStringExtra("background");
        anchorBean = liveFeed.author;
        sn = liveFeed.getSn();
        isPrivacy = liveFeed.isPrivacy();
        int position = 0;
        tag = intent.getStringExtra("tag");
        tagPosition = intent.getIntExtra("tagposition", 0);
        transType = intent.getStringExtra("trans_type");

        if (watchesPagerManager == null) {
            watchesPagerManager = WatchesPagerManager.getInstance();
        }

        if (playView != null) {
            playView.setFeedTag(tag);
        }
        watchesLoadMore = createLoadMore(tag);
        List<LiveFeed> list = watchesPagerManager.getFeedList(tag);

        fromSource = intent.getStringExtra("from");
        if (rotateHelper != null) {
            rotateHelper.resetOrientation();
        }
        subTag = intent.getStringExtra("subtag");
        // A private room needs a login: without one, the login screen opens and this screen
        // finishes.
        if (isPrivacy) {
            if (!UserUtilsLite.isLogin()) {
                jumpToLogin();
                finish();
                return;
            }
            feedList.clear();
            feedList.add(liveFeed);
        } else {
            // The tag's list replaces the pager's list and takes its position from the intent.
            // Without a list, only this feed is shown.
            if (list != null && list.size() > 0) {
                feedList.clear();
                feedList.addAll(list);
                position = intent.getIntExtra("position", 0);
                currentPosition = position;
            }else{
                feedList.clear();
                feedList.add(0, liveFeed);
                currentPosition = 0;
            }
        }
        feedCount = feedList.size();

        // A single feed cannot be swiped.
        if (feedCount <= 1) {
            if (viewPager != null) {
                viewPager.setScrollEnabled(false);
            }
        } else {
            if (viewPager != null) {
                viewPager.setScrollEnabled(true);
            }
        }

        // The cached page views belong to the old list, so both stores are cleared before the
        // adapter rebuilds.
        loadingViewQueue.clear();
        loadingViewArray.clear();

        if (loadingView != null) {
            loadingView.setBackgroundUrl(background);
            loadingView.setLoadingText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ax0));
        }

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        // A private room only posts 1010; its rendering starts when the privacy check passes.
        if (isPrivacy) {
            scheduleAutoSwitch(0);
        } else {
            if (viewPager != null) {
                // pager page index is offset by one from the feed position
                currentPage = position + 1;
                // Without a list the room loads after 500 ms. With one, the page-selected path
                // (load-more, scroll report, room switch) runs at once.
                if (list == null || list.size() == 0) {
                    viewPager.setCurrentPage(currentPage, false);
                    showLoadingDelayed(500, 0);
                } else {
                    viewPager.setCurrentPage(currentPage, false);
                    pageChangeListener.onPageSelected(currentPage);
                }
            }
        }

        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
            if (rotateHelper != null && !rotateHelper.isLandscape()) {
                handler.sendEmptyMessageDelayed(21001, 1000);
            }
        }
        loadBackgroundImage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playView != null) {
            // Effects pause while the screen is not in front.
            playView.suspendEffects();
        }

        CommentKeyboardPauseEvent event = new CommentKeyboardPauseEvent();
        // Type 1 tells the comment keyboard that the screen paused.
        event.type = 1;
        EventBusManager.getInstance().getEventBus().post(event);
        ScreenShotListenManager.getInstance().stopListen();
        if(modeDispatch != null && modeDispatch.getCurrentMode() != null) {
            modeDispatch.getCurrentMode().onPause();
        }
    }

    @Override
    public void onPlayerError(String url, int state, long time) {
        WarningReportService.Companion.reportPlayerError(liveRoomId, url, state, time);
    }

    @Override
    public void onPlayerFirstFrameTimeout(String url) {
        WarningReportService.Companion.reportFirstFrameTimeout(liveRoomId, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playView != null) {
            playView.onResume();
        }

        // Screenshots are listened for only outside full screen.
        if (!fullscreen) {
            ScreenShotListenManager.getInstance().startListen();
        }

        if(modeDispatch != null && modeDispatch.getCurrentMode() != null) {
            modeDispatch.getCurrentMode().onResume();
        }
        // Back in the foreground, the audio mode timer and the service binding end and audio mode
        // is turned off; failures are logged and ignored.
        try {
            cancelTimer();
            unbindLivePlayerService();
            if (proomLink.isAudioMode()) {
                renderView.setAudioMode(false);
            }
        } catch (Throwable e) {
            LivingLog.e("WatchesActivity", "stopService", e);
        }
        TreasureBoxManager.getInstance().getTreasureBoxData();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (renderView != null) {
            renderView.onResume();
        }
        if (ogreController != null) {
            ogreController.resume();
        }
        EventAgentWrapper.onPagestart(getActivity(), WatchesListActivity.class.getName());
        // The foreground state is restored for rooms that are not private, or are hidden.
        if (!isPrivacy || hidden) {
            if (playView != null) {
                playView.setBackgroundState(false, false);
            }
            if (renderView != null) {
                renderView.setInBackground(false);
            }

            // Only a return from the background in portrait resumes a link: the party room link,
            // the multi-PK link while it is linking, or else the link wrapper.
            if (backgroundMode && !fullscreen) {
                if (liveFeed.isPRoom) {
                    proomLink.resumeLink(backgroundMode);
                } else {
                    if (playView != null && playView.multiPkGroup != null && playView.multiPkGroup.isLinking()) {
                        playView.multiPkGroup.resume(this);
                    } else {
                        linkWatchWrapper.onStart();
                    }
                }
            }
            if (playView != null) {
                playView.showAfterStart();
            }
        }
        // Cleared only after the checks above have read it.
        backgroundMode = false;
        MyWalletCache.getInstance().refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving without finishing: on Android O and later the player service is bound with the
        // shown name, and audio mode rooms start the five-minute timer. Failures are logged.
        if (!isFinishing()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String userName = anchorBean.getVerifiedName();
                    if (liveFeed.isPRoom) {
                        TextUtils.isEmpty(liveFeed.publicroominfo.prname);
                        userName = liveFeed.publicroominfo.prname;
                    }
                    Intent msgIntent = new Intent(AppEnvLite.getContext(), LivePlayerService.class);
                    msgIntent.putExtra(LivePlayerService.KEY_NAME, userName);
                    LivingLog.d("xchen_service", "watchesActivity onStop");
                    isLinkWatching = bindService(msgIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                if (proomLink.isAudioMode()) {
                    startAudioModeTimer();
                }
            } catch (Throwable e) {
                Log.e("WatchesActivity", "startForegroundService", e);
            }
        }

        ScreenShotListenManager.getInstance().stopListen();

        if (playView != null) {
            playView.suspendSession();
        }

        // Set before the background state calls so they see it.
        backgroundMode = true;
        if (!isPrivacy || hidden) {
            if (renderView != null) {
                renderView.setInBackground(true);
            }

            if (playView != null) {
                playView.setBackgroundState(backgroundMode, false);
            }
        }
        // The link may quit on its own while in the background.
        if (linkWatchWrapper != null) {
            linkWatchWrapper.scheduleAutoQuit();
        }
        proomLink.pauseLink();

        if (playView != null && playView.multiPkGroup != null) {
            playView.multiPkGroup.pause();
        }

        if (renderView != null) {
            renderView.onPause();
        }
    }

    private static final String TAG = "WatchesActivity";
    private int pendingAction;
    private boolean pageActive;

    @Override
    public String getRoomId() {
        return liveRoomId;
    }

    private void setPlayViewEnabled(boolean enabled) {
        if (playView != null) {
            playView.setInteractionState(enabled);
        }
    }

    private void showGuardTips(String content) {
        // Shown only for a plain, visible room: no living mode, no block, no loading or cover, a
        // normal feed and the UI shown.
        if (isLivingMode()
                || modeDispatch == null
                || modeDispatch.isBlocked()
                || playView == null
                || playView.isLoading()
                || playView.isCovered()
                || liveFeed == null
                || liveFeed.isSpecial()
                || playView.isUiHidden()) {
            return;
        }

        int[] location = playView.getVideoBounds();
        if (location == null) {
            return;
        }

        if (guardTipsView == null) {
            guardTipsView = new GuardTipsView(this);
        }
        guardTipsView.setTipText(content);
        int width = guardTipsView.getTipWidth();
        int height = guardTipsView.getTipHeight();
        // Centred on the given x, and placed a tip height below y less 4 dp. For example, an x of
        // 540 with a width of 300 gives 390.
        int x = location[0] - width / 2;
        int y = location[1] + height - DisplayUtils.dpToPx(4.0f);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(guardTipsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    guardTipsView = null;
                }
            });
        }

        // A second call while the tip shows closes it; otherwise it shows and closes itself after
        // 5 s. The dismiss listener nulls both fields, so the next call builds new ones.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(playView, Gravity.LEFT | Gravity.TOP, x, y);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }, 5000);
        }
    }

    private boolean isDynamicFrom(String from){
        if(from == null){
            return false;
        }
        return TextUtils.equals(from, Events.VideoFrom.NEARBY_DYNAMICS.name()) ||
                TextUtils.equals(from, "home_me")||
                TextUtils.equals(from, Events.VideoFrom.HOT_DYNAMIC.name());
    }

    @Override
    public boolean isPendingLoad() {
        return isLayoutPending;
    }

    @Override
    public void onLiveClosed() {
        FansGroupDialogFragment.dismissDialog(this);

        if (modeDispatch != null) {
            modeDispatch.onLiveClosed();
        }
    }

    @Override
    public void notifyServerRoomStart() {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int responseCode, String msg, JSONObject errorResponse) {
                LivingLog.e("dev_user", "notify server  fail：" + msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                LivingLog.e("dev_user", "notify server  success!!!");
            }
        };

        // A POST of the room id and the user id; the result is only logged.
        HttpRequest<JSONObject> httpRequest = new JsonRequest(1, HttpConstant.LASHOU.NOTIFY_SERVER, listener);
        httpRequest.addPostParameter("rid", liveRoomId);
        httpRequest.addPostParameter("uid", UserUtilsLite.getUserId());
        HttpClient.addRequest(httpRequest);
    }

    @Override
    public LianmaiPkManager getLianmaiPkManager() {
        if (playView == null) {
            return null;
        }
        return playView.getPkViewsGroup();
    }

    @Override
    public String getSignature() {
        return usign;
    }

    @Override
    public boolean isLinkEnabled() {
        return this.audioLiveMode;
    }

    public LinkWatchManager getLinkWatchManager() {
        return linkWatchWrapper.getLinkManager();
    }

    @Override
    public boolean isPlayerReady() {
        return isLandscapeVideo;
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
    public String getLiveId() {
        return liveRoomId;
    }

    /** The room's boss club manager (the play view's), which the boss club pages over the room read. */
    @Override
    public BossClubManager getBossClubManager() {
        return playView != null ? playView.bossClubManager : null;
    }

    @Override
    public String getAnchorUid() {
        return anchorBean == null ? null : anchorBean.getUid();
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public boolean isLandStream() {
        return isLandscapeVideo;
    }

    @Override
    public boolean isMultiLinking() {
        return playView != null && playView.multiPkGroup != null && playView.multiPkGroup.isLinking();
    }

    @Override
    public void updateSync(String liveId, String sync, long version) {
        if (TextUtils.isEmpty(liveId) || TextUtils.isEmpty(sync)) {
            return;
        }
        MultiSyncPull.Companion.getInstance().updateSyncKey(sync, liveId, version);
    }

    /** The noble badge state changed: the room's views show the new one. */
    @Override
    public void onStateChanged() {
        if (playView != null) {
            playView.refresh();
        }
    }

    /** The watching (logged-in) user's own id, the one that joins a link. */
    @Override
    public String getWatcherUid() {
        return UserUtilsLite.getUserId();
    }

    @Override
    public String getLinkId() {
        LinkManager manager = getLinkWatchManager();
        // The link manager's live id when it has one, otherwise this room's.
        return manager != null && !TextUtils.isEmpty(manager.getLiveId()) ? manager.getLiveId() : liveRoomId;
    }

    /** The room's chat room is the live room itself. */
    @Override
    public String getChatRoomId() {
        return liveRoomId;
    }

    @Override
    public boolean isSpeaking() {
        // Speaking needs a link, publishing and an open mic.
        return isLinkWatching && linkPublishing && !linkMicMuted;
    }

    @Override
    public boolean isCameraOn() {
        return linkCameraOn;
    }

    @Override
    public boolean isLinkReady() {
        return isPlayerReady;
    }

    @Override
    public boolean isLinkVisible() {
        return linkVisible;
    }

    @Override
    public boolean isLinkActive() {
        // A link counts only while it is also enabled.
        return isLinkWatching && linkEnabled;
    }

    @Override
    public boolean isMuted() {
        return isAudioDisabled;
    }

    @Override
    public boolean isHostLinking() {
        LinkManager manager = getLinkWatchManager();
        return manager != null && manager.isLinking();
    }

    @Override
    public void setLinkViewShown(boolean show) {
        linkVisible = show;
        if (playView != null && playView.linkLayer != null) {
            playView.linkLayer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setMicMuted(boolean mute) {
        linkMicMuted = mute;
    }

    @Override
    public void setSpeakerEnabled(boolean enable) {
        // The speaker switch sets the render mute and the flag that the audio mode timer checks.
        isAudioDisabled = !enable;
        if (renderView != null) {
            renderView.setMute(!enable);
        }
    }

    @Override
    public void setCameraEnabled(boolean enable) {
        linkCameraOn = enable;
    }

    @Override
    public void onLinkMessage(String action, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(this, message);
        }
    }

    @Override
    public void onLinkJoined(String linkId, String userId, long joinChannelTime) {
        isLinkWatching = true;
        showLinkLoading(false);
    }

    @Override
    public void onLinkDisconnected() {
        isLinkWatching = false;
        showLinkLoading(false);
    }

    @Override
    public void onLinkRequestCancel() {
        showLinkLoading(false);
    }

    /** A paused link shows the loading view until it goes on. */
    @Override
    public void setLinkPaused(boolean paused) {
        showLinkLoading(paused);
    }

    @Override
    public void onLinkConnected() {
        isLinkWatching = true;
        showLinkLoading(false);
    }

    @Override
    public void hideLinkView() {
        setLinkViewShown(false);
    }

    /** The link's video widget: a size change lays the room's views out again. */
    @Override
    public LiveWidgetListener getLiveWidgetListener() {
        // A new listener each call: info goes to the room's render listener, and size changes lay
        // the room out again.
        return new LiveWidgetListener() {
            @Override
            public void onInfo(int what, long extra) {
                LivingLog.d("dev-watch", "link widget info " + what + " " + extra);
                if (videoRenderListener != null) {
                    videoRenderListener.onInfo(what, extra);
                }
            }

            @Override
            public void onFirstFrameAvailable(String uid, String sn, RenderItemInfo.RenderType renderType) {
                // The anchor's stream is the main video (item 0); a linked guest's is another item.
                if (videoRenderListener != null) {
                    videoRenderListener.onFirstFrameAvailable(uid, TextUtils.equals(uid, getAnchorUid()) ? 0 : 1, sn, renderType);
                }
            }

            @Override
            public void onSizeChanged(int width, int height) {
                updateLayout();
            }
        };
    }

    @Override
    public void setLinkPreviewing(boolean previewing) {
        linkCameraOn = previewing;
    }

    @Override
    public void onLinkChannelChanged() {
        // The link state is read again from the link manager, then the room is laid out.
        isLinkWatching = isHostLinking();
        updateLayout();
    }

    @Override
    public void onLinkChannelLeft(QHLiveCloudEngineEventHandler.RtcStats stats) {
        isLinkWatching = false;
        // Leaving the channel is treated like the end of a call for the multi-link group.
        onRtcStats(stats);
    }

    /** Game and public rooms never switch to the combined stream (as onSyncData checks too). */
    @Override
    public boolean isCompatExempt() {
        return isGameLive() || isPRoomLive();
    }

    /** A room that already plays the link as one combined stream has nothing to switch to. */
    @Override
    public boolean isCompatIgnored() {
        return linkSnMode;
    }

    @Override
    public void setLinkSn(boolean linkSn) {
        linkSnMode = linkSn;
    }

    @Override
    public void onPkStatusChanged() {
        if (playView != null) {
            playView.updateLiveState();
        }
    }

    @Override
    public void setPublishing(boolean publishing) {
        linkPublishing = publishing;
    }

    @Override
    public void onLinkExited() {
        isLinkWatching = false;
        setLinkViewShown(false);
        showLinkLoading(false);
    }

    @Override
    public boolean isHardDecoding() {
        return PreferenceManagerLite.isHardDecoding();
    }

    @Override
    public void setLinking(boolean linking) {
        isLinkWatching = linking;
    }

    /** The host of the watched room: its anchor. */
    @Override
    public String getHostUid() {
        return getAnchorUid();
    }

    @Override
    public boolean isPkRunning() {
        return pkViewsGroup != null && pkViewsGroup.isPkShowing();
    }

    @Override
    public void setLinkEnabled(boolean enable) {
        linkEnabled = enable;
    }

    @Override
    public void showLinkLoading(boolean show) {
        // Without a loading view (its page is not built yet) nothing is shown.
        if (loadingView == null) {
            return;
        }
        if (show) {
            loadingView.showLoading(true);
        } else {
            loadingView.hideLoading();
        }
    }

    @Override
    public boolean checkCanSwitchRoom() {
        // Refusals because of a link or a recording explain themselves with a toast; full screen,
        // the exit recommendation and busy link views refuse without one.
        LinkManager linkWatchManager = getLinkWatchManager();
        if (linkWatchManager != null && linkWatchManager.isLinking() == true) {
            ToastUtils.showRes(this, R.string.link_switch_forbidden);
            return false;
        }
        if (playView != null && playView.isRecorderActive()) {
            ToastUtils.showRes(this, R.string.play_switch_forbidden);
            return false;
        }
        if (fullscreen) {
            return false;
        }
        if (isExitRecommendShowing()) {
            return false;
        }
        return playView == null || getLinkViewsGroup() == null || !getLinkViewsGroup().isBusy();
    }

    @Override
    public boolean hasLinkPermission() {
        return isGameLive();
    }

    @Override
    public void onRotateFinished() {
        // After a turn the link pauses and redraws, and the live state becomes inactive and
        // unmuted, with its bottom actions and rich-user entry hidden.
        if (playView != null) {
            linkWatchWrapper.pause();
            LinkWatchManager linkWatchManager = getLinkWatchManager();
            if (linkWatchManager != null) {
                linkWatchManager.refreshView();
            }

            if (modeDispatch != null && modeDispatch.getCurrentHolder() != null) {
                BaseStateBean bean = modeDispatch.getCurrentHolder().getBean();
                if (bean instanceof LiveStateBean) {
                    LiveStateBean liveState = (LiveStateBean) bean;
                    liveState.setActive(false);
                    liveState.setMuted(false);

                    if (playView.bottomActionManager != null) {
                        playView.bottomActionManager.setActionVisible(false);
                    }
                    if (playView.tuhaoEnterView != null) {
                        playView.setTuhaoVisible(false);
                    }
                    if (playView.giftView != null) {
                        playView.giftView.setCurrentState(liveState.getGiftPlatform());
                    }
                }
            }
        }
    }

    @Override
    public void onMountsStop() {
        if (renderView != null) {
            renderView.stopMounts();
        }
    }

    private void finishLive(int errorCode) {
        // The UI part goes to the UI thread, while here the stream stops with the given code.
        // Codes used: 0 reset, 1 live over, 2 render error, 3 H5 screen, 4 privacy refused, 5
        // stream change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLiveUi();
            }
        });

        if (renderView != null) {
            renderView.stopLive(errorCode);
        }

        if (watchTaskManager != null) {
            watchTaskManager.stopWatchTask();
        }
    }

    private void scheduleAutoSwitch(int delayMs) {
        // Only 1010 is posted, and the loading start time is stamped for the time-to-play figure.
        if (isSameRelateId()) {
            lastActionTime = System.currentTimeMillis();
            handler.removeMessages(MSG_AUTO_SWITCH);
            handler.sendEmptyMessageDelayed(MSG_AUTO_SWITCH, delayMs);
        }
    }

    private boolean validateAvatarSize(String path) {
        final int MAX_WIDTH = 512;
        final int MAX_HEIGHT = 512;
        Point size = BitmapUtilsLite.getImageSize(path);
        // Compares the pixel area, not each side: 512 x 512 is 262,144, so 600 x 400 (240,000)
        // passes and 600 x 500 (300,000) fails with a toast.
        if ((size.x * size.y) > (MAX_WIDTH * MAX_HEIGHT)) {
            ToastUtils.show(AppEnvLite.getContext(), "图片不得超过 " + MAX_WIDTH + " *" + MAX_HEIGHT + "尺寸，请重新选择～");
            return false;
        }
        return true;
    }

    /** The channel's next page for the guess-you-like dialog's channel tab: the pager's own load-more. */
    @Override
    public WatchesListLoadMoreParams getChannelParams() {
        return watchesLoadMore == null ? null : watchesLoadMore.getParams();
    }

    private WatchesListLoadMore createLoadMore(String from) {
        WatchesListLoadMoreManager manager = WatchesListLoadMoreManager.INSTANCE;
        // The params for the tag are taken and removed, so each set builds one loader only.
        WatchesListLoadMoreParams param = manager.getParams(from);
        manager.removeParams(from);
        return manager.createLoadMore(param);
    }

    private boolean isExploreNearby(String from) {
        if (from == null) {
            return false;
        }
        return TextUtils.equals(from, Events.VideoFrom.EXPLORE_LOCAL_NEARBY.name()) ||
                TextUtils.equals(from, Events.VideoFrom.EXPLORE_LOCAL_NEARBY_NEW.name()) ||
                TextUtils.equals(from, Events.VideoFrom.EXPLORE_LOCAL_NEARBY_HOT.name());
    }

    @Override
    public String getCurrentUid() {
        // The anchor's uid first, then the logged-in user's, otherwise "0".
        if (this.anchorBean != null && !TextUtils.isEmpty(anchorBean.getUid())) {
            return anchorBean.getUid();
        }

        if (UserUtilsLite.isLogin()) {
            return UserUtilsLite.getUserId();
        }

        return "0";
    }

    private void onRoomIdChanged(String newRoomId) {
        // While the throttle interval is unset (-1), a non-empty id clears the last send time.
        if (lastSelectedIndex == -1 && !TextUtils.isEmpty(newRoomId)) {
            lastClickTime = 0;
        }
    }

    @Override
    public void setRotateEnabled(boolean flag) {
        if (rotateHelper != null) {
            rotateHelper.setRotateEnabled(flag);
        }
    }

    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, WatchesListActivity.class);
        // Brings an existing watch screen to the front instead of making a new one; no room extras
        // are added.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(intent);
    }

    /**
     * 1010 builds or refreshes the play view for the current room (resetState).
     */
    private static final int MSG_AUTO_SWITCH = 1010;

    /**
     * 1031 starts rendering once sn, channel and usign are all set.
     */
    private static final int MSG_SHOW_LOADING = 1031;

    private void onProomResult(int requestCode, Intent data) {
        // The first parameter holds the result code. A new name from the party room page renames
        // the room in the live state.
        if (requestCode == Activity.RESULT_OK && data != null) {
            LiveStateBean liveController = getLiveState();
            if (liveController == null) {
                return;
            }
            liveController.updatePRoomName(data.getStringExtra("proom_nickname"));
        }
    }

    /**
     * Removes the current feed from the pager and moves to a neighbour, but only when more than
     * one feed remains and no refresh was asked for. Otherwise the current feed's finish view is
     * shown in place.
     */
    private void onRoomChanged(boolean refresh) {
        // With a single feed, removing it would leave an empty pager, so that case falls through
        // to the same room's finish view.
        if(feedCount > 1 && !refresh){
            // The removal is guarded: a position past the end of the list removes nothing.
            int listSize = feedList.size();
            if(listSize > currentPosition) {
                feedList.remove(currentPosition);
            }
            feedCount = feedList.size();
            pagerAdapter.notifyDataSetChanged();

            // Dragged up (1): the previous feed is taken. Dragged down (2): the same index now
            // holds the next feed, so it is selected again. Idle (0): the index stays. For
            // example, at 4 of 6 feeds, direction 1 shows feed 3 and direction 2 shows the old
            // feed 5, now at index 4.
            if (scrollDirection == 1) {
                currentPosition--;
            } else if (scrollDirection == 2) {
                onPageSelectedIndex(currentPosition);
            }
            currentPage = currentPosition + 1;
            viewPager.setCurrentItem(currentPage, false);
        } else {
            showFinishView(liveFeed.relateid, liveFeed, anchorBean, true);
        }
    }

    public void setEntryMode(int val) {
        entryMode = val;
        MinisizeWatchManager.getInstance().getState().setEntryMode(val);
    }

    private void onPageSelectedIndex(int position) {
        // Every new room starts in portrait, with the cover button shown and the old room fully
        // released.
        if (rotateHelper != null) {
            rotateHelper.resetOrientation();
        }
        if (null != actionButton) {
            actionButton.setVisibility(View.VISIBLE);
        }

        if (!rotateHelper.isLandscape()) {
            handler.sendEmptyMessageDelayed(21001, 1000);
        }

        clearFeedRelation();
        releaseVideoPlayer();

        if (playView != null) {
            playView.controller.setShown(true);
            playView.setCoverVisible(false);
        }

        // The page view at this feed position becomes the loading view; it is null if the pager
        // has not built it yet.
        loadingView = loadingViewArray.get(position);
        if (playView != null) {
            playView.setLoadingView(loadingView);
        }

        if (liveFeed != null && !TextUtils.isEmpty(fromSource)
                && fromSource.equals(Events.VideoFrom.EXPLORE_LOCAL_NEARBY.name())) {
            EventAgentWrapper.slideLivingroom(getActivity(), liveFeed.distance, liveFeed.relateid);
        }

        // An empty list or an index past its end keeps the previous feed and shows its finish view
        // instead of switching.
        if (feedCount != 0 && position < feedList.size()) {
            currentPosition = position;
            liveFeed = feedList.get(position);
            // Analytics and pre-scheduling are best-effort; their failures are swallowed so the
            // switch goes on.
            try{
                if("TOPIC".equals(fromSource) && !TextUtils.isEmpty(tag) && tag.contains("super_tag_")
                        && liveFeed!=null && liveFeed.author!=null){
                    EventAgentWrapper.superTagLiveClick(getActivity(), tag, ((BaseFeed)liveFeed).relateid, liveFeed.author.getUid(), false);
                }
            }catch (Exception e){}
            try{
                preScheduleFeeds();
            }catch (Exception e){}

            EventAgentWrapper.onEvent(this, "slide_change_room");
            if (liveFeed != null) {
                liveRoomId = liveFeed.relateid;
                background = liveFeed.image;
                anchorBean = liveFeed.author;
                sn = liveFeed.getSn();

                Relay relay = liveFeed.relay;
                if (relay != null) {
                    channel = relay.channel;
                    usign = relay.getUsign();
                }

                // Rooms that the preference marks as no-slide turn swiping off.
                if(anchorBean != null && PreferenceManager.isSlideDisabled(anchorBean.uid, liveRoomId)){
                    if(viewPager != null){
                        viewPager.setSlideEnabled(false);
                    }
                }

                // Rendering starts at once (1031) and the play view refresh follows after 800 ms
                // (1010).
                showLoadingDelayed(800, 0);
                LivingLog.d(TAG, "onPageSelected");
                LogManagerLite.getInstance().log(TAG, "onPageSelected " + anchorBean);
            }

            // The rotation count belonged to the previous room.
            skipOrientationStat = false;
            handler.removeMessages(3001);
            loadBackgroundImage();
        } else {
            showFinishView(liveFeed.relateid, liveFeed, anchorBean, true);
        }
    }

    private void tryLoadMore(int page) {
        LivingLog.d(TAG, "tryLoadMore,position:" + page + ",count:" + feedCount + ",loadMore:" + watchesLoadMore);
        // Loads when the pager index comes within 3 of the feed count: with 10 feeds, from page 7
        // on. The result arrives later, and a finishing screen drops it.
        if (watchesLoadMore != null && watchesLoadMore.hasMore() && page >= feedCount - 3) {
            watchesLoadMore.loadMore(result -> {
                result.fold(failure -> {
                            LivingLog.d(TAG, "tryLoadMore failed class:" + watchesLoadMore + ",failure:" + failure);
                            return null;
                        },
                        success -> {
                            if (!isFinishing()) {
                                addLoadedFeeds(success);
                            }
                            return null;
                        });
                return null;
            });
        }
    }

    @Override
    public boolean isMultiPkRunning() {
        return playView != null && playView.multiPkGroup != null && playView.multiPkGroup.isLinking() == true;
    }

    public void setSwitching(boolean value) {
        detached = value;
    }

    private boolean checkBackgroundSize(String filePath){
        final int MAX_WIDTH = 750;
        final int MAX_HEIGHT = 1624;
        Point size = BitmapUtilsLite.getImageSize(filePath);
        // First an area limit of 750 x 1624 = 1,218,000 pixels, then a file size limit of
        // 1,024,000 bytes. For example, a 700 x 1600 image (1,120,000) of 1.2 MB fails on its
        // size.
        if ((size.x * size.y) > (MAX_WIDTH * MAX_HEIGHT)) {
            ToastUtils.show(AppEnvLite.getContext(), "背景尺寸不得超过" + MAX_WIDTH + "*" + MAX_HEIGHT);
            return false;
        } else {
            if(new File(filePath).length() > 1024000){
                ToastUtils.show(AppEnvLite.getContext(), "背景大小不得超过" + 1000 + "KB");
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRenderStart(boolean backMode) {
        // backMode true stamps a new start; false keeps the old one. The snapshot copies are
        // refreshed either way.
        if (backMode) {
            enterTimeMs = SystemClock.elapsedRealtime();
            lastWallTime = System.currentTimeMillis();
        }

        elapsedTimeSnapshot = enterTimeMs;
        leaveTime = lastWallTime;

        // Without a render view nothing is bound, though the start times still count.
        if (renderView == null) {
            return;
        }

        renderView.setRenderListener(videoRenderListener);

        // The link wrapper follows the stream that now plays.
        linkWatchWrapper.bind(getCurrentUid(), sn);
    }

    @Override
    public void setPagerScrollable(boolean enabled) {
        if (viewPager != null) {
            viewPager.setScrollable(enabled);
        }
    }

    @Override
    public boolean isPlaying() {
        return isLandscapeVideo;
    }

    public boolean isLivingMode() {
        if (modeDispatch == null || modeDispatch.getCurrentHolder() == null) {
            return false;
        }
        BaseStateBean bean = modeDispatch.getCurrentHolder().getBean();
        if (bean instanceof LiveStateBean) {
            LiveStateBean liveState = (LiveStateBean) bean;
            return liveState.isLiving();
        }
        return false;
    }

    private void updateLayout(boolean isLandscape, int orientation) {
        if (playView != null) {
            playView.onOrientationChanged(isLandscape);
            playView.refreshLayout();
        }
    }

    public void showLoadingDelayed(int delay, int processMsgDelay) {
        // Only for the room that liveRoomId names. processMsgDelay delays 1031 and delay delays
        // 1010; a processMsgDelay of 300 shows the timeout text instead.
        if (isSameRelateId()) {
            resetLoadingState();
            // Starting a room leaves full screen.
            fullscreen = false;
            lastActionTime = System.currentTimeMillis();

            if (loadingView != null) {
                if (processMsgDelay == 300) {
                    loadingView.showTimeoutMessage(StringUtils.getString(R.string.live_loading));
                } else {
                    loadingView.showMessage(StringUtils.getString(R.string.live_loading));
                }
            }

            handler.removeMessages(MSG_SHOW_LOADING);
            handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, processMsgDelay);

            handler.removeMessages(MSG_AUTO_SWITCH);
            handler.sendEmptyMessageDelayed(MSG_AUTO_SWITCH, delay);
        }
    }

    @Override
    public void pausePlayback() {
        if(playView==null){
            return;
        }
        playView.pauseAllEffects();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(SwitchAccountEvent event) {
        if (isFinishing()) {
            return;
        }

        if (event.type == 1) {
            if (linkWatchWrapper != null) {
                linkWatchWrapper.resetLinkState();
            }
            proomLink.clear();
        }
    }

    @Override
    public boolean isFullScreen() {
        // Uses the helper's target orientation when there is a helper, otherwise the current
        // configuration.
        return rotateHelper != null ? rotateHelper.isLandscape() : Utils.isLandscape(this);
    }
    private boolean isPrivacy25d = false;
    private boolean isBackgroundPlay = false;
    private boolean isPaoMaDeng = false;
    private boolean autoSwitch;

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (playView == null || playView.pkViewsGroup == null) {
            return;
        }
        // Showing again resumes PK streaming; the state refresh is posted to run after it.
        if (visible) {
            playView.pkViewsGroup.resumeStreaming(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playView != null && playView.pkViewsGroup != null) {
                    playView.pkViewsGroup.refreshState();
                }
            }
        });
        if (visible && playView.editInputView != null && playView.editInputView.isInputShowing()) {
            playView.editInputView.hideInput();
        }
    }

    /**
     * Switches to the related public room when the current link id is no longer in the layout.
     *
     * @param bean
     * @return true if the switch to the public room was started
     */
    private boolean switchToPublicRoom(final LiveMicLayoutBean bean) {
        // Needs a related room. While the layout still contains this link id, the room stays.
        if (relateFeed != null && !TextUtils.isEmpty(relateFeed.relateid)) {
            if (bean.isLinkidExist(linkId)) {
                return false;
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the UI thread the room's feed is rewritten in place to the related
                        // room and played as a normal room.
                        releaseVideoPlayer();
                        liveFeed.relateid = relateFeed.relateid;
                        liveFeed.author = relateFeed.author;
                        liveFeed.setSn(relateFeed.getSn());
                        liveFeed.relay = relateFeed.relay;
                        liveFeed.watches = 0L;
                        liveFeed.fromWhere = "publicroom";
                        liveRoomId = liveFeed.relateid;
                        sn = liveFeed.getSn();
                        if (liveFeed.relay != null) {
                            usign = liveFeed.relay.getUsign();
                            channel = liveFeed.relay.channel;
                        }
                        liveFeed.isPRoom = false;
                        liveFeed.publicroominfo = null;
                        // The relation is used up, so it cannot switch twice.
                        relateFeed.relateid = "";
                        relateFeed.author = null;
                        linkId = "";
                        showLoadingDelayed(0, 0);
                    }
                });


                return true;
            }
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseCurrentActivityBean bean) {
        DialogDisturbWatcher.getInstance().setDisturbState(14, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftViewEventBean bean) {
        if (playView.giftView != null) {
            playView.giftView.updateState(false);
            playView.giftView.showByType(bean.type);
        }
        onLiveClosed();
    }

    @Override
    public void onLoadingStateChanged(boolean ready) {
        autoSwitchReady = ready;
        updatePlayViewInfo();
    }

    private String getFirstPicPath(Intent intent) {
        // The first path in the picker's "pics_array". Any missing part gives an empty string.
        if (intent == null) {
            return "";
        }
        Bundle bundleExtra = intent.getBundleExtra("pics");
        if (bundleExtra == null) {
            return "";
        }
        Serializable serializable = bundleExtra.getSerializable("pics_array");
        if (serializable == null) {
            return "";
        }
        ArrayList list = (ArrayList) serializable;
        if (list.size() <= 0) {
            return "";
        }
        return (String) list.get(0);
    }

    /**
     * Passes the collect id of a collected room to the current mode.
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProomCollectEventBusBean bean) {
        if (bean == null) {
            return;
        }
        if (modeDispatch.getCurrentMode() == null) {
            return;
        }
        modeDispatch.getCurrentMode().setCollectId(bean.collectId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedPointEventBus bus) {
        if (bus != null && UserUtilsLite.isLogin()) {
             LogManager.getInstance().writeLog("repoint", "WatchesListActivity--收到RedPointEventBus事件---type=" + bus.redPointType + "---event=" + bus.eventType);
            if (redPointManager != null) {
                redPointManager.refresh(bus.redPointType);
            }
        }
    }

    private void applyPickedBackground(int status, Intent intent) {
        // Checked against the 512 x 512 area limit before the party room background is set.
        if (status != RESULT_OK || intent == null) {
            return;
        }
        LiveStateBean bean = getLiveState();
        if (bean == null) {
            return;
        }
        String imagePath = getFirstPicPath(intent);
        if (!validateAvatarSize(imagePath)) {
            return;
        }
        bean.updatePRoomBackground(imagePath);
    }

    /**
     * Applies the current feed to the play view, the modes, the chat push and the data requests,
     * then posts this room's timed messages. isChange true (a room entered) reconnects the chat
     * for rooms that are not private and saves the watch history; false is a reset of the same
     * room.
     */
    private void refreshRoomData(boolean isChange) {
        WorldRedPackageManager.getInstance().clear();
        if (liveFeed != null && playView != null) {
            // Entries from world gifts, notices or world red packets show the world entry.
            if (TextUtils.equals("worldGift", fromSource) || TextUtils.equals("notice", fromSource) || TextUtils.equals("worldRedPacket", fromSource)) {
                playView.showWorldEntry();
            }
            playView.setPosition(currentPosition);
            if (liveFeed.author != null) {
                anchorBean = liveFeed.author;
                onRoomIdChanged(anchorBean.getUid());
            }

            setupLinkPkManager();
            attachMultiPkGroup();
            if (modeDispatch != null) {
                String tjdot = liveFeed.tjdot;
                // The mode is picked by whether the room is a game, then given the feed, the play
                // view and the source.
                modeDispatch.selectMode(liveFeed.isGame());
                modeDispatch.setActive(true);
                if (modeDispatch.getCurrentMode() != null) {
                    modeDispatch.getCurrentMode().init(liveFeed, isLandscapeVideo);
                    modeDispatch.getCurrentMode().setPlayView(playView);
                    modeDispatch.getCurrentMode().setLiveFeed(liveFeed);
                    modeDispatch.getCurrentMode().setFromSource(fromSource);
                    if (chatPushSupport != null) {
                        chatPushSupport.setMaixuManager(maixuManager);
                        chatPushSupport.setStateBean(modeDispatch.getCurrentMode().getStateBean());
                        chatPushSupport.setDispatchManager(modeDispatch.getPushHandler());
                        // Join parameters from buildJoinFromMap; null when the room has no source
                        // info.
                        chatPushSupport.setJoinParams(buildJoinFromMap());
                        chatPushSupport.setListener(modeDispatch.getCurrentMode().getPushListener());
                        chatPushSupport.registerBus();
                        if (!isPrivacy) {
                            if (isChange) {
                                chatPushSupport.reconnectRoom();
                            }
                        }
                    }
                    if (anchorBean != null) {
                        MultiPkGroup multiPkGroup = playView.multiPkGroup;
                        if (multiPkGroup != null) {
                            multiPkGroup.bind(anchorBean.getUid(), liveFeed.relateid, liveFeed.relateid);
                        }
                    }
                    if (rotateHelper != null && rotateHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        playView.onOrientationChanged(true);
                        if (modeDispatch != null) {
                            modeDispatch.setLandscape(true);
                            modeDispatch.setFrameRateEnabled(true);
                        }
                    }
                    if (isLandscapeVideo) {
                        if (modeDispatch != null) {
                            modeDispatch.setFrameRateEnabled(true);
                        }
                        refreshRotateState();
                    } else if (isBackgroundPlay) {
                        if (modeDispatch != null) {
                            modeDispatch.setFrameRateEnabled(false);
                        }
                    }

                }
            }
            if (playView != null) {
                playView.setFloatIconOffset(bottomOffset);
            }

            MultiSyncPull.Companion.getInstance().addSyncListener(this);
            dataSupport.setOnGetFeedInfoListener(feedInfoListener);
            // History is used only for the room still shown.
            dataSupport.setOnGetHistoryMessagesListener((roomId, messages) -> {
                if (chatPushSupport != null && TextUtils.equals(roomId, liveRoomId)) {
                    chatPushSupport.onHistoryLoaded(messages);
                }
            });
            dataSupport.requestFeedInfo(liveRoomId, false);
            dataSupport.setLiveId(liveRoomId);
            dataSupport.setAuthor(liveRoomId, anchorBean.getUid());
            dataSupport.start();
            WatchAuthorInfoCache.getInstance().put(anchorBean.getUid(), liveRoomId);
            // A live entered (not a reset of the one shown) is kept in the watch history.
            if (isChange) {
                WatchHistoryBean watched = new WatchHistoryBean();
                watched.liveid = liveRoomId;
                watched.anchoruserid = anchorBean.getUid();
                watched.livetitle = liveFeed.title;
                watched.time = System.currentTimeMillis();
                WatchHistoryManager.getInstance().save(watched);
            }
            handler.removeMessages(1011);
            handler.removeMessages(44004);
            // Timers posted again after the reset emptied the handler: outside party rooms, the
            // contribution refresh (44004) and the notice tip (1011, after 5 min); outside games
            // and party rooms, the anchor info at 3 min (3003) and the extra at 10 min (3004); and
            // 161 after 4 s.
            if (!liveFeed.isPRoom) {
                handler.sendEmptyMessageDelayed(44004, PreferenceManager.getContributionDelay());
                handler.sendEmptyMessageDelayed(1011, 300000);
            }
            handler.removeMessages(3003);
            handler.removeMessages(3004);
            if (!liveFeed.isGame() && !liveFeed.isPRoom) {
                handler.sendEmptyMessageDelayed(3003, 60 * 3 * 1000);
                handler.sendEmptyMessageDelayed(3004, 60 * 10 * 1000);
            }
            handler.sendEmptyMessageDelayed(161, 4 * 1000);
            // A VIP anchor's room shows the VIP dialog after five minutes; the loop stops at the
            // first matching VIP.
            if (anchorBean != null && VipManager.getInstance().isLiveIdNotShared(liveRoomId)) {
                if (Utils.isActivityValid(getActivity())) {
                    ArrayList<VipBean> vips = PreferenceManager.getVipList();
                    if (vips != null && vips.size() > 0) {
                        for (int i = 0, size = vips.size(); i < size; i++) {
                            currentVip = vips.get(i);
                            if (currentVip != null && TextUtils.equals(anchorBean.getUid(), currentVip.AnchorID)) {
                                handler.removeMessages(1009);
                                handler.sendEmptyMessageDelayed(1009, 5 * 60 * 1000);
                                break;
                            }
                        }
                    }
                }
            }
            // A first enter turns on the render helper at once; otherwise the red points refresh.
            if (PushDataManager.getInstance().isFirstEnter()) {
                handler.removeMessages(1012);
                handler.sendEmptyMessageDelayed(1012, 0);
            } else {
                refreshRedPoint();
            }
            maixuManager.startPolling(liveRoomId, 0L);
        }
        // The room has started, so setVideoSize may change the mode's landscape flag again.
        hasStarted.set(false);
        // A SEI value kept from before the refresh is applied now.
        if (seiBean != null) {
            handleAudioLiveSei(seiBean);
        }
    }

    private void applyPickedAvatar(int status, Intent intent) {
        if (status != RESULT_OK || intent == null) {
            return;
        }
        LiveStateBean bean = getLiveState();
        if (bean == null) {
            return;
        }
        String imagePath = getFirstPicPath(intent);
        if (!checkBackgroundSize(imagePath)) {
            return;
        }
        bean.updatePRoomAvatar(imagePath);
    }

    private void handleAudioLiveSei(SeiBean seiBean) {

        // An "st" value of 1 means audio mode; any other value, or none, means video.
        int isAudioLiveMode = seiBean.d.optInt("st", 0);
        String bgUrl = seiBean.d.optString("bg", "");
        String avatar = "";
        String nikeName = "";
        if (anchorBean != null) {
            avatar = anchorBean.avatar;
            nikeName = anchorBean.getVerifiedName();
        }
        LivingLog.debug("sei", String.format("handleAudioLiveSeiData isAudioLiveMode:%d,wallPaperUrl:%s", isAudioLiveMode, bgUrl));
        this.audioLiveMode = (isAudioLiveMode == 1);
        if (playView != null) {
            playView.showAudioMode(audioLiveMode, bgUrl, avatar, nikeName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedPointTipShowEventBusBean bean) {
        if (bean != null && UserUtilsLite.isLogin()) {
            if (playView != null) {
                playView.showRedPointTip(bean.tipType, bean.tipContent);
            }
        }
    }

    @Override
    public void onLoadingVisibilityChanged(boolean isShow) {
        if (isShow) {
            if (loadingView != null) {
                loadingView.show();
            }
            if (viewPager != null) {
                viewPager.setScrollEnabled(false);
            }
        } else {
            if (loadingView != null) {
                loadingView.hide();
            }
            if (viewPager != null) {
                viewPager.setScrollEnabled(true);
            }
        }
    }

    private void addLoadedFeeds(final List<? extends LiveFeed> liveFeeds) {
        // Appends only what filterNewFeeds returns for the current list, then updates the count
        // before the adapter rebuilds.
        List toAddFeeds = HotFeedUseCaseKt.filterNewFeeds(feedList, liveFeeds);
        feedList.addAll(toAddFeeds);
        feedCount = feedList.size();
        pagerAdapter.notifyDataSetChanged();
        LivingLog.debug("WatchesActivity", "addLoadedToList() called with: liveFeeds = [" + liveFeeds.size() + "]");
        LivingLog.debug("WatchesActivity", "addLoadedToList() called after relateIds.size " + feedList.size() + " relatedIdCount:" + feedCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage push) {
        if (push == null) {
            return;
        }
        // Push types 158 and 283 refresh the red points with their own kinds (100 and 103) for a
        // logged-in user.
        if (push.mType == 158) {
            LogManager.getInstance().writeLog("repoint", "WatchesListActivity--收到push--158--消息");
            if (UserUtilsLite.isLogin()) {
                if (redPointManager != null) {
                    redPointManager.refresh(100);
                }
            }
        } else if (push.mType == 283) {
            LogManager.getInstance().writeLog("repoint", "WatchesListActivity--收到push--283--消息");
            if (UserUtilsLite.isLogin()) {
                if (redPointManager != null) {
                    redPointManager.refresh(103);
                }
            }
        }
    }

    private void handleLiveInfoSync(MultiSyncData data) {
        LinkManager linkManager = getLinkWatchManager();
        // Only live_info for this room is used. Its audio mode and background are stored for
        // updatePlayViewInfo.
        SyncValue dataMessage = data.get("live_info");
        if (dataMessage == null || dataMessage.getJson() == null) {
            return;
        }
        JSONObject message = dataMessage.getJson();
        if (TextUtils.equals(dataMessage.getLiveId(), liveRoomId)) {
            audioLiveMode = message.optBoolean("audio_mode");

            String bgUrl = "";
            String nickName = "";
            String avatar = "";
            JSONObject bg = message.optJSONObject("background");
            if (bg != null) {
                bgUrl = bg.optString("image");
            }
            if (liveFeed != null) {
                if (liveFeed.author != null) {
                    nickName = liveFeed.author.getVerifiedName();
                    avatar = liveFeed.author.avatar;

                }
            }
            backgroundUrl = bgUrl;
            avatarUrl = avatar;
            shareTitle = nickName;
            updatePlayViewInfo();

            // With a link manager that is not linking, the stored values are enough; otherwise the
            // audio mode is shown now on the UI thread.
            if (linkManager != null && !linkManager.isLinking()) {
                return;
            }

            String finalBgUrl = bgUrl;
            String finalAvatar = avatar;
            String finalNickName = nickName;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playView != null) {
                        playView.showAudioMode(audioLiveMode, finalBgUrl, finalAvatar, finalNickName);
                    }
                }
            });
        }
    }

    /** The room's feed as the server has it now: a room that is no longer live (or refused) shows its end. */
    private final DataSupport.OnGetFeedInfoListener feedInfoListener = new DataSupport.OnGetFeedInfoListener() {
        @Override
        public void onFeedInfoLoaded(BaseFocusFeed baseFocusFeed, String relateId, boolean init) {
            if (TextUtils.equals(relateId, liveRoomId) && !(baseFocusFeed instanceof LiveFeed) && liveFeed != null) {
                showFinishView(liveFeed.relateid, liveFeed, anchorBean, true);
            }
        }

        @Override
        public void start() {
        }

        @Override
        public void onFeedInfoFailed(int errno, String msg, boolean init) {
            // Only a positive error number ends the room; other failures leave it playing.
            if (errno > 0 && liveFeed != null) {
                showFinishView(liveFeed.relateid, liveFeed, anchorBean, true);
            }
        }
    };

    private void showFinishView(String uid, BaseFocusFeed baseFeed, AuchorBean auchorbBean, boolean needFinishView) {
        // When the play view shows a finish view, playback is ended through prepareForRotation.
        if (playView != null && playView.showFinishView(uid, baseFeed, auchorbBean, needFinishView)) {
            prepareForRotation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean netWorkBean) {
        if (netWorkBean == null) {
            return;
        }
        // -1, 0 and 1 show the same toast, and only 0 marks the room for reconnection.
        switch (netWorkBean.state) {
            case -1:
                ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.arp, new Object[]{}));
                break;
            case 0:
                isPaused = true;
                ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.arp, new Object[]{}));
                break;
            case 1:
                ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.arp, new Object[]{}));
                break;
            case 2:
            case 3:
                ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.api, new Object[]{}));
                // states 2 and 3 also reconnect below
            case 4:
                // Reconnects once after a pause: the room is requested again, then the party room
                // link or the stream restarts, and a running multi-PK retries.
                if (isPaused) {
                    if (playView != null) {
                        dataSupport.requestFeedInfo(liveRoomId, false);
                    }
                    if (liveFeed != null && liveFeed.isPRoom) {
                        if (proomLink != null) {
                            proomLink.reconnect(true);
                        }
                    } else {
                        if (liveFeed != null && liveFeed.relay != null) {
                            // isPrivacy is passed as the linking flag, so a private room resets
                            // its stream and restarts rendering. Any other room takes the feed's
                            // values and restarts, after stopping with code 5 when a stream was
                            // set.
                            updateRelateState(isPrivacy, liveFeed.getSn(), liveFeed.relay.getUsign(), liveFeed.relay.channel, false, true);
                        }
                    }

                    if (playView != null && playView.multiPkGroup != null && playView.multiPkGroup.isPkStarted()) {
                        playView.multiPkGroup.getLianmaiPkManager().retry();
                    }

                    isPaused = false;
                }
                break;
        }
    }
    /**
     * Set once a video size has been applied.
     */
    private boolean videoSizeSet = false;
    /**
     * Copy of the room's feed, taken when the room moves into a public room through the mic
     * layout.
     */
    private LiveFeed linkFeed = new LiveFeed();
    private int jumpMain = 0;
    private LinkedList<LiveLoadingView> loadingViewCache = new LinkedList<>();

    private void handlePkState(String liveId, String anchorUid, String prePkId, int status, String ruid, int from) {
        LivingLog.d("dev-watch", "pk state " + liveId + " " + prePkId + " " + status + " " + ruid + " " + from);
        // Events for another room or another anchor are ignored.
        if (!TextUtils.equals(liveId, liveRoomId) || !TextUtils.equals(anchorUid, getAnchorUid())) {
            return;
        }
        LiveStateBean bean = getLiveState();
        if (bean != null) {
            // Status 0 is the end of the PK; any other status keeps it running.
            bean.setPKing(status != 0);
        }
    }

    /** Plays the relay's stream (sn, usign and channel set from it) in place of the room's own. */
    private void startRelayPlay(boolean relay) {
        atomicFlag.set(relay);
        if (chatPushSupport != null) {
            chatPushSupport.setPushPaused(relay);
        }
        updatePlayStream();
    }

    /** The room's live ended: its mode and link are told, and the link is left. */
    private void onLiveFinished() {
        if (modeDispatch != null) {
            modeDispatch.onLiveClosed();
        }
        if (playView != null) {
            playView.onLiveFinished(liveRoomId);
        }
        stopLinkWatch();
    }

    private boolean isPortraitMode() {
        return rotateHelper == null || !rotateHelper.isLandscape();
    }

    /** The UI part of stopping a live: loading is hidden and the pager may scroll again. */
    private void stopLiveUi() {
        isPlayerReady = false;
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        if (viewPager != null) {
            viewPager.setScrollEnabled(true);
        }
    }

    /** Cancels the pending loading text and auto-switch timers before they are set again. */
    private void resetLoadingState() {
        handler.removeMessages(MSG_SHOW_LOADING);
        handler.removeMessages(MSG_AUTO_SWITCH);
    }

    private void refreshRedPoint() {
        if (redPointManager != null) {
            redPointManager.refresh(0);
        }
    }

    /** Plays the current sn, usign and channel at render position 0 in place of what plays there. */
    private void updatePlayStream() {
        if (renderView == null || TextUtils.isEmpty(sn)) {
            return;
        }
        renderView.stopLive(0);
        RenderItemInfo info = new RenderItemInfo();
        info.renderType = RenderItemInfo.RenderType.PlayerM3u8;
        info.sn = sn;
        info.usign = usign;
        info.channel = channel;
        info.uid = getAnchorUid();
        renderView.addLive(info, 0,
                new Rect(0, 0, getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight()),
                false);
    }

    /** While the merged stream plays (state 4; 0 for the room's own) the pager stays still. */
    private void updateSyncStreamState(boolean merged, int state) {
        if (viewPager != null) {
            viewPager.setScrollEnabled(!merged);
        }
    }

    /** The merged stream replaces the link views while it plays. */
    private void onSyncStreamStart() {
        if (playView != null) {
            playView.showLinkView(false);
        }
    }

    private void onSyncStreamStop() {
        updateLayout();
    }

    private void stopLinkWatch() {
        // The flag is cleared before leaving, so link checks already see the room as not watching.
        isLinkWatching = false;
        if (linkWatchWrapper != null) {
            linkWatchWrapper.leaveLink(getCurrentUid(), sn);
        }
    }

    /** Whether the room is shown in the small window; leaving it clears the saved room. */
    private void setMinisizeMode(boolean minisize) {
        PreferenceManager.setMinisizeLiveId(minisize ? liveRoomId : "");
    }

    /** The room's compat sync: a merged stream of this room replaces its own while it lasts. */
    private void onLinkSwitch(boolean merged, String sn, String usign, String channel, Object value) {
        updateSyncpullCompat(merged, sn, usign, channel, liveRoomId);
    }

    /**
     * Switches between the anchor's own stream and the merged stream of the same room,
     * keeping the own stream's parameters to restore them when the merge ends.
     */
    private void updateSyncpullCompat(boolean merged, String sn, String usign, String channel, String relateId) {
        // Only this room's compat data is used. For example, with the own stream A playing and a
        // merged stream M arriving, A's values are backed up, M plays and the pager freezes. A
        // later merged M2 replaces M, and the end of the merge restores A and unfreezes the pager.
        if (TextUtils.equals(liveRoomId, relateId)) {
            if (isDestroyed) {
                if (merged) {
                    if (!TextUtils.equals(sn, this.sn)) {
                        this.sn = sn;
                        this.usign = usign;
                        this.channel = channel;
                        updatePlayStream();
                    }
                } else {
                    // Ending the merge cancels a pending sync dialog.
                    handler.removeCallbacks(syncDialogTask);
                    isDestroyed = false;
                    this.sn = backupSn;
                    this.usign = backupUsign;
                    this.channel = backupRelay;
                    updateSyncStreamState(false, 0);
                    updatePlayStream();
                    onSyncStreamStop();
                }
            } else if (merged) {
                onSyncStreamStart();
                // An empty merged sn starts nothing, though the link views are hidden.
                if (!TextUtils.isEmpty(sn)) {
                    backupSn = this.sn;
                    backupUsign = this.usign;
                    backupRelay = this.channel;
                    isDestroyed = true;
                    this.sn = sn;
                    this.usign = usign;
                    this.channel = channel;
                    updatePlayStream();
                    updateSyncStreamState(true, 4);
                    // Any link is quit when the merge starts, and the wrapper's link state is
                    // reset.
                    LinkManager manager = getLinkWatchManager();
                    if (manager != null) {
                        if (linkWatchWrapper != null) {
                            LivingLog.i("updateSyncpullCompat",
                                    "\u6536\u5230\u5207\u5408\u6d41\u6d88\u606f--\u4e3b\u52a8\u5173\u95ed\u5e76\u4e14\u9000\u51fa\u8fde\u9ea6");
                            linkWatchWrapper.quitLink();
                        }
                        if (manager != null && manager.isLinking()) {
                            stopLinkWatch();
                            if (playView != null) {
                                playView.linkHelper.setClosed(true);
                                playView.showLinkView(false);
                            }
                        }
                    }
                    linkWatchWrapper.release(false);
                    linkWatchWrapper.resetLinkState();
                }
            } else {
                // Not merged and no merge playing: only the dialog and the pager are settled.
                handler.removeCallbacks(syncDialogTask);
                updateSyncStreamState(false, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MinisizeWatchInfo info) {
        // State 0 closes a minimized room unless it came from the small window. 5 shows the finish
        // view. 6 shows the saved push dialogs, one posted runnable each. 7 closes a room that
        // came from the small window.
        int type = info.getState();
        if (type == 0) {
            if (entryMode == 6) {
                return;
            }
            if (entryMode != 0) {
                setMinisizeMode(false);
                finish();
            }
        } else if (info.getState() == 5) {
            setEntryMode(6);
            showFinishView(liveFeed.relateid, liveFeed, anchorBean, true);
        } else if (info.getState() == 6) {
            setEntryMode(6);
            String json = PreferenceManager.getPushActiveDialogJson();
            if (TextUtils.isEmpty(json)) {
                return;
            }
            final List dialogs = (List) JSONUtils.fromJson(json, new TypeToken<List<PushActiveDialogBean>>() {}.getType());
            if (dialogs.isEmpty()) {
                return;
            }
            for (int i = 0; i < dialogs.size(); i++) {
                final int index = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPushDialog((PushActiveDialogBean) dialogs.get(index));
                    }
                });
            }
        } else if (info.getState() == 7 && entryMode == 6) {
            setMinisizeMode(false);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishActivityEvent event) {
        if (event != null) {
            event.getTarget();
            throw null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveVirtualImageView.LiveVirtualImageViewUpdateBean bean) {
        if (bean != null && bean.show && VirtualLiveRoleManager.getSelectedRoleId() <= 0L && isBackgroundShown) {
            if (renderView != null) {
                renderView.updataVirtualLiveImage(true, true);
            }
        }
    }

    private void onLinkLayoutChanged(final LiveMicLayoutBean liveMicLayoutBean) {
        // The anchor's link id in the layout; without one the room stays as it is.
        linkId = liveMicLayoutBean.getLinkidByUserId(anchorBean.getUid());
        if (!TextUtils.isEmpty(linkId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On the UI thread the room's values are kept in linkFeed, then the feed
                    // becomes the layout's public room and restarts.
                    releaseVideoPlayer();
                    linkFeed.relateid = liveFeed.relateid;
                    linkFeed.setSn(liveFeed.getSn());
                    linkFeed.relay = liveFeed.relay;
                    linkFeed.author = liveFeed.author;
                    liveRoomId = liveMicLayoutBean.getExtra().liveid;
                    liveFeed.relateid = liveMicLayoutBean.getExtra().liveid;
                    liveFeed.publicroominfo = liveMicLayoutBean.getExtra();
                    liveFeed.isPRoom = true;
                    liveFeed.fromWhere = "publicroom";
                    showLoadingDelayed(0, 0);
                    EventBusManager.getInstance().getDefaultBus().post(new FinishDialogBean(true));
                }
            });
        }
    }

    private boolean parseIntent(Intent intent) {
        // Reads the room from the intent and builds the pager. false means the screen finished (no
        // feed or id, or a private room without a login). Any other exception is printed and the
        // method still returns true.
        try {
            LiveFeed liveFeed = intent.getParcelableExtra("focusinfo");
            if (liveFeed == null || TextUtils.isEmpty(liveFeed.relateid)) {
                this.finish();
                return false;
            }
            liveRoomId = liveFeed.relateid;
            background = intent.getStringExtra("background");
            anchorBean = liveFeed.author;
            sn = liveFeed.getSn();
            tag = intent.getStringExtra("tag");
            tagPosition = intent.getIntExtra("tagposition",0);

            currentPosition = intent.getIntExtra("position", 0);

            if (liveFeed.relay != null) {
                channel = liveFeed.relay.channel;
                usign = liveFeed.relay.getUsign();
            }

            isPrivacy = liveFeed.isPrivacy();
            fromSource = intent.getStringExtra("from");
            if (BaseDeepLinkManager.isDeepLinkFrom(fromSource)){
                isFromDeepLink = true;
            }else{
                isFromDeepLink = false;
            }

            jumpMain = intent.getIntExtra("jumpmain", 0);
            transType = intent.getStringExtra("trans_type");

            chatBean = intent.getStringExtra("strChatBean");

            subTag = intent.getStringExtra("subtag");

            autoPlay = intent.getBooleanExtra("isFromMainActivity", false);


            // A private room plays alone: its tag is cleared so no list is used.
            if (isPrivacy) {
                if (!UserUtilsLite.isLogin()) {
                    jumpToLogin();
                    this.finish();
                    return false;
                }

                tag = "";
            }


            this.liveFeed = liveFeed;


            // No tag, or the "nearby_xiehou" subtag, plays only this feed; otherwise the tag's
            // list is used.
            if (TextUtils.isEmpty(tag) || TextUtils.equals("nearby_xiehou",subTag)) {
                //make sure to play current one
                feedList.add(liveFeed);
                currentPosition = 0;
            } else {
                watchesLoadMore = createLoadMore(tag);
                watchesPagerManager = WatchesPagerManager.getInstance();
                List<LiveFeed> list = watchesPagerManager.getFeedList(tag);
                if (list == null || list.size() == 0) {
                    feedList.add(liveFeed);
                    currentPosition = 0;
                } else {
                    feedList.addAll(list);
                }
            }
            feedCount = feedList.size();
            rootLayout = (RelativeLayout) this.findViewById(com.ixvavan.kuaiya.R.id.b9m);
            renderView = (IVideoRenderViewInterface) this.findViewById(com.ixvavan.kuaiya.R.id.watch_render_view);

            // ViewPager
            viewPager = new VerticalViewPager(this);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setLocked(rotateHelper != null ? rotateHelper.isLandscape() : false);
            rootLayout.addView(viewPager, 1);
            // A position past the end of the list is clamped to its last feed.
            if (currentPosition >= feedCount) {
                currentPosition = feedCount - 1;
            }
            // With wrap pages the first real page is index 1, so the pager starts at position + 1.
            if (feedList != null && feedCount > 1) {
                currentPage = currentPosition + 1;
                viewPager.setCurrentItem(currentPage);
            }
            viewPager.setOnPageChangeListener(pageChangeListener);
            // A tagged entry stamps its data for the exit event; a user who is not logged in
            // counts as "0".
            if (tagPosition > 0 && !TextUtils.isEmpty(tag)) {
                tagEnterTime = String.valueOf(System.currentTimeMillis());
                tagUserId = UserUtilsLite.getUserId();
                if (TextUtils.isEmpty(tagUserId)) tagUserId = "0";
                tagListPosition = String.valueOf(currentPosition + 1);
                tagRelateId = liveRoomId;
                pendingTag = SecurityUtils.md5(tagEnterTime+liveRoomId+tagUserId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    private void addTransType(TreeMap<String, String> map) {
        if (!TextUtils.isEmpty(transType)) {
            map.put("trans_type", transType);
        }
    }

    @Override
    public void onMultiSyncPull(String compatId, String roomId, long sn) {
        MultiSyncPull.Companion.getInstance().syncPull(roomId, compatId, sn);
    }

    public void setViewVideoSize(int videoWidth, int videoHeight, boolean resetSize) {
        videoSizeSet = true;
        isActivityReady = resetSize;
        // Sizes of zero or less fall back to the portrait layout.
        if (videoWidth > 0 && videoHeight > 0) {
            LivingLog.d("wzt-watch", "setViewVideoSize, width:" + videoWidth + ", Height:" + videoHeight + ", isLandspaceVideo:"
                    + isLandscapeVideo + ", orientation:" + getResources().getConfiguration().orientation + ", screen-width:"
                    + getResources().getDisplayMetrics().widthPixels);
            if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
                isLandscapeVideo = layoutManager.getCurrentLayout().isLandscape(videoWidth, videoHeight, resetSize, getResources().getConfiguration().orientation);
            }
            setVideoSize(isLandscapeVideo, resetSize);
            // A landscape video shown in portrait is counted after 5 s (3001), unless the screen
            // turns first.
            if (isLandscapeVideo && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Message msg = Message.obtain(handler);
                msg.what = 3001;
                msg.obj = liveFeed.relateid;
                handler.sendMessageDelayed(msg, 5000);
            } else {
                handler.removeMessages(3001);
            }
            LinkManager manager = getLinkWatchManager();
            if (manager != null) {
                manager.setLandscape(isLandscapeVideo);
            }
            refreshLinkWatch();
            return;
        }
        refreshRoom();
    }

    private void setVideoSize(boolean isLandscape, boolean resetSize) {
        if (renderView == null) {
            return;
        }
        LivingLog.d("wzt-watch", "setVideoSize isLandscape=" + isLandscape + "  watchesView=" + playView);
        // A landscape video is laid out only when no size reset is asked for, while portrait
        // always lays out. The mode's landscape flag changes only after the room data was applied.
        if (isLandscape) {
            if (!resetSize) {
                updateLayout();
                if (!hasStarted.get()) {
                    if (modeDispatch != null) {
                        modeDispatch.setLandscape(true);
                    }
                }
            }
        } else {
            updateLayout();
            if (!hasStarted.get()) {
                if (modeDispatch != null) {
                    modeDispatch.setLandscape(false);
                }
            }
        }
    }


    protected void showPushDialog(PushActiveDialogBean bean) {
        // Never in party rooms or while the app is in the background, and only URL schemes open an
        // H5 dialog.
        if (liveFeed.isPRoom) {
            return;
        }
        if (BaseApplication.getInstance().isBackground()) {
            return;
        }
        if (bean != null) {
            String url = bean.scheme;
            if (!TextUtils.isEmpty(url)) {
                if (StringUtils.isUrl(url)) {
                    JumpUtils.H5Dialog builder = JumpUtils.H5Dialog.create(url);
                    builder.setTransparent(true);
                    builder.setAnchorUid(anchorBean.getUid());
                    builder.setRelateId(liveFeed.relateid);
                    builder.show();
                }
            }
        }
    }

    private void updateRelateState(boolean linking, String sn, String usign, String channel, boolean userLinkLive, boolean isAdsLinkLink) {


        // linking: take the new values and restart rendering. Otherwise, with a stream set (or
        // userLinkLive): isAdsLinkLink stops with code 5 and restarts, and a changed sn or usign
        // alone switches the link's stream without a restart. With no stream yet: take the values
        // and start.
        if (linking){
            this.sn = sn;
            this.channel = channel;
            this.usign = usign;
            handler.removeMessages(MSG_SHOW_LOADING);
            handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, 0);
        }else if ((!TextUtils.isEmpty(this.sn) && !TextUtils.isEmpty(this.usign)) || userLinkLive){
            if (isAdsLinkLink) {
                this.sn = sn;
                this.channel = channel;
                this.usign = usign;
                finishLive(5);
                handler.removeMessages(MSG_SHOW_LOADING);
                handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, 0);
            } else if (!TextUtils.equals(this.sn, sn) || !TextUtils.equals(this.usign, usign)) {
                this.sn = sn;
                this.usign = usign;
                linkWatchWrapper.switchStream(getCurrentUid(), sn);
            }
        }else{
            this.sn = sn;
            this.channel = channel;
            this.usign = usign;
            handler.removeMessages(MSG_SHOW_LOADING);
            handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, 0);
        }
    }

    public void showSecretLive(final LiveFeed feed) {
        // Built once; later calls with another feed keep the first view.
        if (secretLiveView == null) {
            secretLiveView = new SecretLiveView(this);
            secretLiveView.setCallBack(privacyCallback);
            secretLiveView.setCloseVisible(true);
            secretLiveView.setBackgroundResource(com.ixvavan.kuaiya.R.color.fv);
            secretLiveView.setFeed(feed);
            if (rootLayout != null) {
                rootLayout.addView(secretLiveView);
                if (loadingView != null) {
                    // The check view covers the page, so the page's loading is hidden.
                    loadingView.setLoadingVisible(false);
                }
            }
        }
    }

    public void sendComment(final String relateId, final String themeId, String text, final int envId,
                            final String replyId, final int originTag) {
        playView.flyScreenOption.setUseBalance(true);
        // Not logged in: the login screen opens instead.
        if (!UserUtilsLite.isLogin()) {
            jumpToLogin();
            return;
        }

        if (text != null && text.length() > 0) {
            // Text that is empty after filtering is refused with a toast, as is empty input.
            final String content = GlobalFunctions.filterText(text.trim());
            if (content != null && content.length() > 0) {
                // 250: fly-screen comment
                if (envId == 250) {
                    // A card cost of zero or less sends for free.
                    if (FlyCommentManager.getInstance().getCardCost() <= 0) {
                        sendChatMessage(relateId, themeId, content, envId, replyId, false, originTag);
                        return;
                    }
                    // Fewer free cards than the cost: with automatic balance use on, the balance
                    // is checked and the message is either sent or a not-enough dialog shows;
                    // otherwise the user is asked to pay from the balance.
                    if (UserUtils.getFlyFreeNum() < FlyCommentManager.getInstance().getCardCost()) {
                        if (FlyCommentManager.isAutoUseBalance()) {
                            if (WalletManager.getBalance(UserUtilsLite.getUserId()) < FlyCommentManager.getInstance().getPrice()) {
                                playView.showNoEnoughGiftDialog();
                                inputView.hideInput();
                                inputView.clear(true);
                                return;
                            }
                            sendChatMessage(relateId, themeId, content, envId, replyId, false, originTag);
                            return;
                        }
                        playView.showUseBalanceDialog(FlyCommentManager.getInstance().getPrice(),
                                new PlayView.NoEnoughFlyScreenCardAmountsUseBalanceCallBack() {
                                    @Override
                                    public void onUseBalance() {
                                        if (WalletManager.getBalance(UserUtilsLite.getUserId()) < FlyCommentManager.getInstance().getPrice()) {
                                            playView.showNoEnoughGiftDialog();
                                            inputView.hideInput();
                                            inputView.clear(true);
                                            return;
                                        }
                                        sendChatMessage(relateId, themeId, content, envId, replyId, false, originTag);
                                        inputView.hideInput();
                                        inputView.clear(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        inputView.hideInput();
                                        inputView.clear(true);
                                        if (TextUtils.isEmpty(replyId)) {
                                            inputView.restoreText(content);
                                        }
                                    }
                                });
                    } else {
                        // Enough free cards: sent with fromEditView true, which makes the
                        // fly-screen subtype 2.
                        sendChatMessage(relateId, themeId, content, envId, replyId, true, originTag);
                    }
                } else {
                    sendChatMessage(relateId, themeId, content, envId, replyId, false, originTag);
                }
            } else {
                ToastUtils.showToast(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.aqw, new Object[0]));
            }
        } else {
            ToastUtils.showToast(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.aqw, new Object[0]));
        }
    }

    private String extraInfo;

    private String extraTag;

    private boolean handled = false;

    private String pendingText = "";

    private boolean ready;

    public void sendChatMessage(String r, String sourceStr, String text, int type, String songId, boolean fromEditView, int hotWord) {

        // Builds the local chat message (type 9) for the current user and posts it to the server.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Fly-screen text is limited to 40 characters; longer text is refused and the send button
        // is enabled again.
        if (type == 250 && !TextUtils.isEmpty(text)
                && text.length() > 40) {
            ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(R.string.aqy));
            inputView.setSendEnable(true);
            return;
        }
        final ChatMsg msg = new ChatMsg();
        msg.type = 9;
        msg.mRelateId = r;
        msg.roomId = r;
        msg.text = text;
        msg.flyColor = FlyCommentManager.getInstance().getFlyColor();
        msg.flyIcon = FlyCommentManager.getInstance().getFlyIcon();
        msg.flyType = FlyCommentManager.getInstance().getFlyType();
        msg.isSender = true;
        AuchorBean author = CreateAuthorBeanHelper.createCurrentUserBean(true);
        msg.mAuthorBean = author;
        // With fake uids in use, the message shows the fake uid.
        if (UserUtils.useFakeUid() && !TextUtils.isEmpty(author.fake_uid)) {
            author.uid = author.fake_uid;
        }

        author.role_icon = UserUtilsLite.getRoleIcon();

        if (anchorBean != null) {
            author.club = FansGroupManager.getInstance().getClubInfo(anchorBean.getUid());
        }

        if (!TextUtils.isEmpty(songId)) {
            // A song id also selects the song for this room.
            KMusicManager.getInstance().selectSong(r, songId, (KAudienceSelectedCallBack) null);
            msg.songid = NumberUtils.parseInt(songId, 0);
        }
        if (type == 250) {
            postComment(r, sourceStr, text, type, msg, true, songId, fromEditView, hotWord);
        } else {
            // With the throttle on, the message shows locally at once and goes to the server only
            // once the interval has passed, with its errors silent. Otherwise it is posted with
            // errors shown and appears on success.
            if (hasCount()) {
                if (modeDispatch != null && modeDispatch.getMode() != null) {
                    modeDispatch.getMode().addChatMessage(msg, type, "");
                }
                boolean canSendNormalMessage2Server = isRecommendIntervalElapsed();
                Log.d("WatchesActivity", "canSendNormalMessage2Server " + canSendNormalMessage2Server);
                if (canSendNormalMessage2Server) {
                    postComment(r, sourceStr, text, type, msg, false, songId, fromEditView, hotWord);
                }
            } else {
                postComment(r, sourceStr, text, type, msg, true, songId, fromEditView, hotWord);
            }
        }
    }

    private void postComment(String r, String sourceStr, String text, int type, ChatMsg msg, boolean showErrors, String songId, boolean fromEditView, int hotWord) {
        String subtype = "1";
        // A fly-screen message from the edit view is subtype 2; anything else is 1.
        if (type == 250 && fromEditView) {
            subtype = "2";
        }
        final String fsubtype = subtype;
        CommentTaskModelRequestListener listener = new CommentTaskModelRequestListener(showErrors, msg, type, fsubtype);
        HttpRequest request = new ModelRequest<>(1,
                HttpConstant.FEED.ADD_COMMENT, listener);
        request.addPostParameter("liveid", r);
        request.addPostParameter("content", text);
        request.addPostParameter("hostuid", sourceStr);
        request.addPostParameter("isbind", (UserUtils.isMobileBound() ? "Y" : "N"));
        request.addPostParameter("level", String.valueOf(UserUtilsLite.getLevel()));
        if (!TextUtils.isEmpty(songId)) {
            request.addPostParameter("songid", songId);
        }
        if (type == 250) {
            request.addPostParameter("gift_platform", "3");
            // The selected fly is sent when there is a song id and a selection; otherwise the
            // manager's current fly level and id are sent.
            if (!TextUtils.isEmpty(songId) && FlyCommentManager.getInstance().getSelectedFly() != null) {
                request.addPostParameter("gift_level", String.valueOf(FlyCommentManager.getInstance().getSelectedFly().level));
                request.addPostParameter("gift", String.valueOf(FlyCommentManager.getInstance().getSelectedFly().flyid));
            } else {
                request.addPostParameter("gift_level", String.valueOf(FlyCommentManager.getInstance().getFlyLevel()));
                request.addPostParameter("gift", String.valueOf(FlyCommentManager.getInstance().getFlyId()));
            }
            request.addPostParameter("subtype", subtype);
        }
        request.addPostParameter("hotword", String.valueOf(hotWord));
        HttpClient.addRequest(request);
    }

    /**
     * 从返回结果中取出图片路径，校验通过后设置到直播状态
     */
    private void applyLiveStateResult(int resultCode, Intent data) {

        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        LiveStateBean bean = getLiveState();
        if (bean == null) {
            return;
        }
        final String imagePath = getFirstPicPath(data);
        if (!validateAvatarSize(imagePath)) {
            return;
        }
        bean.updatePRoomCover(imagePath);
    }

    private void updateProomBean(PRoomBean info) {
        if (info == null) {
            return;
        }
        LiveStateBean bean = getLiveState();
        if (bean == null) {
            return;
        }
        bean.onProomInfoChanged(info);
    }

    @Override
    public void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats rtcStats) {
        // Leaving the channel during a multi-link tells the group to leave too.
        boolean isMultiLinking = false;
        if (this.playView.multiPkGroup != null) {
            isMultiLinking = this.playView.multiPkGroup.isMultiLinking();
        }
        LogManagerLite.getInstance().log("dy_layout", "---multilink---WatchesListActivity onLeaveResult isMultiLinking:" + isMultiLinking);
        if (isMultiLinking) {
            if (this.playView != null && this.playView.multiPkGroup != null) {
                this.playView.multiPkGroup.onLeave(true);
            }
        }

    }

    @Override
    public void switchStream(String sn, String usign) {
        // Only the values change; nothing restarts here.
        this.sn = sn;
        this.usign = usign;
    }

    @Override
    public void showMounts(String mountId, boolean isMp4, IGiftShowListener newListener) {
        if (renderView != null) {
            renderView.setMountsListener(newListener);
            // MP4 mounts render as video, others as a PNG list.
            renderView.showMounts(mountId, isMp4 ? IVideoRenderViewInterface.GiftRenderType.Render_Video : IVideoRenderViewInterface.GiftRenderType.Render_PngList);
        }
    }

    @Override
    public void onGiftExtraTitleChanged(GiftExtraTitleBean bean) {
        if (bean == null) {
            return;
        }
        if (playView != null) {
            playView.setGiftExtraTitle(bean);
        }
    }

    /**
     * 同步数据回调，依次处理连麦、流、兼容信息
     */
    @Override
    public void onSyncData(MultiSyncData multiSyncData) {
        // link_mic with a public room makes this a party room: the info is stored, the loading
        // hidden and the pager locked.
        SyncValue linkMic = multiSyncData.getSyncValue("link_mic");
        if (linkMic != null) {
            PRoomLinkBean link = linkMic.getBean(PRoomLinkBean.class);
            if (link != null) {
                if (link.link != null && link.link.getExtra() != null && loadingView != null) {
                    LogManager.getInstance().writeLog("proom watcheListActivity syncpull :" + link.toString() + " - currliveid=" + liveRoomId);
                    liveFeed.publicroominfo = link.link.getExtra();
                    updateProomBean(liveFeed.publicroominfo);
                    liveFeed.isPRoom = true;
                    loadingView.hide();
                    if (viewPager != null) {
                        viewPager.setLocked(true);
                    }
                }
            }
        }
        // Stream sync is skipped while the merged stream plays.
        if (!isDestroyed) {
            SyncValue streamValue = multiSyncData.getSyncValue("stream");
            if (streamValue != null) {
                StreamBean sb = streamValue.getBean(StreamBean.class);
                if (sb != null) {
                    liveStateListener.onRelayReceived(sb.type, sb.stream, sb.relay);
                }
            }
        }

        // Compat data is ignored in game and party rooms. Otherwise the check of the entry's
        // android value against the fixed version string decides the merged flag passed to
        // onLinkSwitch.
        if (!isGameLive() && !isPRoomLive()) {
            SyncValue compatValue = multiSyncData.getSyncValue("compat");
            if (compatValue != null) {
                LinkCompatBean bean = compatValue.getBean(LinkCompatBean.class);
                if (bean != null && bean.data != null && bean.data.combineSn != null && !TextUtils.isEmpty(bean.data.combineSn.android)) {
                    boolean offline = Utils.checkVersion(bean.data.combineSn.android, "7.5.5.1075");
                    onLinkSwitch(offline, bean.data.combineSn.sn, bean.data.combineSn.usign, bean.data.combineSn.channel,
                            compatValue.getValue());
                }
            }

        }

        if (this.playView != null && this.playView.multiPkGroup != null) {
            this.playView.multiPkGroup.handleSyncData(multiSyncData, this);
        }

        if (modeDispatch != null && modeDispatch.getMode() != null) {
            modeDispatch.getMode().onSyncData(multiSyncData);
        }
        handleLiveInfoSync(multiSyncData);
    }

    private void noOp() {}

    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onGiftTaskClick() {}

    /**
     * Result of one comment post. With showErrors false (throttled sends) every failure is
     * ignored.
     */
    private class CommentTaskModelRequestListener implements ModelRequestListener<CommentBean> {
        private boolean showErrors;
        private ChatMsg msg;
        private int commentType;
        private String subtype;

        public CommentTaskModelRequestListener(boolean showErrors, ChatMsg msg, int commentType, String subtype) {
            this.showErrors = showErrors;
            this.msg = msg;
            this.commentType = commentType;
            this.subtype = subtype;
        }

        @Override
        public void onAsyncResponse(CommentBean response) {

        }

        @Override
        public void onFailure(HttpError error, int errno, String message, CommentBean extra) {
            if (isFinishing()) {

                return;
            }

            if (!showErrors) {
                return;
            }
            switch (errno) {
                case 1200:
                    // 需要绑定手机号
                {
                    CustomDialogNew cdn = new CustomDialogNew(getContext());
                    cdn.setTitleText(StringUtils.getString(R.string.aqs));
                    cdn.setContentText(StringUtils.getString(R.string.aqt));
                    cdn.setConfirmText(StringUtils.getString(R.string.aqv));
                    cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void Trigger(Object object) {

                        }

                        @Override
                        public void onClickCancel() {

                        }

                        @Override
                        public void onCLickOk() {
                            ActivityJumpUtils.gotoBindMobile(getContext());
                        }
                    });
                    cdn.show();
                    if (inputView != null) {
                        inputView.setText(msg.text);
                        inputView.showInput();
                    }
                }
                break;
                case 1638:
                    UserUtils.setMuteState(0);
                    break;
                case 1636: {
                    if (commentType == 250) {
                        if (anchorBean != null) {
                            inputView.setWaitTime(extra.waittime, anchorBean.uid);
                        }
                        break;
                    }
                    break;
                }
                case 1606: {
                    // 1606: up to three tries per room rejoin the chat (or open the login), show
                    // the message locally and skip the toast; after that the toast shows.
                    if (retryCount < 3) {
                        if (UserUtilsLite.isLogin()) {
                            PushInitManager.getInstance().initPush();
                            if (chatPushSupport != null) {
                                chatPushSupport.joinRoom(buildJoinFromMap());
                            }
                        } else {
                            ActivityJumpUtils.jumpLoginActivity(getActivity());
                        }
                        retryCount++;
                        if (modeDispatch != null && modeDispatch.getMode() != null) {
                            modeDispatch.getMode().addChatMessage(msg, commentType, subtype);
                        }
                        return;
                    }
                    break;
                }
                default:
                    if (anchorBean != null && inputView != null) {
                        inputView.setWaitTime(-1, anchorBean.uid);
                    }
                    break;
            }

            // The server's message when one is given, otherwise a fixed text.
            ToastUtils.showShort(getActivity(), !TextUtils.isEmpty(message) ? message : StringUtils.getString(R.string.aqx));
        }

        @Override
        public void onResponse(CommentBean response) {
            if (isFinishing()) {

                return;
            }
            // The sent message gets the author and knight spans from the response and is added to
            // the chat.
            SpanBean spanBean = new SpanBean();
            if (msg.mAuthorBean != null) {
                spanBean.setData(66, msg.mAuthorBean);
            }
            msg.mAuthorBean.spanKnight = KnightBean.parseFromResponse(response.data);
            if (msg.mAuthorBean != null && msg.mAuthorBean.spanKnight != null) {
                spanBean.setData(67, msg.mAuthorBean.spanKnight);
            }
            msg.mBaseSpannableImp = SpanArrayWrapperBuilder.create();
            msg.mBaseSpannableImp.addSpanBean(spanBean);

            if (modeDispatch != null && modeDispatch.getMode() != null) {
                modeDispatch.getMode().addChatMessage(msg, commentType, subtype);
            }
        }
    }

    /**
     * Builder for the watch screen's intent; toIntent writes the extras that parseIntent and
     * onNewIntent read.
     */
    public static class WatchIntent {
        private int position;
        private String transType;
        private String background;
        private String chatBean;
        private String tag;
        private int tagPosition;
        private LiveFeed feed;
        private String from;
        private int jumpMain;

        public WatchIntent setChatBean(String chatBean) {
            this.chatBean = chatBean;
            return this;
        }

        public WatchIntent setFeed(LiveFeed feed) {
            this.feed = feed;
            return this;
        }

        public WatchIntent setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public WatchIntent setTransType(String transType) {
            this.transType = transType;
            return this;
        }

        public WatchIntent setFrom(String from) {
            this.from = from;
            return this;
        }

        public WatchIntent setTagPosition(int tagPosition) {
            this.tagPosition = tagPosition;
            return this;
        }

        public WatchIntent setJumpMain(int jumpMain) {
            this.jumpMain = jumpMain;
            return this;
        }

        public WatchIntent setPosition(int position) {
            this.position = position;
            return this;
        }

        public WatchIntent setBackground(String background) {
            this.background = background;
            return this;
        }

        /**
         * Teen mode routes to WatchChildModeActivity with the same extras. NEW_TASK allows
         * starting from a non-activity context. CLEAR_TOP and SINGLE_TOP reuse an existing
         * instance instead of stacking another watch screen. The "time" extra stamps each intent
         * so repeated launches can be told apart.
         */
        public Intent toIntent(Context context) {
            Intent intent = new Intent(context, WatchesListActivity.class);
            if (PreferenceManagerLite.isTeenMode()) {
                intent = new Intent(context, WatchChildModeActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("focusinfo", feed);
            intent.putExtra("background", background);
            intent.putExtra("position", position);
            intent.putExtra("tag", tag);
            intent.putExtra("strChatBean", chatBean);
            intent.putExtra("tagposition", tagPosition);
            intent.putExtra("jumpmain", jumpMain);
            intent.putExtra("trans_type", transType);
            intent.putExtra("isFromMainActivity", context instanceof MainActivity);
            if (from != null) {
                intent.putExtra("from", from);
            }
            intent.putExtra("time", System.currentTimeMillis());
            return intent;
        }

        /**
         * The intent for a room opened from a list: where the list is (where), the count of people
         * the list showed (onlineCnt), whether to play the entry animation and the hot list's
         * audience tag.
         */
        public static Intent createIntentWithWhere(Context context, LiveFeed feed, String from, int position, String where, int onlineCnt, boolean needAnim, String hotAudienceTag) {
            // where is also passed on as the tag, and position as the tag position.
            Intent intent = createIntent(context, feed, from, position, where, position);
            intent.putExtra("where", where);
            intent.putExtra("online_cnt", onlineCnt);
            intent.putExtra("need_anim", needAnim);
            intent.putExtra("hot_audience_tag", hotAudienceTag);
            return intent;
        }

        /** Whether leaving the room goes back to the living room it was opened from. */
        public static void putLivingBack(boolean livingBack, Intent intent) {
            intent.putExtra("living_back", livingBack);
        }

        /**
         * The overloads fill in defaults: autoLoadBg true, no related bean, jumpmain 0 and an
         * empty trans type.
         */
        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition) {
            return createIntent(context, feed, from, position, tag, tagPosition, true);
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, boolean autoLoadBg, String transType) {
            return createIntent(context, feed, from, position, tag, tagPosition, "", autoLoadBg, 0, transType);
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, boolean autoLoadBg) {
            return createIntent(context, feed, from, position, tag, tagPosition, "", autoLoadBg, 0);
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, String relatedbean, int jumpmainpageid) {
            return createIntent(context, feed, from, position, tag, tagPosition, relatedbean, true, jumpmainpageid);
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, String relatedbean, boolean autoLoadBg, int jumpmainpageid) {
            return createIntent(context, feed, from, position, tag, tagPosition, relatedbean, autoLoadBg, jumpmainpageid, "");
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, String relatedbean, boolean autoLoadBg, int jumpmainpageid, String transType) {

            String background = "";
            // autoLoadBg takes the feed's image as the background, so the feed must be non-null
            // then; a null image becomes an empty string.
            if (autoLoadBg) {
                background = feed.image;
            }

            WatchIntent intent = new WatchIntent();
            intent.setBackground(StringUtils.emptyIfNull(background));
            intent.setPosition(position);
            intent.setTag(tag);
            intent.setTagPosition(tagPosition);
            intent.setFrom(from);
            intent.setJumpMain(jumpmainpageid);
            intent.setChatBean(relatedbean);
            intent.setTransType(transType);
            intent.setFeed(feed);
            return intent.toIntent(context);

        }
    }
}
