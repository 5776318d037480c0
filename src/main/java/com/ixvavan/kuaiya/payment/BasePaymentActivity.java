/*
 * Base for the payment pages. On create it restores the user's last pay mode and channel from
 * preferences, asks PaymentHelper for the charge packs, and reads the wallet through
 * MyWalletCache. PaymentHelper callbacks then drive the flow: onChargeSuccess records the charge
 * amount and the current balance, and launches either a WeChat SDK request or an Alipay PayTask on
 * a background thread, whose result comes back through the WeakHandler. A successful SDK result
 * reports the order status, and the confirmation resets the poll state, saves the pay preferences
 * and re-reads the wallet until the balance grows or a retry dialog appears.
 */
package com.ixvavan.kuaiya.payment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.rallavel.lib.asocial.constant.Config;
import com.alipay.sdk.app.PayTask;
import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.finish.LiveFinishManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.payment.PayResult;
import com.bralefen.payment.PaymentHelper;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargeLocalBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.bean.HBXTRes;
import com.bralefen.payment.bean.PayCouponBean;
import com.bralefen.payment.bean.PayResultEventBean;
import com.bralefen.payment.bean.PaymentPageFinish;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.payment.view.ChargeTypeView;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dispatch.ActivityH5Inner;
import com.qihoo.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The top-up pages (FufeiActivty, FufeibanpingActivity, PaymentActivity, PaymentDialogActivity):
 * loads the packs and the wallet, asks for coupons while an amount is chosen, hands the order to
 * WeChat (67) or Alipay (68) and, once paid, reads the wallet until the balance has grown.
 */
public abstract class BasePaymentActivity extends BaseFragmentActivity implements WeakHandler.IHandler, PaymentHelper.PaymentListener,
        ChargePackView.ChargePackOnCheckListener, ChargeTypeView.ChargeTypeOnCheckListener, ChargeView.ValueChangeListener, MyWalletCache.GetMyWalletListener, LiveFinishManager.LiveFinishObserver {

    /**
     * Restored from the stored pay_mode. A value of 1 means localPayExtra holds the pack id of the
     * last charge, which onChargePacksLoaded checks again; saveLocalPayState writes it back after
     * a payment.
     */
    protected int localPayType = 0;

    /**
     * Restored from the stored pay_money. saveLocalPayState only persists it when localPayType is
     * 1.
     */
    protected String localPayExtra = "";

    /**
     * The 68 here is replaced in onCreate by getLastPaymentType, which also falls back to 68 when
     * nothing is stored.
     */
    protected int paymentType = 68;

    protected PaymentHelper paymentHelper;
    /**
     * A new instance is made for every WeChat order, after the previous one is unregistered and
     * detached; onDestroy releases the last one.
     */
    private IWXAPI wxApi = null;
    /**
     * Created lazily once and reused; dismissing it finishes the page.
     */
    private CustomDialog paymentDialog = null;
    /**
     * Delivers messages to handleMessage: Alipay results from the pay thread (1001), delayed
     * wallet polls (1501) and the typed amount (3001).
     */
    protected WeakHandler handler = new WeakHandler(this);
    /** The coupon answer for the chosen amount, or null. */
    protected PayCouponBean payCoupon;
    /** Set while the packs are being fetched, so that a second refresh does not send them again. */
    protected AtomicBoolean chargePacksRequested = new AtomicBoolean(false);
    /**
     * Keeps at most two decimals and drops trailing zeros, so 12.5 gives "12.5" and 12.0 gives
     * "12".
     */
    protected DecimalFormat amountFormat = new DecimalFormat("0.##");

    /**
     * While false, the next wallet answer is only shown and posted as a ChargeResult; once true,
     * answers are compared against initialBalance to detect a credited charge. onCreate and
     * refreshChargeData clear it, and the first answer or the first failure sets it.
     */
    protected AtomicBoolean balanceQueried = new AtomicBoolean(false);
    /**
     * Taken from charge_info of the latest order and reported in the success toast and in
     * ChargeResult; it stays 0 until an order arrives.
     */
    private long chargeAmount;

    /**
     * Once set, further wallet answers only hide the loading state; resetPaymentState clears it
     * for each confirmed payment.
     */
    private AtomicBoolean balanceIncreased = new AtomicBoolean(false);
    /**
     * The balance at the moment the order was created; a later balance counts as credited only if
     * it is strictly greater.
     */
    private long initialBalance;
    /**
     * Counts unchanged or failed reads after a payment. Counts 1 to 6 schedule another read 2
     * seconds later, and the 7th shows the retry dialog, so at most seven reads with about 12
     * seconds of delays.
     */
    private AtomicInteger pollCount = new AtomicInteger(0);

    /**
     * Runs after the local pay state and paymentType are restored but before paymentHelper exists.
     */
    protected abstract void initView();

    protected abstract void showLoading(String message);

    protected abstract void hideLoading();

    /**
     * Runs in onCreate before the stored pay state is read, so localPayType, localPayExtra and
     * paymentType still hold their field defaults here.
     */
    protected abstract void initData();

    /**
     * Gets the balance of the first display read, and the new balance once a charge is credited.
     */
    protected abstract void onBalanceLoaded(long balance);

    /**
     * Called once per credited payment, after the ChargeResult is posted.
     */
    protected abstract void onBalanceIncreased();

    /**
     * Called at the end of onCreate and again after a credit.
     */
    protected abstract void onPayStateRefresh();

    /**
     * Shows the packs with the one at index checked; pages that handle the list themselves
     * override onChargePacksLoaded instead, and for them this only ends the loading state.
     */
    protected void bindChargePacks(ChargePackBean data, int index) {
        hideLoading();
    }

    /** Shows the coupon answer (null: none); pages without a coupon row show nothing. */
    protected void bindCoupon(PayCouponBean data) {
    }

    /**
     * Every path that ends the page posts success = true, including the retry dialog's dismissal,
     * so receivers cannot tell a paid charge from this flag.
     */
    @Override
    public void finish() {
        super.finish();
        PaymentPageFinish paymentPageFinish = new PaymentPageFinish();
        paymentPageFinish.success = true;
        EventBusManager.getInstance().getEventBus().post(paymentPageFinish);
    }

    @Override
    public void handleMessage(Message msg) {
        // 1001: alipay result, 1501: refresh wallet balance
        switch (msg.what) {
            case 1001:
                handleAlipayResult(String.valueOf(msg.obj));
                break;
            case 1501:
                requestWalletBalance();
                break;
            case 3001:
                // the typed amount, sent once the typing has paused
                float rmb = msg.getData().getFloat("rmbValue");
                // A zero or negative amount, or an amount typed before the helper exists, clears
                // the coupon instead of asking for one; 30.0f is sent as "30.0".
                if (rmb > 0 && paymentHelper != null) {
                    paymentHelper.requestPayCoupon(String.valueOf(rmb), "");
                } else {
                    resetPayCoupon();
                }
                break;
        }
    }

    /**
     * Flags are reset before the wallet read so the answer is judged as a fresh charge.
     * balanceQueried is left unchanged, so the answer is compared with initialBalance only if an
     * earlier read already set it.
     */
    private void resetPaymentState() {
        balanceIncreased.set(false);
        pollCount.set(0);
        saveLocalPayState();
        requestWalletBalance();
    }

    /**
     * Shared end point of the order-status and confirm callbacks.
     */
    public void onAppPaySuccess() {
        LivingLog.d("http", "onAppPaySuccess---------");
        resetPaymentState();
    }

    /**
     * Set from hbxt_info.res.order_id in onChargeSuccess and sent to reportOrderStatus after the
     * SDK reports success.
     */
    private String orderId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveFinishManager.getInstance().addObserver(this);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initData();
        // The key is per user ("pay_local" plus the user id), so each account keeps its own last
        // mode and pack.
        String localChargeStr = PreferenceManagerLite.getString("pay_local" + UserUtilsLite.getUserId());
        try {
            if (!TextUtils.isEmpty(localChargeStr)) {
                ChargeLocalBean localBean = JSONUtils.fromJson(ChargeLocalBean.class, localChargeStr);
                if (localBean != null) {
                    localPayType = localBean.pay_mode;
                    localPayExtra = localBean.pay_money;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paymentType = getLastPaymentType();
        initView();
        paymentHelper = new PaymentHelper(this);
        if (NetworkUtils.isNetworkConnected(this)) {
            showLoading("");
            // Set before the request so that refreshChargeData does not send a second one while
            // this is in flight.
            chargePacksRequested.set(true);
            paymentHelper.requestChargePacks();
        } else {
            // Offline, no packs are requested and chargePacksRequested stays false, so a later
            // refreshChargeData can fetch them.
            ToastUtils.showToast(this, StringUtils.getString(R.string.cl0, new Object[0]));
        }
        // The result is OK regardless of whether a payment happens.
        setResult(RESULT_OK);
        // The first answer after opening is a display read, not a comparison.
        balanceQueried.set(false);
        requestWalletBalance();
        onPayStateRefresh();
    }

    /**
     * The last WeChat request. Its prepayId is matched against incoming results so that results of
     * other requests are ignored.
     */
    private PayReq wxPayReq = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LiveFinishManager.getInstance().removeObserver(this);
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // Tells pages behind this one to refresh when it closes.
        EventBusManager.getInstance().getEventBus().post(new ActivityH5Inner.BackRefreshEvent());
        // Drops a wallet read that is still pending so its answer does not reach a destroyed page.
        MyWalletCache.getInstance().removeListener(this);
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi.detach();
        }
    }

    private void queryPayOrder() {
        // The loading state shown here stays up until the wallet poll that follows the
        // confirmation ends.
        showLoading(StringUtils.getString(R.string.bh4, new Object[0]));
        paymentHelper.reportOrderStatus(orderId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayResultEventBean payResultEventBean) {
        if (isFinishing()) {
            return;
        }
        if (payResultEventBean != null && wxPayReq != null && TextUtils.equals(payResultEventBean.prepayId, wxPayReq.prepayId)) {
            // Only results with type 0 are handled. errno 0 starts the order report, -2 shows the
            // same message as Alipay status 6001, and any other code shows errmsg (or a fallback)
            // and is reported.
            if (payResultEventBean.type == 0)
            {
                if (payResultEventBean.errno == 0) {
                    queryPayOrder();
                } else if (payResultEventBean.errno == -2) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bia, new Object[0]));
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), TextUtils.isEmpty(payResultEventBean.errmsg) ? StringUtils.getString(R.string.bi0, new Object[0]) : payResultEventBean.errmsg);
                    WarningReportService.INSTANCE.reportPayFailure("weixin", payResultEventBean.errno, payResultEventBean.errmsg);
                }
            }
        }
    }


    /**
     * Both branches store pay_mode and pay_type_pref; pay_money is written only when the mode is
     * 1. The channel is then also kept under its own key for getLastPaymentType.
     */
    private void saveLocalPayState() {
        if ((localPayType == 1)) {
            ChargeLocalBean localBean = new ChargeLocalBean();
            localBean.pay_mode = localPayType;
            localBean.pay_type_pref = paymentType;
            localBean.pay_money = localPayExtra;
            String jsonStr = JSONUtils.toJson(localBean);
            PreferenceManagerLite.setString("pay_local" + UserUtilsLite.getUserId(), jsonStr);
        } else {
            ChargeLocalBean localBean = new ChargeLocalBean();
            localBean.pay_mode = localPayType;
            localBean.pay_type_pref = paymentType;
            String jsonStr = JSONUtils.toJson(localBean);
            PreferenceManagerLite.setString("pay_local" + UserUtilsLite.getUserId(), jsonStr);
        }
        savePaymentType(paymentType);
    }

    public void savePaymentType(int type) {
        PreferenceManagerLite.setInt("last_payment_type" + UserUtilsLite.getUserId(), type);
    }

    public int getLastPaymentType() {
        // Per-user key; falls back to 68 when none has been stored.
        return PreferenceManagerLite.getInt("last_payment_type" + UserUtilsLite.getUserId(), 68);
    }

    private void loadInitialBalance() {
        // Captured when the order is created, before the user pays, as the baseline the wallet
        // poll compares against.
        initialBalance = WalletManager.getBalance(UserUtilsLite.getUserId());
    }

    @Override
    public void onChargeSuccess(ChargeBean chargeBean, int payType) {
        hideLoading();
        if (chargeBean != null && chargeBean.charge_info != null) {
            chargeAmount = chargeBean.charge_info.getAmountValue();
        }
        // The baseline is captured even when no pay data follows and the method returns early.
        loadInitialBalance();
        HBXTRes val;
        // Without hbxt_info.res or a non-empty cdo there is nothing to hand to an SDK, so nothing
        // is launched.
        if (chargeBean == null || chargeBean.hbxt_info == null || chargeBean.hbxt_info.res == null) {
            return;
        } else {
            val = chargeBean.hbxt_info.res;
            if (TextUtils.isEmpty(val.cdo)) {
                return;
            }
        }
        // For 67 cdo is parsed as JSON into the PayReq fields; for 68 it is passed to Alipay
        // unchanged. Any other payType launches nothing.
        String jsonStr = val.cdo;
        orderId = val.order_id;
        String channel = val.pay_channel;
        JSONObject jsonObject = null;

        if (payType == 67) {
            try {
                jsonObject = new JSONObject(jsonStr);
                wxPayReq = new PayReq();
                wxPayReq.appId = jsonObject.optString("appid");
                wxPayReq.partnerId = jsonObject.optString("partnerid");
                wxPayReq.prepayId = jsonObject.optString("prepayid");
                wxPayReq.packageValue = jsonObject.optString("package");
                wxPayReq.nonceStr = jsonObject.optString("noncestr");
                wxPayReq.timeStamp = jsonObject.optString("timestamp");
                wxPayReq.sign = jsonObject.optString("sign");
                if (wxApi != null) {
                    wxApi.unregisterApp();
                    wxApi.detach();
                }
                wxApi = WXAPIFactory.createWXAPI(this, Config.wechatAppId, false);
                wxApi.registerApp(Config.wechatAppId);
                // When the app is missing only a toast is shown; wxPayReq is already set, but no
                // request is sent.
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast(BaseApplication.getContext(), getString(R.string.c3x));
                    return;
                }
                wxApi.sendReq(wxPayReq);
            } catch (Exception e) {
                LivingLog.d("devlog", "weixin pay error:" + e.getMessage());
                WarningReportService.INSTANCE.reportPayFailure("weixin", -1, e.getMessage());
                return;
            }
        } else if (payType == 68) {
            startAlipayPay(jsonStr);
        }
    }

    private void handleAlipayResult(String result) {
        // 9000 reports the order, 8000 and 6001 show their own messages, and any other status is
        // shown as a failure and reported. A numeric status such as "4000" is reported as 4000; a
        // non-numeric one is reported as -1.
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();

        if (TextUtils.equals(resultStatus, "9000")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.SUCCESS);
            queryPayOrder();
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
                EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.PROCESSING);
                ToastUtils.showToast(this, StringUtils.getString(R.string.bi3, new Object[0]));
            } else if (TextUtils.equals(resultStatus, "6001")) {
                EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.CANCEL);
                ToastUtils.showToast(this, StringUtils.getString(R.string.bia, new Object[0]));
            } else {
                EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.FAIL);
                ToastUtils.showToast(this, StringUtils.getString(R.string.baj, new Object[0]));

                int errno = -1;
                try {
                    errno = Integer.parseInt(resultStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WarningReportService.INSTANCE.reportPayFailure("alipay", errno, payResult.getMemo());
            }
        }
    }

    @Override
    public void onWalletLoaded(WalletBean walletBean) {
        // The listener is one-shot: every answer removes it, and requestWalletBalance adds it
        // again for the next read.
        MyWalletCache.getInstance().removeListener(this);
        long balance = walletBean.account.balance;
        if (!balanceQueried.get()) {
            onBalanceLoaded(balance);
            balanceQueried.set(true);
            ChargeResult chargeResult = new ChargeResult();
            chargeResult.success = true;
            chargeResult.amount = chargeAmount;
            EventBusManager.getInstance().getEventBus().post(chargeResult);
        } else if (destroyed) {
            // After destroy the answer is neither compared nor polled again.
            hideLoading();
        } else {
            if (!balanceIncreased.get()) {
                // A balance no higher than the one captured in onChargeInfoReady means no credit
                // arrived yet; the wallet is polled a limited number of times before offering the retry dialog.
                if (initialBalance >= balance) {
                    if (pollCount.addAndGet(1) < 7) {
                        handler.sendEmptyMessageDelayed(1501, 2000);
                    } else {
                        hideLoading();
                        showRetryDialog();
                    }
                } else {
                    hideLoading();
                    balanceIncreased.set(true);
                    ToastUtils.showToast(this, StringUtils.getString(R.string.bgt, new Object[]{Long.valueOf(chargeAmount)}));
                    ChargeResult chargeResult = new ChargeResult();
                    chargeResult.success = true;
                    chargeResult.amount = chargeAmount;
                    onBalanceLoaded(balance);
                    EventBusManager.getInstance().getEventBus().post(chargeResult);
                    onBalanceIncreased();
                    onPayStateRefresh();
                }
            } else {
                // the increase was already handled; nothing is left to poll
                hideLoading();
            }
        }
    }

    public void requestWalletBalance() {
        // Skipped after destroy, so a delayed 1501 that fires after the page is gone starts no
        // read.
        if (!destroyed) {
            MyWalletCache.getInstance().addListener(this);
            MyWalletCache.getInstance().requestWallet();
        }
    }

    @Override
    public void onWalletFailed(int code, String msg) {
        MyWalletCache.getInstance().removeListener(this);
        hideLoading();
        // The first failure only marks the display read as done, so later answers are compared;
        // after that, failures count toward the same seven-read limit as unchanged balances.
        if (!balanceQueried.get()) {
            balanceQueried.set(true);
        } else if (!destroyed) {
            if (pollCount.addAndGet(1) < 7) {
                handler.sendEmptyMessageDelayed(1501, 2000);
            } else {
                hideLoading();
                showRetryDialog();
            }
        }
    }

    @Override
    public void onChargeFailed(int code, String msg) {
        hideLoading();
        String toastStr;
        // Code 2104 gets its own message; -1, -2 and an empty msg get the generic one; any other
        // code shows the server's msg.
        if (code == 2104) {
            toastStr = StringUtils.getString(R.string.bhv, new Object[0]);
        } else {
            if (code == -1 || code == -2) {
                toastStr = StringUtils.getString(R.string.bh2, new Object[0]);
            } else {
                toastStr = TextUtils.isEmpty(msg) ? StringUtils.getString(R.string.bh2, new Object[0]) : msg;
            }
        }
        ToastUtils.showToast(this, toastStr);
    }

    /** Fetches the packs (once until chargePacksRequested is cleared) and reads the wallet afresh. */
    protected void refreshChargeData() {
        // The compareAndSet admits only one pack request at a time; the flag is cleared again only
        // by onChargePacksFailed.
        if (chargePacksRequested.compareAndSet(false, true)) {
            showLoading("");
            paymentHelper.requestChargePacks();
        }
        // a fresh read shows the balance; it is not compared with a charge
        balanceQueried.set(false);
        requestWalletBalance();
    }

    /** Drops the coupon of an amount that is no longer chosen. */
    protected void resetPayCoupon() {
        payCoupon = null;
        bindCoupon(null);
    }

    @Override
    public void onChargePacksLoaded(ChargePackBean packBean) {
        if (destroyed) {
            return;
        }
        // The pack of the last charge (localPayType 1, its id in localPayExtra) is checked again;
        // otherwise the first one.
        int index = 0;
        List<ChargePackItem> packs = packBean != null ? packBean.pack_list : null;
        if (packs != null && localPayType == 1) {
            // Only the first six packs are searched; a match beyond them, or no match, leaves the
            // first pack checked.
            for (int i = 0; i < packs.size() && i < 6; i++) {
                if (TextUtils.equals(packs.get(i).pack_id, localPayExtra)) {
                    index = i;
                    break;
                }
            }
        }
        bindChargePacks(packBean, index);
        // An empty or missing list requests no coupon, since index 0 is not less than a size of 0.
        if (packs != null && index < packs.size()) {
            paymentHelper.requestPayCoupon(packs.get(index).rmb, "");
        }
    }

    @Override
    public void onChargePacksFailed() {
        // Clearing the flag lets a later refreshChargeData try again.
        chargePacksRequested.set(false);
        if (!destroyed) {
            hideLoading();
        }
    }

    @Override
    public void onCouponLoaded(PayCouponBean coupon) {
        // Answers arriving after destroy are dropped so no view is bound on a dead page.
        if (destroyed) {
            return;
        }
        payCoupon = coupon;
        bindCoupon(coupon);
    }

    /** The order's status was reported after a payment: the wallet is read until it has grown. */
    @Override
    public void onOrderStatusUpdated() {
        onAppPaySuccess();
    }

    @Override
    public void onConfirmSuccess() {
        onAppPaySuccess();
    }

    public void showRetryDialog() {
        // Only one dialog exists. onConfirm and onCancel do nothing; dismissing it ends the page,
        // which also posts PaymentPageFinish.
        if (paymentDialog == null) {
            paymentDialog = new CustomDialog(this, R.style.ez, R.layout.m4);
            paymentDialog.setCanceledOnTouchOutside(false);
            paymentDialog.setDismissListener(new CustomDialog.DismissListener() {
                @Override
                public void onConfirm(Object obj) {
                }

                @Override
                public void onDismiss() {
                    paymentDialog.dismiss();
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            paymentDialog.show();
        } else if (!paymentDialog.isShowing()) {
            paymentDialog.show();
        }
    }


    /**
     * PayTask.pay blocks until Alipay returns, so it runs on its own thread. Its second argument
     * false turns off the SDK's own loading view, and the result string returns to handleMessage
     * as a 1001 message.
     */
    private void startAlipayPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BasePaymentActivity.this);
                LivingLog.d("devlog", "payinfo=====" + payInfo);
                String result = alipay.pay(payInfo, false);
                LivingLog.d("devlog", "alipay-result:" + result);
                Message msg = new Message();
                msg.what = 1001;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        ShadowThread.newThread(payRunnable, "FufeiActivty", "\u200bcom.ixvavan.kuaiya.payment.BasePaymentActivity").start();
    }

}
