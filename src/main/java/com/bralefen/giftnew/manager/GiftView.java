package com.bralefen.giftnew.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.giftnew.manager.authorlist.proom.ProomAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftViewListener;
import java.util.HashMap;
import com.bralefen.giftnew.manager.bottom.GiftBottomView;
import com.bralefen.giftnew.manager.center.backpack.BackpackView;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.prinono.zego.NobleInvisibleHelper;
import com.bralefen.giftnew.manager.center.gift.GiftPanelView;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.PkAuthorSelectListener;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.ixvavan.kuaiya.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/**
 * The gift panel of a live room, private chat or video page. The host sets where it is shown
 * (platform, source, scene, red packet mode) and whom gifts go to, then shows and hides it; the
 * panel tells the host through OnGiftCallBack when it opens and closes, and lends the room's
 * bottom bar a GiftHelper to open it.
 */
public class GiftView extends FrameLayout implements GiftEventObserver {

    private int platform;
    private String source;
    private String sourceId;
    private int redPacketMode;
    private int scene;
    private int sceneId;
    private int liveType;
    private int showType;
    private int panelHeightDp;
    private boolean active;
    private boolean inLive;
    private boolean verticalLayout;
    private boolean panelShowing;
    private boolean liveFinished;
    private boolean dataLoaded;
    private boolean barTop;
    private boolean barShown = true;
    private boolean enableRepeat;
    private boolean enableSend;
    private boolean showBalance;
    private boolean showPackage;
    private boolean showRecharge;
    private String hint;
    private AuchorBean receiver;
    private AuchorBean author;
    private Object feed;
    private GiftExtraTitleBean extraTitle;
    private GiftEventSubject giftEventSubject;
    private ScrollController scrollController;
    private H5WatchGroup h5WatchGroup;
    private OnGiftCallBack giftCallBack;
    private GiftSendListener giftSendListener;
    private GiftSendListener giftListener;
    private GiftPanelView panelView;
    private BackpackView backpackView;
    private GiftBottomView bottomView;
    private GiftEventSubject contentSubject;
    private BackpackView.BackpackUseListener backpackUseListener;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;

    /** The gift page's selection, handed to the send bar through the room's gift events. */
    private final GiftPanelView.GiftSelectListener selectListener = new GiftPanelView.GiftSelectListener() {
        @Override
        public void onGiftSelected(GiftModel gift) {
            notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_GIFT, "GiftView", gift));
            notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CREATE_GIFT_BURSTS_BEAN, "GiftView", gift));
            notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "GiftView", true));
        }

        @Override
        public void onGiftDeselected(GiftModel gift) {
            onSelectionCleared();
        }

        @Override
        public void onSelectionCleared() {
            notifyEvent(GiftEvent.create(GiftEvent.TYPE.UNSELECT_GIFT, "GiftView"));
            notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "GiftView", false));
        }
    };

    /** Who hears the receiver chosen in a PK's or multi-PK's author list, and the multi-PK's members. */
    private PkAuthorSelectListener pkAuthorSelectListener;
    private MultipkAuthorSelectListener multipkAuthorSelectListener;
    private ProomAuthorSelectListener proomAuthorSelectListener;

    private final PlayBottomActionManager.GiftHelper giftHelper = new PlayBottomActionManager.GiftHelper() {
        @Override
        public void showGiftPanel() {
            showPanel();
        }

        @Override
        public void hideGiftPanel() {
            hidePanel();
        }

        @Override
        public boolean isGiftPanelShowing() {
            return isShowing();
        }
    };

    public GiftView(Context context) {
        this(context, null);
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Where the panel is shown: platform, source name and id, red packet mode. */
    public void init(int platform, String source, String sourceId, int redPacketMode) {
        initPlatform(platform, source, sourceId, redPacketMode);
    }

    public void initPlatform(int platform, String source, String sourceId, int redPacketMode) {
        this.platform = platform;
        this.source = source;
        this.sourceId = sourceId;
        this.redPacketMode = redPacketMode;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSourceInfo(int platform, String source, String sourceId) {
        this.platform = platform;
        this.source = source;
        this.sourceId = sourceId;
    }

    public void setRedPacketMode(int redPacketMode) {
        this.redPacketMode = redPacketMode;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /** The room's gift platform as its state changes (live, PK, game...); the panel switches to it. */
    public void setCurrentState(int platform) {
        this.platform = platform;
        notifyPanel(GiftEvent.TYPE.SWITCH_PLATFORM, platform);
    }

    /** Opens the panel on the tab of the given type. */
    public void showByType(int type) {
        this.showType = type;
        show();
    }

    /** The panel's height in dp; applied at once. */
    public void setPanelHeight(int heightDp) {
        this.panelHeightDp = heightDp;
        updateLayout();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setInLive(boolean inLive) {
        this.inLive = inLive;
    }

    public void setVerticalLayout(boolean verticalLayout) {
        this.verticalLayout = verticalLayout;
        updateLayout();
    }

    public void setEnableRepeat(boolean enableRepeat) {
        this.enableRepeat = enableRepeat;
    }

    public void setEnableSend(boolean enableSend) {
        this.enableSend = enableSend;
    }

    public void setShowBalance(boolean showBalance) {
        this.showBalance = showBalance;
    }

    public void setShowPackage(boolean showPackage) {
        this.showPackage = showPackage;
    }

    public void setShowRecharge(boolean showRecharge) {
        this.showRecharge = showRecharge;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /** Whom the gifts go to; the author too unless one is set. */
    public void setReceiver(AuchorBean receiver) {
        this.receiver = receiver;
    }

    public void setAnchor(AuchorBean anchor) {
        this.receiver = anchor;
        if (author == null) {
            author = anchor;
        }
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
        if (receiver == null) {
            receiver = author;
        }
    }

    public AuchorBean getReceiver() {
        return receiver;
    }

    public void setFeed(Object feed) {
        this.feed = feed;
    }

    public void setExtraTitle(GiftExtraTitleBean extraTitle) {
        this.extraTitle = extraTitle;
    }

    public void setGiftEventSubject(GiftEventSubject giftEventSubject) {
        if (this.giftEventSubject != null) {
            this.giftEventSubject.removeObserver(this);
        }
        this.giftEventSubject = giftEventSubject;
        if (giftEventSubject != null) {
            giftEventSubject.addObserver(this);
        }
    }

    /**
     * The receiver chosen (or cleared) in a PK's or multi-PK's author list goes to the room's
     * listener; the panel's own requests switch it to the backpack and back, or close it.
     */
    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case PK_SELECT_USER:
                if (pkAuthorSelectListener != null && event.data instanceof LinkPkGetPkInfoBean.ContextBean.PkinfoBean) {
                    pkAuthorSelectListener.onAuthorSelected(((LinkPkGetPkInfoBean.ContextBean.PkinfoBean) event.data).getAuchorBean());
                }
                break;
            case RESET_PK_SELECT_USER:
                if (pkAuthorSelectListener != null) {
                    pkAuthorSelectListener.onSelectionCleared();
                }
                break;
            case MULTIPK_SELECT_USER:
                if (multipkAuthorSelectListener != null && event.data instanceof AuchorBean) {
                    multipkAuthorSelectListener.onAuthorSelected((AuchorBean) event.data);
                }
                break;
            case PROOM_SELECT_USER:
                if (proomAuthorSelectListener != null && event.data instanceof AuchorBean) {
                    proomAuthorSelectListener.onProomAuthorChecked((AuchorBean) event.data);
                }
                break;
            case PROOM_CLEAR_SELECT:
                if (proomAuthorSelectListener != null) {
                    proomAuthorSelectListener.onProomAuthorUnchecked(event.data instanceof AuchorBean ? (AuchorBean) event.data : null);
                }
                break;
            case MULTIPK_CLEAR_SELECT_USER:
                if (multipkAuthorSelectListener != null) {
                    multipkAuthorSelectListener.onSelectCancel();
                }
                break;
            case CLICK_OPEN_BACKPACK:
                showBackpack(true);
                break;
            case CLICK_CLOSE_BACKPACK:
                showBackpack(false);
                break;
            case HIDE_GIFT_VIEW:
                dismiss();
                break;
            case SEND_GIFT_SUCCESS:
            case NOTIFY_NOBLE_VISIBLE:
                // A gift shows its sender in the room (the panel tells a hidden noble who sends
                // anyway, NOTIFY_NOBLE_VISIBLE): an invisible noble is visible from then on.
                if (invisibleCallback != null && NobleInvisibleHelper.isInvisibleEnabled()) {
                    invisibleCallback.run();
                }
                break;
            default:
                break;
        }
    }

    public void setEventCenter(GiftEventSubject eventCenter) {
        setGiftEventSubject(eventCenter);
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    public void setH5WatchGroup(H5WatchGroup h5WatchGroup) {
        this.h5WatchGroup = h5WatchGroup;
    }

    public void setOnGiftCallBack(OnGiftCallBack giftCallBack) {
        this.giftCallBack = giftCallBack;
    }

    public void setGiftSendListener(GiftSendListener giftSendListener) {
        this.giftSendListener = giftSendListener;
    }

    public void setGiftListener(GiftSendListener giftListener) {
        this.giftListener = giftListener;
    }

    public PlayBottomActionManager.GiftHelper getGiftHelper() {
        return giftHelper;
    }

    /** Where the room's bottom bar is (top or bottom) and whether it shows; the panel sits clear of it. */
    public void setBarState(boolean top, boolean show) {
        this.barTop = top;
        this.barShown = show;
        updateLayout();
    }

    /**
     * Opens the panel: the page first binds its data (GiftSendListener.bindGift with the
     * platform), the room's pager stops scrolling, and the host hears onGiftShow(true). A room
     * that has finished opens no panel.
     */
    public void show() {
        if (liveFinished) {
            return;
        }
        GiftSendListener bind = giftSendListener != null ? giftSendListener : giftListener;
        if (bind != null) {
            bind.bindGift(platform);
        }
        bindContent();
        setVisibility(View.VISIBLE);
        setPanelShowing(true);
        if (scrollController != null) {
            scrollController.setScrollEnabled(false);
        }
        if (giftCallBack != null) {
            giftCallBack.show();
            giftCallBack.onGiftShow(true);
        }
    }

    public void showPanel() {
        show();
    }

    /** Closes the panel; the pager scrolls again and the host hears onGiftShow(false). */
    public void dismiss() {
        boolean wasShowing = panelShowing;
        setVisibility(View.GONE);
        setPanelShowing(false);
        if (scrollController != null) {
            scrollController.setScrollEnabled(true);
        }
        if (wasShowing && proomAuthorSelectListener != null) {
            proomAuthorSelectListener.onDismiss();
        }
        if (wasShowing && giftCallBack != null) {
            giftCallBack.dismiss();
            giftCallBack.onGiftShow(false);
        }
    }

    public void hide() {
        dismiss();
        if (giftCallBack != null) {
            giftCallBack.onHide();
        }
    }

    public void hidePanel() {
        hide();
    }

    /** Closes the panel; with notify false the host is not told. */
    public void close(boolean notify) {
        if (notify) {
            dismiss();
            return;
        }
        setVisibility(View.GONE);
        setPanelShowing(false);
        if (scrollController != null) {
            scrollController.setScrollEnabled(true);
        }
    }

    public void dismissDialogs() {
        if (panelShowing) {
            dismiss();
        }
    }

    public boolean isShowing() {
        return panelShowing && getVisibility() == View.VISIBLE;
    }

    /** False puts an open panel away as dismiss() does; the host hears the state either way. */
    public void setPanelShowing(boolean panelShowing) {
        if (this.panelShowing == panelShowing) {
            return;
        }
        if (!panelShowing && getVisibility() == View.VISIBLE) {
            dismiss();
            return;
        }
        this.panelShowing = panelShowing;
        if (giftCallBack != null) {
            giftCallBack.onStateChanged(panelShowing);
        }
    }

    public void updateState(boolean active) {
        this.active = active;
        updateState();
    }

    /** Re-applies the host's state: a panel not active for this page is closed. */
    public void updateState() {
        if (!active && panelShowing) {
            close(true);
        }
    }

    /**
     * Sizes the panel: the height set (full height in the vertical layout), kept clear of the
     * room's bar when that shows at the bottom.
     */
    public void updateLayout() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (panelHeightDp > 0 && !verticalLayout) {
            params.height = DisplayUtils.dip2px(panelHeightDp);
        } else if (verticalLayout) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).bottomMargin = barShown && !barTop ? DisplayUtils.dip2px(48) : 0;
        }
        setLayoutParams(params);
    }

    public void onLayoutChanged() {
        updateLayout();
    }

    /** The room ended: the panel closes and does not open again until reset. */
    public void onLiveFinished() {
        liveFinished = true;
        dismiss();
    }

    /** Whether the panel's gift list was asked for since the panel was set up or reset. */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Asks the panel's observers (the gift panel manager) for the gift list of the platform set;
     * without an event subject nothing can answer, and the list counts as not loaded.
     */
    public void loadData() {
        if (giftEventSubject == null) {
            return;
        }
        dataLoaded = true;
        giftEventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.GET_GIFT_LIST, "GiftView---loadData"));
    }

    /** Back to a fresh panel for the next room, keeping the host's listeners. */
    public void reset() {
        dismiss();
        liveFinished = false;
        dataLoaded = false;
        receiver = null;
        author = null;
        feed = null;
        extraTitle = null;
        hint = null;
    }

    public void release() {
        reset();
        giftCallBack = null;
        giftSendListener = null;
        giftListener = null;
        scrollController = null;
        h5WatchGroup = null;
        setGiftEventSubject(null);
    }

    public void destroy() {
        release();
    }

    private void notifyEvent(GiftEvent event) {
        if (giftEventSubject != null) {
            giftEventSubject.notifyEvent(event);
        }
    }

    /**
     * The panel itself (gift page, backpack, send bar) is made on the first show and tied to the
     * room's gift events; each show then hands it the room (platform, live, author, receiver) and
     * asks for the gift list and the balance.
     */
    private void bindContent() {
        if (giftEventSubject == null) {
            return;
        }
        if (panelView == null) {
            inflate(getContext(), R.layout.gift_view_panel, this);
            panelView = findViewById(R.id.gift_panel_view);
            backpackView = findViewById(R.id.gift_backpack_view);
            bottomView = findViewById(R.id.gift_bottom_view);
            panelView.setGiftSelectListener(selectListener);
        }
        if (contentSubject != giftEventSubject) {
            contentSubject = giftEventSubject;
            panelView.setEventSubject(giftEventSubject);
            backpackView.setEventSubject(giftEventSubject);
            backpackView.setUseListener(backpackUseListener);
            bottomView.bindEventSubject(giftEventSubject);
        }
        showBackpack(showType == 2);
        notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SWITCH_PLATFORM, "GiftView", platform));
        notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_FEED_ID, "GiftView", sourceId));
        notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_LIVE_AUTHOR, "GiftView", author));
        notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "GiftView", receiver));
        notifyEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_SHOWED, "GiftView"));
        notifyEvent(GiftEvent.create(GiftEvent.TYPE.UPDATE_ACCOUNT, "GiftView"));
        loadData();
        panelView.resumePanel();
    }

    /** The backpack in place of the gift page (type 2 opens on it), or back. */
    private void showBackpack(boolean show) {
        if (backpackView == null) {
            return;
        }
        panelView.setVisibility(show ? View.GONE : View.VISIBLE);
        bottomView.setVisibility(show ? View.GONE : View.VISIBLE);
        backpackView.setPanelVisible(show);
        if (show) {
            backpackView.onResume();
        } else {
            backpackView.onPause();
        }
    }

    // What a live room's modes tell the panel about PKs and link rooms (LivePKBase); the panel's
    // managers take it through the event subject.

    private void notifyPanel(GiftEvent.TYPE type, Object data) {
        if (giftEventSubject != null) {
            giftEventSubject.notifyEvent(GiftEvent.createWithData(type, "GiftView", data));
        }
    }

    /** The running PK's players, whom the PK author list offers. */
    public void updatePkInfo(LinkPkGetPkInfoBean pkInfo) {
        notifyPanel(GiftEvent.TYPE.SET_PK_DATA, pkInfo);
    }

    /** Whether the gift goes to one of several members: a link room open to gifts, or a multi-PK. */
    public void setLinkGiftOptions(boolean linkRoomGiftOpen, boolean multiPk) {
        notifyPanel(GiftEvent.TYPE.SET_MULTIMEMBER, linkRoomGiftOpen || multiPk);
    }

    /** The author list above the gifts follows the platform and members again (listMode false: the anchor alone). */
    public void setAuthorListMode(boolean listMode) {
        if (!listMode) {
            notifyPanel(GiftEvent.TYPE.SET_MULTIMEMBER, false);
        }
        notifyPanel(GiftEvent.TYPE.SWITCH_AUTHOR_TYPE, listMode);
    }

    public void setRewardExtra(String rewardExtra) {
        notifyPanel(GiftEvent.TYPE.SET_REWARD_EXTRA, rewardExtra == null ? "" : rewardExtra);
    }

    /** Where the gift is sent from (a source code the send request carries). */
    public void setFrom(int from) {
        notifyPanel(GiftEvent.TYPE.SET_SOURCE, from);
    }

    /** Opens the panel with the PK's players to choose the receiver from; the listener hears the choice. */
    public void showPkAuthors(LinkPkGetPkInfoBean pkInfo, PkAuthorSelectListener listener) {
        pkAuthorSelectListener = listener;
        updatePkInfo(pkInfo);
        notifyPanel(GiftEvent.TYPE.SET_IS_PKING, true);
        notifyPanel(GiftEvent.TYPE.SWITCH_AUTHOR_TYPE, true);
        show();
    }

    /** Opens the panel with a multi-PK's members (the one given chosen first); the listener hears the choice. */
    public void showMultiPkAuthors(AuchorBean selected, MultipkGiftAuthorData members, MultipkAuthorSelectListener listener) {
        multipkAuthorSelectListener = listener;
        notifyPanel(GiftEvent.TYPE.SET_MULTIMEMBER, true);
        if (selected != null) {
            setReceiver(selected);
            notifyPanel(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, selected);
        }
        notifyPanel(GiftEvent.TYPE.SWITCH_AUTHOR_TYPE, true);
        show();
    }

    /** The room turned: the panel lays out for a landscape room or video. */
    public void updateLayout(boolean watchLand, boolean videoLand) {
        notifyPanel(GiftEvent.TYPE.SET_LANDSCAPE, watchLand);
        notifyPanel(GiftEvent.TYPE.SET_VIDEO_LAND, videoLand);
        updateLayout();
    }

    // The party room's panel (LivePRoomNew): the seated users are the receivers to choose from.

    /** The party room the gifts are sent in, and its live. */
    public void setProomInfo(String proomId, String relateId) {
        this.sourceId = relateId;
        notifyPanel(GiftEvent.TYPE.SET_PROOM_ID, proomId);
    }

    /** Opens the panel with the seated users (the one given chosen first); the listener hears the choice. */
    public void showProomGiftPanel(AuchorBean selected, ProomGiftAuthorData users, ProomAuthorSelectListener listener,
                                   ProomGiftViewListener viewListener) {
        proomAuthorSelectListener = listener;
        if (selected != null) {
            setReceiver(selected);
        }
        show();
        if (bottomView != null) {
            bottomView.setProomGiftViewListener(viewListener);
        }
        notifyPanel(GiftEvent.TYPE.SWITCH_AUTHOR_TYPE, true);
        updateProomAuthors(selected, users);
    }

    /** The seats changed while the panel is open. */
    public void updateProomAuthors(AuchorBean selected, ProomGiftAuthorData users) {
        if (bottomView != null && users != null) {
            bottomView.updateProomData(selected, users);
        }
    }

    /** Told once the room's gift list is at hand (from the cache, or loaded); null stops telling. */
    public void setGiftListCallback(GiftManagerCache.GetGiftListBeanCallBack callback) {
        if (callback != null) {
            GiftManagerCache.getInstance().fetchGiftList("proom", platform, callback);
        }
    }

    /** false: the panel keeps no gift picked until one is chosen for it (selectGift). */
    public void setAutoSelect(boolean autoSelect) {
        if (!autoSelect) {
            notifyPanel(GiftEvent.TYPE.SET_SELECT_GIFT_BEAN, null);
        }
    }

    /** Picks the gift (a wish's gift) in the panel. */
    public void selectGift(String giftId, String giftName, int count, int position) {
        GiftModel gift = new GiftModel();
        gift.giftid = giftId;
        gift.giftname = giftName;
        notifyPanel(GiftEvent.TYPE.SET_SELECT_GIFT_BEAN, gift);
    }

    /** Whom the viewer follows among the seated users (uid to followed): the receiver's follow state. */
    public void updateFollowStates(HashMap<String, Boolean> followStates) {
        if (receiver != null && followStates != null && followStates.containsKey(receiver.uid)) {
            receiver.followed = Boolean.TRUE.equals(followStates.get(receiver.uid));
        }
    }

    /** The viewer's balance changed: the panel reads the account again. */
    public void updateBalance(long balance) {
        notifyPanel(GiftEvent.TYPE.UPDATE_ACCOUNT, balance);
    }

    public void setSupport3DGift(boolean support) {
        notifyPanel(GiftEvent.TYPE.SET_SUPPORT_3D_GIFT, support);
    }

    public void setSupportVirtualGift(boolean support) {
        notifyPanel(GiftEvent.TYPE.SET_SUPPORT_VIRTUAL_GIFT, support);
    }

    /** The half-price offer of the panel's platform (the gift list's half bean), or null. */
    public GiftHalfBean getGiftHalfBean() {
        return GiftBaseCache.halfBeans.get(platform);
    }

    /** The room hears an item used from the backpack (and its closing). */
    public void setBackpackUseListener(BackpackView.BackpackUseListener listener) {
        this.backpackUseListener = listener;
        if (backpackView != null) {
            backpackView.setUseListener(listener);
        }
    }

    /** Told when a gift sent by an invisible noble makes them visible. */
    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack callback) {
        this.invisibleCallback = callback;
    }
}
