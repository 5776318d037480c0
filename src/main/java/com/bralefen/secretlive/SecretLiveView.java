/*
 * Covers a private live stream or replay and decides, from the feed's privacy info, whether the
 * viewer may watch it. setFeed picks one of three panels: a ticket request and entry form, a paid
 * ticket purchase, or a level-based access check that runs while the view is hidden. The ticket,
 * purchase and access-check panels each lead to checkWatchPermission, whose server answer either
 * hands the stream address to the host through PrivacyLiveCallBack and hides this view, or reports
 * failure. A paid live in preview mode instead plays for ten seconds, counted down through a
 * WeakHandler, before the purchase panel appears. Event bus messages reload the wallet after a
 * charge and follow the ticket request sent to the author by chat, so release must be called to
 * unregister and stop the countdown.
 */
package com.bralefen.secretlive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.Relay;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SecretLiveView extends RelativeLayout implements View.OnClickListener,
        WeakHandler.IHandler {

    /**
     * Host listener. Every use checks it for null, so with none set the view still updates its own
     * panels but never starts playback or closes, and the preview end step in handleMessage does
     * not run at all.
     */
    public PrivacyLiveCallBack callBack;
    /**
     * Found in showCountdown and null until then, which is why showBuySection null-checks the
     * countdown layout and this label before hiding them.
     */
    private TextView uidView;
    private LinearLayout countdownLayout;
    private Button countdownCloseButton;
    private TextView countdownView;

    //1.门票布局
    private View ticketSection;
    /**
     * The ticket views are looked up together the first time showTicketSection runs; ticketSection
     * being null marks that this has not happened yet.
     */
    private TextView ticketTitleView;
    private EditText ticketInput;
    private TextView ticketErrorView;
    private TextView ticketHintView;
    private TextView ticketActionView;
    private Button ticketSubmitButton;
    private RoundedImageView ticketAvatarView;
    private TextView ticketNameView;

    /**
     * These static strings are resolved once, when the class is initialised, and stay fixed for
     * the life of the process.
     */
    private static final String ticketFullToast = StringUtils
            .getString(R.string.c8q);
    private static final String liveOverToast = StringUtils.getString(R.string.c9a);
    private static final String liveEndedToast = StringUtils.getString(R.string.c9k);

    /**
     * 2.门票密码布局
     */
    private View passwordSection;
    /**
     * Filled by showTicketSection together with the ticket views; no separate method looks these
     * up.
     */
    private TextView passwordTitleView;
    private TextView passwordDescView;
    private EditText passwordInput;
    private TextView passwordCountView;
    private Button passwordSubmitButton;
    private TextView passwordHintView;
    private View passwordTipView;
    private View passwordWarningView;
    /**
     * Shown only by type 4 of updateViewState; onClick reads its visibility to decide what the
     * submit and hint views do.
     */
    private View retryView;

    /**
     * 3.付费购票布局
     */
    private View buySection;
    /**
     * Looked up lazily by showBuySection the first time it runs.
     */
    private TextView buyTitleView;
    private TextView priceView;
    private TextView rechargeView;
    private TextView balanceView;
    private Button buyButton;
    private TextView buyNameView;
    private RoundedImageView buyAvatarView;

    /**
     * 4.免费无权限布局
     */
    private View freeSection;
    /**
     * Looked up lazily by showFreeSection the first time it runs.
     */
    private TextView freeTitleView;
    private TextView freeNameView;
    private RoundedImageView freeAvatarView;
    private TextView freeSubtitleView;
    private TextView freeCountView;
    private Button freeCloseButton;
    private View freeRetryView;

    //关闭按钮和返回按钮
    private Button closeButton;
    /**
     * Found and wired at the end of applyFeed, but only when both an author and privacy info were
     * found.
     */
    private View backView;

    /**
     * The context passed to the constructor. isDestroyedOrFinishing and checkLoginThenChat cast it
     * to Activity, so the view must be built with an Activity context.
     */
    private Context context;
    /**
     * Set by release. Late network responses check it through isDestroyedOrFinishing and drop
     * themselves instead of touching views.
     */
    private boolean destroyed = false;
    /**
     * Requests read relateid and publishtime from it; several methods cast it to BaseFeed, so the
     * feed must be one.
     */
    private BaseFocusFeed feed;

    /**
     * Kept from the last feed that carried an author; applyFeed does not clear it when a new feed
     * has none.
     */
    private AuchorBean author;
    //直播或回放权限类型
    private PrivacyInfo privacyInfo;

    /**
     * privacyInfo is set only in applyFeed, so this throws before a feed with privacy info
     * arrives. showBuySection sets preview to "N", so the answer turns false once the purchase
     * panel shows.
     */
    public boolean isPreview() {
        return privacyInfo.isPreview();
    }

    //是否直播进来
    private boolean live = true;

    /**
     * One in-flight flag shared by buyTicket and checkWatchPermission: while either request runs,
     * a second call of either returns at once. Each response handler clears it before its
     * destroyed check, so a torn-down view still leaves it reset, and buyTicket's success path
     * clears it before chaining into checkWatchPermission so that call is not blocked.
     */
    private boolean buyingInProgress;

    // ----------------------以下是这个布局的逻辑----------------------

    private boolean isDestroyedOrFinishing() {
        // Response handlers call this first; it answers true after release, when there is no
        // context, or when the host Activity is finishing.
        if (destroyed) {
            return true;
        }
        if (context == null) {
            return true;
        } else {
            return ((Activity) context).isFinishing();
        }
    }

    /**
     * All three constructors end in init, so every instance is registered on the event bus and has
     * its layout inflated.
     */
    public SecretLiveView(Context context) {
        super(context);
        init(context);
    }

    public SecretLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecretLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The isRegistered check keeps a repeated init from registering the same subscriber twice; the
     * layout is inflated into this view as its children.
     */
    private void init(Context context) {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        this.context = context;
        inflate(context, R.layout.agy, this);
        destroyed = false;
    }

    /**
     * Undoes init: unregisters from the event bus, drops the pending countdown tick (message 0 is
     * the only one this view posts) and marks the view destroyed. Without it the event bus keeps a
     * reference to this view.
     */
    public void release() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        handler.removeMessages(0);
        destroyed = true;
    }

    /**
     * Sends a GET to the feed info endpoint with the feed's relateid; startCountdown calls it when
     * a preview begins.
     */
    private void requestFeedInfo(final String relateid) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg,
                                  JSONObject errorData) {

            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.FEED.FEED_INFO,
                listener);
        request.addGetParameter("relateid", relateid);
        HttpClient.send(request);
    }

    /**
     * Writes the cached balance of the signed-in user into the c8a format, then recolours it and
     * enables or disables the buy button. It reads the cache only; loadWallet is what fetches
     * fresh values.
     */
    private void refreshBalance() {
        if (balanceView != null) {
            balanceView.setText(String.format(context.getString(R.string.c8a),
                    WalletManager.getBalance(UserUtilsLite.getUid())));
        }
        refreshBalanceViews();
    }

    /**
     * Replaces the feed and rebuilds the panels at once. applyFeed reads callBack and live, so
     * both must be set before this call.
     */
    public void setFeed(BaseFocusFeed mFeed) {
        feed = mFeed;
        applyFeed();
    }

    /**
     * false means a replay: panels swap their titles to c9l, buyTicket sends the flag to the
     * server, and checkWatchPermission's live-over branch applies only when it is true. Set it
     * before setFeed.
     */
    public void setLive(boolean live) {
        this.live = live;
    }

    /** The live stays closed to this watcher: the view covers it and no free preview runs. */
    public boolean isLocked() {
        return !destroyed && getVisibility() == View.VISIBLE && privacyInfo != null && !privacyInfo.isPreview();
    }

    /** The close button of the cover (watchers may leave the locked live from it). */
    public void setCloseVisible(boolean visible) {
        View close = findViewById(com.qihoo.qchatkit.R.id.layout_close);
        if (close != null) {
            close.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sends the ticket request to the author or opens the chat, depending on the tag
     * setTicketButtonState left on the action view.
     */
    private void onTicketAction() {
        // The tag is set only by setTicketButtonState states 2 and 3, so one of them must have run
        // before this unboxing.
        int status = (int) ticketActionView.getTag();
        if (status == 2) {
            checkLoginThenChat();
        } else {
            // The network is checked before sending so the user gets an immediate toast instead of
            // a failed message event.
            if (!HttpUtilsLite.isNetworkAvailable(context)) {
                ToastUtils.showToastRes(context, com.qihoo.qchat.R.string.network_disabled);
                return;
            }
            String msg = StringUtils.getString(R.string.c8m);
            // The result comes back later as MessageBean events, which move the action view
            // through setTicketButtonState states 1, then 2 on success or 3 on failure.
            ImApi.getInstance().sendTextMessage(author.uid, msg);
        }
    }

    /**
     * Called when the ticket check fails; ticketWatcher hides it again on the next edit of the
     * ticket field.
     */
    private void showTicketError() {
        ticketErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Both steps compare the same cached balance with the ticket price, so they always agree with
     * each other.
     */
    private void refreshBalanceViews() {
        updateBalanceColor();
        updateBuyButtonState();
    }

    /**
     * Red when the balance is below the price, faded white otherwise. Example: balance 50 and
     * price 100 turns it red; balance 100 and price 100 keeps it white.
     */
    private void updateBalanceColor() {
        if (balanceView == null) {
            return;
        }
        if (WalletManager.getBalance(UserUtilsLite.getUid()) < privacyInfo.price) {
            balanceView.setTextColor(Color.parseColor("#ff6969"));

        } else {
            balanceView.setTextColor(Color.parseColor("#7fffffff"));
        }
    }

    /**
     * Same comparison as the colour: balance 99 with price 100 disables the button, while an equal
     * balance enables it, so buyTicket is reachable only when the cached balance covers the price.
     */
    private void updateBuyButtonState() {
        if (buyButton == null) {
            return;
        }
        if (WalletManager.getBalance(UserUtilsLite.getUid()) < privacyInfo.price) {
            buyButton.setEnabled(false);
        } else {
            buyButton.setEnabled(true);
        }
    }

    /**
     * Switches which parts of the password area are shown. No state value is stored; onClick
     * instead checks which of passwordTipView, retryView and freeRetryView is visible. A type
     * outside 1 to 5 changes nothing.
     */
    private void updateViewState(final int type) {
        // Type 1 returns to ticket entry and hides the whole password area.
        if (type == 1) {// 私信状态
            if (ticketSection != null) {
                ticketSection.setVisibility(View.VISIBLE);
            }
            if (passwordSection != null) {
                passwordSection.setVisibility(View.GONE);
            }
        } else if (type == 2) {
            if (ticketSection != null) {
                ticketSection.setVisibility(View.GONE);
            }
            if (passwordSection != null) {
                passwordSection.setVisibility(View.VISIBLE);
            }
            if (passwordTipView != null) {
                passwordTipView.setVisibility(View.VISIBLE);
            }
            if (passwordWarningView != null) {
                passwordWarningView.setVisibility(View.GONE);
            }
            if (passwordHintView != null) {
                passwordHintView.setVisibility(View.VISIBLE);
            }
            if (retryView != null) {
                retryView.setVisibility(View.GONE);
            }
            if (freeRetryView != null) {
                freeRetryView.setVisibility(View.GONE);
            }
        } else if (type == 3) { // 发送和输错密码显示请输入密码界面
            if (ticketSection != null) {
                ticketSection.setVisibility(View.GONE);
            }
            if (passwordSection != null) {
                passwordSection.setVisibility(View.VISIBLE);
            }
            if (passwordTipView != null) {
                passwordTipView.setVisibility(View.GONE);
            }
            if (passwordWarningView != null) {
                passwordWarningView.setVisibility(View.VISIBLE);
            }
            if (passwordHintView != null) {
                passwordHintView.setVisibility(View.GONE);
            }
            if (passwordSubmitButton != null) {
                passwordSubmitButton.setEnabled(false);
                passwordSubmitButton.setText(StringUtils
                        .getString(R.string.c9o));
            }
            if (retryView != null) {
                retryView.setVisibility(View.GONE);
            }
            if (freeRetryView != null) {
                freeRetryView.setVisibility(View.GONE);
            }
        } else if (type == 4) { // 无权限返回界面
            if (ticketSection != null) {
                ticketSection.setVisibility(View.GONE);
            }
            if (passwordSection != null) {
                passwordSection.setVisibility(View.VISIBLE);
            }
            if (passwordTipView != null) {
                passwordTipView.setVisibility(View.GONE);
            }
            if (passwordWarningView != null) {
                passwordWarningView.setVisibility(View.GONE);
            }
            if (passwordHintView != null) {
                passwordHintView.setVisibility(View.VISIBLE);
                passwordHintView.setText(StringUtils
                        .getString(R.string.c91));
                passwordHintView.setTextColor(Color.parseColor("#ffd600"));
            }
            if (passwordSubmitButton != null) {
                passwordSubmitButton.setEnabled(true);
                passwordSubmitButton.setText(StringUtils
                        .getString(R.string.c9x));
            }
            if (retryView != null) {
                retryView.setVisibility(View.VISIBLE);
            }
            if (freeRetryView != null) {
                freeRetryView.setVisibility(View.GONE);
            }
        } else if (type == 5) {
            if (ticketSection != null) {
                ticketSection.setVisibility(View.GONE);
            }
            if (passwordSection != null) {
                passwordSection.setVisibility(View.VISIBLE);
            }
            if (passwordTipView != null) {
                passwordTipView.setVisibility(View.GONE);
            }
            if (passwordWarningView != null) {
                passwordWarningView.setVisibility(View.GONE);
            }
            if (passwordHintView != null) {
                passwordHintView.setVisibility(View.VISIBLE);
                passwordHintView.setText(StringUtils
                        .getString(R.string.c91));
                passwordHintView.setTextColor(Color.parseColor("#ffd600"));
            }
            if (passwordSubmitButton != null) {
                passwordSubmitButton.setEnabled(true);
                passwordSubmitButton.setText(StringUtils.getString(R.string.coy));
            }
            if (retryView != null) {
                retryView.setVisibility(View.GONE);
            }
            if (freeRetryView != null) {
                freeRetryView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 只有在没有权限的时候才显示
     */
    private void showBuySection() {
        // buySection being null marks that the purchase views have not been looked up yet.
        if (buySection == null) {
            buySection = findViewById(R.id.dvd);
            buyTitleView = findViewById(R.id.dvh);
            priceView = findViewById(R.id.dvf);
            rechargeView = findViewById(R.id.dvg);
            balanceView = findViewById(R.id.dvc);
            buyButton = findViewById(R.id.dvj);
            buyAvatarView = findViewById(R.id.dvb);
            buyNameView = findViewById(R.id.dve);
        }
        // For a replay the live-specific title is replaced by c9l.
        if (!live) {
            buyTitleView.setText(StringUtils
                    .getString(R.string.c9l));
        }
        rechargeView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        buyAvatarView.setOnClickListener(this);
        priceView.setText(String.valueOf(privacyInfo.price));
        buyNameView.setText(author.getVerifiedName());
        FrescoImageLoader.getInstance().loadImage(buyAvatarView, author.avatar,
                "user_avatar");
        // Shows the cached balance at once and starts a wallet reload, so the colour and button
        // state are set before the panel appears and are corrected when the reload returns.
        refreshAll();
        buySection.setVisibility(View.VISIBLE);
        if (countdownLayout != null) {
            countdownLayout.setVisibility(View.GONE);
        }
        if (uidView != null) {
            uidView.setVisibility(View.GONE);
        }
        // Marking the preview as used makes isPreview false and isLocked true, and turns any later
        // startCountdown into a no-op.
        privacyInfo.preview = "N";
    }

    /**
     * Set this before setFeed, because applyFeed may call onStartPreview during that call.
     */
    public void setCallBack(PrivacyLiveCallBack callback) {
        callBack = callback;
    }

    // ----------------------以下是handler逻辑----------------------

    //当前回放持续状态,10秒是默认值
    private AtomicInteger countdownSeconds = new AtomicInteger();
    //回放用的handler，通过countdownSeconds来标记预览剩余的秒数
    private Handler handler = new WeakHandler(this);

    /**
     * One tick per second. After startCountdown sets 10, the first tick makes 9 and shows it, and
     * so on; the tenth tick reaches 0 and ends the preview, so the preview lasts about ten
     * seconds.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            int sec = countdownSeconds.decrementAndGet();
            // The end step runs only with a callback set; without one nothing is shown and no
            // further tick is posted, so the countdown simply stops.
            if (sec <= 0) {
                if (callBack != null) {
                    callBack.onPreviewEnd();
                    // The host is told first, then the purchase panel is filled and the cover is
                    // dimmed over the stopped stream.
                    showBuySection();
                    SecretLiveView.this
                            .setBackgroundResource(com.qihoo.qchatkit.R.color.color_black_alpha_80);
                }
            } else {
                countdownView.setText(StringUtils.getString(
                        R.string.c89, sec));
                // Re-posting here keeps the ticks going until zero, until release, or until the
                // countdown close button removes the pending tick.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * 支持预览的直播回放需要判断是否是预览状态
     */
    public void startCountdown() {
        // Runs only for a preview; after showBuySection has set preview to "N" it does nothing.
        // The countdown restarts from 10 seconds.
        if (privacyInfo != null && privacyInfo.isPreview()) {
            countdownSeconds.set(10);
            showCountdown();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
            // The feed must be a BaseFeed for its relateid.
            requestFeedInfo(((BaseFeed) feed).relateid);
        }
    }

    /**
     * 支持预览的直播回放需要显示10 9 8 7...的倒计时
     */
    private void showCountdown() {
        // The uid label prefers the display uid (format aj4) and falls back to the raw uid (format
        // aj2); with no author or an empty uid the label keeps its layout text but is still shown.
        uidView = (TextView) findViewById(R.id.cui);
        if (author != null && !TextUtils.isEmpty(author.getUid())) {
            if (TextUtils.isEmpty(author.getDisplayUid())) {
                uidView.setText(StringUtils.getString(
                        R.string.aj2, author.getUid()));
            } else {
                uidView.setText(StringUtils.getString(
                        R.string.aj4, author.getDisplayUid()));
            }
        }
        uidView.setVisibility(View.VISIBLE);

        countdownLayout = (LinearLayout) findViewById(R.id.cul);
        countdownCloseButton = (Button) findViewById(R.id.cuk);
        countdownCloseButton.setOnClickListener(this);
        countdownView = (TextView) findViewById(R.id.cuj);
        // The starting value uses the c98 format, while the later ticks in handleMessage use c89.
        countdownView.setText(StringUtils.getString(
                R.string.c98, countdownSeconds.get()));
        countdownLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; every listener set in this class is this view.
        int id = view.getId();
        // The back view is wired in applyFeed, but a click on it does nothing here.
        if (id == R.id.a94) {
        } else if (id == com.qihoo.qchatkit.R.id.layout_close) {
            onCloseRequested();
        } else if (id == R.id.cmh) {
            onTicketAction();
        } else if (id == R.id.cmp) {
            checkWatchPermission();
        } else if (id == R.id.dvj) {
            buyTicket();
        } else if (id == R.id.dvg) {
            // Opens payment; the ChargeResult subscriber below reloads the balance whenever a
            // charge result is posted.
            openPayment();
        } else if (id == R.id.cmk || id == R.id.dvb || id == R.id.bre) {
            //主播头像
            openPersonalPage();
        } else if (id == R.id.cml) {
            // Taps on the panel background only dismiss the keyboard for that panel's input.
            hideKeyboard(ticketInput);
        } else if (id == R.id.d6i) {
            hideKeyboard(passwordInput);
        } else if (id == R.id.d6k) {
            if (passwordTipView.isShown() || freeRetryView.isShown()) {
                onTicketAction();
            } else if (retryView.isShown()) {
                checkLoginThenChat();
            }
        } else if (id == R.id.d6c) {
            // The hint goes back to ticket entry from type 2, and closes the cover from type 4 or
            // 5.
            if (passwordTipView.isShown()) {
                updateViewState(1);

            } else if (retryView.isShown() || freeRetryView.isShown()) {
                onCloseRequested();
            }

        } else if (id == R.id.brc) {
            onCloseRequested();

        } else if (id == R.id.cuk) {
            // Ends the preview early. The pending tick is removed first, so handleMessage cannot
            // end it a second time.
            if (callBack != null) {
                handler.removeMessages(0);
                callBack.onPreviewEnd();
                showBuySection();
                SecretLiveView.this
                        .setBackgroundResource(com.qihoo.qchatkit.R.color.color_black_alpha_80);
            }
        }
    }

    private void applyFeed() {
        // Builds the cover from the current feed; with no feed nothing changes, not even
        // visibility.
        if (feed == null) {
            return;
        }
        // A feed without an author keeps the author from an earlier feed.
        AuchorBean feedAuthor = feed.author;
        if (feedAuthor != null) {
            author = feedAuthor;
        }
        // The view becomes visible before the checks below, so a feed without an author or privacy
        // info leaves it visible with no panel set up.
        setVisibility(View.VISIBLE);
        if (author == null) {
            return;
        }

        // privacyInfo is replaced only for live and replay feeds; any other feed type keeps the
        // previous value.
        if (feed instanceof LiveFeed) {
            privacyInfo = ((LiveFeed) feed).privacy_info;
        } else if (feed instanceof ReplayFeed) {
            privacyInfo = ((ReplayFeed) feed).privacy_info;
        }
        if (privacyInfo == null) {
            return;
        }
        if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.typeOne) { //私信门票
            showTicketSection();

        } else if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.typeTwo) { //付费门票
            // A preview runs only while live; a replay with the preview flag goes straight to the
            // purchase panel. The background turns transparent so the preview stream shows
            // through, and the host is asked to start it only for a LiveFeed with a relay.
            if (privacyInfo.isPreview() && live) {
                if (callBack != null && feed instanceof LiveFeed && ((LiveFeed) feed).relay != null) {
                    callBack.onStartPreview(((LiveFeed) feed).getSn(), ((LiveFeed) feed).relay.getUsign(), ((LiveFeed) feed).relay.channel);
                }
                setBackgroundColor(Color.TRANSPARENT);
            } else {
                showBuySection();
            }
        } else if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.typeThree) { //无权门票
            // The free panel hides the view and runs the permission check itself.
            showFreeSection();
        }
        // Reached only when an author and privacy info were found, after the panel has been
        // chosen.
        closeButton = (Button) findViewById(com.qihoo.qchatkit.R.id.layout_close);

        closeButton.setOnClickListener(this);
        backView = findViewById(R.id.a94);
        backView.setOnClickListener(this);

    }

    /**
     * Fills and shows the ticket entry panel and prepares the password request panel hidden behind
     * it.
     */
    private void showTicketSection() {
        if (ticketSection == null) {
            ticketSection = findViewById(R.id.cml);
            ticketTitleView = findViewById(R.id.cmo);
            ticketInput = findViewById(R.id.cmj);
            ticketErrorView = findViewById(R.id.cmi);
            ticketHintView = findViewById(R.id.cmn);
            ticketActionView = findViewById(R.id.cmh);
            ticketSubmitButton = findViewById(R.id.cmp);
            ticketAvatarView = findViewById(R.id.cmk);
            ticketNameView = findViewById(R.id.cmm);
        }
        if (!live) {
            ticketTitleView.setText(StringUtils
                    .getString(R.string.c9l));
        }
        ticketActionView.setOnClickListener(this);
        ticketInput.addTextChangedListener(ticketWatcher);
        ticketSubmitButton.setOnClickListener(this);
        ticketAvatarView.setOnClickListener(this);
        ticketSection.setOnClickListener(this);

        // For feed type 1, a flag saved per user and feed decides the action. Example: uid "100"
        // and relateid "555" read key "REQUEST_PASSWORD_100555"; true shows state 2 (open chat),
        // otherwise state 3 (send the request).
        if (feed.type == 1) {
            boolean hasRequested = PreferenceManagerLite.getBoolean("REQUEST_PASSWORD_"
                    + UserUtilsLite.getUid() + ((BaseFeed) feed).relateid, false);
            if (hasRequested) {
                setTicketButtonState(2);
            } else {
                setTicketButtonState(3);
            }
        } else if (feed.type == 2) {
            // For feed type 2 the request action and its hint are hidden and disabled, leaving
            // only ticket entry.
            ticketActionView.setVisibility(View.INVISIBLE);
            ticketHintView.setVisibility(View.INVISIBLE);
            ticketActionView.setEnabled(false);
        }
        ticketNameView.setText(author.getVerifiedName());
        FrescoImageLoader.getInstance().loadImage(ticketAvatarView, author.avatar,
                "user_avatar");
        ticketSection.setVisibility(View.VISIBLE);
        // The password views are looked up here with the ticket views, and the password area stays
        // GONE until updateViewState shows it.
        if (passwordSection == null) {
            passwordSection = findViewById(R.id.d6i);
            passwordTitleView = findViewById(R.id.d6o);
            passwordDescView = findViewById(R.id.d6j);
            passwordInput = findViewById(R.id.d6e);
            passwordSubmitButton = findViewById(R.id.d6k);
            passwordCountView = findViewById(R.id.d6g);
            passwordHintView = findViewById(R.id.d6c);
            passwordTipView = findViewById(R.id.d6d);
            passwordWarningView = findViewById(R.id.d6n);
            retryView = findViewById(R.id.d6m);
            freeRetryView = findViewById(R.id.d6l);
        }
        if (!live) {
            passwordTitleView.setText(StringUtils
                    .getString(R.string.c9l));
        }
        passwordDescView.setText(String.format(context.getString(R.string.c8e),
                author.getVerifiedName()));
        // The watcher is attached before setText so the prefilled text already enables submit and
        // sets the character count.
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setText(String.format(context.getString(R.string.c8d),
                author.getVerifiedName()));
        passwordSubmitButton.setOnClickListener(this);
        passwordHintView.setOnClickListener(this);
        passwordSection.setOnClickListener(this);
        passwordSection.setVisibility(View.GONE);
    }

    /**
     * Hides the whole view first; the check at the end shows it again only if access is refused,
     * so a viewer who has access never sees this cover.
     */
    private void showFreeSection() {
        setVisibility(View.GONE);
        if (freeSection == null) {
            freeSection = findViewById(R.id.brf);
            freeTitleView = findViewById(R.id.brm);
            freeSubtitleView = findViewById(R.id.brg);
            freeCountView = findViewById(R.id.brj);
            freeCloseButton = findViewById(R.id.brc);
            freeAvatarView = findViewById(R.id.bre);
            freeNameView = findViewById(R.id.brh);
        }
        if (!live) {
            freeTitleView.setText(StringUtils
                    .getString(R.string.c9l));
        }
        freeAvatarView.setOnClickListener(this);
        freeCloseButton.setOnClickListener(this);
        freeNameView.setText(author.getVerifiedName());
        // The subtitle shows the level the privacy info asks for, and the count line shows the
        // signed-in user's level in the c8c format.
        freeSubtitleView.setText(String.valueOf(privacyInfo.level));
        freeCountView.setText(String.format(context.getString(R.string.c8c),
                UserUtilsLite.getLevel()));
        FrescoImageLoader.getInstance().loadImage(freeAvatarView, author.avatar,
                "user_avatar");
        freeSection.setVisibility(View.VISIBLE);
        // On success the view stays hidden and the host is sent the stream; on failure the
        // typeThree branch in onFailure makes it visible.
        checkWatchPermission();
    }

    /**
     * Any edit hides the ticket error (INVISIBLE keeps its space, so the layout does not jump),
     * and submit is enabled only while the field has text.
     */
    TextWatcher ticketWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            ticketErrorView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                ticketSubmitButton.setEnabled(false);
            } else {
                ticketSubmitButton.setEnabled(true);
            }
        }
    };
    /**
     * Enables submit only while there is text and shows the length, capped for display.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                passwordSubmitButton.setEnabled(false);
            } else {
                passwordSubmitButton.setEnabled(true);
            }
            // Only the displayed count is capped: 250 characters show as 200, and the text itself
            // is not cut.
            int len = s.length();
            if (len > 200) {
                len = 200;
            }
            passwordCountView.setText(String.format(context.getString(R.string.c8b), len));

        }
    };

    /**
     * Opens the chat with the author, passing a copy of the author's basic info and showType 0.
     */
    private void openChat() {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context,
                ImChatActivity.class);
        intent.putExtra("mAuchorBean",
                CreateAuthorBeanHelper.copyBasicInfo(author));
        intent.putExtra("showType", 0);
        context.startActivity(intent);
    }

    /**
     * Without a login token the login screen opens instead of the chat; getContext is cast to
     * Activity here.
     */
    private void checkLoginThenChat() {
        if (!UserUtilsLite.hasToken()) {
            // 还没登录就调登陆的
            Activity activity = (Activity) getContext();
            ActivityJumpUtils.jumpLoginActivity(activity);
        } else {
            openChat();
        }
    }

    /**
     * The only exit through the callback used by the close, free close and retry paths.
     */
    private void onCloseRequested() {
        if (callBack != null) {
            callBack.onClose();
        }
    }

    /**
     * Posts to the wallet endpoint with use_beike set to 1 and stores the returned account values
     * in WalletManager.
     */
    private void loadWallet() {
        ModelRequestListener<WalletBean> listener = new ModelRequestListener<WalletBean>() {
            @Override
            public void onAsyncResponse(WalletBean walletBean) {

            }

            @Override
            public void onResponse(WalletBean basebean) {
                // A response arriving after release or while the Activity finishes is dropped.
                if (isDestroyedOrFinishing()) {
                    return;
                }
                if (basebean != null && basebean.account != null) {
                    // Values are stored under the account uid from the response, while
                    // refreshBalance reads the balance of the signed-in uid.
                    WalletManager.setBalance(basebean.account.uid,
                            basebean.account.balance);
                    WalletManager.setIncome(basebean.account.uid,
                            basebean.account.income);
                    WalletManager.setSunBalance(basebean.account.uid,
                            basebean.account.sun_balance);
                    WalletManager.setSunIncome(
                            basebean.account.uid,
                            basebean.account.sun_income);
                    WalletManager.setBeikeBalance(
                            basebean.account.uid,
                            basebean.account.beike_balance);
                    WalletManager.setShowBeikeCategory(basebean.account.uid,
                            basebean.show_beike_category);
                    refreshBalance();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg,
                                  WalletBean errorData) {

            }
        };
        HttpRequest request = new ModelRequest(HttpConstant.WALLET.GET_WALLET,
                listener);
        request.addPostParameter("use_beike", "1");
        HttpClient.send(request);
    }

    /**
     * Opens the author's profile page; all three avatar views lead here.
     */
    private void openPersonalPage() {
        PersonalActivity.start(context, author.uid, "", 0);
    }

    private void openPayment() {
        if (context == null) {
            return;
        }
        Intent it = new Intent(context, PaymentActivity.class);
        context.startActivity(it);
    }

    /**
     * State 1 (sending) disables the view and leaves the previous tag; 2 (sent) and 3 (not sent or
     * failed) enable it and set the tag that onTicketAction reads. Without a ticket panel it does
     * nothing.
     */
    private void setTicketButtonState(int state) {
        if (ticketActionView == null) {
            return;
        }
        if (state == 1) {
            ticketActionView.setText(StringUtils
                    .getString(R.string.c9i));
            ticketActionView.setEnabled(false);

        } else if (state == 2) {
            ticketActionView.setText(StringUtils
                    .getString(R.string.c9j));
            ticketActionView.setEnabled(true);
            ticketActionView.setTag(2);
        } else if (state == 3) {
            ticketActionView.setText(StringUtils
                    .getString(R.string.c8n));
            ticketActionView.setEnabled(true);
            ticketActionView.setTag(3);
        }

    }

    /**
     * Cached balance first for an immediate display, then a reload that calls refreshBalance again
     * when it returns.
     */
    private void refreshAll() {
        refreshBalance();
        loadWallet();
    }

    /**
     * Buys the paid ticket; on success it chains into checkWatchPermission to get the stream
     * address.
     */
    private void buyTicket() {
        if (context == null) {
            return;
        }
        LogManager.getInstance().log("SecretLiveView----onclick--buyTicket-start");
        if (!HttpUtilsLite.isNetworkAvailable(context)) {
            ToastUtils
                    .showToastRes(context, com.qihoo.qchat.R.string.network_disabled);
            return;
        }
        // Shares the in-flight flag with checkWatchPermission, so a double tap or an overlapping
        // check sends nothing.
        if (buyingInProgress) {
            return;
        }
        buyingInProgress = true;
        LogManager.getInstance().log("SecretLiveView----onclick--buyTicket----loading");

        Map<String, String> map = new HashMap<String, String>();
        // The f value goes into the URL query, while the purchase fields go in the secured POST
        // body.
        map.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(
                HttpConstant.PrivacyLive.BUY_TICKET, map);
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                buyingInProgress = false;
                if (isDestroyedOrFinishing()) {
                    return;
                }
                try {
                    if (response != null && response.has("data")) {
                        JSONObject data = response.optJSONObject("data");
                        // A true status means the purchase went through; the permission check then
                        // returns the stream.
                        if (data.optBoolean("status")) {
                            checkWatchPermission();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any other outcome ends in the generic failure branch with errno -1. A missing or
                // non-object data throws inside the try, is caught, and lands here too.
                onFailure(null, -1, null, null);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg,
                                  JSONObject data) {
                buyingInProgress = false;
                if (isDestroyedOrFinishing()) {
                    return;
                }
                // Some codes end the session: 1503 reports live over, while 1504 and 1112 close
                // the cover, each after its toast.
                if (errno == 1503) {
                    ToastUtils.showToast(context,
                            liveEndedToast);
                    if (callBack != null) {
                        callBack.onLiveOver();
                    }
                    return;
                } else if (errno == 1504) {
                    ToastUtils.showToast(context,
                            liveOverToast);
                    if (callBack != null) {
                        callBack.onClose();
                    }
                    return;
                } else if (errno == 2001) {
                    checkWatchPermission();
                    return;
                } else if (errno == 1112) {
                    ToastUtils.showToast(context,
                            ticketFullToast);
                    if (callBack != null) {
                        callBack.onClose();
                    }
                    return;
                } else if (errno == 2202) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils
                            .getString(R.string.c9b));
                    return;
                } else if (errno == 2210) {
                    ToastUtils.showToast(BaseApplication.getContext(), "账号由于安全问题被冻结或锁定，请联系客服");
                    return;
                } else if (errno == 2211) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils
                            .getString(R.string.c8l));
                    return;
                } else if (errno == 1104) {
                    ToastUtils.showToast(BaseApplication.getContext(), "登录信息无效，请重新登录");
                    return;
                } else {
                    // Other failures show the server message if there is one, else the generic c9v
                    // text.
                    if (!TextUtils.isEmpty(errmsg)) {
                        ToastUtils.showToast(context, errmsg);
                    } else {
                        ToastUtils.showToast(context,
                                StringUtils.getString(
                                        R.string.c9v));
                    }
                }
            }
        };
        HttpRequest request = new SecurityPostJsonRequest(url,
                listener);
        // feedid and receiver are parsed to long and become 0 when unparseable.
        request.addSecurityPostParameter("create_time", feed.publishtime);
        request.addSecurityPostParameter("feedid",
                NumberUtils.parseLong(((BaseFeed) feed).relateid, 0));
        request.addSecurityPostParameter("receiver",
                NumberUtils.parseLong(author.getUid(), 0));
        request.addSecurityPostParameter("giftid", 1194);
        // A per-request string made by joining the viewer uid, the author uid and the current time
        // in milliseconds; for example "7", "9" and 1000 give "791000".
        request.addSecurityPostParameter("dcsn", UserUtilsLite.getUid()
                + author.uid + System.currentTimeMillis());
        request.addSecurityPostParameter("live", live);
        HttpClient.send(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult result) {
        refreshAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean bean) {
        if (bean == null) {
            return;
        }
        // Only messages to or from this author change the ticket button; messages that arrive
        // before an author is set are ignored.
        if (author == null || !bean.getUid().equals(author.uid)) {
            return;
        }
        LivingLog.logDebug("hyl_chat", "消息广播--收到自己消息状态-- msgBean---" + bean);
        // Only the user's own outgoing messages to this author move the button; incoming ones are
        // ignored.
        if (bean.isOutgoing()) {
            switch (bean.getStatus()) {
                case 2:
                    LivingLog.logDebug("chat", "消息广播--收到自己消息状态--发送失败---getId=="
                            + bean.getId());
                    LivingLog.logDebug("chat", "消息广播--收到自己消息状态--发送失败---errorcode=="
                            + bean.getErrorcode());
                    // A failed send returns to state 3 so the request can be sent again; error
                    // code 1615 gets the ticket-full toast instead of the generic one.
                    setTicketButtonState(3);
                    if (bean.getErrorcode() == 1615) {
                        ToastUtils.showToast(context, ticketFullToast);
                    } else {
                        ToastUtils.showToast(context, StringUtils.getString(R.string.c90));
                    }
                    break;
                case 1:
                    LivingLog.logDebug("chat",
                            "消息广播--收到自己消息状态--发送成功---" + bean.getId());
                    setTicketButtonState(2);
                    // The saved flag makes showTicketSection open in the chat state next time for
                    // this user and feed.
                    PreferenceManagerLite.setBoolean(
                            "REQUEST_PASSWORD_" + UserUtilsLite.getUid() + ((BaseFeed) feed).relateid, true);
                    break;
                case 0:
                    LivingLog.logDebug("chat",
                            "消息广播--收到自己消息状态--发送中---" + bean.getId());
                    // While sending, the action is disabled, which also stops a duplicate request.
                    setTicketButtonState(1);
                    break;
                case 3:
                    LivingLog.logDebug("chat",
                            "消息广播--收到自己消息状态--已撤回msgid=" + bean.getId());
                    break;
            }
        }
    }

    /**
     * Asks the server whether the viewer may watch and, for the ticket type, sends the typed
     * ticket. Its answer either starts playback through the host and hides the view, or runs the
     * failure handling.
     */
    private void checkWatchPermission() {
        if (context == null) {
            return;
        }
        LogManager.getInstance().log("SecretLiveView----gotoWatchLiveByCheck---start");
        if (!HttpUtilsLite.isNetworkAvailable(context)) {
            ToastUtils
                    .showToastRes(context, com.qihoo.qchat.R.string.network_disabled);
            return;
        }
        if (buyingInProgress) {
            return;
        }
        buyingInProgress = true;
        LogManager.getInstance().log("SecretLiveView----gotoWatchLiveByCheck---loading");

        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean response) {
                buyingInProgress = false;
                if (isDestroyedOrFinishing()) {
                    return;
                }
                try {
                    // The body is the data string of the response; a null response or malformed
                    // JSON throws, is caught below and ends in onFailure.
                    JSONObject json = new JSONObject(response.data);
                    if (json.has("type")) {
                        int type = json.optInt("type");
                        // Here live is still the field; the JSON object of the same name is
                        // declared only inside the authorized block.
                        if (live && type == 2) {
                            if (callBack != null) {
                                callBack.onLiveOver();
                            }
                            LogManager.getInstance().log("SecretLiveView----gotoWatchLiveByCheck--onResponse-liveOver");
                            return;
                        }
                    }
                    if (json.has("authorized")) {
                        String authorized = json.optString("authorized");
                        if ("Y".equals(authorized)) {
                            if (json.has("live")) {
                                // Inside this block live is the JSON object and shadows the field.
                                JSONObject live = json.getJSONObject("live");
                                String sn = live.optString("sn");
                                String m3u8 = live.optString("m3u8");

                                LogManager.getInstance().log("SecretLiveView----gotoWatchLiveByCheck--onResponse-sn=" + sn + ",m3u8=" + m3u8);
                                if (callBack != null) {
                                    // Without a relay on the feed, the channel and usign passed on
                                    // stay empty strings.
                                    Relay relay = null;
                                    String channel = "";
                                    String usign = "";
                                    if (feed instanceof ReplayFeed) {
                                        relay = ((ReplayFeed) feed).relay;
                                    } else if (feed instanceof LiveFeed) {
                                        relay = ((LiveFeed) feed).relay;
                                    }
                                    if (relay != null) {
                                        channel = relay.channel;
                                        usign = relay.getUsign();
                                    }
                                    callBack.onCheckPrivacySuccess(sn, m3u8, channel, usign);
                                    LogManager.getInstance().log("SecretLiveView----gotoWatchLiveByCheck--onResponse---onCheckPrivacySuccess");
                                }
                                // The stream has been handed to the host, so the cover is removed.
                                SecretLiveView.this.setVisibility(View.GONE);
                                return;
                            }
                        }

                    }
                } catch (Exception e) {
                    LogManager.getInstance().log("SecretLiveView----gotoWatchLiveByCheck--catch---" + e.getMessage());
                }
                // Any answer without type 2 while live, and without an authorized "Y" carrying a
                // live object, is treated as a failure with errno -1.
                onFailure(null, -1, null, null);
            }

            @Override
            public void onFailure(HttpError error, final int errno,
                                  final String errmsg, BaseBean errorData) {
                buyingInProgress = false;
                if (isDestroyedOrFinishing()) {
                    return;
                }
                LogManager.getInstance().log("SecretLiveView----gotoWatchLiveByCheck--onFailure---errno=" + errno + ",msg=" + errmsg);
                // 1752 and 1099 close the cover after a toast; 1099 shows the server's own
                // message.
                if (errno == 1752) {
                    ToastUtils.showToast(context,
                            ticketFullToast);
                    if (callBack != null) {
                        callBack.onClose();
                    }
                    return;
                }

                if (errno == 1099) {
                    ToastUtils.showToast(context, errmsg);
                    if (callBack != null) {
                        callBack.onClose();
                    }
                    return;
                }

                // For the ticket type the error text appears under the field; for the free type
                // the cover hidden by showFreeSection becomes visible.
                if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.typeOne) {
                    showTicketError();
                } else if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.typeThree) {
                    SecretLiveView.this.setVisibility(View.VISIBLE);
                }
                if (callBack != null) {
                    callBack.onCheckPrivacyFailed();
                }
            }
        };
        HttpRequest request = new ModelRequest(HttpConstant.PrivacyLive.CHECK_PRIVACY,
                listener);
        request.addGetParameter("relateid", ((BaseFeed) feed).relateid);
        // The ticket field exists only when showTicketSection has run, so it is read only for that
        // type.
        if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.typeOne) {
            request.addGetParameter("ticket", ticketInput.getText().toString());
        }
        HttpClient.send(request);
    }

    /**
     * Hides the soft keyboard through the window token of the given view.
     */
    private void hideKeyboard(View v) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Implemented by the host that plays the stream. For a paid live in preview the order is
     * onStartPreview, then a startCountdown call from the host, then onPreviewEnd when the
     * countdown reaches zero or is closed; onCheckPrivacySuccess follows a granted check, with the
     * view already told to hide.
     */
    public interface PrivacyLiveCallBack {
        //校验未通过
        void onCheckPrivacyFailed();

        //校验通过,需要播放video
        void onCheckPrivacySuccess(String sn, String m3u8, String channel, String usign);

        //直播结束,提示用户退出
        void onLiveOver();

        //校验通过,需要播放rtmp预览
        void onStartPreview(String sn, String usign, String channel);

        //预览播放结束,提示用户可以开始付费观看
        void onPreviewEnd();

        //关闭页面,退出
        void onClose();
    }

}
