/*
 * Shows the signed-in user's wallet screen: main balance, P balance, voucher, award bonus, virtual
 * money and a row of banner cards. Taps open the payment page or in-app H5 pages. onCreate binds
 * the views, shows the P balance cached in WalletManager and asks FirstChargeManager whether the
 * first-charge view should show. Each onStart fires the bonus, banner and virtual-money requests.
 * Each onResume refetches the wallet, writes it back to WalletManager and chains a user request
 * that decides how the voucher is shown. All callbacks write into view fields bound by initViews.
 */
package com.bralefen.profile.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.detail.Comment.EventPostIncome;
import com.bralefen.firstcharge.FirstChargeManager;
import com.bralefen.firstcharge.bean.FirstChargeBean;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelAdapterRequest;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener itself, so every view registered in initViews routes into the single
 * switch in onClick.
 */
@Deprecated
public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by the setters and load callbacks below; the setters null-check their view, so a
     * value arriving before initViews is dropped instead of crashing.
     */
    private TextView balanceText;
    private TextView pBalanceText;
    private TextView voucherText;
    private TextView bonusText;
    private LinearLayout bannerContainer;
    private ImageView placeholderImage;
    /**
     * Cached by getFirstChargeManager on first use.
     */
    private FirstChargeManager firstChargeManager;
    private TextView virtualMoneyText;
    private View nobleView;
    /**
     * Visibility is driven by checkFirstChargeStatus and onResume, and both null-check it before
     * touching it.
     */
    private View firstChargeView;

    /**
     * Asks FirstChargeManager for the "profile" first-charge state and shows firstChargeView only
     * when isFirstChargeValid accepts the response. A response with a null summary, and any
     * failure, is only logged and leaves the view as it was.
     */
    private void checkFirstChargeStatus() {
        ModelRequestListener<FirstChargeBean> listener = new ModelRequestListener<FirstChargeBean>() {
            @Override
            public void onAsyncResponse(FirstChargeBean response) {
                LivingLog.logFormat("AccountBalanceActivity", "checkFirstChargeStatus:onAsyncResponse:response:", response);
            }

            @Override
            public void onResponse(FirstChargeBean response) {
                // The response can arrive after the activity is gone, so the inherited destroyed
                // flag stops it from touching views.
                if (destroyed) {
                    return;
                }
                LivingLog.logFormat("AccountBalanceActivity", "checkFirstChargeStatus:onResponse:response:", response);
                if (response != null && response.summary != null) {
                    boolean b = FirstChargeManager.isFirstChargeValid(response);
                    LivingLog.logFormat("AccountBalanceActivity", "checkFirstChargeStatus:onResponse:isFirstChargeValid:", b);
                    if (firstChargeView != null) {
                        firstChargeView.setVisibility(b ? View.VISIBLE : View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FirstChargeBean response) {
                LivingLog.logFormat("AccountBalanceActivity", "checkFirstChargeStatus:onFailure:errno:", errno, "msg:", msg, "response:", response);
            }
        };
        getFirstChargeManager().checkFirstChargeStatus("profile", listener);
    }

    private ModelRequest createActivityRequest() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("token", UserUtilsLite.getToken());
        return new ModelRequest(1, HttpConstant.ACTIVITY.MONTH_AWARD);
    }

    /**
     * Lazy getter with a null test outside and inside the synchronized block, so later calls
     * return the cached field without taking the lock.
     */
    private FirstChargeManager getFirstChargeManager() {
        if (firstChargeManager == null) {
            synchronized ((PaymentActivity.class)) {
                if (firstChargeManager == null) {
                    firstChargeManager = FirstChargeManager.getInstance();
                }
            }
        }
        return firstChargeManager;
    }

    /**
     * Wallet request used by loadWalletData; it posts use_beike=1 with the call.
     */
    private ModelRequest createWalletRequest() {
        ModelRequest request = new ModelRequest(1, HttpConstant.WALLET.GET_INFO);
        request.addPostParameter("use_beike", "1");
        return request;
    }

    /**
     * Opens the flow-card H5 page with sharing off and a title from string bw2.
     */
    private void openFlowCardPage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h5.example/static/flowcard/index.html");
        inner.setShowShare(false);
        inner.setTitle(StringUtils.getString(R.string.bw2));
        inner.start();
    }

    /**
     * Opens the per-user H5 page that StringUtils.getUidUrl builds from the current uid and the
     * argument "3", with sharing off and no explicit title.
     */
    private void openUidH5Page() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(StringUtils.getUidUrl(UserUtilsLite.getUid(), "3"));
        inner.setShowShare(false);
        inner.start();
    }

    private void openEconomicPage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h5.example/static/onlinehtml/economic/index.html");
        inner.setShowShare(false);
        inner.start();
    }

    private void openNoblePage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h5.example/static/html/noble/hjquan.html");
        inner.setShowShare(false);
        inner.setTitle(StringUtils.getString(R.string.bw4));
        inner.start();
    }

    /**
     * The only tap target in this class that starts a native activity; every other target goes
     * through JumpUtils.H5Inner or a toast.
     */
    private void openPaymentPage() {
        startActivity(new Intent(this, PaymentActivity.class));
    }

    private void openH5Page() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.WALLET_DETAIL_URL);
        inner.setShowShare(false);
        inner.start();
    }

    /**
     * Shows the P balance cached per uid in WalletManager at once, before loadWalletData in
     * onResume replaces it with the server value. It then starts the first-charge check.
     */
    private void loadInitialData() {
        long pBalance = WalletManager.getPBalance(UserUtilsLite.getUid());
        setPBalanceText(pBalance);
        checkFirstChargeStatus();
    }

    /**
     * Binds the top bar and the text views the loaders write into, and registers this activity as
     * click listener on each id that onClick handles; a view not wired here never reaches onClick.
     */
    private void initViews() {
        TopBarView topBarView = (TopBarView) findViewById(R.id.e05);
        topBarView.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
        topBarView.titleView.setText(StringUtils.getString(R.string.bvn));

        balanceText = (TextView) findViewById(R.id.cd5);
        pBalanceText = (TextView) findViewById(R.id.cdp);
        virtualMoneyText = (TextView) findViewById(R.id.f1i);
        voucherText = (TextView) findViewById(R.id.cdn);
        bonusText = (TextView) findViewById(R.id.cad);

        findViewById(R.id.cac).setOnClickListener(this);
        findViewById(R.id.cmu).setOnClickListener(this);
        findViewById(R.id.cdo).setOnClickListener(this);
        nobleView = findViewById(R.id.cdm);

        findViewById(R.id.a5f).setOnClickListener(this);

        nobleView.setOnClickListener(this);
        findViewById(R.id.cac).setOnClickListener(this);
        findViewById(R.id.cd7).setOnClickListener(this);

        findViewById(R.id.b4e).setOnClickListener(this);

        findViewById(R.id.a4p).setOnClickListener(this);

        // cdj opens the flow-card page through its onClick branch.
        findViewById(R.id.cdj).setOnClickListener(this);

        // Rebuilt by loadBannerCards, which clears it on every response and on every failure.
        bannerContainer = (LinearLayout) findViewById(R.id.l3);

        // Shown by loadVoucherBalance in place of voucherText when the voucher number is hidden.
        placeholderImage = (ImageView) findViewById(R.id.adp);
    }

    /**
     * 查询月度奖励
     */
    private void loadMonthAward() {
        // The loader receives parallel arrays: the request at index 0 is paired with
        // MonthAwardBean at index 0, and the callback reads the result back at the same index.
        ModelRequest[] requests = new ModelRequest[1];
        requests[0] = createActivityRequest();
        Class[] results = new Class[1];
        results[0] = MonthAwardBean.class;
        new ConcurrentDataLoader().load(requests, results, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onLoaded(Object[] results) {
                if (destroyed) {
                    return;
                }
                // Anything other than a MonthAwardBean at index 0, including null, leaves the
                // bonus text unchanged.
                if (results != null && results.length > 0
                        && results[0] != null
                        && results[0] instanceof MonthAwardBean) {
                    MonthAwardBean awardBean = (MonthAwardBean) results[0];
                    setBonusText(awardBean.bonus);
                }
            }
        });
    }

    /**
     * 查询卡片数据
     */
    private void loadBannerCards() {
        // Fetches home cards for the banner_charge_foot slot and rebuilds bannerContainer from
        // them.
        ModelAdapterRequest<CardBean> request = RequestUtils.<CardBean>getHomeCards(new CardBean.CardBeanParser(), "banner_charge_foot");
        request.setListener(new ModelRequestListener<CardBean>() {
            @Override
            public void onResponse(final CardBean response) {
                // Clearing first means the refetch on each onStart replaces the old banners
                // instead of appending to them. A null or empty card list leaves the row empty.
                bannerContainer.removeAllViews();
                if (response != null && response.cards != null && response.cards.size() > 0) {
                    List<CardInfo> cards = response.cards;
                    LayoutInflater inflater = LayoutInflater.from(AccountBalanceActivity.this);
                    FrescoImageLoader imageLoader = FrescoImageLoader.getInstance();
                    for (final CardInfo card : cards) {
                        // Inflated against bannerContainer with attachToRoot false and then added
                        // by hand, so the view gets the container's layout params; each card gets
                        // its own view, image and click target.
                        SimpleDraweeView rootView = (SimpleDraweeView) inflater.inflate(R.layout.a1d, bannerContainer, false);
                        bannerContainer.addView(rootView);
                        imageLoader.loadImage(rootView, card.image, "other");
                        // Each listener captures its own final card, so a tap opens that card's
                        // target page.
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpUtils.H5Inner.create(card.target)
                                        .launch(AccountBalanceActivity.this);
                            }
                        });
                    }
                }
            }

            @Override
            public void onAsyncResponse(CardBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, CardBean response) {
                // On failure the banners are removed, so cards from an earlier load do not stay on
                // screen.
                bannerContainer.removeAllViews();
            }
        });
        HttpClient.addRequest(request);
    }

    /**
     * 查询最新钱包信息
     */
    private void loadWalletData() {
        ModelRequest[] requests = new ModelRequest[1];
        requests[0] = createWalletRequest();
        Class[] results = new Class[1];
        results[0] = WalletBean.class;
        new ConcurrentDataLoader().load(requests, results, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onLoaded(Object[] results) {
                if (destroyed) {
                    return;
                }
                // instanceof also rejects a null result, so a failed load skips the whole update.
                if (results != null && results.length > 0
                        && results[0] instanceof WalletBean) {
                    WalletBean walletBean = (WalletBean) results[0];
                    if (walletBean != null
                            && walletBean.account != null) {
                        long balance = walletBean.account.balance;
                        long pBalance = walletBean.account.balance_p;
                        long voucherBalance = walletBean.account.voucher_balance;

                        // Every account field is cached under the account's own uid before the
                        // views change, so the next loadInitialData starts from these values.
                        WalletManager.setBalance(walletBean.account.uid, balance);
                        WalletManager.setPBalance(walletBean.account.uid, pBalance);
                        WalletManager.setIncome(walletBean.account.uid, walletBean.account.income);
                        WalletManager.setSunBalance(walletBean.account.uid, walletBean.account.sun_balance);
                        WalletManager.setSunIncome(walletBean.account.uid, walletBean.account.sun_income);
                        WalletManager.setVoucherBalance(walletBean.account.uid, voucherBalance);

                        setBalanceText(balance);
                        setPBalanceText(pBalance);
                        // The voucher number is not written here; loadVoucherBalance first fetches
                        // the user to decide how the voucher slot looks.
                        loadVoucherBalance(voucherBalance, walletBean.account.frozen);

                        // Posted after the WalletManager writes, so a subscriber that reads the
                        // cache sees the new values.
                        EventBusManager.getInstance().getBus().post(new EventPostIncome());
                    }

                }
            }
        });
    }

    /**
     * Requests the virtual balance with f in the query string and type and platform as security
     * post parameters. Only a non-null response updates virtualMoneyText; a failure leaves the
     * previous text.
     */
    private void loadVirtualMoney() {
        Map<String, String> pp = new HashMap<String, String>();
        pp.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.VIRTUAL_BALANCE, pp);
        SecurityPostModelAdapterRequest request = new SecurityPostModelAdapterRequest(1, url, new ModelRequestListener<VirturalMoneyBean>() {
            @Override
            public void onResponse(VirturalMoneyBean response) {
                if (response != null) {
                    virtualMoneyText.setText(String.valueOf(response.balance));
                }
            }

            @Override
            public void onAsyncResponse(VirturalMoneyBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VirturalMoneyBean response) {

            }
        }, new VirturalMoneyBean.VirturalMoneyBeanParser());
        request.addSecurityPostParameter("type", "9");
        request.addSecurityPostParameter("platform", "1");
        HttpClient.addRequest(request);
    }

    private void loadVoucherBalance(final long voucherBalance, long frozen) {
        new UserHttpManager().getUserWithKnight(new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onResponse(AuchorMeBean response) {
                // Once the activity is finishing, it returns before saving the user or touching
                // any view.
                if (isFinishing()) {
                    return;
                }
                // The fetched user is saved through both UserHttpManager and UserUtils before the
                // voucher decision.
                UserHttpManager.saveUser(response);
                UserUtils.saveUserInfo(response);
                // -1 hides the number and shows the placeholder image instead
                long voucherBalance2 = -1L;
                boolean hasGuard = AuthorBeanHelper.hasNobleBadge(response);
                // A user with a noble badge sees voucherBalance as it is, e.g. 50 shows "50".
                // Without a badge, a balance of 0 or less shows "0", while a positive balance such
                // as 50 leaves voucherBalance2 at -1. A badge holder with a negative balance also
                // ends below zero and gets the placeholder.
                if (hasGuard || voucherBalance <= 0) {
                    voucherBalance2 = hasGuard ? voucherBalance : 0L;
                }
                if (voucherBalance2 >= 0) {
                    voucherText.setVisibility(View.VISIBLE);
                    voucherText.setText(String.valueOf(voucherBalance2));
                    placeholderImage.setVisibility(View.GONE);
                } else {
                    voucherText.setVisibility(View.GONE);
                    placeholderImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAsyncResponse(AuchorMeBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorMeBean response) {

            }
        });
    }

    private void setBonusText(long bonus) {
        if (bonusText != null) {
            bonusText.setText(String.valueOf(bonus));
        }
    }

    /**
     * The null check covers calls made before initViews binds the view.
     */
    private void setBalanceText(long balance) {
        if (balanceText != null) {
            String blanceStr = String.valueOf(balance);
            // Ten or more digits, e.g. 1234567890, pick size 40, fewer pick 45.
            if (blanceStr.length() >= 10) {
                balanceText.setTextSize(40);
            } else {
                balanceText.setTextSize(45);
            }
            balanceText.setText(blanceStr);
        }
    }

    private void setPBalanceText(long pBalance) {
        if (pBalanceText != null) {
            pBalanceText.setText(String.valueOf(pBalance));
        }
    }

    /**
     * Dispatches on the clicked view's id: a4p, b4e and cmu share the payment page. a5f reads the
     * wallet-feature preference at tap time and either opens its H5 page or shows toast a9i. Ids
     * not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cd7:
                openUidH5Page();
                break;
            case R.id.a4p:
            case R.id.b4e:
            case R.id.cmu:
                openPaymentPage();
                break;
            case R.id.cdo:
                // The click event is logged before the wallet detail page opens.
                EventAgentWrapper.onEvent(this, Events.WALLET_DETAIL_CLICK);
                openH5Page();
                break;
            case R.id.cac:
                openEconomicPage();
                break;
            case R.id.a5f:
                if (PreferenceManager.isWalletFeatureEnabled()) {
                    JumpUtils.H5Inner.create(H5UrlConstants.WALLET_FEATURE_URL).start();
                } else {
                    ToastUtils.showToast(AccountBalanceActivity.this, getResources().getString(R.string.a9i), false);
                }
                break;
            case R.id.cdj:
                openFlowCardPage();
                break;
            case R.id.cdm:
                openNoblePage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bralefen.R.layout.ah);
        // initViews runs before loadInitialData, so the cached P balance has a view to land in.
        initViews();
        loadInitialData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A completed first charge hides the first-charge view on every resume, overriding what
        // checkFirstChargeStatus showed at creation.
        if (FirstChargeManager.hasFirstCharged()) {
            /* 不显示活动 */
            if (firstChargeView != null) {
                firstChargeView.setVisibility(View.GONE);
            }
        }
        // Refetched on every resume, so a balance changed while the user was on the payment page
        // is picked up on return.
        loadWalletData();
    }

    @Override
    protected void onStart() {
        // These three loads run on each start, before super.onStart, and their results arrive
        // later through callbacks.
        loadMonthAward();
        loadBannerCards();
        loadVirtualMoney();
        super.onStart();
    }
}
