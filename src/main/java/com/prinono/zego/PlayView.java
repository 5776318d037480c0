/*
 * A live room's overlay for viewers: a KeyBoardLayout that inflates its layout off the main
 * thread, then in initViews finds its child views and binds the feature groups and managers
 * (gifts, chat and danmaku, H5 plugin, PK and link, recorder, notices, share, red packets) to
 * them. The hosting screen drives it through public methods: it sets the layout manager before
 * inflation ends, then the listeners, scroll controller and surface, resets it between rooms with
 * resetLiveState, onLiveFinished and showFinishView, and ends it with destroyView. Outward events
 * go to OnLiveStateListener, OnCloseLiveClickListener and the link flow listener, and
 * getWatchActivity takes the listener's activity before the view's context. A WeakHandler on the
 * main looper times the sticker and lottie messages, and a GestureDetector in
 * onInterceptTouchEvent turns wide horizontal flings into swipe-previous or clean-screen requests.
 * The inner classes hand callers slices of this view under their own names.
 */
package com.prinono.zego;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;
import com.bralefen.XpackConfig;
import com.bralefen.base.AsyncLayoutInflater;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.DragListener;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.battle.BattleReportBoardView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.VipBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.event.PlayViewDestroy;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.bossclub.BossClubManager;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.Comment.PackageManager;
import com.bralefen.detail.Comment.block.CommentAreaBlockDialog;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.backpack.BackpackActivityCloseManager;
import com.bralefen.detail.disablefeature.PlayDisableFeatures;
import com.bralefen.detail.equipment.MyEquipmentFragment;
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.fly.FlyView;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.livingback.LivingBackFragment;
import com.bralefen.detail.refactor.dialog.LiveChatDialogManager;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.link.LinkFlowListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.GiftAuthorView;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.live.game.FaceUGameData;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroup;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.profile.ProfileListener;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.detail.view.PRoomTaiView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.CustomCheckDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.districtrank.view.LiveHostRankCallback;
import com.bralefen.env.AppEnvLite;
import com.bralefen.face.ImChatUitl;
import com.bralefen.finish.LiveFinishManager;
import com.bralefen.finish.WatchFinishView;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.guard.GuardManager;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.h5plugin.H5Listener;
import com.bralefen.h5plugin.H5PlayVideoManager;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.bean.JSBridgeBean;
import com.bralefen.h5plugin.bean.PlayVideoData;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.qihoo.qchatkit.view.KeyBoardLayout;
import com.bralefen.immerse.MarginWindowInsets;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.immerse.PaddingWindowInsets;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.activities.KnightGroupBelongsDialogActivity;
import com.bralefen.knightgroup.activities.KnightGroupListDialogActivity;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.bralefen.lashou.view.ActivitySubscriptMoreDialog;
import com.bralefen.lashou.view.ActivitySubscriptViewPager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.LiveFollowDialog;
import com.bralefen.live.PopupTipsPlay;
import com.bralefen.live.StartLiveRemindDialog;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.audio.AudioLiveStateGetter;
import com.bralefen.live.audio.LiveAudioCoverManangerLite;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutDatas;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.live.view.sticker.v2.ProgramTimerManager;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.VipManager;
import com.bralefen.me.StartLiveNotificationActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.music.chooseasong.choose.ChooseDialogFragment;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.MultiViewModel;
import com.bralefen.pk.competition.BattleReportBoardManager;
import com.bralefen.pk.competition.WatchBattleReportBoardManager;
import com.bralefen.proom.link.ProomLinkGroup;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.snackbar.bar.SnackBarHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.me.SettingActivity;
import com.bralefen.mytask.MyTaskDialogActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.IVideoAudioVolumeListener;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderTextureView;
import com.bralefen.video_render.widget.LiveWidget;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.bralefen.views.AudioLiveHeadView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.HotWordPresetsManager;
import com.bralefen.views.emojiedit.hotword.Hotword;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.emojiedit.hotword.RiddleInfo;
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager;
import com.bralefen.views.gradual.DanmakuManager;
import com.bralefen.views.gradual.FixedDanmakuView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.DragBorderWindowInsets;
import com.bralefen.views.live.GuardPendantView;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.views.live.LiveSimuView;
import com.bralefen.views.live.WatchesGuideView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.KnightGroupViewHolder;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.bean.Icon_list;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.linkutils.LinkPkManager;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.prinono.zego.widgets.PopularityAnimView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class PlayView extends KeyBoardLayout
        implements AnimCaptureCallback,
        LiveHostRankCallback,
        BigGiftWrapper.BigGiftWrapperListener,
        ProfileListener,
        BattleReportBoardManager.BattleReportBoardManagerContract,
        WeakHandler.IHandler {
    /**
     * What codes for the WeakHandler's messages; handleMessage throws IllegalStateException for
     * any code it has no case for, so a new message needs a case there as well as a constant here.
     */
    private static final int MESSAGE_HIDDEN_LOTTIE_ANIM = 188;
    private static final int MESSAGE_HIDDEN_STICKER = 104;
    private static final int MESSAGE_SHOW_LOTTIE_ANIM = 186;
    /**
     * Set by setInputView; while it is shown, dispatchTouchEvent swallows every touch, and
     * hasBlockingUi counts it as blocking unless it reports its input hidden.
     */
    public EditInputView editInputView;
    public WatchSnaper watchSnaper;
    public ImageView floatIconView;
    /**
     * Stored by setChannelInfo, which also derives the dispatch title from it; getChannelInfo
     * hands it back unchanged.
     */
    private DispatchChannelInfo channelInfo;
    public LivingBackFragment livingBackFragment;
    public ActivityRotateHelper rotateHelper;
    /**
     * Main outward callback of the view; getWatchActivity prefers its activity, and most
     * forwarding methods below do nothing while it is null.
     */
    public OnLiveStateListener liveStateListener;
    public AudioLiveHeadView audioLiveHeadView;
    private LiveAudioCoverManangerLite audioCoverManager;
    public SimpleDraweeView backgroundImage;
    /**
     * Receives the cover and audio-mode callbacks that setAudioLiveMode relays from
     * audioCoverManager; while null they are dropped.
     */
    private onBackgroupToSurfaceListener surfaceListener;
    public ChooseDialogFragment chooseDialogFragment;
    public RedPacketGroup redPacketGroup;
    private CustomDialogNew vipDialog;
    /**
     * Latest vip handed to showVipDialog; kept as a field because the dialog's OK listener is
     * built only on the first call and must read the newest poster rather than the one captured
     * then.
     */
    private VipBean shownVip;
    /**
     * Set by setBackgroundState; onFling returns false while it is true, so no swipe or clean
     * request fires while the view is in the background.
     */
    private boolean backgroundFlag;
    private ImageShareManager imageShareManager;
    public WatchBattleReportBoardManager battleReportManager;
    private CustomCheckDialog checkDialog;
    public LinearLayout infoLayout;
    private CustomDialogNew noEnoughDialog;
    public RoundedImageView avatarView;
    public ImageView topIconView;
    public TextView nameText;
    public PlayStickerManager stickerManager;
    public TextView countText;
    public RelativeLayout stickerLayout;
    public FrameLayout leftFrame;
    /**
     * Set through setLiveId; used as the room id in reportGiftSent's statistics and as the key for
     * the feed list read in showFinishView.
     */
    private String liveId;
    public FrameLayout rightFrame;
    /**
     * Surface the effects draw on; set by setScreenSurface or bindSurfaceAndWidget, and returned
     * by getTargetScreenSurface whenever no renderView exists.
     */
    public TargetScreenSurface screenSurface;
    public GiftView giftView;
    /**
     * Own render view, kept only when PreferenceManager enables it in bindSurfaceAndWidget; once
     * set, getTargetScreenSurface takes its surface instead of screenSurface.
     */
    public RenderTextureView renderView;
    public boolean stateFlag;
    public LiveWidget liveWidget;
    public boolean modeFlag;
    public ChipGiftAnimationContainer chipGiftContainer;
    public BattleReportBoardView battleReportView;
    private LiveLayoutManager layoutManager;
    private CommentAreaBlockDialog commentBlockDialog;
    private MyEquipmentFragment equipmentFragment;
    public TuhaoEnterView tuhaoEnterView;
    public PRoomTaiView proomTaiView;
    public FlyManager flyManager;
    public GiftGroup giftGroup;
    public TextView tipView;
    public TextView dispatchTitleView;
    public BossClubManager bossClubManager;
    public LiveSimuView simuView;
    public HotWordPresetsManager presetsManager;
    public WatchesGuideView guideView;
    public HotWordGuessManager guessManager;
    public WatchSubscriptViewGroup subscriptGroup;
    public RelativeLayout slideLayout;
    public GuardPendantView guardPendant;
    public HotWordsPopMenu hotWordsMenu;
    private ViewPropertyAnimator slideAnimator;
    private WatchFinishView finishView;
    public ScrollController scrollController;
    public WatchShareGroup shareGroup;
    private ActivitySubscriptMoreDialog subscriptMoreDialog;
    public PopupTipsPlay tipsTask;
    public GuardManager guardManager;
    public FrameLayout lottieContainer;
    public ChatManager chatManager;
    public PackageManager packageManager;
    public RelativeLayout chatLayout;
    private LinkFlowListener linkFlowListener;
    private H5PlayVideoManager videoManager;
    public GradualLayout gradualLayout;
    public OutlayHotWordView hotWordView;
    public LinkPkManager linkPkManager;
    /**
     * Last gift panel layout params published through GIFT_PANEL_LAYOUT_PARAMS;
     * updateSubscriptMargin reads its height and treats null as zero.
     */
    private ViewGroup.LayoutParams giftPanelParams;
    public FixedDanmakuView danmakuView;
    public DanmakuManager danmakuManager;
    public PlayBottomActionManager bottomActionManager;
    public HostFocusView hostFocusView;
    public PlayBottomView bottomView;
    public HorizontalUserListRecyclerView userListView;
    public FastGiftManager fastGiftManager;
    public UserListAdapter userListAdapter;
    public ExternalGiftSequenceManager externalGiftManager;
    public PopularityAnimView popularityView;
    public VoteSurface voteSurface;
    public OnCloseLiveClickListener closeLiveListener;
    public LiveLoadingView loadingView;
    public MessagePopupManager messagePopupManager;
    /**
     * Built on the main looper, so its messages run on the UI thread whichever thread sends them;
     * destroyView removes every pending message and callback.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Looked up when the lottie show message runs, and cleared again by the hide message or
     * destroyView.
     */
    private LottieAnimationView lottieView = null;
    /**
     * Read through the hot word view's isHotWordEnabled callback; setHotWordEnabled(false) also
     * hides the hot words at once.
     */
    private boolean hotWordEnabled = true;
    public WatchNoticeGroup noticeGroup = new WatchNoticeGroup();
    public WatchProfileGroup profileGroup = new WatchProfileGroup(this);
    /**
     * Source code passed unchanged to the gift-sent statistics in reportGiftSent; zero until
     * setGiftSource is called.
     */
    private int giftSource = 0;
    /**
     * Shared singleton rather than a per-view object; its container and landscape state are set
     * from this view, and destroyView calls destroy on it.
     */
    @NonNull
    public final BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
    public H5WatchGroup h5Group = new H5WatchGroup();
    /**
     * Recomputed on every ACTION_DOWN: false when the press fell inside the H5 layer. The next
     * onFling then returns false and sets it back to true, so a fling that starts on the H5 layer
     * never switches rooms or cleans the screen.
     */
    private boolean interceptAllowed = true;
    /**
     * Raw Y minus this height is what dispatchTouchEvent hands to the H5 hit test; it is read once
     * when the view is built.
     */
    private int statusHeight = DisplayUtils.getStatusBarHeight(BaseApplication.getContext());
    public LinkViewsGroup linkViewsGroup = new LinkViewsGroup();
    public PKViewsGroup pkViewsGroup = new PKViewsGroup();
    public MultiPkGroup multiPkGroup = new MultiPkGroup();
    /**
     * Set by setKeepPlaying together with the recorder; while true, a fly-screen success leaves
     * the button alone and checkFollowAndShow returns before any request.
     */
    public boolean keepPlayingFlag = false;
    public Provider<Object, Notice> noticeProvider = new NoticeProvider();
    public RecorderGroup recorderGroup = new RecorderGroup();
    private LiveFollowDialog followDialog = null;
    public ProomLinkGroup proomLinkGroup = new ProomLinkGroup();
    /**
     * Set by setPkFlag; while true, isLeftAnimShowing answers false.
     */
    private boolean flagPkLinking = false;
    /**
     * Observed by giftObserver from the constructor on and handed to giftView in initViews, so
     * gift panel events reach onGiftEvent.
     */
    public GiftEventSubject giftEventSubject = new GiftEventCenter();
    /**
     * Carries only emptyGiftObserver, so events published on it change nothing in this view.
     */
    public GiftEventSubject secondaryGiftSubject = new GiftEventCenter();
    /**
     * Given the bottom bar's action container in initViews; isUiHidden and notifyUiVisible read
     * its hidden state.
     */
    public PlayUIHideControl uiHideControl = new PlayUIHideControl();
    /**
     * Server switches for clean screen and recording: applyRecordJson writes them, onFling and
     * setBackgroundState read clean, isRecordEnabled reads record, and clearDisableFeatures resets
     * both.
     */
    public PlayDisableFeatures disableFeatures = new PlayDisableFeatures();
    public LiveChatDialogManager chatDialogManager = new LiveChatDialogManager();
    /**
     * Passed to the notice group in initNoticeGroup; nothing else in this view reads or writes it.
     */
    public MutableLiveData<Boolean> booleanLiveData = new MutableLiveData<>();
    public H5SyncPullObserver syncPullObserver = new H5SyncPullObserver();
    /**
     * True from showFinishView until removeFinishView; isCovered, hasBlockingUi and
     * refreshFinishView all read it.
     */
    private boolean finishViewShowing = false;

    /**
     * A tap on an entry of the left gift animations opens that user's profile with an empty source
     * string; a null item or profile group is ignored.
     */
    private LeftGiftAnimView.OnAnimItemClickListener animItemClickListener =
            new LeftGiftAnimView.OnAnimItemClickListener() {
                @Override
                public void onItemClick(View view, AuchorBean item) {
                    if (item != null && profileGroup != null) {
                        profileGroup.showProfile(
                                item.uid, item.display_uid, item.getVerifiedName(), item, "");
                    }
                }
            };
    /**
     * Debounce flag for clickListener: false for 400 ms after each handled tap.
     */
    private boolean clickEnabled = true;
    private View.OnClickListener clickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap within 400 ms of the last handled one is dropped, whichever
                    // view it hits.
                    if (!clickEnabled) {
                        return;
                    }
                    // The flag is cleared and the delayed reset posted before the switch runs, so
                    // the reset is already queued whatever the handler does.
                    clickEnabled = false;
                    resetClickDelayed();
                    switch (v.getId()) {
                        // Both ids close the room through closeLiveListener; nothing happens while
                        // no listener is set.
                        case R.id.cgr:
                        case R.id.ro:
                            if (closeLiveListener != null) {
                                closeLiveListener.onCloseClick();
                            }
                            break;
                        case R.id.ty:
                            EventAgentWrapper.onEvent(
                                    getContext(), "horizontal_play_cutscreen");
                            break;
                        // Besides the statistic, puts the guard pendant back to its portrait
                        // margin, which adjustGuardPendantMargin applies only while the rotate
                        // helper reports switching to portrait.
                        case R.id.blx:
                            EventAgentWrapper.onEvent(
                                    getContext(), "horizontal_play_reduce");
                            adjustGuardPendantMargin(false);
                            break;
                        // The guide view shares this listener, so its taps are debounced too and
                        // simply hide it.
                        case R.id.eyj:
                            if (guideView != null) {
                                guideView.hide();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
    /**
     * Set through setFlingEnabled: off while a sticker shows or the room is paused, on again in
     * applyVoteState; onFling returns false while it is off.
     */
    private boolean flingEnabled = true;

    /**
     * Method reference to onGiftEvent kept in a field, so one observer object is registered with
     * the subject.
     */
    private GiftEventObserver giftObserver = this::onGiftEvent;

    /**
     * Observer that ignores every event, registered on secondaryGiftSubject in the constructor.
     */
    private GiftEventObserver emptyGiftObserver = event -> {
    };

    /**
     * Forwards H5 requests to play a video to videoManager, which exists only once initViews has
     * run; requests before that are dropped.
     */
    private H5Listener h5Listener =
            new H5Listener() {
                @Override
                public void onPlayVideo(WebView webView, String url, PlayVideoData data) {
                    if (videoManager != null) {
                        videoManager.play(webView, url, data);
                    }
                }
            };

    /**
     * Given to simuView in setScrollController. During a drag the pager stops scrolling and
     * ancestors are told not to intercept, so moving the small window is not taken as a page
     * swipe; onDragEnd gives both back.
     */
    private final DragListener dragListener =
            new DragListener() {
                @Override
                public void onDragStart() {
                    // 事件处理：拖动缩放
                    if (scrollController != null) {
                        scrollController.setScrollEnabled(false);
                        scrollController.requestDisallowInterceptTouchEvent(true);
                    }
                    PlayView.this.requestDisallowInterceptTouchEvent(true);
                }

                @Override
                public void onDragging() {
                    // 事件处理：拖动过程中
                    if (scrollController != null) {
                        PlayView.this.requestDisallowInterceptTouchEvent(true);
                    }
                    PlayView.this.requestDisallowInterceptTouchEvent(true);
                }

                @Override
                public void onDragEnd() {
                    // 事件处理：拖动结束
                    if (scrollController != null) {
                        scrollController.setScrollEnabled(true);
                        scrollController.requestDisallowInterceptTouchEvent(false);
                    }
                    PlayView.this.requestDisallowInterceptTouchEvent(false);
                }
            };

    /**
     * When the chat's gradual layout changes, the hot word entry is shown again.
     */
    private final GradualLayout.GradualCallback gradualCallback =
            new GradualLayout.GradualCallback() {
                @Override
                public void onGradualChanged() {
                    if (hotWordView != null) {
                        hotWordView.showHotWords(true);
                    }
                }
            };
    /**
     * Links the sticker manager to this view: while a sticker is visible, flinging between rooms
     * is off.
     */
    private final PlayStickerManager.PlayStickerListener stickerListener =
            new PlayStickerManager.PlayStickerListener() {
                @Override
                public void onStickerShow(boolean isShow) {
                    setFlingEnabled(!isShow);
                }

                @Override
                public Rect getStickerRect() {
                    // The main video's rect in the current live layout, or null while there is no
                    // layout manager or current layout.
                    return getLayoutManager() != null
                            && getLayoutManager().getCurrentLayout() != null
                            ? getLayoutManager().getCurrentLayout().getMainVideoRect()
                            : null;
                }
            };
    /**
     * Activity-scoped view model fetched in the constructor; its two link callbacks are observed
     * there and the observers removed in destroyView.
     */
    public MultiViewModel multiViewModel;
    /**
     * Kept so destroyView can remove exactly the observer objects the constructor registered.
     */
    private Observer<JSBridgeBean> linkApplyObserver;
    private Observer<JSBridgeBean> linkMicInvitationObserver;
    /**
     * Fifteen percent of the screen width: on a 1080 px wide screen (int)162.0 gives 162, so a
     * fling must move more than 162 px sideways to count.
     */
    private int maxFlingDistance;
    private GestureDetector gestureDetector;

    /**
     * Delegates with null attributes, so all setup happens in the two-argument constructor.
     */
    public PlayView(Context context) {
        this(context, null);
    }

    /**
     * Posts on this view's message queue; the click flag comes back 400 ms later.
     */
    private void resetClickDelayed() {
        postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        clickEnabled = true;
                    }
                },
                400L);
    }

    /**
     * Handles events from giftEventSubject; a type without a case, or data of the wrong type for
     * its case, is ignored.
     */
    private void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            // Data true locks orientation; then portrait is forced unless the listener reports the
            // screen locked, so the red packet popup shows upright.
            case SHOW_RED_PACKET_POPUP_LOCK_PORTRAIT:
                if (event.data instanceof Boolean) {
                    lockOrientation((Boolean) event.data);
                    // A null listener counts as not locked, so portrait is forced in that case
                    // too.
                    if (liveStateListener == null || !liveStateListener.isScreenLocked()) {
                        if (rotateHelper != null) {
                            rotateHelper.forcePortrait();
                        }
                    }
                }
                break;
            // Data true unlocks orientation; false leaves it as it was.
            case HIDE_RED_PACKET_POPUP_UNLOCK_PORTRAIT:
                if (event.data instanceof Boolean) {
                    restoreOrientation((Boolean) event.data);
                }
                break;
            // The data is the landscape flag for the guard pendant's margin.
            case SWITCH_LAND_SCAPE_SCREEN:
                if (event.data instanceof Boolean) {
                    adjustGuardPendantMargin((Boolean) event.data);
                }
                break;

            // The data is passed to the tips task as its send-gift flag.
            case POPUP_TIPS_SEND_GIFT:
                if (event.data instanceof Boolean) {
                    if (tipsTask != null) {
                        tipsTask.setSendGiftTips((Boolean) event.data);
                    }
                }
                break;
            // Marks the disturb state under key 1 as off and returns the subscript group to its
            // default bottom margin.
            case GIFT_VIEW_DISMISSED:
                DialogDisturbWatcher.getInstance().setDisturbState(1, false);
                updateSubscriptMargin(false);
                break;
            // Marks the disturb state under key 1 as on and lifts the subscript group above the
            // panel by the panel's height.
            case GIFT_VIEW_SHOWED:
                DialogDisturbWatcher.getInstance().setDisturbState(1, true);
                updateSubscriptMargin(true);
                break;
            // Kept for updateSubscriptMargin, which needs the panel height when the panel opens.
            case GIFT_PANEL_LAYOUT_PARAMS:
                if (event.data instanceof ViewGroup.LayoutParams) {
                    giftPanelParams = (ViewGroup.LayoutParams) event.data;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finds the tuhao entrance once and gives it the target surface of that moment; later calls
     * change nothing, so the surface seen on the first call stays with it.
     */
    private void initTuhaoEnterView() {
        if (tuhaoEnterView == null) {
            tuhaoEnterView = findViewById(R.id.e0t);
            tuhaoEnterView.setSurface(getTargetScreenSurface());
        }
    }

    /**
     * Called once from inflateLayoutAsync after the inflated layout is added. Order matters:
     * giftView is found before its helper goes to bottomActionManager, addVoteSurface runs before
     * initGiftGroup hands voteSurface to the gift group, subscriptGroup exists before
     * redPacketGroup uses its pager, and bottomView exists before the chip container anchors to
     * its package button. Most lookups are used without a null check, so the layout must hold
     * these ids.
     */
    private void initViews() {
        stickerLayout = findViewById(R.id.dlz);

        // The sticker manager works inside the sticker layout and reports back through
        // stickerListener.
        stickerManager = new PlayStickerManager(stickerLayout, stickerListener);

        topIconView = findViewById(R.id.cgr);
        topIconView.setOnClickListener(clickListener);
        // Insets arriving at the top icon become its margins; the same icon closes the room
        // through clickListener.
        ViewCompat.setOnApplyWindowInsetsListener(topIconView, MarginWindowInsetsKt.applyMarginInsets(topIconView));
        gradualLayout = findViewById(R.id.cs7);

        // 热词入口
        hotWordView = findViewById(R.id.cln);
        // Gates hot words on hotWordEnabled and routes taps: riddles and guesses go to
        // guessManager, and a hot word's text is appended to the input view. A null hot word,
        // input view or guess manager is ignored.
        hotWordView.setCallback(
                new OutlayHotWordView.OutlayHotWordCallback() {
                    @Override
                    public boolean isHotWordEnabled() {
                        return hotWordEnabled;
                    }

                    @Override
                    public void onRiddleClick(RiddleInfo riddleInfo) {
                        if (guessManager != null) {
                            guessManager.showRiddle(riddleInfo);
                        }
                    }

                    @Override
                    public void onHotWordClick(@Nullable Hotword entries) {
                        if (editInputView != null && entries != null) {
                            editInputView.appendText(entries.getWord());
                        }
                    }

                    @Override
                    public void onGuessClick() {
                        if (guessManager != null) {
                            guessManager.showGuess();
                        }
                    }
                });
        // Hidden from the start; gradualCallback shows the hot words once the chat layout changes.
        hotWordView.hideHotWords();

        chatLayout = findViewById(R.id.cs6);
        danmakuView = findViewById(R.id.dn5);
        danmakuManager = new DanmakuManager(getContext(), danmakuView);

        // The mask view is set on the gradual layout before chatManager is built over it.
        gradualLayout.setMaskView(findViewById(R.id.cs8));
        chatManager = new ChatManager(getContext(), gradualLayout, false);
        gradualLayout.setGradualCallback(gradualCallback);

        infoLayout = findViewById(R.id.cyz);

        avatarView = findViewById(R.id.cyy);
        nameText = findViewById(R.id.cz0);
        countText = findViewById(R.id.cyx);

        slideLayout = findViewById(R.id.eyo);
        ViewCompat.setOnApplyWindowInsetsListener(slideLayout, new MarginWindowInsets());

        // Cached animator reused by every slideHeader call.
        slideAnimator = slideLayout.animate();

        findViewById(R.id.dzq);
        guideView = findViewById(R.id.eyj);
        guideView.setOnClickListener(clickListener);

        hostFocusView = findViewById(R.id.csa);
        // Caps the host name at 70 dp, which is 210 px at density 3.
        hostFocusView.setNameMaxWidth(DisplayUtils.dip2px(70.0F));

        simuView = findViewById(R.id.byk);
        // One insets object serves both as the simu view's insets listener and as its drag bounds,
        // so the drag area follows the same insets.
        DragBorderWindowInsets insets =
                new DragBorderWindowInsets(
                        DisplayUtils.getDimensionPixelSize(
                                AppEnvLite.getContext(), R.dimen.ux));
        if (simuView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(simuView, insets);
            simuView.setDragInsets(insets);
        }

        guardPendant = findViewById(R.id.axy);
        // Hidden until the guard manager has something to show; GuardManager casts the context to
        // Activity, so the view must live in one.
        guardPendant.setVisible(false);
        guardManager = new GuardManager((Activity) getContext(), guardPendant);

        popularityView = findViewById(R.id.ct7);

        userListView = findViewById(R.id.d1j);
        userListAdapter = new UserListAdapter(getContext());

        userListView.setAdapter(userListAdapter);
        ((SimpleItemAnimator) userListView.getItemAnimator()).setSupportsChangeAnimations(false);
        // No off-screen cache: items scrolled out go straight to the recycled pool and are bound
        // again when they return.
        userListView.setItemViewCacheSize(0);

        dispatchTitleView = findViewById(R.id.bnp);
        subscriptGroup = findViewById(R.id.d80);
        subscriptGroup.setMoreClickListener(() -> showSubscriptMoreDialog());
        // Every callback goes through getSubscriptMoreDialog, so data that arrives before the
        // first tap on more builds the dialog and is ready when it opens.
        subscriptGroup.setIconListListener(new ActivitySubscriptViewPager.OnGetNewShowIconListListener() {
            @Override
            public void onNewIconList(List<Icon_list> iconList) {
                getSubscriptMoreDialog().setIconList(iconList);
            }

            @Override
            public void onDefaultSubscript(LashouSubscriptDefaultBean bean) {
                getSubscriptMoreDialog().updateSubscript(bean);
            }

            @Override
            public void onTangramSubscript(LashouSubscriptTangramBean bean) {
                getSubscriptMoreDialog().updateTangramSubscript(bean);
            }

            @Override
            public void onLiveIdChanged(String liveId) {
                getSubscriptMoreDialog().setLiveId(liveId);
            }

            @Override
            public void onIconListRefreshed(List<Icon_list> iconList) {
                // Only the refresh of the more icons goes back to the subscript group, guarded for
                // null.
                if (subscriptGroup != null) {
                    subscriptGroup.refreshMoreIcons();
                }
            }

            @Override
            public void onUrlChanged(String url) {
                getSubscriptMoreDialog().setUrl(url);
            }
        });

        giftView = findViewById(R.id.cs_);
        giftView.setGiftEventSubject(giftEventSubject);
        // the panel lies at the gift view's bottom; a tap on the room above it puts it away
        giftView.setOnClickListener(v -> hideGiftView());
        lottieContainer = findViewById(R.id.b0g);
        audioLiveHeadView = findViewById(R.id.ix);
        MarginWindowInsetsKt.applyMarginInsets(audioLiveHeadView);
        backgroundImage = findViewById(R.id.bf0);
        backgroundImage.setVisibility(GONE);
        bottomView = findViewById(R.id.cs4);
        // controlView and fullscreenLayout are other names for the bottom bar and its full-screen
        // button.
        controlView = bottomView;
        fullscreenLayout = bottomView.fullBtnView;
        // The hide control moves only the bottom bar's action container.
        uiHideControl.setBottomView(bottomView.getActionContainer());
        bottomActionManager = new PlayBottomActionManager(bottomView);
        bottomActionManager.setListener(
                new IPlayBottomListener() {
                    @Override
                    public boolean isPortrait() {
                        // Compares this view's own width and height, not the configuration:
                        // 1080x2340 counts as portrait, and a square view counts as landscape.
                        return getWidth() < getHeight();
                    }

                    @Override
                    public void onDismissTips() {
                        if (tipsTask != null) {
                            tipsTask.dismiss();
                        }
                    }

                    @Override
                    public void onCleanScreen() {
                    }

                    // Closing the more menu brings the tips back; opening it changes nothing here.
                    @Override
                    public void onMoreMenuShow(boolean isShowing) {
                        if (!isShowing) {
                            resumeTips();
                        }
                    }

                    @Override
                    public void onShareShow(boolean isShowing) {
                        if (isShowing) {
                            if (tipsTask != null) {
                                tipsTask.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onGiftShow(boolean isShowing) {
                        if (isShowing) {
                            if (tipsTask != null) {
                                tipsTask.dismiss();
                            }
                        }
                    }

                    @NotNull
                    @Override
                    public Context getContext() {
                        return PlayView.this.getContext();
                    }
                });

        // The fast gift manager is a shared instance, while create builds a new external gift
        // sequence manager for this view.
        fastGiftManager = FastGiftManager.Companion.getInstance();
        externalGiftManager = ExternalGiftSequenceManager.Companion.create();

        // h5Group gets the activity and this view before its callback and listener are set.
        h5Group.init(getWatchActivity(), this);
        h5Group.setCallback(
                new H5WatchGroup.H5WatchGroupCallback() {
                    @Override
                    public boolean isPkRunning() {
                        return PlayView.this.isPkPlaying();
                    }

                    // A starting plugin acts as a tap on the gift button, opening the gift panel
                    // through the button's own click handler.
                    @Override
                    public void onPluginStart() {
                        if (bottomView != null && bottomView.getGiftButton() != null) {
                            bottomView.getGiftButton().performClick();
                        }
                    }
                });

        h5Group.setH5Listener(h5Listener);
        // Builds the fly manager over the two fly views unless one exists.
        initFlyManager();
        profileGroup.init(getWatchActivity());
        bottomActionManager.setGiftHelper(giftView.getGiftHelper());
        bottomActionManager.refresh();
        floatIconView = findViewById(R.id.blw);
        nobleIcon = findViewById(R.id.play_noble_icon);
        initNoticeGroup();
        recorderGroup.init(getWatchActivity(), this);
        addVoteSurface();
        // Built here if still absent; the cast means the watch activity must be a
        // WatchesListActivity.
        if (tipsTask == null) {
            tipsTask = new PopupTipsPlay((WatchesListActivity) getWatchActivity());
        }
        initGiftGroup();
        // The H5 plugin and its link into the gift view are set up only when the plugin is
        // enabled.
        if (H5PluginManager.isPluginEnabled()) {
            initH5Plugin();
            if (giftView != null) {
                giftView.setH5WatchGroup(h5Group);
            }
        }
        pkViewsGroup.init(getWatchActivity(), this);

        // The shared buff gift manager draws into this view's container.
        buffGiftManager.setContainer(findViewById(R.id.cue));
        chipGiftContainer = findViewById(R.id.a4o);
        // Chip gift animations are anchored to the package button.
        chipGiftContainer.setAnchorView(bottomView.packageButton);
        packageManager = new PackageManager(getWatchActivity(), false);
        redPacketGroup = new RedPacketGroup();
        // Red packets share the subscript pager, the subscript group, the package manager and the
        // chip container.
        redPacketGroup.init(getWatchActivity(), subscriptGroup.getSubscriptPager(), subscriptGroup, packageManager, chipGiftContainer);
        battleReportView = findViewById(R.id.cqi);
        tipView = findViewById(R.id.chj);
        proomTaiView = findViewById(R.id.cww);
        leftFrame = findViewById(R.id.cwf);
        rightFrame = findViewById(R.id.cwg);
        // Null frames are left out of the group.
        accessoryGroup = new AccessoryGroup(leftFrame, rightFrame);
        proomLayout = findViewById(R.id.play_proom_layout);
        announceView = findViewById(R.id.play_proom_announce);
        // Same id that initTuhaoEnterView later binds as the tuhao entrance.
        bannerAnimView = findViewById(R.id.e0t);
        bossClubManager = BossClubManager.Companion.createManager();
        presetsManager = HotWordPresetsManager.getInstance();
        guessManager = HotWordGuessManager.getInstance();
        MarginWindowInsetsKt.applyMarginInsets(leftFrame);
        // The battle report manager calls back into this view through its contract.
        battleReportManager = new WatchBattleReportBoardManager(this);
        // The shared QR code util gets this layout's stub; shareQrSnapshot later sets the code
        // info it draws.
        QRCodeUtil.getInstance().setViewStub((ViewStub) findViewById(R.id.cys));

        // Both texture views are made visible before their surfaces are handed to the video
        // manager.
        final RenderTextureView surfaceA = findViewById(R.id.eyx);
        final RenderTextureView surfaceB = findViewById(R.id.eyw);
        surfaceA.setVisibility(VISIBLE);
        surfaceB.setVisibility(VISIBLE);

        videoManager =
                new H5PlayVideoManager(
                        surfaceA.getSurface(), surfaceB.getSurface());
    }

    private void clearChatMessages() {
        if (chatManager != null) {
            chatManager.clear();
        }
    }

    // 礼物的面板展开关闭后右下角的浮动窗也会浮动
    private void updateSubscriptMargin(boolean show) {
        // In landscape the margin is left as it is.
        if (isRotateHelperActive()) {
            return;
        }
        // Panel height plus 12 dp: at density 3 with a 600 px panel this is 600 + 36 = 636 px;
        // with no params received yet it is 36 px.
        int panelHeight = (giftPanelParams != null ? giftPanelParams.height : 0) + DisplayUtils.dip2px(12.0F);
        if (subscriptGroup != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) subscriptGroup.getLayoutParams();
            // A hidden panel restores the dimension resource; a shown panel uses the computed
            // height.
            layoutParams.bottomMargin =
                    !show
                            ? getResources().getDimensionPixelOffset(R.dimen.a6s)
                            : panelHeight;
            subscriptGroup.setLayoutParams(layoutParams);
        }
    }

    /**
     * The dialog is shown only when not already showing, so repeated taps do not show it twice.
     */
    private void showSubscriptMoreDialog() {
        if (!getSubscriptMoreDialog().isShowing()) {
            getSubscriptMoreDialog().show();
        }
    }

    /**
     * INVISIBLE keeps the view's space in its parent, unlike GONE.
     */
    private void hidePlayView() {
        setVisibility(INVISIBLE);
    }

    /**
     * isStateSaved keeps a dismiss from running after the fragment's state was saved, which a
     * DialogFragment refuses; any exception still raised is printed and ignored.
     */
    private void dismissEquipmentFragment() {
        try {
            if (equipmentFragment != null && !equipmentFragment.isStateSaved()) {
                equipmentFragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only while the finish view covers the screen.
     */
    private void refreshFinishView() {
        if (finishViewShowing && finishView != null) {
            finishView.refresh();
        }
    }

    /**
     * Built on first use with the view's context and kept until destroyView releases it.
     */
    private ActivitySubscriptMoreDialog getSubscriptMoreDialog() {
        if (subscriptMoreDialog == null) {
            subscriptMoreDialog = new ActivitySubscriptMoreDialog(getContext());
        }
        return subscriptMoreDialog;
    }

    /**
     * Sets the shared QR info first, then the snapper captures the room with it, and the click
     * statistic is logged after the share starts. The author id fills two fields of the info.
     */
    private void shareQrSnapshot(
            final String liveId,
            final String authorId,
            final String url1,
            final boolean hidden,
            final boolean landscape,
            final String detailUrl) {
        // The snapper must exist before shareQrCode is called on it.
        ensureSnapper();
        QRCodeUtil.getInstance()
                .setQRCodeInfo(
                        new QRCodeUtil.QRCodeInfo(
                                liveId,
                                authorId,
                                authorId,
                                UserUtilsLite.getUserId(),
                                url1,
                                "识别二维码,与主播畅聊！"));
        watchSnaper.shareQrCode(hidden, landscape, detailUrl);
        EventAgentWrapper.onSnapshotClick(getContext(), liveId, authorId);
    }

    /**
     * Nothing happens while the activity is gone or finishing.
     */
    private void resumeTips() {
        if (getWatchActivity() == null || getWatchActivity().isFinishing()) {
            return;
        }
        if (tipsTask != null) {
            tipsTask.resume();
        }
    }

    /**
     * Adds the vote surface once; later calls keep the existing one. Skipped while the activity is
     * gone or finishing.
     */
    public void addVoteSurface() {
        if (getWatchActivity() == null || getWatchActivity().isFinishing()) {
            return;
        }
        if (voteSurface == null) {
            voteSurface = new VoteSurface(getWatchActivity());
            // The z-order flags are set before addView attaches the surface, as SurfaceView
            // requires for them to take effect.
            voteSurface.setZOrderMediaOverlay(true);
            voteSurface.setZOrderOnTop(true);
            RelativeLayout.LayoutParams lptl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lptl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lptl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Matches the parent and extends 16 dp past its right edge through a negative margin.
            lptl.setMargins(0, 0, DisplayUtils.dip2px(-16.0f), 0);
            voteSurface.setLayoutParams(lptl);
            this.addView(voteSurface);
        }
    }

    public void pauseRecording() {
        recorderGroup.pauseRecord();
    }

    /**
     * A new dialog on every call replaces checkDialog. On OK the check box decides whether later
     * fly-screen sends may use the balance, then the callback runs; cancel only calls back.
     */
    public void showUseBalanceDialog(
            final int amount, final NoEnoughFlyScreenCardAmountsUseBalanceCallBack callBack) {
        checkDialog = new CustomCheckDialog(getWatchActivity());
        checkDialog.setCheckContent("确定花费" + amount + "快呀豆来发射这条弹幕吗？");
        checkDialog.setCanceledOnTouchOutside(false);
        checkDialog.setDismissListener(
                new CustomDialogNew.DismissListener() {

                    @Override
                    public void onCLickOk() {
                        EventAgentWrapper.onEvent(
                                BaseApplication.getContext(), "LivePage_BarrageConfirm");
                        // The balance choice is stored before the callback, so a send started by
                        // onUseBalance already sees it.
                        if (checkDialog.isChecked()) {
                            FlyCommentManager.setUseBalance(true);
                        } else {
                            FlyCommentManager.setUseBalance(false);
                        }
                        if (callBack != null) {
                            callBack.onUseBalance();
                        }
                    }

                    @Override
                    public void onClickCancel() {
                        if (callBack != null) {
                            callBack.onCancel();
                        }
                    }

                    @Override
                    public void Trigger(Object trigger) {
                    }
                });
        checkDialog.show();
    }

    /**
     * Builds the share group once with the first activity given; the hidden flag is updated on
     * every call.
     */
    public void ensureShareGroup(final Activity activity, final boolean hidden) {
        if (shareGroup == null) {
            shareGroup = new WatchShareGroup();
            shareGroup.init(activity);
        }
        shareGroup.setHidden(hidden);
    }

    /**
     * Unlike suspendEffects, this stops recording outright and pauses, rather than suspends, the
     * chip animations.
     */
    public void pauseAllEffects() {
        if (danmakuManager != null) {
            danmakuManager.pause();
        }

        h5Group.pause();
        recorderGroup.stopRecord();
        if (chipGiftContainer != null) {
            chipGiftContainer.pauseAnimation();
        }
    }

    /**
     * ready is passed on as the share group's hidden flag; the tips are dismissed once the share
     * is shown.
     */
    public void showShareMenu(
            final boolean publicEnabled,
            final String link,
            final WorldRedPacketItemBean bean,
            final RenqiRedPacketInfo renqiBean,
            final boolean paused,
            final boolean ready) {
        ensureShareGroup(getWatchActivity(), ready);
        shareGroup.showShare(publicEnabled, link, bean, renqiBean, paused, new SharePopupMenuListener());

        if (tipsTask != null) {
            tipsTask.dismiss();
        }
    }

    /**
     * Built once with the screen surface and H5 view present at that moment; later changes to
     * either do not reach it.
     */
    public void ensureSnapper() {
        if (watchSnaper == null) {
            watchSnaper = new WatchSnaper();
            watchSnaper.init(
                    getWatchActivity(),
                    this,
                    screenSurface,
                    h5Group != null ? h5Group.getH5View() : null);
        }
    }

    public void resumeRecording() {
        recorderGroup.resumeRecord();
    }

    /**
     * Non-live share menu; each call hands the menu a new dismiss listener.
     */
    public void showPortraitShareMenu(final boolean ready) {
        ensureShareGroup(getWatchActivity(), ready);
        shareGroup.setLiveShare(false);
        shareGroup.showMenu(new SharePopupMenuListener());
    }

    /**
     * Resets the room's parts when its live ends, then refreshes the finish view last so it shows
     * the state after the reset.
     */
    public void onLiveFinished(String liveId) {
        if (redPacketGroup != null) {
            redPacketGroup.onLiveStateChanged(false);
        }
        // The fly comment listener is set again right after the manager is cleared.
        FlyCommentManager.getInstance().clear();
        registerFlyCommentListener();
        if (subscriptGroup != null) {
            subscriptGroup.clear(liveId);
        }
        clearChatMessages();
        if (h5Group != null) {
            h5Group.onLiveFinished();
        }
        // The bottom bar is marked hidden and refreshed.
        if (bottomActionManager != null) {
            bottomActionManager.setShowing(false);
            bottomActionManager.refresh();
        }
        if (giftView != null) {
            giftView.onLiveFinished();
        }
        if (multiPkGroup != null) {
            multiPkGroup.reset();
        }
        refreshFinishView();
    }

    public void showLiveShareMenu() {
        ensureShareGroup(getWatchActivity(), false);
        shareGroup.setLiveShare(true);
        shareGroup.showMenu(new SharePopupMenuListener());
    }

    /**
     * Shows the start-live remind at most once a day. A saved date that is not today resets the
     * counter to 0 and saves today; a counter of 1 or more returns. E.g. first call of a day:
     * reset to 0, set to 1, shown; second call: counter 1, returns.
     */
    public void showStartLiveRemind() {
        if (!TimeUtils.isToday(PreferenceManager.getRemindDate())) {
            PreferenceManagerLite.putInt(SnackBarHelper.KEY_START_LIVE_REMIND, 0);
            PreferenceManager.saveRemindDate();
        }
        if (PreferenceManagerLite.getInt(SnackBarHelper.KEY_START_LIVE_REMIND, 0) >= 1) {
            return;
        }
        // The counter is set before the config check, so a disabled remind still counts as shown
        // for the day.
        PreferenceManagerLite.putInt(SnackBarHelper.KEY_START_LIVE_REMIND, 1);
        StartLiveRemindDialog dialog = new StartLiveRemindDialog(getContext());
        dialog.setDismissListener(
                new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        startNotificationActivity();
                    }

                    @Override
                    public void Trigger(Object trigger) {
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });

        if (!XpackConfig.INSTANCE.isRemindDisabled()) dialog.show();
    }

    /**
     * True with no watch activity or one that is finishing.
     */
    public boolean isActivityGone() {
        return getWatchActivity() == null || getWatchActivity().isFinishing();
    }

    /**
     * Opens the real-name page with from=1; the watch activity must exist.
     */
    public void jumpRealName() {
        Intent intent = new Intent(getWatchActivity(), UnApplyRealNameActivity.class);
        intent.putExtra("from", 1);
        getWatchActivity().startActivity(intent);
    }

    /**
     * False with no listener, otherwise the listener's answer.
     */
    public boolean isListenerActive() {
        if (liveStateListener == null) {
            return false;
        }
        return liveStateListener.isLiveActive();
    }

    /**
     * The user's own entry is ignored; another user's entry shows the start-live remind only when
     * the app may post notifications.
     */
    public void onUserEntered(String uid) {
        if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
            return;
        }
        if (isChatAvailable()) {
            showStartLiveRemind();
        }
    }

    public void setTuhaoVisible(final boolean show) {
        if (tuhaoEnterView != null) {
            tuhaoEnterView.setEnterVisible(show);
        }
    }

    /**
     * Same as jumpRealName, with no_skip=true added.
     */
    public void jumpRealNameNoSkip() {
        Intent intent = new Intent(getWatchActivity(), UnApplyRealNameActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("no_skip", true);
        getWatchActivity().startActivity(intent);
    }

    public boolean isRecordEnabled() {
        return disableFeatures.getRecord();
    }

    /**
     * Fullscreen and the H5 layer follow the new orientation, the groups are told, and every
     * panel, popup, dialog and tip is closed so none stays open across the turn.
     */
    public void onOrientationChanged(final boolean landscape) {
        // Only the turn to landscape hides the battle report.
        if (landscape) {
            DisplayUtils.setFullScreen(getWatchActivity(), true);
            h5Group.setLandscape(true);
            if (battleReportManager != null) {
                battleReportManager.hide();
            }
        } else {
            DisplayUtils.setFullScreen(getWatchActivity(), false);
            h5Group.setLandscape(false);
        }

        if (shareGroup != null) {
            shareGroup.setLandscape(landscape);
        }
        if (buffGiftManager != null) {
            buffGiftManager.setLandscape(landscape);
        }
        if (pkViewsGroup != null) {
            pkViewsGroup.onOrientationChanged();
        }
        // The package manager takes a portrait flag, the inverse of landscape.
        if (packageManager != null) {
            packageManager.onOrientationChanged(!landscape);
        }

        if (bottomActionManager != null) {
            bottomActionManager.hidePanels();
        }

        if (messagePopupManager != null) {
            messagePopupManager.dismiss();
        }

        if (linkViewsGroup != null) {
            linkViewsGroup.dismissDialogs();
        }

        if (commentBlockDialog != null) {
            commentBlockDialog.hide();
        }

        hideTips();

        dismissSubscriptDialog();
        dismissEquipmentFragment();
        if (tuhaoEnterView != null) {
            tuhaoEnterView.hide();
        }
    }

    /**
     * The dialog is built once. Its OK handler shares the poster of the latest vip, and the
     * content text is refreshed on every call.
     */
    public void showVipDialog(String liveid, final VipBean vip) {
        if (vip == null) {
            return;
        }
        // Stored before the dialog is built, so the listener reads this vip.
        shownVip = vip;

        // Built once with its title hidden and its button texts from resources.
        if (vipDialog == null) {
            vipDialog = new CustomDialogNew(getWatchActivity());
            vipDialog.titleView.setVisibility(View.GONE);
            vipDialog.setPositiveText(StringUtils.getString(R.string.ave));
            vipDialog.setNegativeText(StringUtils.getString(R.string.asz));
            vipDialog.setDismissListener(
                    new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            // Each tap builds a new share manager with the latest vip's poster.
                            imageShareManager = new ImageShareManager(getWatchActivity());
                            imageShareManager.setShareImage(shownVip.PosterURL, "", 4);
                            imageShareManager.setStatParams("", "live_vip_anchor", "pic");
                            imageShareManager.share();
                            EventAgentWrapper.onEvent(getWatchActivity(), "vip_share_notice");
                        }

                        @Override
                        public void onClickCancel() {
                        }

                        @Override
                        public void Trigger(Object trigger) {
                        }
                    });
        }
        // The live id is recorded with VipManager on every call, even when the dialog already
        // exists.
        VipManager.getInstance().addShareLiveId(liveid);
        vipDialog.setContent(vip.AlertText);
        vipDialog.show();
    }

    /**
     * Inflates the layout off the main thread and finishes on the main thread. setLayoutManager
     * must have run with a current layout before then, as the finish step reads
     * layoutManager.getCurrentLayout() without a null check.
     */
    public void inflateLayoutAsync(final InitListener listener) {
        new AsyncLayoutInflater(getContext())
                .inflate(
                        R.layout.arg,
                        this,
                        new AsyncLayoutInflater.OnInflateFinishedListener() {
                            @Override
                            public void onInflateFinished(
                                    @NonNull View view, int resid, @androidx.annotation.Nullable ViewGroup parent) {
                                // When the activity is finishing, the inflated children are
                                // dropped: nothing is added, initViews does not run and the
                                // listener is not called.
                                if (isActivityFinishing()) {
                                    LivingLog.d("asyncLayoutInflater", "ActivityFinish");
                                    ((ViewGroup) view).removeAllViews();
                                    return;
                                }
                                // The order is fixed: the views are added, initViews finds them,
                                // then the listener learns the layout is ready.
                                addView(view);
                                initViews();
                                listener.onInflated();
                                view.setVisibility(VISIBLE);
                                // The float icon found in initViews is put into the current
                                // layout's data before that layout is laid out again.
                                LiveLayoutBase layoutBase = layoutManager.getCurrentLayout();
                                LiveLayoutDatas layoutDatas = layoutBase.getLayoutDatas();
                                if (layoutDatas != null) {
                                    layoutDatas.setFloatView(floatIconView);
                                    layoutBase.setLayoutDatas(layoutDatas);
                                }
                                layoutBase.refreshLayout();
                            }
                        });
    }

    /**
     * False when there is no hide control.
     */
    public boolean isUiHidden() {
        return uiHideControl != null && uiHideControl.isHidden();
    }

    public void setGiftBarState(boolean top, boolean show) {
        if (giftView != null) {
            giftView.setBarState(top, show);
        }
    }

    /**
     * On Android 10 and later the snapshot is shared at once; below that, storage permission is
     * asked first, and a refusal does nothing.
     */
    public void shareWithPermission(
            final String liveId,
            final String authorId,
            final String url1,
            final boolean hidden,
            final boolean landscape,
            final String detailUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            shareQrSnapshot(liveId, authorId, url1, hidden, landscape, detailUrl);
            return;
        }
        PermissionManager permissionManager = new PermissionManager();
        permissionManager.requestStoragePermission(
                getWatchActivity(),
                new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        shareQrSnapshot(liveId, authorId, url1, hidden, landscape, detailUrl);
                    }

                    @Override
                    public void onFail() {
                    }
                });
    }

    public void hideBottomActions() {
        if (bottomActionManager == null) {
            return;
        }
        bottomActionManager.setShowing(false);
    }

    /**
     * False until initViews has built the adapter.
     */
    public boolean hasUserListItems() {
        if (userListAdapter != null) {
            return userListAdapter.hasItems();
        }
        return false;
    }

    /**
     * Shows the tips unless the activity is finishing, a message popup is up or the config
     * disables tips; the tips task is built before the config check. The watch activity must exist
     * here.
     */
    public void showPopupTips() {
        if (getWatchActivity().isFinishing()) {
            return;
        }
        if (messagePopupManager != null && messagePopupManager.isShowing()) {
            return;
        }
        if (tipsTask == null) {
            tipsTask = new PopupTipsPlay((WatchesListActivity) getWatchActivity());
        }
        if (XpackConfig.INSTANCE.isTipsDisabled()) return;
        tipsTask.showTips(this, proomTaiView);
    }

    /**
     * Starts the notification screen from the view's context and logs the entry.
     */
    public void startNotificationActivity() {
        Context context = getContext();
        Intent intent = new Intent(context, StartLiveNotificationActivity.class);
        context.startActivity(intent);
        EventAgentWrapper.onEvent(context, "showRemind_enter");
    }

    /**
     * Only a multi-PK that is still linking is cancelled; true means this call cancelled it.
     */
    public boolean cancelLink(final String liveid) {
        if (multiPkGroup != null) {
            if (multiPkGroup.isLinking()) {
                LogManager.getInstance().info("H5PluginManager", "cancelLink: isLinking liveid=" + liveid);
                multiPkGroup.cancelLink(getWatchActivity(), true);
                return true;
            }
        }
        return false;
    }

    /**
     * The rotate helper's landscape state; false with no helper. Many methods here use it as the
     * landscape test.
     */
    public boolean isRotateHelperActive() {
        if (rotateHelper == null) {
            return false;
        }
        return rotateHelper.isLandscape();
    }

    /**
     * Only a WatchesListActivity is asked to exit; any other context is left alone.
     */
    public void exitWatchesList() {
        if (!(getContext() instanceof WatchesListActivity)) {
            return;
        }
        ((WatchesListActivity) getContext()).requestExit();
    }

    /** Closes the room's screen as the play view's close button does. */
    public void close() {
        if (closeLiveListener != null) {
            closeLiveListener.onCloseClick();
        }
    }

    public void jumpLogin() {
        ActivityJumpUtils.jumpLoginActivity(getWatchActivity());
    }

    public void refreshRecorder() {
        recorderGroup.refresh();
    }

    public boolean isPkPlaying() {
        return pkViewsGroup.isPkPlaying();
    }

    public void releaseAudioCover() {
        if (audioCoverManager != null) {
            audioCoverManager.release();
        }
    }

    /**
     * A false lock leaves orientation as it is.
     */
    public void restoreOrientation(boolean lock) {
        if (rotateHelper != null && lock) {
            rotateHelper.unlockOrientation();
        }
    }

    /**
     * Takes a snapshot when the current big gift qualifies: no link active, a big gift exists, its
     * author bean carries the user's uid or display uid, and its amount reaches the threshold in
     * preferences. E.g. with a threshold of 1000, amount 999 returns and 1000 snapshots with theme
     * 1.
     */
    @Override
    public void onHostRankCheck() {
        if ((liveStateListener != null && liveStateListener.isLinkActive())
                || giftGroup == null
                || giftGroup.getCurrentBigGift() == null) {
            return;
        }
        ChatGift giftInfo = giftGroup.getCurrentBigGift();

        // A null author bean ends the check too.
        if (giftInfo.mAuthorBean == null
                || (!TextUtils.equals(UserUtilsLite.getUserId(), giftInfo.mAuthorBean.getUid())
                && !TextUtils.equals(UserUtilsLite.getDisplayUid(), giftInfo.mAuthorBean.getUid()))) {
            return;
        }

        GiftBean giftBean = giftInfo.mGiftBean;
        if (giftBean == null
                || giftBean.amount < PreferenceManager.getHostRankGiftAmount()) {
            return;
        }

        showSnapshot(1);
    }

    /**
     * Clears per-room state before the view serves another room: gifts, the pending sticker hide,
     * notices, the recorder view, dialogs and popups, the room's chat cache, red packets, chips,
     * guard state, the audio cover and the shared audio flags.
     */
    public void resetLiveState(String liveId) {
        clearGiftGroup();

        // Only the sticker hide is removed; lottie messages keep their schedule.
        if (handler != null) {
            handler.removeMessages(MESSAGE_HIDDEN_STICKER);
        }

        if (noticeGroup != null) {
            noticeGroup.reset();
        }
        if (recorderGroup != null) {
            recorderGroup.hideRecordView();
            recorderGroup.reset(true);
        }

        if (tuhaoEnterView != null) {
            tuhaoEnterView.hide();
        }
        // The follow dialog is dropped only if showing; a hidden one keeps its reference.
        if (followDialog != null && followDialog.isShowing()) {
            followDialog.dismiss();
            followDialog = null;
        }

        // Clears the chat cache of the liveId passed in, not the liveId field.
        ChatJsonUtils.clearRoomCache(liveId);
        clearChatMessages();
        if (noticeProvider != null) {
            noticeProvider.clear();
        }
        // The message popup is destroyed but its field kept.
        if (messagePopupManager != null) {
            messagePopupManager.destroy();
        }

        if (tipsTask != null) {
            tipsTask.hide();
        }

        if (shareGroup != null) {
            shareGroup.dismiss();
        }

        if (simuView != null) {
            simuView.setVisibility(INVISIBLE);
        }
        if (battleReportManager != null) {
            battleReportManager.hide();
        }

        // The check dialog is dismissed and its reference dropped, so showUseBalanceDialog builds
        // a fresh one.
        if (checkDialog != null) {
            checkDialog.dismiss();
            checkDialog = null;
        }

        if (redPacketGroup != null) {
            redPacketGroup.reset();
        }

        if (chipGiftContainer != null) {
            chipGiftContainer.clear();
        }

        if (guardPendant != null) {
            guardPendant.clearState();
        }

        if (audioCoverManager != null) {
            audioCoverManager.release();
        }

        // AudioLiveStateGetter is a shared instance, so without this the next room would start in
        // audio mode or linking.
        AudioLiveStateGetter.getInstance().setAudioMode(false);
        AudioLiveStateGetter.getInstance().setAudioLinking(false);

        if (chatDialogManager != null) {
            chatDialogManager.dismissAll();
        }
        dismissSubscriptDialog();
        dismissEquipmentFragment();
    }


    /**
     * Logs a successful gift send. A missing button or model returns; a null receiver gives an
     * empty receiver id and a null feed an empty dot. Any exception is swallowed, so a statistics
     * failure never reaches the caller.
     */
    public void reportGiftSent(
            ChatGift giftButtonView, GiftModel curGift, final LiveFeed liveFeed) {
        if (giftButtonView == null || curGift == null) {
            return;
        }
        try {
            Context context = getContext();
            String gid = curGift.giftid;
            long count = curGift.amount;
            String pkLiveId = giftButtonView.mRelateId;

            AuchorBean bean = giftButtonView.mReceiver;
            String id = bean == null ? "" : bean.getUid();
            int source = giftSource;
            String dot = liveFeed != null ? liveFeed.tjdot : "";

            EventAgentWrapper.onGiftSendSucess(
                    context, gid, count, pkLiveId, id, liveId, source, dot);
        } catch (Exception e) {
        }
    }

    /**
     * Not logged in opens login. Otherwise, for a BaseFragmentActivity, the user's club is
     * fetched: with a club the belongs dialog opens, without one the club list; either way disturb
     * state 14 is set true. A failure is only logged.
     */
    public void showKnightGroup(final String uid, final String vsStatus) {
        final Activity activity = getWatchActivity();
        if (activity == null) {
            return;
        }
        if (!UserUtilsLite.isLogin()) {

            ActivityJumpUtils.jumpLoginActivity(activity);
        } else if (activity != null && activity instanceof BaseFragmentActivity) {
            NetManagerUtils.getMyClubInfo(
                    new ModelRequestListener<KnightGroupMyClubInfo>() {
                        @Override
                        public void onResponse(KnightGroupMyClubInfo clubInfo) {
                            // A response with no club info counts as no club.
                            if (clubInfo != null && clubInfo.clubInfo != null) {
                                KnightGroupBelongsDialogActivity.start(
                                        activity, uid, vsStatus, clubInfo);
                            } else {
                                KnightGroupListDialogActivity.start(activity, uid);
                            }
                            DialogDisturbWatcher.getInstance()
                                    .setDisturbState(14, true);
                        }

                        @Override
                        public void onAsyncResponse(KnightGroupMyClubInfo knightGroupMyClubInfo) {
                        }

                        @Override
                        public void onFailure(
                                HttpError error,
                                int errno,
                                String errmsg,
                                KnightGroupMyClubInfo data) {
                            LivingLog.e(
                                    "KnightGroupTag",
                                    String.format(
                                            "LiveMoreMenuView getMyClubInfo msg:%s", errmsg));
                        }
                    });
        }
    }

    public boolean isInBackground() {
        return backgroundFlag;
    }

    /**
     * Undoes playFeed's finish view: detaches the finish view, clears it from the pager and resets the
     * finish manager, so the next finish builds fresh state.
     */
    public void removeFinishView() {
        // The play view must still have a parent here.
        getParentViewGroup().removeView(finishView);
        if (scrollController instanceof VerticalViewPager) {
            ((VerticalViewPager) scrollController).setFinishView(null);
        }
        LiveFinishManager.getInstance().reset();
        finishViewShowing = false;
    }

    public void clearGiftGroup() {
        if (giftGroup != null) {
            giftGroup.clearGifts();
        }
    }

    /**
     * Answers with the recorder group's ready state.
     */
    public boolean enableClickAfterDelay() {
        return recorderGroup.isReady();
    }

    /**
     * A false lock leaves orientation free.
     */
    public void lockOrientation(boolean lock) {
        if (rotateHelper != null && lock) {
            rotateHelper.lockOrientation();
        }
    }

    @Override
    public void onMention(final String payload) {
        if (editInputView == null) {
            return;
        }
        if (proomLinkGroup != null) {
            proomLinkGroup.dismissDialogs();
        }

        if (giftView != null) {
            giftView.setPanelShowing(false);
        }

        if (isRotateHelperActive()) {
            DisplayUtils.setFullScreen(getWatchActivity(), false);
        }

        editInputView.insertText("@" + payload + " ");
        editInputView.showKeyboard(true);
        // The input is laid out for landscape when the rotate helper reports it.
        editInputView.setLandscape(isRotateHelperActive());
    }

    public boolean isRecorderActive() {
        return recorderGroup.isRecording();
    }

    public void clearDisableFeatures() {
        disableFeatures.reset();
    }

    /**
     * Moves the guard pendant's right margin only while the rotate helper is switching toward the
     * requested orientation: 50 dp for landscape, 8 dp for portrait, which at density 3 is 150 px
     * or 24 px. The other margins stay; no helper means no change.
     */
    public void adjustGuardPendantMargin(final boolean landscape) {
        if (rotateHelper == null) {
            return;
        }
        if (landscape) {
            if (!rotateHelper.isSwitchingToLandscape()) {
                return;
            }
            if (guardPendant != null) {
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) guardPendant.getLayoutParams();
                lp.setMargins(lp.leftMargin, lp.topMargin, DisplayUtils.dip2px(50.0F), lp.bottomMargin);
                guardPendant.setLayoutParams(lp);
            }
        } else {
            if (!rotateHelper.isSwitchingToPortrait()) {
                return;
            }
            if (guardPendant != null) {
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) guardPendant.getLayoutParams();
                lp.setMargins(lp.leftMargin, lp.topMargin, DisplayUtils.dip2px(8.0F), lp.bottomMargin);
                guardPendant.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onCloseLive(String liveId) {
        if (closeLiveListener != null) {
            closeLiveListener.onCloseLive(liveId);
        }
    }

    /**
     * A saved draft is put back into the input and then cleared, so it is restored at most once.
     * An empty draft returns before editInputView is touched; otherwise editInputView must be set.
     */
    public void restoreDraftText() {
        String text = PreferenceManager.getDraftText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        editInputView.setDraftText(text);
        editInputView.showInput();
        PreferenceManager.setDraftText("");
    }

    /**
     * The record state is updated only when the bottom view and its gift button exist.
     */
    public void updateBottomView(
            boolean visible, int clickState, boolean showRecordingSwitchState) {
        if (bottomView != null && bottomView.getGiftButton() != null) {
            bottomView.updateRecordState(visible, clickState, showRecordingSwitchState);
        }
    }

    /**
     * The guard manager shows its panel for the live id, with false as its first flag.
     */
    @Override
    public void onGuardAction(String liveId) {
        if (guardManager != null) {
            guardManager.show(false, liveId);
        }
    }

    /**
     * The argument order changes: the listener takes the live id, then the status, then the
     * message.
     */
    public void notifyLiveState(int resId, String tip, String liveId) {
        if (liveStateListener != null) {
            liveStateListener.onLiveStateUpdate(liveId, resId, tip);
        }
    }

    /**
     * Depends only on whether the app may post notifications.
     */
    public boolean isChatAvailable() {
        return ImChatUitl.isNotifyAllowed(BaseApplication.getContext());
    }

    /**
     * A new choose-song fragment on each call, with uid and liveid in its arguments, shown only
     * from a BaseFragmentActivity; the statistic is logged in either case.
     */
    public void showChooseSongDialog(String liveId, String uid, ChooseDialogFragment.OnSeleteMusicCallBack callBack) {
        FragmentActivity activity = getWatchActivity();
        if (activity != null && activity instanceof BaseFragmentActivity) {
            FragmentManager supportFragmentManager = ((BaseFragmentActivity) activity).getSupportFragmentManager();
            chooseDialogFragment = new ChooseDialogFragment();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.setTransition(4097);
            chooseDialogFragment.setCallBack(callBack);
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("liveid", liveId);
            chooseDialogFragment.setArguments(bundle);
            chooseDialogFragment.show(transaction, "choose");
        }
        EventAgentWrapper.onEvent(getContext(), "k_listener_choosesong");
    }

    /**
     * Builds the snapper if needed, then snapshots with the given theme and an empty extra string.
     */
    public void showSnapshot(int themeIndex) {
        ensureSnapper();
        watchSnaper.snapshot(themeIndex, "");
    }

    /**
     * The view's flag and the recorder both take the value.
     */
    public void setKeepPlaying(boolean pause) {
        keepPlayingFlag = pause;
        recorderGroup.setKeepPlaying(pause);
    }

    /**
     * Tells the listener that the room stopped playing.
     */
    public void notifyLiveStop() {
        if (liveStateListener != null) {
            liveStateListener.setPlayingState(false);
        }
    }

    /**
     * Closes every panel, dialog and tip before the finish view covers the room. The pending
     * lottie show is cancelled and a hide sent at once, which removes the lottie container; the
     * shared program timer stops.
     */
    public void cleanupForFinish() {
        if (bottomActionManager != null) {
            bottomActionManager.hidePanels();
        }

        if (messagePopupManager != null) {
            messagePopupManager.dismiss();
        }

        if (linkViewsGroup != null) {
            linkViewsGroup.dismissDialogs();
            linkViewsGroup.hide();
        }

        if (commentBlockDialog != null) {
            commentBlockDialog.hide();
        }

        if (giftView != null) {
            giftView.dismissDialogs();
        }

        // The follow dialog is dismissed when showing and always dropped.
        if (followDialog != null) {
            if (followDialog.isShowing()) {
                followDialog.dismiss();
            }
            followDialog = null;
        }
        hideTips();

        if (profileGroup != null) {
            profileGroup.dismiss();
        }
        if (shareGroup != null) {
            shareGroup.dismiss();
        }
        if (guardManager != null) {
            guardManager.dismiss();
        }

        handler.removeMessages(MESSAGE_SHOW_LOTTIE_ANIM);
        handler.sendEmptyMessage(MESSAGE_HIDDEN_LOTTIE_ANIM);
        ProgramTimerManager.Companion.getInstance().stop();
    }

    public void pauseHostFocusBackup() {
        recorderGroup.pauseBackup();
    }

    /**
     * Moves the header 400 px up, or back to 0, at once (duration 0); the value is pixels, not dp.
     */
    public void slideHeader(boolean top) {
        if (top) {
            slideAnimator.translationY(-400.0F);
            slideAnimator.setDuration(0L);
            slideAnimator.start();
        } else {
            slideAnimator.translationY(0.0F);
            slideAnimator.setDuration(0L);
            slideAnimator.start();
        }
    }

    public void hideGiftView() {
        if (giftView != null && giftView.isShown()) {
            giftView.setPanelShowing(false);
        }
    }

    /**
     * Creates the audio cover manager on first use and relays its callbacks to surfaceListener.
     * Panels and the record view close only when the mode changes; the shared audio flag and the
     * bottom bar take the new mode; a volume listener drives the speaking animation; opening audio
     * mode stops any recording.
     */
    public void setAudioLiveMode(
            final boolean open,
            String videoUrl,
            final String coverUrl,
            AuchorBean owner) {
        LivingLog.d(
                "PlayView",
                "--setAudioLiveMode--isAudioMode="
                        + open
                        + ",dynamicWallPaperUrl="
                        + videoUrl
                        + ",wallPaperUrl="
                        + coverUrl);
        if (audioCoverManager == null) {
            audioCoverManager =
                    new LiveAudioCoverManangerLite(
                            backgroundImage, audioLiveHeadView);
            audioCoverManager.setSurfaceListener(
                    new LiveAudioCoverManangerLite.onBackgroupToSurfaceListener() {
                        @Override
                        public void onSurfaceChanged(final String dynamicWallpaperUrl, final String wallpaperUrl) {
                            if (surfaceListener != null) {
                                surfaceListener.onSurfaceChanged(dynamicWallpaperUrl, wallpaperUrl);
                            }
                        }

                        @Override
                        public void onAudioModeChanged(final boolean isAudioMode) {
                            if (surfaceListener != null) {
                                surfaceListener.onAudioModeChanged(isAudioMode);
                            }
                        }
                    });
        }
        // open is passed for both of the first two arguments.
        audioCoverManager.setAudioMode(open, open, videoUrl, coverUrl, owner);

        // The comparison must come before the shared flag is set below; afterwards the two would
        // always match.
        if (AudioLiveStateGetter.getInstance().isAudioMode() != open) {
            bottomActionManager.hidePanels();
            recorderGroup.hideRecordView();
        }

        AudioLiveStateGetter.getInstance().setAudioMode(open);
        bottomActionManager.setAudioMode(open);

        // Only the first volume entry is read: a volume of 1 or more starts the speaking
        // animation, while 0, null or an empty array stops it.
        VideoRenderEngine.INSTANCE.setAudioVolumeListener(
                true,
                new IVideoAudioVolumeListener() {

                    @Override
                    public void onAudioVolumeIndication(
                            IVideoAudioVolumeListener.AudioVolumeInfo[] audios) {
                        if (audios != null && audios.length > 0 && audios[0].volume >= 1) {
                            Log.d("LiveAudioMode", "onAudioVolumeIndication totalVolume:" + audios[0].volume);
                            audioCoverManager.startSpeakAnim();
                        } else {
                            audioCoverManager.stopSpeakAnim();
                        }
                    }
                });

        // The recorder itself may be null even when the group exists.
        if (open && recorderGroup != null) {
            if (recorderGroup.getRecorder() != null) {
                recorderGroup.getRecorder().stopRecording();
            }
        }
    }

    /**
     * Audio mode from the stream's own data: the anchor is known only by avatar and name here, so a
     * bean carrying just those is handed to the cover.
     */
    public void showAudioMode(boolean open, String backgroundUrl, String avatar, String nickName) {
        // The bean's other fields stay at their defaults, and no video url is passed.
        AuchorBean owner = new AuchorBean();
        owner.avatar = avatar;
        owner.nickname = nickName;
        setAudioLiveMode(open, null, backgroundUrl, owner);
    }

    /** Counterpart of suspendEffects when the screen comes back. */
    public void onResume() {
        if (danmakuManager != null) {
            danmakuManager.resume();
        }
        h5Group.resume();
    }

    /** The room's data changed: the bottom actions, the H5 layer and the recorder show it again. */
    public void refresh() {
        // The bottom bar refresh is guarded for null; the H5 and recorder refreshes run on their
        // groups directly.
        if (bottomActionManager != null) {
            bottomActionManager.refresh();
        }
        refreshH5();
        refreshRecorder();
    }

    /** The screen's size or orientation changed: the current live layout is laid out again. */
    public void refreshLayout() {
        if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
            layoutManager.getCurrentLayout().refreshLayout();
        }
    }

    /**
     * A room mode laid its widgets out for watching in landscape or portrait: the chat list and the
     * H5 layer follow, then the current live layout is laid out again.
     */
    public void updateLayout(boolean watchLand, boolean videoLand) {
        // The chat list follows only the watch orientation; videoLand is not read here.
        if (chatManager != null) {
            chatManager.setLandscapeMode(watchLand);
        }
        h5Group.setLandscape(watchLand);
        refreshLayout();
    }

    /** The finish view lies over the play screen. */
    public boolean isCovered() {
        return finishViewShowing;
    }

    /** The room's loading view is still up. */
    public boolean isLoading() {
        return loadingView != null && loadingView.getVisibility() == VISIBLE;
    }

    /** A big gift reached its best moment: the room is snapshotted for sharing. */
    @Override
    public void onCapture() {
        showSnapshot(1);
    }

    /**
     * Forwards to the listener; with no listener the callback is never called.
     */
    public void playGiftEffect(boolean gift, GiftEffectModel model, EffectAnimCallback callback) {
        if (liveStateListener != null) {
            liveStateListener.onGiftAnimation(gift, model, callback);
        }
    }

    public void hideBottomPanel() {
        if (bottomActionManager != null) {
            bottomActionManager.hidePanels();
        }
    }

    public void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    /**
     * A missing channel or an empty title falls back to a fixed default title.
     */
    public void setChannelInfo(DispatchChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.getTitle())) {
            setDispatchTitle(channelInfo.getTitle());
        } else {
            this.setDispatchTitle("更多直播");
        }
    }

    public void setHotWordEnabled(final boolean enabled) {
        hotWordEnabled = enabled;
        if (!enabled && hotWordView != null) {
            hotWordView.hideHotWords();
        }
    }

    public void dismissSubscriptDialog() {
        if (subscriptMoreDialog != null) {
            subscriptMoreDialog.dismiss();
        }
    }

    /**
     * Forwards only while a screen surface is set, buff gifts first, then the listener.
     */
    @Override
    public void onAnimStopped() {
        if (screenSurface != null) {
            if (buffGiftManager != null) {
                buffGiftManager.onAnimStopped();
            }
            if (liveStateListener != null) {
                liveStateListener.onAnimStopped();
            }
        }
    }

    /**
     * With no listener, neither the callback nor the capture is ever called.
     */
    @Override
    public void playFaceUEffect(
            GiftEffectModel model,
            EffectAnimCallback callback,
            AnimCaptureCallback capture,
            int delay) {
        if (liveStateListener != null) {
            liveStateListener.onEffectRequested(model, callback, capture, delay);
        }
    }

    public void setGiftSource(int source) {
        this.giftSource = source;
    }

    /**
     * A displayed bean turns the knight group entry on in the viewer list; anything else turns it
     * off. The adapter must exist.
     */
    public void updateKnightGroup(KnightGroupBusBeanGetter bean) {
        if (bean != null && bean.isDisplay()) {
            userListAdapter.setKnightGroup(true, bean);
        } else {
            userListAdapter.setKnightGroup(false, null);
        }
    }

    /**
     * Toggles recording; the link manager hears of it only when enabled is true and a
     * WatchesListActivity supplies one.
     */
    public void onRecorderToggle(final boolean enabled) {
        recorderGroup.onToggle();
        if (getLinkWatchManager() != null && enabled) {
            getLinkWatchManager().onRecorderEnabled();
        }
    }

    public void setH5Visible(final boolean flag, final boolean notify) {
        h5Group.setVisible(flag, notify);
    }

    /**
     * Binds the new input view; null only clears the reference.
     */
    public void setInputView(EditInputView view) {
        editInputView = view;
        if (view != null) {
            view.bindInput();
        }
    }

    /**
     * Resets the gift view and multi-PK, shows the H5 layer with gift as its notify flag, then
     * refreshes a showing finish view.
     */
    public void resetGiftState(final boolean gift) {
        if (giftView != null) {
            giftView.reset();
        }

        if (multiPkGroup != null) {
            multiPkGroup.reset();
        }

        setH5Visible(true, gift);
        refreshFinishView();
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        return super.dispatchApplyWindowInsets(insets);
    }

    /**
     * Takes the listener's activity, else the context; a context that is not a FragmentActivity
     * makes the cast throw ClassCastException.
     */
    public FragmentActivity getWatchActivity() {
        return (FragmentActivity)
                (liveStateListener != null ? liveStateListener.getActivity() : getContext());
    }

    /**
     * Left gift animations show only in portrait and while the PK link flag is off.
     */
    @Override
    public boolean isLeftAnimShowing() {
        return !isRotateHelperActive() && !flagPkLinking;
    }

    /**
     * The multi-PK group always takes the surface; the party link group takes it when present.
     */
    public void setScreenSurface(TargetScreenSurface screenSurface) {
        this.screenSurface = screenSurface;
        multiPkGroup.setScreenSurface(screenSurface);
        if (proomLinkGroup != null) {
            proomLinkGroup.setScreenSurface(screenSurface);
        }
    }

    /**
     * True when any blocker is up: gift panel shown, loading, input visible, party link panel
     * showing, bottom panel showing, or finish view. E.g. with only the input visible the third
     * clause fails, so the method answers true.
     */
    public boolean hasBlockingUi() {
        if ((giftView == null || !giftView.isShown())
                && (loadingView == null || !loadingView.isLoading())
                && (editInputView == null || editInputView.isInputHidden())
                && (proomLinkGroup == null || !proomLinkGroup.isShowing())
                && (bottomActionManager == null || !bottomActionManager.isShowing())
                && !finishViewShowing) {
            return false;
        }
        return true;
    }

    /**
     * Returns false, dismissing a showing float window, when the activity is gone, and false when
     * no finish view is needed. Otherwise stops recording, closes the room's parts, posts the end
     * events and puts the finish view over the room, then returns true.
     */
    public boolean showFinishView(
            String key,
            BaseFocusFeed baseFocusFeed,
            AuchorBean auchorBean,
            boolean needFinishView) {
        if (getWatchActivity() == null || getWatchActivity().isFinishing()) {
            WatchesLiveFloatWindowHelper windowHelper = WatchesLiveFloatWindowHelper.INSTANCE;
            if (windowHelper.isShowing()) {
                windowHelper.dismiss();
            }
            return false;
        }
        if (!needFinishView) {
            return false;
        }
        // Built once; its close callback makes this view invisible.
        if (finishView == null) {
            finishView = new WatchFinishView(getContext());
            finishView.setCloseCallback(() -> hidePlayView());
        }

        // The finish view gets a new bean holding only the fields copied below.
        AuchorBean anchorCopy = new AuchorBean();
        anchorCopy.uid = auchorBean.uid;
        anchorCopy.gender = auchorBean.gender;
        anchorCopy.nickname = auchorBean.nickname;
        anchorCopy.avatar = auchorBean.avatar;
        anchorCopy.avatar_l = auchorBean.avatar_l;
        anchorCopy.level = auchorBean.level;
        anchorCopy.charmlevel = auchorBean.charmlevel;
        anchorCopy.charmexp = auchorBean.charmexp;
        anchorCopy.exp = auchorBean.exp;
        anchorCopy.medal = auchorBean.medal;
        anchorCopy.followed = auchorBean.followed;
        anchorCopy.verifiedinfo = auchorBean.verifiedinfo;
        anchorCopy.signature = auchorBean.signature;
        anchorCopy.vs_status = auchorBean.vs_status;
        anchorCopy.verified = auchorBean.verified;
        anchorCopy.equipments = auchorBean.equipments;
        anchorCopy.authorlevel = auchorBean.authorlevel;

        // The viewer count comes from a WatchesListActivity, else 0.
        long audiceCount = getWatchActivity() instanceof WatchesListActivity
                ? ((WatchesListActivity) getWatchActivity()).getWatcherCount()
                : 0L;

        // True when this room's feed list holds more than one entry: size 2 gives true, size 1 or
        // a null list gives false.
        List<LiveFeed> zxList = WatchesPagerManager.getInstance().getFeedList(liveId);
        boolean zxFeedExit = zxList != null ? zxList.size() > 1 : false;

        // "0" unless the popularity view can give its current heat.
        String canIC = String.valueOf(0);
        if (popularityView != null) {
            canIC = NumberUtils.formatNumber(popularityView.getCurrentHeat());
        }

        // Events on the bus tell other parts the play view is ending, the finish dialog is due and
        // the task has finished; backpack pages are closed in between.
        EventBusManager.getInstance().getEventBus().post(new PlayViewDestroy());
        LiveFinishManager.getInstance().clear();

        BackpackActivityCloseManager.closeActivity();
        EventBusManager.getInstance().getEventBus().post(new FinishDialogBean(true));

        TaskEventBean liveEnd = new TaskEventBean(TaskEventBean.getTYPE_MY_TASK_FINISH());
        EventBusManager.getInstance().getEventBus().post(liveEnd);

        // Recording is stopped and released before the cleanup closes the panels.
        recorderGroup.stopRecord();
        recorderGroup.release();
        cleanupForFinish();
        // From here on isCovered and hasBlockingUi answer true.
        finishViewShowing = true;
        finishView.setData(key, baseFocusFeed, anchorCopy, audiceCount, canIC, zxFeedExit);
        // Detached from any earlier parent first, since a view that has a parent cannot be added
        // again.
        if (finishView.getParent() != null) {
            ((ViewGroup) finishView.getParent()).removeView(finishView);
        }

        // Inserted at index 2 of the parent, which must hold at least two children;
        // ViewGroup.addView throws for a larger index.
        this.getParentViewGroup().addView(finishView, 2);
        finishView.setFitsSystemWindows(true);

        // requestApplyInsets exists from API 20; the padding listener then turns the insets into
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            finishView.requestApplyInsets();
        }
        ViewCompat.setOnApplyWindowInsetsListener(finishView, new PaddingWindowInsets());

        // The pager holds the finish view while it shows; removeFinishView clears it.
        if (scrollController instanceof VerticalViewPager) {
            ((VerticalViewPager) scrollController).setFinishView(finishView);
        }
        return true;
    }

    /**
     * Logs the PK score info carried by a gift and hands it to the PK views with no second value
     * and true. Returns without info or without a live state listener.
     */
    public void updatePkGiftInfo(ChatGift giftButtonView) {
        if (giftButtonView == null) return;
        LinkPkGetPkInfoBean infoData = giftButtonView.getPKScoreInfo();
        LivingLog.d("LianmaiPkController", "updatePKGiftInfo:pkInfoBean:" + infoData);
        if (infoData == null || liveStateListener == null) {
            return;
        }
        LogManager.getInstance()
                .info(
                        "pk_new",
                        "PlayView>updatePKGiftInfo>pk_method:" + infoData.getPkMethod());
        if (infoData.getContext() != null
                && infoData.getContext().gift_info != null) {
            LogManager.getInstance()
                    .info(
                            "pk_new",
                            "PlayView>updatePKGiftInfo>game_status:"
                                    + infoData.getContext().gift_info.game_status);
        }
        pkViewsGroup.updatePkInfo(infoData, null, true);
    }

    public void setGiftExtraTitle(GiftExtraTitleBean bean) {
        if (giftView != null) {
            giftView.setExtraTitle(bean);
        }
    }

    public void setDispatchTitle(String title) {
        if (dispatchTitleView != null) {
            dispatchTitleView.setText(title);
        }
    }

    /**
     * Builds the tips task if needed and shows the bottom tips against the bar's buttons; skipped
     * while the activity finishes or a message popup shows. The watch activity must exist.
     */
    public void showPopupAtBottom(boolean change) {
        if (getWatchActivity().isFinishing()) {
            return;
        }

        if (messagePopupManager != null && messagePopupManager.isShowing()) {
            return;
        }

        if (tipsTask == null) {
            tipsTask = new PopupTipsPlay((WatchesListActivity) getWatchActivity());
        }

        if (bottomView != null) {
            tipsTask.showBottomTips(
                    this,
                    bottomView.getGiftButton(),
                    bottomView.shareButton,
                    bottomView.getMoreButton(),
                    bottomView.packageButton,
                    bottomView.recordButton);
        }
    }

    public DispatchChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void startRedPacket() {
        if (redPacketGroup != null) {
            redPacketGroup.start();
        }
    }

    public void setPkFlag(boolean flag) {
        this.flagPkLinking = flag;
    }

    /**
     * Sets a new listener on the shared fly comment manager. On success, unless keepPlaying is
     * set, the fly-screen button turns on only when fly screen is not disabled and free uses
     * remain above 0; otherwise it turns off.
     */
    public void registerFlyCommentListener() {
        FlyCommentManager.FlyCommentListener listener =
                new FlyCommentManager.FlyCommentListener() {
                    @Override
                    public void onFailure6() {}

                    @Override
                    public void onSuccess() {
                        if (keepPlayingFlag) {
                            return;
                        }
                        if (!PreferenceManager.isFlyScreenDisabled()
                                && UserUtils.getFlyFreeNum() > 0) {
                            if (bottomActionManager != null) {
                                bottomActionManager.setFlyScreenEnabled(true);
                            }
                        } else {
                            if (bottomActionManager != null) {
                                bottomActionManager.setFlyScreenEnabled(false);
                            }
                        }
                    }
                };
        FlyCommentManager.getInstance().setListener(listener);
    }

    public void refreshH5() {
        h5Group.refresh();
    }

    /**
     * Puts the float icon at the right edge with its top at viewHeight minus both dimens:
     * viewHeight 1000, a1v 100 and a_w 30 give a top margin of 870 and a right margin of 30. A
     * zero height, no icon or no params change nothing.
     */
    public void setFloatIconOffset(int viewHeight) {
        if (viewHeight == 0) return;
        if (floatIconView != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) floatIconView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            Resources resources = this.getResources();
            int rightMargins =
                    resources.getDimensionPixelOffset(R.dimen.a_w);
            int topMargins =
                    resources.getDimensionPixelOffset(R.dimen.a1v)
                            + rightMargins;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, viewHeight - topMargins, rightMargins, 0);
            floatIconView.setLayoutParams(layoutParams);
        }
    }

    public void resumeH5() {
        h5Group.resume();
    }

    public void setLinkFlowListener(LinkFlowListener listener) {
        this.linkFlowListener = listener;
    }

    /**
     * The gesture detector decides interception: only onFling can return true, and then the rest
     * of the gesture goes to this view instead of its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Null until a link flow listener is set.
     */
    public QHLiveCloudHostInEngine getLiveCloudEngine() {
        return linkFlowListener == null ? null : linkFlowListener.getEngine();
    }

    /**
     * While the input view shows, every touch is consumed here and reaches no child. Otherwise
     * each press records whether it fell on the H5 layer before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (editInputView != null && editInputView.isShown()) {
            return true;
        }
        int action = ev.getAction();
        float x = ev.getRawX();
        // Raw screen coordinates, with the status bar height taken off Y.
        float y = ev.getRawY() - statusHeight;
        if (action == MotionEvent.ACTION_DOWN) {
            interceptAllowed = !h5Group.isTouchInH5(x, y);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void notifyLinkReady() {
        if (null != linkFlowListener) {
            linkFlowListener.onLinkReady();
        }
    }

    public void setLinkPkManager(final LinkPkManager manager) {
        this.linkPkManager = manager;
    }

    public LinkWatchManager getLinkWatchManager() {
        FragmentActivity activity = getWatchActivity();
        return activity != null && activity instanceof WatchesListActivity
                ? ((WatchesListActivity) activity).getLinkWatchManager()
                : null;
    }

    /**
     * Closes what is open, namely the gift panel and the hot words menu, and lets the recorder, H5
     * layer and input see the back press. The danmaku lines are cleared only when true is
     * returned.
     */
    public boolean handleBackPressed(boolean portrait) {
        boolean handled = recorderGroup.handleBack(null);
        boolean result = false;
        if (giftView != null && giftView.isShown()) {
            giftView.setPanelShowing(false);
            handled = false;
        }
        if (hotWordsMenu != null) {
            hotWordsMenu.hide();
        }
        if (!this.h5Group.handleBack()) {
            handled = false;
        }
        if (null != editInputView && editInputView.handleBack()) {
            handled = false;
        }
        if (handled && portrait) {
            adjustGuardPendantMargin(false);
        } else {
            result = handled;
        }
        if (result && danmakuManager != null) {
            danmakuManager.clear();
        }
        return result;
    }

    /**
     * Showing cancels a pending hide at once; hiding waits one second, and each hide call restarts
     * that wait.
     */
    public void setStickerVisible(final boolean visible) {
        if (visible) { // 插件显示
            handler.removeMessages(MESSAGE_HIDDEN_STICKER);
            if (stickerManager != null) {
                stickerManager.setStickerVisible(true);
            }

        } else { // 插件隐藏
            handler.removeMessages(MESSAGE_HIDDEN_STICKER);
            Message message = Message.obtain();
            message.what = MESSAGE_HIDDEN_STICKER;
            handler.sendMessageDelayed(message, 1000L);
        }
    }

    /**
     * The own render view's surface comes first, else screenSurface.
     */
    @Override
    public TargetScreenSurface getTargetScreenSurface() {
        if (renderView == null) {
            return screenSurface;
        }
        return renderView.getSurface();
    }

    public LinkViewsGroup getLinkViewsGroup() {
        return linkViewsGroup;
    }

    /**
     * Removes every pending message first, so no delayed sticker or lottie step runs on released
     * parts, marks the view released, then frees each part.
     */
    public void destroyView() {
        handler.removeCallbacksAndMessages(null);
        released = true;
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView = null;
        }

        if (subscriptMoreDialog != null) {
            subscriptMoreDialog.release();
        }
        // Other parts learn through the event bus that this view is going.
        EventBusManager.getInstance().getEventBus().post(new PlayViewDestroy());
        LivingLog.d("knight_group", "----PlayViewDestroy---eventbus post-");

        if (buffGiftManager != null) {
            buffGiftManager.destroy();
        }
        if (giftView != null) {
            giftView.destroy();
        }
        if (videoManager != null) {
            videoManager.destroy();
        }
        if (h5Group != null) {
            h5Group.destroy();
        }
        if (shareGroup != null) {
            shareGroup.destroy();
        }
        if (linkViewsGroup != null) {
            linkViewsGroup.destroy();
        }
        if (pkViewsGroup != null) {
            pkViewsGroup.destroy();
        }

        if (bottomActionManager != null) {
            bottomActionManager.destroy();
        }

        if (floatIconView != null) {
            floatIconView.setOnClickListener(null);
        }

        if (watchSnaper != null) {
            watchSnaper.destroy();
        }

        if (recorderGroup != null) {
            recorderGroup.destroy();
        }
        if (chipGiftContainer != null) {
            chipGiftContainer.clear();
        }

        if (chatManager != null) {
            chatManager.destroy();
        }
        if (hostFocusView != null) {
            hostFocusView.release();
        }
        if (flyManager != null) {
            flyManager.releaseAll();
        }

        if (giftGroup != null) {
            giftGroup.release();
        }

        if (tuhaoEnterView != null) {
            tuhaoEnterView.destroy();
        }
        if (noticeProvider != null) {
            noticeProvider.destroy();
        }
        if (voteSurface != null) {
            voteSurface.release();
            voteSurface = null;
        }

        // Stops network state changes from reaching this view.
        NetworkStateManager.getInstance().unregister(this);

        if (danmakuManager != null) {
            danmakuManager.clear();
        }

        if (guardManager != null) {
            guardManager.destroy();
        }

        if (tipsTask != null) {
            tipsTask.dismiss();
            tipsTask.release();
        }

        if (packageManager != null) {
            packageManager.dismissDialogs();
        }

        if (redPacketGroup != null) {
            redPacketGroup.release();
        }

        FlyCommentManager.getInstance().clear();

        if (noticeGroup != null) {
            noticeGroup.release();
        }

        if (profileGroup != null) {
            profileGroup.destroy();
        }

        if (battleReportManager != null) {
            battleReportManager.destroy();
        }
        // Reset after its release, then the field is dropped.
        if (redPacketGroup != null) {
            redPacketGroup.reset();
            redPacketGroup = null;
        }

        if (proomLinkGroup != null) {
            proomLinkGroup.destroy();
        }

        // References to the screen are dropped, so no later call reaches it through them.
        closeLiveListener = null;
        rotateHelper = null;

        if (guardPendant != null) {
            guardPendant.release();
        }

        if (messagePopupManager != null) {
            messagePopupManager.destroy();
            messagePopupManager = null;
        }
        if (multiPkGroup != null) {
            multiPkGroup.destroy();
        }

        // Volume callbacks stop reaching the audio cover.
        VideoRenderEngine.INSTANCE.setAudioVolumeListener(false, null);

        // The observers were registered against the activity's lifecycle, so without removal they
        // would live as long as the activity.
        if (multiViewModel != null) {
            multiViewModel.getShowLinkApplyViewCallback().removeObserver(linkApplyObserver);
            multiViewModel.getShowLinkMicInvitationViewCallback().removeObserver(linkMicInvitationObserver);
        }

        // The widget's listener is cleared and the reference dropped.
        if (liveWidget != null) {
            liveWidget.setListener(null);
            liveWidget = null;
        }

        if (stickerManager != null) {
            stickerManager.destroy();
        }
    }

    public void setLiveId(final String liveId) {
        this.liveId = liveId;
    }

    public LiveLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void updateHostFocus(AuchorBean anchor, ClubBean clubBean) {
        if (hostFocusView != null) {
            hostFocusView.bindClub(anchor, clubBean);
        }
    }

    public void setLayoutManager(LiveLayoutManager layoutManager1) {
        this.layoutManager = layoutManager1;
    }

    /**
     * Runs the handler's messages on the main thread; nothing runs once the activity is finishing.
     * The watch activity must exist.
     */
    @Override
    public void handleMessage(Message message) {
        if (getWatchActivity().isFinishing()) {
            return;
        }
        switch (message.what) {
            // Sticker hidden after the one-second delay set in setStickerVisible.
            case MESSAGE_HIDDEN_STICKER: // 插件隐藏
                if (stickerManager != null) {
                    stickerManager.setStickerVisible(false);
                    stickerManager.hideSticker();
                }
                break;
            // The lottie view is looked up and its container shown.
            case MESSAGE_SHOW_LOTTIE_ANIM:
                lottieView = findViewById(R.id.c65);
                if (lottieContainer != null) {
                    lottieContainer.setVisibility(VISIBLE);
                }
                break;
            // Stops the animation, removes the container from its parent and drops both
            // references; a later show message then finds no container to show.
            case MESSAGE_HIDDEN_LOTTIE_ANIM:
                if (lottieView != null) {
                    lottieView.cancelAnimation();
                }
                if (lottieContainer != null && lottieContainer.getParent() != null) {
                    ViewParent viewParent = lottieContainer.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(lottieContainer);
                        lottieView = null;
                        lottieContainer = null;
                    }
                }
                break;
            // Any other code reaching this handler throws.
            default:
                throw new IllegalStateException("Unexpected value: " + message.what);
        }
    }

    public PKViewsGroup getPkViewsGroup() {
        return pkViewsGroup;
    }

    public void resetHostFocus() {
        if (hostFocusView != null) {
            hostFocusView.reset();
        }
    }

    public void setLoadingView(LiveLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * The parent cast to ViewGroup; null while detached.
     */
    public ViewGroup getParentViewGroup() {
        return ((ViewGroup) getParent());
    }

    /**
     * Passes the controller to each part already built, so it should run after initViews; parts
     * still null get nothing. The simu view gets the drag listener here as well.
     */
    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
        if (userListView != null) {
            userListView.setScrollController(scrollController);
        }
        if (gradualLayout != null) {
            gradualLayout.setScrollController(scrollController);
        }
        if (giftView != null) {
            giftView.setScrollController(scrollController);
        }
        if (editInputView != null) {
            editInputView.setScrollController(scrollController);
        }
        h5Group.setScrollController(scrollController);
        linkViewsGroup.setScrollController(this, scrollController);
        if (simuView != null) {
            simuView.setDragListener(dragListener);
        }
        if (stickerManager != null) {
            stickerManager.setScrollController(scrollController);
        }
    }

    public void onPushLianmai(PushLianmaiBean pushLianmaiBean) {
        if (linkFlowListener != null) linkFlowListener.onLianmaiInvite(pushLianmaiBean);
    }

    /**
     * Built once over the two fly views, both with fast sing turned off.
     */
    public void initFlyManager() {
        if (flyManager == null) {
            FlyView fly1 = (FlyView) findViewById(R.id.arj);
            FlyView fly2 = (FlyView) findViewById(R.id.ark);
            fly1.setFastSing(false);
            fly2.setFastSing(false);
            List<FlyView> flyViews = new ArrayList<FlyView>();
            flyViews.add(fly1);
            flyViews.add(fly2);
            flyManager = new FlyManager(flyViews);
        }
    }

    public void bindSurfaceAndWidget(TargetScreenSurface surface, LiveWidget widget) {
        screenSurface = surface;
        liveWidget = widget;
        RenderTextureView newRenderView = findViewById(R.id.dzs);
        if (newRenderView != null) {
            // The own render view is used only when the preference enables it; otherwise it is
            // hidden.
            if (PreferenceManager.isRenderViewEnabled()) {
                renderView = newRenderView;
                newRenderView.setActive(true);
            } else {
                newRenderView.setVisibility(GONE);
            }
        }
        // The gift group captures through this view, the recorder takes the widget, the tuhao
        // entrance is bound the first time, and the party link group gets the surface.
        if (giftGroup != null) {
            giftGroup.setAnimCaptureCallback(this);
        }
        recorderGroup.setLiveWidget(widget);
        initTuhaoEnterView();
        if (proomLinkGroup != null) {
            proomLinkGroup.setScreenSurface(surface);
        }
    }

    @Override
    public boolean isActivityFinishing() {
        return Utils.isActivityFinishing(getWatchActivity());
    }

    /**
     * Opens the tag editor with the view name and live id, and logs the same key.
     */
    public void openTagEditor(final String liveId, final String view) {
        SetMakingsTagsActivity.start(getWatchActivity(), view, liveId, "others_comments_feed_add_tag");
        EventAgentWrapper.onEvent(getWatchActivity(), "others_comments_feed_add_tag");
    }

    public void onPushLianmaiClosed(PushLianmaiBean pushLianmaiBean) {
        if (linkFlowListener != null) linkFlowListener.onLianmaiEnd(pushLianmaiBean);
    }

    public void setNobleInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack callback) {
        LivingLog.d(
                KnightGroupViewHolder.TAG,
                "---playView setNobleInvisibleCallBack---mListAdapterUserListRecycleView="
                        + userListAdapter);
        if (userListAdapter != null) {
            userListAdapter.setNobleInvisibleCallBack(callback);
        }
    }

    @Override
    public void playDirect3DGift(
            RenderGiftInfo renderGiftInfo,
            EffectAnimCallback callback,
            AnimCaptureCallback capture) {
        if (liveStateListener != null) {
            liveStateListener.playDirect3DGift(renderGiftInfo, callback, capture);
        }
    }

    /**
     * The lottie shows after 6 s and is hidden after 10.5 s, so it stays for about 4.5 s. Skipped
     * while the activity is finishing.
     */
    public void scheduleMessages() {
        if (getWatchActivity().isFinishing()) {
            return;
        }
        handler.sendEmptyMessageDelayed(MESSAGE_SHOW_LOTTIE_ANIM, 6000L);
        handler.sendEmptyMessageDelayed(MESSAGE_HIDDEN_LOTTIE_ANIM, 10500L);
    }

    public void onChatLinkAdded(ChatLink chatLink) {
        if (linkFlowListener != null) linkFlowListener.onLinkAccepted(chatLink);
    }

    public void setSurfaceListener(
            onBackgroupToSurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    /**
     * Shows or hides the vote surface, then turns flinging back on and unlocks orientation when
     * lock is true.
     */
    public void applyVoteState(boolean lock, boolean visible) {
        if (voteSurface != null) {
            if (visible) {
                voteSurface.setHidden(false);
            } else {
                voteSurface.setHidden(true);
            }
        }

        setFlingEnabled(true);
        restoreOrientation(lock);
    }

    public void onChatLinkRemoved(ChatLink chatLink) {

        if (linkFlowListener != null) linkFlowListener.onLinkClosed(chatLink);
    }

    public void setCloseLiveListener(OnCloseLiveClickListener closeLiveListener) {
        this.closeLiveListener = closeLiveListener;
    }

    /**
     * Unmutes through the listener, on pause clears and shows the vote surface, then turns
     * flinging off and locks orientation when lock is true.
     */
    public void onPausedState(boolean lock, boolean pause) {
        if (liveStateListener != null) {
            liveStateListener.onMuteChanged(false);
        }
        if (voteSurface != null && pause) {
            voteSurface.clearObjects();
            voteSurface.setHidden(false);
        }
        setFlingEnabled(false);
        lockOrientation(lock);
    }

    public void onChatLinkCancelled(ChatLink chatLink) {
        if (linkFlowListener != null) linkFlowListener.onLinkRejected(chatLink);
    }

    public void setLiveStateListener(OnLiveStateListener listener) {
        this.liveStateListener = listener;
    }

    public void updateWidgetRect(String key, int left, int top, int right, int bottom, AuchorBean auchor) {
        // An empty key falls back to the anchor's uid.
        if (TextUtils.isEmpty(key) && auchor != null) key = auchor.uid;

        LiveWidget widget = TextUtils.isEmpty(key) ? VideoRenderEngine.INSTANCE.getWidget(key) : liveWidget;
        if (widget == null) {
            return;
        }
        Rect rect = new Rect(left, top, right, bottom);
        VideoRenderEngine.INSTANCE.setWidgetRect(widget, rect, getTargetScreenSurface());
    }

    public void onPkInfoUpdate(LinkPkGetPkInfoBean bean) {
        if (linkFlowListener != null) linkFlowListener.onPkInfo(bean);
    }

    /**
     * The same callback goes to the H5, link and party link groups.
     */
    public void setGameCallback(PlayGameCallBack jsonArrayCallback) {
        if (h5Group != null) {
            h5Group.setPlayGameCallback(jsonArrayCallback);
        }

        if (linkViewsGroup != null) {
            linkViewsGroup.setPlayGameCallback(jsonArrayCallback);
        }
        if (proomLinkGroup != null) {
            proomLinkGroup.setPlayGameCallback(jsonArrayCallback);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (messagePopupManager != null) {
            // The message popup's width follows the new screen width converted to pixels.
            messagePopupManager.setScreenWidth(DisplayUtils.dip2px(config.screenWidthDp));
        }

        // Notices follow the landscape state.
        if (noticeGroup != null) {
            noticeGroup.updateNoticesVisibility(isRotateHelperActive());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void onUserCountChanged(final int num, final boolean join) {
    }

    @Override
    public void playVirtualPkGift(
            RenderGiftInfo renderGiftInfo,
            EffectAnimCallback callback,
            AnimCaptureCallback capture) {
        if (liveStateListener != null) {
            liveStateListener.playVirtualPkGift(renderGiftInfo, callback, capture);
        }
    }

    /**
     * Applies the record JSON's switches; a missing key leaves its switch unchanged. Clean true
     * for a viewer on a locked screen asks the listener to clean; record true in host mode
     * refreshes the recorder. E.g. {"clean":true} with hostMode false and screenLocked true calls
     * onCleanRequested.
     */
    public void applyRecordJson(JSONObject json, boolean screenLocked, boolean hostMode) {
        if (json == null) {
            return;
        }

        if (json.has("clean")) {
            disableFeatures.setClean(json.optBoolean("clean"));
            if (disableFeatures.getClean() && !hostMode && screenLocked) {
                if (liveStateListener != null) {
                    liveStateListener.onCleanRequested();
                }
            }
        }

        if (json.has("record")) {
            disableFeatures.setRecord(json.optBoolean("record"));
            if (hostMode && recorderGroup != null && disableFeatures.getRecord()) {
                recorderGroup.refresh();
            }
        }
    }

    public void onPkStatus(ChatPk chatPk, boolean isPlaying) {
        if (linkFlowListener != null) linkFlowListener.onPkState(chatPk, isPlaying);
    }

    /**
     * Coming back to the foreground during scroll progress with clean on asks the listener to
     * clean again; the living-back fragment follows the background state.
     */
    public void setBackgroundState(final boolean background, final boolean scrollProgress) {
        backgroundFlag = background;

        if (!background && disableFeatures.getClean() && scrollProgress && liveStateListener != null) {
            liveStateListener.onCleanRequested();
        }

        if (livingBackFragment != null) {
            livingBackFragment.setBackground(background);
        }
    }

    /**
     * While the UI is hidden, the listener hears onUiHidden.
     */
    public void notifyUiVisible() {
        if (uiHideControl != null && uiHideControl.isHidden()) {
            if (liveStateListener != null) {
                liveStateListener.onUiHidden();
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The gift view is laid out again only on a real layout change not caused by the keyboard
        // toggling, so opening the keyboard leaves the gift panel as it was.
        if (changed && (editInputView == null || !editInputView.isKeyboardToggling())) {
            if (giftView != null) {
                giftView.onLayoutChanged();
            }
        }
    }

    /**
     * False without a link flow listener.
     */
    public boolean isPkAllowed(ChatPk chatPk) {
        if (linkFlowListener != null) return linkFlowListener.isPkRunning(chatPk);
        return false;
    }

    public void setRotateHelper(ActivityRotateHelper rotateHelper1) {
        this.rotateHelper = rotateHelper1;
    }

    /**
     * Undoes suspendSession: the header slides back, scrolling comes back on and the listener is
     * told.
     */
    public void showAfterStart() {
        slideHeader(false);
        if (scrollController != null) {
            scrollController.setScrollEnabled(true);
        }
        if (liveStateListener != null) {
            liveStateListener.onPlaybackShown();
        }
    }

    /**
     * The detector also sees touches that reach this view directly; the result is the normal
     * onTouchEvent result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Fixed answers for the callback interface.
     */
    @Override
    public boolean isFaceUSupported() {
        return true;
    }

    @Override
    public boolean isAnimRunning() {
        return false;
    }

    public int[] getDefaultInsets() {
        return null;
    }

    @Override
    public void onProfileClosed() {
    }

    @Override
    public void onProfileAction(String uid, String liveId) {
    }

    /**
     * giftGroup and guardPendant are used without null checks, so initViews must have run.
     */
    public void setInteractionState(boolean interactive) {
        giftGroup.setInteractive(interactive);
        if (liveStateListener != null) {
            liveStateListener.onInteractionChanged(interactive);
        }
        guardPendant.setInteractive(interactive);
    }

    @Override
    public void playVirtualGift(
            RenderGiftInfo renderGiftInfo,
            EffectAnimCallback callback,
            AnimCaptureCallback capture) {
        if (liveStateListener != null) {
            liveStateListener.playVirtualGift(renderGiftInfo, callback, capture);
        }
    }

    public void onChatLinkUpdate(ChatLink chatLink) {
        if (linkFlowListener != null) linkFlowListener.onLinkAccepted(chatLink);
    }

    public void setNoticeText(String noticeText) {
        noticeGroup.setNoticeText(noticeText);
    }

    /**
     * Nothing happens while the activity is gone or finishing.
     */
    public void hideTips() {
        if (getWatchActivity() == null || getWatchActivity().isFinishing()) {
            return;
        }
        if (tipsTask != null) {
            tipsTask.hide();
        }
    }

    public void hideFocusPanel() {
        if (hostFocusView != null) {
            hostFocusView.hide();
        }
    }

    public void showFocusPanel() {
        if (hostFocusView != null) {
            hostFocusView.show();
        }
    }

    /**
     * Forwards the mute state to the listener.
     */
    public void setMuteState(boolean muted) {
        if (liveStateListener != null) {
            liveStateListener.onMuteChanged(muted);
        }
    }

    /**
     * Built once; the capture callback is set here only if a surface exists, otherwise
     * bindSurfaceAndWidget sets it later.
     */
    public void initGiftGroup() {
        if (giftGroup == null) {
            giftGroup = new GiftGroup(false, this, voteSurface, animItemClickListener);
            giftGroup.setBigGiftWrapperListener(this);
            if (screenSurface == null) return;
            giftGroup.setAnimCaptureCallback(this);
        }
    }

    /**
     * Turning recording off also dismisses the record view.
     */
    public void setRecorderEnabled(boolean enabled) {
        recorderGroup.setRecordEnabled(enabled);
        if (!enabled) {
            recorderGroup.dismissRecordView();
        }
    }

    /**
     * Built once and shown on every call.
     */
    public void showCommentBlockDialog() {

        if (commentBlockDialog == null) {
            commentBlockDialog = new CommentAreaBlockDialog(getWatchActivity());
        }
        commentBlockDialog.show();
    }

    public void initH5Plugin() {
        h5Group.initPlugin(getWatchActivity());
    }

    /**
     * Offers a follow dialog for an anchor the user does not follow. Returns for null, the user's
     * own id, an anchor already followed, keepPlaying, or a finishing activity; otherwise asks for
     * the user info with need=knight.
     */
    public void checkFollowAndShow(final String liveId, final AuchorBean focusInfo) {
        if (focusInfo == null) {
            return;
        }
        if (TextUtils.equals(UserUtilsLite.getUserId(), focusInfo.getUid())) {
            return;
        }
        if (focusInfo.followed) {
            return;
        }
        if (keepPlayingFlag) {
            return;
        }
        if (getWatchActivity() != null && getWatchActivity().isFinishing()) {
            return;
        }
        ModelRequestListener listener =
                new ModelRequestListener<AuchorBean>() {
                    @Override
                    public void onAsyncResponse(AuchorBean data) {}

                    @Override
                    public void onFailure(
                            HttpError error, int errno, String errmsg, AuchorBean data) {}

                    @Override
                    public void onResponse(AuchorBean data) {
                        // A destroyed or finishing activity, missing data or more followings than
                        // the preference limit skip the dialog: with a limit of 200, 201
                        // followings skip it and 200 show it.
                        Activity activity = getWatchActivity();
                        if (activity instanceof BaseFragmentActivity
                                && ((BaseFragmentActivity) activity).isDestroyedState()) {
                            return;
                        }
                        if (activity == null
                                || activity.isFinishing()
                                || data == null
                                || data.followings > PreferenceManager.getFollowRemindLimit()) {
                            return;
                        }
                        LivingLog.e(
                                "demo_user", "直播间定时提醒底部弹关注主播弹窗");
                        // A previous dialog is dismissed and replaced.
                        if (followDialog != null) {
                            followDialog.dismiss();
                            followDialog = null;
                        }
                        followDialog = new LiveFollowDialog(getContext(), focusInfo, liveId);
                        followDialog.showDialog();
                    }
                };

        HttpRequest httpRequest =
                new ModelRequest<>(
                        1,
                        HttpConstant.Login.USER_INFO,
                        listener);
        httpRequest.addPostParameter("need", "knight");

        // Queued on the shared client; the listener runs when the reply arrives.
        HttpClient.addRequest(httpRequest);
    }

    /**
     * Type and payload go to the sync pull observer as given.
     */
    public void onSyncPullMessage(String type, String payload) {
        if (syncPullObserver != null) {
            syncPullObserver.setLiveAndAuthorId(type, payload);
        }
    }

    /**
     * Pauses danmaku, H5 and chip animations without stopping recording; onResume brings danmaku
     * and H5 back.
     */
    public void suspendEffects() {
        if (danmakuManager != null) {
            danmakuManager.suspend();
        }

        h5Group.suspend();
        if (chipGiftContainer != null) {
            chipGiftContainer.suspendAnimation();
        }
    }

    /**
     * Slides the header up, stops paging, unmutes and tells the listener the session paused;
     * showAfterStart undoes it.
     */
    public void suspendSession() {
        slideHeader(true);
        if (scrollController != null) {
            scrollController.setScrollEnabled(false);
        }
        if (liveStateListener != null) {
            liveStateListener.onMuteChanged(false);
            liveStateListener.onSessionPaused();
        }
    }

    public void updatePkInfo(String myscore, String oscore) {
        if (multiPkGroup != null) {
            multiPkGroup.updateScore(myscore, oscore, oscore);
        }
    }

    /**
     * Shares a landscape, non-hidden QR snapshot.
     */
    public void shareLive(String detailUrl, String liveId, String authorId, String url) {
        shareWithPermission(liveId, authorId, url, false, true, detailUrl);
    }

    /**
     * A new fragment on each call replaces the field; it is shown only from a FragmentActivity.
     */
    public void showEquipmentDialog(String uid) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_MyEquipment");
        equipmentFragment = MyEquipmentFragment.newInstance();
        if (getWatchActivity() instanceof FragmentActivity) {
            FragmentActivity activity = getWatchActivity();
            equipmentFragment.show(activity.getSupportFragmentManager(), "MyEquipmentFragment");
        }
    }

    /**
     * Binds the notices to the activity, this view, the notice provider and the live data.
     */
    public void initNoticeGroup() {
        noticeGroup.bind(getWatchActivity(), this, false, noticeProvider, booleanLiveData);
    }

    public void pauseHostFocus() {
        if (hostFocusView != null) {
            hostFocusView.pause();
        }
    }

    /**
     * Built and counted once; later calls show it again only when it is not already showing.
     */
    public void showNoEnoughGiftDialog() {
        if (noEnoughDialog == null) {
            EventAgentWrapper.onEvent(
                    BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            noEnoughDialog = new CustomDialogNew(getWatchActivity());
            noEnoughDialog.setContent(StringUtils.getString(R.string.ari));
            noEnoughDialog.setConfirmText(StringUtils.getString(R.string.arh));
            noEnoughDialog.setCanceledOnTouchOutside(false);
            noEnoughDialog.setDismissListener(
                    new CustomDialogNew.DismissListener() {

                        @Override
                        public void onCLickOk() {
                            EventAgentWrapper.onEvent(
                                    BaseApplication.getContext(),
                                    "payment_no_enough_dialog_recharge_click");
                            PaymentDialogActivity.start(getContext());
                        }

                        @Override
                        public void onClickCancel() {
                            EventAgentWrapper.onEvent(
                                    BaseApplication.getContext(),
                                    "payment_no_enough_dialog_cancel_click");
                        }

                        @Override
                        public void Trigger(Object trigger) {
                        }
                    });
            noEnoughDialog.show();
        } else {
            if (!noEnoughDialog.isShowing()) {
                noEnoughDialog.show();
            }
        }


    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getWatchActivity runs before setLiveStateListener can have been called, so the context
        // must be a FragmentActivity; the view model and both observers are scoped to that
        // activity.
        multiViewModel = ViewModelProviders.of(getWatchActivity()).get(MultiViewModel.class);
        multiViewModel.getShowLinkApplyViewCallback().observe(getWatchActivity(), linkApplyObserver = new Observer<JSBridgeBean>() {
            @Override
            public void onChanged(JSBridgeBean jsBridgeBean) {
                if (h5Group != null && jsBridgeBean != null) {
                    LivingLog.d("PlayView", "getShowLinkApplyViewCallback jsBridgeBean = " + jsBridgeBean.toString());
                    // A non-empty callback name gets the bean's result with code 0 through the H5
                    // layer; an empty one is ignored.
                    if (!TextUtils.isEmpty(jsBridgeBean.getCallback())) {
                        h5Group.callJs(jsBridgeBean.getCallback(), JSBridgeUtil.buildResult(0, "", jsBridgeBean.getResult()));
                    }
                }
            }
        });
        multiViewModel.getShowLinkMicInvitationViewCallback().observe(getWatchActivity(), linkMicInvitationObserver = new Observer<JSBridgeBean>() {
            @Override
            public void onChanged(JSBridgeBean jsBridgeBean) {
                if (h5Group != null && jsBridgeBean != null) {
                    LivingLog.d("PlayView", "getShowLinkMicInvitationViewCallback jsBridgeBean = " + jsBridgeBean.toString());
                    if (!TextUtils.isEmpty(jsBridgeBean.getCallback())) {
                        h5Group.callJs(jsBridgeBean.getCallback(), JSBridgeUtil.buildResult(0, "", jsBridgeBean.getResult()));
                    }
                }
            }
        });
        // Fifteen percent of the screen width; see maxFlingDistance.
        maxFlingDistance = (int) (DisplayUtils.getScreenWidth() * 0.15F);
        gestureDetector =
                new GestureDetector(
                        context,
                        new GestureDetector.OnGestureListener() {
                            @Override
                            public boolean onDown(MotionEvent e) {
                                return false;
                            }

                            @Override
                            public void onShowPress(MotionEvent e) {
                            }

                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                return false;
                            }

                            @Override
                            public boolean onScroll(
                                    MotionEvent e1,
                                    MotionEvent e2,
                                    float distanceX,
                                    float distanceY) {
                                return false;
                            }

                            @Override
                            public void onLongPress(MotionEvent e) {
                            }

                            @Override
                            public boolean onFling(
                                    MotionEvent e1,
                                    MotionEvent e2,
                                    float velocityX,
                                    float velocityY) {
                                // Fling rules in order: flinging enabled, not in background, press
                                // not on the H5 layer, both events present, more than
                                // maxFlingDistance sideways and faster sideways than vertically.
                                // E.g. on a 1080 px screen, dx 200 with vx 3000 and vy 500 passes.
                                if (!flingEnabled) {
                                    return false;
                                }

                                if (isInBackground()) {
                                    return false;
                                }

                                // A blocked fling re-arms the flag for the next gesture.
                                if (!interceptAllowed) {
                                    interceptAllowed = true;
                                    return false;
                                }

                                if (e1 == null
                                        || e2 == null
                                        || Math.abs((int) (e2.getX() - e1.getX()))
                                        <= maxFlingDistance
                                        || !(Math.abs(velocityX) > Math.abs(velocityY))) {
                                    return false;
                                }

                                // A right fling asks for the previous room unless clean is on; a
                                // left fling asks to clean the screen.
                                if (velocityX > 0.0F) {
                                    if (liveStateListener != null) {
                                        if (!disableFeatures.getClean()) {
                                            liveStateListener.onSwipePrevious();
                                        }
                                    }
                                } else if (liveStateListener != null) {
                                    liveStateListener.onCleanRequested();
                                }

                                // True makes onInterceptTouchEvent take the gesture from the
                                // children.
                                return true;
                            }
                        });

        // The subjects were built by field initialisers, which run before this constructor body,
        // so they exist here.
        giftEventSubject.addObserver(giftObserver);
        secondaryGiftSubject.addObserver(emptyGiftObserver);
    }

    // ---- What the watch screen reaches on the play view: its parts under the screen's names. ----

    /** Faceu game messages and data of the room go to the H5 game plugin. */
    public final FaceuGameManager.IFaceUGameListener faceuGameView =
            new FaceuGameManager.IFaceUGameListener() {
                // Answers for the activity, not for the view.
                @Override
                public boolean isFinishing() {
                    return isActivityFinishing();
                }

                @Override
                public void onGameMessage(JSONObject data) {
                    h5Group.sendJsonToJs(data);
                }

                @Override
                public void onGameData(FaceUGameData data) {
                    h5Group.sendFaceUData(data);
                }
            };

    /** The game's panel is the H5 plugin; it is loaded anew when a game stops. */
    public final GamePanel gamePanel = new GamePanel();

    /** The party room's seats and views. */
    public ProomLinkGroup proomView = proomLinkGroup;

    /**
     * Entry for layout changes from the screen; see LayoutHelper.
     */
    public final LayoutHelper layoutHelper = new LayoutHelper();

    /**
     * Entry for the user pausing the room; see LiveController.
     */
    public final LiveController liveController = new LiveController();

    /** The bottom bar holds the task entry and its red point. */
    public PlayBottomView controlView;

    /**
     * PK text messages reach the tip view through this.
     */
    public final PkMessageView pkMessageView = new PkMessageView();

    /**
     * Guard pendant placement goes through this.
     */
    public final GuardTips guardTips = new GuardTips();

    /**
     * The mixed stream's relayout after a link goes through this.
     */
    public final MergedStreamView mergedStreamView = new MergedStreamView();

    /**
     * Holds the faceu shared with the link views.
     */
    public final FaceuLayer faceuLayer = new FaceuLayer();

    /** The link (mic) views of the room. */
    public LinkViewsGroup linkLayer = linkViewsGroup;

    /** Holds the party room's link views; looked up with the layout. */
    public ViewGroup proomLayout;

    /** The party room's notice badge (shown when the room's notice was updated); hidden until then. */
    public TextView announceView;

    /**
     * Set at the start of destroyView and never cleared.
     */
    private boolean released;

    /** The screen is laid out for a party room (its top bar shows) or back for a live room. */
    public void setProomMode(boolean proom) {
        // The party top bar follows the mode; the announce badge is hidden on leaving party mode,
        // and the layout is redone either way.
        if (proomTaiView != null) {
            proomTaiView.setVisibility(proom ? VISIBLE : GONE);
        }
        if (!proom && announceView != null) {
            announceView.setVisibility(GONE);
        }
        refreshLayout();
    }

    /** True once destroyView has run. */
    public boolean isReleased() {
        return released;
    }

    /** The link (mic) views and the link PK's views of the room. */
    public void setLinkButtonsVisible(boolean link, boolean linkPk) {
        // Link views also obey linkHelper's closed flag; the PK content is hidden when linkPk is
        // false.
        showLinkView(link);
        pkViewsGroup.setContentHidden(!linkPk);
    }

    /**
     * Sends keyboard state to the H5 layer; see KeyboardNotifier.
     */
    public final KeyboardNotifier keyboardNotifier = new KeyboardNotifier();

    /** The side frames, which move up with the chat when the keyboard opens. */
    public AccessoryGroup accessoryGroup;

    /**
     * Moves gift animations with the keyboard; see GiftLayer.
     */
    public final GiftLayer giftLayer = new GiftLayer();

    /** The entrance banner animation, hidden while the keyboard is up. */
    public View bannerAnimView;

    /**
     * Turns the own render view on or off; see RenderHelper.
     */
    public final RenderHelper renderHelper = new RenderHelper();

    /**
     * Viewer list and message badge; see UserPanel.
     */
    public final UserPanel userPanel = new UserPanel();

    /**
     * Shows or hides the controls for a new room; see Controller.
     */
    public final Controller controller = new Controller();

    /**
     * Holds the server-closed flag that showLinkView reads.
     */
    public final LinkHelper linkHelper = new LinkHelper();

    /** The full-screen button of a landscape video watched upright. */
    public View fullscreenLayout;

    /**
     * Multi-PK receivers in the gift panel; see MultipkGiftAuthorManager.
     */
    public final MultipkGiftAuthorManager multipkGiftAuthorManager = new MultipkGiftAuthorManager();

    /** Fly-screen (barrage) sending: whether a missing card is paid from the balance. */
    public final FlyCommentManager flyScreenOption = FlyCommentManager.getInstance();

    private String chatBean;
    private boolean autoPlay;
    private String sourceTag;
    private String feedTag;
    private int position;
    /**
     * Read by getVideoBounds when it is a View.
     */
    private IVideoRenderViewInterface videoRenderView;

    /** The wrapper runs the room's links: it is the play view's link flow listener. */
    public void setLinkWatchWrapper(LinkWatchWrapper wrapper) {
        // Delegates to setLinkFlowListener.
        setLinkFlowListener(wrapper);
    }

    /** The chat message (as JSON text) that opened the room, if any. */
    public void setChatBean(String chatBean) {
        this.chatBean = chatBean;
    }

    /** The room was opened from the main screen and starts playing by itself. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    public void setFeedTag(String tag) {
        this.feedTag = tag;
    }

    /** The room's place in the watch list. */
    public void setPosition(int position) {
        this.position = position;
    }

    /** The view the room's video is drawn in (null when the room is left). */
    public void setRenderView(IVideoRenderViewInterface renderView) {
        this.videoRenderView = renderView;
        // The room's video plays on the render engine's main screen, where the play view's own
        // effects (the tuhao entrance, gifts, recorder) draw too.
        if (renderView != null) {
            // Binding passes a null widget, which also clears liveWidget and the recorder's
            // widget; a null view leaves the current binding.
            bindSurfaceAndWidget(VideoRenderEngine.INSTANCE.getMainScreen(), null);
        }
    }

    /**
     * Where the video sits on the screen: its horizontal centre and its top, or null while it has
     * no size yet.
     */
    public int[] getVideoBounds() {
        // Prefers the video render view when it is a View, else the own render view.
        View video = videoRenderView instanceof View ? (View) videoRenderView : renderView;
        if (video == null || video.getWidth() <= 0 || video.getHeight() <= 0) {
            return null;
        }
        int[] location = new int[2];
        video.getLocationOnScreen(location);
        // E.g. a video at x 0, 1080 wide, with its top at 200 gives {540, 200}.
        return new int[] {location[0] + video.getWidth() / 2, location[1]};
    }

    /** The header and overlays of the portrait room (hidden while turning to landscape). */
    public void setLayoutVisible(boolean visible) {
        // GONE, so the header's space is freed while hidden.
        if (slideLayout != null) {
            slideLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** The room's state was marked for refresh: the play view's parts follow it. */
    public void updateLiveState() {
        // Same as refresh.
        refresh();
    }

    /** The room's current mode (live or game) changed: the action bar, H5 layer and layout follow it. */
    public void updateMode(ModeDispatch.Mode mode) {
        if (mode == null) {
            return;
        }
        // Any non-null mode refreshes the parts and lays the layout out again.
        refresh();
        refreshLayout();
    }

    /** The player's controls come back: the header, and the action bar once the player is ready. */
    public void showControls(boolean playerReady) {
        if (slideLayout != null) {
            slideLayout.setVisibility(VISIBLE);
        }
        // The action bar comes back only once the player is ready; the header and focus panel
        // always do.
        if (bottomView != null && playerReady) {
            bottomView.setVisibility(VISIBLE);
        }
        showFocusPanel();
    }

    /** The player's controls go: panels close, and in landscape the header and action bar hide too. */
    public void hideControls(boolean landscape) {
        hideBottomPanel();
        hideFocusPanel();
        // In portrait only the panels and focus panel close; the header and bar stay.
        if (landscape) {
            if (slideLayout != null) {
                slideLayout.setVisibility(GONE);
            }
            if (bottomView != null) {
                bottomView.setVisibility(GONE);
            }
        }
    }

    /** A party room refreshes in place: its top bar shows and the layout is laid out again. */
    public void refreshPRoom() {
        // The layout is redone after the top bar shows.
        if (proomTaiView != null) {
            proomTaiView.setVisibility(VISIBLE);
        }
        refreshLayout();
    }

    /** The room plays again (after a check the user passed): any finish view goes and the parts refresh. */
    public void restartPlay(boolean landscape) {
        // A showing finish view is removed before the orientation is applied and the parts
        // refreshed.
        if (isCovered()) {
            removeFinishView();
        }
        onOrientationChanged(landscape);
        refresh();
    }

    /** The logged-in user changed: the room's parts and the anchor's follow state are read again. */
    public void onUserChanged() {
        // The host focus is reset before the parts refresh.
        resetHostFocus();
        refresh();
    }

    /** The room's cover picture over the video. */
    public void setCoverVisible(boolean visible) {
        if (backgroundImage != null) {
            backgroundImage.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** The room was opened from a world gift, notice or red packet: the notices show. */
    public void showWorldEntry() {
        if (noticeGroup != null) {
            noticeGroup.setNoticesVisible(true);
        }
    }

    /** A task red point arrived: its text is shown as a tip. */
    public void showRedPointTip(int tipType, String tipContent) {
        // Empty text shows nothing; the tip type is not needed to show it.
        if (TextUtils.isEmpty(tipContent)) {
            return;
        }
        showTip(tipContent);
    }

    /** The link views of the room; a link closed by the server stays hidden until the next link. */
    public void showLinkView(boolean show) {
        // E.g. show true with closed true leaves the views hidden. A missing group or view list
        // returns without change.
        boolean visible = show && !linkHelper.closed;
        if (linkViewsGroup == null || linkViewsGroup.getLinkVideoViews() == null) {
            return;
        }
        for (View view : linkViewsGroup.getLinkVideoViews()) {
            if (view != null) {
                view.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /** The room links (true) or the link ended (false). */
    public void setLinkState(boolean linking) {
        // Only a new link clears the closed flag; an ending link leaves it as it was.
        if (linking) {
            linkHelper.setClosed(false);
        }
        showLinkView(linking);
    }

    /**
     * Shows text for 3 s; a new tip removes the pending hide and restarts the 3 s.
     */
    private void showTip(String text) {
        if (tipView == null) {
            return;
        }
        tipView.setText(text);
        tipView.setVisibility(VISIBLE);
        tipView.removeCallbacks(hideTipRunnable);
        tipView.postDelayed(hideTipRunnable, 3000L);
    }

    /**
     * One shared runnable, so removeCallbacks can match the pending hide.
     */
    private final Runnable hideTipRunnable = () -> {
        if (tipView != null) {
            tipView.setVisibility(GONE);
        }
    };

    /**
     * Reset reloads the H5 layer.
     */
    public class GamePanel {
        public void reset() {
            h5Group.refresh();
        }
    }

    public class LayoutHelper {
        /** The room's layout changed: the live layout and a running multi-PK are laid out again. */
        public void onLayoutChanged(Activity activity) {
            // A null or finishing activity is ignored; multi-PK is laid out again only while it is
            // linking.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            refreshLayout();
            if (multiPkGroup != null && multiPkGroup.isLinking()) {
                multiPkGroup.onLayoutChanged();
            }
        }
    }

    public class LiveController {
        /** The user paused the room: its effects stop until it plays again. */
        public void onPause() {
            suspendEffects();
        }
    }

    /**
     * Shows PK messages through the shared tip view.
     */
    public class PkMessageView {
        /** A PK message as JSON: its text ("msg") is shown. */
        public void handleMessage(JSONObject message) {
            if (message == null) {
                return;
            }
            // optString gives an empty string for a missing key, which hides the tip instead.
            showMessage(true, message.optString("msg"));
        }

        public void showMessage(boolean show, String message) {
            // Hidden when show is false or the text is empty.
            if (!show || TextUtils.isEmpty(message)) {
                if (tipView != null) {
                    tipView.setVisibility(GONE);
                }
                return;
            }
            showTip(message);
        }
    }

    public class GuardTips {
        /** Moves the guard pendant to the given distance from the top. */
        public void setTopOffset(int top) {
            if (guardPendant == null) {
                return;
            }
            ViewGroup.LayoutParams params = guardPendant.getLayoutParams();
            // Only margin params are changed; a negative top becomes 0.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = Math.max(0, top);
                guardPendant.setLayoutParams(params);
            }
        }

        /** Fullscreen and game rooms hide the guard pendant; its margin follows the orientation. */
        public void updateLayout(boolean fullScreen, boolean gameLive, boolean landscape, boolean animate) {
            if (guardPendant == null) {
                return;
            }
            // Hidden for fullscreen or game rooms; the margin then follows the orientation,
            // subject to the rotate helper's switching state.
            guardPendant.setHidden(fullScreen || gameLive);
            adjustGuardPendantMargin(landscape);
        }
    }

    public class MergedStreamView {
        /** The mixed stream plays alone again (a link ended): the video and the layout are redone. */
        public void refresh(boolean relayout) {
            // Link views are hidden; the layout is redone only when asked.
            showLinkView(false);
            if (relayout) {
                refreshLayout();
            }
        }
    }

    public class FaceuLayer {
        /**
         * Kept for getLiveFaceu after being handed to the link views.
         */
        private ILiveFaceu liveFaceu;

        /** Face effects and render gifts of the link views go through the given faceu. */
        public void setLiveFaceu(ILiveFaceu liveFaceu) {
            this.liveFaceu = liveFaceu;
            if (linkViewsGroup != null) {
                linkViewsGroup.setFaceu(liveFaceu);
            }
        }

        public ILiveFaceu getLiveFaceu() {
            return liveFaceu;
        }
    }

    public class KeyboardNotifier {
        /** Tells the H5 plugin the keyboard's state ("show"/"hide"), top and height. */
        public void notifyKeyboard(String state, int top, int height) {
            // E.g. ("show", 1200, 900) sends {"state":"show","top":1200,"height":900} as the
            // keyboard event; any failure is logged and swallowed.
            try {
                JSONObject params = new JSONObject();
                params.put("state", state);
                params.put("top", top);
                params.put("height", height);
                h5Group.dispatchJsEvent("keyboard", params);
            } catch (Exception e) {
                LivingLog.e("PlayView", "notifyKeyboard", e);
            }
        }
    }

    /**
     * Static: it holds the frames and no reference to the play view.
     */
    public static class AccessoryGroup {
        public final List<View> views = new ArrayList<>();

        AccessoryGroup(View... frames) {
            for (View frame : frames) {
                // Null frames are skipped, so views holds 0 to 2 entries when built from
                // initViews.
                if (frame != null) {
                    views.add(frame);
                }
            }
        }
    }

    public class GiftLayer {
        /** The gift animations move up above an open keyboard and back down when it closes. */
        public void adjustForKeyboard(boolean keyboardVisible, int keyboardHeight) {
            // E.g. a keyboard of 800 px moves both gift layers to -800 over 300 ms; closing it
            // moves them back to 0.
            float translation = keyboardVisible ? -keyboardHeight : 0f;
            if (chipGiftContainer != null) {
                chipGiftContainer.animate().translationY(translation).setDuration(300).start();
            }
            if (giftView != null) {
                giftView.animate().translationY(translation).setDuration(300).start();
            }
        }
    }

    public class RenderHelper {
        /** The room's own render view draws (true) or stops drawing (false). */
        public void setEnabled(boolean enabled) {
            if (renderView != null) {
                renderView.setActive(enabled);
            }
        }
    }

    public class UserPanel {
        /**
         * Stored until refresh applies it to the badge.
         */
        private boolean hasNewMessage;

        public void setHasNewMessage(boolean hasNewMessage) {
            this.hasNewMessage = hasNewMessage;
        }

        /** The viewer list and the message badge on the action bar are shown again. */
        public void refresh() {
            if (userListAdapter != null) {
                userListAdapter.notifyDataSetChanged();
            }
            if (bottomView != null) {
                // The badge shows whatever flag was last set.
                bottomView.setMessageBadge(hasNewMessage);
            }
        }
    }

    public class Controller {
        /** A new room starts: its controls show, or hide. */
        public void setShown(boolean shown) {
            if (shown) {
                showControls(true);
            } else {
                // Hides through the portrait path, so the header and bar stay.
                hideControls(false);
            }
        }
    }

    /** The anchors of a multi-PK in the gift panel's receiver list. */
    public class MultipkGiftAuthorManager {
        public void setAuthors(AuchorBean anchor, MultipkGiftAuthorData data) {
            GiftAuthorView view = getAuthorView();
            // Updates the receiver list only when the author view and data exist.
            if (view != null && data != null) {
                view.updateMultipkData(data);
            }
        }

        /** Which anchors may be given gifts now (uid to allowed). */
        public void updateStates(HashMap<String, Boolean> states) {
            GiftAuthorView view = getAuthorView();
            if (view != null && states != null) {
                view.updateSelection(states);
            }
        }

        private GiftAuthorView getAuthorView() {
            // Looks up the receiver list inside the gift view by id; the cast requires that view
            // to be a GiftAuthorView.
            return giftView == null ? null : (GiftAuthorView) giftView.findViewById(R.id.auo);
        }
    }

    public class LinkHelper {
        /**
         * Read by showLinkView; cleared only by setLinkState(true) or setClosed(false).
         */
        private boolean closed;

        /** The server closed the link: its views stay hidden until the room links again. */
        public void setClosed(boolean closed) {
            this.closed = closed;
        }
    }

    /**
     * Called once, after initViews, on the main thread.
     */
    public interface InitListener {
        void onInflated();
    }

    /**
     * Callbacks out of the play view; getActivity also supplies the host activity for
     * getWatchActivity.
     */
    public interface OnLiveStateListener {

        void onFullscreenChanged(boolean landscape);

        /**
         * Called by suspendSession after unmuting.
         */
        void onSessionPaused();

        void onRelayReceived(int status, String liveId, Relay relay);

        /**
         * Gets false from share dismiss, pause and suspend; setMuteState passes any value.
         */
        void onMuteChanged(boolean muted);

        /**
         * Asked from a left fling, applyRecordJson and setBackgroundState.
         */
        void onCleanRequested();

        void onEnabledChanged(boolean enabled);

        /**
         * Called from notifyLiveState.
         */
        void onLiveStateUpdate(String liveId, int status, String message);

        /**
         * Called from setInteractionState.
         */
        void onInteractionChanged(boolean interactive);

        /**
         * Must return a FragmentActivity; getWatchActivity takes it before the view's context.
         */
        FragmentActivity getActivity();

        /**
         * Called by notifyUiVisible while the UI is hidden.
         */
        void onUiHidden();

        /**
         * Read when a red packet popup asks for portrait.
         */
        boolean isScreenLocked();

        /**
         * Called by showAfterStart.
         */
        void onPlaybackShown();

        /**
         * True makes onHostRankCheck skip snapshots.
         */
        boolean isLinkActive();

        void playDirect3DGift(RenderGiftInfo info, EffectAnimCallback callback, AnimCaptureCallback capture);

        void onReset();

        void onPlayFlag(boolean flag);

        /**
         * isListenerActive returns this answer.
         */
        boolean isLiveActive();

        void playVirtualPkGift(RenderGiftInfo info, EffectAnimCallback callback, AnimCaptureCallback capture);

        void onSwitchChanged(boolean on);

        /**
         * playGiftEffect forwards here.
         */
        void onGiftAnimation(boolean gift, GiftEffectModel model, EffectAnimCallback callback);

        void playVirtualGift(RenderGiftInfo info, EffectAnimCallback callback, AnimCaptureCallback capture);

        /**
         * playFaceUEffect forwards here with its delay.
         */
        void onEffectRequested(GiftEffectModel model, EffectAnimCallback callback, AnimCaptureCallback capture, int delay);

        void onLayoutReset();

        /**
         * onAnimStopped forwards here while a surface exists.
         */
        void onAnimStopped();

        /**
         * Called on a right fling unless clean is on.
         */
        void onSwipePrevious();

        void onLiveRefresh();

        void onPanelClosed();

        /**
         * notifyLiveStop passes false.
         */
        void setPlayingState(boolean playing);

        /** The loading view went up (true) or down (false). */
        void onLoadingChanged(boolean outer);

        /** The room switched between its live and game modes. */
        void onModeChanged();

        /** The room's PK changed state: the previous PK id, the new status and the other anchor. */
        void onPkStateChanged(String prePkId, int status, String ruid);

        /** The video stopped playing. */
        void onVideoStop();

        /** The user touched the play screen. */
        void onUserTouch();

        /** The anchor ended the live. */
        void onLiveFinish();

        /** The anchor muted or unmuted the room. */
        void onHostMuteChanged(boolean muted);

        /** A link (lianmai) started or ended: the room's own sound is muted while it runs. */
        void onLinkMuteChanged(boolean lianmai);
    }

    /**
     * Each share menu gets its own instance; dismissing the menu unmutes.
     */
    private class SharePopupMenuListener implements SharePopupMenu.ShareDismissListener {

        @Override
        public void onShareDismiss() {
            if (liveStateListener != null) {
                liveStateListener.onMuteChanged(false);
            }
        }

        @Override
        public void onShareShow() {
        }
    }

    // ---- What the game room's mode (GameBase) asks of the play view. ----

    /** The noble badge over the room: visible, invisible or mystery mode (shown a few seconds). */
    public ImageView nobleIcon;
    /** Guess-you-like popped up by itself once in this play view (message 102366). */
    public boolean guessAutoShown;
    /** Guess-you-like asked for by the dance-hide path once in this play view. */
    public boolean guessDialogRequested;

    /** The chat list said not all is read while no unread push is known: the unread chats light the message dot. */
    public void checkUnreadMessage() {
        // Lights the message red dot and refreshes the bar so it shows.
        if (bottomActionManager != null) {
            bottomActionManager.setMessageRedDot(true);
            bottomActionManager.refresh();
        }
    }

    /** The bottom bar, set for the room's mode that takes this play view: shown and laid out. */
    public void initActionBar() {
        // The bar is marked showing before its refresh.
        if (bottomActionManager != null) {
            bottomActionManager.setShowing(true);
            bottomActionManager.refresh();
        }
    }

    /** While the clip recorder's panel is up the header goes; after it, the header comes back unless the screen is cleared. */
    public void onRecordStateChanged(boolean recordPanelShown, boolean screenCleared) {
        // E.g. panel hidden and screen not cleared gives visible; either one true gives invisible.
        if (slideLayout != null) {
            slideLayout.setVisibility(recordPanelShown || screenCleared ? INVISIBLE : VISIBLE);
        }
    }

    /** Guess-you-like is about to show: the tips and the open bottom panel over it close. */
    public void prepareGuessDialog() {
        hideTips();
        hideBottomPanel();
    }

    /** The flying danmaku lines over the video, on or off. */
    public void setDanmuVisible(boolean visible) {
        // INVISIBLE keeps the danmaku view's space.
        if (danmakuView != null) {
            danmakuView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /** The recorder's quality choice shows over the bottom bar (true), which gives way to it. */
    public void setQualityVisible(boolean visible) {
        // Inverted: a visible quality choice hides the bar.
        if (bottomView != null) {
            bottomView.setVisibility(visible ? INVISIBLE : VISIBLE);
        }
    }

    /** The room's task line (chat type 99999) was tapped: the task dialog, where free gifts are earned, opens. */
    public void showFreeGiftTip(String roomId, String anchorUid) {
        // Not logged in opens login instead of the task dialog.
        if (!UserUtilsLite.isLogin()) {
            jumpLogin();
            return;
        }
        MyTaskDialogActivity.start(getContext(), false, true, false);
    }

    /** The H5 game's progress over the video: level, progress of the total and the score just added. */
    public void showGameProgress(String type, int progress, int total, int level, int addScore, AuchorBean anchor) {
        // Format arguments in the order level, progress, total, added score.
        showTip(getContext().getString(R.string.play_game_progress, level, progress, total, addScore));
    }

    /** The more menu's help entry: the help page. */
    public void showHelp() {
        JumpUtils.H5Inner.create(H5UrlConstants.HELP).setShowTitle(true).start();
    }

    /** The more menu's report entry: the report reasons for the room. */
    public void showReport(String roomId) {
        // Report dialog tied to roomId; skipped while the activity is gone or finishing.
        Activity activity = getWatchActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ReportDialog dialog = new ReportDialog(activity, "");
        dialog.setRelateId(roomId);
        dialog.show();
    }

    /** The more menu's settings entry: the app's settings. */
    public void showSetting() {
        getContext().startActivity(new Intent(getContext(), SettingActivity.class));
    }

    /** The chat list over the video, on or off (clean screen, danmaku switch). */
    public void setCommentVisible(boolean visible) {
        // INVISIBLE keeps the chat list's space.
        if (chatLayout != null) {
            chatLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /** A landscape video enlarged to the whole screen (the screen turns) or reduced back to portrait. */
    public void setEnlarged(boolean enlarged) {
        // No rotate helper, no turn.
        if (rotateHelper == null) {
            return;
        }
        if (enlarged) {
            rotateHelper.forceLandscape();
        } else {
            rotateHelper.forcePortrait();
        }
    }

    /**
     * Callbacks for the close button and for closing a live by id.
     */
    public interface OnCloseLiveClickListener {
        void onCloseClick();

        void onCloseLive(String liveId);
    }

    /**
     * Result of showUseBalanceDialog's two buttons.
     */
    public interface NoEnoughFlyScreenCardAmountsUseBalanceCallBack {
        void onUseBalance();

        void onCancel();
    }

    /**
     * Relayed from the audio cover manager by setAudioLiveMode.
     */
    public interface onBackgroupToSurfaceListener {
        void onSurfaceChanged(String dynamicWallpaperUrl, String wallpaperUrl);

        void onAudioModeChanged(boolean isAudioMode);
    }
}
