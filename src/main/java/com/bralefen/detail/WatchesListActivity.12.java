package com.bralefen.detail;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.GlobalFunctions;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchesListLoadMore;
import com.bralefen.detail.debuginfo.DebugLookView;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.dispatch.FinishActivityEvent;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.giftnew.manager.virtual.LiveVirtualImageView;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.link.LinkManager;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager;
import com.bralefen.wallet.WalletManager;
import com.bralefen.base.BaseApplication;
import com.prinono.zego.MaixuManager;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler,
        ActivityRotateHelper.RotateListener, MountsManager.MountCallBack,
        NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener,
        PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener,
        MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener,
        FansGroupTargetFragment.TaskGiftDialog {

    public volatile boolean isDestroyed = false;

    private PlayView playView;

    public String tag;
    public String pendingTag;

    private AuchorBean anchorBean = new AuchorBean();

    private LiveLoadingView loadingView;
    private int defaultPage =1;
    private List<LiveFeed> feedList = new ArrayList<>();
    private int currentPosition;
    private VerticalViewPager viewPager;
    private WatchesPagerManager watchesPagerManager;
    private WatchesListLoadMore watchesLoadMore;
    private int feedCount;
    public int tagPosition;
    private int currentPage;



    private String backupSn;
    private String backupUsign;
    private String backupRelay;
    private RelativeLayout rootLayout;
    private EditInputView inputView;

    private LiveFeed liveFeed;
    public String liveId;

    private ActivityRotateHelper rotateHelper;
    private IVideoRenderViewInterface renderView;

    private String liveRoomId;
    private String sn;
    private String channel;
    private String usign;
    public String referrer;
    public String chatBean;
    private String background;

    private WatchTaskManager watchTaskManager;
    private AtomicBoolean hasStarted = new AtomicBoolean(false);
    private DebugLookView debugLookView = null;

    private WeakHandler handler = new WeakHandler(this);

    private boolean isLandscapeVideo = false;
    private boolean isPrivacy = false;
    private boolean isActivityReady;
    private boolean autoPlay;
    private boolean hidden = false;
    private boolean isVisible = true;
    private boolean guideShown = false;
    public String exitFrom;
    public String enterType;
    public SecretLiveView secretLiveView;
    private boolean videoSizeSet = false;


    private LiveLayoutManager layoutManager = new LiveLayoutManager();
    private ModeDispatch modeDispatch = new ModeDispatch();
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    private boolean isFromDeepLink = false;
    private String fromSource;
    private MaixuManager maixuManager = new MaixuManager();
    private LiveFeed linkFeed = new LiveFeed();
    private boolean isBackgroundShown = false;

    int entryMode = 0;
    private int jumpMain = 0;
    private String transType = "";

    private String linkId;
    private String subTag = "";
    private boolean isLayoutPending = false;
    private LinkedList<LiveLoadingView> loadingViewCache = new LinkedList<>();

    /**
     * Switches between the anchor's own stream and the merged stream of the same room,
     * keeping the own stream's parameters to restore them when the merge ends.
     */
    private void updateSyncpullCompat(boolean merged, String sn, String usign, String channel, String relateId) {
        // Merge messages for other rooms are ignored. Here isDestroyed acts as the "merged stream
        // is playing" flag, not as an activity lifecycle flag.
        if (TextUtils.equals(liveRoomId, relateId)) {
            if (isDestroyed) {
                // Already merged: a new merged sn swaps the stream again, and a repeated sn is
                // skipped so the player is not restarted for the same stream.
                if (merged) {
                    if (!TextUtils.equals(sn, this.sn)) {
                        this.sn = sn;
                        this.usign = usign;
                        this.channel = channel;
                        updatePlayStream();
                    }
                } else {
                    // Merge ended: drop any pending sync dialog, then restore the own-stream
                    // parameters saved when the merge began. The stream state is reset before the
                    // player reloads, and the stop callback runs last.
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
                // An empty merged sn leaves the own stream and the backup untouched, even though
                // onSyncStreamStart has already fired.
                if (!TextUtils.isEmpty(sn)) {
                    // The backup is taken only on the first merge message. Later merges go through
                    // the branch above, so the saved values stay those of the anchor's own stream.
                    backupSn = this.sn;
                    backupUsign = this.usign;
                    backupRelay = this.channel;
                    isDestroyed = true;
                    this.sn = sn;
                    this.usign = usign;
                    this.channel = channel;
                    updatePlayStream();
                    updateSyncStreamState(true, 4);
                    // Any link in progress is quit and stopped, because the merged stream replaces
                    // the per-user link view.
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
                    // The wrapper is released and reset after every merge start, whether or not a
                    // link manager exists.
                    linkWatchWrapper.release();
                    linkWatchWrapper.reset();
                }
            } else {
                // Not merged and no merge active: only the sync dialog and the stream state are
                // cleared.
                handler.removeCallbacks(syncDialogTask);
                updateSyncStreamState(false, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MinisizeWatchInfo info) {
        int type = info.getType();
        // Type 0 closes the activity unless it entered in mode 6 or normal mode 0.
        if (type == 0) {
            if (entryMode == 6) {
                return;
            }
            if (entryMode != 0) {
                setMinisizeMode(false);
                finish();
            }
        } else if (info.getType() == 5) {
            setEntryMode(6);
            startWatch(liveFeed.relateid, liveFeed, anchorBean, true);
        } else if (info.getType() == 6) {
            setEntryMode(6);
            String json = PreferenceManager.getPushActiveDialogJson();
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // Each saved dialog is posted separately, so the dialogs show in list order on later
            // handler turns instead of inside this event callback.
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
        } else if (info.getType() == 7 && entryMode == 6) {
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
        // The virtual image is shown only when no virtual role is set (id <= 0) and the background
        // is already displayed.
        if (bean != null && bean.show && VirtualLiveRoleManager.getRoleId() <= 0L && isBackgroundShown) {
            if (renderView != null) {
                renderView.updataVirtualLiveImage(true, true);
            }
        }
    }

    private void onLinkLayoutChanged(final LiveMicLayoutBean liveMicLayoutBean) {
        // Nothing happens unless the layout holds a link id for the current anchor.
        linkId = liveMicLayoutBean.getLinkidByUserId(anchorBean.getUid());
        if (!TextUtils.isEmpty(linkId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    releaseVideoPlayer();
                    // The old room's stream identity is copied into linkFeed before liveFeed is
                    // repointed to the public room, so it can be used after the switch.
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

    /**
     * Returns false, after finishing the activity, when there is no feed or relate id, or when a
     * privacy room is opened without login. Any other exception is logged and still returns true.
     */
    private boolean parseIntent(Intent intent) {
        try {
            LiveFeed liveFeed = intent.getParcelableExtra("focusinfo");
            if (liveFeed == null || TextUtils.isEmpty(liveFeed.relateid)) {
                this.finish();
                return false;
            }
            liveRoomId = liveFeed.relateid;
            background = intent.getStringExtra("background");
            // The author becomes anchorBean as given, replacing the default empty instance.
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
            if (BaseDeepLinkManager.isDeepLinkSource(fromSource)){
                isFromDeepLink = true;
            }else{
                isFromDeepLink = false;
            }

            jumpMain = intent.getIntExtra("jumpmain", 0);
            transType = intent.getStringExtra("trans_type");

            chatBean = intent.getStringExtra("strChatBean");

            subTag = intent.getStringExtra("subtag");

            autoPlay = intent.getBooleanExtra("isFromMainActivity", false);


            if (isPrivacy) {
                if (!UserUtilsLite.isLogin()) {
                    jumpToLogin();
                    this.finish();
                    return false;
                }

                // Clearing tag disables paging for privacy rooms, so only this feed is shown.
                tag = "";
            }


            this.liveFeed = liveFeed;


            // With no tag, or for the "nearby_xiehou" subtag, the pager holds only this feed at
            // position 0.
            if (TextUtils.isEmpty(tag) || TextUtils.equals("nearby_xiehou",subTag)) {
                //make sure to play current one
                feedList.add(liveFeed);
                currentPosition = 0;
            } else {
                watchesLoadMore = createLoadMore(tag);
                watchesPagerManager = WatchesPagerManager.getInstance();
                List<LiveFeed> list = watchesPagerManager.getFeeds(tag);
                // If the pager manager has no cached feeds for the tag, the list falls back to the
                // single incoming feed.
                if (list == null || list.size() == 0) {
                    feedList.add(liveFeed);
                    currentPosition = 0;
                } else {
                    feedList.addAll(list);
                }
            }
            feedCount = feedList.size();
            rootLayout = (RelativeLayout) this.findViewById(com.ixvavan.kuaiya.R.id.b9m);

            // ViewPager
            viewPager = new VerticalViewPager(this);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setLocked(rotateHelper != null ? rotateHelper.isLandscape() : false);
            rootLayout.addView(viewPager, 1);
            // The requested position is clamped to the list size. For example, position 5 with 3
            // feeds becomes 2.
            if (currentPosition >= feedCount) {
                currentPosition = feedCount - 1;
            }
            // With more than one feed the pager page is position + 1, so position 0 maps to page
            // 1. This suggests the adapter keeps a leading extra page.
            if (feedList != null && feedCount > 1) {
                currentPage = currentPosition + 1;
                viewPager.setCurrentItem(currentPage);
            }
            viewPager.setOnPageChangeListener(pageChangeListener);
            // A tagged entry from a list position above 0 builds a pending tag from the md5 of
            // timestamp + room id + user id, with "0" used when not logged in. For example, a time
            // of 1000, room "r1" and user "u2" give md5("1000r1u2").
            if (tagPosition > 0 && !TextUtils.isEmpty(tag)) {
                liveId = String.valueOf(System.currentTimeMillis());
                enterType = UserUtilsLite.getUserId();
                if (TextUtils.isEmpty(enterType)) enterType = "0";
                exitFrom = String.valueOf(currentPosition + 1);
                referrer = liveRoomId;
                String str = liveId+liveRoomId+enterType;
                pendingTag = SecurityUtils.md5(str);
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

    /**
     * The resetSize argument is also stored as isActivityReady. A width or height of 0 or less
     * refreshes the room instead of laying out the video.
     */
    public void setViewVideoSize(int videoWidth, int videoHeight, boolean resetSize) {
        videoSizeSet = true;
        isActivityReady = resetSize;
        if (videoWidth > 0 && videoHeight > 0) {
            LivingLog.d("wzt-watch", "setViewVideoSize, width:" + videoWidth + ", Height:" + videoHeight + ", isLandspaceVideo:"
                    + isLandscapeVideo + ", orientation:" + getResources().getConfiguration().orientation + ", screen-width:"
                    + getResources().getDisplayMetrics().widthPixels);
            if (layoutManager != null && layoutManager.getVideoLayout() != null) {
                isLandscapeVideo = layoutManager.getVideoLayout().isLandscape(videoWidth, videoHeight, resetSize, getResources().getConfiguration().orientation);
            }
            setVideoSize(isLandscapeVideo, resetSize);
            // A landscape video in portrait orientation posts message 3001 after 5 seconds,
            // carrying the relate id. Any other case cancels a pending 3001.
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
        if (isLandscape) {
            // In landscape a reset call skips the relayout. Portrait always relays out.
            if (!resetSize) {
                refreshVideoLayout();
                // The landscape mode is passed to modeDispatch only before playback has started.
                if (!hasStarted.get()) {
                    if (modeDispatch != null) {
                        modeDispatch.setLandscape(true);
                    }
                }
            }
        } else {
            refreshVideoLayout();
            if (!hasStarted.get()) {
                if (modeDispatch != null) {
                    modeDispatch.setLandscape(false);
                }
            }
        }
    }


    protected void showPushDialog(PushActiveDialogBean bean) {
        // Push dialogs are not shown in public rooms or while the app is in the background. Only
        // URL schemes open an H5 dialog, and other schemes are ignored.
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


        // While linking, the new stream is always taken and message 1031 is re-posted with no
        // delay, after removing a pending one so it runs only once.
        if (linking){
            this.sn = sn;
            this.channel = channel;
            this.usign = usign;
            handler.removeMessages(1031);
            handler.sendEmptyMessageDelayed(1031, 0);
        }else if ((!TextUtils.isEmpty(this.sn) && !TextUtils.isEmpty(this.usign)) || userLinkLive){
            if (isAdsLinkLink) {
                this.sn = sn;
                this.channel = channel;
                this.usign = usign;
                finishLive(5);
                handler.removeMessages(1031);
                handler.sendEmptyMessageDelayed(1031, 0);
            } else if (!TextUtils.equals(this.sn, sn) || !TextUtils.equals(this.usign, usign)) {
                this.sn = sn;
                this.usign = usign;
                linkWatchWrapper.switchStream(getCurrentUid(), sn);
            }
        }else{
            this.sn = sn;
            this.channel = channel;
            this.usign = usign;
            handler.removeMessages(1031);
            handler.sendEmptyMessageDelayed(1031, 0);
        }
    }

    public void showSecretLive(final LiveFeed feed) {
        // The secret view is created only once. Later calls with another feed do not rebind it.
        if (secretLiveView == null) {
            secretLiveView = new SecretLiveView(this);
            secretLiveView.setPrivacyCallBack(privacyCallback);
            secretLiveView.setCloseVisible(true);
            secretLiveView.setBackgroundResource(com.ixvavan.kuaiya.R.color.fv);
            secretLiveView.bindFeed(feed);
            if (rootLayout != null) {
                rootLayout.addView(secretLiveView);
                if (loadingView != null) {
                    loadingView.setLoadingVisible(false);
                }
            }
        }
    }

    public void sendComment(final String relateId, final String themeId, String text, final int envId,
                            final String replyId, final int originTag) {
        // Balance use is enabled on the fly-screen option even before the login check.
        playView.flyScreenOption.setUseBalance(true);
        if (!UserUtilsLite.isLogin()) {
            jumpToLogin();
            return;
        }

        if (text != null && text.length() > 0) {
            final String content = GlobalFunctions.filterText(text.trim());
            if (content != null && content.length() > 0) {
                // 250: fly-screen comment
                if (envId == 250) {
                    // A card cost of 0 or less sends without spending cards.
                    if (FlyCommentManager.getInstance().getCardCost() <= 0) {
                        sendCommentInternal(relateId, themeId, content, envId, replyId, false, originTag);
                        return;
                    }
                    // Without enough cards, auto balance sends straight away if the balance covers
                    // the price, and otherwise the user is asked to confirm. Enough cards sends
                    // with the card flag set to true.
                    if (UserUtils.getFlyCardAmount() < FlyCommentManager.getInstance().getCardCost()) {
                        if (FlyCommentManager.isAutoUseBalance()) {
                            // Not enough balance opens recharge and discards the typed text.
                            if (WalletManager.getBalance(UserUtilsLite.getUserId()) < FlyCommentManager.getInstance().getPrice()) {
                                playView.showRecharge();
                                inputView.hideInput();
                                inputView.clear(true);
                                return;
                            }
                            sendCommentInternal(relateId, themeId, content, envId, replyId, false, originTag);
                            return;
                        }
                        playView.showUseBalanceDialog(FlyCommentManager.getInstance().getPrice(),
                                new PlayView.NoEnoughFlyScreenCardAmountsUseBalanceCallBack() {
                                    @Override
                                    public void onUseBalance() {
                                        if (WalletManager.getBalance(UserUtilsLite.getUserId()) < FlyCommentManager.getInstance().getPrice()) {
                                            playView.showRecharge();
                                            inputView.hideInput();
                                            inputView.clear(true);
                                            return;
                                        }
                                        sendCommentInternal(relateId, themeId, content, envId, replyId, false, originTag);
                                        inputView.hideInput();
                                        inputView.clear(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        inputView.hideInput();
                                        inputView.clear(true);
                                        // On cancel the text is restored only for a new comment,
                                        // not for a reply.
                                        if (TextUtils.isEmpty(replyId)) {
                                            inputView.restoreText(content);
                                        }
                                    }
                                });
                    } else {
                        sendCommentInternal(relateId, themeId, content, envId, replyId, true, originTag);
                    }
                } else {
                    sendCommentInternal(relateId, themeId, content, envId, replyId, false, originTag);
                }
            } else {
                ToastUtils.showToast(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.aqw, new Object[0]));
            }
        } else {
            ToastUtils.showToast(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.aqw, new Object[0]));
        }
    }

}
