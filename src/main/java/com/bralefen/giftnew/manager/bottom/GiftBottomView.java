/*
 * Drives the bottom strip of a gift panel: the receiver picker, the balance and payment view, the
 * send button and the repeat-send (burst) controls. Shared state sits in one GiftBottomData
 * object. Events arriving in onGiftEvent from a GiftEventSubject fill most of it, and the send
 * path reads it. A tap reaches clickSendGift, which checks eligibility and balance, builds the
 * repeat JSON and routes by platform to a GiftSendManager send method; the outcome comes back
 * through sendListener. A CountDownTimer bounds each repeat window, and a WeakHandler on the main
 * looper runs the burst animation and the per-second cooldown label.
 */
package com.bralefen.giftnew.manager.bottom;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftBurstsBean;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftSendManager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBurstView;
import com.bralefen.detail.gift.views.GiftBurstViewV2;
import com.bralefen.detail.gift.views.GiftSendButton;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.ClubBeanCache;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.bralefen.giftnew.data.GiftBottomData;
import com.bralefen.giftnew.data.wrapper.WrapperGiftCustomRepeatData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftQueueTipsData;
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
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftViewListener;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.newimchat.repeatgift.send.ImChatViewSendRePeatGiftManager;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.GiftPayBeanView;
import com.bralefen.view.payBean.PaymentMethod;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.bralefen.views.VoteSurface;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Acts as the click listener for the horizontal burst view, as a gift event observer once
 * bindEventSubject registers it, and as the message target of its WeakHandler. Several fields are
 * public, so code outside this class can change the send and burst state they hold.
 */
public class GiftBottomView extends RelativeLayout implements View.OnClickListener, GiftEventObserver, WeakHandler.IHandler {

    /**
     * Message codes handled in handleMessage: BODY resets the V2 burst view, HEAD launches a gift
     * icon flight on the vote surface, and LAUNCH runs the once-per-second send cooldown. LAUNCH
     * is removed before each fresh post, so only one cooldown chain runs at a time.
     */
    private static final int GIFT_COUNT_DOWN_VOTE_BODY = 1;
    private static final int GIFT_COUNT_DOWN_VOTE_HEAD = 2;
    private static final int GIFT_COUNT_DOWN_LAUNCH = 600;

    /**
     * Dismiss listener for the resend dialog built in showResendGiftDialog. The view is held
     * through a WeakReference, which does not keep it reachable. The custom repeat choice captured
     * when the dialog was made is kept, so OK resends the same batch.
     */
    private static class WeakResendGiftDialogDismissListener extends CustomDialogNew.DismissListener {

        private WeakReference<GiftBottomView> viewRef;
        private GiftCustomRepeatBean repeatBean;

        public WeakResendGiftDialogDismissListener(GiftBottomView view, GiftCustomRepeatBean repeatBean){
            this.viewRef = new WeakReference<>(view);
            this.repeatBean = repeatBean;
        }

        @Override
        public void Trigger(Object var) {

        }

        @Override
        public void onCLickOk() {
            // get() can return null once the view has been collected, and then OK does nothing. A
            // null repeatBean sends a single tap, the same as a plain burst tap.
            if(viewRef != null && viewRef.get() != null){
                viewRef.get().clickSendGift(repeatBean);
            }
        }

        @Override
        public void onClickCancel() {

        }
    };

    private GiftAuthorView authorView;
    private GiftPayBeanView payBeanView;
    public GiftSendButton sendButton;
    public GiftBurstView burstView;
    public GiftBurstViewV2 burstViewV2;
    private VoteSurface voteTexture;
    /**
     * Performs the network sends and holds the repeat report map; initView wires its results to
     * sendListener and balanceListener.
     */
    public GiftSendManager sendManager = new GiftSendManager();
    /**
     * All per-panel state. RESET_GIFT_DATA replaces this object with a new instance, so code must
     * read fields through bottomData each time instead of keeping a reference to the old object.
     */
    private GiftBottomData bottomData = new GiftBottomData();
    /**
     * Pending batch on message platforms. There, plain taps on a repeatable gift add to this batch
     * instead of sending. sendQueuedRepeatGift sends it and sets it back to null.
     */
    public GiftCustomRepeatBean queuedRepeatBean;
    /**
     * Timer for the open repeat window, or null when none is open. startRepeatTimer replaces it,
     * and cancelRepeatTimer finishes and clears it.
     */
    public CountDownTimer repeatTimer = null;
    public Animation burstAnimation = null;
    private ImChatViewSendRePeatGiftManager repeatGiftManager;

    //重发礼物对话框
    private CustomDialogNew dialog;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts the
     * message.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    /**
     * Repeat id of the latest plain burst. The timer's onFinish reports this id to the server
     * once.
     */
    private String currentRepeatId;
    /**
     * Custom repeat choice of the last send attempt. The resend dialog reuses it.
     */
    private GiftCustomRepeatBean lastCustomRepeatBean;
    public GiftEventSubject eventSubject;

    private ProomGiftViewListener proomGiftViewListener;

    /**
     * Counts taps that extended the current burst and goes back to 0 whenever a new repeat id is
     * made. The too-fast toast shows only when this count is 1, 21, 41 and so on.
     */
    private int repeatSendCount = 0;

    public GiftBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Listener for the round V2 repeat button. A single tap sends one more repeat and then shows
     * the running count on the button. The start of a long press sends once but does not update
     * the shown count.
     */
    private GiftBurstViewV2.Listener burstListener = new GiftBurstViewV2.Listener() {
        @Override
        public void onSingleClick() {
            LogManager.getInstance().i("giftviewSendclick", "GiftBottomView---点击连发礼物的连发按钮-----circle_burst_view");
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_burst_click");
            if (bottomData.isLandscape) {
                EventAgentWrapper.onEvent(getContext(), "horizontal_play_gift");
            }
            clickSendGift(null);
            // repeatCount here is the value left by buildRepeatSendJson inside clickSendGift. The
            // button therefore shows the new total, or the rolled-back total when the tap was
            // throttled.
            if (bottomData != null && bottomData.burstsBean != null){
                burstViewV2.setRepeatNum(bottomData.burstsBean.repeatCount);
            }
        }

        @Override
        public void onLongClickStart() {
            LogManager.getInstance().i("giftviewSendclick", "GiftBottomView---点击连发礼物的长按连发按钮(*长按*)-----circle_burst_view");
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_burst_click");
            if (bottomData.isLandscape) {
                EventAgentWrapper.onEvent(getContext(), "horizontal_play_gift");
            }
            clickSendGift(null);
        }
    };

    /**
     * Send button listener. The checks run in this order: greeting mode short-circuits to a
     * callback event, a missing login token closes the panel, analytics events fire, and then the
     * send goes through the noble invisibility dialog unless the source is 234 or 229.
     */
    private GiftSendButton.OnClickListener sendButtonListener = new GiftSendButton.OnClickListener() {

        @Override
        public void onSendButtonClick(View sendView, GiftCustomRepeatBean repeatBean) {
            // In greeting mode nothing is sent; the selected gift goes out in a CALLBACK_SAY_HELLO
            // event.
            if (bottomData.sayHello) {
                if (eventSubject != null) {
                    eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CALLBACK_SAY_HELLO, "sayhellocallback", bottomData.selectedGift));
                }
                return;
            }
            //如果是未登陆状态，隐藏礼物面板
            if (!UserUtilsLite.hasToken()) {
                if (eventSubject != null)
                    eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.HIDE_GIFT_VIEW, "dismiss", false));
                return;
            }
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_click");
            if (bottomData.isLandscape) {
                EventAgentWrapper.onEvent(getContext(), "horizontal_play_gift");
            }
            if (GiftBaseCache.isVideoType(bottomData.platform)) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "video_gift_send");
            }
            // For other sources the invisibility dialog decides. Skip sends the gift as it is.
            // Cancel first posts NOTIFY_NOBLE_VISIBLE and then sends. Confirm sends nothing from
            // here.
            if (bottomData.source != 234 && bottomData.source != 229) {
                NobleInvisibleHelper.getInstance().showInvisibleDialog(getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                    @Override
                    public void onSkip() {
                        clickSendGift(repeatBean);
                    }

                    @Override
                    public void onCancel() {
                        if (eventSubject != null) {
                            eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.NOTIFY_NOBLE_VISIBLE, "SendGiftClickListener"));
                        }
                        clickSendGift(repeatBean);
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
            } else {
                clickSendGift(repeatBean);
            }
        }

        // Picking a batch size only posts the choice together with the selected gift; no request
        // is sent here.
        @Override
        public void onCustomRepeatSelected(GiftCustomRepeatBean repeatBean) {
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_CUSTOM_REPEAT_GIFT, "selectCustomRepeat", new WrapperGiftCustomRepeatData(repeatBean, bottomData.selectedGift)));
            }
        }
    };

    private GiftSendManager.OnSendListener sendListener = new GiftSendManager.OnSendListener() {

        // Send failure: updates the send button for the selected gift, rolls back the local repeat
        // count, and shows a message chosen by code. It then hides the burst controls, applies any
        // wait times and may start the cooldown.
        @Override
        public void onGiftFailed(int platform, GiftModel giftModel, int code, String msg, JSONObject data, int balanceSubCode, int quanmaiSize) {
            if (isActivityFinishing()) {
                return;
            }
            // The button follows the gift's PK free-gift state, except on room platforms with no
            // receiver, where it is left as it is.
            if (sendButton != null && bottomData.selectedGift != null) {
                if (!isPkReceiverMissing()) {
                    sendButton.setSendEnabled(bottomData.selectedGift.canSendPKFreeGift());
                }
            }
            // Rollback example: a burst at repeatCount 6 sent to 3 seats (quanmaiSize 3) drops to
            // 3 on failure; a single-seat failure drops it by 1. Only a burst whose gift id
            // matches the failed gift changes.
            if (TextUtils.equals(giftModel.giftid, bottomData.burstsBean.giftid)) {
                if (quanmaiSize > 0) {
                    bottomData.burstsBean.repeatCount -= quanmaiSize;
                } else {
                    bottomData.burstsBean.repeatCount--;
                }
            }
            // Code 2202 branches further on gift type and balanceSubCode to pick a toast or a
            // top-up dialog. Code 2215 clears the gift's buff and closes the panel if it is
            // showing. Any other code shows the text GiftConstant builds from the code and msg.
            switch (code) {
                case 2202:
                    //余额不足
                    if (giftModel.isSunGift()) {
                        if (sendManager != null) {
                            sendManager.showNoEnoughBalanceDialog(getContext());
                        }
                    } else {
                        // For non-sun gifts, balanceSubCode 909 shows a centred toast, 804 shows
                        // the voucher dialog, and any other value shows the main top-up dialog.
                        if (balanceSubCode == 909) {
                            ToastUtils.showCenterToast(AppEnvLite.getContext(), StringUtils.getString(R.string.a_9));
                        } else if (balanceSubCode == 804) {
                            if (sendManager != null) {
                                sendManager.showNoEnoughVoucherDialog(getContext());
                            }
                        } else {
                            if (sendManager != null) {
                                sendManager.showNoEnoughDialogWithLandscape(getContext(), R.string.aab, true);
                                LogManager.getInstance().d("gift send http result error = " + code + " - platform=" + platform);
                            }
                        }
                    }
                    break;
                case 2215:
                    BuffGiftManager.getInstance().clearBuff(giftModel);
                    if (bottomData.giftViewShowed) {
                        if (eventSubject != null) {
                            eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "onSendFailure"));
                        }
                    }
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                    break;
                default:
                    String tips = GiftConstant.getErrorMessage(code, msg);
                    ToastUtils.showToast(BaseApplication.getContext(), tips);
                    break;
            }
            // Runs after every failure. The burst views are hidden and repeatCount is zeroed, so
            // the next tap starts a new burst. Wait times from the failure payload are then
            // applied, and non-repeatable paid or sun gifts enter the cooldown.
            hideRepeatViews();
            parseWaitTime(giftModel, data);
            if (giftModel != null && (giftModel.isGift() || giftModel.isSunGift()) && !giftModel.isSupportRepeatSendGift()) {
                startRepeatCooldown();
            }
        }

        // Send success. checkSendBlocked stops here only when the activity is finishing. Then the
        // payment state is reset and the balance that matches subCode is shown.
        @Override
        public void onGiftSent(int platform, ChatGift chatGift, GiftModel giftModel, long balance, JSONObject data, int subCode, JSONObject custom) {
            if (checkSendBlocked(giftModel)) {
                return;
            }
            resetPayBeanState();
            // subCode picks which balance the returned number belongs to: 909 and 804 each have
            // their own display. Any other value updates the main balance for paid gifts, while
            // welfare gifts lose one free use instead.
            if (subCode == 909) {
                if (payBeanView != null)
                    payBeanView.showBeikeBalance(balance);
            } else if (subCode == 804) {
                if (payBeanView != null)
                    payBeanView.showNobleBalance(balance);
            } else {
                if (giftModel.isGift()) {
                    if (payBeanView != null)
                        payBeanView.showBralefenBalance(balance);
                } else if (giftModel.isWelfare()) {
                    // The count goes down on the GiftModel instance itself, so every holder of
                    // this model sees one fewer free use.
                    giftModel.property.free_num -= 1;
                }
            }

            performGiftAnim(platform, chatGift, giftModel, data, custom);

            // The gift's scheme page opens only when all of these hold: platform is not 4, the
            // platform is not a game type, business_id is 6, a scheme is set, and no
            // ActivityH5Inner is running.
            if (platform != 4 && giftModel != null && giftModel.property != null && !GiftBaseCache.isGameType(platform)) {
                if (giftModel.property.business_id == 6) {
                    if (!TextUtils.isEmpty(giftModel.property.scheme) && !ActivityH5Inner.isRunning) {
                        openGiftScheme(chatGift, giftModel, data);
                    }
                }
            }

            // Observers receive the gift with the server's custom JSON after the local effects
            // have been queued.
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SEND_GIFT_SUCCESS_UPDATE_EXP, "onSendSuccess", new WrapperSendGiftData(giftModel, custom)));
            }
        }

        // Video sends always re-enable the send button. Sun gifts change no local balance here,
        // and welfare gifts lose one free use.
        @Override
        public void onVideoGiftSent(int platform, GiftModel giftModel, long balance, JSONObject data, String publicMessagePayload, BaseFocusFeed relatedFeed) {
            if (isActivityFinishing()) {
                return;
            }
            if (sendButton != null) {
                sendButton.setSendEnabled(true);
            }

            if (giftModel.isGift()) {
                if (payBeanView != null)
                    payBeanView.showBralefenBalance(balance);
            } else if (giftModel.isSunGift()) {

            } else {
                if (giftModel.isWelfare()) {
                    giftModel.property.free_num -= 1;
                }
            }
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.SEND_GIFT_SUCCESS, "onSendVideoSuccess"));
            }
        }

        // Updates every balance the pay view holds from one reply. PaymentMethod.initialize runs
        // before any balance is written. Each balance is both stored and shown, and the wallet
        // balance is copied into bottomData.
        @Override
        public void onBalanceUpdated(long balanceBraleFen, long walletBalance, long balanceVoucher, long balanceBeiKe) {
            if (isActivityFinishing()) {
                return;
            }
            LogManagerLite.getInstance().i("giftsend", "initialize-----3");
            PaymentMethod.initialize();
            refreshPayBalance(balanceVoucher);
            payBeanView.setBralefenBalance(balanceBraleFen);
            bottomData.walletBalance = walletBalance;
            payBeanView.showBralefenBalance(balanceBraleFen);
            payBeanView.setNobleBalance(balanceVoucher);
            payBeanView.showNobleBalance(balanceVoucher);
            payBeanView.setBeikeBalance(balanceBeiKe);
            payBeanView.showBeikeBalance(balanceBeiKe);
        }

        @Override
        public Context getContext() {
            return GiftBottomView.this.getContext();
        }
    };

    /**
     * Callbacks from the pay view. Avatar clicks open a page and close the panel, the balance
     * click opens the payment activity, and the two visibility callbacks hide payment for
     * repeatable gifts.
     */
    GiftPayBeanView.Listener payBeanListener = new GiftPayBeanView.Listener() {
        @Override
        public void onNormalAvatarClick() {
            payBeanView.sendGiftToAnchor(bottomData.getPlatformKey(), bottomData.feedId);
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW,
                        "GiftBottomView---mGiftPayBeanViewListener--onNoblechangeImageviewClick--关闭礼物面板"));
            }
        }

        // Examples: landscape always returns false; portrait with no gift returns true; portrait
        // with a repeatable gift selected returns false.
        @Override
        public boolean isPaymentVisible(@NotNull GiftPayBeanView view) {
            if (DisplayUtils.isLandscape()) {
                return false;
            }
            if (bottomData.selectedGift == null) {
                return true;
            }
            return !bottomData.selectedGift.isSupportRepeatSendGift();
        }

        @Override
        public void onBalanceClick() {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_btn_click");
            if (GiftBaseCache.isVideoType(bottomData.platform)) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "video_gift_balance");
            }
            if (getViewContext() instanceof Activity) {
                PaymentDialogActivity.start(getViewContext());
            }
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE,
                        "GiftBottomView---mGiftPayBeanViewListener-"));
            }
        }

        // This flag sets the pay mode of every later send: 909 when it is set, otherwise
        // PaymentMethod.getCurrentMethod().
        @Override
        public void onBeikeTabChanged(boolean payWithBeike) {
            bottomData.payWithBeike = payWithBeike;
            if (sendButton != null) {
                sendButton.setBeikePayMode(payWithBeike);
            }
        }

        // Returns false only in landscape while a repeatable gift is selected; every other case
        // returns true.
        @Override
        public boolean onPaymentStateChanged(@NotNull GiftPayBeanView view) {
            if (bottomData.selectedGift == null) {
                return true;
            }
            if (DisplayUtils.isLandscape()) {
                return !bottomData.selectedGift.isSupportRepeatSendGift();
            }
            return true;
        }

        @Override
        public void onBeikeAvatarClick() {
            payBeanView.bindStoreIndicator(bottomData.getPlatformKey(), bottomData.feedId);
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW,
                        "GiftBottomView---mGiftPayBeanViewListener--onBeiKeActivityIconClick--关闭礼物面板"));
            }
        }

        @Override
        public void onLoginRequired() {
            if (getViewContext() instanceof Activity) {
                ActivityJumpUtils.jumpLoginActivity((Activity) getViewContext());
            }
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW,
                        "GiftBottomView---mGiftPayBeanViewListener--onGiftPayBeanViewToLogin--通知关闭礼物面板"));
            }
        }
    };

    /**
     * Reports a sun balance that is too low as NO_ENOUGH_SUN_BALANCE; nothing else happens here.
     */
    private GiftSendManager.OnBalanceListener balanceListener = new GiftSendManager.OnBalanceListener() {
        @Override
        public void onBalanceInsufficient() {
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.NO_ENOUGH_SUN_BALANCE, "onBalanceListener"));
            }
        }
    };

    /**
     * Receiver selection in room (proom) mode. Profile and follow clicks are only forwarded as
     * events. Choosing, clearing or cancelling a selection rewrites receiverAuthor and
     * proomSelectData, then runs the send button checks again.
     */
    private ProomGiftAuthorListener proomAuthorListener = new ProomGiftAuthorListener() {
        @Override
        public void onAuthorClicked(AuchorBean author) {
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_SELECT_USER, "proomGiftAuthorListener", author));
        }

        @Override
        public void onShowProfile(ShowProfileBean profile) {
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_PROFILE, "proomGiftAuthorListener", profile));
        }

        @Override
        public void onAuthorInfoClicked(AuchorBean author) {
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.FOLLOW_AUTHOR, "proomGiftAuthorListener", author));
        }

        @Override
        public void onAuthorSelected(AuchorBean author, ProomGiftAuthorSelectData selectData) {
            onAuthorChosen(author, selectData);
        }

        // The order matters. The receiver is set first, so the club and welfare checks in
        // updateSendButtonState see it. The gift is held in a local before resetSendSelection, and
        // the update uses that local. The reset runs before the update, so the update can
        // re-enable the button the reset just disabled.
        @Override
        public void onAuthorChosen(AuchorBean author, ProomGiftAuthorSelectData selectData) {
            setReceiverAuthor(author);
            bottomData.proomSelectData = selectData;
            GiftModel giftModel = bottomData.selectedGift;
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_UPDATE_SELECT_USER, "proomGiftAuthorListener", selectData));
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_SELECT_USER, "proomGiftAuthorListener", author));
                if (giftModel != null && giftModel.isVirtualGift()) {
                    eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_VIRTUAL_AUTHOR, "proomGiftAuthorListener", author));
                    eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "proomGiftAuthorListener", true));
                }
            }
            resetSendSelection();
            if (giftModel != null) {
                // forcePass false with size 1 sets the burst gift to one seat.
                updateSendButtonState(false, 1, giftModel, author, bottomData.supportVirtualGift, bottomData.support3DGift);
            }
        }

        @Override
        public void onAuthorSelectChanged(AuchorBean author, ProomGiftAuthorSelectData selectData, boolean keepSelection) {
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_CLEAR_SELECT, "proomGiftAuthorListener", author));
            }
            // With keepSelection, the receiver and select data stay unchanged once
            // PROOM_CLEAR_SELECT is posted.
            if (keepSelection) {
                return;
            }
            setReceiverAuthor(null);
            bottomData.proomSelectData = null;
            GiftModel giftModel = bottomData.selectedGift;
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_UPDATE_SELECT_USER, "proomGiftAuthorListener", null));
                if (giftModel != null && giftModel.isVirtualGift()) {
                    eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "proomGiftAuthorListener", false));
                }
            }
            resetSendSelection();
            notifyQuanMaiExp();
        }

        @Override
        public void onAuthorSelectCancelled(AuchorBean author, ProomGiftAuthorSelectData selectData) {
            bottomData.proomSelectData = selectData;
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_UPDATE_SELECT_USER, "proomGiftAuthorListener", selectData));
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.PROOM_CLEAR_SELECT, "proomGiftAuthorListener"));
            }
            // A multi-seat selection runs the button check again with forcePass and the selected
            // count as seat size, e.g. 4 seats give quanmaiSize 4. Otherwise both the burst gift
            // and the selected gift go back to one seat and the button is reset.
            if (selectData.isMultiSelected()) {
                setReceiverAuthor(author);
                if (bottomData.selectedGift != null) {
                    updateSendButtonState(true, selectData.getSelectedCount(), bottomData.selectedGift, author,
                            bottomData.supportVirtualGift, bottomData.support3DGift);
                }
            } else {
                setReceiverAuthor(null);
                if (bottomData.selectedGift != null) {
                    if (bottomData.burstsBean.giftBean != null) {
                        bottomData.burstsBean.giftBean.quanmaiSize = 1;
                    }
                    bottomData.selectedGift.quanmaiSize = 1;
                }
                resetSendSelection();
                notifyQuanMaiExp();
            }
        }
    };

    /**
     * PK receiver selection. pkSelectData is created on first use, and the opponent author taken
     * from pkInfo becomes the receiver. A null pkInfo leaves the receiver as it was and passes a
     * null author to UPDATE_VIRTUAL_AUTHOR.
     */
    private PKGiftAuthorListener pkAuthorListener = new PKGiftAuthorListener() {
        @Override
        public void onAuthorSelected(AuchorBean author, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo) {
            if (bottomData.pkSelectData == null) {
                bottomData.pkSelectData = new PkGiftAuthorSelectData();
            }
            bottomData.pkSelectData.pkInfo = pkInfo;
            AuchorBean pkAuthor = null;
            if (pkInfo != null) {
                pkAuthor = pkInfo.getAuchorBean();
                setReceiverAuthor(pkAuthor);
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PK_UPDATE_SELECT_USER, "pkGiftAuthorListener", pkInfo));
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.PK_SELECT_USER, "pkGiftAuthorListener", pkInfo));
            }
            GiftModel giftModel = bottomData.selectedGift;
            if (giftModel != null && giftModel.isVirtualGift()) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_VIRTUAL_AUTHOR, "pkGiftAuthorListener", pkAuthor));
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "pkGiftAuthorListener", true));
            }
            resetSendSelection();
            if (giftModel != null) {
                // The button check receives the listener's author argument, not pkAuthor, so a
                // null author leaves the button disabled.
                updateSendButtonState(false, 1, bottomData.selectedGift, author, bottomData.supportVirtualGift, bottomData.support3DGift);
            }
        }
    };

    /**
     * Receiver selection in multi-PK mode. Profile and follow clicks become events. Accept and
     * invite set the receiver and select data, and reject clears them through
     * onMultiPkAuthorClear.
     */
    private MultipkGiftAuthorListener multipkAuthorListener = new MultipkGiftAuthorListener() {
        @Override
        public void onItemClick(AuchorBean author) {
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_SELECT_USER, "multipkGiftAuthorListener", author));
        }

        @Override
        public void onShowProfile(ShowProfileBean profile) {
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_PROFILE, "multipkGiftAuthorListener", profile));
        }

        @Override
        public void onFollow(AuchorBean author) {
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.FOLLOW_AUTHOR, "multipkGiftAuthorListener", author));
        }

        @Override
        public void onReject(AuchorBean author, MultipkGiftAuthorSelectData selectData) {
            onMultiPkAuthorClear(author, selectData);
        }

        @Override
        public void onAccept(AuchorBean author, MultipkGiftAuthorSelectData selectData) {
            setReceiverAuthor(author);
            bottomData.multipkSelectData = selectData;
            GiftModel giftModel = bottomData.selectedGift;
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_SELECT_USER, "multipkGiftAuthorListener", author));
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_UPDATE_SELECT_USER,
                        "multipkGiftAuthorListener", selectData));
                if (giftModel != null && giftModel.isVirtualGift()) {
                    eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_VIRTUAL_AUTHOR,
                            "multipkGiftAuthorListener", author));
                    // The virtual position flag follows whether the selection holds an author. The
                    // send button is checked again only in that case, so accepting without an
                    // author leaves it disabled by resetSendSelection.
                    if (selectData != null && selectData.hasAuthor()) {
                        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS,
                                "multipkGiftAuthorListener", true));
                    } else {
                        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS,
                                "multipkGiftAuthorListener", false));
                    }
                }
            }
            resetSendSelection();
            if (giftModel != null && selectData != null && selectData.hasAuthor()) {
                updateSendButtonState(false, 1, bottomData.selectedGift, author, bottomData.supportVirtualGift, bottomData.support3DGift);
            }
        }

        @Override
        public void onInvite(AuchorBean author, MultipkGiftAuthorSelectData selectData) {
            bottomData.multipkSelectData = selectData;
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_UPDATE_SELECT_USER, "multipkGiftAuthorListener",
                    selectData));
            // Delegated selections go to the whole group, so the button is checked with forcePass
            // and the selected count. Otherwise the seat size goes back to 1 and the button is
            // reset.
            if (selectData.isDelegated()) {
                setReceiverAuthor(author);
                if (bottomData.selectedGift != null) {
                    updateSendButtonState(true, selectData.getSelectedCount(), bottomData.selectedGift, author,
                            bottomData.supportVirtualGift, bottomData.support3DGift);
                }
            } else {
                setReceiverAuthor(null);
                if (bottomData.selectedGift != null) {
                    if (bottomData.burstsBean.giftBean != null) {
                        bottomData.burstsBean.giftBean.quanmaiSize = 1;
                    }
                    bottomData.selectedGift.quanmaiSize = 1;
                }
                resetSendSelection();
                notifyQuanMaiExp();
            }
        }
    };

    /**
     * Builds the gift's scheme URL and launches it in an in-app H5 container. Extra query params
     * come from the server reply: time and data.ts_id when non-empty, then allSeat=1 for an
     * all-seat receiver or selectedAuthor with the receiver uid otherwise. Any JSON error keeps
     * the plain scheme.
     */
    private void openGiftScheme(ChatGift chatGift, GiftModel giftModel, JSONObject customJson) {
        String scheme = giftModel.property.scheme;
        try {
            if (customJson != null) {
                String time = customJson.optString("time");
                JSONObject data = customJson.optJSONObject("data");
                String ts_id = "";
                if (data != null) {
                    ts_id = data.optString("ts_id");
                }

                Map<String, String> param = new HashMap<>();
                if (!TextUtils.isEmpty(time)) {
                    param.put("time", time);
                }
                if (!TextUtils.isEmpty(ts_id)) {
                    param.put("ts_id", ts_id);
                }
                // Params are appended only when the gift has a receiver; without one the scheme
                // keeps only what the gift property held.
                if (chatGift.mReceiver != null && chatGift != null) {
                    if (chatGift.mReceiver.quanmaiType && chatGift.mReceiver != null) {
                        param.put("allSeat", String.valueOf(chatGift.mReceiver.quanmaiType ? 1 : 0));
                    }
                    if (!chatGift.mReceiver.quanmaiType) {
                        param.put("selectedAuthor", chatGift.mReceiver.getUid());
                    }
                    scheme = JumpUtils.H5Inner.appendParams(scheme, param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        // Display options are read from the final URL. transparent defaults to false and ratio to
        // 0.5, and a ratio that cannot be parsed, such as "abc", also stays 0.5.
        Uri url = Uri.parse(scheme);
        boolean isTransparent = url.getBooleanQueryParameter("transparent", false);
        String ratioStr = url.getQueryParameter("ratio");
        float ratio = 0.5f;
        if (!TextUtils.isEmpty(ratioStr)) {
            try {
                ratio = Float.parseFloat(ratioStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JumpUtils.SubscriptH5Inner subscriptH5Inner = JumpUtils.SubscriptH5Inner.create(scheme);
        subscriptH5Inner.setLiveId(bottomData.feedId);
        // liveAuthor is read without a null check, so SET_LIVE_AUTHOR must have supplied an author
        // before a scheme gift succeeds.
        subscriptH5Inner.setAuthorUid(bottomData.liveAuthor.getUid());
        subscriptH5Inner.setLandscape(DisplayUtils.isLandscape());
        subscriptH5Inner.setFullScreen(DisplayUtils.isLandscape());
        subscriptH5Inner.setFullScreen(true);
        subscriptH5Inner.setCloseable(true);
        subscriptH5Inner.setRatio(ratio);
        subscriptH5Inner.setTransparent(isTransparent);
        subscriptH5Inner.launch();
    }

    /**
     * A null context counts as finishing, so callbacks that arrive then return early. A non-null
     * context is treated as an Activity.
     */
    private boolean isActivityFinishing() {
        return getContext() == null ? true : ((Activity) getContext()).isFinishing();
    }

    /**
     * True on room-type platforms when no receiver is chosen; in that case the send callbacks
     * leave the send button as it is.
     */
    private boolean isPkReceiverMissing() {
        return GiftBaseCache.isRoomType(bottomData.platform) && bottomData.receiverAuthor == null;
    }

    /**
     * Starts a fresh burst for a gift. Any open repeat window is finished first. Then the gift,
     * its seat size from getQuanMaiCount, a new repeat id, a zero count and a zero last-send time
     * are stored. The zero time makes the next tap's interval exceed the window, so
     * buildRepeatSendJson begins a new burst.
     */
    private void initBurstBean(GiftModel giftModel) {
        cancelRepeatTimer();
        bottomData.burstsBean.giftid = giftModel.giftid;
        bottomData.burstsBean.giftBean = giftModel;
        if (giftModel != null) {
            giftModel.quanmaiSize = getQuanMaiCount();
        }
        bottomData.burstsBean.repeatId = generateRepeatId(bottomData.getPlatformKey(), bottomData.feedId);
        bottomData.burstsBean.repeatCount = 0;
        bottomData.burstsBean.lastSendTime = 0;
    }

    private String generateRepeatId(String middleKey, String feedId) {
        StringBuilder repeatIdTail = new StringBuilder("");
        for (int i = 0; i < 4; i++) {
            int randomInt = (int) (Math.random() * 10.0);
            repeatIdTail.append(randomInt);
        }
        return "@" + UserUtilsLite.getUid() + middleKey + feedId + System.currentTimeMillis() + repeatIdTail.toString();
    }

    private Context getViewContext() {
        return getContext();
    }

    /**
     * Reads the static GiftViewPlatFromState, not bottomData.platform. Only platform 4 uses the
     * older burstView with a numeric countdown.
     */
    private boolean isHorizontalPlatform() {
        return GiftViewPlatFromState.currentPlatform == 4;
    }

    /**
     * Inflates the layout and wires every child listener. The send button starts disabled until a
     * selection check enables it, and platform 4 gets pay view style 1.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wp, this);
        burstView = findViewById(R.id.a5g);
        burstView.setOnClickListener(this);
        burstViewV2 = findViewById(R.id.a5h);
        burstViewV2.setListener(burstListener);
        voteTexture = findViewById(R.id.dum);
        sendButton = findViewById(R.id.eeq);
        sendButton.setSendClickListener(sendButtonListener);
        sendButton.setSendEnabled(false);
        authorView = findViewById(R.id.auo);
        payBeanView = findViewById(R.id.eqb);
        payBeanView.setListener(payBeanListener);
        if (GiftViewPlatFromState.currentPlatform == 4) {
            payBeanView.updateStyle(1);
        }
        // Pulse for burstView taps. CycleInterpolator(1) runs one sine cycle, so the scale goes
        // 1.0, 0.8, 1.0, 1.2, 1.0 over 260 ms around the view's centre.
        burstAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        burstAnimation.setInterpolator(new CycleInterpolator(1.0f));
        burstAnimation.setDuration(260);
        authorView.setProomListener(proomAuthorListener);
        authorView.setPkListener(pkAuthorListener);
        authorView.setMultipkListener(multipkAuthorListener);
        sendManager.setSendListener(sendListener);
        sendManager.setBalanceListener(balanceListener);
        repeatGiftManager = new ImChatViewSendRePeatGiftManager();
    }

    /**
     * Starts a fresh burst, then checks the selected gift against the current receiver and user.
     * Most failed checks post RESET_SEND_BUTTON or SET_SEND_BUTTON_ENABLE false and return.
     * Passing every check sets repeat mode and enables the button only when selectUser is
     * non-null. forcePass carries a multi-seat selection: size becomes the burst gift's seat
     * count, and notifyQuanMaiExp posts the selection again.
     */
    private void updateSendButtonState(boolean forcePass, int size, GiftModel giftModel, AuchorBean selectUser, boolean canSupportVirtual, boolean canSupport3D) {
        initBurstBean(giftModel);
        GiftModel repeatGiftModel = bottomData.burstsBean.giftBean;
        if (repeatGiftModel != null) {
            if (forcePass) {
                repeatGiftModel.quanmaiSize = size;
            } else {
                repeatGiftModel.quanmaiSize = 1;
            }
        }
        if (forcePass) {
            notifyQuanMaiExp();
        }
        // Virtual gifts for a receiver that cannot show them are refused. With a multi-seat
        // selection they are allowed, but the virtual position is switched off.
        if (giftModel.isVirtualGift()) {
            if (!canSupportVirtual) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "onSelectUserChanged", false));
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                return;
            } else if (forcePass) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "onSelectUserChanged", false));
            }
        }
        if (giftModel.is3DGift() && !canSupport3D) {
            eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
            return;
        }
        // A voucher gift for a user without an active noble status returns here without a reset
        // event, which leaves the button disabled as the caller's resetSendSelection set it.
        if (giftModel.isVoucherGift() && !AuthorBeanHelper.isNobleActive(UserUtils.getCurrentUser())) {
            return;
        }
        // Noble levels are compared as ranks from NobilityManager; e.g. user rank 2 against a gift
        // needing rank 3 fails. Club gifts then need the receiver's club bean with member_level at
        // least the gift's minimum, and a missing club bean fails.
        if (NobilityManager.getInstance().getNobleLevel(UserUtils.getCurrentUser().getNobleId()) < NobilityManager.getInstance().getNobleLevel(String.valueOf(giftModel.property.noble_id))) {
            eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
            return;
        } else {
            if (bottomData.receiverAuthor != null) {
                ClubBean clubBean = ClubBeanCache.getInstance().getClubBean(bottomData.receiverAuthor.getUid());
                if (giftModel.isClubGift()) {
                    if (clubBean == null || clubBean.member_level < giftModel.getMinClubMemberLevel()) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                        return;
                    }
                }
            }
        }
        if (giftModel.isKnightClubGift()) {
            // The knight club level comes from preferences with 0 as the default, so a user with
            // no stored level fails any gift that needs level 1 or more.
            int level = PreferenceManagerLite.getInt("knight_clubinfo_level", 0);
            if (level < giftModel.getMinKnightClubMemberLevel()) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                return;
            }
        }

        if ((giftModel.property != null && giftModel.property.isBossClubGift())) {
            // Boss club gifts need a ProomGiftViewListener whose canHandleTouch and canDismiss
            // both return true.
            if (proomGiftViewListener == null || (!proomGiftViewListener.canHandleTouch() || !proomGiftViewListener.canDismiss())) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                return;
            }
        }

        if (giftModel.isTuhaoGift()) {
            // Tuhao gifts need vip info with vip_status 0 and vip_level at least the gift's level;
            // missing info fails.
            if (UserUtils.getVipClubInfo() == null || UserUtils.getVipClubInfo().vip_status != 0 || UserUtils.getVipClubInfo().vip_level < giftModel.getTuhaoGiftLevel()) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "TuhaoGift-onSelectUserChanged"));
                return;
            }
        }
        if ((giftModel.property != null && giftModel.property.isNeedChargeGift())) {
            long currentBalance = WalletManager.getBalance(UserUtilsLite.getUid());
            // Charge gifts compare the wallet balance with the gift's charge amount; e.g. a
            // balance of 90 against an amount of 100 fails.
            if (currentBalance < giftModel.getChargeGIftAmount()) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "ChargeGift-onSelectUserChanged"));
                return;
            }
        }

        // Only gift, sun and welfare kinds can pass; any other kind disables the button. Privilege
        // gifts with a level above 0 need the user's level to reach it. Welfare gifts need free
        // uses left and a receiver whose author level the gift allows.
        if (giftModel.isGift() || giftModel.isSunGift() || giftModel.isWelfare()) {
            if (giftModel.isPrivilegeGift() && giftModel.property != null && giftModel.property.level > 0) {
                if (UserUtilsLite.getLevel() < giftModel.property.level) {
                    eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-privilege"));
                    return;
                }
            }
            if (giftModel.isWelfare()) {
                if (giftModel.getSurplusNum() <= 0) {
                    eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-welfare-1"));
                    return;
                }
                if (bottomData.receiverAuthor != null && giftModel.property != null && !giftModel.property.isWelfareAllowAuchorLevel(bottomData.receiverAuthor.authorlevel)) {
                    eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-welfare-2"));
                    return;
                }
            }
            // A PK free gift that is not ready disables the button. Otherwise repeatable gifts
            // switch the button to repeat mode and pass it the burst gift, not the selected gift.
            if (!giftModel.canSendPKFreeGift()) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "selectGift-canSendPKFreeGift", false));
                return;
            } else {
                boolean isRepeatGift = giftModel.isSupportRepeatSendGift();
                sendButton.setRepeatMode(isRepeatGift);
                if (isRepeatGift) {
                    sendButton.setRepeatGift(bottomData.burstsBean.giftBean);
                }
                if (selectUser != null) {
                    sendButton.setSendEnabled(true);
                }
            }
        } else {
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "selectGift-canSendPKFreeGift", false));
            return;
        }
    }

    /**
     * Returns true only when the activity is finishing. Otherwise, if the sent gift is still the
     * selected one and a receiver is present where one is needed, the button is set from the
     * gift's PK free-gift state.
     */
    private boolean checkSendBlocked(GiftModel giftModel) {
        if (isActivityFinishing()) {
            return true;
        }
        if (sendButton != null && bottomData.selectedGift != null) {
            if (TextUtils.equals(giftModel.giftid, bottomData.selectedGift.giftid) && !isPkReceiverMissing()) {
                sendButton.setSendEnabled(bottomData.selectedGift.canSendPKFreeGift());
            }
        }
        return false;
    }

    /**
     * Posts queue tips for the sent gift and applies the server's wait times. For non-repeatable
     * gifts it then schedules the panel to hide and starts the cooldown. The tips flag is false
     * when custom is 1, and the custom-repeat flag is set whenever a customRepeat key is present.
     */
    private void performGiftAnim(int platform, ChatGift chatGift, GiftModel giftModel, JSONObject data, JSONObject custom) {
        if (eventSubject != null) {
            int subType = 0;
            boolean isCustomRepeatGift = false;
            if (custom != null) {
                try {
                    subType = custom.optInt("custom");
                    isCustomRepeatGift = custom.has("customRepeat");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            WrapperSendGiftQueueTipsData queueTipsData = new WrapperSendGiftQueueTipsData(giftModel, chatGift, subType != 1, isCustomRepeatGift);
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SEND_GIFT_SUCCESS_QUEUE_TIPS, "performGiftAnim", queueTipsData));
        }
        //在请求返回以后，解析 wait_time & repeat_wait_time
        parseWaitTime(giftModel, data);
        if (!giftModel.isSupportRepeatSendGift()) {
            // Labal gifts keep the panel open after sending.
            if (bottomData.giftViewShowed && !giftModel.isLabalGift()) {
                if (eventSubject != null) {
                    eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW_DELAY, "performGiftAnim"));
                }
            }
            if (giftModel.isGift() || giftModel.isSunGift()) {
                startRepeatCooldown();
            }
        }
    }

    /**
     * The new instance drops every value set on the old one, including platform, feed id and
     * receiver, until the events that set them arrive again.
     */
    private void resetBottomData() {
        bottomData = new GiftBottomData();
    }

    /**
     * Clears the multi-PK receiver and selection, posts the cleared state, resets the send button,
     * and posts the selected gift again through notifyQuanMaiExp.
     */
    private void onMultiPkAuthorClear(AuchorBean selectUser, MultipkGiftAuthorSelectData selectData) {

        setReceiverAuthor(null);
        bottomData.multipkSelectData = null;
        GiftModel giftModel = bottomData.selectedGift;
        if (eventSubject != null) {
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_UPDATE_SELECT_USER, "multipkGiftAuthorListener", null));
            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_CLEAR_SELECT_USER, "multipkGiftAuthorListener", selectUser));
            if (giftModel != null && giftModel.isVirtualGift()) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "multipkGiftAuthorListener", false));
            }
        }
        resetSendSelection();
        notifyQuanMaiExp();
    }

    /**
     * Replaces pkSelectData instead of setting it to null, so readers still get an object but lose
     * any pkInfo and pkInfoBean set on the old one.
     */
    private void resetPkSelectData() {
        bottomData.pkSelectData = new PkGiftAuthorSelectData();
    }

    /**
     * Plain single-receiver send. A null from buildRepeatSendJson means the tap was throttled, and
     * nothing is sent. The pay mode is 909 when payWithBeike is set, otherwise the current payment
     * method.
     */
    private void sendGiftWithPayment(GiftCustomRepeatBean customRepeatBean) {
        JSONObject data = buildRepeatSendJson(customRepeatBean);
        if (data == null) {
            return;
        }
        sendManager.sendNormalGift(bottomData.burstsBean.giftBean, bottomData.platform, bottomData.receiverAuthor, bottomData.feedId, data,
                bottomData.payWithBeike ? 909 : PaymentMethod.getCurrentMethod(), bottomData.tjdot, false,
                bottomData.rewardExtra);
    }

    /**
     * Same as sendGiftWithPayment but also passes proomSelectData, so one request covers the
     * selected seats.
     */
    private void sendProomGift(GiftCustomRepeatBean customRepeatBean) {
        JSONObject data = buildRepeatSendJson(customRepeatBean);
        if (data == null) {
            return;
        }
        sendManager.sendProomNormalGift(bottomData.burstsBean.giftBean, bottomData.platform, bottomData.receiverAuthor, bottomData.proomSelectData, bottomData.feedId, data,
                bottomData.payWithBeike ? 909 : PaymentMethod.getCurrentMethod(), bottomData.tjdot, false,
                bottomData.rewardExtra);
    }

    /**
     * Sends the pending message-platform batch and clears it; nothing happens when no batch is
     * queued. The batch gets a fresh repeat id and repeatNum equal to its count, e.g. 3 queued
     * taps send repeatNum 3 with three times the gift amount.
     */
    private void sendQueuedRepeatGift() {
        if (queuedRepeatBean != null) {
            JSONObject data = buildCustomRepeatJson(queuedRepeatBean);
            if (data == null) {
                return;
            }
            sendManager.sendPrivateMessageGift(bottomData.burstsBean.giftBean, bottomData.getPlatformKey(), data, (int) queuedRepeatBean.amount);
            queuedRepeatBean = null;
        }
    }

    /**
     * Sources 226 to 229 and 697 show the noble balance passed in; any other source shows 0 in
     * that slot.
     */
    private void refreshPayBalance(long noblerechargeBalance) {
        switch (bottomData.source) {
            case 226:
            case 227:
            case 228:
            case 229:
            case 697:
                payBeanView.updateNobleAccount(noblerechargeBalance);
                break;
            default:
                payBeanView.updateNobleAccount(0);
        }
    }

    /**
     * Stores the receiver and posts it as SET_RECEIVER_GIFT_AUTHOR, which this view also handles
     * by storing the same value again.
     */
    private void setReceiverAuthor(AuchorBean receiverAuthor) {
        bottomData.receiverAuthor = receiverAuthor;
        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "setReceiverGiftAuchor", receiverAuthor));
    }

    private void setPayBeanTipsVisible(boolean isVisible) {
        if (payBeanView != null) {
            payBeanView.setStoreIndicatorVisible(isVisible);
        }
    }

    /**
     * Collapses both burst views, zeroes the repeat count and shows the send button again, so the
     * next tap starts a new burst.
     */
    private void hideRepeatViews() {
        burstView.setVisibility(View.GONE);
        burstViewV2.setVisibility(View.GONE);
        bottomData.burstsBean.repeatCount = 0;
        burstViewV2.release();
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ends an open repeat window at once. timerCancelled is set before onFinish is called
     * directly. onFinish therefore still reports the burst and sends the queue, but it skips the
     * wait-time countdown and clears the flag itself. cancel then stops the real timer, so its own
     * onFinish does not follow.
     */
    private void cancelRepeatTimer() {
        if (repeatTimer != null) {
            bottomData.timerCancelled = true;
            repeatTimer.onFinish();
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    /**
     * Category type 2 switches the pay view to its Beike tab; any other type switches that tab
     * off.
     */
    private void setPayCategory(int categroyType) {
        payBeanView.setBeikeTab(categroyType == 2);
    }


    /**
     * Posts the current selection again. A custom repeat choice on the button posts
     * SELECTED_CUSTOM_REPEAT_GIFT with the gift; otherwise SELECTED_GIFT is posted. Nothing is
     * posted without a selected gift or a subject.
     */
    private void notifyQuanMaiExp() {
        GiftCustomRepeatBean customRepeatBean = sendButton.getSelectedCustomRepeat();
        GiftModel giftBean = bottomData.selectedGift;
        if (giftBean != null && eventSubject != null) {
            if (customRepeatBean != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_CUSTOM_REPEAT_GIFT, "updateQuanMaiExp",
                        new WrapperGiftCustomRepeatData(customRepeatBean, giftBean)));
            } else {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_GIFT, "updateQuanMaiExp", giftBean));
            }
        }
    }

    /**
     * Multi-PK send. The repeat JSON is built first, so repeat counters and the timer advance even
     * when the selection check below returns without sending.
     */
    private void sendMultipkCustomGift(GiftCustomRepeatBean customRepeatBean) {
        JSONObject data = buildRepeatSendJson(customRepeatBean);
        if (data == null) {
            return;
        }
        if (bottomData.multipkSelectData == null || !bottomData.multipkSelectData.hasMembers() || !bottomData.multipkSelectData.hasAuthor()) {
            return;
        }
        // A ready PK free gift is used up on send. Its progress is reset, and the button is set
        // from the new state.
        if (bottomData.burstsBean.giftBean.canSendPKFreeGift()) {
            bottomData.burstsBean.giftBean.resetPKFreeProgress();
            sendButton.setSendEnabled(bottomData.burstsBean.giftBean.canSendPKFreeGift());
        }
        MultipkGiftAuthorSelectData selectData = bottomData.multipkSelectData.clone();
        boolean isDelegated = selectData.isDelegated();
        // Delegated selections send to the tag; others send to the single selected uid.
        String choiceUid = isDelegated ? selectData.getTag() : selectData.getUid();
        sendManager.sendMultiPkGift(bottomData.burstsBean.giftBean, bottomData.platform, bottomData.feedId, data, isDelegated, choiceUid, selectData, bottomData.payWithBeike ? 909 : PaymentMethod.getCurrentMethod(), bottomData.tjdot, false,
                bottomData.rewardExtra);
    }

    /**
     * PK send. It needs pkSelectData with a pkInfoBean whose pkid is non-empty, which SET_PK_DATA
     * supplies.
     */
    private void sendPkCustomGift(GiftCustomRepeatBean customRepeatBean) {
        JSONObject data = buildRepeatSendJson(customRepeatBean);
        if (data == null) {
            return;
        }
        if (bottomData.pkSelectData == null || bottomData.pkSelectData.pkInfoBean == null || TextUtils.isEmpty(bottomData.pkSelectData.pkInfoBean.getPkid())) {
            return;
        }
        if (bottomData.burstsBean.giftBean.canSendPKFreeGift()) {
            // Free-gift progress is reset only while isPking; outside a PK the gift is sent
            // without touching it.
            if (bottomData.isPking) {
                bottomData.burstsBean.giftBean.resetPKFreeProgress();
                sendButton.setSendEnabled(bottomData.burstsBean.giftBean.canSendPKFreeGift());
            }
        }
        sendManager.sendPkGift(bottomData.burstsBean.giftBean, bottomData.platform, bottomData.feedId, data,
                bottomData.pkSelectData.pkInfoBean.getPkid(), bottomData.liveAuthor, bottomData.pkSelectData.pkInfoBean,
                bottomData.isPkOwner(), bottomData.pkSelectData.pkInfoBean.getSponsor(),
                bottomData.payWithBeike ? 909 : PaymentMethod.getCurrentMethod(), bottomData.tjdot, false,
                bottomData.rewardExtra);
    }

    /**
     * Video send passes the JSON as a string, an empty public message payload and the stored feed.
     */
    private void sendVideoCustomGift(GiftCustomRepeatBean customRepeatBean) {
        JSONObject data = buildRepeatSendJson(customRepeatBean);
        if (data == null) {
            return;
        }
        sendManager.sendVideoGift(bottomData.burstsBean.giftBean, bottomData.platform, bottomData.receiverAuthor, bottomData.feedId, data.toString(), "", bottomData.feed);
    }

    /**
     * Opens or restarts the repeat window. With false the method does nothing, so those sends show
     * no burst controls. With true, any running timer is cancelled without running its onFinish,
     * so the burst id and count carry into the new window. The new timer counts down
     * getRepeatIntervalMs in 100 ms ticks.
     */
    private void startRepeatTimer(boolean isRepeatGiftSent) {
        if (isRepeatGiftSent) {
            if (repeatTimer != null) {
                repeatTimer.cancel();
            }
            final long interval = getRepeatIntervalMs();
            repeatTimer = new CountDownTimer(interval, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (isHorizontalPlatform()) {
                        burstView.setVisibility(VISIBLE);
                        // Shows tenths of a second rounded down, e.g. 4370 ms left shows 43.
                        burstView.setSubtitle(millisUntilFinished / 100 + "");
                    } else {
                        // The V2 bubble takes the remaining milliseconds as an int.
                        burstViewV2.animateBubble(Long.valueOf(millisUntilFinished).intValue());
                    }
                }

                @Override
                public void onFinish() {
                    if (sendManager != null) {
                        // A burst is reported only when it has an id and repeatCallbackDone does
                        // not hold that id yet.
                        if (!TextUtils.isEmpty(currentRepeatId)) {
                            LivingLog.logDebug("devuser", "handleRepeatSendRequestResult onFinish end");
                            LogManager.getInstance().i("SendRepeatGiftMessage", "handleRepeatSendRequestResult onFinish end");
                            //防止重复上报
                            if (!sendManager.repeatCallbackDone.containsKey(currentRepeatId)) {
                                sendManager.repeatCallbackDone.put(currentRepeatId, true);
                                sendManager.reportRepeatGiftToServer(currentRepeatId);
                            }
                        }
                    }
                    //隐藏连发按钮，显示发送按钮
                    burstView.setVisibility(GONE);
                    burstViewV2.setVisibility(GONE);
                    sendButton.setVisibility(VISIBLE);
                    // 如果手动取消了倒计时，此次倒计时不显示，下一次正常显示
                    if (bottomData.timerCancelled) {
                        bottomData.timerCancelled = false;
                    } else if (bottomData.waitTime > 0 && bottomData.countDownSeconds == 0) {
                        // The wait-time cooldown starts here only when none is already counting
                        // (countDownSeconds is 0); e.g. waitTime 3 gives a send button disabled
                        // for 3 seconds.
                        bottomData.countDownSeconds = bottomData.waitTime;
                        if (bottomData.waitTime > 0 && handler != null) {
                            handler.removeMessages(GIFT_COUNT_DOWN_LAUNCH);
                            handler.sendEmptyMessage(GIFT_COUNT_DOWN_LAUNCH);
                        }
                    }

                    // A burst that reached at least one repeat is marked finished, so
                    // buildRepeatSendJson makes a new repeat id on the next tap, however soon it
                    // comes.
                    if (bottomData.burstsBean.giftBean != null) {
                        if (bottomData.burstsBean.repeatCount >= 1) {
                            bottomData.burstsBean.repeatCount = 0;
                            burstViewV2.release();
                            bottomData.burstsBean.hadFinish = true;
                        }
                    }
                    // Any message-platform batch gathered during the window is sent when the
                    // window closes.
                    sendQueuedRepeatGift();
                }
            };
            // The window's first frame is drawn before start. Platform 4 shows 50 for a 5000 ms
            // window; other platforms animate the bubble and post the icon flight and burst reset
            // messages.
            if (isHorizontalPlatform()) {
                burstView.setVisibility(VISIBLE);
                burstView.setSubtitle("" + getRepeatIntervalMs() / 100);
            } else {
                burstViewV2.setVisibility(VISIBLE);
                burstViewV2.animateBubble(getRepeatIntervalMs());
                handler.sendEmptyMessage(GIFT_COUNT_DOWN_VOTE_HEAD);
                handler.sendEmptyMessage(GIFT_COUNT_DOWN_VOTE_BODY);
            }
            // INVISIBLE, not GONE, so the send button keeps its layout space while the burst
            // controls show.
            sendButton.setVisibility(INVISIBLE);
            repeatTimer.start();
        }
    }

    /**
     * Builds the repeat fields of a send request and advances the burst state. It returns null
     * when a tap comes faster than repeatWaitTime, and callers then send nothing. Non-repeatable
     * gifts get only proomid and virtualimage.
     */
    private JSONObject buildRepeatSendJson(GiftCustomRepeatBean repeatBean) {
        JSONObject json = new JSONObject();
        try {
            if (bottomData.burstsBean.giftBean.isSupportRepeatSendGift()) {
                // A custom batch of more than one gets its own repeat id with repeatNum 1 and
                // sends its description in customRepeat; startRepeatTimer(false) opens no window.
                if (repeatBean != null && repeatBean.number > 1L) {
                    LogManager.getInstance().i("giftviewSendclick", "发送固定连发礼物-----repeatBean.number=" + repeatBean.number);
                    bottomData.burstsBean.repeatCount = 1;
                    bottomData.burstsBean.repeatId = generateRepeatId(bottomData.getPlatformKey(), bottomData.feedId);
                    repeatSendCount = 0;
                    json.put("repeatId", bottomData.burstsBean.repeatId);
                    json.put("repeatNum", bottomData.burstsBean.repeatCount);
                    json.put("customRepeat", repeatBean.toJsonObject());
                    EventAgentWrapper.giftRepeatSend(BaseApplication.getContext(), repeatBean.type, repeatBean.number);
                    startRepeatTimer(false);
                } else {
                    // Plain repeat tap. The step is addRepeatNum from a long press, or 1 when none
                    // is pending.
                    long currentTimeMillis = System.currentTimeMillis();
                    long sendInterval = currentTimeMillis - bottomData.burstsBean.lastSendTime;
                    int addRepeatNum = bottomData.burstsBean.addRepeatNum;
                    if (addRepeatNum <= 0) {
                        addRepeatNum = 1;
                    }
                    // Example with a 5000 ms window, count 4 and step 1: a tap 1200 ms after the
                    // last keeps the id and makes 5. A tap after 6000 ms, a PK free gift or a
                    // finished burst starts again at the step with a new id.
                    if (sendInterval <= getRepeatIntervalMs() && !bottomData.burstsBean.giftBean.isPKFreeGift() && !bottomData.burstsBean.hadFinish) {
                        bottomData.burstsBean.repeatCount += addRepeatNum;
                        repeatSendCount++;
                    } else {
                        bottomData.burstsBean.repeatCount = addRepeatNum;
                        bottomData.burstsBean.hadFinish = false;
                        bottomData.burstsBean.repeatId = generateRepeatId(bottomData.getPlatformKey(), bottomData.feedId);
                        repeatSendCount = 0;
                    }
                    LogManager.getInstance().i("giftviewSendclick", "发送连发礼物-----repeatBean.number=" + bottomData.burstsBean.repeatCount);
                    currentRepeatId = bottomData.burstsBean.repeatId;
                    json.put("repeatId", currentRepeatId);
                    json.put("repeatNum", bottomData.burstsBean.repeatCount);
                    JSONObject keepRepeat = new JSONObject();
                    keepRepeat.put("number", addRepeatNum);
                    json.put("keepRepeat", keepRepeat);
                    // The window opens only when the step is within the pay mode's maximum repeat
                    // count and the gift is neither a PK free gift nor sent on a video platform;
                    // e.g. a long-press step of 30 with a maximum of 20 sends without a window.
                    int payMode = bottomData.payWithBeike ? 909 : PaymentMethod.getCurrentMethod();
                    if (!bottomData.burstsBean.giftBean.isPKFreeGift() && !GiftBaseCache.isVideoType(bottomData.platform)) {
                        if (bottomData.getMaxRepeatCount(payMode) < addRepeatNum) {
                            startRepeatTimer(false);
                        } else {
                            startRepeatTimer(true);
                        }
                    } else {
                        startRepeatTimer(false);
                    }
                    // The pending long-press step is used only once.
                    bottomData.burstsBean.addRepeatNum = 0;
                    //如果过快
                    if (sendInterval < (long) (bottomData.repeatWaitTime * 1000.0f)) {
                        LogManager.getInstance().i("giftviewSendclick", "发送连发礼物太快，延时策略执行");
                        // Throttle example: repeatWaitTime 0.5 gives 500 ms, so a tap 300 ms after
                        // the last returns null and rolls the count back by one, never below 1.
                        // lastSendTime is not moved, so the next tap is measured from the last one
                        // that was sent. The window was already restarted above.
                        if (repeatSendCount % 20 == 1) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.abo));
                        }
                        if (bottomData.burstsBean.repeatCount > 1) {
                            bottomData.burstsBean.repeatCount--;
                        }
                        return null;
                    }
                    // Only a tap that passes the throttle moves lastSendTime.
                    bottomData.burstsBean.lastSendTime = System.currentTimeMillis();
                }
            }
            // Added for every gift kind, repeatable or not.
            if (!TextUtils.isEmpty(bottomData.proomId)) {
                json.put("proomid", bottomData.proomId);
            }
            GiftModel selectedGift = bottomData.selectedGift;
            if (selectedGift != null && selectedGift.isVirtualGift() && !TextUtils.isEmpty(bottomData.virtualImage)) {
                json.put("virtualimage", bottomData.virtualImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Request fields for a message-platform batch: repeatNum is the batch count, custom is 1, and
     * the batch description goes in customRepeat. A null bean or a non-repeatable gift yields an
     * empty object, which is still sent.
     */
    private JSONObject buildCustomRepeatJson(GiftCustomRepeatBean repeatBean) {
        JSONObject json = new JSONObject();
        try {
            if (bottomData.burstsBean.giftBean.isSupportRepeatSendGift() && repeatBean != null) {
                bottomData.burstsBean.repeatCount = (int) repeatBean.number;
                bottomData.burstsBean.repeatId = generateRepeatId(bottomData.getPlatformKey(), bottomData.feedId);
                repeatSendCount = 0;
                json.put("repeatId", bottomData.burstsBean.repeatId);
                json.put("repeatNum", bottomData.burstsBean.repeatCount);
                json.put("custom", 1);
                json.put("customRepeat", repeatBean.toJsonObject());
                EventAgentWrapper.giftRepeatSend(BaseApplication.getContext(), repeatBean.type, repeatBean.number);
                startRepeatTimer(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Shared send path for the send button, both burst views and the resend dialog. Checks run in
     * order: all-seat virtual gift; feed id and PK free-gift readiness off platform 4; a burst
     * gift present; virtual image; privilege level; then balance for the chosen payment method.
     * The first failing check shows its message and returns. A passing tap is sent by platform.
     */
    void clickSendGift(GiftCustomRepeatBean customRepeatBean) {
        LogManager.getInstance().i("giftsend", "GiftBottomView---clickSendGiftEvent--CurrentPaymentMethod：" + PaymentMethod.getCurrentMethod());
        GiftModel selectedGift = bottomData.selectedGift;
        if (selectedGift != null && selectedGift.isVirtualGift() && bottomData.isAllSeatSelected()) {
            ToastUtils.showToast(getContext(), "该礼物暂不支持全麦打赏");
            return;
        }
        if (bottomData.platform != 4) {
            if (TextUtils.isEmpty(bottomData.feedId)) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.aa3));
                return;
            }
            GiftBurstsBean burstsBean = bottomData.burstsBean;
            if (burstsBean != null) {
                GiftModel giftBean = burstsBean.giftBean;
                // A PK free gift that is not ready stops the tap without a message.
                if (giftBean != null && !giftBean.canSendPKFreeGift()) {
                    return;
                }
            }
        }
        if (bottomData.burstsBean != null && bottomData.burstsBean.giftBean != null && bottomData.platform != 4) {
            GiftBaseCache cache = GiftManagerCache.getInstance();
            // The parent gift is recorded as recent before the remaining checks, so a tap later
            // refused for balance still counts.
            cache.addRecentGift(bottomData.platform, bottomData.burstsBean.giftBean.getParentGiftModel());
        }
        // A burst needs the gift id set by initBurstBean; without one the tap falls through to the
        // final toast.
        if (bottomData.burstsBean == null || !TextUtils.isEmpty(bottomData.burstsBean.giftid)) {
            if (bottomData.burstsBean.giftBean != null) {
                GiftModel virtualGift = bottomData.selectedGift;
                if (virtualGift != null && virtualGift.isVirtualGift()) {
                    if (bottomData.selectedGift.property != null) {
                        // Platform 4 takes the image from the hall's current info. With no hall
                        // info and no stored virtual bean it shows a toast, requests hall data and
                        // stops. With a stored bean but no hall info it sends with whatever
                        // virtualImage was stored before.
                        if (GiftViewPlatFromState.currentPlatform == 4) {
                            if (VirtualHallDataManager.getInstance().getHallInfo() != null
                                    && VirtualHallDataManager.getInstance().getHallInfo().getCurrent() != null) {
                                bottomData.virtualImage = VirtualGiftManager.getInstance()
                                        .getMineImage(VirtualHallDataManager.getInstance().getHallInfo().getCurrent(), VirtualCommonManager.getInstance().getCommonBean());
                            } else if (bottomData.virtualBean == null) {
                                ToastUtils.showToast(AppEnvLite.getContext(), "形象获取失败,强稍后");
                                VirtualHallDataManager.getInstance().requestHallData(null);
                                return;
                            }
                        } else {
                            if (bottomData.virtualBean == null) {
                                ToastUtils.showToast(AppEnvLite.getContext(), "形象获取失败");
                                return;
                            }
                            bottomData.virtualImage = VirtualGiftManager.getInstance().getMineImage(bottomData.virtualBean, VirtualCommonManager.getInstance().getCommonBean());
                        }
                    }
                }
                // Repeats the privilege check from updateSendButtonState, here with a toast naming
                // the needed level, e.g. level 20 against user level 12.
                if (bottomData.burstsBean != null && bottomData.burstsBean.giftBean.isPrivilegeGift()) {
                    GiftPropertyModel property = bottomData.burstsBean.giftBean.property;
                    if (property != null && property.level > 0 && UserUtilsLite.getLevel() < bottomData.burstsBean.giftBean.property.level) {
                        ToastUtils.showToast(BaseApplication.getContext(),
                                String.format("该礼物为特权礼物，需要%d级以上才能送哦",
                                        Integer.valueOf(bottomData.burstsBean.giftBean.property.level)));
                        return;
                    }
                }
                if (eventSubject != null) {
                    eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.POPUP_TIPS_SEND_GIFT, "clickSendGiftEvent", true));
                }
                // Saved before the balance checks, so the resend dialog can repeat this choice
                // even when this attempt fails.
                lastCustomRepeatBean = customRepeatBean;
                BuffGiftManager buffManager = BuffGiftManager.getInstance();
                if (bottomData.burstsBean != null) {
                    if (bottomData.burstsBean.giftBean.isGift()) {
                        // Cost check: tempPay is the price, scaled by a price buff when one
                        // applies, times the batch size for repeatable gifts. Example: price 100
                        // with buff 0.8 gives ceil(80.0) = 80, and a batch of 10 makes 800, which
                        // fails against a balance of 500.
                        if (BuffGiftManager.needsBuff(bottomData.platform, bottomData.burstsBean.giftBean)) {
                            bottomData.burstsBean.giftBean.tempPay = bottomData.burstsBean.giftBean.getPrice();
                        } else {
                            bottomData.burstsBean.giftBean.tempPay = buffManager.hasItem("price")
                                    ? (long) Math.ceil(bottomData.burstsBean.giftBean.getPrice() * buffManager.getBuffValue("price"))
                                    : bottomData.burstsBean.giftBean.getPrice();
                        }
                        if (customRepeatBean != null && customRepeatBean.number > 0L && bottomData.burstsBean.giftBean.isSupportRepeatSendGift()) {
                            bottomData.burstsBean.giftBean.tempPay *= customRepeatBean.number;
                        }
                        LogManager.getInstance().i("giftsend",
                                "gift:" + bottomData.burstsBean.giftBean.giftname + ",tempPay：" + bottomData.burstsBean.giftBean.tempPay);
                        // The balance compared depends on the pay route, checked in order: Beike
                        // tab, voucher, acacia, then the main balance. A negative balance always
                        // counts as too low.
                        if (bottomData.payWithBeike) {
                            boolean noEnoughBeiKe = payBeanView.getBeikeBalance() < 0L
                                    || bottomData.burstsBean.giftBean.tempPay > payBeanView.getBeikeBalance();
                            LogManager.getInstance().i("giftsend", "beike getTempBalanceBeiKe:" + payBeanView.getBeikeBalance());
                            if (noEnoughBeiKe) {
                                ToastUtils.showCenterToast(AppEnvLite.getContext(), StringUtils.getString(R.string.a_9));
                                LogManager.getInstance().i("giftsend",
                                        "贝壳 gift send preview result tempPay = " + bottomData.burstsBean.giftBean.tempPay
                                                + " - tempBalanceBeiKe=" + payBeanView.getBeikeBalance());
                                hideRepeatViews();
                                return;
                            }
                        } else if (PaymentMethod.isVoucherPay()) {
                            boolean noEnoughVoucher = payBeanView.getNobelBeanBalance() < 0L
                                    || bottomData.burstsBean.giftBean.tempPay > payBeanView.getNobelBeanBalance();
                            LogManager.getInstance().i("giftsend", "Voucher tempBalanceBraleFenVoucher:" + payBeanView.getNobelBeanBalance());
                            if (noEnoughVoucher) {
                                if (sendManager != null) {
                                    sendManager.showNoEnoughVoucherDialog(getContext());
                                    hideRepeatViews();
                                    return;
                                }
                            }
                        } else if (PaymentMethod.isAcaciaPay()) {
                            boolean noEnoughAcacia = payBeanView.getCoinBalance() < 0L
                                    || bottomData.burstsBean.giftBean.tempPay > payBeanView.getCoinBalance();
                            if (noEnoughAcacia && sendManager != null) {
                                ToastUtils.showCenterToast(AppEnvLite.getContext(), "相思豆余额不足，请切换快呀豆进行消费");
                                hideRepeatViews();
                                return;
                            }
                        } else if (payBeanView.getBralefenBalance() < 0L || bottomData.burstsBean.giftBean.tempPay > payBeanView.getBralefenBalance()) {
                            LogManager.getInstance().i("giftsend", "huajiaodou tempBalance=" + payBeanView.getBralefenBalance());
                            if (sendManager != null) {
                                sendManager.showNoEnoughDialogWithLandscape(getContext(), R.string.aab, true);
                                hideRepeatViews();
                            }
                            return;
                        }
                    } else if (bottomData.burstsBean.giftBean.isSunGift()) {
                        // Sun gifts take no buff, and a batch multiplies the price whether or not
                        // the gift supports repeats.
                        bottomData.burstsBean.giftBean.tempPay = bottomData.burstsBean.giftBean.getPrice();
                        if (customRepeatBean != null && customRepeatBean.number > 0L) {
                            bottomData.burstsBean.giftBean.tempPay = bottomData.burstsBean.giftBean.getPrice() * customRepeatBean.number;
                        }
                        if (payBeanView.getBralefenBalance() < 0L || bottomData.burstsBean.giftBean.tempPay > payBeanView.getBralefenBalance()) {
                            if (sendManager != null) {
                                sendManager.showNoEnoughBalanceDialog(getContext());
                            }
                            return;
                        }
                    }
                    // Cancels any pending delayed hide, so the panel stays open while this send
                    // goes out.
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.REMOVE_DELAY_HIDE_GIFT_VIEW,
                                "GiftBottomView---clickSendGiftEvent--发送礼物之后"));
                    }
                    // Routing order: multi-member comes before the platform type, and PK comes
                    // before message. On the remaining platforms, only gifts where isGift is true
                    // are sent.
                    if (bottomData.isMultiMember) {
                        sendMultipkCustomGift(customRepeatBean);
                    } else if (GiftBaseCache.isPkType(bottomData.platform)) {
                        sendPkCustomGift(customRepeatBean);
                    } else if (GiftBaseCache.isMessageType(bottomData.platform)) {
                        JSONObject data = buildRepeatSendJson(customRepeatBean);
                        if (data == null) {
                            return;
                        }
                        // Repeatable gifts with a batch of more than one are sent at once with
                        // amount 0; single taps are queued instead.
                        if (bottomData.burstsBean.giftBean.isSupportRepeatSendGift()) {
                            if (customRepeatBean != null && customRepeatBean.number > 1L) {
                                sendManager.sendPrivateMessageGift(bottomData.burstsBean.giftBean, bottomData.getPlatformKey(), data, 0L);
                            } else {
                                // On message platforms a plain tap on a repeatable gift is not
                                // sent right away. It adds one to queuedRepeatBean, which takes
                                // its other fields from the first config entry, and the queue is
                                // sent when the burst ends or the selection resets. An empty
                                // repeatConfig queues nothing.
                                List<GiftCustomRepeatBean> repeatConfig = bottomData.customRepeatConfig;
                                if (repeatConfig != null && !repeatConfig.isEmpty()) {
                                    GiftCustomRepeatBean firstRepeatBean = repeatConfig.get(0);
                                    if (queuedRepeatBean == null) {
                                        queuedRepeatBean = new GiftCustomRepeatBean();
                                        queuedRepeatBean.cloneOwner(firstRepeatBean);
                                        LivingLog.logDebug("", "" + queuedRepeatBean.number + queuedRepeatBean.amount);
                                        queuedRepeatBean.number = 1L;
                                        queuedRepeatBean.amount = bottomData.burstsBean.giftBean.amount;
                                    } else {
                                        queuedRepeatBean.number += 1L;
                                        queuedRepeatBean.amount = bottomData.burstsBean.giftBean.amount * queuedRepeatBean.number;
                                    }
                                    if (eventSubject != null) {
                                        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SEND_GIFT_SUCCESS_QUEUE_TIPS, "performGiftAnim",
                                                new WrapperSendGiftQueueTipsData(bottomData.burstsBean.giftBean, null)));
                                    }
                                    // Overdraft example: gift amount 10, balance 25. Taps queue
                                    // 10, then 20, then 30. Since 30 exceeds 25, the batch backs
                                    // off to 2 and 20, that batch is sent, a new burst begins, and
                                    // the no-balance dialog shows. A balance of 0 or less skips
                                    // this check.
                                    if (PaymentMethod.isVoucherPay()) {
                                        if (payBeanView.getNobelBeanBalance() > 0L && queuedRepeatBean.amount > payBeanView.getNobelBeanBalance() && sendManager != null) {
                                            long repeatNumber = queuedRepeatBean.number - 1L;
                                            queuedRepeatBean.number = repeatNumber;
                                            queuedRepeatBean.amount = bottomData.burstsBean.giftBean.amount * repeatNumber;
                                            if (repeatNumber > 0L) {
                                                sendQueuedRepeatGift();
                                                rebuildBurstBean();
                                            }
                                            sendManager.showNoEnoughVoucherDialog(getContext());
                                            return;
                                        }
                                    } else if (payBeanView.getBralefenBalance() > 0L && queuedRepeatBean.amount > payBeanView.getBralefenBalance()) {
                                        if (sendManager != null) {
                                            long repeatNumber = queuedRepeatBean.number - 1L;
                                            queuedRepeatBean.number = repeatNumber;
                                            queuedRepeatBean.amount = bottomData.burstsBean.giftBean.amount * repeatNumber;
                                            if (repeatNumber > 0L) {
                                                sendQueuedRepeatGift();
                                                rebuildBurstBean();
                                            }
                                            sendManager.showNoEnoughDialogWithLandscape(getContext(), R.string.aab, true);
                                        }
                                        return;
                                    }
                                }
                            }
                        } else {
                            sendManager.sendPrivateMessageGift(bottomData.burstsBean.giftBean, bottomData.getPlatformKey(), data, 0L);
                        }
                    } else if (bottomData.burstsBean.giftBean.isGift()) {
                        if (GiftBaseCache.isVideoType(bottomData.platform)) {
                            sendVideoCustomGift(customRepeatBean);
                        } else {
                            ProomGiftAuthorSelectData proomSelectData = bottomData.proomSelectData;
                            // A room selection with several seats, where the uid and seat lists
                            // are both non-empty, goes out as one room send; anything else is a
                            // plain send to receiverAuthor.
                            if (proomSelectData != null && proomSelectData.isMultiSelected() && !TextUtils.isEmpty(bottomData.proomSelectData.getSelectedUids())
                                    && !TextUtils.isEmpty(bottomData.proomSelectData.getSelectedSeats())) {
                                sendProomGift(customRepeatBean);
                            } else {
                                sendGiftWithPayment(customRepeatBean);
                            }
                        }
                    }
                }
                return;
            }
        }
        // Reached only when no burst gift is ready.
        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.ab_));
    }

    /**
     * Repeat window length: 2000 ms on message platforms, 5000 ms elsewhere.
     */
    public int getRepeatIntervalMs() {
        return GiftBaseCache.isMessageType(bottomData.platform) ? 2000 : 5000;
    }

    /**
     * Returns null when no PK selection exists.
     */
    public LinkPkGetPkInfoBean.ContextBean.PkinfoBean getSelectedPkInfo() {
        if (bottomData != null) {
            PkGiftAuthorSelectData pkSelectData = bottomData.pkSelectData;
            if (pkSelectData != null) {
                return pkSelectData.pkInfo;
            }
        }
        return null;
    }

    public int getQuanMaiCount() {
        return bottomData.getQuanMaiSize();
    }

    /**
     * Called when the panel pauses. It hides the store indicator, closes the author picker, has
     * sendManager register its wallet listener, and stops the vote surface animations.
     */
    public void pauseView() {
        setPayBeanTipsVisible(false);
        if (authorView != null) {
            authorView.dismiss();
        }
        if (sendManager != null) {
            sendManager.registerWalletListener();
        }
        if (voteTexture != null) {
            voteTexture.stopAll();
        }
    }

    public void resetPayBeanState() {
        payBeanView.resetPaymentState();
    }

    /**
     * Reads wait times from data.data. repeat_wait_time is in seconds as a float, since the
     * throttle multiplies it by 1000. wait_time is in whole seconds counted down by the cooldown.
     * Missing keys and negative values keep the previous values.
     */
    void parseWaitTime(GiftModel giftModel, JSONObject data) {
        if (giftModel == null || data == null) {
            return;
        }
        JSONObject dataObj = data.optJSONObject("data");
        if (dataObj == null) {
            return;
        }
        if (dataObj.has("repeat_wait_time")) {
            float repeat_wait_time = (float) dataObj.optDouble("repeat_wait_time", 0d);
            if (repeat_wait_time >= 0) {
                bottomData.repeatWaitTime = repeat_wait_time;
            }
        }
        if (dataObj.has("wait_time")) {
            int wait_time = dataObj.optInt("wait_time", 0);
            if (wait_time >= 0) {
                bottomData.waitTime = wait_time;
            }
        }
    }

    /**
     * Starts the send cooldown from waitTime. LAUNCH is removed first so only one countdown chain
     * runs; a waitTime of 0 leaves the button untouched.
     */
    void startRepeatCooldown() {
        bottomData.countDownSeconds = bottomData.waitTime;
        if (bottomData.countDownSeconds > 0) {
            handler.removeMessages(GIFT_COUNT_DOWN_LAUNCH);
            handler.sendEmptyMessage(GIFT_COUNT_DOWN_LAUNCH);
        }
    }

    /**
     * Call once after construction and before any selection. sendManager, the repeat gift manager,
     * the V2 burst view and the send button all get the subject, and this view registers as an
     * observer. Several paths call eventSubject without a null check.
     */
    public void bindEventSubject(GiftEventSubject subject) {
        this.eventSubject = subject;
        sendManager.setEventSubject(subject);
        repeatGiftManager.subscribe(this.eventSubject);
        burstViewV2.setLongClickSubject(eventSubject);
        eventSubject.addObserver(this);
        sendButton.setEventSubject(eventSubject);
    }

    /**
     * Releases the author picker, sendManager and the vote surface.
     */
    public void release() {
        if (authorView != null) {
            authorView.release();
        }
        if (sendManager != null) {
            sendManager.release();
        }
        if (voteTexture != null) {
            voteTexture.release();
        }
    }

    /**
     * Starts a new burst for the selected gift; used after a message batch is sent because the
     * balance ran short.
     */
    void rebuildBurstBean() {
        initBurstBean(bottomData.selectedGift);
    }

    /**
     * Closes the repeat window, resets the selection in bottomData, disables the send button and
     * sends any queued batch. Callers that want the button enabled again run updateSendButtonState
     * afterwards.
     */
    void resetSendSelection() {
        cancelRepeatTimer();
        bottomData.resetSelection();
        sendButton.setSendEnabled(false);
        sendQueuedRepeatGift();
    }

    /**
     * Applies events from the shared subject. Most cases copy event data into bottomData only
     * after a type check, so data of the wrong type is ignored. A few cases drive the pay view,
     * the send button, the timers or the burst view.
     */
    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case GIFT_VIEW_SHOWED:
                bottomData.giftViewShowed = true;
                break;
            case GIFT_VIEW_DISMISSED:
                bottomData.giftViewShowed = false;
                break;
            case SELECTED_GIFT:
                if (event.data instanceof GiftModel) {
                    bottomData.selectedGift = (GiftModel) event.data;
                }
                break;
            case UNSELECT_GIFT:
                bottomData.selectedGift = null;
                break;
            // Failed checks in updateSendButtonState post this event too, so they end in
            // resetSendSelection here.
            case RESET_SEND_BUTTON:
                resetSendSelection();
                break;
            case CHANGE_SAY_HELLO:
                sendButton.showSayHello();
                bottomData.sayHello = true;
                break;
            case SWITCH_PLATFORM:
                if (event.data instanceof Integer) {
                    bottomData.platform = (int) event.data;
                }
                break;
            // Author picker modes: multi-member 3, PK 1, room 2, anything else 0. SET_MULTIMEMBER
            // and SWITCH_PLATFORM must arrive first for the mode to match.
            case SWITCH_AUTHOR_TYPE:
                if (authorView != null) {
                    if (bottomData.isMultiMember) {
                        authorView.setMode(3);
                    } else if (GiftBaseCache.isPkType(bottomData.platform)) {
                        authorView.setMode(1);
                    } else if (GiftBaseCache.isRoomType(bottomData.platform)) {
                        authorView.setMode(2);
                    } else {
                        authorView.setMode(0);
                    }
                }
                break;
            case SET_MULTIMEMBER:
                bottomData.isMultiMember = (boolean) event.data;
                break;
            case SET_REWARD_EXTRA:
                bottomData.rewardExtra = (String) event.data;
                break;
            case SET_SOURCE:
                if (event.data instanceof Integer) {
                    bottomData.source = (int) event.data;
                    if (payBeanView != null) {
                        payBeanView.setStyleCode(bottomData.source);
                    }
                }
                break;
            case SET_LANDSCAPE:
                if (event.data instanceof Boolean) {
                    bottomData.isLandscape = (boolean) event.data;
                    payBeanView.refreshBalanceText(bottomData.isLandscape);
                }
                break;
            case SET_VIDEO_LAND:
                if (event.data instanceof Boolean) {
                    bottomData.isVideoLand = (boolean) event.data;
                }
                break;
            // Null clears the receiver; any other data that is not an author leaves it as it was.
            case SET_RECEIVER_GIFT_AUTHOR:
                if (event.data == null) {
                    bottomData.receiverAuthor = null;
                }
                if (event.data instanceof AuchorBean) {
                    bottomData.receiverAuthor = (AuchorBean) event.data;
                }
                break;
            case SET_FEED_ID:
                if (event.data instanceof String) {
                    bottomData.feedId = (String) event.data;
                }
                break;
            case SET_FEED_INFO:
                if (event.data == null) {
                    bottomData.feed = null;
                }
                if (event.data instanceof BaseFocusFeed) {
                    bottomData.feed = (BaseFocusFeed) event.data;
                }
                break;
            case SET_SUPPORT_3D_GIFT:
                if (event.data instanceof Boolean) {
                    bottomData.support3DGift = (boolean) event.data;
                }
                break;
            case SET_SUPPORT_VIRTUAL_GIFT:
                if (event.data instanceof Boolean) {
                    bottomData.supportVirtualGift = (boolean) event.data;
                }
                break;
            case SET_LIVE_AUTHOR:
                if (event.data == null) {
                    bottomData.liveAuthor = null;
                }
                if (event.data instanceof AuchorBean) {
                    bottomData.liveAuthor = (AuchorBean) event.data;
                }
                break;
            case SET_TJDOT:
                if (event.data instanceof String) {
                    bottomData.tjdot = (String) event.data;
                }
                break;
            // Reloads the wallet in the background, copies the cached wallet balance into
            // bottomData, and asks sendManager to refresh balances.
            case UPDATE_ACCOUNT:
                payBeanView.loadWalletInBackground();
                bottomData.walletBalance = WalletManager.getWalletBalance(UserUtilsLite.getUid());
                sendManager.refreshBalances();
                break;
            case BOTTOM_SWITCH_PAY_ICON_VISIBLE:
                if (payBeanView == null) {
                    return;
                }
                if (event.data instanceof Integer) {
                    payBeanView.setArrowVisibility((Integer) event.data);
                }
                break;
            case BOTTOM_ACTIVITY_ICON_VISIBLE:
                if (payBeanView == null) {
                    return;
                }
                break;
            case SET_SEND_BUTTON_ENABLE:
                if (sendButton == null) {
                    return;
                }
                if (event.data instanceof Boolean) {
                    sendButton.setSendEnabled((Boolean) event.data);
                }
                break;
            case CHANGE_SEND_VIEW:
                if (sendButton == null) {
                    return;
                }
                if (event.data instanceof Boolean) {
                    sendButton.setRepeatMode((Boolean) event.data);
                    bottomData.sendViewRepeat = (boolean) event.data;
                }
                break;
            case CHANGE_SEND_VIEW_ONCLICK_IM:
                if (sendButton == null) {
                    return;
                }
                if (event.data instanceof Boolean && (boolean) event.data) {
                    if (bottomData.sendViewRepeat) {
                        sendButton.setRepeatMode(true);
                    }
                }
                break;
            case SET_GIFT_EXTRA_TITLE:
                if (payBeanView == null) {
                    return;
                }
                // Anything that is not a GiftExtraTitleBean clears the extra title.
                if (event.data != null && event.data instanceof GiftExtraTitleBean) {
                    payBeanView.setExtraTitle((GiftExtraTitleBean) event.data);
                } else {
                    payBeanView.setExtraTitle(null);
                }
                break;
            case SET_CUSTOM_REPEAT_CONFIG:
                if (sendButton == null) {
                    return;
                }
                // The same list goes to the send button and to bottomData, whose first entry seeds
                // queuedRepeatBean on message platforms.
                if (event.data instanceof List) {
                    sendButton.setCustomRepeatList((List<GiftCustomRepeatBean>) event.data);
                    bottomData.customRepeatConfig = (List<GiftCustomRepeatBean>) event.data;
                    LivingLog.logDebug("sendimgift", "11111relative==" + bottomData.customRepeatConfig.size());
                }
                break;
            case SHOW_EXTRA_TITLE_GIFT_TIPS:
                if (event.data instanceof Boolean) {
                    setPayBeanTipsVisible((boolean) event.data);
                }
                break;
            case SET_IS_PKING:
                if (event.data instanceof Boolean) {

                    bottomData.isPking = (boolean) event.data;
                }
                break;
            case SET_PK_DATA:
                // pkSelectData is created here if no PK author selection has created it yet.
                if (bottomData.pkSelectData == null) {
                    bottomData.pkSelectData = new PkGiftAuthorSelectData();
                }
                bottomData.pkSelectData.pkInfoBean = event.data != null ? (LinkPkGetPkInfoBean) event.data : null;
                break;
            // Re-enables sending only once the cooldown count has reached 0.
            case CHECK_REPEAT_TIME_OVER:
                if (bottomData.countDownSeconds <= 0) {
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "CHECK_REPEAT_TIME_OVER", true));
                    }
                }
                break;
            case DISMISS_ALL_DIALOG:
                if (sendManager != null) {
                    sendManager.dismissAllDialogs();
                }
                break;
            // Sending the batch first leaves nothing for the send inside the onFinish that
            // cancelRepeatTimer runs.
            case CLOSE_SEND_BUTTON:
                sendQueuedRepeatGift();
                cancelRepeatTimer();
                break;
            case UPDATE_CURRENT_VIRTUAL_BEAN:
                if (event.data == null) {
                    bottomData.virtualBean = null;
                }
                if (event.data instanceof VirtualCurrentBean) {
                    bottomData.virtualBean = (VirtualCurrentBean) event.data;
                }
                break;
            case CHANGE_PAY_TYPE:
                if (payBeanView != null) {
                    payBeanView.getPaymentArrow().performClick();
                }
                break;
            case NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE:
                if (bottomData.isLandscape) {
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftBottomView---NO_ENOUGH_BALANCE_ONCLICK_OK"));
                        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SWITCH_LAND_SCAPE_SCREEN,
                                "GiftBottomView---NO_ENOUGH_BALANCE_ONCLICK_OK", false));
                    }
                }
                break;
            case RESET_GIFT_DATA:
                resetBottomData();
                break;
            case RESET_PK_SELECT_USER:
                resetPkSelectData();
                break;
            case SET_PROOM_ID:
                bottomData.proomId = (String) event.data;
                break;
            case STOP_REPEAT_TIMER:
                cancelRepeatTimer();
                break;
            case UPDATE_SELECT_CATEGORY:
                Object category = event.data;
                if (category instanceof Category) {
                    setPayCategory(((Category) category).category_type);
                }
                break;
            // The long-press limit depends on the pay mode, which is 909 when payWithBeike is set.
            case SET_MAX_REPEAT_COUNT:
                int payMode = bottomData.payWithBeike ? 909 : PaymentMethod.getCurrentMethod();
                burstViewV2.setMaxLongClickNum(bottomData.getMaxRepeatCount(payMode));
                break;
            // Starts a burst for the given gift and hands the burst gift to the send button.
            case CREATE_GIFT_BURSTS_BEAN:
                if (event.data instanceof GiftModel) {
                    initBurstBean((GiftModel) event.data);
                    if (sendButton != null) {
                        sendButton.setRepeatGift(bottomData.burstsBean.giftBean);
                    }
                }
                break;
            // Shows the same low-balance messages as a send failure, chosen by pay mode: 909 a
            // toast, 804 the voucher dialog, otherwise the main dialog. Each of these also hides
            // the burst controls.
            case NO_ENOUGH_HUAJIAODOU_BALANCE:
                int resultBalanceMode = bottomData.payWithBeike ? 909 : PaymentMethod.getCurrentMethod();
                if (resultBalanceMode == 909) {

                    ToastUtils.showCenterToast(AppEnvLite.getContext(), StringUtils.getString(R.string.a_9));
                    hideRepeatViews();
                } else if (resultBalanceMode == 804) {

                    if (sendManager != null) {
                        sendManager.showNoEnoughVoucherDialog(getContext());
                        hideRepeatViews();
                    }
                } else {
                    if (sendManager != null) {
                        sendManager.showNoEnoughDialogWithLandscape(getContext(), R.string.aab, true);
                        hideRepeatViews();
                    }
                }
                //余额不足
                break;
            // Stores a long-press step for the next buildRepeatSendJson and resets the burst
            // view's long-click count to 0.
            case SET_LONG_CLICK_NUM:
                if (event.data instanceof Long) {
                    bottomData.burstsBean.addRepeatNum = ((Long) event.data).intValue();
                    burstViewV2.setLongClick(0L);
                }
                break;
            // Extends the window for a long-press repeat without building a request. The timer
            // restarts unless the gift is a PK free gift or the platform is video. The same
            // throttle as buildRepeatSendJson rolls the count back, but here lastSendTime is
            // always moved.
            case RESET_TIMER:
                long millis = System.currentTimeMillis();
                long sendInterval = millis - bottomData.burstsBean.lastSendTime;
                LogManager.getInstance().i("giftviewSendclick", "发送连发礼物-----repeatBean.number=" + bottomData.burstsBean.repeatCount);
                if (bottomData.burstsBean.giftBean.isPKFreeGift() || GiftBaseCache.isVideoType(bottomData.platform)) {
                    startRepeatTimer(false);
                } else {
                    startRepeatTimer(true);
                }
                //如果过快
                if (sendInterval < (long) (bottomData.repeatWaitTime * 1000.0f)) {
                    LogManager.getInstance().i("giftviewSendclick", "发送连发礼物太快，延时策略执行");
                    if (repeatSendCount % 20 == 1) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.abo));
                    }
                    if (bottomData.burstsBean.repeatCount > 1) {
                        bottomData.burstsBean.repeatCount--;
                    }
                }
                bottomData.burstsBean.lastSendTime = System.currentTimeMillis();
                break;
            // Rates that are not a positive Integer are ignored.
            case SET_REQ_FPS:
                if (event.data instanceof Integer && (int) event.data > 0)
                    burstViewV2.setClickRate((int) event.data);
                break;
            // Only the V2 burst view on non-horizontal platforms responds; a visible view is reset
            // and then restarts its long click.
            case REPEAT_LONG_CLICK_LISTENER:
                if (!isHorizontalPlatform()) {
                    if (burstViewV2.getVisibility() == View.VISIBLE) {
                        burstViewV2.reset();
                        burstViewV2.startLongClick(burstViewV2.getLongClickType());
                    }
                }
            case REPEAT_TOUCH_EVENT_LISTENER:
                if (!isHorizontalPlatform()) {
                    if (event.data instanceof MotionEvent) {
                        MotionEvent mEvent = (MotionEvent) event.data;
                        burstViewV2.onTouchUp(mEvent);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * The boss club gift check in updateSendButtonState uses this listener; without one, those
     * gifts are refused.
     */
    public void setProomGiftViewListener(ProomGiftViewListener proomGiftViewListener) {
        this.proomGiftViewListener = proomGiftViewListener;
    }

    // 余额足够时弹出重发礼物的对话框
    public void showResendGiftDialog() {
        // Example: a real amount of 50 to 3 seats makes 150, which is more than a wallet balance
        // of 100, so no dialog shows. With no burst gift the name stays null and no dialog shows
        // either.
        boolean balanceInsufficient = false;
        String resendGiftName = null;
        GiftModel lastGiftModel;
        if (bottomData != null && bottomData.burstsBean != null && bottomData.burstsBean.giftBean != null) {
            lastGiftModel = bottomData.burstsBean.giftBean;
            resendGiftName = lastGiftModel.giftname;
            balanceInsufficient = lastGiftModel.getRealAmount() * bottomData.getQuanMaiSize() > MyWalletCache.getBalance() ? true : false;
        }
        if (!TextUtils.isEmpty(resendGiftName) && !balanceInsufficient) {
            LivingLog.logDebug("devuser", "showNoEnoughBraleFenDialog showResendGiftDialog giftName:" + resendGiftName);
            dialog = new CustomDialogNew(getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleText(StringUtils.getString(R.string.ab2));
            dialog.setContentText(StringUtils.getString(R.string.ab1, resendGiftName));
            dialog.setConfirmText(StringUtils.getString(R.string.aau));
            // The listener holds this view weakly, along with the last custom repeat choice, so OK
            // resends that same batch through clickSendGift.
            dialog.setDismissListener(new WeakResendGiftDialogDismissListener(this, lastCustomRepeatBean));
            dialog.show();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Messages still queued when the activity is finishing are dropped here.
        if (isActivityFinishing()) {
            return;
        }
        int what = message.what;
        if (what == GIFT_COUNT_DOWN_VOTE_BODY) {
            handler.removeMessages(GIFT_COUNT_DOWN_VOTE_BODY);
            burstViewV2.reset();
        } else if (what == GIFT_COUNT_DOWN_VOTE_HEAD) {
            handler.removeMessages(GIFT_COUNT_DOWN_VOTE_HEAD);
            if (bottomData != null) {
                GiftModel selectedGift = bottomData.selectedGift;
                if (selectedGift != null && selectedGift.icon != null) {
                    voteTexture.updateScreenWidth(bottomData.isLandscape);
                    voteTexture.setVisibility(View.VISIBLE);
                    voteTexture.addGiftFlight(bottomData.selectedGift.icon, burstViewV2);
                }
            }
        } else if (what == GIFT_COUNT_DOWN_LAUNCH) {
            // 发送冷却倒计时，每秒刷新一次发送按钮文字
            if (bottomData.countDownSeconds > 0) {
                // Cooldown example: countDownSeconds 3 shows 3, 2 and 1 with the suffix text, one
                // second apart. The next message finds 0, enables the button and restores its
                // label.
                sendButton.setSendEnabled(false);
                sendButton.setSendText(bottomData.countDownSeconds + StringUtils.getString(R.string.ab4));
                bottomData.countDownSeconds--;
                handler.sendEmptyMessageDelayed(GIFT_COUNT_DOWN_LAUNCH, 1000L);
            } else {
                sendButton.setSendEnabled(true);
                sendButton.setSendText(StringUtils.getString(R.string.aba));
                handler.removeMessages(GIFT_COUNT_DOWN_LAUNCH);
            }
        }
    }

    /**
     * Passes follow states on to the author picker.
     */
    public void updateFollowStates(HashMap<String, Boolean> followMap) {
        if (authorView != null) {
            authorView.updateSelection(followMap);
        }
    }

    /**
     * A non-null receiver is stored and posted, and its position in the list is saved as
     * selectedIndex, with the last matching uid winning, before the data goes to the picker. A
     * null receiver leaves the stored one unchanged.
     */
    public void updateMultiPkData(AuchorBean receiverAuthor, MultipkGiftAuthorData data) {
        if (receiverAuthor != null) {
            List<AuchorBean> authors = data.authors;
            bottomData.receiverAuthor = receiverAuthor;
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "updateMultiPkData", receiverAuthor));
            }
            if (bottomData.receiverAuthor != null) {
                for (int i = 0; i < authors.size(); i++) {
                    if (authors.get(i) != null && TextUtils.equals(authors.get(i).getUid(), bottomData.receiverAuthor.getUid())) {
                        data.selectedIndex = i;
                    }
                }
            }
        }
        if (authorView != null) {
            authorView.updateMultipkData(data);
        }
    }

    public void updatePkData(PKGiftAuthorData data) {
        if (authorView != null) {
            authorView.updatePkData(data);
        }
    }

    /**
     * Room version of updateMultiPkData; here a null receiver also clears the stored one and posts
     * null.
     */
    public void updateProomData(AuchorBean receiverAuthor, ProomGiftAuthorData data) {
        if (receiverAuthor != null) {
            List<ProomUser> users = data.proomUsers;
            bottomData.receiverAuthor = receiverAuthor;
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "updateProomData", receiverAuthor));
            }
            if (bottomData.receiverAuthor != null) {
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i) != null && users.get(i).getUser() != null
                            && TextUtils.equals(users.get(i).getUser().getUid(), bottomData.receiverAuthor.getUid())) {
                        data.selectedIndex = i;
                    }
                }
            }
        } else {
            bottomData.receiverAuthor = null;
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "updateProomData", null));
            }
        }
        if (authorView != null) {
            authorView.updateProomData(data);
        }
    }

    /**
     * Handles taps on the platform-4 burst view: one more repeat is sent, and the pulse restarts
     * from the beginning.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.a5g) {
            LogManager.getInstance().i("giftviewSendclick", "GiftBottomView---点击连发礼物的连发按钮-----circle_burst_view");
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_burst_click");
            if (bottomData.isLandscape) {
                EventAgentWrapper.onEvent(getContext(), "horizontal_play_gift");
            }
            clickSendGift(null);
            view.clearAnimation();
            view.startAnimation(burstAnimation);
        }
    }
}
