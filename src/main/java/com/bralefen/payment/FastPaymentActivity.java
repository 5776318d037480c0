/*
 * Runs a one-key payment for a transaction id given by start(), through WeChat (channel 67) or
 * Alipay (68). onCreate reads the extras, picks the user's stored preferred channel and makes a
 * PaymentHelper; tapping a channel icon runs submitPayment, which checks the network and the
 * channel limits and asks the helper for an order. onChargeSuccess receives the order: WeChat gets
 * a PayReq and replies later as a PayResultEventBean on the event bus, matched by prepayId; Alipay
 * runs on a worker thread and posts its result through the handler as message 1001. Success shows
 * a dialog whose dismissal closes the screen.
 */
package com.bralefen.payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.constant.Config;
import com.alipay.sdk.app.PayTask;
import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.utils.JSONUtils;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.payment.PayResult;
import com.bralefen.payment.PaymentGlobalStateListener;
import com.bralefen.payment.PaymentHelper;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargeInfo;
import com.bralefen.payment.bean.ChargeLocalBean;
import com.ixvavan.kuaiya.payment.BasePaymentActivity;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.HBXTInfo;
import com.bralefen.payment.bean.HBXTRes;
import com.bralefen.payment.bean.PayCouponBean;
import com.bralefen.payment.bean.PayResultEventBean;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.wallet.WalletManager;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.qihoo.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Only the charge callbacks, onConfirmSuccess and onCustomAmountChanged do work here; the other
 * listener methods are empty because this screen has no pack or coupon list.
 */
public class FastPaymentActivity extends Activity implements WeakHandler.IHandler, PaymentHelper.PaymentListener, View.OnClickListener, ChargePackView.ChargePackOnCheckListener, ChargeView.ValueChangeListener  {

    private PaymentHelper paymentHelper;
    private ImageView wechatIcon;
    private ImageView alipayIcon;
    private View contentLayout;
    private View contentTopView;
    private Button confirmButton;
    private View closeView;
    /**
     * Brings the Alipay result from the worker thread started in payWithAlipay back to
     * handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Cleared in onCreate and again in onResume after returningFromPay.
     */
    private AtomicBoolean payLocked = new AtomicBoolean(false);
    // 67: 微信支付, 68: 支付宝
    private int payChannel = 67;
    /**
     * The amount compared with the per-channel limits in submitPayment.
     */
    private float balance;
    private IWXAPI wxApi;
    private BlackProgressDialog progressDialog;
    /**
     * When true, onResume clears it and unlocks payLocked.
     */
    private boolean returningFromPay = false;
    /**
     * Transaction id from "extra_ts_id"; onCreate closes the screen when it is empty.
     */
    private String tsId = null;
    private String price = "";
    /**
     * True only when "extra_from" is "1"; lets a FinishDialogBean event close the screen.
     */
    private boolean autoFinish = false;
    /**
     * The last WeChat request, kept so a later PayResultEventBean can be matched by prepayId;
     * while null, every WeChat result event is ignored.
     */
    private PayReq wxPayReq = null;

    public FastPaymentActivity() {
        new AtomicBoolean(false);
        new AtomicInteger(0);
    }

    /**
     * One dialog is made lazily and reused by every attempt.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new BlackProgressDialog(this);
        }
        progressDialog.showLoading();
    }

    /**
     * Blocks a second order request while one is pending; set in submitPayment and cleared by both
     * onChargeSuccess and onChargeFailed.
     */
    private boolean paying = false;

    private void handlePaySuccess() {
        showPaySuccessDialog();
    }

    /**
     * The close button is hidden first, so the dialog is the only way out and its dismissal
     * finishes the screen.
     */
    private void showPaySuccessDialog() {

        if (closeView != null) {
            closeView.setVisibility(View.INVISIBLE);
        }
        if (isFinishing()) {
            return;
        }
        CustomDialogConfirm dialog = new CustomDialogConfirm(this);
        dialog.setContent(StringUtils.getString(R.string.a2n));
        dialog.setConfirmText(StringUtils.getString(R.string.nz));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Skips dismissal while finishing, when the window may already be going away.
     */
    private void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        } else {
            if (progressDialog != null) {
                progressDialog.dismissLoading();
            }
        }

    }

    /**
     * Reads the base sizes and precomputes their landscape versions at scaleFactor; for example a
     * 400 px content width becomes (int)(400 * 0.8) = 320. It must run before initViews, which may
     * apply the landscape layout at once.
     */
    private void loadDimensions() {
        Resources res = getResources();
        contentWidth = res.getDimensionPixelOffset(R.dimen.ja);
        contentHeight = res.getDimensionPixelOffset(R.dimen.j_);
        topMargin = res.getDimensionPixelOffset(R.dimen.jf);
        iconSize = res.getDimensionPixelOffset(R.dimen.jc);
        iconHeight = res.getDimensionPixelOffset(R.dimen.jb);
        iconTopMargin = res.getDimensionPixelOffset(R.dimen.jg);
        buttonTopMargin = res.getDimensionPixelOffset(R.dimen.j8);
        confirmTopMargin = res.getDimensionPixelOffset(R.dimen.j9);
        contentWidthScaled = (int) (contentWidth * scaleFactor);
        contentHeightScaled = (int) (contentHeight * scaleFactor);
        topMarginScaled = (int) (topMargin * scaleFactor);
        iconSizeScaled = (int) (iconSize * scaleFactor);
        iconHeightScaled = (int) (iconHeight * scaleFactor);
        iconTopMarginScaled = (int) (iconTopMargin * scaleFactor);
        buttonTopMarginScaled = (int) (buttonTopMargin * scaleFactor);
        confirmTopMarginScaled = (int) (confirmTopMargin * scaleFactor);
    }

    /**
     * The content layout gets a click listener that onClick does not handle, so taps on it stay
     * inside the card. A screen that opens in landscape is laid out here, since
     * onConfigurationChanged only covers later rotations.
     */
    private void initViews() {
        contentLayout = findViewById(R.id.content_layout);
        closeView = findViewById(R.id.cjs);
        closeView.setOnClickListener(this);
        closeView.setVisibility(View.VISIBLE);
        findViewById(R.id.content_layout).setOnClickListener(this);
        contentTopView = findViewById(R.id.dly);
        confirmButton = (Button) findViewById(R.id.a0e);
        confirmButton.setOnClickListener(this);
        wechatIcon = (ImageView) findViewById(R.id.so);
        alipayIcon = (ImageView) findViewById(R.id.sg);
        wechatIcon.setOnClickListener(this);
        alipayIcon.setOnClickListener(this);

        // The price text keeps its layout value when no price was passed.
        if (!TextUtils.isEmpty(price)) {
            ((TextView) findViewById(R.id.sa)).setText(price);
        }
        boolean land = Utils.isLandscape(this);
        if (land) {
            applyLayoutForOrientation(true);
        }
    }

    /**
     * Fields keep their earlier values when an extra is absent, which matters when onNewIntent
     * reads the extras again.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("extra_ts_id")) {
            tsId = intent.getStringExtra("extra_ts_id");
        }
        if (intent.hasExtra("extra_price")) {
            price = intent.getStringExtra("extra_price");
        }

        if (intent.hasExtra("extra_from")) {
            if (TextUtils.equals("1", intent.getStringExtra("extra_from"))) {
                autoFinish = true;
            }
        }
    }

    // 提交支付
    private void submitPayment() {
        // The network check comes first, so no limit message or progress dialog appears while
        // offline.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cl0));
            return;
        }
        // Example with WeChat limit 3000 and Alipay limit 5000: paying 4000 by WeChat exceeds
        // 3000, Alipay is higher and 4000 fits it, so bi5 is shown; paying 6000 fits neither and
        // shows bi4. The Alipay branch mirrors this with bi6.
        int wechatMax = PreferenceManager.getWechatPayLimit();
        int alipayMax = PreferenceManager.getAlipayPayLimit();
        if (payChannel == 67) {
            if (balance > wechatMax) {
                if (alipayMax > wechatMax && balance <= alipayMax) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi5));
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi4));
                }
                return;
            }
        } else if (payChannel == 68) {
            if (balance > alipayMax) {
                if (wechatMax > alipayMax && balance <= wechatMax) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi6));
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi4));
                }
                return;
            }
        }
        // A tap while an order request is pending returns silently.
        if (paying) {
            return;
        }

        // The helper answers through onChargeSuccess or onChargeFailed, which clear paying and the
        // progress dialog.
        if (paymentHelper != null) {
            paying = true;
            showProgressDialog();
            paymentHelper.requestOneKeyPay(tsId, payChannel);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        // Only 1001, sent by payWithAlipay, is handled. String.valueOf turns a null result into
        // "null", which handleAlipayResult treats as a failure with code -1.
        switch (what) {
            // 支付宝支付结果
            case 1001:
                String result = "";
                result = String.valueOf(msg.obj);
                handleAlipayResult(result);
                break;
        }
    }


    /**
     * Called by PaymentHelper when it confirms the payment; the screen closes without the success
     * dialog.
     */
    @Override
    public void onConfirmSuccess() {
        LivingLog.d("http", "onAppPaySuccess---------");
        finish();
    }

    /**
     * An icon tap both picks the channel and starts the payment. Only the Alipay tap reports a
     * recharge click, and its channel is always "ali" because payChannel was just set to 68.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cjs:
                finish();
                break;
            case R.id.a0e:
                finish();
                break;
            case R.id.so:
                payChannel = 67;
                submitPayment();
                break;
            case R.id.sg:
                payChannel = 68;
                submitPayment();
                String pay_channel = payChannel == 67 ? "wx" : "ali";
                EventAgentWrapper.onReChargeClick(this, pay_channel, UserUtilsLite.getUserId());
                break;
        }

    }


    /**
     * Landscape fills the window with the scaled sizes; any other orientation wraps the content at
     * the base sizes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLayoutForOrientation(true);
        } else {
            applyLayoutForOrientation(false);
        }
    }

    /**
     * The title feature must be requested before setContentView, so the window setup precedes the
     * layout. The bus is joined first so WeChat results and finish events can arrive; the
     * isRegistered check avoids registering twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        setContentView(R.layout.bf);
        loadDimensions();
        readIntentExtras();
        // Without a transaction id the screen closes before any PaymentHelper exists.
        if (TextUtils.isEmpty(tsId)) {
            ToastUtils.showToast(this, "一键支付失败");
            finish();
            return;
        }

        // The user's saved choice is JSON under "pay_local" plus the user id; only pay_type_pref
        // is used. Any value but 68 falls back to 67, for example 0 gives WeChat, and a parse
        // error keeps the default 67.
        String localInfo = PreferenceManagerLite.getString("pay_local" + UserUtilsLite.getUserId());
        try {
            if (!TextUtils.isEmpty(localInfo)) {
                ChargeLocalBean localBean = JSONUtils.fromJson(ChargeLocalBean.class, localInfo);
                if (localBean != null) {
                    int b1 = localBean.pay_mode;
                    String local = localBean.pay_money;
                    payChannel = localBean.pay_type_pref;
                    if (payChannel != 68) {
                        payChannel = 67;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        paymentHelper = new PaymentHelper(this);
        // The caller sees RESULT_OK however the screen closes.
        setResult(RESULT_OK);
        payLocked.set(false);
    }

    /**
     * Leaves the bus, releases the global payment state and detaches the WeChat API when one was
     * made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        PaymentGlobalStateListener.release();

        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi.detach();
        }
    }


    /**
     * Ignored while finishing, before any WeChat order, for a different prepayId or a type other
     * than 0. errno 0 counts as success; -2 shows bia, the same text as Alipay's 6001, and in
     * debug builds also the success dialog; any other errno shows errmsg or a default and is
     * reported.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayResultEventBean event) {
        if (this.isFinishing()) {
            return;
        }
        if (event != null) {
            if (wxPayReq == null) {
                return;
            }
            String prepayid = event.prepayId;
            if (TextUtils.equals(prepayid, wxPayReq.prepayId)) {
                if (event.type == 0) {
                    int errno = event.errno;
                    if (errno == 0) {
                        handlePaySuccess();
                    } else if (errno == -2) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bia));
                        if (HttpConstant.DEBUG) {
                            showPaySuccessDialog();
                        }
                    } else {
                        String msg = event.errmsg;
                        if (TextUtils.isEmpty(msg)) {
                            msg = StringUtils.getString(R.string.bi0);
                        }
                        ToastUtils.showToast(BaseApplication.getContext(), msg);
                        WarningReportService.INSTANCE.reportPayFailure("weixin", event.errno, event.errmsg);
                    }
                }
            }
        }
    }

    /**
     * Extras are read over the current ones, and the close button comes back in case the success
     * dialog hid it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras();
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlocks payLocked once after a payment has sent the user away and back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (returningFromPay) {
            returningFromPay = false;
            payLocked.set(false);
        }
    }
    /**
     * Passing "1" as from lets a FinishDialogBean close the screen.
     */
    public static void start(Context context, String tsId, String price, String from) {
        Intent intent = new Intent(context, FastPaymentActivity.class);
        intent.putExtra("extra_ts_id", tsId);
        intent.putExtra("extra_price", price);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    /**
     * The order comes in hbxt_info.res.cdo; when any level is missing or cdo is empty, nothing is
     * paid beyond the wallet refresh. The channel argument, not payChannel, chooses the payment
     * path.
     */
    @Override
    public void onChargeSuccess(ChargeBean chargeBean, int channel) {
        paying = false;
        dismissProgressDialog();
        if (chargeBean != null) {
            ChargeInfo chargeInfo = chargeBean.charge_info;
            if (chargeInfo != null) {
                chargeInfo.getAmountValue();
            }
        }

        refreshWallet();
        // 微信支付时记录 prepayid，用于匹配之后的支付结果事件

        if (chargeBean != null) {
            HBXTInfo hbxtInfo = chargeBean.hbxt_info;
            if(hbxtInfo!= null){
                HBXTRes hbxtRes = hbxtInfo.res;
                if (hbxtRes != null){
                    if(!TextUtils.isEmpty(hbxtInfo.res.cdo)){
                        HBXTRes res = chargeBean.hbxt_info.res;

                        String payinfo   = res.cdo;
                        String payId = res.order_id;
                        String channelid  = res.pay_channel;
                        // For WeChat, cdo is JSON whose fields fill the PayReq. wxPayReq is stored
                        // before sending so the result event can be matched; when WeChat is not
                        // installed only a toast appears. A JSON error is reported with code -1.
                        if (channel == 67) {

                            try{

                                JSONObject json = new JSONObject(payinfo);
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
                                    ToastUtils.showToast(BaseApplication.getContext(), getString(R.string.c3x));
                                } else {
                                    wxApi.sendReq(wxPayReq);
                                }
                            }catch(Exception e){
                                LivingLog.d("paydev","weixin pay error:"+e.getMessage());
                                WarningReportService.INSTANCE.reportPayFailure("weixin", -1, e.getMessage());
                            }
                        } else if(channel == 68){

                            // For Alipay, cdo is passed on as the order string.
                            payWithAlipay(payinfo);

                        }
                    }
                }
            }
        }


    }

    /**
     * PayTask.pay blocks until Alipay returns, so it runs on a new thread and its result is sent
     * to the handler as what 1001 for handleAlipayResult on the handler's thread.
     */
    private void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(FastPaymentActivity.this);
                // 调用支付接口，获取支付结果
                LivingLog.d("paydev", "payinfo=====" + orderInfo);
                String result = alipay.pay(orderInfo, false);

                LivingLog.d("paydev", "alipay-result:" + result);

                Message msg = new Message();
                msg.what = 1001;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付宝 SDK
        ShadowThread.newThread(payRunnable,"FastPaymentActivity","\u200bcom.ixvavan.kuaiya.payment.FastPaymentActivity").start();
    }


    /**
     * Closes only when autoFinish was set and the event asks to finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishDialogBean bean) {
        if (autoFinish) {
            if (bean != null && bean.finish) {
                this.finish();
            }
        }
    }

    /**
     * 2104 gets its own message; -1, -2 and an empty server message get bh2; otherwise the
     * server's text is shown as it is.
     */
    @Override
    public void onChargeFailed(int code, String errMessage) {
        paying = false;
        dismissProgressDialog();
        String msg = "";

        if (code == 2104) {
            msg = StringUtils.getString(R.string.bhv);
        } else if (code == -1 || code == -2) {
            msg = StringUtils.getString(R.string.bh2);
        } else {
            if (TextUtils.isEmpty(errMessage)) {
                msg = StringUtils.getString(R.string.bh2);
            } else {
                msg = errMessage;
            }
        }
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onClearSelection() {

    }

    /**
     * With WeChat limit 3000 and Alipay limit 5000: 2000 enables both icons, 4000 only Alipay,
     * 6000 neither. If the Alipay limit is the lower one, the middle branch never applies.
     */
    @Override
    public void onCustomAmountChanged(float balance) {
        if (balance <= PreferenceManager.getWechatPayLimit()) {
            wechatIcon.setEnabled(true);
            alipayIcon.setEnabled(true);
        } else if (balance <= PreferenceManager.getAlipayPayLimit()) {
            wechatIcon.setEnabled(false);
            alipayIcon.setEnabled(true);
        } else {
            wechatIcon.setEnabled(false);
            alipayIcon.setEnabled(false);
        }
    }

    @Override
    public void onCustomInputStarted() {

    }

    /**
     * PayResult supplies the status string: 9000 is success with the dialog, 8000 reports
     * processing, 6001 a cancel that shows the dialog in debug builds, and anything else a failure
     * whose status is parsed as the report code, or -1 when it is not a number.
     */
    private void handleAlipayResult(final String result) {

        PayResult payResult = new PayResult(result);
        String resultInfo = payResult.getResultStatus();

        String resultStatus = resultInfo;
        // 判断resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.SUCCESS);
            handlePaySuccess();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.PROCESSING);
            ToastUtils.showToast(this, StringUtils.getString(R.string.bi3));
        } else if (TextUtils.equals(resultStatus, "6001")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.CANCEL);
            ToastUtils.showToast(this, StringUtils.getString(R.string.bia));
            if (HttpConstant.DEBUG) {
                showPaySuccessDialog();
            }
        } else {
            // 其他值视为支付失败
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.FAIL);
            ToastUtils.showToast(this, StringUtils.getString(R.string.baj));

            int code = -1;
            try {
                code = Integer.parseInt(resultStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }

            WarningReportService.INSTANCE.reportPayFailure("alipay", code, payResult.getMemo());
        }
    }

    /**
     * Refreshed after every order, before the payment itself is known to succeed.
     */
    private void refreshWallet() {
        WalletManager.refreshBalance(UserUtilsLite.getUserId());
    }

    /**
     * Base layout sizes in pixels, each paired with its scaled landscape value; all are filled by
     * loadDimensions.
     */
    int contentWidth = 0;
    int contentWidthScaled = 0;
    int contentHeight = 0;
    int contentHeightScaled = 0;
    int topMargin = 0;
    int topMarginScaled = 0;
    int iconSize = 0;
    int iconSizeScaled = 0;
    int iconHeight = 0;
    int iconHeightScaled = 0;
    int iconTopMargin = 0;
    int iconTopMarginScaled = 0;
    int confirmTopMargin = 0;
    int confirmTopMarginScaled = 0;
    int buttonTopMargin = 0;
    int buttonTopMarginScaled = 0;
    /**
     * Landscape sizes are 80% of the base sizes.
     */
    float scaleFactor = 0.8f;

    /**
     * log true applies the landscape layout. Each parent must be a LinearLayout for these casts to
     * hold. The Alipay icon takes buttonTopMargin while the WeChat icon takes iconTopMargin.
     */
    private void applyLayoutForOrientation(boolean log) {
        if (log) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = log ? contentWidthScaled : contentWidth;
        params.height = log ? contentHeightScaled : contentHeight;
        contentLayout.setLayoutParams(params);
        params = (LinearLayout.LayoutParams) contentTopView.getLayoutParams();
        params.topMargin = log ? topMarginScaled : topMargin;
        contentTopView.setLayoutParams(params);
        params = (LinearLayout.LayoutParams) wechatIcon.getLayoutParams();
        params.width = log ? iconSizeScaled : iconSize;
        params.height = log ? iconHeightScaled : iconHeight;
        params.topMargin = log ? iconTopMarginScaled : iconTopMargin;
        wechatIcon.setLayoutParams(params);
        params = (LinearLayout.LayoutParams) alipayIcon.getLayoutParams();
        params.width = log ? iconSizeScaled : iconSize;
        params.height = log ? iconHeightScaled : iconHeight;
        params.topMargin = log ? buttonTopMarginScaled  : buttonTopMargin;
        alipayIcon.setLayoutParams(params);
        params = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
        params.topMargin = log ? confirmTopMarginScaled : confirmTopMargin;
        confirmButton.setLayoutParams(params);
    }

    /**
     * These callbacks belong to the pack and amount views, which this screen does not show.
     */
    @Override
    public void onChargePacksLoaded(ChargePackBean pack) {

    }

    @Override
    public void onPackCheckedChanged(boolean isforce, View view, int index, ChargePackItem item) {

    }

    @Override
    public void onChargePacksFailed() {
    }

    @Override
    public void onCouponLoaded(PayCouponBean payCoupon) {
    }

    @Override
    public void onOrderStatusUpdated() {
    }

    @Override
    public void onPayEnableChanged(boolean enabled) {
    }

    @Override
    public void onRefreshSelectedAmount() {
    }

}
