/*
 * Runs a backpack panel inside a gift view. It fetches backpack items from a wallet endpoint,
 * binds them into a paged BackpackPanelView and keeps one shared BackpackPanelData with the
 * selected item, the chosen receiver and the context that gift events push in. Item taps in the
 * panel, receiver choices in the GiftAuthorView (room, PK and multi-PK modes) and events from
 * GiftEventSubject all write to that one object, and after each change the bottom view's buttons
 * are enabled or disabled from the item's flags and whether a receiver is chosen. Using an item
 * builds a BackpackUseBean from that state and passes it to BackpackManager. The constructor wires
 * the view listeners, setEventSubject must be called before any events arrive, and release
 * detaches from the subject.
 */
package com.bralefen.giftnew.manager.center.backpack.panel;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.data.BackpackPanelData;
import com.bralefen.giftnew.manager.authorlist.GiftAuthorView;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.pk.PkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.bralefen.views.ViewPagerDotIndicator;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements GiftEventObserver so that onGiftEvent can feed platform, mode, landscape, PK and
 * reward context into panelData once setEventSubject has registered it.
 */
public class BackpackPanelManager implements GiftEventObserver {

    /**
     * Content frame whose layout params updateLayoutParams swaps between the landscape and
     * portrait variants.
     */
    private FrameLayout container;
    private ViewPagerDotIndicator dotIndicator;
    /**
     * Called by onActionClick when no author is selected, to open the search UI.
     */
    private BackpackPanelView.BackpackShowSearchListener showSearchListener;
    private BackpackPanelView panelView;
    private BackpackBottomView bottomView;
    private GiftAuthorView authorView;
    private GiftEventSubject giftEventSubject;
    /**
     * Built on the first showNoEnoughBalanceDialog call and then reused, so later calls only show
     * it again.
     */
    private CustomDialogNew noEnoughDialog;
    /**
     * Both param objects fill the parent and sit below the same header view; the portrait one also
     * gets topMargin, and the landscape one has no top margin.
     */
    private RelativeLayout.LayoutParams topLayoutParams;
    private RelativeLayout.LayoutParams fullLayoutParams;
    /**
     * Single source of truth for selection and context; every listener below reads and writes this
     * instance.
     */
    private BackpackPanelData panelData = new BackpackPanelData();
    /**
     * Pixel margins are read once in the constructor and applied by updateLayoutParams.
     */
    private int topMargin;
    private int bottomMargin;
    private int bottomMarginLarge;

    //背包区域的点击事件监听
    private BackpackSelectListener selectListener = new BackpackSelectListener() {
        @Override
        public void onItemSelected(BackpackItem item) {
            // The previous item is unflagged before the new one is flagged, so selections made
            // here leave at most one item marked selected.
            BackpackItem oldItem = panelData.getSelectedItem();
            if (oldItem != null) {
                oldItem.setSelected(false);
            }
            panelData.setSelectedItem(item);
            item.setSelected(true);
            // The pay-for-another proxy shows only when the panel allows it and the item supports
            // it; the search entry shows only when search is enabled and the item is not denied.
            bottomView.updateProxy(panelData.isPayForAnotherEnabled() && item.isSupportPayForAnother(), panelData.getSelectedAuthor(), panelData.isShowSearch() && !item.is_deny);
            // The receiver checks run only while the panel is shown; when it is hidden, control
            // drops straight to the general path below.
            if (panelView.isShown()) {
                if (item.isDenyUse()) {// 道具不可使用
                    bottomView.disableButtons();
                    bottomView.bindItem(item);
                    ToastUtils.showToast(AppEnvLite.getContext(), item.click_toast);
                    return;
                }
                // A for-me item with a receiver already picked in room or multi-PK mode is blocked
                // until the receiver is deselected. The bound item stays visible but its buttons
                // stay off.
                if (item.isForMe()) {// 道具只对自己生效，但已选中主播
                    if ((panelData.isProom() && panelData.hasProomReceiver()) || panelData.isMultiPk() && panelData.hasMultipkReceiver()) {
                        bottomView.disableButtons();
                        bottomView.bindItem(item);
                        ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
                        return;
                    }
                } else {
                    // Example: in room mode with no receiver chosen, a for-other item is bound,
                    // its buttons are disabled and its click toast is shown.
                    if ((panelData.isProom() && !panelData.hasProomReceiver()) || (panelData.isMultiPk() && !panelData.hasMultipkReceiver())) {// 道具需赠送主播，但未选中主播
                        bottomView.disableButtons();
                        bottomView.bindItem(item);
                        ToastUtils.showToast(AppEnvLite.getContext(), item.click_toast);
                        return;
                    }
                }
            }

            // General path: show the item's toast, bind it, then enable the buttons only when the
            // item is neither cooling down at the panel's current time nor reports isIntroduce.
            ToastUtils.showToast(AppEnvLite.getContext(), item.click_toast);
            bottomView.bindItem(item);
            if(item.isCDIngNew(panelView.getCurrentTime())) {
                bottomView.disableButtons();
            } else if(item.isIntroduce()) {
                bottomView.disableButtons();
            } else {
                bottomView.enableButtons();
            }

        }

        @Override
        public void onSelectionCleared() {
            BackpackItem oldItem = panelData.getSelectedItem();
            if (oldItem != null) {
                oldItem.setSelected(false);
                panelData.setSelectedItem(null);
            }
            resetBottomView();
        }

        @Override
        public void onPageChanged(int index, int totalPage) {
            // Any page change hides the expiry display before the dots are redrawn.
            if (bottomView != null) {
                bottomView.hideExpire();
            }
            updateDotIndicator(index, totalPage);
        }

        @Override
        public void onItemRemoved(BackpackItem item) {
            // The selection is dropped only when the removed item equals the selected one; the
            // labels are reset in every case.
            BackpackItem oldItem = panelData.getSelectedItem();
            if (item != null && oldItem != null && item.equals(oldItem)) {
                oldItem.setSelected(false);
                panelData.setSelectedItem(null);
            }
            resetBottomView();
        }

        @Override
        public void onItemDeselected(final BackpackItem item) {
            BackpackItem oldItem = panelData.getSelectedItem();
            if (item != null && item.equals(oldItem)) {
                if (bottomView != null) {
                    bottomView.enableCancel();
                }
            }
        }
    };

    private BackpackBottomView.BackpackBottomListener bottomListener = new BackpackBottomView.BackpackBottomListener() {

        @Override
        public void onExpireClick(View v) {
            if (panelData.getSelectedItem() != null) {
                // The dialog is 280dp wide and 280dp tall, unless 341dp is more than the screen
                // height minus the status bar. Then the height is that space minus 61dp, in dp.
                // Example at density 3 with a 960px screen and a 60px status bar: 1023px > 900px,
                // so the height is px2dp(900 - 183) = 239dp.
                int maxHeight = 280;
                if (DisplayUtils.dp2px(341) > DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(v.getContext())) {
                    maxHeight = DisplayUtils.px2dp(DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(v.getContext()) - DisplayUtils.dp2px(61));
                }
                JumpUtils.H5RoundDialog dialog = JumpUtils.H5RoundDialog.create(panelData.getSelectedItem().desc_url);
                dialog.setWidth(280);
                dialog.setHeight(maxHeight);
                dialog.show();
            }
        }

        @Override
        public void onActionClick(View view) {
            // 如果有选中主播,需要取消掉选中主播
            if (panelData.getSelectedAuthor() != null) {
                panelData.setSelectedAuthor(null);
                bottomView.bindProxy(null, panelData.isShowSearch());
            } else {
                if (showSearchListener != null) {
                    showSearchListener.onShowSearch();
                }
            }
        }

        @Override
        public void onCancelClick(final View view) {
            final BackpackUseBean useBean = new BackpackUseBean();
            useBean.useFrom = panelData.getUseFrom();
            // 不能为自己代送
            String payforUid = panelData.getPayforUid();
            // The pay-for check runs before the item check, so a pay-for uid equal to the user's
            // own uid is rejected even when no item is selected.
            if (TextUtils.equals(payforUid, UserUtilsLite.getUid())) {
                ToastUtils.showToast(AppEnvLite.getContext(), "不能为自己代送");
                return;
            } else {
                useBean.payforUid = payforUid;
            }
            useBean.liveid = panelData.getLiveId();
            final BackpackItem item = panelData.getSelectedItem();
            if (item == null) {
                ToastUtils.showToast(AppEnvLite.getContext(), "请选择背包物品");
                return;
            }

            // For-other items need a chosen receiver. For-me items are sent with the live author's
            // uid from panelData.getAuthorUid.
            boolean isForOther = item.isForOther();
            if (panelData.isProom()) {// 房间
                useBean.isProom = true;
                ProomGiftAuthorSelectData receiver = panelData.getProomSelectData();
                if (isForOther) {
                    if (!panelData.hasProomReceiver()) {
                        LogManager.getInstance().i("event", "proom send backpack for other, but receiver is null");
                        ToastUtils.showToast(AppEnvLite.getContext(), "至少选择一位主播才可以赠送哦～");
                        return;
                    }
                    // An alternate receiver is sent with isQuanMai set and its extra info as the
                    // user id instead of its author uid.
                    if (receiver.isAlternate()) {
                        useBean.isQuanMai = true;
                        useBean.userid = receiver.getExtraInfo();
                    } else {
                        useBean.userid = receiver.getAuthorUid();
                    }
                } else {
                    useBean.userid = panelData.getAuthorUid();
                }
                useBean.proomId = panelData.getProomId();
            } else {
                // In multi-PK the receiver is required only for for-other items; the session id,
                // target uid and member array are then all read from the stored multi-PK
                // selection.
                if (panelData.isMultiPk()) {// 多人pk
                    if (!panelData.hasMultipkReceiver() && isForOther) {
                        LogManager.getInstance().i("event", "multipk send backpack for other, but receiver is null");
                        ToastUtils.showToast(AppEnvLite.getContext(), "至少选择一位主播才可以赠送哦～");
                        return;
                    }
                    useBean.isMultiPK = true;
                    MultipkGiftAuthorSelectData receiver = panelData.getMultipkSelectData();
                    useBean.link_room_id = receiver.getSessionId();
                    // A delegated receiver is sent like the room alternate case: isQuanMai is set
                    // and its tag is the user id.
                    if (receiver.isDelegated()) {
                        useBean.isQuanMai = true;
                        useBean.userid = receiver.getTag();
                    } else {
                        useBean.userid = receiver.getUid();
                    }
                    useBean.author_array = receiver.getMembers();
                } else if (panelData.isLinkPk()) {// 连线pk
                    useBean.isLinkPk = true;
                    PkGiftAuthorSelectData receiver = panelData.pkSelectData;
                    useBean.userid = panelData.getAuthorUid();
                    useBean.link_pk_id = receiver.getPkId();
                } else {
                    useBean.isQuanMai = false;
                    useBean.userid = panelData.getAuthorUid();
                }
            }

            useBean.tjdot = panelData.getTjdot();
            useBean.platform = panelData.getPlatform();
            useBean.rewardExtra = panelData.getRewardExtra();
            // Items flagged to quit stealth first show the invisibility dialog. The item is used
            // from onCancel, which also announces the visible switch, and from onSkip; onConfirm
            // uses nothing.
            if (item != null && item.is_quit_stealth == 1) {
                NobleInvisibleHelper.getInstance().showInvisibleDialog(view.getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        BackpackManager.useBackpackItem(useBean, item);
                        if (giftEventSubject != null) {
                            giftEventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.NOTIFY_NOBLE_VISIBLE, "backpack_send"));
                        }
                    }

                    @Override
                    public void onSkip() {
                        BackpackManager.useBackpackItem(useBean, item);
                    }
                });
            } else {
                BackpackManager.useBackpackItem(useBean, item);
            }
        }
    };

    /**
     * Receiver callbacks for room mode; each one stores the new selection data and recomputes the
     * bottom buttons.
     */
    private ProomGiftAuthorListener proomAuthorListener = new ProomGiftAuthorListener() {
        @Override
        public void onAuthorSelected(AuchorBean author, ProomGiftAuthorSelectData selectData) {
            // Selecting an author is handled the same way as choosing one.
            onAuthorChosen(author, selectData);
        }

        @Override
        public void onAuthorClicked(AuchorBean author) {

        }

        @Override
        public void onShowProfile(ShowProfileBean profileData) {
            if (giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_PROFILE, "backpack-proomGiftAuthorListener", profileData));
            }
        }

        @Override
        public void onAuthorInfoClicked(AuchorBean author) {
            if (giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.FOLLOW_AUTHOR, "backpack-proomGiftAuthorListener", author));
            }
        }

        @Override
        public void onAuthorChosen(AuchorBean item, ProomGiftAuthorSelectData receiver) {
            panelData.setProomSelectData(receiver);
            if (giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_SELECT_USER, "backpack-proomGiftAuthorListener", item));
            }
            BackpackItem curItem = panelData.getSelectedItem();
            if (curItem != null) {
                if (curItem.isForMe()) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
                    bottomView.disableButtons();
                } else if (curItem.isDenyUse()) {
                    bottomView.disableButtons();
                } else {
                    bottomView.enableButtons();
                }
            } else {
                bottomView.disableButtons();
            }
        }

        @Override
        public void onAuthorSelectChanged(AuchorBean item, ProomGiftAuthorSelectData receiver, boolean isSelected) {
            if (giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_CLEAR_SELECT, "backpack-proomGiftAuthorListener", item));
            }
            if (isSelected) return;
            panelData.setProomSelectData(receiver);

            BackpackItem curItem = panelData.getSelectedItem();
            if (curItem != null) {
                if (curItem.isForMe() && !curItem.isDenyUse()) {
                    bottomView.enableButtons();
                } else {
                    bottomView.disableButtons();
                }
            } else {
                bottomView.disableButtons();
            }
        }

        @Override
        public void onAuthorSelectCancelled(AuchorBean item, ProomGiftAuthorSelectData receiver) {
            panelData.setProomSelectData(receiver);
            if (giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.PROOM_CLEAR_SELECT, "backpack-proomGiftAuthorListener"));
            }
            BackpackItem curItem = panelData.getSelectedItem();

            if (receiver.isAlternate()) {
                if (curItem != null) {
                    if (curItem.isForMe()) {
                        ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
                        bottomView.disableButtons();
                    } else if (curItem.isDenyUse()) {
                        bottomView.disableButtons();
                    } else {
                        bottomView.enableButtons();
                    }

                } else {
                    bottomView.disableButtons();
                }
            } else {
                if (curItem != null && curItem.isForMe()) {
                    bottomView.enableButtons();
                } else {
                    bottomView.disableButtons();
                }
            }
        }
    };

    /**
     * PK-mode callback; pkSelectData is created lazily here or by the SET_PK_DATA event, whichever
     * runs first.
     */
    private PKGiftAuthorListener pkAuthorListener = new PKGiftAuthorListener() {
        @Override
        public void onAuthorSelected(AuchorBean author, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo) {
            if (panelData.pkSelectData == null) {
                panelData.pkSelectData = new PkGiftAuthorSelectData();
            }
            // pkInfo is stored even when null, but the select event is posted only for a non-null
            // value.
            panelData.pkSelectData.pkInfo = pkInfo;
            if (pkInfo != null && giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PK_SELECT_USER, "backpack-pkGiftAuthorListener", pkInfo));
            }
            BackpackItem curItem = panelData.getSelectedItem();

            // In PK mode only the deny flag decides the buttons; the for-me and for-other rules
            // are not checked.
            if (curItem != null) {
                if (curItem.isDenyUse()) {
                    bottomView.disableButtons();
                } else {
                    bottomView.enableButtons();
                }
            } else {
                bottomView.disableButtons();
            }
        }
    };

    /**
     * Receiver callbacks for multi-PK mode, mirroring the room listener's button rules.
     */
    private MultipkGiftAuthorListener multipkAuthorListener = new MultipkGiftAuthorListener() {
        @Override
        public void onItemClick(AuchorBean item) {

        }

        @Override
        public void onShowProfile(ShowProfileBean profileData) {
            if (giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_PROFILE, "back-multiGiftAuthorListener", profileData));
            }
        }

        @Override
        public void onFollow(AuchorBean author) {
            if (giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.FOLLOW_AUTHOR, "back-multiGiftAuthorListener", author));
            }
        }

        @Override
        public void onAccept(AuchorBean item, MultipkGiftAuthorSelectData selectData) {
            panelData.setMultipkSelectData(selectData);
            if (giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_CLEAR_SELECT_USER, "backpack-multipkGiftAuthorListener", item));
            }
            BackpackItem curItem = panelData.getSelectedItem();

            if (curItem != null) {
                if (curItem.isForMe() && !curItem.isDenyUse()) {
                    bottomView.enableButtons();
                } else {
                    bottomView.disableButtons();
                }

            } else {
                bottomView.disableButtons();
            }
        }

        @Override
        public void onReject(AuchorBean item, MultipkGiftAuthorSelectData selectData) {
            panelData.setMultipkSelectData(selectData);
            if (giftEventSubject != null) {
                giftEventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_SELECT_USER, "backpack-multipkGiftAuthorListener", item));
            }
            BackpackItem curItem = panelData.getSelectedItem();

            if (curItem != null) {
                if (curItem.isForMe()) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
                    bottomView.disableButtons();
                } else if (curItem.isDenyUse()) {
                    bottomView.disableButtons();
                } else {
                    if (item != null) {
                        bottomView.enableButtons();
                    }
                }
            } else {
                bottomView.disableButtons();
            }
        }

        @Override
        public void onInvite(AuchorBean item, MultipkGiftAuthorSelectData selectData) {
            panelData.setMultipkSelectData(selectData);
            BackpackItem curItem = panelData.getSelectedItem();
            if (selectData.isDelegated()) {
                if (curItem != null) {
                    if (curItem.isForMe()) {
                        ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
                        bottomView.disableButtons();
                    } else if (curItem.isDenyUse()) {
                        bottomView.disableButtons();
                    } else {
                        bottomView.enableButtons();
                    }

                } else {
                    bottomView.disableButtons();
                }
            } else {
                if (curItem != null && curItem.isForMe()) {
                    bottomView.enableButtons();
                } else {
                    bottomView.disableButtons();
                }
            }
        }
    };

    /**
     * Shared by selection clearing and item removal; does nothing before the bottom view exists.
     */
    private void resetBottomView() {
        if (bottomView != null) {
            bottomView.resetLabels();
        }
    }

    /**
     * onAsyncResponse runs processCategory off the main thread, then posts onDataLoaded to the
     * main thread; onResponse does nothing. Any failure goes to onLoadFailed.
     */
    private void requestBackpackData(final int platform) {
        ModelRequestListener<BackpackData> listener = new ModelRequestListener<BackpackData>() {
            @Override
            public void onResponse(BackpackData backpackData) {

            }

            @Override
            public void onAsyncResponse(final BackpackData backpackData) {
                backpackData.processCategory();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(backpackData, platform);
                    }
                });
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, BackpackData userData) {
                onLoadFailed(platform);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.BACKPACK_LIST, params);
        SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
        request.addSecurityPostParameter("device_platform", "android");
        request.addSecurityPostParameter("platform", platform);
        // use_from and token are always sent; extra is added only when the reward string is
        // non-empty.
        request.addSecurityPostParameter("use_from", panelData.getUseFrom());
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        String reward = panelData.getRewardExtra();
        if (!TextUtils.isEmpty(reward)) {
            request.addSecurityPostParameter("extra", reward);
        }
        HttpClient.addRequest(request);
    }

    /**
     * Binds null data, so the panel shows its empty or failed state, and marks it to refresh.
     */
    final void onLoadFailed(int platform) {
        if (panelView != null) {
            panelView.setNeedRefresh(true);
            panelView.bindData(null, null, panelData.isLandscape());
        }
    }

    final void onDataLoaded(BackpackData data, int platform) {
        // A reply that arrives after the view is gone or released is dropped.
        if (panelView == null || panelView.isReleased()) {
            return;
        }
        panelView.setNeedRefresh(true);
        BackpackItem oldItem = panelData.getSelectedItem();
        // bindData is given the previous selection and returns the item to select, which may be
        // null; the result replaces the stored selection.
        final BackpackItem selected = panelView.bindData(data, oldItem, panelData.isLandscape());
        panelData.setSelectedItem(selected);
        if (selected != null) {
            // The page switch is posted so it runs after the new data is laid out. Landscape pages
            // by category, portrait by category start plus position; for example start 3 and
            // position 2 give index 5.
            panelView.post(new Runnable() {
                @Override
                public void run() {
                    if (panelData.isLandscape()) {
                        panelView.setCurrentItem(selected.categoryIndex);
                    } else {
                        panelView.setCurrentItem(selected.categoryStartIndex + selected.position);
                    }
                    // Re-running onItemSelected reapplies the receiver checks, toast and button
                    // state for the restored item.
                    if (selectListener != null) {
                        selectListener.onItemSelected(selected);
                    }
                }
            });
        } else {
            panelView.post(new Runnable() {
                @Override
                public void run() {
                    panelView.setCurrentItem(0);
                }
            });
        }
        // The bottom view is updated right away; the posted onItemSelected binds the item again
        // later.
        if (bottomView != null) {
            if (selected != null) {
                bottomView.updateProxy(panelData.isPayForAnotherEnabled() && selected.isSupportPayForAnother(), panelData.getSelectedAuthor(), panelData.isShowSearch() && !selected.is_deny);
            } else {
                bottomView.resetState();
            }
            bottomView.bindItem(selected);
        }
    }

    /**
     * Finds the child views, suspends the author view and attaches all listeners before reading
     * dimensions.
     */
    public BackpackPanelManager(BackpackPanelView view) {
        panelView = view;
        container = view.findViewById(R.id.ka);
        bottomView = view.findViewById(R.id.k_);
        authorView = view.findViewById(R.id.k9);
        authorView.setSuspended(true);
        view.setSelectListener(selectListener);
        bottomView.setListener(bottomListener);
        bindAuthorListeners();

        Resources resources = view.getResources();
        topMargin = resources.getDimensionPixelOffset(R.dimen.ct);
        bottomMargin = resources.getDimensionPixelOffset(R.dimen.cr);
        bottomMarginLarge = resources.getDimensionPixelOffset(R.dimen.cs);
        topLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topLayoutParams.addRule(RelativeLayout.BELOW, R.id.ku);
        fullLayoutParams.addRule(RelativeLayout.BELOW, R.id.ku);
        int indicatorHeight = resources.getDimensionPixelSize(com.qihoo.qchatkit.R.dimen.gift_indicator_radius);
        dotIndicator = view.findViewById(R.id.kc);
        // Dot sizes come from one dimension; for example 8px gives setDotSize(4, 16).
        dotIndicator.setDotSize(indicatorHeight / 2, indicatorHeight * 2);
    }

    /**
     * Only calls disableButtons; nothing here changes visibility.
     */
    void hideBottomView() {
        if (bottomView != null) {
            bottomView.disableButtons();
        }
    }

    void resetAuthorView() {
        if (authorView != null) {
            authorView.dismiss();
        }
    }

    void openPaymentDialog(Context context) {
        PaymentDialogActivity.launch(context);
    }

    /**
     * Always requests platform 1, not the platform stored by SWITCH_PLATFORM.
     */
    void loadBackpackData() {
        requestBackpackData(1);
    }

    void bindAuthorListeners() {
        authorView.setProomListener(proomAuthorListener);
        authorView.setPkListener(pkAuthorListener);
        authorView.setMultipkListener(multipkAuthorListener);
    }


    /**
     * Registration is what enables onGiftEvent; release removes this observer only from the
     * subject stored last.
     */
    void setEventSubject(GiftEventSubject eventSubject) {
        this.giftEventSubject = eventSubject;
        if (eventSubject != null) {
            eventSubject.addObserver(this);
        }
    }

    void onCloseBackpack() {
        if (giftEventSubject != null) {
            giftEventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.CLICK_CLOSE_BACKPACK, "backpack_back"));
        }
    }

    void onBoxButtonClick(View view) {
        // The H5 address comes from the view's tag and falls back to an empty string when the tag
        // is not a String.
        String toast = "";
        if (view.getTag() instanceof String) {
            toast = (String) view.getTag();
        }

        // Opens the page only when the box is enabled, then asks the gift view to hide.
        if (panelData.isBoxEnabled()) {
            JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(toast);
            inner.setShowTitle(false);
            inner.setLiveId(panelData.getLiveId());
            inner.setAuthorId(panelData.getAuthorUid());
            inner.start(view.getContext());
            GiftEventSubject subject = this.giftEventSubject;
            if (subject != null) {
                subject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "onClickBoxBtn"));
            }
        }
    }

    /**
     * Drops only the stored references; the item's selected flag and the bottom view are left as
     * they are.
     */
    void clearSelection() {
        panelData.setSelectedItem(null);
        panelData.setSelectedAuthor(null);
    }

    public void setShowSearchListener(BackpackPanelView.BackpackShowSearchListener showSearchListener) {
        this.showSearchListener = showSearchListener;
    }

    /**
     * Stored as the selected author, which drives the proxy display and the toggle in
     * onActionClick.
     */
    void setLiveAuthor(AuchorBean liveAuthor) {
        panelData.setSelectedAuthor(liveAuthor);
        if (bottomView != null) {
            bottomView.bindProxy(liveAuthor, panelData.isShowSearch());
        }
    }

    /**
     * The context and messageId of the first call are captured for good; later calls only show the
     * dialog again and ignore a new messageId. The show statistic is sent only on creation.
     */
    void showNoEnoughBalanceDialog(final Context context, int messageId) {
        if (noEnoughDialog == null) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            noEnoughDialog = new CustomDialogNew(context);
            noEnoughDialog.setCanceledOnTouchOutside(false);
            String title = StringUtils.getString(R.string.aaa);
            String message = StringUtils.getString(messageId);
            String clickString = StringUtils.getString(R.string.aax);
            noEnoughDialog.setTitleText(title);
            noEnoughDialog.setContent(message);
            noEnoughDialog.setConfirmText(clickString);
            noEnoughDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                    openPaymentDialog(context);
                    if (giftEventSubject != null) {
                        giftEventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE, "GiftSendManager---showNoEnoughBalanceDialog---onCLickOk"));
                    }
                }

                @Override
                public void onClickCancel() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
                }

                @Override
                public void Trigger(Object object) {

                }
            });
            noEnoughDialog.show();
        } else if (!noEnoughDialog.isShowing()) {
            noEnoughDialog.show();
        }
    }

    public void refreshAuthorList() {
        if (authorView != null) {
            authorView.refreshView();
        }
    }

    /**
     * Landscape uses the full params with no top margin; portrait adds topMargin. Either way the
     * bottom margin is the large or the normal one, depending on useLargeBottomMargin.
     */
    public void updateLayoutParams() {
        if (container == null) {
            return;
        }
        if (panelData.isLandscape()) {
            if (panelData.useLargeBottomMargin()) {
                fullLayoutParams.setMargins(0, 0, 0, bottomMarginLarge);
            } else {
                fullLayoutParams.setMargins(0, 0, 0, bottomMargin);
            }
            container.setLayoutParams(fullLayoutParams);
        } else {
            if (panelData.useLargeBottomMargin()) {
                topLayoutParams.setMargins(0, topMargin, 0, bottomMarginLarge);
            } else {
                topLayoutParams.setMargins(0, topMargin, 0, bottomMargin);
            }
            container.setLayoutParams(topLayoutParams);
        }
    }

    public void updateAuthorStatusMap(HashMap<String, Boolean> authorStatusMap) {
        if (authorView != null) {
            authorView.updateSelection(authorStatusMap);
        }
    }

    /**
     * Dots are hidden in landscape, and in portrait when there is at most one page.
     */
    void updateDotIndicator(int currentIndex, int pagerCount) {
        if (dotIndicator != null) {
            if (panelData.isLandscape()) {
                dotIndicator.setVisibility(View.GONE);
            } else {
                if (pagerCount > 1) {
                    dotIndicator.setVisibility(View.VISIBLE);
                    dotIndicator.setCurrentPosition(currentIndex, pagerCount);
                } else {
                    dotIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setMultipkAuthorData(AuchorBean author, MultipkGiftAuthorData data) {
        if (authorView != null) {
            authorView.updateMultipkData(data);
        }
    }

    public void setPkAuthorData(PKGiftAuthorData data) {
        if (authorView != null) {
            authorView.updatePkData(data);
        }
    }

    /**
     * Marks the index of the first room user whose uid matches the author, skipping null entries.
     * Example: users [null, A, B] with author B gives 2. No match or a null author gives -1.
     */
    public void setProomAuthorData(AuchorBean author, ProomGiftAuthorData data) {
        if (author != null) {
            List<ProomUser> proomUsers = data.proomUsers;
            int selectedId = -1;
            for (int i = 0; i < proomUsers.size(); i++) {
                if (proomUsers.get(i) == null || proomUsers.get(i).getUser() == null) {
                    continue;
                }
                if (TextUtils.equals(proomUsers.get(i).getUser().getUid(), author.getUid())) {
                    selectedId = i;
                    break;
                }
            }
            data.selectedIndex = selectedId;
        } else {
            data.selectedIndex = -1;
        }
        if (authorView != null) {
            authorView.updateProomData(data);
        }
    }


    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case SWITCH_PLATFORM:
                panelData.setPlatform((Integer) event.data);
                break;
            case SWITCH_AUTHOR_TYPE:
                if (authorView != null) {
                    // Multi-PK is checked before the platform type, so it wins over a PK or room
                    // platform.
                    if (panelData.isMultiPk()) {
                        authorView.setMode(3);
                        panelData.setShowAuthorView(true);
                    } else if (GiftBaseCache.isPkType(panelData.getPlatform())) {
                        authorView.setMode(1);
                        panelData.setShowAuthorView(true);
                    } else if (GiftBaseCache.isRoomType(panelData.getPlatform())) {
                        authorView.setMode(2);
                        panelData.setShowAuthorView(true);
                    } else {
                        panelData.setShowAuthorView(false);
                        authorView.setMode(0);
                    }
                }
                break;
            case SET_MULTIMEMBER:
                panelData.setMultiMember((Boolean) event.data);
                break;
            case SET_REWARD_EXTRA:
                panelData.setRewardExtra((String) event.data);
                break;
            case SET_LANDSCAPE:
                panelData.setLandscape((Boolean) event.data);
                break;
            case SET_LIVE_AUTHOR:
                if (event.data != null && event.data instanceof AuchorBean) {
                    panelData.setLiveAuthor((AuchorBean) event.data);
                }
                break;
            case SET_PROOM_ID:
                panelData.setProomId((String) event.data);
                break;
            case SET_FEED_ID:
                panelData.setFeedId((String) event.data);
                break;
            case SET_GIFT_EXTRA_TITLE:
                // With no panel view this returns instead of breaking; the same happens for
                // RESET_GIFT_DATA.
                if (panelView == null) {
                    return;
                }
                if (event.data != null && event.data instanceof GiftExtraTitleBean) {
                    panelView.setExtraTitle(((GiftExtraTitleBean) event.data).item);
                } else {
                    panelView.setExtraTitle(null);
                }
                break;
            case SET_SOURCE:
                panelData.setSource((Integer) event.data);
                break;
            case SET_TJDOT:
                panelData.setTjdot((String) event.data);
                break;
            case RESET_GIFT_DATA:
                if (panelView == null) {
                    return;
                }
                panelView.setNeedRefresh(true);
                panelView.resetData();
                break;
            case SET_IS_PKING:
                if (event.data instanceof Boolean) {
                    panelData.isPking = (Boolean) event.data;
                }
                break;
            case SET_PK_DATA:
                // pkSelectData is created here if no PK author selection has created it yet.
                if (panelData.pkSelectData == null) {
                    panelData.pkSelectData = new PkGiftAuthorSelectData();
                }
                // Null data clears pkInfoBean but keeps the selection object.
                panelData.pkSelectData.pkInfoBean = event.data != null ? (LinkPkGetPkInfoBean) event.data : null;
                break;
            default:
                break;
        }
    }

    /**
     * Stops events and releases the author view; the other views and panelData are kept.
     */
    public void release() {
        if (giftEventSubject != null) {
            giftEventSubject.removeObserver(this);
        }
        if (authorView != null) {
            authorView.release();
        }
    }

    /**
     * Callbacks the panel view reports to the manager, implemented by selectListener.
     */
    public interface BackpackSelectListener {

        void onItemSelected(BackpackItem item);

        void onSelectionCleared();

        void onPageChanged(int index, int totalPage);

        void onItemRemoved(BackpackItem item);

        void onItemDeselected(BackpackItem item);

    }
}
