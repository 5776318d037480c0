/*
 * Runs a dialog that sets up a lottery for the live room given by liveId. On opening, it asks the
 * server whether a lottery may be created, and an int state field, applied through applyState,
 * picks which panels show. While the form is editable the user enters a total bean amount, then
 * picks a draw count, rule pair and gift in child dialogs. Each child dialog hides this one and
 * shows it again when dismissed, and updateSubmitState enables submit only once every input is
 * valid. submitLottery posts the values through LotteryNetManager and, on a non-null reply, locks
 * the form and closes.
 */
package com.ixvavan.kuaiya.focuslottery;

import com.bralefen.focuslottery.LotteryTopBar;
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

/**
 * Implements the listener interfaces of its three picker dialogs so that each one can report its
 * selection straight back into this dialog's fields.
 */
public class LotterySettingDialog extends BaseLotteryDialog implements View.OnClickListener, LotteryNumDialog.LotteryNumSelectListener, LotteryRulesDialog.LotteryRuleListener, LotteryGiftDialog.OnLotteryGiftSelectedListener {


    /**
     * Editable form state, entered when the status query returns a true "status".
     */
    private static final int STATE_UNCONNECTED = 1;

    /**
     * Loading state, set by the constructor and before every status query.
     */
    private static final int STATE_CONNECTING = 2;

    /**
     * Error state with a retry view, used when the query fails or its reply has no "data" object.
     */
    private static final int STATE_CONNECTED_ERROR = 3;

    /**
     * State showing the server's "info" message in place of the form, used when "status" is false.
     */
    private static final int STATE_LOTTERY_FINISHING = 4;

    /**
     * Locked state, entered after a lottery is created successfully or through showFinished.
     */
    private static final int STATE_LOTTERY_WINNER = 7;

    /**
     * Read by afterTextChanged, so typed amounts are only parsed while the form is editable.
     */
    private int state;

    private LotteryTopBar topBar;

    /**
     * Shown only in the STATE_LOTTERY_FINISHING state, holding messageText.
     */
    private View errorPanel;

    private TextView messageText;
    private ViewLoading loadingView;

    private ViewError errorView;

    /**
     * These five rows and the submit button are shown and hidden together by setInputEnabled and
     * showLockedState.
     */
    private View inputRow;

    private View ticketRow;

    private View resultPanel;

    private View rulesRow;

    private View giftRow;

    private TextView fundText;

    private EditText numberInput;

    private TextView thresholdText;

    /**
     * 选择抽奖次数
     */
    private TextView ticketCountText;

    /**
     * 每次抽奖豆数，根据用户输入的总豆和抽奖次数计算得出
     */
    private TextView totalBeansText;

    private TextView rulesText;

    private TextView giftText;

    private TextView submitButton;

    private View winnerRow;

    //是否初始化完成
    private boolean initialized;

    //用户选择的票的条件
    private LotteryRule ticketRule;

    /**
     * Its value is sent as the "countdown" request parameter.
     */
    private LotteryRule prizeRule;

    /**
     * Balance reported by the status query; an amount above it is rejected while typing.
     */
    private long fundBalance;

    /**
     * Parsed total from the input field; 0 when the field is empty.
     */
    private long totalBeans;

    /**
     * Only displayed; no check in this dialog compares against it.
     */
    private long markThreshold;

    //用户选择的抽奖次数
    private int ticketCount;

    //用户输入的总豆是否合法
    private boolean numberValid;

    /**
     * Recomputed by checkEnoughBeans from totalBeans and ticketCount.
     */
    private boolean hasEnoughBeans;

    private boolean giftSelected;

    private GiftModel selectedGift;

    /**
     * Kept between clicks so its dismiss listener is attached once; closeAllDialogs drops it so a
     * later click builds a new one.
     */
    private LotteryNumDialog numDialog;

    private LotteryRulesDialog rulesDialog;

    private LotteryProgressDialog progressDialog;

    private LotteryPastWinnerDialog pastWinnerDialog;

    private String liveId;

    /**
     * Stops a second status query from starting while one is still in flight.
     */
    private boolean fetchingStatus = false;

    /**
     * Stops a second create request while one is in flight; each callback clears it.
     */
    private boolean submitting = false;

    /**
     * Only sets the loading state here; no query runs until resetAndShow or the retry view
     * triggers one.
     */
    public LotterySettingDialog(FragmentActivity context, String liveId) {
        super(context, R.style.ud);
        this.liveId = liveId;
        this.state = STATE_CONNECTING;
    }

    /**
     * Calls checkEnoughBeans first so hasEnoughBeans matches the current totals before the four
     * flags are combined.
     */
    private void updateSubmitState() {
        checkEnoughBeans();
        if (numberValid && hasEnoughBeans && initialized && giftSelected) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * For example, 5 beans with 10 draws gives false, while 10 beans with 10 draws gives true.
     */
    private boolean checkEnoughBeans() {
        if (totalBeans < ticketCount) {
            hasEnoughBeans = false;
        } else {
            hasEnoughBeans = true;
        }
        return hasEnoughBeans;
    }

    /**
     * 根据用户输入的总价和抽奖次数。计算每次抽奖价格
     */
    private void updateTotalBeansText() {
        // Integer division drops any remainder: 100 beans over 3 draws shows 33. When there are no
        // draws or fewer beans than draws, it shows 0.
        if (totalBeansText != null) {
            long num = 0;
            if (ticketCount > 0 && totalBeans >= ticketCount) {
                num = totalBeans / ticketCount;
            }
            totalBeansText.setText(StringUtils.getString(R.string.b04, num));

        }
    }

    /**
     * Opens an in-app web page sheet whose height ratio is 468dp over the screen height, the same
     * height that getDialogHeight uses.
     */
    public static void openRulesPage() {

        JumpUtils.SubscriptH5Inner inner = JumpUtils.SubscriptH5Inner.create("http://activity.lottery.example/aj/index/pagenew/gzcjhdsm/index");
        inner.setShowTitleBar(true);
        inner.setTransparent(false);
        inner.setFullScreen(false);
        inner.setTitle(StringUtils.getString(R.string.ayi));
        inner.setHeightRatio(DisplayUtils.dp2px(468) * 1.0f / DisplayUtils.getScreenHeight());
        inner.setCancelable(true);
        inner.setCanceledOnTouchOutside(true);
        inner.setShowClose(true);
        inner.launch();
    }

    /**
     * Repeats the bean, rule and gift checks even though the button is gated, and shows a toast
     * for each one. These checks run before the submitting flag is set, so a failed check never
     * leaves the flag stuck.
     */
    private void submitLottery() {
        if (totalBeans < ticketCount) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.az_));
            return;
        }
        if (ticketRule == null || prizeRule == null) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.azh));
            return;
        }
        if (selectedGift == null) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.azg));
            return;
        }
        if (submitting) {
            return;
        }
        submitting = true;
        if (progressDialog == null) {
            progressDialog = new LotteryProgressDialog(getContext());
            progressDialog.setMessage(StringUtils.getString(R.string.ay_));
        }
        progressDialog.show();
        // The conditions array holds the ticket rule key followed by the literal "gift".
        JSONArray conditions = new JSONArray();
        conditions.put(ticketRule.key);
        conditions.put("gift");
        JSONObject gift = new JSONObject();
        try {
            gift.put("gift_id", selectedGift.giftid);
            gift.put("gift_name", selectedGift.giftname);
            gift.put("gift_price", selectedGift.amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int time = prizeRule.value;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("liveid", liveId);
        // The "name" parameter is always sent empty.
        paramsMap.put("name", "");
        paramsMap.put("total_beans", String.valueOf(totalBeans));
        paramsMap.put("num", String.valueOf(ticketCount));
        paramsMap.put("countdown", String.valueOf(time));
        paramsMap.put("conditions", conditions.toString());
        paramsMap.put("gift", gift.toString());
        LotteryNetManager.createLottery(paramsMap, new JsonRequestListener() {
            // Both callbacks clear submitting and close the progress dialog, so the user can
            // submit again after a failure.
            @Override
            public void onFailure(HttpError err, int errno, String msg, JSONObject extra) {
                submitting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(getContext(), msg);
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.azv));
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                submitting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Any non-null reply counts as success; its fields are not read.
                if (json != null) {
                    if (state != STATE_LOTTERY_WINNER) {
                        state = STATE_LOTTERY_WINNER;
                    }
                    // Switching to the locked state before dismissing means a later resetAndShow
                    // shows the entered values read-only instead of starting a new status query.
                    applyState("");
                    dismiss();
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.azv));
                }
            }
        });
    }

    /**
     * Unlike setInputEnabled(true), this keeps the entered amount, count, rules and gift, and only
     * disables the controls and relabels the button.
     */
    private void showLockedState() {
        inputRow.setVisibility(View.VISIBLE);
        ticketRow.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.VISIBLE);
        rulesRow.setVisibility(View.VISIBLE);
        giftRow.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(StringUtils.getString(R.string.b02));
        submitButton.setEnabled(false);
        numberInput.setEnabled(false);
        ticketCountText.setEnabled(false);
        rulesText.setEnabled(false);
        giftText.setEnabled(false);
    }

    /**
     * Hides the soft keyboard for a focused text field first; otherwise it could stay up after the
     * dialog window is gone.
     */
    @Override
    public void dismiss() {
        View focusView = this.getCurrentFocus();
        if (focusView instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        super.dismiss();
    }

    /**
     * Each picker branch shows its child dialog and then dismisses this one. The child's dismiss
     * listener calls show() again, so the user returns to this form after picking.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bkn) {//历史中奖名单
            // This is the only branch that opens a dialog without dismissing this one or attaching
            // a reshow listener.
            pastWinnerDialog = new LotteryPastWinnerDialog(getContext());
            pastWinnerDialog.show();
        } else if (id == R.id.blo) {//选择抽奖次数
            if (numDialog == null) {
                numDialog = new LotteryNumDialog(getContext());
                numDialog.setSelectListener(this);
                numDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LotterySettingDialog.this.show();
                    }
                });
            }
            // Seeds the picker with the current count so it opens on the value already chosen.
            numDialog.setSelectedNumber(ticketCount);
            numDialog.show();
            dismiss();
        } else if (id == R.id.bln) {//活动规则
            LotterySettingDialog.openRulesPage();
        } else if (id == R.id.blp) {//抽奖规则
            if (rulesDialog == null) {
                rulesDialog = new LotteryRulesDialog(getContext(), this);
                rulesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LotterySettingDialog.this.show();
                    }
                });
            }
            // Passes the current pair so the rules dialog opens with it preselected.
            rulesDialog.setSelectedRules(ticketRule, prizeRule);
            rulesDialog.show();
            dismiss();
        } else if (id == R.id.blm) {//抽奖设置选取礼物
            // The gift dialog is rebuilt on every click, unlike the cached count and rules
            // dialogs.
            LotteryGiftDialog dialog = new LotteryGiftDialog(getContext());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LotterySettingDialog.this.show();
                }
            });
            dialog.setOnGiftSelectedListener(this);
            dialog.show();
            dismiss();
        } else if (id == R.id.blr) {//提交
            submitLottery();
        }
    }

    /**
     * Maps the reply onto the states. A failure or missing "data" leads to the error state,
     * "status" true to the editable form with balance and threshold stored, and "status" false to
     * the message panel showing "info".
     */
    private void fetchLotteryStatus() {
        if (fetchingStatus) {
            return;
        }
        fetchingStatus = true;
        LotteryNetManager.checkLotteryStatus(new JsonRequestListener() {
            @Override
            public void onFailure(HttpError err, int errno, String msg, JSONObject extra) {
                fetchingStatus = false;
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(getContext(), msg);
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.ayq));
                }
                state = STATE_CONNECTED_ERROR;
                applyState("");
            }

            @Override
            public void onResponse(JSONObject json) {
                fetchingStatus = false;
                boolean dataReady = false;
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        dataReady = true;
                        boolean status = data.optBoolean("status", false);
                        if (status) {
                            state = STATE_UNCONNECTED;
                            fundBalance = data.optLong("fund_balance");
                            markThreshold = data.optLong("mark_threshold");
                            if (fundText != null) {
                                fundText.setText(StringUtils.getString(R.string.a90, fundBalance));
                            }
                            if (thresholdText != null) {
                                thresholdText.setText(StringUtils.getString(R.string.az2, markThreshold));
                            }

                            // Entering the editable state resets every input through
                            // setInputEnabled(true).
                            applyState("");
                        } else {
                            state = STATE_LOTTERY_FINISHING;
                            String message = data.optString("info", "");
                            applyState(message);
                        }
                    }
                }
                if (!dataReady) {
                    state = STATE_CONNECTED_ERROR;
                    applyState("");
                }
            }
        }, liveId);
    }

    /**
     * In any state except the locked one, clears the balance and total, shows the loading state,
     * then queries again so stale figures are never shown. The locked state only reapplies itself
     * and reshows the dialog.
     */
    public void resetAndShow() {

        if (state == STATE_CONNECTING || state == STATE_CONNECTED_ERROR || state == STATE_LOTTERY_FINISHING || state == STATE_UNCONNECTED) {
            state = STATE_CONNECTING;
            // applyState runs before show() so the loading view is already visible when the window
            // appears.
            applyState("");
            fundBalance = 0;
            totalBeans = 0;
            if (fundText != null) {
                fundText.setText(StringUtils.getString(R.string.a90, fundBalance));
            }
            updateTotalBeansText();
            show();
            fetchLotteryStatus();
        } else {
            applyState("");
            show();
        }
    }

    /**
     * Goes straight to the editable form without a query, so fundBalance keeps whatever value it
     * last had.
     */
    public void showEditing() {
        state = STATE_UNCONNECTED;
        applyState("");
    }

    public void showFinished() {
        state = STATE_LOTTERY_WINNER;
        applyState("");
    }

    /**
     * Builds view references, attaches listeners and seeds defaults: the default rules, one draw,
     * no gift. The closing updateSubmitState leaves submit disabled because numberValid starts
     * false.
     */
    @Override
    protected void initViews() {
        topBar = (LotteryTopBar) findViewById(R.id.blu);
        topBar.setTitle(StringUtils.getString(R.string.azw));
        topBar.setRightText(StringUtils.getString(R.string.b08));
        topBar.setRightTextColor(AppEnvLite.getContext().getResources().getColor(R.color.ro));
        topBar.setRightClickListener(this);
        topBar.hideBackButton();

        inputRow = findViewById(R.id.blv);
        ticketRow = findViewById(R.id.blj);
        resultPanel = findViewById(R.id.blq);
        rulesRow = findViewById(R.id.blt);
        giftRow = findViewById(R.id.blk);

        fundText = (TextView) findViewById(R.id.bkt);
        numberInput = (EditText) findViewById(R.id.blh);
        thresholdText = (TextView) findViewById(R.id.bl0);
        ticketCountText = (TextView) findViewById(R.id.blo);
        totalBeansText = (TextView) findViewById(R.id.bm4);
        rulesText = (TextView) findViewById(R.id.blp);
        giftText = (TextView) findViewById(R.id.blm);
        submitButton = (TextView) findViewById(R.id.blr);
        winnerRow = findViewById(R.id.bli);

        ticketCountText.setOnClickListener(this);
        rulesText.setOnClickListener(this);
        giftText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        findViewById(R.id.bln).setOnClickListener(this);

        ticketRule = LotteryRulesDialog.getDefaultTicketRule();
        prizeRule = LotteryRulesDialog.getDefaultPrizeRule();
        rulesText.setText(ticketRule.name + "，" + prizeRule.name);

        initialized = true;

        ticketCount = 1;
        ticketCountText.setText("" + ticketCount);

        hasEnoughBeans = true;

        loadingView = (ViewLoading) findViewById(R.id.bkl);

        errorView = (ViewError) findViewById(R.id.bkk);
        errorView.setErrorText(StringUtils.getString(R.string.ayq));
        errorPanel = findViewById(R.id.bl2);
        messageText = (TextView) findViewById(R.id.bl3);
        // Retry goes back to loading and repeats the status query.
        errorView.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = STATE_CONNECTING;
                applyState("");
                fetchLotteryStatus();
            }
        });

        giftSelected = false;
        numberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // With fundBalance 500 and 10 draws, "600" shows a toast and leaves totalBeans
            // unchanged, and "5" stores 5 but is invalid. "50" stores 50 and is valid. An amount
            // that parses to 0, including through the 0L fallback, clears the field, and that runs
            // this watcher again with empty text.
            @Override
            public void afterTextChanged(Editable editable) {
                // setInputEnabled(true) clears the field after the state is set, so this branch
                // also runs on each reset and sets totalBeans to 0 and numberValid to false.
                if (state == STATE_UNCONNECTED) {
                    String text = editable.toString();
                    numberValid = false;
                    if (TextUtils.isEmpty(text)) {
                        totalBeans = 0;
                    } else {
                        long num = NumberUtils.parseLong(text, 0L);
                        // An over-balance amount shows a toast but leaves totalBeans at its
                        // previous value; numberValid stays false.
                        if (num > fundBalance) {
                            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.ayh);
                        } else if (num >= 0) {
                            totalBeans = num;
                            updateTotalBeansText();
                            if (num < ticketCount) {
                                ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.az9);
                                if (num == 0) {
                                    numberInput.setText("");
                                }
                            } else {
                                numberValid = true;
                            }
                        }
                    }
                    updateSubmitState();
                }
            }
        });
        updateSubmitState();
    }

    /**
     * Removes the reshow listeners before dismissing the rules and count dialogs, so closing them
     * does not bring this dialog back. It then posts a CloseActivityEvent on the shared event bus.
     */
    public void closeAllDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (rulesDialog != null && rulesDialog.isShowing()) {
            rulesDialog.setOnDismissListener(null);
            rulesDialog.dismiss();
            rulesDialog = null;
        }

        if (numDialog != null && numDialog.isShowing()) {
            numDialog.setOnDismissListener(null);
            numDialog.dismiss();
            numDialog = null;
        }

        if (pastWinnerDialog != null && pastWinnerDialog.isShowing()) {
            pastWinnerDialog.dismiss();
        }
        EventBusManager.getInstance().getEventBus().post(new CloseActivityEvent());

    }

    /**
     * Every close code is accepted.
     */
    @Override
    public boolean canClose(String code) {
        return true;
    }

    /**
     * Both this and isFinished return true only in the locked state.
     */
    public boolean isWinnerShown() {
        return state == STATE_LOTTERY_WINNER;
    }

    public boolean isFinished() {
        return state == STATE_LOTTERY_WINNER;
    }

    /**
     * Each state sets the same four things: inputs, loading view, message panel and error view.
     * The locked state calls showLockedState instead of setInputEnabled, so the chosen values stay
     * visible. setResultPanel runs after the input toggle because in the message state it hides
     * the submit button and winner row.
     */
    private void applyState(String message) {
        switch (state) {
            case STATE_UNCONNECTED: {
                setInputEnabled(true);
                setLoadingVisible(false);
                setResultPanel(false, message);
                setErrorVisible(false);
                break;
            }
            case STATE_CONNECTING: {
                setInputEnabled(false);
                setLoadingVisible(true);
                setResultPanel(false, message);
                setErrorVisible(false);
                break;
            }
            case STATE_CONNECTED_ERROR: {
                setInputEnabled(false);
                setLoadingVisible(false);
                setResultPanel(false, message);
                setErrorVisible(true);
                break;
            }
            case STATE_LOTTERY_FINISHING: {
                setInputEnabled(false);
                setLoadingVisible(false);
                setResultPanel(true, message);
                setErrorVisible(false);
                break;

            }
            case STATE_LOTTERY_WINNER: {
                showLockedState();

                setLoadingVisible(false);
                setResultPanel(false, message);
                setErrorVisible(false);
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a2g;
    }

    /**
     * Matches the 468dp height used for the rules page sheet.
     */
    @Override
    protected int getDialogHeight() {
        return DisplayUtils.dp2px(468);
    }

    /**
     * Enabling resets the whole form: it clears the amount, restores the default rules, sets one
     * draw and drops the gift. Disabling only hides the rows with INVISIBLE, which keeps their
     * layout space.
     */
    private void setInputEnabled(boolean enabled) {
        if (enabled) {
            inputRow.setVisibility(View.VISIBLE);
            ticketRow.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.VISIBLE);
            rulesRow.setVisibility(View.VISIBLE);
            giftRow.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(StringUtils.getString(R.string.ayz));
            submitButton.setEnabled(true);
            numberInput.setEnabled(true);

            ticketCountText.setEnabled(true);
            rulesText.setEnabled(true);
            giftText.setEnabled(true);

            // Clearing the field runs the text watcher, which resets totalBeans and numberValid
            // and recomputes the submit button.
            numberInput.setText("");

            ticketRule = LotteryRulesDialog.getDefaultTicketRule();
            prizeRule = LotteryRulesDialog.getDefaultPrizeRule();
            rulesText.setText(ticketRule.name + "，" + prizeRule.name);

            //user ticket count value
            ticketCount = 1;
            ticketCountText.setText("" + ticketCount);
            checkEnoughBeans();

            giftSelected = false;
            selectedGift = null;
            giftText.setText("");
        } else {
            inputRow.setVisibility(View.INVISIBLE);
            ticketRow.setVisibility(View.INVISIBLE);
            resultPanel.setVisibility(View.INVISIBLE);
            rulesRow.setVisibility(View.INVISIBLE);
            giftRow.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rechecks the typed amount under the same rules as the watcher against the new count. With
     * "50" typed, a balance of 500 and 60 draws picked, a toast shows and numberValid becomes
     * false.
     */
    @Override
    public void onNumSelected(int num) {
        ticketCount = num;
        if (ticketCountText != null) {
            ticketCountText.setText("" + ticketCount);
        }

        if (!checkEnoughBeans()) {
            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.az9);
        }
        if (numberInput != null) {
            String text = numberInput.getText().toString();
            long beans = NumberUtils.parseLong(text, 0L);
            numberValid = !TextUtils.isEmpty(text) && beans >= 0 && beans <= fundBalance && beans >= ticketCount;
        }
        updateTotalBeansText();
        updateSubmitState();
    }

    /**
     * A call with either rule null leaves the current pair unchanged but still refreshes the
     * submit button.
     */
    @Override
    public void onRuleSelected(LotteryRule ticketRule, LotteryRule prizeRule) {
        if (ticketRule != null && prizeRule != null) {
            this.ticketRule = ticketRule;
            this.prizeRule = prizeRule;
            if (rulesText != null) {
                rulesText.setText(this.ticketRule.name + "，" + this.prizeRule.name);
            }
        }
        updateSubmitState();
    }

    /**
     * A null gift is ignored; otherwise the gift text shows the gift's name and amount.
     */
    @Override
    public void onGiftSelected(GiftModel gift) {
        if (gift != null) {
            this.selectedGift = gift;
            giftSelected = true;

            if (giftText != null) {
                giftText.setText(this.selectedGift.giftname + "/" + this.selectedGift.amount + StringUtils.getString(R.string.ayg));
            }
        }
        updateSubmitState();
    }

    private void setErrorVisible(boolean visible) {
        if (visible) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * When special is true, shows the message panel and hides the top bar's right button, the
     * winner row and submit. An empty message keeps whatever text the panel already had. When
     * false, it does not restore submit; the input toggle does that.
     */
    private void setResultPanel(boolean special, String message) {
        if (special) {
            if (!TextUtils.isEmpty(message)) {
                messageText.setText(message);
            }
            errorPanel.setVisibility(View.VISIBLE);
            topBar.hideRightButton();
            winnerRow.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        } else {
            errorPanel.setVisibility(View.GONE);
            topBar.showRightButton();
            winnerRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE, unlike the INVISIBLE rows, so the loading view takes no space when hidden.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

}
