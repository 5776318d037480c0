/*
 * Runs the account recharge screen, with the wallet balance, six preset charge packs, a custom
 * amount field, a choice of payment type, a coupon row, a banner and links to other ways of adding
 * funds. Base-class hooks feed it: initData sets the layout, initView binds every view and
 * listener, bindChargePacks fills the pack slots and checks one, and bindCoupon renders the quote
 * for the current amount. Picking a pack or typing an amount clears the other choice and asks
 * paymentHelper for a new coupon quote, with typed amounts posted to the handler after a delay.
 * The confirm button sends either a pack charge or a price charge with the last coupon code, then
 * records which path was used in localPayType and localPayExtra.
 */
package com.bralefen.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.firstcharge.FirstChargeManager;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.bean.BannerBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.FirstPayJudgeBean;
import com.bralefen.payment.bean.PayCouponBean;
import com.bralefen.payment.view.BannerView;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.payment.view.ChargeTypeContainer;
import com.bralefen.payment.view.ChargeTypeOtherViewTwo;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.keyboard.KeyBoardManger;
import com.bralefen.wallet.WalletManager;
import com.ixvavan.kuaiya.payment.BasePaymentActivity;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for its own clicks, the pack views, the custom amount view and the payment
 * type container, so all selection changes come back through the callbacks below.
 */
public class PaymentActivity extends BasePaymentActivity implements View.OnClickListener, ChargeTypeContainer.ChargeTypeListener {

    /**
     * Starts checked, and is flipped by either of two views in onClick. Its value is what
     * setPaymentEnabled receives, so unchecking it disables every pack, option and payment type.
     */
    private boolean agreementChecked = true;
    /**
     * Has a fixed size of six. bindChargePacks and setPaymentEnabled walk or index every slot, so
     * initView must fill all six before either runs.
     */
    private ChargePackView[] chargePackViews = new ChargePackView[6];
    /**
     * Holds at most one checked pack. When it is null, submitPayment takes the custom amount path.
     */
    private ChargePackView selectedPackView;
    private ChargeView customAmountView;
    private ChargeTypeContainer chargeTypeContainer;
    private BlackProgressDialog progressDialog;
    private TextView balanceText;
    private TextView couponTitleText;
    private TextView discountSubtitleText;
    private TextView payAmountText;
    private TextView beanAmountText;
    private TextView discountDetailText;
    private ImageView couponArrowImage;
    private TextView agreementText;
    private TextView noCouponText;
    private TextView confirmButton;
    private ChargeTypeOtherViewTwo huajiaodouOptionView;
    private ChargeTypeOtherViewTwo tmallOptionView;
    private ChargeTypeOtherViewTwo officialOptionView;
    private ChargeTypeOtherViewTwo largeOptionView;
    private RelativeLayout couponLayout;
    private BannerView bannerView;
    private FirstChargeManager firstChargeManager;
    /**
     * Set when the exchange page is opened and consumed once in onResume, so packs are reloaded
     * only after returning from that page.
     */
    private boolean pendingH5Exchange = false;

    /**
     * Fetches the FirstChargeManager singleton on the first call and reuses the cached field after
     * that. The class-level lock keeps two first calls from both assigning it.
     */
    private FirstChargeManager getFirstChargeManager() {
        if (firstChargeManager == null) {
            synchronized (PaymentActivity.class) {
                if (firstChargeManager == null) {
                    firstChargeManager = FirstChargeManager.getInstance();
                }
            }
        }
        return firstChargeManager;
    }

    private void openKefu() {
        KefuUtils.openKefu();
    }

    /**
     * With no network, this shows the offline toast and opens nothing. Otherwise it opens the
     * exchange page in-app with sharing off, a title and a right-side records page. It then sets
     * pendingH5Exchange so onResume reloads the packs when the user comes back.
     */
    private void openIncomeExchange() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
            return;
        }
        JumpUtils.H5Inner incomeExchange = JumpUtils.H5Inner.with("https://h.payapp.example/static/html/economic/income/exchange.html");
        incomeExchange.setShareEnabled(false);
        incomeExchange.setTitle(StringUtils.getString(com.ixvavan.kuaiya.R.string.bp6));
        incomeExchange.setRightUrl("https://h.payapp.example/static/html/economic/income/exchangeRecord.html");
        incomeExchange.start();
        pendingH5Exchange = true;
    }

    /**
     * Opens the store page in-app with sharing disabled. Unlike openIncomeExchange, it does not
     * check the network or schedule a reload on return.
     */
    private void openTmallStore() {
        JumpUtils.H5Inner tmallStore = JumpUtils.H5Inner.with("https://store.payapp.example/");
        tmallStore.setShareEnabled(false);
        tmallStore.start();
    }

    private void openKefuPage() {
        JumpUtils.H5Inner kefuPage = JumpUtils.H5Inner.with(H5UrlConstants.PAYMENT_KEFU);
        kefuPage.setShareEnabled(false);
        kefuPage.start();
    }

    private void openOfficialHelp() {
        JumpUtils.H5Inner officialHelp = JumpUtils.H5Inner.with("https://h.payapp.example/static/recharge/official_help.html");
        officialHelp.setShareEnabled(false);
        officialHelp.start();
    }

    private void openRechargeGuide() {
        JumpUtils.H5Inner rechargeGuide = JumpUtils.H5Inner.with(H5UrlConstants.RECHARGE_GUIDE);
        rechargeGuide.setShareEnabled(false);
        rechargeGuide.start();
    }

    /**
     * Adds the coupon dialog only when no fragment with this tag exists, so repeated taps on the
     * coupon row cannot stack dialogs. The order amount goes in as a string, empty when couponBean
     * is null, together with the coupon code that is currently applied.
     */
    private void showCouponList(PayCouponBean couponBean, String currentCouponId, View view) {
        if (this.getSupportFragmentManager().findFragmentByTag("CouponListDialogFragment") == null) {
            CouponListDialogFragment dialogFragment = CouponListDialogFragment.newInstance(couponBean != null ? couponBean.orderAmount + "" : "", currentCouponId);
            FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
            beginTransaction.add(dialogFragment, "CouponListDialogFragment");
            beginTransaction.commit();
        }
    }

    /**
     * Pack charges take precedence: if a pack is checked, any typed amount is ignored. The custom
     * amount is used only when no pack is selected.
     */
    private void submitPayment() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
            return;
        }

        if (selectedPackView != null && selectedPackView.getPackItem() != null) {
            // Preset amount payment
            if (paymentHelper == null) {
                return; // Safety check
            }
            
            // The loading dialog is shown before the request is sent. When paymentHelper is
            // missing, the method returns without ever showing it.
            showLoading(StringUtils.getString(com.qihoo.qchatkit.R.string.text_loading0));
            // The coupon code comes from the last coupon response, and is empty when none was
            // returned, so a stale coupon from an earlier selection is sent unless bindCoupon
            // has refreshed it.
            String couponCode = (payCoupon != null && payCoupon.couponInfo != null) ? payCoupon.couponInfo.couponCode : "";
            paymentHelper.requestChargeByPack(selectedPackView.getPackItem(), paymentType, true, couponCode);
            // localPayType and localPayExtra are set after the request is issued, recording which path
            // produced the pending payment (1 for a pack, 2 for a custom amount with an empty pack
            // id).
            localPayType = 1;
            this.localPayExtra = selectedPackView.getPackItem().pack_id;
            return;
        }

        // Custom amount payment
        float customAmount = customAmountView.getAmount();
        if (customAmount > 0) {
            boolean isAmountAllowed = false;
            // Both limits are read again on every submit, so a changed limit applies without
            // reopening the screen.
            int weixinMax = PreferenceManager.getWeixinPayLimit();
            int alipayMax = PreferenceManager.getAlipayPayLimit();

            // Example, with a WeChat limit of 500 and an Alipay limit of 2000: 1000 paid by type
            // 67 is blocked, and because Alipay's limit is higher and covers the amount, the "bqi"
            // toast is shown. 3000 exceeds both limits and gets "bqh". 400 is allowed.
            if (paymentType == 67) { // WeChat
                if (customAmount <= weixinMax) {
                    isAmountAllowed = true;
                } else if (alipayMax > weixinMax && customAmount <= alipayMax) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bqi));
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bqh));
                }
            } else if (paymentType == 68) { // Alipay
                if (customAmount <= alipayMax) {
                    isAmountAllowed = true;
                } else if (weixinMax > alipayMax && customAmount <= weixinMax) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bqj));
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bqh));
                }
            } else {
                isAmountAllowed = true;
            }

            if (isAmountAllowed) {
                if (paymentHelper == null) {
                    return; // Safety check
                }
                
                showLoading(StringUtils.getString(com.qihoo.qchatkit.R.string.text_loading0));
                String couponCode = (payCoupon != null && payCoupon.couponInfo != null) ? payCoupon.couponInfo.couponCode : "";
                // Reads the amount from the view again rather than reusing customAmount. Records
                // type 2 with an empty extra, since no pack id exists for a typed amount.
                paymentHelper.requestChargeByPrice(customAmountView.getAmount(), paymentType, true, couponCode);
                localPayType = 2;
                this.localPayExtra = "";
            }
        } else {
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bpp));
        }
    }

    /**
     * True when a pack with an item is checked or the typed amount is positive. onPayEnableChanged
     * uses it to keep the confirm button off when nothing is chosen.
     */
    private boolean hasChargeSelection() {
        return (selectedPackView != null && selectedPackView.getPackItem() != null) || customAmountView.getAmount() > 0;
    }

    /**
     * Uses a strict comparison, so an amount equal to a limit keeps that method enabled. Example:
     * with a WeChat limit of 500 and an Alipay limit of 2000, 500 leaves both on, while 501
     * disables only WeChat.
     */
    private void updateChargeTypeStates(float amount) {
        if (amount > PreferenceManager.getWeixinPayLimit()) {
            chargeTypeContainer.setWeixinEnabled(false);
        } else {
            chargeTypeContainer.setWeixinEnabled(true);
        }
        if (amount > PreferenceManager.getAlipayPayLimit()) {
            chargeTypeContainer.setAlipayEnabled(false);
        } else {
            chargeTypeContainer.setAlipayEnabled(true);
        }
    }

    /**
     * When enabling, a positive typed amount re-applies the limit checks instead of turning both
     * methods on blindly. Disabling turns off both methods, the four extra options, all six packs
     * and the custom field.
     */
    private void setPaymentEnabled(boolean enabled) {
        if (enabled) {
            if (customAmountView.getAmount() > 0) {
                updateChargeTypeStates(customAmountView.getAmount());
            } else {
                chargeTypeContainer.setAlipayEnabled(true);
                chargeTypeContainer.setWeixinEnabled(true);
            }
        } else {
            chargeTypeContainer.setAlipayEnabled(false);
            chargeTypeContainer.setWeixinEnabled(false);
        }

        huajiaodouOptionView.setEnabled(enabled);
        tmallOptionView.setEnabled(enabled);
        officialOptionView.setEnabled(enabled);
        largeOptionView.setEnabled(enabled);
        for (int i = 0; i < chargePackViews.length; i++) {
            chargePackViews[i].setEnabled(enabled);
        }
        customAmountView.setEnabled(enabled);
    }

    /**
     * Sends one coupon request for a checked pack and another for a positive typed amount, so both
     * can fire in one call. The float is turned into text by concatenation, so 100 becomes
     * "100.0".
     */
    private void reportSelectedAmount() {
        if (selectedPackView != null) {
            paymentHelper.requestPayCoupon(selectedPackView.getPackItem().rmb, "");
        }
        if (customAmountView.getAmount() > 0) {
            paymentHelper.requestPayCoupon("" + customAmountView.getAmount(), "");
        }
    }

    /**
     * Checking a pack unchecks the previous one and the custom field, hides the keyboard, and
     * requests a quote for the pack's rmb value. Unchecking clears the selection and resets the
     * coupon. In both cases the two payment types are re-enabled, because pack amounts are not
     * checked against the limits.
     */
    @Override
    public void onPackCheckedChanged(boolean checked, View view, int position, ChargePackItem chargePackItem) {
        if (checked) {
            if (selectedPackView != null) {
                selectedPackView.setChecked(false);
            }
            selectedPackView = (ChargePackView) view;
            if (customAmountView != null) {
                customAmountView.setChecked(false);
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(customAmountView.getWindowToken(), 0);
            }
            paymentHelper.requestPayCoupon(chargePackItem.rmb, "");
        } else {
            selectedPackView = null;
            resetPayCoupon();
        }
        chargeTypeContainer.setWeixinEnabled(true);
        chargeTypeContainer.setAlipayEnabled(true);
    }

    /**
     * This and onChargeTypeChanged both just store the type. submitPayment and the confirm click
     * event read it later.
     */
    @Override
    public void onChargeTypeSelected(View view, int type) {
        this.paymentType = type;
    }

    @Override
    public void onChargeTypeChanged(int type) {
        this.paymentType = type;
    }

    /**
     * Starting to type drops any checked pack, so the next submit follows the custom amount path.
     */
    @Override
    public void onCustomInputStarted() {
        if (selectedPackView != null) {
            selectedPackView.setChecked(false);
            selectedPackView = null;
        }
        hideLoading();
    }

    /**
     * The confirm button is enabled only when the container allows payment and a pack or a
     * positive amount is selected.
     */
    @Override
    public void onPayEnableChanged(boolean enabled) {
        confirmButton.setEnabled(enabled && hasChargeSelection());
    }

    /**
     * Requests the banner list with type "outer". A non-empty card list shows the banner; a null
     * or empty one hides it.
     */
    @Override
    protected void onPayStateRefresh() {
        ModelRequestListener<BannerBean> bannerRequestListener = new ModelRequestListener<BannerBean>() {

            @Override
            public void onAsyncResponse(BannerBean bannerBean) {
            }

            @Override
            public void onFailure(HttpError httpError, int errorCode, String errorMsg, BannerBean bannerBean) {
                LivingLog.logFormat("hj-payment", "getBanners:onFailure:errno:", errorCode, "msg:", errorMsg, "response:", bannerBean);
            }

            @Override
            public void onResponse(BannerBean bannerBean) {
                LivingLog.logFormat("hj-payment", "getBanners:onResponse:", bannerBean);
                // The response can arrive after the activity has been destroyed, so the views are
                // left untouched in that case.
                if (PaymentActivity.this.destroyed) {
                    return;
                }
                if (bannerBean != null && bannerBean.cards != null && bannerBean.cards.size() > 0) {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.setBanners(bannerBean.cards);
                    }
                } else {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }
        };

        HttpRequest bannerRequest = new ModelRequest(HttpConstant.ACTIVITY.PAYMENT_BANNER, bannerRequestListener);
        bannerRequest.addGetParameter("type", "outer");
        HttpClient.send(bannerRequest);
    }

    /**
     * Hides the soft keyboard using the amount input's window token before the window goes away.
     * The null checks cover a finish that comes before initView.
     */
    @Override
    public void finish() {
        if (customAmountView != null && customAmountView.amountInput != null) {
            Utils.hideSoftInput(this, customAmountView.amountInput.getWindowToken());
        }
        super.finish();
    }

    /**
     * After the balance rises, this asks the first-charge manager for a judgement. A response
     * carrying a non-empty url is shown as a rounded dialog, 280 by 297 dp. A null response, an
     * empty url or a destroyed activity shows nothing.
     */
    @Override
    protected void onBalanceIncreased() {
        ModelRequestListener<FirstPayJudgeBean> walletRequestListener = new ModelRequestListener<FirstPayJudgeBean>() {

            @Override
            public void onAsyncResponse(FirstPayJudgeBean firstPayJudgeBean) {
                LivingLog.logFormat("hj-payment", "onGetWalletSuccess:onAsyncResponse:response:", firstPayJudgeBean);
            }

            @Override
            public void onFailure(HttpError httpError, int errorCode, String errorMsg, FirstPayJudgeBean firstPayJudgeBean) {
                LivingLog.logFormat("hj-payment", "onGetWalletSuccess:onFailure:errno:", errorCode, "msg:", errorMsg, "response:", firstPayJudgeBean);
            }

            @Override
            public void onResponse(FirstPayJudgeBean firstPayJudgeBean) {
                LivingLog.logFormat("hj-payment", "onGetWalletSuccess:onResponse:response:", firstPayJudgeBean);
                if (PaymentActivity.this.destroyed) {
                    return;
                }
                if (firstPayJudgeBean == null) {
                    return;
                }
                if (!TextUtils.isEmpty(firstPayJudgeBean.url)) {
                    JumpUtils.H5RoundDialog dialog = JumpUtils.H5RoundDialog.with(firstPayJudgeBean.url);
                    dialog.setWidthDp(280);
                    dialog.setHeightDp(297);
                    dialog.show();
                }
            }
        };

        FirstChargeManager firstChargeManager = getFirstChargeManager();
        firstChargeManager.requestFirstPayJudge(walletRequestListener);
    }

    /**
     * Binds views in the order that later calls depend on: balanceText before onBalanceLoaded, and
     * all six pack slots before bindChargePacks or setPaymentEnabled can run.
     */
    @Override
    protected void initView() {
        ScrollView scrollView = (ScrollView) findViewById(com.qihoo.qchatkit.R.id.scrollview);
        // Keeps the focused field visible above the keyboard by attaching to the scroll view with
        // an offset of 50.
        KeyBoardManger keyBoardManager = new KeyBoardManger.Builder().setOffset(50).build();
        keyBoardManager.attach(scrollView, null);

        TopBarView topBar = (TopBarView) findViewById(com.ixvavan.kuaiya.R.id.cmv);
        topBar.titleView.setText("我的账户");
        topBar.rightButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqb));
        topBar.rightButton.setTextColor(this.getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
        topBar.rightButton.setOnClickListener(this);

        balanceText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cmw);
        onBalanceLoaded(WalletManager.getBalance(UserUtilsLite.getUid()));

        couponLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.d89);
        couponTitleText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.e4c);
        discountSubtitleText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.e4e);
        payAmountText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ehd);
        payAmountText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        beanAmountText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ehb);
        beanAmountText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        discountDetailText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ehc);
        couponArrowImage = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.bji);
        noCouponText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.eb_);
        agreementText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cms);
        // The view's selected state mirrors agreementChecked; both toggle views flip them together
        // in onClick.
        agreementText.setSelected(agreementChecked);
        TextView rechargeGuideText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cmq);

        findViewById(com.ixvavan.kuaiya.R.id.cmr).setOnClickListener(this);
        agreementText.setOnClickListener(this);
        rechargeGuideText.setOnClickListener(this);

        // All six slots must be bound before bindChargePacks or setPaymentEnabled index them.
        chargePackViews[0] = (ChargePackView) findViewById(com.ixvavan.kuaiya.R.id.xf);
        chargePackViews[1] = (ChargePackView) findViewById(com.ixvavan.kuaiya.R.id.xg);
        chargePackViews[2] = (ChargePackView) findViewById(com.ixvavan.kuaiya.R.id.xh);
        chargePackViews[3] = (ChargePackView) findViewById(com.ixvavan.kuaiya.R.id.xi);
        chargePackViews[4] = (ChargePackView) findViewById(com.ixvavan.kuaiya.R.id.xj);
        chargePackViews[5] = (ChargePackView) findViewById(com.ixvavan.kuaiya.R.id.xk);
        for (int i = 0; i < chargePackViews.length; i++) {
            chargePackViews[i].setListener(this);
        }

        customAmountView = (ChargeView) findViewById(com.ixvavan.kuaiya.R.id.aab);
        customAmountView.setListener(this);

        chargeTypeContainer = (ChargeTypeContainer) findViewById(com.ixvavan.kuaiya.R.id.xt);
        // The container starts on the pay type already held by the activity, so the highlighted
        // method and paymentType agree.
        chargeTypeContainer.setChargeType(paymentType);
        chargeTypeContainer.setListener(this);

        View kefuButton = findViewById(com.ixvavan.kuaiya.R.id.a8j);
        kefuButton.setOnClickListener(this);

        huajiaodouOptionView = (ChargeTypeOtherViewTwo) findViewById(com.ixvavan.kuaiya.R.id.bmq);
        tmallOptionView = (ChargeTypeOtherViewTwo) findViewById(com.ixvavan.kuaiya.R.id.bmt);
        officialOptionView = (ChargeTypeOtherViewTwo) findViewById(com.ixvavan.kuaiya.R.id.bms);
        largeOptionView = (ChargeTypeOtherViewTwo) findViewById(com.ixvavan.kuaiya.R.id.bmr);
        huajiaodouOptionView.setOnClickListener(this);
        tmallOptionView.setOnClickListener(this);
        officialOptionView.setOnClickListener(this);
        largeOptionView.setOnClickListener(this);

        bannerView = (BannerView) findViewById(com.ixvavan.kuaiya.R.id.cmt);
        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        // Sizes the banner from the shorter screen side, so rotation does not widen it. Example: a
        // short side of 1080 and a margin of 32 give a width of 1016 and a height of 1016*82/343 =
        // 242 after integer division. Multiplying before dividing keeps that precision.
        int minScreenDimension = screenWidth > screenHeight ? screenHeight : screenWidth;
        int horizontalMargin = getResources().getDimensionPixelOffset(com.ixvavan.kuaiya.R.dimen.a0x);
        int bannerWidth = minScreenDimension - (horizontalMargin * 2);
        int bannerHeight = bannerWidth * 82 / 343;
        // The cast requires a LinearLayout parent. When params already exist, only width and
        // height are changed and the layout's own margins are kept. New params get side and bottom
        // margins equal to the side margin.
        LinearLayout.LayoutParams bannerLayoutParams = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        if (bannerLayoutParams == null) {
            bannerLayoutParams = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
            bannerLayoutParams.setMargins(horizontalMargin, 0, horizontalMargin, horizontalMargin);
        } else {
            bannerLayoutParams.width = bannerWidth;
            bannerLayoutParams.height = bannerHeight;
        }
        bannerView.setLayoutParams(bannerLayoutParams);

        confirmButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cmu);
        confirmButton.setOnClickListener(this);

        // Each extra option takes a tip from the config map under its key, but only when the entry
        // exists with non-empty text. Otherwise the view keeps whatever it already shows.
        HashMap<String, PaymentHelper.PaymentConfig> paymentConfigs = PaymentHelper.getPaymentConfigs();
        if (paymentConfigs != null) {
            PaymentHelper.PaymentConfig bralefenPaymentConfig = paymentConfigs.get("huajiaodou");
            if (bralefenPaymentConfig != null && !TextUtils.isEmpty(bralefenPaymentConfig.payText)) {
                huajiaodouOptionView.setTip(bralefenPaymentConfig.payText);
            }
            PaymentHelper.PaymentConfig tmallPaymentConfig = paymentConfigs.get("tmall");
            if (tmallPaymentConfig != null && !TextUtils.isEmpty(tmallPaymentConfig.payText)) {
                tmallOptionView.setTip(tmallPaymentConfig.payText);
            }
            PaymentHelper.PaymentConfig officialPaymentConfig = paymentConfigs.get("official");
            if (officialPaymentConfig != null && !TextUtils.isEmpty(officialPaymentConfig.payText)) {
                officialOptionView.setTip(officialPaymentConfig.payText);
            }
            PaymentHelper.PaymentConfig largePaymentConfig = paymentConfigs.get("large");
            if (largePaymentConfig != null && !TextUtils.isEmpty(largePaymentConfig.payText)) {
                largeOptionView.setTip(largePaymentConfig.payText);
            }
        }
    }

    @Override
    public void onRefreshSelectedAmount() {
        reportSelectedAmount();
    }

    @Override
    protected void hideLoading() {
        if (!destroyed && progressDialog != null) {
            progressDialog.hideLoading();
        }
    }

    /**
     * Acts only when a pack is selected. It then unchecks the pack, disables confirm and resets
     * the coupon; with no pack selected, nothing changes.
     */
    @Override
    public void onClearSelection() {
        if (selectedPackView != null) {
            selectedPackView.setChecked(false);
            selectedPackView = null;
            confirmButton.setEnabled(false);
            resetPayCoupon();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == com.ixvavan.kuaiya.R.id.cmq) {
            openRechargeGuide();
        } else if (viewId == com.ixvavan.kuaiya.R.id.a8j) {
            EventAgentWrapper.onEvent(this, "payment_click_kefu");
            openKefuPage();
        } else if (viewId == com.ixvavan.kuaiya.R.id.cms || viewId == com.ixvavan.kuaiya.R.id.cmr) {
            agreementChecked = !agreementChecked;
            agreementText.setSelected(agreementChecked);
            setPaymentEnabled(agreementChecked);
        } else if (viewId == com.ixvavan.kuaiya.R.id.bmq) {
            openIncomeExchange();
        } else if (viewId == com.ixvavan.kuaiya.R.id.bmt) {
            openTmallStore();
            EventAgentWrapper.onReChargeClick(this, "tmall", UserUtilsLite.getUid());
        } else if (viewId == com.ixvavan.kuaiya.R.id.bms) {
            openOfficialHelp();
            EventAgentWrapper.onReChargeClick(this, "official", UserUtilsLite.getUid());
        } else if (viewId == com.ixvavan.kuaiya.R.id.bmr) {
            openKefu();
            EventAgentWrapper.onReChargeClick(this, "kefu", UserUtilsLite.getUid());
        } else if (viewId == com.ixvavan.kuaiya.R.id.cmu) {
            submitPayment();
            // The event is logged after submitPayment even when that call returned early for no
            // network or an invalid amount. Any type other than 67 is logged as "ali".
            EventAgentWrapper.onReChargeClick(this, paymentType == 67 ? "wx" : "ali", UserUtilsLite.getUid());
        } else if (viewId == com.qihoo.qchatkit.R.id.top_bar_right_btn) {
            // The invoice list requires a network connection. It is built from the user id and
            // opened in-app with sharing off.
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.showToast(this, StringUtils.getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
                return;
            }
            JumpUtils.H5Inner invoiceList = JumpUtils.H5Inner.with(StringUtils.buildInvoiceUrl(UserUtilsLite.getUid(), "4"));
            invoiceList.setShareEnabled(false);
            invoiceList.start();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets disturb state 7 for this screen. onDestroy clears it, and onResume sets it again
        // each time the screen returns.
        DialogDisturbWatcher.getInstance().setDisturbState(7, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            bannerView.release();
        }
        DialogDisturbWatcher.getInstance().setDisturbState(7, false);
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only on return from the exchange page, this clears chargePacksRequested so
        // refreshChargeData reloads packs instead of treating them as already fetched.
        if (pendingH5Exchange) {
            pendingH5Exchange = false;
            chargePacksRequested.set(false);
            refreshChargeData();
        }
        DialogDisturbWatcher.getInstance().setDisturbState(7, true);
    }

    @Override
    protected void initData() {
        // initData only sets the layout; view lookup waits for initView.
        setContentView(com.ixvavan.kuaiya.R.layout.e5);
    }

    @Override
    protected void bindChargePacks(ChargePackBean chargePackBean, int selectedIndex) {
        // With more than five packs, the first six fill the slots and the rest are not shown. With
        // fewer, the empty slots become INVISIBLE, keeping their space in the grid. Example: four
        // packs fill slots 0 to 3 and hide slots 4 and 5.
        if (chargePackBean != null && chargePackBean.pack_list != null) {
            List<ChargePackItem> packList = chargePackBean.pack_list;
            int packCount = packList.size();

            if (packCount > 5) {
                for (int i = 0; i < chargePackViews.length; i++) {
                    chargePackViews[i].setPackItem(packList.get(i));
                }
            } else if (packCount < 6) {
                for (int i = 0; i < packCount; i++) {
                    chargePackViews[i].setPackItem(packList.get(i));
                }
                for (int i = packCount; i < chargePackViews.length; i++) {
                    chargePackViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        // selectedIndex must be from 0 to 5, because it indexes the slot array directly. That slot
        // becomes the selected pack and is checked.
        selectedPackView = chargePackViews[selectedIndex];
        chargePackViews[selectedIndex].setChecked(true);
        hideLoading();
    }

    @Override
    protected void onBalanceLoaded(long balance) {
        // Skipped once the activity is destroyed or before initView has bound balanceText.
        if (!destroyed && balanceText != null) {
            balanceText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bit, String.valueOf(balance)));
        }
    }

    /**
     * The payment type limits are re-applied on every change. When no pack is selected, the
     * pending 3001 message is removed and a new one is posted 500 ms later with the amount, so
     * only the last edit in a quick burst is delivered. Example: typing 1, 10 and 100 quickly
     * delivers only 100.
     */
    @Override
    public void onCustomAmountChanged(float amount) {
        updateChargeTypeStates(amount);
        
        if (selectedPackView == null) {
            handler.removeMessages(3001);
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putFloat("rmbValue", amount);
            message.what = 3001;
            message.setData(data);
            handler.sendMessageDelayed(message, 500L);
        }
    }

    /**
     * Builds the progress dialog once and reuses it for every later message. After destroy, no
     * dialog is shown.
     */
    @Override
    protected void showLoading(String message) {
        if (!destroyed) {
            if (progressDialog == null) {
                progressDialog = new BlackProgressDialog(this);
            }
            progressDialog.setMessage(message, true);
            progressDialog.showLoading();
        }
    }

    @Override
    protected void bindCoupon(PayCouponBean couponBean) {
        // A null quote shows zero pay and bean amounts, hides the coupon arrow, shows the
        // no-coupon text and removes the row's click handler. It does not clear
        // discountDetailText.
        if (couponBean == null) {
            discountSubtitleText.setText("");
            payAmountText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqp, 0));
            beanAmountText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqo, 0));
            discountSubtitleText.setText("");
            couponTitleText.setText("");
            couponArrowImage.setVisibility(View.GONE);
            noCouponText.setVisibility(View.VISIBLE);
            couponLayout.setOnClickListener(null);
        } else {
            discountSubtitleText.setText(couponBean.discountSubtitle);
            payAmountText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqp, amountFormat.format(couponBean.payAmount)));
            beanAmountText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqo, amountFormat.format(couponBean.bean)));
            discountDetailText.setText(couponBean.discountDetail);

            // A positive total makes the coupon row clickable. It shows the title of the applied
            // coupon, or empty text when couponInfo is null.
            if (couponBean.total > 0) {
                couponArrowImage.setVisibility(View.VISIBLE);
                noCouponText.setVisibility(View.GONE);
                
                String couponTitle = "";
                String couponId = "";
                if (couponBean.couponInfo != null) {
                    couponTitle = couponBean.couponInfo.title;
                    couponId = couponBean.couponInfo.couponCode;
                }
                couponTitleText.setText(couponTitle);
                
                // Copies the code into an effectively final local so the click lambda captures the
                // value as it was when this quote was bound.
                String finalCouponId = couponId;
                couponLayout.setOnClickListener(view -> showCouponList(couponBean, finalCouponId, view));

            } else {
                couponTitleText.setText("");
                couponArrowImage.setVisibility(View.GONE);
                noCouponText.setVisibility(View.VISIBLE);
                couponLayout.setOnClickListener(null);
            }
        }
    }
}
