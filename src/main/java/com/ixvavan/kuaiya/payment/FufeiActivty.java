/*
 * Runs a recharge screen on top of BasePaymentActivity. It shows the wallet balance, up to six
 * charge packs, a typed custom amount, a choice of payment channel, and links to other ways of
 * paying that open as in-app web pages. The overridden hooks fill the screen from loaded data, and
 * the pack, custom-amount and channel views report user choices back through the listener
 * callbacks. A checked pack in selectedPackView takes priority over a typed amount. submitPayment
 * hands whichever applies to paymentHelper and records localPayType and localPayExtra, which
 * onChargePacksLoaded reads to restore the selection. The agreement toggle turns every payment
 * entry on or off through setPaymentEnabled.
 */
package com.ixvavan.kuaiya.payment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.GlobalFunctionsLite;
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
import com.bralefen.payment.PaymentHelper;
import com.bralefen.payment.bean.BannerBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.FirstPayJudgeBean;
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
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

public class FufeiActivty extends BasePaymentActivity implements View.OnClickListener, ChargeTypeContainer.ChargeTypeListener {

    /**
     * Starts true, so the toggle begins selected. onClick flips it and passes the new value to
     * setPaymentEnabled.
     */
    private boolean agreementChecked = true;
    private BannerView bannerView;
    /**
     * Holds exactly six slots, matching the six pack views looked up in initView. Every loop over
     * it runs to six, so each slot must be filled before those loops run.
     */
    private ChargePackView[] packViews = new ChargePackView[6];
    /**
     * Holds the one checked pack, or null when none is chosen. When it is null, hasPaymentAmount
     * and submitPayment fall back to the amount typed in customChargeView.
     */
    private ChargePackView selectedPackView;
    private ChargeView customChargeView;
    private TextView payButton;
    private BlackProgressDialog progressDialog;
    private TextView protocolToggle;
    private TextView balanceText;
    // 充值方式列表
    private ChargeTypeOtherViewTwo exchangeView;
    // 天猫
    private ChargeTypeOtherViewTwo tmallView;
    // 官网充值
    private ChargeTypeOtherViewTwo officialView;
    // 大额充值
    private ChargeTypeOtherViewTwo largeView;
    private ChargeTypeContainer chargeTypeContainer;

    @Override
    protected void initData() {
        // The findViewById calls in initView look up their ids in this layout.
        setContentView(R.layout.dm);

    }

    @Override
    public void finish() {
        // Hides the soft keyboard opened for the custom amount so it does not stay up after the
        // screen closes. Both null checks cover a finish before initView has found the view.
        if (customChargeView != null && customChargeView.amountInput != null) {
            Utils.hideSoftInput(this, customChargeView.amountInput.getWindowToken());
        }
        super.finish();
    }

    @Override
    protected void initView() {
        KeyBoardManger.Builder builder = new KeyBoardManger.Builder();
        builder.setOffset(50);
        KeyBoardManger keyBoardManger = builder.build();
        ScrollView scrollView = findViewById(R.id.clm);
        keyBoardManger.attach(scrollView, null);

        TopBarView topBarView = (TopBarView) findViewById(R.id.c15);

        topBarView.titleView.setText("我的账户");

        topBarView.rightButton.setText(StringUtils.getString(R.string.bhz));
        topBarView.rightButton.setTextColor(getResources().getColor(R.color.a0c));
        topBarView.rightButton.setOnClickListener(this);

        balanceText = (TextView) findViewById(R.id.c16);
        balanceText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        // Shows WalletManager's balance for the current user at once. It uses the same
        // onBalanceLoaded path that later updates the figure.
        onBalanceLoaded(WalletManager.getBalance(UserUtilsLite.getUserId()));


        protocolToggle = (TextView) findViewById(R.id.c12);
        protocolToggle.setSelected(agreementChecked);
        TextView openAgreementView = (TextView) findViewById(R.id.c10);
        findViewById(R.id.c11).setOnClickListener(this);
        protocolToggle.setOnClickListener(this);
        openAgreementView.setOnClickListener(this);

        this.packViews[0] = (ChargePackView) findViewById(R.id.s3);
        this.packViews[1] = (ChargePackView) findViewById(R.id.s4);
        this.packViews[2] = (ChargePackView) findViewById(R.id.s5);
        this.packViews[3] = (ChargePackView) findViewById(R.id.s6);
        this.packViews[4] = (ChargePackView) findViewById(R.id.s7);
        this.packViews[5] = (ChargePackView) findViewById(R.id.s8);
        // The loop assumes all six pack ids exist in the layout; a missing one leaves a null slot
        // and setListener throws NullPointerException.
        for (int i = 0; i < 6; i++) {
            this.packViews[i].setListener(this);
        }
        this.customChargeView = (ChargeView) findViewById(R.id.a4d);
        this.customChargeView.setListener(this);

        this.chargeTypeContainer = (ChargeTypeContainer) findViewById(R.id.si);
        // The container starts on the inherited paymentType. Later changes come back through
        // onChargeTypeChanged and onChargeTypeSelected.
        this.chargeTypeContainer.setChargeType(paymentType);
        this.chargeTypeContainer.setListener(this);

        findViewById(R.id.a22).setOnClickListener(this);

        this.exchangeView = (ChargeTypeOtherViewTwo) findViewById(R.id.b83);
        this.tmallView = (ChargeTypeOtherViewTwo) findViewById(R.id.b86);
        this.officialView = (ChargeTypeOtherViewTwo) findViewById(R.id.b85);
        this.largeView = (ChargeTypeOtherViewTwo) findViewById(R.id.b84);

        this.exchangeView.setOnClickListener(this);
        this.tmallView.setOnClickListener(this);
        this.officialView.setOnClickListener(this);
        this.largeView.setOnClickListener(this);

        bannerView = (BannerView) findViewById(R.id.c13);
        int w = DisplayUtils.getScreenWidth();
        int h = DisplayUtils.getScreenHeight();
        // Uses the shorter screen side, so the banner gets the same size in portrait and
        // landscape.
        int temp = w > h ? h : w;
        int border = getResources().getDimensionPixelOffset(R.dimen.y6);
        //内容宽度
        int padding = border * 2;
        int bannerWidth = temp - padding;
        // Keeps an 82:343 ratio with integer division. For example, a 1080-wide screen with a 30px
        // border gives width 1080 - 60 = 1020 and height 1020 * 82 / 343 = 243.
        int height = bannerWidth * 82 / 343;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        // If the view has no params yet, the new ones also set side and bottom margins. Existing
        // params keep their margins and only get the new size.
        if (params == null) {
            params = new LinearLayout.LayoutParams(bannerWidth, height);
            params.setMargins(border, 0, border, border);
        } else {
            params.width = bannerWidth;
            params.height = height;
        }
        bannerView.setLayoutParams(params);

        this.payButton = findViewById(R.id.c14);
        this.payButton.setOnClickListener(this);

        // Each of the four other-payment entries takes its tip text from the server config under
        // its own key. A null map, a missing entry or an empty payText leaves the layout's tip
        // unchanged.
        HashMap<String, PaymentHelper.PaymentConfig> map = PaymentHelper.getPaymentConfigs();
        if (map != null) {
            PaymentHelper.PaymentConfig config;
            config = map.get("huajiaodou");
            if (config != null && !TextUtils.isEmpty(config.payText)) {
                this.exchangeView.setTip(config.payText);
            }
            config = map.get("tmall");
            if (config != null && !TextUtils.isEmpty(config.payText)) {
                this.tmallView.setTip(config.payText);
            }
            config = map.get("official");
            if (config != null && !TextUtils.isEmpty(config.payText)) {
                this.officialView.setTip(config.payText);
            }
            config = map.get("large");
            if (config != null && !TextUtils.isEmpty(config.payText)) {
                this.largeView.setTip(config.payText);
            }
        }

    }

    @Override
    public void onCustomInputStarted() {
        // Unchecks the pack as soon as typing starts, because submitPayment uses a checked pack
        // before any typed amount.
        if (this.selectedPackView != null) {
            this.selectedPackView.setChecked(false);
            this.selectedPackView = null;
        }
        this.hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d5w:
                if (!NetworkUtils.isNetworkConnected(this)) {
                    ToastUtils.showToast(this, StringUtils.getString(R.string.cl0));
                    return;
                }
                JumpUtils.H5Inner walletInner = JumpUtils.H5Inner
                        .create(StringUtils.getWalletUrl(UserUtilsLite.getUserId()));
                walletInner.setShowShare(false);
                walletInner.open();
                break;
            case R.id.b84://联系客服
                loadInitialBalance();
                EventAgentWrapper.onReChargeClick(this, "kefu", UserUtilsLite.getUserId());
                break;
            case R.id.a22:
                EventAgentWrapper.onEvent(this, "payment_click_kefu");
                openKefuH5Page();
                break;
            case R.id.c14: //充值按钮
                submitPayment();
                // Logged with label "wx" when paymentType is 67 and "ali" for any other type. It
                // is logged even when submitPayment returned early on a missing network or a limit
                // toast.
                EventAgentWrapper.onReChargeClick(this, (paymentType == 67 ? "wx" : "ali"), UserUtilsLite.getUserId());
                break;
            case R.id.b83:
                // Opens the exchange page and sets the flag that makes onResume reload the balance
                // on return.
                queryPayOrder();
                break;
            case R.id.b85: //官网充值
                openOfficialHelp();
                EventAgentWrapper.onReChargeClick(this, "official", UserUtilsLite.getUserId());
                break;
            case R.id.b86: // 天猫
                saveLocalPayState();
                EventAgentWrapper.onReChargeClick(this, "tmall", UserUtilsLite.getUserId());
                break;
            case R.id.c11:
            case R.id.c12: //check
                // The c11 view and the toggle both flip the agreement. protocolToggle's selected
                // state mirrors the flag, and setPaymentEnabled turns the payment entries on or
                // off with it.
                this.agreementChecked = !this.agreementChecked;
                protocolToggle.setSelected(this.agreementChecked);
                setPaymentEnabled(agreementChecked);
                break;
            case R.id.c10: //协议
                openUserAgreement();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPayStateRefresh() {
        ModelRequestListener<BannerBean> listener = new ModelRequestListener<BannerBean>() {

            @Override
            public void onFailure(HttpError arg0, int arg1, String arg2,
                                  BannerBean arg3) {
                LivingLog.d("hj-payment", "getBanners:onFailure:"
                        + "errno:", arg1, "msg:", arg2, "response:", arg3);
            }

            @Override
            public void onResponse(BannerBean response) {
                LivingLog.d("hj-payment", "getBanners:onResponse:", response);
                // A response can arrive after destruction, and onDestroy releases bannerView, so
                // late results are dropped here.
                if (destroyed) {
                    return;
                }
                // A null response or an empty card list hides the banner entirely instead of
                // leaving an empty strip.
                if (response != null && response.cards != null && response.cards.size() > 0) {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.setBanners(response.cards);
                    }

                } else {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAsyncResponse(BannerBean arg0) {
            }

        };

        HttpRequest request = new ModelRequest(
                HttpConstant.ACTIVITY.BANNERS, listener);
        // Asks the banner endpoint for the "outer" set; the listener above decides visibility from
        // the result.
        request.addGetParameter("type", "outer");
        HttpClient.addRequest(request);
    }

    @Override
    protected void onBalanceIncreased() {
        ModelRequestListener<FirstPayJudgeBean> listener = new ModelRequestListener<FirstPayJudgeBean>() {

            @Override
            public void onFailure(HttpError arg0, int arg1, String arg2,
                                  FirstPayJudgeBean arg3) {
                LivingLog.d("hj-payment", "onGetWalletSuccess:onFailure:"
                        + "errno:", arg1, "msg:", arg2, "response:", arg3);
            }

            @Override
            public void onResponse(FirstPayJudgeBean response) {
                LivingLog.d("hj-payment", "onGetWalletSuccess:onResponse:"
                        + "response:", response);
                if (destroyed) {
                    return;
                }

                if (response == null) {
                    return;
                }
                // Opens a dialog only for a non-empty url, sized 280 by 297. A null response or an
                // empty url shows nothing.
                if (!TextUtils.isEmpty(response.url)) {
                    JumpUtils.H5RoundDialog h5RoundDialog = JumpUtils.H5RoundDialog.create(response.url);
                    h5RoundDialog.setWidth(280);
                    h5RoundDialog.setHeight(297);
                    h5RoundDialog.show();
                }
            }

            @Override
            public void onAsyncResponse(FirstPayJudgeBean arg0) {
                LivingLog.d("hj-payment", "onGetWalletSuccess:onAsyncResponse:"
                        + "response:", arg0);
            }

        };
        // The request goes through the FirstChargeManager instance cached by resetPaymentState.
        this.resetPaymentState().requestFirstPayJudge(listener);
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    protected void hideLoading() {
        // Skips hiding after destruction, and when showLoading has never created the dialog.
        if (!destroyed && this.progressDialog != null) {
            this.progressDialog.hideProgress();
        }
    }

    @Override
    public void onPayEnableChanged(boolean enabled) {
        // The button needs both the enabled flag and an amount from hasPaymentAmount, so enabling
        // alone does not make an empty form payable.
        this.payButton.setEnabled(enabled && this.hasPaymentAmount());
    }

    @Override
    public void onChargeTypeChanged(int paymentType) {
        this.paymentType = paymentType;
    }

    private FirstChargeManager firstChargeManager;
    /**
     * Fetches FirstChargeManager.getInstance() once, using a check, a lock on the class and a
     * second check. Later calls return the cached field.
     */
    private FirstChargeManager resetPaymentState() {
        if (this.firstChargeManager == null) {
            synchronized (FufeiActivty.class) {
                if (this.firstChargeManager == null) {
                    this.firstChargeManager = FirstChargeManager.getInstance();
                }
            }
        }
        return this.firstChargeManager;
    }

    /**
     * Turns a channel off only when the amount is strictly above its preference limit; the int
     * limits are widened to float for the comparison. For example, with an Alipay limit of 500, an
     * amount of 500 keeps it on and 500.5 turns it off.
     */
    private void updateChargeTypes(float amount) {
        int alipayThresold = PreferenceManager.getAlipayLimit();
        if (amount > alipayThresold) {
            this.chargeTypeContainer.setAlipayEnabled(false);
        } else {
            this.chargeTypeContainer.setAlipayEnabled(true);
        }
        int bankcardThresold = PreferenceManager.getWeixinLimit();
        if (amount > bankcardThresold) {
            this.chargeTypeContainer.setWeixinEnabled(false);
        } else {
            this.chargeTypeContainer.setWeixinEnabled(true);
        }
    }

    /**
     * True for a checked pack that holds an item. Otherwise it is true only for a typed amount
     * above zero, so zero or a negative amount counts as no amount.
     */
    private boolean hasPaymentAmount() {
        if (this.selectedPackView != null && this.selectedPackView.getPackItem() != null) {
            return true;
        }
        return this.customChargeView.getAmount() > 0;
    }

    /**
     * Enabling re-checks a typed amount against the limits, so a large amount keeps its channel
     * off; with no typed amount, both channels come back on. Disabling turns both channels off.
     * The pay button itself is not touched here.
     */
    private void setPaymentEnabled(boolean enabled) {
        if (enabled) {
            if (this.customChargeView.getAmount() > 0) {
                this.updateChargeTypes(this.customChargeView.getAmount());
            } else {
                this.chargeTypeContainer.setWeixinEnabled(true);
                this.chargeTypeContainer.setAlipayEnabled(true);
            }

        } else {
            this.chargeTypeContainer.setWeixinEnabled(false);
            this.chargeTypeContainer.setAlipayEnabled(false);
        }

        this.exchangeView.setEnabled(enabled);
        this.tmallView.setEnabled(enabled);
        this.officialView.setEnabled(enabled);
        this.largeView.setEnabled(enabled);
        for (int i = 0; i < 6; i++) {
            this.packViews[i].setEnabled(enabled);
        }
        this.customChargeView.setEnabled(enabled);
    }

    @Override
    public void onClearSelection() {
        // Disables the pay button only when a pack was checked; with no pack selected, the call
        // changes nothing.
        if (this.selectedPackView != null) {
            this.selectedPackView.setChecked(false);
            this.selectedPackView = null;
            this.payButton.setEnabled(false);
        }
    }

    @Override
    protected void onBalanceLoaded(long balance) {
        // Drops balances that arrive after destruction. balanceText stays null until initView has
        // found it.
        if (destroyed) {
            return;
        }
        if (balanceText != null) {
            balanceText.setText(String.valueOf(balance));
        }
    }

    @Override
    public void onChargePacksLoaded(ChargePackBean packBean) {
        if (packBean != null && packBean.pack_list != null) {
            List<ChargePackItem> packs = packBean.pack_list;
            int packSize = packs.size();
            // Six or more packs fill all six views, and any further entries are not shown. Fewer
            // than six fill the first views and hide the rest as INVISIBLE, which keeps their
            // space in the layout.
            if (packSize > 5) { //6个礼包
                for (int i = 0; i < 6; i++) {
                    packViews[i].setPackItem(packs.get(i));
                    // After a pack payment, type 1 with the saved pack_id re-checks whichever view
                    // now holds that pack, matching by id rather than position.
                    if (localPayType == 1 && TextUtils.equals(packs.get(i).pack_id, localPayExtra)) {
                        selectedPackView = packViews[i];
                        packViews[i].setChecked(true);
                    }
                }
            } else if (packSize < 6) {
                for (int i = 0; i < packSize; i++) {
                    packViews[i].setPackItem(packs.get(i));
                    if (localPayType == 1 && TextUtils.equals(packs.get(i).pack_id, localPayExtra)) {
                        selectedPackView = packViews[i];
                        packViews[i].setChecked(true);
                    }
                }
                for (int i = packSize; i < 6; i++) {
                    packViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        // Type 2, recorded after a custom-amount payment, always checks the first pack. Otherwise
        // the first pack is checked only when no saved id matched. Either way, selectedPackView is
        // not null when this returns.
        if (localPayType == 2) {
            packViews[0].setChecked(true);
            selectedPackView = packViews[0];
        } else if (selectedPackView == null) {
            packViews[0].setChecked(true);
            selectedPackView = packViews[0];
        }

        this.hideLoading();
    }

    @Override
    public void onPackCheckedChanged(boolean selected, View packView, int paymentType, ChargePackItem packItem) {
        if (selected) {
            if (this.selectedPackView != null) {
                this.selectedPackView.setChecked(false);
            }
            this.selectedPackView = (ChargePackView) packView;
            if (this.customChargeView != null) {
                this.customChargeView.setChecked(false);
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(customChargeView.getWindowToken(), 0);
            }
        } else {
            this.selectedPackView = null;
        }
        this.chargeTypeContainer.setAlipayEnabled(true);
        this.chargeTypeContainer.setWeixinEnabled(true);
    }

    @Override
    public void onChargeTypeSelected(View typeView,
                                     int paymentType) {
        // Has the same effect as onChargeTypeChanged. The stored paymentType is what submitPayment
        // and the pay-click event read.
        this.paymentType = paymentType;
    }

    @Override
    public void onCustomAmountChanged(float amount) {
        // Re-checks both channel limits on every change of the typed amount.
        this.updateChargeTypes(amount);
    }

    /** The typed amount was confirmed: the payment channels are checked against it again. */
    @Override
    public void onRefreshSelectedAmount() {
        if (this.customChargeView != null) {
            this.updateChargeTypes(this.customChargeView.getAmount());
        }
    }

    /**
     * Opens customer service through KefuUtils.openKefu; the largeView click calls it.
     */
    private void loadInitialBalance() {
        // 访问 联系我们
        KefuUtils.openKefu();
    }

    /**
     * Set when the exchange page opens and cleared in onResume, so the balance is reloaded once
     * per return from that page.
     */
    private boolean exchangePageOpened = false;
    private void queryPayOrder() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cl0));
            return;
        }
        JumpUtils.H5Inner payOrderInner = JumpUtils.H5Inner
                .create("http://h.example/static/html/economic/income/exchange.html");
        payOrderInner.setShowShare(false);
        // Adds a right-hand button to the exchange page that opens the exchange record page.
        payOrderInner.setRightText(StringUtils.getString(R.string.bgv));
        payOrderInner.setRightUrl("https://h.example/static/html/economic/income/exchangeRecord.html");
        payOrderInner.open();
        exchangePageOpened = true;
    }

    /**
     * Only opens the store page from the store entry; it stores no state.
     */
    private void saveLocalPayState() {
        JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner
                .create("https://store.example/");
        h5Inner.setShowShare(false);
        h5Inner.open();
    }

    /**
     * Opens H5UrlConstants.KEFU_URL as a web page, a different route from the KefuUtils.openKefu
     * call in loadInitialBalance.
     */
    private void openKefuH5Page() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner
                .create(H5UrlConstants.KEFU_URL);
        inner.setShowShare(false);
        inner.open();
    }

    private void openOfficialHelp() {
        JumpUtils.H5Inner kefuInner = JumpUtils.H5Inner.create("https://h.example/static/recharge/official_help.html");
        kefuInner.setShowShare(false);
        kefuInner.open();
    }

    private void openUserAgreement() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.AGREEMENT_URL);
        inner.setShowShare(false);
        inner.open();
    }

    /**
     * Checks the network first. It then pays for the checked pack if there is one; otherwise it
     * pays for a typed amount above zero after a limit check for the chosen type; otherwise it
     * shows the bhd message. When paymentHelper is null, neither branch sends a request or changes
     * the saved pay state.
     */
    private void submitPayment() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cl0));
            return;
        }
        if (this.selectedPackView != null && this.selectedPackView.getPackItem() != null) {
            if (paymentHelper != null) {
                this.showLoading(StringUtils.getString(R.string.c7d));
                paymentHelper.requestChargeByPack(this.selectedPackView.getPackItem(),
                        this.paymentType, true, "");
                // The pay state is recorded after the request is handed off, and only when
                // paymentHelper exists. onChargePacksLoaded reads it later to re-check the same pack.
                localPayType = 1;
                localPayExtra = this.selectedPackView.getPackItem().pack_id;
            }
        } else if (this.customChargeView.getAmount() > 0) {
            float amount = this.customChargeView.getAmount();
            int alipayValue = PreferenceManager.getAlipayLimit();
            int wxpayValue = PreferenceManager.getWeixinLimit();
            // Type 67 checks the amount against the Alipay limit and type 68 against the Weixin
            // limit; other types skip the check. For example, with limits 500 and 2000 and type
            // 67, 1000 exceeds 500 but fits under 2000, so bi5 is shown. 3000 fits neither, so bi4
            // is shown. Both cases return without paying.
            if (paymentType == 67) {
                if (amount > alipayValue) {
                    if (wxpayValue > alipayValue && amount <= wxpayValue) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi5));
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi4));
                    }
                    return;
                }
            } else if (paymentType == 68) {
                if (amount > wxpayValue) {
                    // Mirrors the branch above with the two limits swapped, showing bi6 when the
                    // amount fits only under the Alipay limit.
                    if (alipayValue > wxpayValue && amount <= alipayValue) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi6));
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi4));
                    }
                    return;
                }
            }
            if (paymentHelper != null) {
                this.showLoading(StringUtils.getString(R.string.c7d));
                paymentHelper.requestChargeByPrice(this.customChargeView.getAmount(), this.paymentType, true, "");
                // Type 2 with an empty extra makes onChargePacksLoaded fall back to checking the
                // first pack.
                localPayType = 2;
                localPayExtra = "";
            }
        } else {
            ToastUtils.showToast(this, StringUtils.getString(R.string.bhd));
        }
    }

    @Override
    protected void showLoading(String msg) {
        // Does nothing after destruction. The dialog is created on first use and reused
        // afterwards, and that same instance is what hideLoading hides.
        if (destroyed) {
            return;
        }
        if (this.progressDialog == null) {
            this.progressDialog = new BlackProgressDialog(this);
        }
        this.progressDialog.showLoading(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disturb state 7 is turned on here and on every resume, and turned off in onDestroy.
        DialogDisturbWatcher.getInstance().setDisturbState(7, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner; the response callbacks check destroyed before touching it.
        if (bannerView != null) {
            bannerView.release();
        }
        DialogDisturbWatcher.getInstance().setDisturbState(7, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a visit to the exchange page. It clears balanceQueried before calling
        // requestWalletBalance again, and resets the flag so the next resume does not repeat the
        // call.
        if (exchangePageOpened) {
            exchangePageOpened = false;
            balanceQueried.set(false);
            requestWalletBalance();
        }
        DialogDisturbWatcher.getInstance().setDisturbState(7, true);
    }
}
