/*
 * Builds the account balance page as a standalone view for the host activity and fills it from
 * several independent network loads. The constructor inflates the layout and at once shows the
 * locally stored P balance. refresh() then starts the wallet, monthly award, banner card and
 * coupon count requests, and each one writes only to its own views when it returns. The wallet
 * load stores the account figures in WalletManager and then chains the author load, which decides
 * whether the voucher number or an icon is shown. Most callbacks that touch views first return
 * early once the activity is null or finishing. Every click on the page goes through one onClick,
 * which opens payment, the coupon list or in-app H5 pages.
 */
package com.bralefen.profile.me.account;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.network.utils.EncryptBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.detail.Comment.EventPostIncome;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.CouponListActivity;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.bean.CouponAllAndSetting;
import com.bralefen.profile.me.MonthAwardBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 账户余额
 */

public class AccountBalanceView implements View.OnClickListener {
    /**
     * Host activity, used to inflate layouts, start screens and run the isFinished check; a null
     * activity counts as finished.
     */
    private Activity activity;
    private View rootView;
    /**
     * Main balance figure; showBalance shrinks its text size for long numbers.
     */
    private TextView balanceText;
    /**
     * Swaps visibility with emptyIcon, depending on what loadAuthorBalance decides to show.
     */
    private TextView voucherText;
    private TextView bonusText; // 奖励
    private TextView balancePText;
    private TextView xindongText;
    private View nobleEntry;
    private TextView couponText;
    /**
     * Holds one inflated image per banner card; it is cleared whenever a banner load succeeds or
     * fails.
     */
    private LinearLayout bannerContainer;
    /**
     * Shown in place of voucherText when the voucher number is hidden.
     */
    private ImageView emptyIcon;

    /**
     * The views exist and the cached P balance is shown before any network call; live data only
     * arrives after refresh() is called.
     */
    public AccountBalanceView(Activity activity) {
        this.activity = activity;
        initViews();
        showLocalBalance();
    }

    private void initViews() {
        // Inflated without a parent, so the caller (here the pager adapter) has to attach the root
        // view itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.a2, null);
        balanceText = (TextView) rootView.findViewById(R.id.cd5);
        balancePText = (TextView) rootView.findViewById(R.id.cdp);
        xindongText = (TextView) rootView.findViewById(R.id.eiw);
        voucherText = (TextView) rootView.findViewById(R.id.cdn);
        bonusText = (TextView) rootView.findViewById(R.id.cad);
        // Every clickable child reports to this object's onClick, which dispatches on the view id.
        rootView.findViewById(R.id.cmu).setOnClickListener(this);
        rootView.findViewById(R.id.cdo).setOnClickListener(this);

        nobleEntry = rootView.findViewById(R.id.cdm);
        nobleEntry.setOnClickListener(this);

        rootView.findViewById(R.id.cd7).setOnClickListener(this);
        rootView.findViewById(R.id.b4e).setOnClickListener(this);
        rootView.findViewById(R.id.a4p).setOnClickListener(this);
        rootView.findViewById(R.id.cdj).setOnClickListener(this);
        bannerContainer = (LinearLayout) rootView.findViewById(R.id.l3);
        emptyIcon = (ImageView) rootView.findViewById(R.id.adp);
        rootView.findViewById(R.id.cdc).setOnClickListener(this);
        couponText = (TextView) rootView.findViewById(R.id.cdd);
    }

    /**
     * 获取主播余额（快牙）
     */
    private void loadAuthorBalance(long voucher, long frozen) {
        // Fetches the user with knight data, saves it in two places, then uses the noble badge
        // together with the voucher passed in to pick what the voucher row shows.
        UserHttpManager userHttpManager = new UserHttpManager();
        userHttpManager.getUserWithKnight(new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onResponse(AuchorMeBean model) {
                if (isFinished()) {
                    return;
                }
                UserHttpManager.saveUser(model);
                // 更新本地用户信息
                UserUtils.saveUserInfo(model);

                boolean isNoble = AuthorBeanHelper.hasNobleBadge(model);
                // 非贵族且有余额时隐藏数值，显示图标
                long theVoucher = -1;
                if (isNoble || (!isNoble && voucher <= 0)) {
                    if (isNoble) {
                        theVoucher = voucher;
                    } else {
                        theVoucher = 0;
                    }
                }

                // 显示：用户余额显示处理
                if (theVoucher >= 0) {
                    voucherText.setVisibility(View.VISIBLE);
                    voucherText.setText(String.valueOf(theVoucher));
                    emptyIcon.setVisibility(View.GONE);
                } else {
                    voucherText.setVisibility(View.GONE);
                    emptyIcon.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAsyncResponse(AuchorMeBean meBean) {
            }

            // On failure the voucher row keeps whatever it showed before.
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AuchorMeBean response) {
            }
        });
    }

    /**
     * The view is built once in the constructor; the host adds it to its pager.
     */
    public View getRootView() {
        return rootView;
    }

    private void showBonus(long bonus) {
        if (bonusText != null) {
            bonusText.setText(String.valueOf(bonus));
        }
    }

    /**
     * The text size drops from 45 to 40 sp once the decimal string reaches ten characters, for
     * example 1234567890, or a nine-digit negative value counting its minus sign.
     */
    private void showBalance(long balance) {
        if (balanceText != null) {
            String showBalance = String.valueOf(balance);
            if (showBalance.length() >= 10) {
                balanceText.setTextSize(40);
            } else {
                balanceText.setTextSize(45);
            }
            balanceText.setText(showBalance);
        }
    }

    private void showPBalance(long balance) {
        if (balancePText != null) {
            balancePText.setText(String.valueOf(balance));
        }
    }

    private void showXindong(long score) {
        if (xindongText != null) {
            xindongText.setText(String.valueOf(score));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Three ids open the payment screen; the help id also logs a statistics event before
        // opening the help page.
        if (id == R.id.cmu || id == R.id.b4e
                ||
                id == R.id.a4p) {
            openPayment();
        } else if (id == R.id.cdo) {
            EventAgentWrapper.onEvent(activity, Events.ACCOUNT_HELP_CLICK);

            openHelpPage();
        } else if (id == R.id.cdm) {
            openNobleCoupon();

        } else if (id == R.id.cd7) {
            openH5Page();
        } else if (id == R.id.cdj) {
            openFlowCard();
        } else if (id == R.id.cdc) {
            openCouponList();
        }
    }

    /**
     * Only the request itself is returned; loadMonthAward parses its result as MonthAwardBean.
     */
    private ModelRequest buildActivityRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserUtilsLite.getToken());
        ModelRequest request = new ModelRequest(1, HttpConstant.ACTIVITY.MONTH_AWARD);
        return request;
    }

    private ModelRequest buildWalletRequest() {
        ModelRequest request = new ModelRequest(1, HttpConstant.WALLET.GET_WALLET);
        // Every wallet request sends the use_beike flag; loadWallet stores the beike fields of the
        // response.
        request.addPostParameter("use_beike", "1");
        return request;
    }

    private void openFlowCard() {
        // Opens a fixed in-app H5 page that cannot be shared, with its title taken from a string
        // resource.
        JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.create("https://h.app.example/static/flowcard/index.html");
        h5Inner.setSharable(false);
        h5Inner.setTitle(StringUtils.getString(R.string.bw2));
        h5Inner.start();
    }

    private void openH5Page() {
        // The URL is built by StringUtils.buildH5Url from the current uid and the fixed argument
        // "3".
        JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.create(StringUtils.buildH5Url(UserUtilsLite.getUid(), "3"));
        h5Inner.setSharable(false);
        h5Inner.start();
    }

    private void openNobleCoupon() {
        JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.create("https://h.app.example/static/html/noble/quan.html");
        h5Inner.setSharable(false);
        h5Inner.setTitle(StringUtils.getString(R.string.bw4));
        h5Inner.start();
    }

    private void openPayment() {
        Intent intent = new Intent(activity, PaymentActivity.class);
        activity.startActivity(intent);
    }

    private void openHelpPage() {
        JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.create(H5UrlConstants.HELP);
        h5Inner.setSharable(false);
        h5Inner.start();
    }

    private void openCouponList() {
        Intent intent = new Intent(activity, CouponListActivity.class);
        activity.startActivity(intent);
    }

    private void showLocalBalance() {
        // Reads the last P balance WalletManager stored for this uid, so a value appears before
        // loadWallet returns; loadWallet later overwrites both the store and the view.
        long localBalance = WalletManager.getBalanceP(UserUtilsLite.getUid());
        showPBalance(localBalance);
    }

    /**
     * Async callbacks call this so they do not touch views after the activity has begun finishing.
     */
    private boolean isFinished() {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing();
    }

    /**
     * 获取月度奖励
     */
    private void loadMonthAward() {
        // The loader takes parallel arrays of requests and result classes, so a new request needs
        // its result class at the same index.
        List<ModelRequest> list = new ArrayList<>();
        ModelRequest request = buildActivityRequest();
        list.add(request);

        List<Class<?>> resultClassList = new ArrayList<>();
        resultClassList.add(MonthAwardBean.class);

        ConcurrentDataLoader dataLoader = new ConcurrentDataLoader();
        dataLoader.load(list.toArray(new ModelRequest[list.size()]), resultClassList.toArray(new Class<?>[resultClassList.size()]), new ConcurrentDataLoader.Callbacks() {

            @Override
            public void onComplete(Object[] objects) {
                if (isFinished()) {
                    return;
                }
                // The result is ignored unless the first element is a MonthAwardBean, so a failed
                // or wrongly typed load leaves the bonus text as it was.
                if (objects != null && objects.length > 0 && objects[0] != null && objects[0] instanceof MonthAwardBean) {
                    MonthAwardBean monthAwardBean = (MonthAwardBean) objects[0];
                    showBonus(monthAwardBean.bonus);
                }
            }
        });
    }

    private void loadBannerCards() {
        ModelAdapterRequest<CardBean> request = RequestUtils.getHomeCards(new CardBean.CardBeanParser(), "banner_charge_foot");
        request.setListener(new ModelRequestListener<CardBean>() {
            @Override
            public void onResponse(CardBean model) {
                if (isFinished()) {
                    return;
                }
                // The container is cleared before cards are added, so repeated refreshes do not
                // stack banners; a null or empty card list leaves it empty.
                bannerContainer.removeAllViews();
                if (model != null && model.cards != null && model.cards.size() > 0) {
                    List<CardInfo> cards = model.cards;
                    SimpleDraweeView imageView;
                    LayoutInflater mInflater = LayoutInflater.from(activity);
                    FrescoImageLoader loader = FrescoImageLoader.getInstance();
                    for (final CardInfo card : cards) {
                        // Inflated with attachToRoot false and then added explicitly, so the
                        // layout params come from the container.
                        imageView = (SimpleDraweeView) mInflater.inflate(R.layout.a1d, bannerContainer, false);
                        bannerContainer.addView(imageView);
                        loader.loadImage(imageView, card.image, "other");
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each listener captures its own card; a tap opens that card's
                                // target in an in-app H5 page started from the host activity.
                                JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(card.target);
                                inner.startWith(activity);
                            }
                        });
                    }
                }
            }

            @Override
            public void onAsyncResponse(CardBean model) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, CardBean model) {
                if (isFinished()) {
                    return;
                }
                // A failed load also removes the old banners instead of leaving them in place.
                bannerContainer.removeAllViews();
            }
        });
        HttpClient.addRequest(request);
    }

    private void loadCouponCount() {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            public void onResponse(JSONObject json) {
                if (null != json) {
                    // The response JSON is decoded through EncryptBean into CouponAllAndSetting,
                    // and only its total is used.
                    EncryptBean<CouponAllAndSetting> encryptBan = new EncryptBean<>();
                    CouponAllAndSetting result = encryptBan.parseString(json,
                            CouponAllAndSetting.class);
                    int total = result.total;
                    // A positive total shows the count, so 3 gives "3张优惠券可用"; zero or less shows
                    // the no-coupon text.
                    couponText.setText((total > 0 ? (total + "张优惠券可用") : "暂无可用优惠券"));
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {

            }
        };

        // The query parameter f is appended to the URL, while token, uid and platform are sent as
        // security POST parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "wuye_android");
        String url = HttpUtils.appendParams(HttpConstant.WALLET.COUPON_ALL_AND_SETTING, params);

        HttpRequest<JSONObject> requestJson = new SecurityPostJsonRequest(url,
                jsonRequestListener);
        requestJson.addSecurityPostParameter("token", UserUtilsLite.getToken());
        requestJson.addSecurityPostParameter("uid", UserUtilsLite.getUid());
        requestJson.addSecurityPostParameter("devicePlatform",
                "android");
        HttpClient.addRequest(requestJson);
    }

    /**
     * 获取余额等账户信息
     */
    private void loadWallet() {
        List<ModelRequest> list = new ArrayList<>();
        ModelRequest walletRequest = buildWalletRequest();
        list.add(walletRequest);

        List<Class<?>> resultClassList = new ArrayList<>();
        resultClassList.add(WalletBean.class);

        ConcurrentDataLoader dataLoader = new ConcurrentDataLoader();
        dataLoader.load(list.toArray(new ModelRequest[list.size()]), resultClassList.toArray(new Class<?>[resultClassList.size()]), new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onComplete(Object[] objects) {
                if (isFinished()) {
                    return;
                }
                // A null result, an empty array or a wrong type ends here with no change to the
                // views or the cache.
                if (objects == null || objects.length <= 0 || !(objects[0] instanceof WalletBean)) {
                    return;
                }

                WalletBean wallet = (WalletBean) objects[0];
                if (wallet == null || wallet.account == null) {
                    return;
                }
                long theBalance = wallet.account.balance;
                long theBalanceP = wallet.account.balance_p;
                long theVoucher = wallet.account.voucher_balance;
                // All figures are written to WalletManager under the account's uid before the
                // views update, so showLocalBalance reads the new P balance the next time the view
                // is built.
                WalletManager.setBalance(wallet.account.uid, theBalance);
                WalletManager.setBalanceP(wallet.account.uid, theBalanceP);

                WalletManager.setIncome(wallet.account.uid, wallet.account.income);
                WalletManager.setSunBalance(wallet.account.uid, wallet.account.sun_balance);
                WalletManager.setSunIncome(wallet.account.uid, wallet.account.sun_income);
                WalletManager.setBeikeBalance(wallet.account.uid, wallet.account.beike_balance);
                WalletManager.setShowBeikeCategory(wallet.account.uid, wallet.show_beike_category);
                WalletManager.setVoucherBalance(wallet.account.uid, theVoucher);
                showBalance(theBalance);
                showPBalance(theBalanceP);
                // The voucher display needs a second request, because it depends on the user's
                // noble status.
                loadAuthorBalance(theVoucher, wallet.account.frozen);

                showXindong(wallet.account.xindong);
                // The income event is posted after the store is updated, so subscribers that read
                // WalletManager get the new values.
                EventBusManager.getInstance().getBus().post(new EventPostIncome());
            }
        });
    }

    /**
     * Starts four independent requests that can finish in any order; each one updates only its own
     * views.
     */
    public void refresh() {
        loadWallet();
        loadMonthAward();
        loadBannerCards();
        loadCouponCount();
    }
}
