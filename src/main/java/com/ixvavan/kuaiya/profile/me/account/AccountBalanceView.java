/*
 * Builds and fills the balance page of the account screen. It inflates one layout, routes its
 * tappable rows to a shared click handler, and shows a cached pocket balance right away. Each
 * refresh call starts three independent network loads (wallet account, monthly award, virtual
 * currency), and each callback writes into its own text views. The wallet response is also cached
 * per user id in WalletManager and then starts an author-status request, which decides whether the
 * income figure or an arrow is shown. Taps open in-app web pages or a native payment screen,
 * chosen by view id.
 */
package com.ixvavan.kuaiya.profile.me.account;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.detail.Comment.EventPostIncome;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelAdapterRequest;
import com.bralefen.profile.me.MonthAwardBean;
import com.bralefen.profile.me.VirturalMoneyBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.PocketBean;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.payment.FufeiActivty;

import java.util.HashMap;
import java.util.Map;

/**
 * This is not a View subclass. The host adds getRootView() to its own container and must call
 * refresh to load live figures.
 */
public class AccountBalanceView implements View.OnClickListener {

    /**
     * Used as the inflation context and for resources and intents. isActivityUnavailable checks it
     * before any async callback touches the views.
     */
    private Activity activity;

    private View couponView;
    private TextView balanceText;
    private TextView pocketBalanceText;
    private TextView virtualMoneyText;
    private TextView authorIncomeText;
    private TextView bonusText;

    private View rootView;
    private ImageView arrowImage;

    public AccountBalanceView(Activity activity) {
        this.activity = activity;
        initViews();
        // Shows the pocket balance cached for the current uid, so the field is filled before
        // refresh returns.
        loadLocalBalance();
    }

    private void loadLocalBalance() {
        long pocketBalance = WalletManager.getPocketBalance(UserUtilsLite.getUid());
        setPocketBalanceText(pocketBalance);
    }

    private void initViews() {
        // Inflated with a null parent, so the layout root's XML layout params are not applied
        // until the host attaches rootView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.a2, null);
        balanceText = (TextView) rootView.findViewById(R.id.bsu);
        pocketBalanceText = (TextView) rootView.findViewById(R.id.bt4);
        virtualMoneyText = (TextView) rootView.findViewById(R.id.dx1);
        authorIncomeText = (TextView) rootView.findViewById(R.id.bt2);
        bonusText = (TextView) rootView.findViewById(R.id.bql);
        rootView.findViewById(R.id.bqk).setOnClickListener(this);
        rootView.findViewById(R.id.c14).setOnClickListener(this);
        rootView.findViewById(R.id.bt3).setOnClickListener(this);
        couponView = rootView.findViewById(R.id.bt1);
        rootView.findViewById(R.id.zk).setOnClickListener(this);
        couponView.setOnClickListener(this);

        rootView.findViewById(R.id.bqk).setOnClickListener(this);
        rootView.findViewById(R.id.bsv).setOnClickListener(this);
        rootView.findViewById(R.id.ato).setOnClickListener(this);
        rootView.findViewById(R.id.yu).setOnClickListener(this);
        View moneyView = rootView.findViewById(R.id.bt0);
        moneyView.setOnClickListener(this);
        // The flow-card row stays in the layout but is hidden when the preference is off, so its
        // click case cannot be reached then.
        if (!PreferenceManager.isFlowCardEnabled()) {
            moneyView.setVisibility(View.GONE);
        }
        LinearLayout containerLayout = (LinearLayout) rootView.findViewById(R.id.i6);
        arrowImage = (ImageView) rootView.findViewById(R.id.a7b);
    }

    /*
     *  获取当月奖励金额
     * */
    private void loadMonthAward() {

        // The two arrays are read as pairs: request 0 is parsed as MonthAwardBean, and the
        // callback reads that bean from results[0].
        ModelRequest[] requests = {
                buildMonthAwardRequest()
        };

        Class[] modelClasses = {
                MonthAwardBean.class
        };

        ConcurrentDataLoader dataLoader = new ConcurrentDataLoader();
        dataLoader.load(requests, modelClasses, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onComplete(Object[] results) {
                // Drops the result if the activity is gone or finishing, so no view of a closed
                // screen is updated.
                if (isActivityUnavailable()) {
                    return;
                }
                // A null, empty or wrongly typed result leaves the bonus text unchanged.
                if (results != null && results.length > 0 && results[0] != null) {
                    if (results[0] instanceof MonthAwardBean) {
                        MonthAwardBean bean = (MonthAwardBean) results[0];
                        setBonusText(bean.bonus);
                    }
                }
            }
        });
    }

    /*
     *  获取虚拟币余额
     * */
    private void loadVirtualMoney() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        // The f flag goes in the query string, while type and platform are sent below as security
        // POST parameters.
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.VIRTUAL_MONEY, params);

        HttpRequest request = new SecurityPostModelAdapterRequest<VirturalMoneyBean>(
                1,
                url, new ModelRequestListener<VirturalMoneyBean>() {
            @Override
            public void onResponse(VirturalMoneyBean response) {
                // Only a non-null response changes the text. The failure and async callbacks are
                // empty, so on error the previous value stays.
                if (response != null) {
                    virtualMoneyText.setText(String.valueOf(response.balance));
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, VirturalMoneyBean errBean) {
            }

            @Override
            public void onAsyncResponse(VirturalMoneyBean response) {
            }
        }, new VirturalMoneyBean.VirturalMoneyBeanParser());

        request.addSecurityPostParameter("type", "9");
        request.addSecurityPostParameter("platform", "1");
        HttpClient.addRequest(request);
    }

    /*
     *  获取账户余额
     * */
    private void loadWallet() {
        ModelRequest[] requests = {
                buildWalletRequest()
        };

        Class[] modelClasses = {
                WalletBean.class
        };

        ConcurrentDataLoader dataLoader = new ConcurrentDataLoader();
        dataLoader.load(requests, modelClasses, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onComplete(Object[] results) {
                if (isActivityUnavailable()) {
                    return;
                }

                if (results != null && results.length > 0) {
                    if (results[0] instanceof WalletBean) {
                        WalletBean bean = (WalletBean) results[0];
                        if (bean != null && bean.account != null) {
                            long balance = bean.account.balance;
                            long balance_p = bean.account.balance_p;
                            long voucher_balance = bean.account.voucher_balance;

                            // Every account field is cached per uid before the UI changes.
                            // loadLocalBalance reads the pocket balance from this cache the next
                            // time the view is built.
                            WalletManager.setBalance(bean.account.uid, balance);
                            WalletManager.setPocketBalance(bean.account.uid, balance_p);
                            WalletManager.setIncome(bean.account.uid, bean.account.income);
                            WalletManager.setSunBalance(bean.account.uid, bean.account.sun_balance);
                            WalletManager.setSunIncome(bean.account.uid, bean.account.sun_income);
                            WalletManager.setBeikeBalance(bean.account.uid, bean.account.beike_balance);
                            WalletManager.setShowBeikeCategory(bean.account.uid, bean.show_beike_category);
                            WalletManager.setVoucherBalance(bean.account.uid, voucher_balance);

                            setBalanceText(balance);
                            setPocketBalanceText(balance_p);
                            // Hands the voucher balance to the author-status request, which alone
                            // decides whether that figure is shown.
                            showAuthorIncome(voucher_balance, bean.account.frozen);
                            // Posted only after the cache writes above, so bus subscribers are
                            // told about income after WalletManager holds the new values.
                            EventBusManager.getInstance().getBus().post(new EventPostIncome());
                        }
                    }
                }
            }
        });
    }

    /*
     *  请求当月金额api
     * */
    private ModelRequest buildMonthAwardRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserUtilsLite.getToken());

        ModelRequest request = new ModelRequest(1, HttpConstant.ACTIVITY.MONTH_AWARD);
        return request;
    }

    /*
     *  请求账户余额api
     * */
    private ModelRequest buildWalletRequest() {
        ModelRequest request = new ModelRequest(1,
                HttpConstant.WALLET.ACCOUNT_INFO);
        // The account request carries this POST parameter; loadWallet then reads beike_balance and
        // show_beike_category from the response.
        request.addPostParameter("use_beike", "1");
        return request;
    }

    /**
     * Async callbacks call this first. A null activity, or one that is finishing, counts as
     * unavailable.
     */
    private boolean isActivityUnavailable() {
        if (activity == null) {
            return true;
        }
        if (activity.isFinishing()) {
            return true;
        }
        return false;
    }

    private void setBalanceText(long balance) {
        if (balanceText != null) {
            String text = String.valueOf(balance);
            // Sizes by digit count: ten or more digits (for example 1234567890) get the smaller
            // size.
            if (text.length() >= 10) {
                balanceText.setTextSize(40);
            } else {
                balanceText.setTextSize(45);
            }
            balanceText.setText(text);
        }
    }

    /**
     * Unlike setBalanceText, this keeps the layout's text size whatever the digit count.
     */
    private void setPocketBalanceText(long balance) {
        if (pocketBalanceText != null) {
            String text = String.valueOf(balance);
            pocketBalanceText.setText(text);
        }
    }

    private void setBonusText(long bonus) {
        if (bonusText != null) {
            String text = String.valueOf(bonus);
            bonusText.setText(text);
        }
    }

    /**
     * 查询用户信息，显示授权收入
     */
    private void showAuthorIncome(long voucher, long frozen) {
        final long voucherIncome = voucher;

        final UserHttpManager userHttpManager = new UserHttpManager();
        userHttpManager.requestAuchorMe(new ModelRequestListener<AuchorMeBean>() {

            @Override
            public void onAsyncResponse(AuchorMeBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AuchorMeBean errBean) {
            }

            @Override
            public void onResponse(AuchorMeBean result) {
                if (isActivityUnavailable()) {
                    return;
                }

                // Both caches are updated before the income figure is chosen, so they change even
                // when the figure ends up hidden.
                UserHttpManager.saveAuchorMe(result);
                UserUtils.updateFromAuchorMe(result);

                // Author with voucher 500 shows "500". Non-author with a positive voucher gets -1,
                // which hides the figure. Non-author with zero or less shows "0". An author with a
                // negative voucher also ends below zero and is hidden.
                long voucherTotal = -1;
                boolean isAuthor = AuthorBeanHelper.isAuthor(result);
                if (!isAuthor && voucherIncome > 0) {
                    voucherTotal = -1;
                } else if (isAuthor) {
                    voucherTotal = voucherIncome;
                } else {
                    voucherTotal = 0;
                }

                // The figure and the arrow never show together: whenever one is visible, the other
                // is gone.
                if (voucherTotal >= 0) {
                    authorIncomeText.setVisibility(View.VISIBLE);
                    authorIncomeText.setText(String.valueOf(voucherTotal));
                    arrowImage.setVisibility(View.GONE);
                } else {
                    authorIncomeText.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The three loads run independently and may finish in any order, each writing only its own
     * views. The host calls this from onResume, so the figures reload each time the screen comes
     * back.
     */
    public void refresh() {
        loadWallet();
        loadMonthAward();
        loadVirtualMoney();
    }

    /**
     * Built once in the constructor; every call returns the same view.
     */
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Ids ato, yu and c14 share one branch, so all three open the native payment activity.
        switch (v.getId()) {
            case R.id.bt3:
                EventAgentWrapper.onEvent(activity, Events.H5_HOME_CLICK);
                openH5Home();
                break;
            case R.id.zk:
                // When the preference is off, a toast with text from a string resource is shown
                // instead of the page.
                if(PreferenceManager.isGuessShopEnabled()){
                    JumpUtils.H5Inner.create("https://h.liveshow.example/static/guessing/shopping.html").open();
                }else{
                    String tip = activity.getResources().getString(R.string.a62);
                    ToastUtils.showToast(activity, tip, false);
                }

                break;
            case R.id.ato:
            case R.id.yu:
            case R.id.c14:
                startFufeiActivity();
                break;
            case R.id.bsv:
                openUserPage();
                break;
            case R.id.bqk:
                openEconomicPage();
                break;
            case R.id.bt1:
                openCouponPage();
                break;
            case R.id.bt0:
                openFlowCardPage();
                break;
            default:
                break;
        }

    }

    private void openEconomicPage() {
        // Each page opener creates an H5Inner, sets its flag to false and opens it. The coupon and
        // flow-card openers also set a title from string resources.
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h.liveshow.example/static/onlinehtml/economic/index.html");
        inner.setFlag(false);
        inner.open();
    }

    private void openH5Home() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.H5_HOME);
        inner.setFlag(false);
        inner.open();
    }

    private void openUserPage() {
        // The page URL is built from the current user's uid.
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(StringUtils.getUserPageUrl(UserUtilsLite.getUid()));
        inner.setFlag(false);
        inner.open();
    }

    private void openCouponPage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h.liveshow.example/static/html/noble/hjquan.html");
        inner.setFlag(false);
        inner.setTitle(StringUtils.getString(R.string.bn9));
        inner.open();
    }

    private void openFlowCardPage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h.liveshow.example/static/flowcard/index.html");
        inner.setFlag(false);
        inner.setTitle(StringUtils.getString(R.string.bn7));
        inner.open();
    }

    private void startFufeiActivity() {
        // Uses the held activity as the context and expects no result back.
        Intent intent = new Intent(activity, FufeiActivty.class);
        activity.startActivity(intent);
    }
}
