/*
 * Runs the dialog in which a live room sets up a lottery. Opening it fetches the room's fund
 * balance and threshold from the server; the user then enters a total amount, picks a winner
 * count, participation and countdown rules and a gift, and all of it goes out as one create
 * request. The integer state drives every view change through showState, which toggles the form,
 * the loading view, the error view with its retry button and the failure panel. The amount watcher
 * and the child-dialog callbacks keep four valid flags current, and updateConfirmButton enables
 * submit only while all four hold. Picking a winner count, rule or gift hides this dialog while
 * the child dialog is open, and the child's dismiss listener shows it again.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dispatch.CloseActivityEvent;
import com.bralefen.env.AppEnvLite;
import com.bralefen.focuslottery.gift.LotteryGiftDialog;
import com.bralefen.focuslottery.rules.LotteryRule;
import com.bralefen.focuslottery.rules.LotteryRulesDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotterySettingDialog extends BaseLotteryDialog implements View.OnClickListener, LotteryNumDialog.LotteryNumSelectListener, LotteryRulesDialog.LotteryRuleListener, LotteryGiftDialog.OnLotteryGiftSelectedListener {
    /**
     * Winner-count picker, created on the first click and then reused; its dismiss listener
     * reopens this dialog.
     */
    private LotteryNumDialog numDialog;
    /**
     * A new one is built on each click and kept here only so dismissAllDialogs can close it.
     */
    private LotteryPastWinnerDialog pastWinnerDialog;
    private LotteryTopBar topBar;
    private View poolSection;
    private View amountSection;
    private View countSection;
    private View ruleSection;
    private View giftSection;
    private TextView fundBalanceText;
    private EditText amountEdit;
    private TextView thresholdText;
    private TextView numText;
    private TextView perCountText;
    private TextView submitButton;
    private TextView ruleText;
    private TextView giftText;
    /**
     * Hidden by showFailure when the server says a lottery cannot be started now.
     */
    private View contentView;

    private ViewLoading loadingView;
    private ViewError errorView;
    /**
     * Panel shown in state 4, carrying the server's info text in failureText.
     */
    private View failureView;
    private TextView failureText;
    /**
     * Created lazily in submit and reused; it is dismissed in both create callbacks and in
     * dismissAllDialogs.
     */
    private LotteryProgressDialog progressDialog;
    /**
     * Rules picker, cached like numDialog, with a dismiss listener that reopens this dialog.
     */
    private LotteryRulesDialog rulesDialog;

    // 中奖人数
    private int winnerCount;
    // 直播间资金池余额
    private long fundBalance;
    /**
     * Threshold from the settings response; here it is only displayed through thresholdText and
     * takes part in no check.
     */
    private long markThreshold;
    // 输入的抽奖总金额
    private long totalBeans;
    // 输入的金额是否有效
    private boolean amountValid;
    // 中奖人数是否有效
    private boolean numValid;
    // 是否设置过参与方式
    private boolean ruleValid;
    // 是否选择过礼物
    private boolean giftValid;

    /**
     * Chosen participation rule; its type is sent as the first element of the conditions array.
     */
    private LotteryRule conditionRule;
    /**
     * Chosen countdown rule; its seconds are sent as the countdown parameter.
     */
    private LotteryRule countdownRule;
    /**
     * Gift chosen in the gift dialog. It is cleared each time the form is reset, and submit
     * refuses to run while it is null.
     */
    private GiftModel selectedGift;
    /**
     * Live room id passed to both the settings request and the create request.
     */
    private String liveId;

    // 弹层状态：1=可设置 2=准备中 3=请求失败 4=不可发起 7=已发起
    private int state;
    // 是否正在获取设置数据
    private boolean loading = false;
    // 是否正在提交
    private boolean submitting = false;

    // 拉取设置数据
    private void loadSettings() {
        // Drops a second call while a fetch is in flight; both callbacks clear loading, so a later
        // retry can fetch again.
        if (loading) {
            return;
        }
        loading = true;

        LotteryNetManager.requestSettingInfo(new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int i, String msg, JSONObject data) {
                loading = false;
                // Prefers the server's message and falls back to a generic string when it is
                // empty.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(getContext(), msg);
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.b5y));
                }

                // State 3 shows the error view, whose retry button calls loadSettings again.
                state = 3;
                showState("");
            }

            @Override
            public void onResponse(JSONObject response) {
                loading = false;
                boolean isResolved = false;
                if (null != response) {
                    JSONObject data = response.optJSONObject("data");
                    if (null != data) {
                        // status true means a lottery may be started. Balance and threshold are
                        // stored before showState(1), which re-enables and resets the form.
                        if (data.optBoolean("status", false)) {
                            state = 1;
                            fundBalance = data.optLong("fund_balance");
                            markThreshold = data.optLong("mark_threshold");
                            if (null != fundBalanceText) {
                                fundBalanceText.setText(StringUtils.getString(R.string.abp, fundBalance));
                            }
                            if (null != thresholdText) {
                                thresholdText.setText(StringUtils.getString(R.string.b6_, markThreshold));
                            }
                            showState("");
                        } else {
                            // status false means starting is not allowed now. State 4 shows the
                            // failure panel with the server's info; an empty info keeps whatever
                            // text the panel already had.
                            state = 4;
                            String info = data.optString("info", "");
                            showState(info);
                        }
                        isResolved = true;
                    }
                }

                // A null response, or one without a data object, is treated like a network
                // failure.
                if (!isResolved) {
                    state = 3;
                    showState("");
                }
            }
        }, liveId);
    }

    /**
     * Valid when the total gives each winner at least one unit: 5 for 3 winners passes, 2 for 3
     * winners fails. With no amount entered, totalBeans is 0, so the default single winner already
     * fails.
     */
    private boolean checkNum() {
        if (totalBeans < winnerCount) {
            numValid = false;
        } else {
            numValid = true;
        }
        return numValid;
    }

    private void setErrorVisible(boolean visible) {
        if (visible) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the rules page as an in-app web dialog without share button or top bar. Its height
     * ratio is 468dp over the screen height, so the page is 468dp tall: 1404px on a 2340px screen
     * gives 0.6. Being static, it needs no dialog instance.
     */
    public static void openRulesPage() {
        JumpUtils.SubscriptH5Inner inner = JumpUtils.SubscriptH5Inner.newInstance("http://activity.liveapp.example/aj/index/pagenew/gzcjhdsm/index");
        inner.setDialogStyle(true);
        inner.setShowShare(false);
        inner.setShowTopBar(false);
        inner.setTitle(StringUtils.getString(R.string.b5q));
        inner.setHeightRatio(1.0f * DisplayUtils.dip2px(468) / DisplayUtils.getScreenHeight());
        inner.setShowTitle(true);
        inner.setTransparentBackground(true);
        inner.setCancelable(true);
        inner.open();
    }

    /**
     * Used in state 7. Every section stays visible with its current values, but all inputs and the
     * submit button are disabled and submit takes another label.
     */
    private void showDisabledForm() {
        poolSection.setVisibility(View.VISIBLE);
        amountSection.setVisibility(View.VISIBLE);
        countSection.setVisibility(View.VISIBLE);
        ruleSection.setVisibility(View.VISIBLE);
        giftSection.setVisibility(View.VISIBLE);

        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(StringUtils.getString(R.string.b7_));
        submitButton.setEnabled(false);

        amountEdit.setEnabled(false);
        numText.setEnabled(false);
        ruleText.setEnabled(false);
        giftText.setEnabled(false);
    }

    /**
     * The failure panel replaces the form content, the top bar tip and submit. Hiding it does not
     * bring submit back; setFormEnabled or showDisabledForm does that.
     */
    private void showFailure(boolean visible,String msg) {
        if (visible) {
            if (!TextUtils.isEmpty(msg)) {
                failureText.setText(msg);
            }
            failureView.setVisibility(View.VISIBLE);
            topBar.hideTip();
            contentView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        } else {
            failureView.setVisibility(View.GONE);
            topBar.showTip();
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enabling resets the form to a fresh lottery: empty amount, default rules, one winner, no
     * gift. Disabling uses INVISIBLE rather than GONE, so the sections keep their space while the
     * loading or error view shows.
     */
    private void setFormEnabled(boolean isEnabled) {
        if (isEnabled) {
            poolSection.setVisibility(View.VISIBLE);
            amountSection.setVisibility(View.VISIBLE);
            countSection.setVisibility(View.VISIBLE);
            ruleSection.setVisibility(View.VISIBLE);
            giftSection.setVisibility(View.VISIBLE);

            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(StringUtils.getString(R.string.b67));
            submitButton.setEnabled(true);

            amountEdit.setEnabled(true);
            numText.setEnabled(true);
            ruleText.setEnabled(true);
            giftText.setEnabled(true);

            // This is only reached from showState(1), so state is already 1 and the watcher runs:
            // it sets totalBeans to 0 and amountValid to false, and disables the submit button
            // enabled just above.
            amountEdit.setText("");
            conditionRule = LotteryRulesDialog.getDefaultConditionRule();
            countdownRule = LotteryRulesDialog.getDefaultCountdownRule();
            ruleText.setText(conditionRule.name+"，"+countdownRule.name);

            winnerCount = 1;
            numText.setText(""+winnerCount);

            // totalBeans is 0 after the watcher ran, so numValid becomes false until an amount is
            // typed.
            checkNum();

            // 选择主播礼物
            giftValid = false;
            selectedGift = null;
            giftText.setText("");
        } else {
            poolSection.setVisibility(View.INVISIBLE);
            amountSection.setVisibility(View.INVISIBLE);
            countSection.setVisibility(View.INVISIBLE);
            ruleSection.setVisibility(View.INVISIBLE);
            giftSection.setVisibility(View.INVISIBLE);

            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    private void submit() {
        // These checks repeat the flag logic so a tap always gets a specific toast. They come
        // before the submitting guard, so an invalid tap never starts a request.
        if (totalBeans < winnerCount) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.b6h));
            return;
        }

        if (null == conditionRule || null == countdownRule) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.b6p));
            return;
        }

        // 选择主播礼物
        if (null == selectedGift) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.b6o));
            return;
        }

        // Blocks a second request while the first is in flight; both callbacks clear the flag.
        if (submitting) {return;}
        submitting = true;

        if (null == progressDialog) {
            progressDialog = new LotteryProgressDialog(getContext());
            progressDialog.setMessage(StringUtils.getString(R.string.b5h));
        }
        progressDialog.show();

        // The array holds the rule type followed by the literal "gift", in that order.
        JSONArray conditions = new JSONArray();
        conditions.put(conditionRule.type);

        // 选择主播礼物
        String conditionValue = "gift";
        conditions.put(conditionValue);
        JSONObject gift = new JSONObject();
        try {
            gift.put("gift_id", selectedGift.giftid);
            gift.put("gift_name", selectedGift.giftname);
            gift.put("gift_price", selectedGift.amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int duration = countdownRule.seconds;

        // Every parameter is sent as a string, and name is sent empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("name", "");
        map.put("total_beans", String.valueOf(totalBeans));
        map.put("num", String.valueOf(winnerCount));
        map.put("countdown", String.valueOf(duration));
        map.put("conditions", conditions.toString());
        map.put("gift", gift.toString());

        LotteryNetManager.createLottery(map, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int i, String msg, JSONObject data) {
                submitting = false;
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(getContext(), msg);
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.b73));
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                submitting = false;
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Any non-null response counts as success. State 7 switches to the disabled form
                // and the dialog closes; from then on isDrawn and isFinished return true, and open
                // redisplays the dialog without fetching.
                if (null != jsonObject) {
                    if (7 != state) {
                        state = 7;
                    }
                    showState("");

                    dismiss();
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.b73));
                }
            }
        });

    }

    /**
     * Integer division, so 10 over 3 winners shows 3. The guard shows 0 when the amount is below
     * the winner count or the count is not positive, which also avoids dividing by zero.
     */
    private void updatePerCount() {
        if (null == perCountText) {return;}
        if (0 < winnerCount && totalBeans >= winnerCount) {
            perCountText.setText(StringUtils.getString(R.string.b7b, totalBeans / winnerCount));
        } else {
            perCountText.setText(StringUtils.getString(R.string.b7b, 0));
        }
    }

    /**
     * Runs checkNum first so numValid reflects the current totalBeans and winnerCount before the
     * four flags are combined.
     */
    private void updateConfirmButton() {
        checkNum();
        if (amountValid && numValid && ruleValid && giftValid) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Maps each state to one set of view settings; a state not listed leaves the views unchanged.
     * text reaches only the failure panel.
     */
    private void showState(String text) {
        switch (state) {
            case 1:
                setFormEnabled(true);
                setLoadingVisible(false);
                showFailure(false, text);
                setErrorVisible(false);
                break;
            case 2:
                setFormEnabled(false);
                setLoadingVisible(true);
                showFailure(false, text);
                setErrorVisible(false);
                break;
            case 3:
                setFormEnabled(false);
                setLoadingVisible(false);
                showFailure(false, text);
                setErrorVisible(true);
                break;
            case 4:
                setFormEnabled(false);
                setLoadingVisible(false);
                showFailure(true, text);
                setErrorVisible(false);
                break;
            case 7:
                showDisabledForm();
                setLoadingVisible(false);
                showFailure(false, text);
                setErrorVisible(false);
                break;
        }
    }

    /**
     * Starts in state 2 (preparing); the data is fetched by open, not here.
     */
    public LotterySettingDialog(FragmentActivity activity, String liveId) {
        super(activity, R.style.wz);
        this.liveId = liveId;
        state = 2;
    }

    @Override
    protected int getDialogWidth() {
        return DisplayUtils.dip2px(468);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a8d;
    }

    /**
     * Hides the soft keyboard first when a text view, including the amount EditText, has focus.
     * This also happens on the short dismiss while a child dialog is open.
     */
    @Override
    public void dismiss() {
        View v = getCurrentFocus();
        if (v instanceof TextView) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.dismiss();
    }

    /**
     * Returns true for any key, so LotterySettingManager.show always shows an existing dialog.
     */
    public boolean canShow(String keyName) {
        return true;
    }

    @Override
    protected void initViews() {
        topBar = findViewById(R.id.c5k);
        topBar.setTitle(StringUtils.getString(R.string.b74));
        topBar.setTipText(StringUtils.getString(R.string.b7f));
        topBar.setTipColor(AppEnvLite.getContext().getResources().getColor(R.color.a05));
        topBar.setClickListener(this);
        topBar.hideCover();

        poolSection = findViewById(R.id.c5l);
        amountSection = findViewById(R.id.c5_);
        countSection = findViewById(R.id.c5g);
        ruleSection = findViewById(R.id.c5j);
        giftSection = findViewById(R.id.c5a);

        fundBalanceText = findViewById(R.id.c4j);
        amountEdit = findViewById(R.id.c58);
        thresholdText = findViewById(R.id.c4q);
        numText = findViewById(R.id.c5e);
        perCountText = findViewById(R.id.c5u);
        ruleText = findViewById(R.id.c5f);
        giftText = findViewById(R.id.c5c);
        submitButton = findViewById(R.id.c5h);
        contentView = findViewById(R.id.c59);

        numText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        giftText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 参与方式：点击了解规则
        findViewById(R.id.c5d).setOnClickListener(this);

        // Default rules are filled in here, which is why ruleValid starts true; one winner is
        // likewise valid from the start.
        conditionRule = LotteryRulesDialog.getDefaultConditionRule();
        countdownRule = LotteryRulesDialog.getDefaultCountdownRule();
        ruleText.setText(conditionRule.name+"，"+countdownRule.name);
        ruleValid = true;

        winnerCount = 1;
        numText.setText("" + winnerCount);
        numValid = true;

        loadingView = findViewById(R.id.c4b);
        errorView = findViewById(R.id.c4a);
        errorView.setTitle(StringUtils.getString(R.string.b5y));
        failureView = findViewById(R.id.c4s);
        failureText = findViewById(R.id.c4t);

        // Retry goes back to the preparing state, then fetches again.
        errorView.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = 2;
                showState("");
                loadSettings();
            }
        });

        giftValid = false;
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits outside state 1 change nothing.
                if (state != 1) {return;}
                String text = s.toString();
                // Only the in-range branch below sets amountValid back to true.
                amountValid = false;
                if (TextUtils.isEmpty(text)) {
                    totalBeans = 0l;
                    updatePerCount();
                } else {
                    long amount = NumberUtils.parseLong(text, 0l);
                    // Over the balance (150 typed with 100 available) only toasts; totalBeans
                    // keeps its previous value. A negative parse falls through both branches and
                    // leaves it unchanged too.
                    if (amount > fundBalance) {
                        ToastUtils.showResToast(AppEnvLite.getContext(), R.string.b5p);
                    } else if (amount >= 0) {
                        totalBeans = amount;
                        updatePerCount();
                        // Below the winner count it toasts. A zero amount also empties the field,
                        // which runs this watcher again through the empty branch.
                        if (amount < winnerCount) {
                            ToastUtils.showResToast(AppEnvLite.getContext(), R.string.b6g);
                            if (amount == 0l) {
                                amountEdit.setText("");
                            }
                        } else {
                            amountValid = true;
                        }
                    }
                }
                updateConfirmButton();
            }
        });

        // amountValid and giftValid start false, so submit starts disabled.
        updateConfirmButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c4d: // 查看往期中奖
                pastWinnerDialog = new LotteryPastWinnerDialog(getContext());
                pastWinnerDialog.show();
                break;
            case R.id.c5d: // 打开规则页
                openRulesPage();
                break;
            case R.id.c5e: // 中奖人数指定
                // The child is shown before this dialog is dismissed; the child's dismiss listener
                // calls show() so this dialog comes back when it closes.
                if (null == numDialog) {
                    numDialog = new LotteryNumDialog(getContext());
                    numDialog.setSelectListener(this);
                    numDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            show();
                        }
                    });
                }
                // Preselects the current count so the picker opens on it.
                numDialog.setSelectedNumber(winnerCount);
                numDialog.show();
                dismiss();
                break;
            case R.id.c5f: // 参与方式设置
                if (null == rulesDialog) {
                    rulesDialog = new LotteryRulesDialog(getContext(), this);
                    rulesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            show();
                        }
                    });
                }
                rulesDialog.setSelectedRules(conditionRule, countdownRule);
                rulesDialog.show();
                dismiss();
                break;
            case R.id.c5c:  // 选择主播礼物
                // A new gift dialog is built each time, with the same reopen-on-dismiss listener
                // as the other pickers.
                LotteryGiftDialog lotteryGiftDialog = new LotteryGiftDialog(getContext());
                lotteryGiftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show();
                    }
                });
                lotteryGiftDialog.setOnLotteryGiftSelectedListener(this);
                lotteryGiftDialog.show();
                dismiss();
                break;
            case R.id.c5h: // 发起抽奖
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNumSelected(int count) {
        // Changing the count can flip the amount's validity without any edit, so amountValid is
        // recomputed from the field. With amount 5, going from 3 to 10 winners makes it invalid;
        // an empty field parses as 0.
        winnerCount = count;
        if (null != numText) {
            numText.setText(""+winnerCount);
        }
        if (!checkNum()) {
            ToastUtils.showResToast(AppEnvLite.getContext(), R.string.b6g);
        }
        updatePerCount();

        long amount = NumberUtils.parseLong(amountEdit.getText().toString(), 0l);
        amountValid = amount <= fundBalance && amount >= winnerCount;

        updateConfirmButton();
    }

    @Override
    public void onRuleSelected(LotteryRule ruleAfterBur, LotteryRule ruleAfterAward) {
        // Both rules must be non-null; otherwise the previous pair stays.
        if (null != ruleAfterBur && null != ruleAfterAward) {
            conditionRule = ruleAfterBur;
            countdownRule = ruleAfterAward;
            if (null != ruleText) {
                ruleText.setText(conditionRule.name + "，" + countdownRule.name);
            }
        }
        updateConfirmButton();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //region 供 LotterySettingManager 使用的方法
    //////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isDrawn() {
        // True only in state 7, reached by a successful submit or by markFinished.
        return (state == 7);
    }

    @Override
    public void onGiftSelected(GiftModel gift) {
        // A null gift keeps the previous choice. The label joins name, amount and a unit string.
        if (gift != null) {
            this.selectedGift = gift;
            giftValid = true;

            if (giftText != null) {
                giftText.setText(this.selectedGift.giftname + "/" + this.selectedGift.amount + StringUtils.getString(R.string.ayg));
            }
        }
        updateConfirmButton();
    }

    public boolean isFinished() {
        // Same check as isDrawn.
        return (state == 7);
    }

    public void showReady() {
        // Jumps to state 1 without fetching, so the form resets to defaults against whatever
        // balance was loaded last.
        state = 1;
        showState("");
    }

    public void markFinished() {
        // Switches from outside to the finished, read-only form.
        state = 7;
        showState("");
    }

    // 为设置抽奖准备数据
    public void open() {
        // In any state before a lottery is started, open refetches. The balance is zeroed so an
        // old figure is not shown while loading, and show runs before loadSettings so the loading
        // view is visible during the wait.
        if (state == 1 || state == 2
                || state == 3 || state == 4) {
            state = 2;
            showState("");
            fundBalance = 0;
            totalBeans = 0;
            if (null != fundBalanceText) {
                fundBalanceText.setText(StringUtils.getString(R.string.abp, fundBalance));
            }

            updatePerCount();

            show();
            loadSettings();
        } else if (state == 7) {
            // Once started (state 7), the dialog is redisplayed as is, without a new fetch.
            showState("");
            show();
        } else {
            showState("");
            show();
        }
    }

    /**
     * Closes the child dialogs held in fields, then posts a CloseActivityEvent on the app's event
     * bus.
     */
    public void dismissAllDialogs() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (null != rulesDialog && rulesDialog.isShowing()) {
            rulesDialog.dismiss();
        }
        if (null != numDialog && numDialog.isShowing()) {
            numDialog.dismiss();
        }
        if (null != pastWinnerDialog && pastWinnerDialog.isShowing()) {
            pastWinnerDialog.dismiss();
        }

        EventBusManager.getInstance().getEventBus().post(new CloseActivityEvent());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  endregion 供 LotterySettingManager 使用的方法
    //////////////////////////////////////////////////////////////////////////////////////////////
}
