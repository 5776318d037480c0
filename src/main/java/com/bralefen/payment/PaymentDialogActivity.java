/*
 * Shows a recharge sheet as a full-width activity: six fixed pack views, a custom amount input,
 * payment type buttons, a coupon row, the balance, a banner and links to several in-app web pages.
 * The base activity feeds data back through bindChargePacks, bindCoupon and onBalanceLoaded, and
 * the child views report user actions through the ChargeTypeListener callbacks. Choosing a pack
 * unchecks the custom input, and starting custom input unchecks the pack; either choice asks
 * paymentHelper for a coupon quote. Payment goes out through submitPayment, from the pay button or
 * a charge type choice, after custom amounts are checked against per-type limits. The agreement
 * toggle enables or disables every selector at once.
 */
package com.bralefen.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.imchat.ui.bean.ChangeInputMode;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.bean.BannerBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.PayCouponBean;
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
import com.ixvavan.kuaiya.payment.BasePaymentActivity;
import com.prinono.zego.WatchAuthorInfoCache;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Registers the activity with ARouter under this path, so it can be opened by path as well as by
 * the static launch methods.
 */
@Route(path = "/activity/payment_dialog")
public class PaymentDialogActivity extends BasePaymentActivity implements View.OnClickListener, ChargeTypeContainer.ChargeTypeListener {
    private View loadingView;
    private TextView loadingText;
    private TextView balanceText;
    private RelativeLayout couponLayout;
    private TextView couponTitleText;
    private TextView discountSubtitleText;
    private TextView payAmountText;
    private TextView beanAmountText;
    private TextView discountDetailText;
    private ImageView couponArrow;
    private TextView noCouponText;

    /**
     * Starts as true, so the selectors begin enabled; each tap on the agreement toggle flips it
     * and feeds the new value to setPaymentEnabled.
     */
    private boolean agreementChecked = true;
    private TextView agreementToggleText;
    private View closeButton;
    private View toggleView;
    private View primaryPanel;
    private View secondaryPanel;

    private ChargeView customChargeView;
    private ChargePackView selectedPackView;
    private ChargeTypeOtherView huajiaodouType;
    private ChargeTypeOtherView tmallType;
    private ChargeTypeOtherView officialType;
    private ChargeTypeOtherView largeType;

    private TextView payButton;
    private ChargeTypeContainer chargeTypeContainer;
    /**
     * Sized to match the six pack view ids that initView looks up, and bindChargePacks writes at
     * most six items into it.
     */
    private ChargePackView[] packViews = new ChargePackView[6];

    private BannerView bannerView;
    /**
     * Set only by openIncomeExchange; onResume checks it to reload the pack data once the user
     * comes back from that page.
     */
    private boolean returningFromH5 = false;

    /**
     * Stops with a toast when offline, before any page is opened, so returningFromH5 stays false
     * in that case.
     */
    private void openIncomeExchange() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
            return;
        }
        JumpUtils.H5Inner h5 = JumpUtils.H5Inner.from("https://h.app.example/static/html/economic/income/exchange.html");
        h5.setShareVisible(false);
        h5.setRightText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bp6));
        h5.setRightUrl("https://h.app.example/static/html/economic/income/exchangeRecord.html");
        h5.start();
        // The flag is set after start(), so the next onResume of this activity sees it and
        // refreshes.
        returningFromH5 = true;
    }

    private void openTmallStore() {
        JumpUtils.H5Inner h5 = JumpUtils.H5Inner.from("https://store.shop.example/");
        h5.setShareVisible(false);
        h5.start();
    }

    private void openKefuPage() {
        JumpUtils.H5Inner h5 =
                JumpUtils.H5Inner.from(H5UrlConstants.CUSTOMER_SERVICE);
        h5.setShareVisible(false);
        h5.start();
    }

    private void openOfficialHelp() {
        JumpUtils.H5Inner h5 = JumpUtils.H5Inner.from("https://h.app.example/static/recharge/official_help.html");
        h5.setShareVisible(false);
        h5.start();
    }

    private void openPaymentHelp() {
        JumpUtils.H5Inner h5 = JumpUtils.H5Inner.from(H5UrlConstants.PAYMENT_HELP);
        h5.setShareVisible(false);
        h5.start();
    }

    private void showCouponDialog(final PayCouponBean data, String couponCode, View view) {
        // The tag lookup keeps a second tap on the coupon row from stacking another copy of the
        // dialog while one is already added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CouponListDialogFragment");
        if (fragment == null) {
            // The order amount is passed as text, built by string concatenation, and becomes an
            // empty string when no coupon data is given.
            CouponListDialogFragment couponDialogFragment = CouponListDialogFragment.newInstance(data != null ? "" + data.orderAmount : "", couponCode);
            FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
            mFragTransaction.add(couponDialogFragment, "CouponListDialogFragment");
            mFragTransaction.commit();
        }
    }

    /**
     * Posts a ChangeInputMode event on the shared bus; onCreate posts mode 1 and onDestroy posts
     * mode 2, so listeners see a start and an end for each sheet.
     */
    private void postInputMode(int status) {
        ChangeInputMode event = new ChangeInputMode();
        event.mode = status;
        EventBusManager.getInstance().getBus().post(event);
    }

    /**
     * Three outcomes: charge by pack (localPayType 1), charge by custom price (localPayType 2), or a
     * toast when neither is chosen. localPayType and localPayExtra are set only when paymentHelper
     * exists and the request is sent.
     */
    private void submitPayment() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
            return;
        }
        // A pack selection wins over a custom amount; packs are not checked against the per-type
        // limits below.
        if (selectedPackView != null && selectedPackView.getPackItem() != null) {
            if (paymentHelper != null) {
                showLoading(StringUtils.getString(com.qihoo.qchatkit.R.string.text_loading0));
                // The coupon code sent is the applied coupon's code, or an empty string when there
                // is no coupon or no coupon info.
                paymentHelper.requestChargeByPack(selectedPackView.getPackItem(), paymentType, true, payCoupon != null && payCoupon.couponInfo != null ? payCoupon.couponInfo.couponCode : "");
                localPayType = 1;
                localPayExtra = selectedPackView.getPackItem().pack_id;
            }
        } else if (customChargeView.getAmount() > 0) {
            float price = customChargeView.getAmount();
            int wxMax = PreferenceManager.getWxPayLimit();
            int aliMax = PreferenceManager.getAliPayLimit();
            int currentType = paymentType;
            if (currentType == 67) {
                if (price > wxMax) {
                    if (aliMax > wxMax && price <= aliMax) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bqi));
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bqh));
                    }
                    return;
                }
            }
            // Mirrors the check above with the two limits swapped, showing bqj when the other
            // limit would allow the price.
            if (currentType == 68) {
                if (price > aliMax) {
                    if (wxMax > aliMax && price <= wxMax) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bqj));
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bqh));
                    }
                    return;
                }
            }
            if (paymentHelper != null) {
                showLoading(StringUtils.getString(com.qihoo.qchatkit.R.string.text_loading0));
                paymentHelper.requestChargeByPrice(customChargeView.getAmount(), paymentType, true, payCoupon != null && payCoupon.couponInfo != null ? payCoupon.couponInfo.couponCode : "");
                localPayType = 2;
                localPayExtra = "";
            }
        } else {
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bpp));
        }
    }

    /**
     * Drives the pay button in onPayEnableChanged: true when a pack with an item is chosen or the
     * custom amount is above zero.
     */
    private boolean hasPaymentSelection() {
        return (selectedPackView != null && selectedPackView.getPackItem() != null) || (customChargeView.getAmount() > 0);
    }

    /**
     * Each type is disabled only when the amount is strictly above its limit. Example: with limits
     * 500 and 2000, an amount of 800 disables Wx and keeps Ali enabled, while exactly 500 keeps
     * both enabled.
     */
    private void updateChargeTypes(float rmb) {
        if (rmb > PreferenceManager.getWxPayLimit()) {
            chargeTypeContainer.setWeixinEnabled(false);
        } else {
            chargeTypeContainer.setWeixinEnabled(true);
        }
        if (rmb > PreferenceManager.getAliPayLimit()) {
            chargeTypeContainer.setAlipayEnabled(false);
        } else {
            chargeTypeContainer.setAlipayEnabled(true);
        }
    }

    /**
     * Applies the agreement state to every selector: the four other-type views, all six pack views
     * and the custom input.
     */
    private void setPaymentEnabled(boolean enabled) {
        if (enabled) {
            // When enabling with a custom amount already typed, the limits are applied again
            // instead of turning both types on blindly.
            if (customChargeView.getAmount() > 0) {
                updateChargeTypes(customChargeView.getAmount());
            } else {
                chargeTypeContainer.setAlipayEnabled(true);
                chargeTypeContainer.setWeixinEnabled(true);
            }
        } else {
            chargeTypeContainer.setAlipayEnabled(false);
            chargeTypeContainer.setWeixinEnabled(false);
        }
        huajiaodouType.setEnabled(enabled);
        tmallType.setEnabled(enabled);
        officialType.setEnabled(enabled);
        largeType.setEnabled(enabled);
        for (int i = 0; i < packViews.length; i++) {
            packViews[i].setEnabled(enabled);
        }
        customChargeView.setEnabled(enabled);
    }

    /**
     * Sets the window width to the full screen width, so the sheet spans the display.
     */
    private void initDialogWindow() {
        setDefaultWindowStyle(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidthPx = DisplayUtils.getScreenWidth();
        params.width = screenWidthPx;
        window.setAttributes(params);
    }

    /**
     * Returns quietly for a null context; FLAG_ACTIVITY_NEW_TASK lets a context that is not an
     * Activity start it.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PaymentDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The name some callers open the sheet by; the same as launch. */
    public static void start(Context context) {
        launch(context);
    }

    /** The same as launchWithSendDialog. */
    public static void start(Context context, boolean isShow) {
        launchWithSendDialog(context, isShow);
    }

    /**
     * Same as launch, but also carries the showAgainSendDialog boolean as an intent extra.
     */
    public static void launchWithSendDialog(Context context, boolean isShow) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PaymentDialogActivity.class);
        intent.putExtra("showAgainSendDialog", isShow);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Requests a coupon quote for the chosen pack's rmb and for a custom amount above zero, each
     * with an empty coupon code; when both apply, two requests go out.
     */
    private void trackSelectedAmount() {
        if (selectedPackView != null) {
            paymentHelper.requestPayCoupon(selectedPackView.getPackItem().rmb, "");
        }
        if (customChargeView.getAmount() > 0) {
            paymentHelper.requestPayCoupon("" + customChargeView.getAmount(), "");
        }
    }

    private void openKefu() {
        KefuUtils.openKefu();
    }

    @Override
    protected void initData() {
        setContentView(com.ixvavan.kuaiya.R.layout.e4);
    }

    /**
     * The soft keyboard is hidden using the amount input's window token before finishing, while
     * that token is still valid.
     */
    @Override
    public void finish() {
        if (customChargeView != null && customChargeView.amountInput != null) {
            Utils.hideSoftInput(this, customChargeView.amountInput.getWindowToken());
        }
        super.finish();
        // Passing 0 for both animations after super.finish removes the exit transition, so the
        // sheet closes at once.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initView() {
        closeButton = findViewById(com.ixvavan.kuaiya.R.id.d9x);
        closeButton.setOnClickListener(this);
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading);
        loadingText = loadingView.findViewById(com.qihoo.qchatkit.R.id.black_loading_text);
        ImageView imgClose = findViewById(com.ixvavan.kuaiya.R.id.dwt);
        imgClose.setOnClickListener(this);
        balanceText = findViewById(com.ixvavan.kuaiya.R.id.cmw);
        // Runs right after balanceText is found, because onBalanceLoaded does nothing while
        // balanceText is null; it shows the cached balance for the current user.
        onBalanceLoaded(WalletManager.getBalance(UserUtilsLite.getUid()));
        couponLayout = findViewById(com.ixvavan.kuaiya.R.id.d89);
        couponTitleText = findViewById(com.ixvavan.kuaiya.R.id.e4c);
        discountSubtitleText = findViewById(com.ixvavan.kuaiya.R.id.e4e);
        payAmountText = findViewById(com.ixvavan.kuaiya.R.id.ehd);
        payAmountText.setTypeface(GlobalFunctionsLite.getDigitTypeface());
        beanAmountText = findViewById(com.ixvavan.kuaiya.R.id.ehb);
        beanAmountText.setTypeface(GlobalFunctionsLite.getDigitTypeface());
        discountDetailText = findViewById(com.ixvavan.kuaiya.R.id.ehc);
        couponArrow = findViewById(com.ixvavan.kuaiya.R.id.bji);
        noCouponText = findViewById(com.ixvavan.kuaiya.R.id.eb_);
        agreementToggleText = findViewById(com.ixvavan.kuaiya.R.id.cms);
        // Shows the toggle in its starting checked state to match agreementChecked.
        agreementToggleText.setSelected(agreementChecked);
        findViewById(com.ixvavan.kuaiya.R.id.cmq).setOnClickListener(this);
        toggleView = findViewById(com.ixvavan.kuaiya.R.id.cas);
        toggleView.setOnClickListener(this);
        primaryPanel = findViewById(com.ixvavan.kuaiya.R.id.car);
        secondaryPanel = findViewById(com.ixvavan.kuaiya.R.id.cat);
        findViewById(com.ixvavan.kuaiya.R.id.a8j).setOnClickListener(this);
        huajiaodouType = (ChargeTypeOtherView)findViewById(com.ixvavan.kuaiya.R.id.bmq);
        tmallType = (ChargeTypeOtherView)findViewById(com.ixvavan.kuaiya.R.id.bmt);
        officialType = (ChargeTypeOtherView)findViewById(com.ixvavan.kuaiya.R.id.bms);
        largeType = (ChargeTypeOtherView)findViewById(com.ixvavan.kuaiya.R.id.bmr);
        huajiaodouType.setOnClickListener(this);
        tmallType.setOnClickListener(this);
        officialType.setOnClickListener(this);
        largeType.setOnClickListener(this);
        packViews[0] = findViewById(com.ixvavan.kuaiya.R.id.xf);
        packViews[1] = findViewById(com.ixvavan.kuaiya.R.id.xg);
        packViews[2] = findViewById(com.ixvavan.kuaiya.R.id.xh);
        packViews[3] = findViewById(com.ixvavan.kuaiya.R.id.xi);
        packViews[4] = findViewById(com.ixvavan.kuaiya.R.id.xj);
        packViews[5] = findViewById(com.ixvavan.kuaiya.R.id.xk);
        for (int i = 0; i < packViews.length; i++) {
            packViews[i].setListener(this);
        }
        customChargeView = findViewById(com.ixvavan.kuaiya.R.id.aab);
        customChargeView.setListener(this);
        chargeTypeContainer = findViewById(com.ixvavan.kuaiya.R.id.xt);
        // The container is given the current paymentType before the listener is attached.
        chargeTypeContainer.setChargeType(paymentType);
        chargeTypeContainer.setListener(this);
        bannerView = findViewById(com.ixvavan.kuaiya.R.id.cmt);
        int screenW = DisplayUtils.getScreenWidth();
        int screenH = DisplayUtils.getScreenHeight();
        // The shorter screen side is used so the banner fits in either orientation. Example:
        // 1080x1920 with a 30px margin gives bannerW = 1080 - 60 = 1020 and bannerH = 1020 * 52 /
        // 343 = 154 after integer division.
        int minPx = (screenW > screenH)? screenH : screenW;
        int marginWidth = getResources().getDimensionPixelOffset(com.ixvavan.kuaiya.R.dimen.a0x);
        int bannerW = minPx - marginWidth * 2;
        // banner keeps a 343:52 aspect ratio
        int bannerH = bannerW * 52 / 343;
        LinearLayout.LayoutParams bannerLp = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        // Without layout params, new ones are made with the margin on the left, right and bottom;
        // existing params keep their margins and get only the new size.
        if(bannerLp == null) {
            bannerLp = new LinearLayout.LayoutParams(bannerW, bannerH);
            bannerLp.setMargins(marginWidth, 0, marginWidth, marginWidth);
        } else {
            bannerLp.width = bannerW;
            bannerLp.height = bannerH;
        }
        bannerView.setLayoutParams(bannerLp);
        bannerView.setAuthor(WatchAuthorInfoCache.getInstance().getAuthorName(), WatchAuthorInfoCache.getInstance().getAuthorId());
        payButton = findViewById(com.ixvavan.kuaiya.R.id.cmu);
        payButton.setOnClickListener(this);
        // Each of the four other-type views takes its label from the matching config entry only
        // when that entry exists and its payText is not empty; otherwise the view keeps its own
        // text.
        HashMap<String, PaymentHelper.PaymentConfig> paymentConfigMap = PaymentHelper.getPaymentConfigs();
        if (paymentConfigMap != null) {
            PaymentHelper.PaymentConfig bralefenConfig = paymentConfigMap.get("huajiaodou");
            if (bralefenConfig != null && !TextUtils.isEmpty(bralefenConfig.payText)) {
                huajiaodouType.setPayText(bralefenConfig.payText);
            }
            PaymentHelper.PaymentConfig tmallConfig = paymentConfigMap.get("tmall");
            if (tmallConfig != null && !TextUtils.isEmpty(tmallConfig.payText)) {
                tmallType.setPayText(tmallConfig.payText);
            }
            PaymentHelper.PaymentConfig officialConfig = paymentConfigMap.get("official");
            if (officialConfig != null && !TextUtils.isEmpty(officialConfig.payText)) {
                officialType.setPayText(officialConfig.payText);
            }
            PaymentHelper.PaymentConfig largeConfig = paymentConfigMap.get("large");
            if (largeConfig != null && !TextUtils.isEmpty(largeConfig.payText)) {
                largeType.setPayText(largeConfig.payText);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the close button and the close image end the sheet the same way.
            case com.ixvavan.kuaiya.R.id.d9x: // close button
            case com.ixvavan.kuaiya.R.id.dwt: {
                finish();
            }
            break;

            case com.ixvavan.kuaiya.R.id.bmq: {
                openIncomeExchange();
            }
            break;
            case com.ixvavan.kuaiya.R.id.bmt: {
                openTmallStore();
                EventAgentWrapper.onReChargeClick(this, "tmall", UserUtilsLite.getUid());
            }
            break;
            case com.ixvavan.kuaiya.R.id.bms: {
                openOfficialHelp();
                EventAgentWrapper.onReChargeClick(this, "official", UserUtilsLite.getUid());
            }
            break;

            case com.ixvavan.kuaiya.R.id.bmr:
                openKefu();
                EventAgentWrapper.onReChargeClick(this, "kefu", UserUtilsLite.getUid());
                break;

            // Shows the primary panel and hides both the toggle and the secondary panel; nothing
            // in this class shows them again.
            case com.ixvavan.kuaiya.R.id.cas: {
                primaryPanel.setVisibility(View.VISIBLE);
                toggleView.setVisibility(View.GONE);
                secondaryPanel.setVisibility(View.GONE);
            }
            break;

            // The event label is "wx" for type 67 and "ali" for any other type, and it is logged
            // even when submitPayment returned early.
            case com.ixvavan.kuaiya.R.id.cmu: {
                submitPayment();
                EventAgentWrapper.onReChargeClick(this, paymentType == 67 ? "wx" : "ali", UserUtilsLite.getUid());
            }
            break;

            case com.ixvavan.kuaiya.R.id.cmq: {
                openPaymentHelp();
            }
            break;

            // Flips the agreement and applies it to the toggle and all selectors in one step.
            case com.ixvavan.kuaiya.R.id.cms:
            case com.ixvavan.kuaiya.R.id.cmr:
            {
                agreementChecked = !agreementChecked;
                agreementToggleText.setSelected(agreementChecked);
                setPaymentEnabled(agreementChecked);
            }
            break;
            // Logs the click before opening the customer service page.
            case com.ixvavan.kuaiya.R.id.a8j:
                EventAgentWrapper.onEvent(this, "payment_click_kefu");
                openKefuPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBalanceIncreased() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The input-mode event and the window sizing both run before super.onCreate.
        postInputMode(1);
        initDialogWindow();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy, closing the mode that onCreate started.
        postInputMode(2);
        if(bannerView != null) {
            bannerView.release();
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears disturb state 2 on every pause, while onResume sets it only in the primary or
        // secondary environment.
        DialogDisturbWatcher.getInstance().setDisturbState(2, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the flag once so later resumes do not reload again.
        if(returningFromH5) {
            returningFromH5 = false;
            // chargePacksRequested is cleared before refreshChargeData, so the refresh starts with
            // packs marked as not yet requested.
            chargePacksRequested.set(false);
            refreshChargeData();
        }
        if (AppEnvLite.isPrimaryEnv() || AppEnvLite.isSecondaryEnv()) {
            DialogDisturbWatcher.getInstance().setDisturbState(2, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void bindChargePacks(ChargePackBean data, int index) {
        // Nothing happens, and the loading view is left as it is, when the data or its pack list
        // is null.
        if (data != null) {
            List<ChargePackItem> packItems = data.pack_list;
            if (packItems != null) {
                int count = packItems.size();
                // Six or more items fill all six views and ignore the rest. Example: with 4 items,
                // views 0 to 3 are bound and views 4 and 5 become INVISIBLE, which keeps their
                // layout space.
                if (count > 5) {
                    for (int i = 0; i < 6; i++) {
                        packViews[i].setPackItem(packItems.get(i));
                    }
                } else if (count < 6) {
                    int i;
                    for (i = 0; i < count; i++) {
                        packViews[i].setPackItem(packItems.get(i));
                    }
                    for (i = count; i < 6; i++) {
                        packViews[i].setVisibility(View.INVISIBLE);
                    }
                }
                // The view at index becomes the selection and is checked, so it is what
                // submitPayment charges unless the user picks another.
                selectedPackView = packViews[index];
                packViews[index].setChecked(true);
                hideLoading();
            }
        }
    }

    @Override
    protected void bindCoupon(PayCouponBean data) {
        // With no coupon data, the amounts show 0, the texts are cleared and the coupon row stops
        // responding to clicks.
        if (data == null) {
            discountSubtitleText.setText("");
            payAmountText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqp, 0));
            beanAmountText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqo, 0));
            discountDetailText.setText("");
            couponTitleText.setText("");
            couponArrow.setVisibility(View.GONE);
            noCouponText.setVisibility(View.VISIBLE);
            couponLayout.setOnClickListener(null);
        } else {
            discountSubtitleText.setText(data.discountSubtitle);
            payAmountText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqp, amountFormat.format(data.payAmount)));
            beanAmountText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqo, amountFormat.format(data.bean)));
            discountDetailText.setText(data.discountDetail);
            // A total above zero makes the coupon row open the coupon list with the applied
            // coupon's code; otherwise the row reads as having no coupon.
            if (data.total > 0) {
                couponArrow.setVisibility(View.VISIBLE);
                noCouponText.setVisibility(View.GONE);
                String couponTitle = "";
                String couponCode = "";
                if (data.couponInfo != null) {
                    couponTitle = data.couponInfo.title;
                    couponCode = data.couponInfo.couponCode;
                }
                couponTitleText.setText(couponTitle);
                // Copied into a final local so the click lambda can capture it.
                String finalCouponCode = couponCode;
                couponLayout.setOnClickListener(v -> showCouponDialog(data, finalCouponCode, v));
            } else {
                couponTitleText.setText("");
                couponArrow.setVisibility(View.GONE);
                noCouponText.setVisibility(View.VISIBLE);
                couponLayout.setOnClickListener(null);
            }
        }
    }

    @Override
    protected void onBalanceLoaded(long balance) {
        // Like showLoading and hideLoading, this returns once the activity is destroyed, so late
        // callbacks do not touch its views.
        if (destroyed) {
            return;
        }
        // The null check covers a balance that arrives before initView has found the text view.
        if (balanceText != null) {
            balanceText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bit, String.valueOf(balance)));
        }
    }

    @Override
    protected void showLoading(String text) {
        if (destroyed) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadingText != null) {
                loadingText.setText(text);
            }
        }
    }

    @Override
    protected void hideLoading() {
        if (destroyed) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChargeTypeSelected(View v, int payType) {
        // The chosen type is stored before submitPayment, because submitPayment reads paymentType for
        // limits and the request.
        this.paymentType = payType;
        submitPayment();
        EventAgentWrapper.onReChargeClick(this, this.paymentType == 67 ? "wx" : "ali", UserUtilsLite.getUid());
    }

    @Override
    public void onRefreshSelectedAmount() {
        trackSelectedAmount();
    }

    @Override
    public void onChargeTypeChanged(int type) {
        this.paymentType = type;
    }

    @Override
    public void onPackCheckedChanged(boolean selected, View v, int position, ChargePackItem item) {
        // Selecting unchecks the previous pack, unchecks the custom input and hides its keyboard,
        // then asks for a coupon quote for the item's rmb with an empty coupon code.
        if(selected) {
            if (selectedPackView != null) {
                selectedPackView.setChecked(false);
            }
            selectedPackView = (ChargePackView)v;
            if(customChargeView != null) {
                customChargeView.setChecked(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(customChargeView.getWindowToken(), 0);
            }
            paymentHelper.requestPayCoupon(item.rmb, "");
        } else {
            // Deselecting leaves no pack chosen and resets the coupon data.
            selectedPackView = null;
            resetPayCoupon();
        }
        // Both types are re-enabled in either case, undoing any limit set by updateChargeTypes for
        // a custom amount.
        chargeTypeContainer.setAlipayEnabled(true);
        chargeTypeContainer.setWeixinEnabled(true);
    }

    @Override
    public void onCustomInputStarted() {
        // Typing a custom amount drops any chosen pack, so submitPayment falls through to the
        // custom price branch.
        if(selectedPackView != null) {
            selectedPackView.setChecked(false);
            selectedPackView = null;
        }
        hideLoading();
    }

    @Override
    public void onCustomAmountChanged(float rmb) {
        updateChargeTypes(rmb);
        // Runs only when no pack is chosen. Each change cancels the pending 3001 message and posts
        // a new one 500 ms later, carrying the amount under "rmbValue"; typing 1, 12, 120 within
        // that window leaves only 120 to be handled.
        if (selectedPackView == null) {
            // debounce the coupon lookup while a custom amount is being typed
            handler.removeMessages(3001);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putFloat("rmbValue", rmb);
            msg.what = 3001;
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 500);
        }
    }

    @Override
    public void onPayEnableChanged(boolean enabled) {
        // The pay button is enabled only when the view reports it may be and a pack or a positive
        // custom amount is chosen.
        payButton.setEnabled(enabled && hasPaymentSelection());
    }

    @Override
    public void onClearSelection() {
        // Does nothing when no pack is chosen; otherwise it unchecks the pack, disables the pay
        // button and resets the coupon data.
        if (selectedPackView != null) {
            selectedPackView.setChecked(false);
            selectedPackView = null;
            payButton.setEnabled(false);
            resetPayCoupon();
        }
    }

    @Override
    protected void onPayStateRefresh() {
        // Fetches the banner cards; the result lands on the main-thread onResponse, while
        // onAsyncResponse is left empty.
        ModelRequestListener<BannerBean> listener = new ModelRequestListener<BannerBean>() {
            @Override
            public void onAsyncResponse(BannerBean response) {
            }

            @Override
            public void onResponse(BannerBean response) {
                LivingLog.debug("hj-dialog-payment", "getBanners:onResponse:", response);
                // Ignore the result once the activity is gone.
                if (destroyed) {
                    return;
                }
                // A non-empty card list shows the banner with those cards; a null response or
                // empty list hides it.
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
            public void onFailure(HttpError error, int errno, String msg, BannerBean errResp) {
                LivingLog.debug("hj-dialog-payment", "getBanners:onFailure:errno:", errno, "msg:", msg, "response:", errResp);
            }
        };
        ModelRequest<BannerBean> request = new ModelRequest<>(HttpConstant.ACTIVITY.PAYMENT_BANNERS, listener);
        // Asks for the banner set of type "live".
        request.addGetParameter("type", "live");
        HttpClient.addRequest(request);
    }
}
