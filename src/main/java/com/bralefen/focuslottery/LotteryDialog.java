/*
 * Shows an author's lottery: it loads the lottery, lists its entry conditions (follow, fans group,
 * gift) with met or unmet icons, and turns the single action button into whichever step the user
 * still lacks. showDialog stores the activity, author, extra parameter and remaining time,
 * registers on EventBus and calls loadLottery. A successful load fills lotteryBean and statusBean
 * and calls bindLottery. Each button action (followAuthor, joinFansGroup, sendGift) sets the
 * shared requesting flag and shows a progress dialog. On success it flips one status flag, resets
 * actionState to waiting and rebinds, so the next unmet condition becomes the action. dismiss
 * undoes the registration and releases the gift sender.
 */
package com.bralefen.focuslottery;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GiftSendManager;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.bean.FansGroupEventBean;
import com.bralefen.fansgroup.bean.JoinClubBean;
import com.bralefen.focuslottery.bean.LotteryBean;
import com.bralefen.focuslottery.bean.LotteryStatusBean;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.lidroid.xutils.BaseBean;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The button's behaviour is driven entirely by actionState. Only bindLottery sets it to a
 * non-waiting value, and every reload, event and success path resets it to waiting before
 * rebinding.
 */
public class LotteryDialog extends BaseLotteryDialog implements View.OnClickListener {

    /**
     * FOLLOW_BUY_FANS sends the follow request first, and that request's success chains into
     * joinFansGroup. WAITING means no step is left or none is allowed.
     */
    private final static int ACTION_WAITING = 0;
    private final static int ACTION_FOLLOW = 1;
    private final static int ACTION_BUY_FANS = 2;
    private final static int ACTION_FOLLOW_BUY_FANS = 3;
    private final static int ACTION_SEND_GIFT = 4;

    private int actionState = ACTION_WAITING;
    private Button actionButton;
    private TextView beansText;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView conditionText;
    private ImageView followIcon;
    private TextView giftText;
    private ImageView giftIcon;
    private TextView settingText;
    private ViewError errorView;
    private ViewLoading loadingView;

    /**
     * Guards against overlapping follow, join and gift requests. Each starter returns early while
     * it is set, and their success, failure and not-sent paths clear it again.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * Passed to every bindLottery call; a value of 10 or less disables the action button.
     */
    private long remainTime;
    /**
     * Kept only so a fans-group event can refresh the fans-group fragment; cleared in dismiss so
     * the dialog no longer refers to the activity after closing.
     */
    private Activity activity;
    /**
     * Created on the first showProgress and reused by later calls.
     */
    private LotteryProgressDialog progressDialog;

    public LotteryDialog(Context context) {
        super(context, R.style.ud);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a25;
    }

    @Override
    protected int getDialogHeight() {
        return DisplayUtils.dip2px(412);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Guarded by isRegistered because registration also happens conditionally, so a dismiss
        // without a prior showDialog does not try to unregister a subscriber that was never added.
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
        this.activity = null;

        if (giftSendManager != null) {
            giftSendManager.release();
        }
    }

    /**
     * Opens the personal page of anchor. That field is only set when a loaded lottery carries a
     * top_user, so taps on the avatar or name do nothing before that.
     */
    private View.OnClickListener personalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (anchor == null) {
                return;
            }
            ActivityJumpUtils.jumpPersonal(getContext(), anchor.getUid());
        }
    };

    @Override
    protected void initViews() {
        actionButton = (Button) findViewById(R.id.bkj);
        actionButton.setOnClickListener(this);
        beansText = (TextView) findViewById(R.id.bl1);
        avatarView = (SimpleDraweeView) findViewById(R.id.a3o);
        avatarView.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.a3p);
        nameText.setOnClickListener(this);
        conditionText = (TextView) findViewById(R.id.bkr);
        followIcon = (ImageView) findViewById(R.id.bks);
        giftText = (TextView) findViewById(R.id.bku);
        giftIcon = (ImageView) findViewById(R.id.bkw);
        settingText = (TextView) findViewById(R.id.bkq);
        settingText.setOnClickListener(this);
        loadingView = (ViewLoading) findViewById(R.id.bkz);
        loadingView.setBackgroundResource(R.color.ql);
        errorView = findViewById(R.id.bkp);
        // Retry reloads for the author stored by showDialog, not for the anchor shown in the
        // header.
        errorView.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLottery(author);
            }
        });
    }

    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new LotteryProgressDialog(getContext());
        }

        // An empty message shows the plain loading state, otherwise the text is set; every call
        // site here passes an empty string.
        if (TextUtils.isEmpty(message)) {
            progressDialog.showLoading();
        } else {
            progressDialog.setMessage(message);
        }

        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Both follow states start with followAuthor; FOLLOW_BUY_FANS continues into joinFansGroup
        // from the follow response. In WAITING the button only shows a toast.
        switch (v.getId()) {
            case R.id.bkj:
                if (actionState == ACTION_WAITING) {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.azj));
                }

                switch (actionState) {
                    case ACTION_FOLLOW:
                        if (author != null) {
                            followAuthor(author.uid);
                        }
                        break;
                    case ACTION_BUY_FANS:
                        if (author != null) {
                            joinFansGroup(author.uid);
                        }
                        break;
                    case ACTION_FOLLOW_BUY_FANS:
                        if (author != null) {
                            followAuthor(author.uid);
                        }
                        break;
                    case ACTION_SEND_GIFT:
                        sendGift();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.a3o:
            case R.id.a3p:
                personalClickListener.onClick(v);
                break;
            case R.id.bkq:
                LotterySettingDialog.openRulesPage();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FansGroupEventBean event) {
        // Only events whose type is 3 are handled. They mark the fans condition as met, rebind
        // with a null anchor so the header stays, and refresh the fans-group fragment when the
        // stored activity is a FragmentActivity.
        if (event == null || event.type != 3) {
            return;
        }

        // Must be reset before bindLottery, whose loop only ever sets an unmet step and never
        // lowers the state back to waiting.
        actionState = ACTION_WAITING;
        requesting.set(false);
        if (statusBean != null) {
            statusBean.fans = true;
        }
        bindLottery(lotteryBean, statusBean, remainTime, null);
        if (activity instanceof FragmentActivity) {
            FansGroupDialogFragment.refresh((FragmentActivity) activity);
        }
    }

    private void sendGift() {
        // A tap while any request is running is dropped; lotteryBean stays null until loadLottery
        // has succeeded.
        if (lotteryBean == null || requesting.get()) {
            return;
        }

        requesting.set(true);
        GiftModel gift = new GiftModel();
        gift.giftid = lotteryBean.gift.gift_id;
        gift.giftname = lotteryBean.gift.gift_name;
        gift.subtype = 2;
        gift.tempPay = lotteryBean.gift.gift_price;
        showProgress("");
        this.giftSendManager.setSendListener(new GiftSendManager.OnSendListener() {
            @Override
            public void onGiftSent(int tid, ChatGift cg, GiftModel authorGift,
                            long beishu, JSONObject config, int what,
                            JSONObject data) {

                // Success marks the gift condition met and rebinds; with all conditions met, the
                // button falls back to the disabled waiting text.
                hideProgress();
                actionState = ACTION_WAITING;
                requesting.set(false);
                statusBean.gift = true;
                bindLottery(lotteryBean, statusBean, remainTime, null);
                ToastUtils.showToast(AppEnvLite.getContext(), R.string.azr);
            }

            @Override
            public void onBalanceUpdated(long cost, long betCBCost, long betDiamondCost,
                            long betFansticketCost) {

            }

            @Override
            public Context getContext() {
                return LotteryDialog.this.getContext();
            }

            @Override
            public void onVideoGiftSent(int tid, GiftModel model, long chatGiftCost,
                            JSONObject data, String msg, BaseFocusFeed feed) {

            }

            @Override
            public void onGiftFailed(int tid, GiftModel model, int status, String msg,
                            JSONObject data, int giftid, int keepCount) {

                hideProgress();
                // Status 2202 opens the gift manager's balance dialog. Other failures toast the
                // server message, or a fixed string when it is empty.
                if (status == 2202) {
                    giftSendManager.showNoEnoughBalanceDialog(getContext());
                } else {
                    ToastUtils
                            .showToast(getContext(),
                                    TextUtils.isEmpty(msg) ? StringUtils
                                            .getString(R.string.azp)
                                            : msg);
                }
                requesting.set(false);
            }
        });
        // The result only arrives through the listener set just above, so that listener must be in
        // place before this call.
        this.giftSendManager.sendOtherGift(gift, 24, author, lotteryBean.liveid, "{}",
                517, extraParam, 0);
    }

    /**
     * Called from the button in BUY_FANS state and from followAuthor's success in FOLLOW_BUY_FANS
     * state. In the latter case the progress dialog is still up, and showProgress reuses it.
     */
    private void joinFansGroup(String uid) {
        if (requesting.get()) {
            return;
        }

        requesting.set(true);
        showProgress("");
        // joinClub's return value tells whether the request went out; on false, the guard and
        // progress dialog are cleared at the end of this method.
        boolean isOk = FansGroupManagerV2.getInstance().joinClub(uid, "", 30,
                new ModelRequestListener<JoinClubBean>() {
                    @Override
                    public void onAsyncResponse(JoinClubBean joinClubBean) {

                    }

                    @Override
                    public void onResponse(JoinClubBean response) {
                        requesting.set(false);
                        // The result is ignored once the dialog is closed. The progress dialog is
                        // hidden first on every path.
                        hideProgress();
                        if (!isShowing()) {
                            return;
                        }

                        // errno 0 counts as joined. Any other errno, or a null body, shows a fixed
                        // failure toast instead.
                        if (response != null && response.errno == 0) {
                            actionState = ACTION_WAITING;
                            statusBean.fans = true;
                            bindLottery(lotteryBean, statusBean, remainTime,
                                    null);
                            ToastUtils.showToast(AppEnvLite.getContext(),
                                    R.string.azc);

                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), "加入粉丝团失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errorNo,
                                          String message, JoinClubBean response) {
                        requesting.set(false);
                        hideProgress();
                        if (!isShowing()) {
                            return;
                        }

                        // Uses the same balance-dialog routing as the gift failure; an empty
                        // message shows nothing.
                        if (errorNo == 2202) {
                            giftSendManager.showNoEnoughBalanceDialog(getContext());
                        } else if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showToast(AppEnvLite.getContext(), message);
                        }
                    }
                });

        if (!isOk) {
            requesting.set(false);
            hideProgress();
        }
    }

    /**
     * Created with the dialog and used to send the lottery gift and to open the balance dialog on
     * join or gift failure. Its balances are refreshed when the gift becomes the pending action.
     */
    private GiftSendManager giftSendManager = new GiftSendManager();
    /**
     * Set only by a successful loadLottery and read by every action and rebind.
     */
    private LotteryBean lotteryBean;
    /**
     * Met or unmet flags for follow, fans and gift. The success paths flip them locally instead of
     * reloading from the server.
     */
    private LotteryStatusBean statusBean;
    /**
     * Header user, separate from author; set only by bindLottery from lottery.top_user.
     */
    private AuchorBean anchor;
    public void loadLottery(AuchorBean anchor) {
        // The parameter shadows the anchor field, which changes only through bindLottery. A null
        // argument leaves all views as they were.
        if (anchor == null) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // Reset so the bindLottery after the response starts from waiting.
        actionState = ACTION_WAITING;
        LotteryNetManager.getAuthorLottery(anchor.getUid(),
                new JsonRequestListener() {
                    @Override
                    public void onFailure(HttpError httpError, int errno,
                                    String msg, JSONObject response) {
                        // A failure only swaps the loading view for the error view, whose retry
                        // calls this method again; the button stays hidden.
                        requesting.set(false);
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        loadingView.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                        // data.info and data.status are parsed separately from their JSON strings.
                        // Only when both parse are the beans replaced and rebound; otherwise the
                        // button is shown with the state it already had.
                        if (response != null) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                LotteryBean lottery = JSONUtils.fromJson(
                                        LotteryBean.class, data
                                                .optString("info"));
                                LotteryStatusBean status = JSONUtils
                                        .fromJson(LotteryStatusBean.class,
                                                data.optString("status"));
                                if (lottery != null && status != null) {
                                    // The top-level time field of the response is copied onto the
                                    // lottery, not a field inside data.
                                    lottery.time = response.optInt("time");
                                    lotteryBean = lottery;
                                    statusBean = status;
                                    bindLottery(lottery, status, remainTime,
                                            lottery.top_user);
                                }
                            }
                        }
                        requesting.set(false);
                    }
                });
    }

    /**
     * The user whose lottery is loaded and who is followed, joined or sent the gift; set by
     * showDialog.
     */
    private AuchorBean author;
    /**
     * Passed unchanged to sendOtherGift.
     */
    private String extraParam;

    public void showDialog(Activity activity, String roomId,
                           AuchorBean author, long remainTime, String extraParam) {
        // remainTime is stored before loading so the first bindLottery sees it. actionState and
        // requesting are reset so a reopened dialog does not carry a pending request from its last
        // showing.
        this.activity = activity;
        this.remainTime = remainTime;
        super.show();
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }

        actionState = ACTION_WAITING;
        requesting.set(false);

        this.author = author;

        this.extraParam = extraParam;

        this.loadLottery(author);
    }

    // Fills in the conditions and picks the button action from the first unmet one
    private void bindLottery(LotteryBean lottery, LotteryStatusBean status,
                             long remainTime, AuchorBean anchor) {
        // Touches no views until both beans exist, which also makes setRemainTime a no-op before
        // the first load.
        if (lottery == null || status == null) {
            return;
        }

        if (lottery.conditions != null) {
            String begin = StringUtils
                    .getString(R.string.b00, String.valueOf(lottery.total_beans));
            int length = begin.length();
            SpannableStringBuilder styled = new SpannableStringBuilder(begin);
            // The span runs from index 5 to one before the end, so the formatted text must be at
            // least 6 characters or setSpan throws. For example, a 12-character text gets indices
            // 5 to 10 at 25 dp.
            styled.setSpan(new AbsoluteSizeSpan(25, true), 5, length - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            beansText.setText(styled);
            // needFan makes a later follow entry skip, since the fans branch already checks
            // follow. needFollowAndFan selects the fans-price text when only following is left.
            boolean needFan = false;
            boolean needFollowAndFan = false;
            // Worked example: conditions fans then gift, with follow true, fans false and gift
            // false, give BUY_FANS. The gift branch then leaves the state alone because it is no
            // longer waiting, and the button shows the fans price.
            for (String cond : lottery.conditions) {
                if (TextUtils.equals("follow", cond)) {
                    // A follow entry after fans is skipped; one before fans has its text
                    // overwritten by the fans branch.
                    if (needFan) {
                        continue;
                    }
                    conditionText.setText(StringUtils.getString(R.string.ayl));
                    if (status.follow) {
                        followIcon.setSelected(true);
                    } else {
                        actionState = ACTION_FOLLOW;
                        followIcon.setSelected(false);
                    }
                } else if (TextUtils.equals("fans", cond)) {
                    needFan = true;
                    conditionText.setText(StringUtils.getString(R.string.ayv));
                    if (status.fans) {
                        followIcon.setSelected(true);
                        // Fans met but follow unmet still asks to follow, and the icon shows unmet
                        // because both are required.
                        if (!status.follow) {
                            actionState = ACTION_FOLLOW;
                            followIcon.setSelected(false);
                        }
                        needFollowAndFan = true;
                    } else {
                        if (status.follow) {
                            actionState = ACTION_BUY_FANS;
                        } else {
                            actionState = ACTION_FOLLOW_BUY_FANS;
                        }
                        followIcon.setSelected(false);
                    }
                } else if (TextUtils.equals("gift", cond)) {
                    giftText.setText(StringUtils.getString(R.string.azs,
                            lottery.gift.gift_name));
                    if (status.gift) {
                        giftIcon.setSelected(true);
                    } else {
                        // The gift only becomes the action when no follow or fans step is pending;
                        // balances are refreshed at that moment.
                        if (actionState == ACTION_WAITING) {
                            actionState = ACTION_SEND_GIFT;
                            giftSendManager.refreshBalances();
                        }
                        giftIcon.setSelected(false);
                    }
                }
            }

            switch (actionState) {
                case ACTION_FOLLOW:
                    actionButton.setEnabled(true);
                    if (needFollowAndFan) {
                        actionButton
                                .setText(StringUtils
                                        .getString(
                                                R.string.ayw,
                                                String.valueOf(lottery.fans_beans)));
                    } else {
                        actionButton.setText(StringUtils
                                .getString(R.string.aym));
                    }
                    break;
                case ACTION_BUY_FANS:
                case ACTION_FOLLOW_BUY_FANS:
                    actionButton.setEnabled(true);
                    actionButton.setText(StringUtils.getString(
                            R.string.ayw, String.valueOf(lottery.fans_beans)));
                    break;
                case ACTION_SEND_GIFT:
                    actionButton.setEnabled(true);
                    actionButton.setText(StringUtils.getString(
                            R.string.ayr, String.valueOf(lottery.gift.gift_price)));
                    break;
                case ACTION_WAITING:
                    actionButton.setEnabled(false);
                    actionButton.setText(StringUtils
                            .getString(R.string.b02));
                    break;
                default:
                    break;
            }
            // Whatever the chosen action, a remaining time of 10 or less disables the button and
            // keeps its text.
            if (remainTime <= 10) {
                actionButton.setEnabled(false);
            }
        }

        // Only loadLottery passes a non-null anchor. Later rebinds pass null and leave the name
        // and avatar untouched.
        if (anchor != null) {
            this.anchor = anchor;
            String name = StringUtilsLite.truncate(anchor.getVerifiedName(),
                    6, true, true);
            nameText.setText(name);
            FrescoImageLoader.getInstance().loadImage(avatarView,
                    anchor.avatar, "user_avatar");
        }
    }

    private void followAuthor(String uid) {
        if (requesting.get()) {
            return;
        }

        requesting.set(true);
        showProgress("");
        // Always follows author; the uid argument is only forwarded to joinFansGroup for the
        // follow-then-join chain. The lottery's live id is sent once loaded, otherwise an empty
        // string.
        boolean ret = UserNetHelper.tryFollow(author.getUid(),
                lotteryBean != null ? lotteryBean.liveid : "",
                "lottery_v2", new ModelRequestListener<BaseBean>() {

                    @Override
                    public void onAsyncResponse(BaseBean baseBean) {

                    }

                    @Override
                    public void onResponse(BaseBean response) {
                        // Success marks follow as met. In FOLLOW state the flow ends with a
                        // rebind; in FOLLOW_BUY_FANS the progress stays shown and the join request
                        // starts, and its callbacks later hide it.
                        requesting.set(false);
                        statusBean.follow = true;
                        if (actionState == ACTION_FOLLOW) {
                            hideProgress();
                            actionState = ACTION_WAITING;
                            bindLottery(lotteryBean, statusBean, remainTime, null);
                            ToastUtils.showToast(AppEnvLite.getContext(), R.string.a5w);
                        } else if (actionState == ACTION_FOLLOW_BUY_FANS) {
                            joinFansGroup(uid);
                        }

                        // With a body, the IM follow state is set and a user event carrying the
                        // errno is posted on the user event bus.
                        if (response != null) {
                            UserBean userBean = new UserBean(3);
                            userBean.errno = response.errno;
                            userBean.mUserId = author.getUid();
                            userBean.mShowToast = false;
                            ImApi.getInstance().setFollowState(author.getUid(), true);

                            EventBusManager.getInstance().getUserEventBus().post(userBean);
                        }

                    }

                    @Override
                    public void onFailure(HttpError error, int errorCode,
                                          String errorMsg, BaseBean response) {
                        // Failures log the code and message and show one fixed toast, ignoring the
                        // server text.
                        hideProgress();
                        requesting.set(false);

                        LivingLog.d("LotteryDialog", String.format("errno:%d,msg:%s", errorCode, errorMsg));
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils
                                .getString(R.string.ayn));
                    }
                });

        if (!ret) {
            requesting.set(false);
            hideProgress();
        }
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
        // Example: 11 leaves the button alone. 10 resets the state and rebinds, so bindLottery
        // recomputes the action and disables the button. 9 then finds the button disabled and
        // skips the rebind.
        if (remainTime <= 10 && actionButton.isEnabled()) {
            actionState = ACTION_WAITING;
            bindLottery(lotteryBean, statusBean, remainTime, null);
        }
    }
}
