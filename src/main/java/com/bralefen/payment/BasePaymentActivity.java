package com.bralefen.payment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finish.LiveFinishManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargeLocalBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.HBXTRes;
import com.bralefen.payment.bean.PayCouponBean;
import com.bralefen.payment.bean.PayResultEventBean;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.payment.view.ChargeTypeView;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.WalletBean;
import com.engine.utils.JSONUtils;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;
import com.rallavel.lib.asocial.constant.Config;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The top-up pages (PaymentActivity, PaymentDialogActivity): loads the packs and the wallet, asks
 * for coupons while an amount is chosen, sends the charge through PaymentHelper and hands the order
 * to WeChat (type 67) or Alipay (type 68). The page builds its own views; this class tells it what
 * to show through the abstract bind methods.
 */
public abstract class BasePaymentActivity extends BaseFragmentActivity implements WeakHandler.IHandler,
        PaymentHelper.PaymentListener, MyWalletCache.GetMyWalletListener, LiveFinishManager.LiveFinishObserver,
        ChargePackView.ChargePackOnCheckListener, ChargeTypeView.ChargeTypeOnCheckListener, ChargeView.ValueChangeListener {

    /** WeChat pay, as the charge requests and ChargeTypeContainer name it. */
    protected static final int PAY_TYPE_WEIXIN = 67;
    /** Alipay. */
    protected static final int PAY_TYPE_ALIPAY = 68;

    private static final int MSG_ALIPAY_RESULT = 1001;
    private static final int MSG_COUPON_QUERY = 3001;

    protected PaymentHelper paymentHelper;
    protected WeakHandler handler = new WeakHandler(this);
    /** The channel the next charge goes through; the last one used is restored on create. */
    protected int payType = PAY_TYPE_ALIPAY;
    /** 1: the last charge was a pack (chargePackId holds its id), 2: a typed amount. */
    protected int chargeMode = 0;
    protected String chargePackId = "";
    /** The coupon answer for the chosen amount, or null. */
    protected PayCouponBean payCoupon;
    /** Set while the packs are being fetched, so that a second refresh does not send them again. */
    protected AtomicBoolean chargePacksRequested = new AtomicBoolean(false);
    protected DecimalFormat amountFormat = new DecimalFormat("0.##");

    private IWXAPI wxApi;
    private PayReq wxPayReq;
    private String orderId;

    protected abstract void setLayout();

    protected abstract void initView();

    protected abstract void showLoading(String text);

    protected abstract void hideLoading();

    /** Shows the packs and checks the one at index. */
    protected abstract void bindChargePacks(ChargePackBean data, int index);

    /** Shows the coupon answer; null resets the amounts. */
    protected abstract void bindCoupon(PayCouponBean data);

    protected abstract void setBalance(long balance);

    protected abstract void requestBanners();

    /** Called once the packs and the wallet have answered. */
    protected abstract void onLoadComplete();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveFinishManager.getInstance().addObserver(this);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        restoreLocalCharge();
        setLayout();
        initView();
        paymentHelper = new PaymentHelper(this);
        if (NetworkUtils.isNetworkConnected(this)) {
            refreshChargeData();
        } else {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cl0));
        }
        requestBanners();
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        LiveFinishManager.getInstance().removeObserver(this);
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        MyWalletCache.getInstance().removeListener(this);
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi.detach();
        }
    }

    /** Fetches the packs (once until chargePacksRequested is cleared) and the wallet. */
    protected void refreshChargeData() {
        if (chargePacksRequested.compareAndSet(false, true)) {
            showLoading("");
            paymentHelper.requestChargePacks();
        }
        MyWalletCache.getInstance().addListener(this);
        MyWalletCache.getInstance().requestWallet();
    }

    /** Drops the coupon of an amount that is no longer chosen. */
    protected void resetPayCoupon() {
        payCoupon = null;
        bindCoupon(null);
    }

    private String localChargeKey() {
        return "pay_local" + UserUtilsLite.getUid();
    }

    private void restoreLocalCharge() {
        String json = PreferenceManagerLite.getString(localChargeKey());
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            ChargeLocalBean local = JSONUtils.fromJson(ChargeLocalBean.class, json);
            if (local != null) {
                if (local.pay_type_pref == PAY_TYPE_WEIXIN || local.pay_type_pref == PAY_TYPE_ALIPAY) {
                    payType = local.pay_type_pref;
                }
                chargeMode = local.pay_mode;
                chargePackId = local.pay_mode == 1 && local.pay_money != null ? local.pay_money : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Remembers the channel and the pack of a charge that was sent, for the next visit. */
    private void saveLocalCharge() {
        ChargeLocalBean local = new ChargeLocalBean();
        local.uid = UserUtilsLite.getUid();
        local.pay_type_pref = payType;
        local.pay_mode = chargeMode;
        local.pay_money = chargeMode == 1 ? chargePackId : "";
        PreferenceManagerLite.setString(localChargeKey(), JSONUtils.toJson(local));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ALIPAY_RESULT:
                onAlipayResult(String.valueOf(msg.obj));
                break;
            case MSG_COUPON_QUERY:
                // the typed amount, sent once the typing has paused (see onCustomAmountChanged)
                float rmb = msg.getData().getFloat("rmbValue");
                if (rmb > 0 && paymentHelper != null) {
                    paymentHelper.requestPayCoupon(String.valueOf(rmb), "");
                } else {
                    resetPayCoupon();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onChargePacksLoaded(ChargePackBean packBean) {
        if (destroyed) {
            return;
        }
        // The pack of the last charge is checked again; otherwise the first one.
        int index = 0;
        List<ChargePackItem> packs = packBean != null ? packBean.pack_list : null;
        if (packs != null && chargeMode == 1) {
            for (int i = 0; i < packs.size() && i < 6; i++) {
                if (TextUtils.equals(packs.get(i).pack_id, chargePackId)) {
                    index = i;
                    break;
                }
            }
        }
        bindChargePacks(packBean, index);
        if (packs != null && index < packs.size()) {
            paymentHelper.requestPayCoupon(packs.get(index).rmb, "");
        }
        onLoadComplete();
    }

    @Override
    public void onChargePacksFailed() {
        chargePacksRequested.set(false);
        if (!destroyed) {
            hideLoading();
        }
    }

    @Override
    public void onChargeSuccess(ChargeBean chargeBean, int from) {
        if (destroyed) {
            return;
        }
        hideLoading();
        saveLocalCharge();
        HBXTRes res = chargeBean != null && chargeBean.hbxt_info != null ? chargeBean.hbxt_info.res : null;
        if (res == null || TextUtils.isEmpty(res.cdo)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.bh2));
            return;
        }
        orderId = res.order_id;
        if (from == PAY_TYPE_WEIXIN) {
            startWeixinPay(res.cdo);
        } else if (from == PAY_TYPE_ALIPAY) {
            startAlipayPay(res.cdo);
        }
    }

    @Override
    public void onChargeFailed(int status, String responseBody) {
        if (destroyed) {
            return;
        }
        hideLoading();
        String text;
        if (status == 2104) {
            text = StringUtils.getString(R.string.bhv);
        } else if (status == -1 || status == -2 || TextUtils.isEmpty(responseBody)) {
            text = StringUtils.getString(R.string.bh2);
        } else {
            text = responseBody;
        }
        ToastUtils.showToast(this, text);
    }

    @Override
    public void onConfirmSuccess() {
        reloadWallet();
    }

    @Override
    public void onCouponLoaded(PayCouponBean coupon) {
        if (destroyed) {
            return;
        }
        payCoupon = coupon;
        bindCoupon(coupon);
    }

    @Override
    public void onOrderStatusUpdated() {
        reloadWallet();
    }

    private void reloadWallet() {
        if (destroyed) {
            return;
        }
        hideLoading();
        MyWalletCache.getInstance().addListener(this);
        MyWalletCache.getInstance().requestWallet();
    }

    @Override
    public void onWalletLoaded(WalletBean walletBean) {
        MyWalletCache.getInstance().removeListener(this);
        if (destroyed || walletBean == null || walletBean.account == null) {
            return;
        }
        long balance = walletBean.account.balance;
        WalletManager.setBalance(UserUtilsLite.getUid(), balance);
        setBalance(balance);
    }

    @Override
    public void onWalletFailed(int errno, String errmsg) {
        MyWalletCache.getInstance().removeListener(this);
        LivingLog.d("hj-payment", "wallet failed: " + errno + " " + errmsg);
    }

    /** A finished payment: the server is told, and the wallet is read again once it answers. */
    private void onPaid() {
        showLoading(StringUtils.getString(R.string.bh4));
        if (!TextUtils.isEmpty(orderId)) {
            paymentHelper.reportOrderStatus(orderId);
        } else {
            reloadWallet();
        }
    }

    private void startWeixinPay(String orderInfo) {
        try {
            JSONObject json = new JSONObject(orderInfo);
            wxPayReq = new PayReq();
            wxPayReq.appId = json.optString("appid");
            wxPayReq.partnerId = json.optString("partnerid");
            wxPayReq.prepayId = json.optString("prepayid");
            wxPayReq.packageValue = json.optString("package");
            wxPayReq.nonceStr = json.optString("noncestr");
            wxPayReq.timeStamp = json.optString("timestamp");
            wxPayReq.sign = json.optString("sign");
            wxApi = WXAPIFactory.createWXAPI(this, Config.wechatAppId, false);
            wxApi.registerApp(Config.wechatAppId);
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.showToast(AppEnvLite.getContext(), getString(R.string.c3x));
                return;
            }
            wxApi.sendReq(wxPayReq);
        } catch (Exception e) {
            LivingLog.d("hj-payment", "weixin pay error:" + e.getMessage());
            ToastUtils.showToast(this, StringUtils.getString(R.string.bh2));
        }
    }

    /** WeChat answers through the event bus; only the answer to this page's request counts. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayResultEventBean result) {
        if (destroyed || result == null || wxPayReq == null || !TextUtils.equals(result.prepayId, wxPayReq.prepayId)) {
            return;
        }
        if (result.errno == 0) {
            onPaid();
        } else if (result.errno == -2) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.bia));
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), TextUtils.isEmpty(result.errmsg) ? StringUtils.getString(R.string.bi0) : result.errmsg);
        }
    }

    private void startAlipayPay(final String payInfo) {
        // PayTask.pay blocks until Alipay returns, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(BasePaymentActivity.this).pay(payInfo, false);
                Message msg = Message.obtain();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }, "BasePaymentActivity").start();
    }

    private void onAlipayResult(String result) {
        String status = new PayResult(result).getResultStatus();
        if (TextUtils.equals(status, "9000")) {
            onPaid();
        } else if (TextUtils.equals(status, "8000")) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.bi3));
        } else if (TextUtils.equals(status, "6001")) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.bia));
        } else {
            ToastUtils.showToast(this, StringUtils.getString(R.string.baj));
        }
    }
}
