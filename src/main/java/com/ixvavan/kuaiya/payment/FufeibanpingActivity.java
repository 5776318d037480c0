/*
 * Shows a dialog-sized payment screen where the user picks one of six charge packs or types a
 * custom amount, then pays with payment type 67 or 68 through the inherited paymentHelper. The
 * pack views, the amount view and the type container report back through listener callbacks. Those
 * callbacks keep selectedPack, the inherited paymentType and the enabled state of the type buttons
 * in step with each other. pay() reads that shared state and records which path ran in
 * localPayType and localPayExtra, so that onChargePacksLoaded can pick a pack again after a
 * reload. Side rows open in-app H5 pages or the support entry, and an agreement toggle enables or
 * disables every payment control at once.
 */
package com.ixvavan.kuaiya.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.imchat.ui.bean.ChangeInputMode;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.manager.EventBusManager;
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
import com.bralefen.payment.view.BannerView;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.payment.view.ChargeTypeContainer;
import com.bralefen.payment.view.ChargeTypeOtherView;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.wallet.WalletManager;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.prinono.zego.WatchAuthorInfoCache;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Registered with ARouter under this path, so other modules can open the dialog by route as well
 * as through start2.
 */
@Route(path = "/activity/payment_dialog")
public class FufeibanpingActivity extends BasePaymentActivity implements View.OnClickListener, ChargeTypeContainer.ChargeTypeListener {

    private View closeBtn;
    private View messageBar;
    private TextView tvMessage;
    private TextView balanceTextView;
    private TextView agreeView;
    private View changeBtn;
    private View expandedContainer;
    private View collapsedContainer;
    private ChargeTypeOtherView huajiaodu;
    private ChargeTypeOtherView tmall;
    private ChargeTypeOtherView official;
    private ChargeTypeOtherView large;
    private TextView payButton;
    /**
     * At most one pack is checked at a time, and this holds it. When it is null, pay() and
     * getPayEnable() fall back to the typed amount in charge.
     */
    private ChargePackView selectedPack;
    /**
     * Filled in layout order by initView. onChargePacksLoaded maps server list entries onto it by
     * index, so only the first six entries can ever be shown.
     */
    private ChargePackView packs[] = new ChargePackView[6];
    private ChargeView charge;
    private ChargeTypeContainer mChargeTypeContainer;
    private BannerView mBannerView;

    /**
     * The agreement state starts as agreed. onClick flips it, agreeView's selected state mirrors
     * it, and setAgree applies it to every payment control.
     */
    private boolean checkeds = true;
    /**
     * Set when the exchange page is opened and cleared by the next onResume, so the wallet balance
     * is refreshed once after the user comes back from that page.
     */
    private boolean isExchangePageOpenScene = false;

    /**
     * Opens the support entry through KefuUtils. onClick calls this for the large view and then
     * logs the "kefu" statistics label.
     */
    private void getMaidianSrouce() {
        KefuUtils.openKefu();
    }

    /**
     * Refuses to navigate while offline and shows a toast instead. Otherwise it opens the exchange
     * H5 page with sharing off and a right-side button that leads to the record page.
     */
    private void initBalance() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cl0));
            return;
        }
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("http://h.webstatic.example/static/html/economic/income/exchange.html");
        inner.setShareEnabled(false);
        inner.setRightText(StringUtils.getString(R.string.bgv));
        inner.setRightUrl("https://h.webstatic.example/static/html/economic/income/exchangeRecord.html");
        inner.start();
        // Set only after a successful start, so an offline tap does not trigger a balance refresh
        // in onResume.
        isExchangePageOpenScene = true;
    }

    /**
     * Opens the shop page in the in-app H5 container with sharing off. onClick uses it for the
     * tmall view.
     */
    private void guideToIntro() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://shop.m.mall.example/");
        inner.setShareEnabled(false);
        inner.start();
    }

    /**
     * Opens the H5UrlConstants.PAYMENT_KEFU page in the in-app container. onClick calls it for the
     * a22 view after logging "payment_click_kefu".
     */
    private void saveImage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.PAYMENT_KEFU);
        inner.setShareEnabled(false);
        inner.start();
    }

    /**
     * Opens the official recharge help page for the official view, with sharing off.
     */
    private void guideToCustomService() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h.webstatic.example/static/recharge/official_help.html");
        inner.setShareEnabled(false);
        inner.start();
    }

    /**
     * Opens the H5UrlConstants.RECHARGE_HELP page for the c10 help text, with sharing off.
     */
    private void guideToHelp() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.RECHARGE_HELP);
        inner.setShareEnabled(false);
        inner.start();
    }

    /**
     * Two paths. A selected pack is paid by pack id, and anything else is paid as a typed amount.
     * localPayType and localPayExtra record which path ran, so onChargePacksLoaded can restore the
     * choice when the list reloads.
     */
    private void pay() {
        // The network check comes before showLoading, so no loading bar is left on screen when the
        // device is offline.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cl0));
            return;
        }
        // A pack selection takes priority over any amount typed into charge. onPackCheckedChanged
        // unchecks charge, but the typed amount itself is not cleared.
        if (selectedPack != null && selectedPack.getItem() != null) {
            // 从列表中选择
            if (paymentHelper != null) {
                showLoading(StringUtils.getString(R.string.c7d));
                paymentHelper.payForPack(selectedPack.getItem(), paymentType, true);
                localPayType = 1;
                localPayExtra = selectedPack.getItem().pack_id;
            }
        } else {
            // A zero or negative amount skips every limit check and falls through to the bhd
            // toast.
            if (charge.getAmount() > 0) {

                // Both limits are read from preferences on each tap, so a new server value takes
                // effect without reopening the dialog.
                int recharge_wx_maximum = PreferenceManager.getRechargeWxMaximum();
                int recharge_ali_maximum = PreferenceManager.getRechargeAliMaximum();
                float amount = charge.getAmount();
                // 67 微信，68 支付宝
                if (paymentType == 67 && amount > recharge_wx_maximum) {
                    if (recharge_ali_maximum > recharge_wx_maximum && amount <= recharge_ali_maximum) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi5));
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi4));
                    }
                    return;
                }
                // This mirrors the type 67 check with the two limits swapped. Here bi6 is shown
                // when the other type's higher limit would cover the amount.
                if (paymentType == 68 && amount > recharge_ali_maximum) {
                    if (recharge_wx_maximum > recharge_ali_maximum && amount <= recharge_wx_maximum) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi6));
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bi4));
                    }
                    return;
                }

                if (paymentHelper != null) {
                    showLoading(StringUtils.getString(R.string.c7d));
                    paymentHelper.payForAmount(charge.getAmount(), paymentType, true);
                    // localPayExtra is cleared because an amount payment has no pack id to match
                    // on the next pack reload.
                    localPayType = 2;
                    localPayExtra = "";
                }
            } else {
                ToastUtils.showToast(this, StringUtils.getString(R.string.bhd));
            }
        }
    }

    /**
     * With no pack selected, the button is enabled only for a positive typed amount. onPayEnableChanged
     * ANDs this with the caller's flag.
     */
    private boolean getPayEnable() {
        boolean enable = true;
        // A pack that has an item always allows paying. The initial value of enable is overwritten
        // in both branches.
        if (selectedPack != null && selectedPack.getItem() != null) {
            enable = true;
        } else {
            enable = charge.getAmount() > 0;
        }
        return enable;
    }

    /**
     * Called before super.onCreate. It turns off full screen and stretches the window to the
     * screen width, and leaves the height as the attributes already had it.
     */
    private void setupDialogWh() {
        setFullScreen(false);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        int windowWidth = DisplayUtils.getScreenWidth();
        lp.width = windowWidth;
        win.setAttributes(lp);
    }


    /**
     * A null context does nothing. FLAG_ACTIVITY_NEW_TASK lets callers start the dialog from a
     * context that is not an activity, such as the application.
     */
    public static void start2(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FufeibanpingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Posts the mode on the shared event bus. onCreate posts 1 and onDestroy posts 2, so listeners
     * see the two values as a pair around this dialog's lifetime.
     */
    private void changeSoftInputMode(int mode) {
        ChangeInputMode changeInputMode = new ChangeInputMode();
        changeInputMode.mode = mode;
        EventBusManager.getInstance().getBus().post(changeInputMode);
    }

    /**
     * When agreeing with a positive typed amount, the type buttons are re-enabled through
     * updateChargeLimits. For example, 800 against a type 67 limit of 500 re-enables only type 68.
     * With no amount both are enabled. Disagreeing disables both type buttons, all four side rows,
     * all six packs and the amount view.
     */
    private void setAgree(boolean ok) {
        if (ok) {
            if (charge.getAmount() > 0) {
                updateChargeLimits(charge.getAmount());
            } else {
                mChargeTypeContainer.setAliEnabled(true);
                mChargeTypeContainer.setWxEnabled(true);
            }
        } else {
            mChargeTypeContainer.setAliEnabled(false);
            mChargeTypeContainer.setWxEnabled(false);
        }

        huajiaodu.setEnabled(ok);
        tmall.setEnabled(ok);
        official.setEnabled(ok);
        large.setEnabled(ok);
        for (int i = 0; i < packs.length; i++) {
            packs[i].setEnabled(ok);
        }
        charge.setEnabled(ok);
    }

    /**
     * Each type is disabled only when the amount is strictly above its limit. With a limit of 500,
     * an amount of 500 keeps the type enabled and 500.5 disables it.
     */
    private void updateChargeLimits(float amount) {
        int maxWx = PreferenceManager.getRechargeWxMaximum();
        if (amount > maxWx) {
            mChargeTypeContainer.setWxEnabled(false);
        } else {
            mChargeTypeContainer.setWxEnabled(true);
        }

        int maxAli = PreferenceManager.getRechargeAliMaximum();
        if (amount > maxAli) {
            mChargeTypeContainer.setAliEnabled(false);
        } else {
            mChargeTypeContainer.setAliEnabled(true);
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onChargePacksLoaded(ChargePackBean packBean) {
        // A null bean or list skips the filling step, but the code below still checks packs[0].
        if (packBean != null && packBean.pack_list != null) {
            List<ChargePackItem> data = packBean.pack_list;
            int packLength = packs.length;
            int dataLength = data.size();
            // Six or more entries fill all six views in order, and entries past the sixth are
            // ignored. This branch does not change visibility.
            if (dataLength > packLength - 1) {//超过正常长度
                for (int i = 0; i < packLength; i++) {
                    packs[i].setItem(data.get(i));
                    // When the last payment was by pack, the view whose new item has the same
                    // pack_id is checked again, which restores the earlier choice.
                    if (localPayType == 1 && TextUtils.equals(data.get(i).pack_id, localPayExtra)) {
                        selectedPack = packs[i];
                        packs[i].setChecked(true);
                    }
                }
            } else if (dataLength < packLength) {//小于正常长度
                // Fewer than six entries fill the leading views. The rest become INVISIBLE rather
                // than GONE, so the grid keeps its layout. With 4 entries, packs[4] and packs[5]
                // are hidden.
                for (int i = 0; i < dataLength; i++) {
                    packs[i].setItem(data.get(i));
                    if (localPayType == 1 && TextUtils.equals(data.get(i).pack_id, localPayExtra)) {
                        selectedPack = packs[i];
                        packs[i].setChecked(true);
                    }
                }
                for (int i = dataLength; i < packs.length; i++) {
                    packs[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        // After an amount payment, or when no pack was selected or matched, packs[0] becomes the
        // selection, so the next pay() takes the pack path.
        if (localPayType == 2) {
            packs[0].setChecked(true);
            selectedPack = packs[0];
        } else if (selectedPack == null) {
            packs[0].setChecked(true);
            selectedPack = packs[0];
        }
        // Clears the loading bar that pay() may have shown before the list reloaded.
        hideLoading();
    }

    @Override
    public void onCustomInputStarted() {
        // Starting to type moves pay() to the amount path, because the checked pack is dropped
        // here.
        if (selectedPack != null) {
            selectedPack.setChecked(false);
            selectedPack = null;
        }
        hideLoading();
    }

    /**
     * Unlike onCustomInputStarted, this also disables the pay button and leaves the loading bar alone.
     * Nothing happens when no pack is selected.
     */
    @Override
    public void onClearSelection() {
        if (selectedPack != null) {
            selectedPack.setChecked(false);
            selectedPack = null;
            payButton.setEnabled(false);
        }
    }

    @Override
    public void onChargeTypeChanged(int type) {
        // Only stores the type. pay() and the statistics labels read it later.
        paymentType = type;
    }

    @Override
    public void onPayEnableChanged(boolean ok) {
        // The caller's flag alone cannot enable the button. For example, ok = true with no pack
        // and an amount of 0 still leaves it disabled.
        payButton.setEnabled(ok && getPayEnable());
    }

    @Override
    public void onPackCheckedChanged(boolean checked, View v, int position, ChargePackItem model) {
        // Unchecking the previous pack keeps at most one pack checked. The amount view is
        // unchecked and the keyboard is hidden, so the pack takes over from any typed amount.
        if (checked) {
            if (selectedPack != null) {
                selectedPack.setChecked(false);
            }
            selectedPack = (ChargePackView) v;

            if (charge != null) {
                charge.setChecked(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(charge.getWindowToken(), 0);
            }
        } else {
            // Unchecking the current pack leaves no selection, so pay() falls back to the typed
            // amount.
            selectedPack = null;
        }
        // Both types are re-enabled because pack payments are not checked against the per-type
        // limits in this code. Only typed amounts go through updateChargeLimits.
        mChargeTypeContainer.setAliEnabled(true);
        mChargeTypeContainer.setWxEnabled(true);
    }

    @Override
    public void onChargeTypeSelected(View btn, int type) {
        // The chosen type is stored first because pay() reads paymentType. The statistics label
        // maps 67 to "wx" and any other type to "ali", and it is logged even when pay() returns
        // early.
        paymentType = type;
        pay();
        EventAgentWrapper.onReChargeClick(this, paymentType == 67 ? "wx" : "ali", UserUtilsLite.getUserId());
    }

    @Override
    public void onCustomAmountChanged(float amount) {
        // Each change in the typed amount re-applies the per-type limits, so a type button greys
        // out as soon as the amount passes its maximum.
        updateChargeLimits(amount);
    }

    /**
     * The custom amount was confirmed on the keyboard: its coupon is asked for at once rather than
     * after the typing pause.
     */
    @Override
    public void onRefreshSelectedAmount() {
        float amount = charge.getAmount();
        if (amount > 0 && paymentHelper != null) {
            // The amount is sent as its float string, so 50 becomes "50.0". The second argument is
            // passed empty.
            paymentHelper.requestPayCoupon(String.valueOf(amount), "");
        }
    }

    @Override
    protected void onBalanceLoaded(long balance) {
        // Balance results can arrive after the activity is torn down, so they are dropped once
        // destroyed is set.
        if (destroyed) {
            return;
        }
        if (balanceTextView != null) {
            balanceTextView.setText(String.valueOf(balance));
        }
    }

    @Override
    protected void onBalanceIncreased() {

    }

    @Override
    protected void onPayStateRefresh() {
        // Only onResponse changes the UI. A non-empty card list shows the banner, and a null or
        // empty list hides it with GONE. onFailure only logs and leaves the current visibility as
        // it is.
        ModelRequestListener<BannerBean> modelRequestListener = new ModelRequestListener<BannerBean>() {
            @Override
            public void onAsyncResponse(BannerBean response) {

            }

            @Override
            public void onFailure(HttpError httpError, int errno, String message, BannerBean bannerBean) {
                LivingLog.d("hj-dialog-payment", "getBanners:onFailure:errno:", errno, "msg:", message, "response:", bannerBean);
            }

            @Override
            public void onResponse(BannerBean response) {
                LivingLog.d("hj-dialog-payment", "getBanners:onResponse:", response);
                if (destroyed) {
                    return;
                }
                if (response != null && response.cards != null && response.cards.size() > 0) {
                    if (mBannerView != null) {
                        mBannerView.setVisibility(View.VISIBLE);
                        mBannerView.setData(response.cards);
                    }
                } else if (mBannerView != null) {
                    mBannerView.setVisibility(View.GONE);
                }
            }
        };
        HttpRequest request = new ModelRequest<>(HttpConstant.ACTIVITY.BANNERS, modelRequestListener);
        // Asks the banner endpoint for the "live" type of cards.
        request.addGetParameter("type", "live");
        HttpClient.addRequest(request);
    }

    @Override
    protected void initView() {
        closeBtn = findViewById(R.id.cju);
        closeBtn.setOnClickListener(this);
        messageBar = findViewById(R.id.bj7);
        tvMessage = (TextView) messageBar.findViewById(R.id.jv);
        ((ImageView) findViewById(R.id.d3u)).setOnClickListener(this);
        balanceTextView = (TextView) findViewById(R.id.c16);
        balanceTextView.setTypeface(GlobalFunctionsLite.getNumberTypeface());

        // Shows the locally stored balance at once, before any network refresh reaches
        // onBalanceLoaded.
        long balance = WalletManager.getBalance(UserUtilsLite.getUserId());
        onBalanceLoaded(balance);

        agreeView = (TextView) findViewById(R.id.c12);
        // The view starts out matching checkeds, which is true, so the controls begin enabled
        // without a call to setAgree.
        agreeView.setSelected(checkeds);
        TextView helpView = (TextView) findViewById(R.id.c10);
        findViewById(R.id.c11).setOnClickListener(this);
        agreeView.setOnClickListener(this);
        helpView.setOnClickListener(this);

        changeBtn = findViewById(R.id.bqy);
        changeBtn.setOnClickListener(this);
        expandedContainer = findViewById(R.id.bqx);
        collapsedContainer = findViewById(R.id.bqz);
        findViewById(R.id.a22).setOnClickListener(this);
        huajiaodu = (ChargeTypeOtherView) findViewById(R.id.b83);
        tmall = (ChargeTypeOtherView) findViewById(R.id.b86);
        official = (ChargeTypeOtherView) findViewById(R.id.b85);
        large = (ChargeTypeOtherView) findViewById(R.id.b84);
        huajiaodu.setOnClickListener(this);
        tmall.setOnClickListener(this);
        official.setOnClickListener(this);
        large.setOnClickListener(this);
        packs[0] = (ChargePackView) findViewById(R.id.s3);
        packs[1] = (ChargePackView) findViewById(R.id.s4);
        packs[2] = (ChargePackView) findViewById(R.id.s5);
        packs[3] = (ChargePackView) findViewById(R.id.s6);
        packs[4] = (ChargePackView) findViewById(R.id.s7);
        packs[5] = (ChargePackView) findViewById(R.id.s8);

        for (int i = 0; i < packs.length; i++) {
            packs[i].setListener(this);
        }
        // The typed amount in charge drives updateChargeLimits through onCustomAmountChanged.
        charge = (ChargeView) findViewById(R.id.a4d);
        charge.setListener(this);
        mChargeTypeContainer = (ChargeTypeContainer) findViewById(R.id.si);
        mChargeTypeContainer.setPaymentType(paymentType);
        mChargeTypeContainer.setListener(this);
        mBannerView = (BannerView) findViewById(R.id.c13);
        int windowWidth = DisplayUtils.getScreenWidth();
        int windowHeight = DisplayUtils.getScreenHeight();
        // The banner width comes from the shorter screen side, so landscape does not widen it.
        // Example: 1080x1920 with a padding of 32 gives a width of 1016 and a height of
        // 1016*52/343, which is 154 after integer division.
        int smallHeight = windowWidth > windowHeight ? windowHeight : windowWidth;
        int padding = getResources().getDimensionPixelOffset(R.dimen.y6);
        int width = smallHeight - padding * 2;
        int height = width * 52 / 343;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        // Margins are set only when the view had no layout params. Existing params keep their
        // margins and only get the new size.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.setMargins(padding, 0, padding, padding);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        mBannerView.setLayoutParams(layoutParams);
        mBannerView.setWatchInfo(WatchAuthorInfoCache.getInstance().getAuthorId(), WatchAuthorInfoCache.getInstance().getLiveId());
        payButton = (TextView) findViewById(R.id.c14);
        payButton.setOnClickListener(this);
        // A row's default text is replaced only when its config key exists and has a non-empty
        // description. A null map leaves all four rows unchanged.
        HashMap<String, PaymentHelper.PaymentConfig> configs = PaymentHelper.getPaymentConfigs();
        if (configs != null) {
            PaymentHelper.PaymentConfig config = configs.get("huajiaodou");
            if (config != null && !TextUtils.isEmpty(config.description)) {
                huajiaodu.setDescription(config.description);
            }
            config = configs.get("tmall");
            if (config != null && !TextUtils.isEmpty(config.description)) {
                tmall.setDescription(config.description);
            }
            config = configs.get("official");
            if (config != null && !TextUtils.isEmpty(config.description)) {
                official.setDescription(config.description);
            }
            config = configs.get("large");
            if (config != null && !TextUtils.isEmpty(config.description)) {
                large.setDescription(config.description);
            }
        }
    }

    @Override
    protected void initData() {
        // initView looks up all of its views in this layout.
        setContentView(R.layout.dl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The input-mode event and the window width are set before super.onCreate, so they are
        // already in place when the base class builds the content.
        changeSoftInputMode(1);
        setupDialogWh();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts mode 2 to pair with the mode 1 posted in onCreate, then releases the banner if
        // initView created it.
        changeSoftInputMode(2);
        if (mBannerView != null) {
            mBannerView.release();
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard of the amount field before finishing. overridePendingTransition(0, 0)
        // then removes the exit animation.
        if (charge != null && charge.editText != null) {
            Utils.hideSoftInput(this, charge.editText.getWindowToken());
        }
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only on the first resume after the exchange page. It clears the base class's
        // balanceRequesting flag before it calls requestWalletBalance.
        if (isExchangePageOpenScene) {
            isExchangePageOpenScene = false;
            balanceRequesting.set(false);
            requestWalletBalance();
        }
        // Disturb state 2 is raised only while in a live or watch scene, but onPause clears it in
        // every case.
        if (AppEnvLite.isInLive() || AppEnvLite.isInWatch()) {
            DialogDisturbWatcher.getInstance().setDisturbState(2, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogDisturbWatcher.getInstance().setDisturbState(2, false);
    }

    @Override
    protected void hideLoading() {
        // The message bar doubles as the loading indicator. It is not touched once destroyed is
        // set or before initView has found it.
        if (!destroyed && messageBar != null) {
            messageBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showLoading(String msg) {
        if (destroyed) {
            return;
        }
        if (messageBar != null) {
            messageBar.setVisibility(View.VISIBLE);
            if (tvMessage != null) {
                tvMessage.setText(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // cju and d3u both close the dialog. bqy expands the hidden type rows once, because its
        // own button is hidden afterwards. c11 and c12 both toggle the agreement.
        switch (v.getId()) {
            case R.id.cju:
            case R.id.d3u:
                finish();
                break;
            case R.id.c10:
                guideToHelp();
                break;
            case R.id.b83:
                initBalance();
                break;
            case R.id.b86:
                guideToIntro();
                EventAgentWrapper.onReChargeClick(this, "tmall", UserUtilsLite.getUserId());
                break;
            case R.id.b85:
                guideToCustomService();
                EventAgentWrapper.onReChargeClick(this, "official", UserUtilsLite.getUserId());
                break;
            case R.id.b84:
                getMaidianSrouce();
                EventAgentWrapper.onReChargeClick(this, "kefu", UserUtilsLite.getUserId());
                break;
            case R.id.a22:
                EventAgentWrapper.onEvent(this, "payment_click_kefu");
                saveImage();
                break;
            case R.id.bqy:
                expandedContainer.setVisibility(View.VISIBLE);
                changeBtn.setVisibility(View.GONE);
                collapsedContainer.setVisibility(View.GONE);
                break;
            case R.id.c11:
            case R.id.c12:
                checkeds = !checkeds;
                agreeView.setSelected(checkeds);
                // The visual state and the enabled state are updated together, so agreeView never
                // disagrees with what the controls allow.
                setAgree(checkeds);
                break;
            case R.id.c14:
                pay();
                // The statistics event is logged even when pay() returned early because the device
                // was offline, the amount was invalid or a limit was exceeded.
                EventAgentWrapper.onReChargeClick(this, paymentType == 67 ? "wx" : "ali", UserUtilsLite.getUserId());
                break;
            default:
        }
    }
}
