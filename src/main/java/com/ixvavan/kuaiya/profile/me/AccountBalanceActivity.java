/*
 * Shows the user's wallet: main balance, secondary balance, monthly bonus, virtual money and an
 * author income figure, plus banner cards and entries that open web pages or the payment screen.
 * onCreate binds the views and shows the secondary balance cached in WalletManager; onStart fires
 * the month award, banner and virtual money requests; onResume reloads the wallet account. The
 * wallet response is stored back into WalletManager per uid and pushed into the views. It then
 * triggers a profile request that decides whether the author income is shown or replaced by a
 * placeholder image. Several callbacks check destroyed or isFinishing before touching views.
 */
package com.ixvavan.kuaiya.profile.me;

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
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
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
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.payment.FufeiActivty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receives one inflated image view per banner card; it is emptied on every banner response and
     * on failure, so old cards never pile up.
     */
    private LinearLayout cardContainer;
    private TextView balanceView;
    private TextView secondaryBalanceView;
    private TextView bonusView;
    private TextView authorIncomeView;
    private TextView virtualMoneyView;
    /**
     * Shown in place of authorIncomeView whenever refreshAuthorIncome decides the income must stay
     * hidden.
     */
    private ImageView placeholderImage;
    /**
     * Null-checked before every use; when set, its visibility follows the first-charge status and
     * whether the user has already charged.
     */
    private View firstChargeView;
    /**
     * Filled lazily by getFirstChargeManager rather than at construction.
     */
    private FirstChargeManager firstChargeManager;

    private View couponEntryView;

    private void openCouponPage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h.liveshow.example/static/html/noble/quan.html");
        inner.setShowShare(false);
        inner.setTitle(StringUtils.getString(R.string.bn9));
        inner.start();
    }
    private void initViews() {
        TopBarView topBarView = findViewById(R.id.d6n);
        topBarView.setBackgroundColor(getResources().getColor(R.color.a2z));

        topBarView.titleView.setText(StringUtils.getString(R.string.bms));
        balanceView = findViewById(R.id.bsu);
        secondaryBalanceView = findViewById(R.id.bt4);
        virtualMoneyView = findViewById(R.id.dx1);
        authorIncomeView = findViewById(R.id.bt2);
        bonusView = findViewById(R.id.bql);
        findViewById(R.id.bqk).setOnClickListener(this);
        findViewById(R.id.c14).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);
        couponEntryView = findViewById(R.id.bt1);
        findViewById(R.id.zk).setOnClickListener(this);
        couponEntryView.setOnClickListener(this);
        findViewById(R.id.bqk).setOnClickListener(this);
        findViewById(R.id.bsv).setOnClickListener(this);
        findViewById(R.id.ato).setOnClickListener(this);
        findViewById(R.id.yu).setOnClickListener(this);
        View flow = findViewById(R.id.bt0);
        // The flow card entry is clickable only when the preference enables it; otherwise it is
        // removed from layout with GONE.
        if (PreferenceManager.isFlowCardEnabled()) {
            flow.setOnClickListener(this);
            flow.setVisibility(View.VISIBLE);
        } else {
            flow.setVisibility(View.GONE);
        }

        cardContainer = findViewById(R.id.i6);
        placeholderImage = findViewById(R.id.a7b);
    }

    /**
     * Three separate views share the payment screen entry. The guess shop entry is gated by a
     * preference and shows a toast instead when disabled. Only the income detail entry logs an
     * analytics event before opening its page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ato:
            case R.id.c14:
            case R.id.yu:
                openFufeiPage();
                break;
            case R.id.bqk:
                openEconomicPage();
                break;
            case R.id.zk:
                if (PreferenceManager.isGuessShopEnabled()) {
                    JumpUtils.H5Inner.create("https://h.liveshow.example/static/guessing/shopping.html").start();
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.a62), false);
                }
                break;
            case R.id.bsv:
                openAccountUrl();
                break;
            case R.id.bt0:
                openFlowCard();
                break;
            case R.id.bt1:
                openCouponPage();
                break;
            case R.id.bt3:
                EventAgentWrapper.onEvent(this, Events.INCOME_DETAIL_CLICK);
                openWebPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        // Views must be bound first, because refreshBalances writes into secondaryBalanceView and
        // the setters silently skip null views.
        initViews();
        refreshBalances();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (FirstChargeManager.isCharged() && firstChargeView != null) {
            firstChargeView.setVisibility(View.GONE);
        }
        // The wallet is reloaded on every resume so balances changed on other screens, such as
        // after paying, show up on return.
        loadWallet();
    }

    @Override
    protected void onStart() {
        // These three requests start before super.onStart and run again each time the activity
        // becomes visible; their results arrive asynchronously.
        loadMonthAward();
        loadBannerCards();
        loadVirtualMoney();
        super.onStart();
    }

    /**
     * Long numbers get a smaller font: 1234567890 has 10 characters and is drawn at 40, while
     * 999999999 has 9 and stays at 45. A minus sign counts toward the length too.
     */
    private void setBalance(long balance) {
        if (balanceView != null) {
            String voucherStr=String.valueOf(balance);
            if(voucherStr.length() >= 10){
                balanceView.setTextSize(40);
            }else{
                balanceView.setTextSize(45);
            }
            balanceView.setText(voucherStr);
        }
    }

    private void setSecondaryBalance(long balance) {
        if (secondaryBalanceView != null) {
            secondaryBalanceView.setText(String.valueOf(balance));
        }
    }

    private void setBonus(long voucherBalance) {
        if (bonusView != null) {
            bonusView.setText(String.valueOf(voucherBalance));
        }
    }

    /**
     * Posts a secured request with type 9 and platform 1 to the virtual money URL, tagged with
     * f=android_new. The response balance goes into virtualMoneyView; failures leave the previous
     * text untouched.
     */
    private void loadVirtualMoney() {
        Map<String, String> map = new HashMap<>();

        map.put("f", "android_new");

        String url = HttpUtils.buildUrl(HttpConstant.WALLET.VIRTUAL_MONEY, map);

        HttpRequest request = new SecurityPostModelAdapterRequest<VirturalMoneyBean>(
                1,
                url,
                new ModelRequestListener<VirturalMoneyBean>() {
                    @Override
                    public void onAsyncResponse(VirturalMoneyBean response) {
                    }

                    @Override
                    public void onResponse(VirturalMoneyBean response) {
                        if (response != null) {
                            virtualMoneyView.setText(String.valueOf(response.balance));
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, VirturalMoneyBean response) {

                    }
                },
                new VirturalMoneyBean.VirturalMoneyBeanParser()
        );
        request.addSecurityPostParameter("type", "9");
        request.addSecurityPostParameter("platform", "1");
        HttpClient.addRequest(request);
    }

    private void loadWallet() {
        // The loader takes parallel arrays, so requests[i] is parsed into parsers[i]; here there
        // is a single wallet account request parsed as WalletBean.
        final ModelRequest[] requests = new ModelRequest[1];
        final Class<?>[] parsers = new Class<?>[1];

        requests[0] = buildWalletRequest();
        parsers[0] = WalletBean.class;

        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.load(requests, parsers, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onLoaded(Object[] datas) {
                // Results that arrive after the activity is destroyed are dropped, so views of a
                // dead activity are not updated.
                if (destroyed) {
                    return;
                }

                WalletBean walletBean = null;

                if (datas != null && datas.length > 0) {
                    if (datas[0] instanceof WalletBean) {
                        walletBean = (WalletBean) datas[0];
                    }
                }

                // A missing or wrongly typed result, or one without an account, leaves both the
                // views and WalletManager unchanged.
                if (walletBean == null || walletBean.account == null) {
                    return;
                }

                // Field mapping: balance feeds the main balance view, balance_p the secondary one,
                // and voucher_balance is treated as the author income.
                long balance = walletBean.account.balance;
                long voucherBalance = walletBean.account.balance_p;
                long author_income = walletBean.account.voucher_balance;
                // Every figure is cached in WalletManager under the account's uid before the views
                // change, so other screens and the next onCreate can read it.
                WalletManager.setBalance(walletBean.account.uid, balance);
                WalletManager.setBalanceP(walletBean.account.uid, voucherBalance);
                WalletManager.setIncome(walletBean.account.uid, walletBean.account.income);
                WalletManager.setSunBalance(walletBean.account.uid, walletBean.account.sun_balance);
                WalletManager.setSunIncome(walletBean.account.uid, walletBean.account.sun_income);
                WalletManager.setVoucherBalance(walletBean.account.uid, author_income);

                setBalance(balance);
                setSecondaryBalance(voucherBalance);
                refreshAuthorIncome(author_income, walletBean.account.frozen);

                // Posted only after a successful wallet load, so subscribers see the freshly
                // stored income values.
                EventBusManager.getInstance().getEventBus().post(new EventPostIncome());
            }
        });
    }

    private ModelRequest buildWalletRequest() {
        String url = HttpConstant.WALLET.ACCOUNT;
        ModelRequest request = new ModelRequest(1, url);
        // Every wallet request carries use_beike=1.
        request.addPostParameter("use_beike", "1");
        return request;
    }

    private void loadMonthAward() {
        final ModelRequest[] requests = new ModelRequest[1];
        final Class<?>[] parsers = new Class<?>[1];
        requests[0] = buildActivityRequest();
        parsers[0] = MonthAwardBean.class;
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.load(requests, parsers, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onLoaded(Object[] response) {
                if (destroyed) {
                    return;
                }

                // Only a MonthAwardBean result updates the bonus; anything else keeps the old
                // value.
                if (response != null && response.length > 0 && response[0] != null && response[0] instanceof MonthAwardBean) {
                    MonthAwardBean data = (MonthAwardBean) response[0];
                    setBonus(data.bonus);
                }
            }
        });
    }

    private void loadBannerCards() {
        // Requests the cards for the "banner_charge_foot" slot and rebuilds the container from
        // scratch on each reply.
        final ModelAdapterRequest<CardBean> wantGirl = RequestUtils.createCardRequest(new CardBean.CardBeanParser(), "banner_charge_foot");
        wantGirl.setListener(new ModelRequestListener<CardBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, CardBean response) {
                cardContainer.removeAllViews();
            }

            @Override
            public void onResponse(CardBean response) {
                cardContainer.removeAllViews();
                if (response == null) {
                    return;
                }
                if (response.cards!= null && response.cards.size() > 0) {
                    List<CardInfo> cards = response.cards;
                    LayoutInflater inflater = LayoutInflater.from(AccountBalanceActivity.this);
                    FrescoImageLoader loader = FrescoImageLoader.getInstance();
                    for (final CardInfo card : cards) {
                        // Inflated with the container as parent but not attached, so layout params
                        // come from the container, then added explicitly on the next line.
                        SimpleDraweeView view = (SimpleDraweeView) inflater.inflate(R.layout.w5, cardContainer, false);
                        cardContainer.addView(view);
                        loader.loadImage(view, card.image,"other");
                        // Each listener captures its own card, so a tap opens that card's target
                        // page.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpUtils.H5Inner.create(card.target).start(AccountBalanceActivity.this);
                            }
                        });
                    }
                }
            }

            @Override
            public void onAsyncResponse(CardBean response) {

            }
        });
        HttpClient.addRequest(wantGirl);
    }

    /**
     * Builds a plain request for the month award URL; the token map built here is not added to the
     * request.
     */
    private ModelRequest buildActivityRequest() {
        Map<String, String> param = new HashMap<>();
        param.put("token", UserUtilsLite.getToken());
        String url = HttpConstant.ACTIVITY.MONTH_AWARD;
        ModelRequest request = new ModelRequest(1, url);

        return request;
    }

    /**
     * Creates the FirstChargeManager reference once, under a lock on the FufeiActivty class, and
     * reuses it on later calls.
     */
    private FirstChargeManager getFirstChargeManager() {
        if (firstChargeManager == null) {
            synchronized (FufeiActivty.class) {
                if (firstChargeManager == null) {
                    firstChargeManager = FirstChargeManager.getInstance();
                }
            }
        }
        return firstChargeManager;
    }

    /**
     * Asks the first-charge manager for status under the "profile" key. A valid response with a
     * summary shows or hides firstChargeView; failures and async replies are only logged.
     */
    private void checkFirstCharge() {
        ModelRequestListener listener = new ModelRequestListener<FirstChargeBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, FirstChargeBean response) {
                LivingLog.log("AccountBalanceActivity", "checkFirstChargeStatus:onFailure:errno:", errno, "msg:", msg, "response:", response);
            }

            @Override
            public void onAsyncResponse(FirstChargeBean response) {
                LivingLog.log("AccountBalanceActivity", "checkFirstChargeStatus:onAsyncResponse:response:", response);
            }

            @Override
            public void onResponse(FirstChargeBean response) {
                if (destroyed) {
                    return;
                }
                LivingLog.log("AccountBalanceActivity", "checkFirstChargeStatus:onResponse:response:", response);
                if (response != null && response.summary != null) {
                    boolean isFirstChargeValid = FirstChargeManager.isFirstChargeValid(response);
                    LivingLog.log("AccountBalanceActivity", "checkFirstChargeStatus:onResponse:isFirstChargeValid:", isFirstChargeValid);
                    if (firstChargeView != null) {
                        firstChargeView.setVisibility(isFirstChargeValid ? View.VISIBLE : View.GONE);
                    }
                }
            }
        };
        getFirstChargeManager().checkFirstChargeStatus("profile", listener);
    }

    /**
     * Shows the cached secondary balance immediately, before any network reply, then starts the
     * first-charge check.
     */
    private void refreshBalances() {
        setSecondaryBalance(WalletManager.getBalanceP(UserUtilsLite.getUserId()));
        checkFirstCharge();
    }

    private void openEconomicPage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h.liveshow.example/static/onlinehtml/economic/index.html");
        inner.setShowShare(false);
        inner.start();
    }

    private void openFlowCard() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h.liveshow.example/static/flowcard/index.html");
        inner.setShowShare(false);
        inner.setTitle(StringUtils.getString(R.string.bn7));
        inner.start();
    }

    private void openFufeiPage() {
        Intent intent = new Intent(this, FufeiActivty.class);
        startActivity(intent);
    }

    private void openWebPage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.INCOME_DETAIL);
        inner.setShowShare(false);
        inner.start();
    }

    private void openAccountUrl() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(StringUtils.getAccountUrl(UserUtilsLite.getUserId()));
        inner.setShowShare(false);
        inner.start();
    }

    /**
     * Requests the user's own profile, saves it, and uses the income right to choose what to show.
     * With the right, the income is shown as is, e.g. 50 shows "50". Without the right, a positive
     * income such as 50 becomes -1, so the view is hidden and the placeholder is shown. Without
     * the right and an income of 0 or less, "0" is shown. The frozen value is passed in but not
     * read.
     */
    private void refreshAuthorIncome(final long authorIncome, final long frozen) {
        UserHttpManager manager = new UserHttpManager();
        manager.requestMyInfo(new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onAsyncResponse(AuchorMeBean response) {

            }

            @Override
            public void onResponse(AuchorMeBean response) {
                // Replies that arrive while the activity is finishing do nothing, not even saving
                // the profile.
                if (isFinishing()) {
                    return;
                }
                UserHttpManager.saveMyInfo(response);
                UserUtils.updateUserInfo(response);
                boolean hasRight = AuthorBeanHelper.hasIncomeRight(response);
                // 默认隐藏
                long finalAuthorIncome = -1;
                if (!hasRight && authorIncome > 0) {
                    finalAuthorIncome = -1;
                } else if (hasRight) {
                    finalAuthorIncome = authorIncome;
                } else {
                    finalAuthorIncome =  0;
                }

                // Any non-negative value shows the number and hides the placeholder; -1 does the
                // reverse.
                if (finalAuthorIncome >= 0) {
                    authorIncomeView.setVisibility(View.VISIBLE);
                    authorIncomeView.setText(String.valueOf(finalAuthorIncome));
                    placeholderImage.setVisibility(View.GONE);
                } else {
                    authorIncomeView.setVisibility(View.GONE);
                    placeholderImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorMeBean response) {

            }
        });
    }
}
