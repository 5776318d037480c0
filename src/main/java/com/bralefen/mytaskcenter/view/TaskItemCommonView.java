/*
 * Renders one task-center mission as a row: description, progress text, labels, award icons, an
 * optional sub-stage progress bar, a countdown badge, and an action button whose look and
 * behaviour follow a state code derived from the mission. bind stores the mission and fills every
 * part except the countdown. A click on the button dispatches on that state to open a link, or to
 * ask for a single or double reward; that request passes a permission check and, for
 * non-privileged double rewards, network, link and page checks first. Reward results come back
 * through static listeners that hold the view weakly, then mark the mission completed, show a
 * reward dialog and notify the registered award listener. The countdown starts when the view is
 * attached and is cancelled when it is detached, so bind must run before attachment for a
 * countdown to appear.
 */
package com.bralefen.mytaskcenter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.utils.JSONUtils;
import com.bralefen.base.countdown.CountDownWorker;
import com.bralefen.base.permission.dialog.AppListPermissionMgr;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.dialog.LiveLoadingDialog;
import com.bralefen.mytask.bean.NewMissionBean;
import com.bralefen.mytask.bean.TaskRewardBean;
import com.bralefen.mytask.dialog.TaskRewardTipDialog;
import com.bralefen.mytask.view.AwardView;
import com.bralefen.mytask.view.LinkStateGetter;
import com.bralefen.mytask.view.TaskRewardsDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The view is its own click listener, so onClick must filter by view id; only the action button is
 * registered in initViews.
 */
public class TaskItemCommonView extends RelativeLayout implements View.OnClickListener {
    private TextView descView;

    private LinearLayout labelContainer;

    private LinearLayout awardContainer;

    private TextView actionButton;

    private TextView progressTextView;

    private CommonProgressView progressView;

    /**
     * Only the Activity constructor assigns this, and every toast, dialog and reward request below
     * uses it as its context.
     */
    private Activity activity;

    private LinearLayout countDownLayout; // 倒计时监控layout

    private String logTag = TaskItemCommonView.class.getSimpleName();

    private ImageView countDownIcon; // 倒计时ICON

    /**
     * The mission last passed to bind; markCompleted and applyAwardDesc change its fields in
     * place, so the caller's bean sees the same changes.
     */
    private NewMissionBean mission;

    private TextView countDownTextView;

    private String countDownText;

    // 倒计时
    public CountDownWorker countDownWorker;

    /**
     * Gets granted, failed and dialog-dismissed callbacks; OnDismissListener reads it directly, so
     * it may be null and is checked before each use.
     */
    IContentItemReceiveAwardListener awardListener;
    private RelativeLayout subStageLayout;

    /**
     * 按钮状态：0 进行中 1.去完成 2 待领取 3 已领取 4 未开始 5 已结束
     */
    private int buttonState = 0;

    /**
     * isLargeStyle must be set before initViews, because it picks both the inflated layout and the
     * drawables and colors used later.
     */
    public TaskItemCommonView(Activity context, boolean isLargeStyle) {
        super(context);
        activity = context;
        this.isLargeStyle = isLargeStyle;
        initViews(context);
    }

    /**
     * The field initializer leaves isLargeStyle false here, so a view inflated from XML always
     * uses the small layout and styling.
     */
    public TaskItemCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Rebuilds the label strip from scratch on each call, so binding the view again does not pile
     * up old labels.
     */
    private void showLabels(List<NewMissionBean.LabelItem> labels) {
        labelContainer.setVisibility(VISIBLE);
        labelContainer.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            NewMissionBean.LabelItem labelBean = labels.get(i);
            // Each label is a fixed 24dp wide and fills the strip's height; every label after the
            // first gets a 5dp left gap, so three labels take 24+5+24+5+24 = 82dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(24), ViewGroup.LayoutParams.MATCH_PARENT);
            if (i != 0) {
                lp.leftMargin = DisplayUtils.dpToPx(5);
            }
            TextView labelView = new TextView(activity);
            labelView.setGravity(Gravity.CENTER);
            labelView.setText(labelBean.text);
            labelView.setTextSize(10);

            // Color.parseColor throws on a null or malformed color string, so every label's color
            // and bg_color must be valid color text.
            labelView.setTextColor(Color.parseColor(labelBean.color));

            labelView.setBackgroundColor(Color.parseColor(labelBean.bg_color));
            labelView.setLayoutParams(lp);
            labelContainer.addView(labelView);
        }
    }

    /**
     * Leaves the previous text in place when there is no progress text, so a rebound view can keep
     * showing an older mission's progress.
     */
    private void updateProgressText(NewMissionBean bean) {
        if (bean == null || bean.progress == null || TextUtils.isEmpty(bean.progress.text)) {
            return;
        }
        progressTextView.setText(bean.progress.text);
    }

    /**
     * A null mission is stored and nothing else changes, so the row keeps showing what the
     * previous bind drew.
     */
    public void bind(final NewMissionBean mission) {
        this.mission = mission;
        if (this.mission == null) {
            return;
        }
        updateProgressText(this.mission);
        descView.setText(this.mission.desc);
        updateButtonState(this.mission);
        // Null labels make the strip INVISIBLE rather than GONE, so the row keeps its layout
        // height.
        List<NewMissionBean.LabelItem> labels = this.mission.labels;
        if (labels != null) {
            showLabels(labels);
        } else {
            labelContainer.setVisibility(INVISIBLE);
        }
        showAwards(this.mission.award);

        // Missions without sub-stages hide the sub-stage progress bar completely (GONE), so it
        // takes up no space.
        if (this.mission.sub_stage == null) {
            subStageLayout.setVisibility(GONE);
        } else {
            subStageLayout.setVisibility(VISIBLE);
            // The progress view calls back with the sub-stage item that was tapped; its awards are
            // passed to the dialog only when the list is not empty, but the dialog is shown either
            // way.
            progressView.setMission(this.mission, new CommonProgressView.CommonGetRewardListener() {
                @Override
                public void onGetReward(NewMissionBean.SubStageItem item) {
                    TaskRewardsDialog taskRewardsDialog = new TaskRewardsDialog(activity);
                    if (item != null && item.award != null && item.award.size() > 0) {
                        taskRewardsDialog.showSubAwards(item.award);
                    }
                    taskRewardsDialog.show();
                    EventAgentWrapper.onEvent(activity, "task_center_reward_view", "UID", UserUtilsLite.getUid());
                }
            });
        }
    }

    private boolean isLargeStyle = false;

    /**
     * Builds a GET reward request; the result goes to RewardJsonRequestListener, which holds this
     * view weakly, so the request cannot keep a discarded row alive.
     */
    private void requestReward(NewMissionBean mission, boolean isDoubleReward) {
        // A network state of 0 stops the request before it is sent and shows the reward-failure
        // toast.
        if (NetworkStateManager.getInstance().getNetworkState(activity).state == 0) {
            ToastUtils.showToast(activity, "领取奖励失败，请检查网络设置后重试");
            return;
        }
        RewardJsonRequestListener requestListener = new RewardJsonRequestListener(this, mission, isDoubleReward);
        HttpRequest<JSONObject> jsonRequest = new JsonRequest(0, HttpConstant.Mission.RECEIVE_REWARD, requestListener);
        // mission_id is added in both branches; special is added only when the mission has one,
        // and nothing about the mission is sent when it is null.
        if (mission != null) {
            if (!TextUtils.isEmpty(mission.special)) {
                jsonRequest.addGetParameter("mission_id", String.valueOf(mission.id));
                jsonRequest.addGetParameter("special", mission.special);
            } else {
                jsonRequest.addGetParameter("mission_id", String.valueOf(mission.id));
            }
        }
        // For example, a double reward on page living_panel sends double=1 and page=living_panel,
        // while a single reward with no page set sends double=0 and an empty page.
        jsonRequest.addGetParameter("double", isDoubleReward ? "1" : "0");
        jsonRequest.addGetParameter("page", pageName);
        HttpClient.addRequest(jsonRequest);
    }

    /**
     * States 3 to 5 fall through with no action, and the button is disabled in those states; state
     * 0 is disabled as well.
     */
    private void onActionClick(final NewMissionBean mission) {
        switch (buttonState) {
            case 0: {
                break;
            }
            case 1: {
                // State 1 is only set when settings is non-null and btn_uri is not empty, so
                // settings is safe to read here as long as buttonState came from this mission.
                if (TextUtils.isEmpty(mission.settings.btn_uri)) {
                    return;
                }
                JumpUtils.H5Inner.create(mission.settings.btn_uri).open(getContext());
                HashMap<String, String> map = new HashMap<>();
                map.put("UID", UserUtilsLite.getUid());
                if (!TextUtils.isEmpty(mission.title)) {
                    map.put("type", mission.title);
                }
                EventAgentWrapper.onEvent(getContext(), "task_center_to_do_click", map);
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            }
            case 2: {
                // Double-video missions first show a choice dialog; every other mission goes
                // straight to a single reward.
                if (NewMissionBean.isDoubeVideoAdMission(mission)) {
                    TaskRewardTipDialog taskRewardTipDialog = new TaskRewardTipDialog((Activity) getContext());
                    taskRewardTipDialog.setTitle(R.string.cfw);
                    taskRewardTipDialog.setMessageRes(R.string.cft);
                    taskRewardTipDialog.setSubMessageRes(R.string.cfu);
                    taskRewardTipDialog.setNegativeButtonRes(R.string.cfs);
                    taskRewardTipDialog.setPositiveButtonRes(R.string.cfv);
                    // Dialog text given by the server replaces the default strings field by field;
                    // empty fields keep the resource text.
                    if (mission.settings != null && mission.settings.double_reward_setting != null) {
                        if (!TextUtils.isEmpty(mission.settings.double_reward_setting.title)) {
                            taskRewardTipDialog.setTitleText(mission.settings.double_reward_setting.title);
                        }
                        if (!TextUtils.isEmpty(mission.settings.double_reward_setting.content)) {
                            taskRewardTipDialog.setMessageText(mission.settings.double_reward_setting.content);
                        }
                        if (!TextUtils.isEmpty(mission.settings.double_reward_setting.tips)) {
                            taskRewardTipDialog.setTipsText(mission.settings.double_reward_setting.tips);
                        }
                    }
                    // The negative button claims the single reward; the positive button asks for
                    // the doubled one.
                    taskRewardTipDialog.setActionListener(new TaskRewardTipDialog.ActionListener() {
                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            checkPermissionAndReward(mission, false);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", UserUtilsLite.getUid());
                            EventAgentWrapper.onEvent(activity, "double_task_rewards_single_button", map);
                        }

                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            // Privileged users skip the network, link and page checks and request
                            // the double reward right away; all others go through
                            // checkDoubleRewardAllowed.
                            if (!AuthorBeanHelper.isPrivileged(UserUtils.getCurrentUser())) {
                                checkDoubleRewardAllowed(mission, taskRewardTipDialog);
                            } else {
                                checkPermissionAndReward(mission, true);
                            }
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", UserUtilsLite.getUid());
                            EventAgentWrapper.onEvent(activity, "double_task_rewards_double_button", map);
                        }
                    });
                    taskRewardTipDialog.show();
                } else {
                    checkPermissionAndReward(mission, false);
                }
                break;
            }
        }
    }

    /**
     * The checks run in order and the first one that fails stops the flow: network, active link,
     * pending link, then live-room pages. Apart from the network check, each failure also
     * dismisses the choice dialog.
     */
    private void checkDoubleRewardAllowed(NewMissionBean mission, Dialog dialog) {
        if (NetworkStateManager.getInstance().getNetworkState(activity).state == 0) {
            ToastUtils.showToast(activity, "网络不好，请稍后重试~");
            return;
        }
        // Active and pending links are checked separately, and each shows its own toast text.
        if (LinkStateGetter.getInstance().isLinking()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtils.showToast(activity, "连麦过程中暂不支持双倍奖励哦~");
            return;
        }
        if (LinkStateGetter.getInstance().isLinkPending()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtils.showToast(activity, "连麦过程中暂不支持领取双倍奖励哦~");
            return;
        }

        // Compares against the value given to setPageName, which is the same value sent as the
        // page parameter of reward requests.
        if (TextUtils.equals(pageName, "living_author") || TextUtils.equals(pageName, "living_panel")) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtils.showToast(activity, "为保障您的直播效果，直播间暂不支持领取双倍奖励，请前往“我的”-“任务”点击领取");
            return;
        }

        // The loading dialog is only created and given its text here; it is not shown.
        LiveLoadingDialog loadingDialog = new LiveLoadingDialog(getContext());
        loadingDialog.setLoadingText(R.string.cs6);

        VideoAdJumper videoAdJumper = new VideoAdJumper();
        // The mission id goes to VideoAdJumper together with a callback that defines no methods.
        videoAdJumper.jumpToAd(activity, mission.id, new VideoAdJumper.FinisheAdCallBack() {
        });
    }

    /**
     * requestReward runs only when the permission manager calls onFinish on its listener.
     */
    private void checkPermissionAndReward(final NewMissionBean mission, final boolean isDoubleReward) {
        AppListPermissionMgr.instance.checkPermission(AppListPermissionMgr.CALL_TYPE.CALL_TYPE_TASK_CENTER, activity, new AppListPermissionMgr.Listener() {
            @Override
            public void onFinish() {
                requestReward(mission, isDoubleReward);
            }
        });
    }

    /**
     * Static, so it holds no implicit reference to the view; the view is reached through a
     * WeakReference and the callback is dropped once the view has been collected.
     */
    static class RewardJsonRequestListener implements JsonRequestListener {

        private WeakReference<TaskItemCommonView> viewWeakReference;

        private NewMissionBean mission;

        private boolean isDoubleReward;

        RewardJsonRequestListener(TaskItemCommonView view, NewMissionBean mission, boolean isDoubleReward) {
            viewWeakReference = new WeakReference<>(view);
            this.mission = mission;
            this.isDoubleReward = isDoubleReward;
        }

        /**
         * Any Throwable thrown while handling the error is caught and printed, so it never reaches
         * the HTTP client's callback thread.
         */
        @Override
        public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
            if (viewWeakReference == null) {
                return;
            }
            try {
                TaskItemCommonView view = viewWeakReference.get();
                if (view == null) {
                    return;
                }
                view.onRewardError(error, errno, msg, response);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * Hands the response, together with the mission and double flag captured at request time,
         * to onRewardResponse.
         */
        @Override
        public void onResponse(JSONObject response) {
            if (viewWeakReference == null) {
                return;
            }
            try {
                TaskItemCommonView view = viewWeakReference.get();
                if (view == null) {
                    return;
                }
                view.onRewardResponse(response, mission, isDoubleReward);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Tells the award listener about the failure before showing a toast.
     */
    void onRewardError(HttpError error, int errno, String msg, JSONObject response) {
        LivingLog.logInfo(logTag, "get reward error,msg:" + msg);
        if (awardListener != null) {
            awardListener.onAwardFailed();
        }

        // An errno from 3000 to 3011 inclusive shows the server's own message; for example, 3005
        // shows msg, while 2999 or -1 shows the generic failure text.
        if (errno >= 3000 && errno <= 3011) {
            ToastUtils.showToast(activity, msg);
        } else {
            ToastUtils.showToast(activity, "领取奖励失败，请检查网络设置后重试");
        }
    }

    /**
     * Starts as an empty string, so unless setPageName is called, requests send an empty page and
     * the live-room check in checkDoubleRewardAllowed never matches.
     */
    private String pageName = "";

    /**
     * Does nothing when the activity is null or finishing; otherwise it parses the data object
     * into a TaskRewardBean.
     */
    void onRewardResponse(JSONObject response, NewMissionBean mission, boolean isDoubleReward) {
        LivingLog.logInfo(logTag, "get reward respond data:" + response.toString());
        if (activity != null && !activity.isFinishing()) {
            TaskRewardBean taskRewardBean = null;
            if (response != null) {
                try {
                    JSONObject dataJsonObject = response.optJSONObject("data");
                    // A missing data object throws inside the try block, leaves the bean null, and
                    // leads to the error branch below.
                    taskRewardBean = JSONUtils.fromJson(TaskRewardBean.class, dataJsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A parsed bean always marks the mission completed and fires onAwardGranted, even when
            // no dialog payload follows.
            if (taskRewardBean != null) {
                markCompleted();
                applyAwardDesc(taskRewardBean.award_desc);
                if (awardListener != null) {
                    awardListener.onAwardGranted();
                }

                // The reward dialog opens only when the response carries a dialog payload.
                if (taskRewardBean.dialog != null) {
                    TaskRewardsDialog dialog = new TaskRewardsDialog(activity);
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.showCompleteButton(false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    // The title comes from the mission held in the view's field, not from the
                    // mission parameter.
                    dialog.showRewardDetail(taskRewardBean, this.mission.title, false);
                    // Once the dialog is dismissed, the award listener hears about it through a
                    // weakly held listener.
                    dialog.setOnDismissListener(new OnDismissListener(this));
                    try {
                        // Checked again because the activity may have started finishing between
                        // the first check and this point; errors from show are logged instead of
                        // thrown.
                        if (activity instanceof Activity && !activity.isFinishing()) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        LivingLog.logError(logTag, e.getLocalizedMessage(), e);
                    }
                } else {
                    // This runs after the item is already marked completed and onAwardGranted has
                    // fired; -1 is outside 3000–3011, so the user sees the generic failure toast,
                    // not the text passed in.
                    onRewardError(null, -1, "数据异常", null);
                }
            } else {
                // The same -1 path is taken when the response is null, has no data, or cannot be
                // parsed.
                onRewardError(null, -1, "数据异常", null);
            }
        }
    }

    /**
     * Static and weakly referencing the view, for the same reason as RewardJsonRequestListener.
     */
    static class OnDismissListener implements DialogInterface.OnDismissListener {

        private WeakReference<TaskItemCommonView> viewWeakReference;

        OnDismissListener(TaskItemCommonView view) {
            viewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            TaskItemCommonView view = viewWeakReference.get();
            if (view == null) {
                return;
            }
            if (view.awardListener != null) {
                view.awardListener.onRewardDialogDismissed();
            }
        }
    }

    /**
     * An empty desc changes nothing; otherwise progress, where the mission has one, is forced to
     * complete.
     */
    private void applyAwardDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        // Setting progress.num does not change what is shown, because updateProgressText only
        // displays progress.text.
        mission.award_desc = desc;
        if (mission.progress != null) {
            mission.progress.num = mission.progress.goal;
        }
        updateProgressText(mission);
    }

    /**
     * Works out the state code from the mission and then styles the button; the state is stored in
     * the field that onActionClick dispatches on.
     */
    @SuppressLint("SetTextI18n")
    private void updateButtonState(NewMissionBean bean) {
        // Time is taken in whole seconds, the unit start_at and end_at are compared in.
        long currentTime = System.currentTimeMillis() / 1000;
        // The order of checks decides the result: an already-claimed reward wins over a completed
        // mission, and a completed mission wins over the time window.
        if (bean.reward_status == 1) {
            buttonState = 3;
        } else if (bean.mission_status == 1) {
            buttonState = 2;
        } else {
            // A zero start_at or end_at leaves that side of the window open. For example, start_at
            // 0 with end_at an hour in the past gives 5 (ended), while both at 0 gives 1 or 0.
            if (0L != bean.start_at && bean.start_at > currentTime) {
                buttonState = 4;
            } else if (0L != bean.end_at && bean.end_at < currentTime) {
                buttonState = 5;
            } else {
                // State 1 needs a link to open; without one the mission counts as still in
                // progress.
                if (bean.settings != null && !TextUtils.isEmpty(bean.settings.btn_uri)) {
                    buttonState = 1;
                } else {
                    buttonState = 0;
                }
            }
        }
        // Each state pairs a background and a text color that depend on isLargeStyle; only states
        // 1 and 2 leave the button enabled.
        switch (buttonState) {
            case 0:
                // 进行中
                if (isLargeStyle) {
                    actionButton.setBackgroundResource(R.drawable.afv);
                } else {
                    actionButton.setBackgroundResource(R.drawable.ag1);
                }
                actionButton.setText("进行中");
                actionButton.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333));
                actionButton.setEnabled(false);
                break;
            case 1:
                // 去完成
                if (isLargeStyle) {
                    actionButton.setBackgroundResource(R.drawable.afv);
                    actionButton.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_yellow_FFE596));
                } else {
                    actionButton.setBackgroundResource(R.drawable.ag1);
                    actionButton.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_red_ff3b80));
                }
                actionButton.setText("去完成");
                actionButton.setEnabled(true);
                break;
            case 2:
                // 待领取
                if (isLargeStyle) {
                    actionButton.setBackgroundResource(R.drawable.afu);
                    actionButton.setTextColor(Color.parseColor("#000000"));
                } else {
                    actionButton.setBackgroundResource(R.drawable.aft);
                    actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
                // More than one reward adds a count, for example reward_num 3 gives "领取X3"; 0 or 1
                // gives plain "领取".
                if (1 < bean.reward_num) {
                    actionButton.setText("领取X" + bean.reward_num);
                } else {
                    actionButton.setText("领取");
                }
                actionButton.setEnabled(true);
                break;
            case 3:
                // 已领取
                if (isLargeStyle) {
                    actionButton.setBackgroundResource(R.drawable.afw);
                    actionButton.setTextColor(Color.parseColor("#59FFE596"));
                } else {
                    actionButton.setBackgroundResource(R.drawable.ag1);
                    actionButton.setTextColor(Color.parseColor("#999999"));
                }
                actionButton.setText("已领取");
                actionButton.setEnabled(false);
                break;
            case 4:
                // 未开始
                if (isLargeStyle) {
                    actionButton.setBackgroundResource(R.drawable.afw);
                    actionButton.setTextColor(Color.parseColor("#59FFE596"));
                } else {
                    actionButton.setBackgroundResource(R.drawable.ag1);
                    actionButton.setTextColor(Color.parseColor("#999999"));
                }
                actionButton.setText("未开始");
                actionButton.setEnabled(false);
                break;
            case 5:
                // 已结束
                if (isLargeStyle) {
                    actionButton.setBackgroundResource(R.drawable.afw);
                    actionButton.setTextColor(Color.parseColor("#59FFE596"));
                } else {
                    actionButton.setBackgroundResource(R.drawable.ag1);
                    actionButton.setTextColor(Color.parseColor("#999999"));
                }
                actionButton.setText("已结束");
                actionButton.setEnabled(false);
                break;
        }
    }

    // 领取后处理
    private void markCompleted() {
        // Sets both statuses to 1 so that updateButtonState resolves to state 3, because
        // reward_status is checked first.
        if (mission != null) {
            mission.mission_status = 1;
            mission.reward_status = 1;
            if (mission.progress != null) {
                mission.progress.num = mission.progress.goal;
            }
            // Turns clicks off on top of the setEnabled(false) that state 3 applies.
            actionButton.setClickable(false);
            updateButtonState(mission);
        }
    }

    /**
     * Chooses which countdown to show: a start time still in the future uses type 0; otherwise a
     * non-zero end time uses type 1; otherwise the badge is hidden.
     */
    private void updateCountDown(NewMissionBean mission) {
        long currentTime = System.currentTimeMillis() / 1000;
        // 判断是否进入开始倒计时
        if (mission.settings == null) {
            return;
        }
        // For example, count_down_start set an hour ahead starts a type-0 countdown at 3600
        // seconds, shown as "01:00:00".
        if (mission.settings.count_down_start > currentTime) {
            startCountDown(mission.settings.count_down_start, currentTime, 0);
        } else if (mission.settings.count_down_end != 0) {
            startCountDown(mission.settings.count_down_end, currentTime, 1);
        } else {
            countDownLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Restarts the countdown on every attach, because onDetachedFromWindow cancels it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 启动倒计时
        if (mission != null) {
            updateCountDown(mission);
        }
    }

    /**
     * 启动倒计时
     *
     * @param time        倒计时目标时间 (秒)
     * @param currentTime 当前时间
     * @param type        类型 0开始时间的倒计时,  1结束时间的倒计时.
     */
    private void startCountDown(long time, long currentTime, final int type) {
        // Target and current time are both in seconds, so the interval is in seconds as well.
        long timeInterval = time - currentTime;
        // 重置counterdown
        if (countDownWorker != null) {
            // Cancelling the old worker first keeps a single worker ticking when the countdown is
            // restarted, for example when the start countdown ends.
            countDownWorker.cancel();
            countDownWorker = null;
        }
        // The first value is drawn at once, without waiting for the worker's first tick.
        showCountDown(timeInterval, type);
        countDownWorker = new CountDownWorker(new CountDownWorker.CountDownListener() {
            @Override
            public void onCountDown(int time) {
                showCountDown(time, type);
            }

            @Override
            public void onCountDownOver() {
                // When a start countdown ends, updateCountDown is called again; since the start
                // time has now passed, it moves on to the end countdown, or hides the badge if
                // there is no end time.
                if (type == 0) {
                    // 开始倒计时结束后切换到结束倒计时
                    updateCountDown(mission);
                }
                // The button is refreshed whenever a countdown ends, because the time window may
                // have opened or closed.
                updateButtonState(mission);
            }
        });
        // The interval is cast to int, so a long value outside the int range would wrap.
        countDownWorker.start((int) timeInterval, 1000);
    }

    /**
     * 显示倒计时
     *
     * @param timeInterval 展示的时间间隔
     * @param type         显示类型 0 开始时间的倒计时 1.结束时间的倒计时
     */
    private void showCountDown(long timeInterval, int type) {
        // Zero or negative intervals are shown as "00:00:00" and are never formatted as negative
        // numbers.
        if (timeInterval > 0) {
            countDownText = formatDuration(timeInterval);
        } else {
            countDownText = "00:00:00";
        }
        // Type 0 (before the start) and type 1 (before the end) use different background, icon and
        // text color.
        if (type == 0) {
            countDownLayout.setBackgroundResource(R.drawable.afr);
            countDownIcon.setBackgroundResource(R.drawable.cj8);
            countDownTextView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_9F5720));
        } else {
            countDownLayout.setBackgroundResource(R.drawable.afq);
            countDownIcon.setBackgroundResource(R.drawable.cj7);
            countDownTextView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_white_ffffff));
        }
        countDownLayout.setVisibility(VISIBLE);
        countDownTextView.setText(countDownText);
    }

    /**
     * @param time 显示时间 (秒单位)
     * @return String
     */
    private String formatDuration(long time) {
        // For example, 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, formatted as "1天
        // 01:01:01".
        long days = time / (60 * 60 * 24);
        long hours = (time % (60 * 60 * 24)) / (60 * 60);
        long minutes = (time % (60 * 60)) / 60;
        long seconds = time % 60;
        String result = twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
        // The day prefix is added only from one full day upward; shorter times stay in HH:MM:SS
        // form.
        if (0 < days) {
            result = days + "天 " + result;
        }
        return result;
    }

    /**
     * Pads single digits with a leading zero, for example 7 to "07"; values of 10 or more are
     * returned unchanged.
     */
    private String twoDigits(long value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }

    private void showAwards(List<NewMissionBean.AwardItem> awards) {
        // The container is cleared before the empty check, so a mission with no awards also
        // removes any awards from an earlier bind.
        awardContainer.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (awards == null || awards.size() <= 0) {
            return;
        }
        for (int i = 0; i < awards.size(); i++) {
            if (i != 0) {
                lp.leftMargin = DisplayUtils.dpToPx(5);
            }
            NewMissionBean.AwardItem awardItem = awards.get(i);
            AwardView awardView = new AwardView(getContext());
            // Each award is bound with isLargeStyle, so its styling matches the row's layout
            // variant.
            awardView.bindAward(awardItem, isLargeStyle);
            awardView.setLayoutParams(lp);
            awardContainer.addView(awardView);
        }
    }

    /**
     * Public, but the constructors already call it; each call inflates the layout into this view
     * again.
     */
    public void initViews(Context context) {
        // Inflates the large or the small layout into this view; the ids looked up below must
        // exist in both layouts.
        LayoutInflater.from(context).inflate(isLargeStyle ? R.layout.ajb : R.layout.aja, this, true);
        descView = findViewById(R.id.eg7);
        progressTextView = findViewById(R.id.egc);
        actionButton = findViewById(R.id.e2g);
        awardContainer = findViewById(R.id.c1x);
        labelContainer = findViewById(R.id.c20);
        subStageLayout = findViewById(R.id.d92);
        progressView = findViewById(R.id.er7);
        countDownTextView = findViewById(R.id.eg_);
        countDownLayout = findViewById(R.id.c1y);
        countDownIcon = findViewById(R.id.bce);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the action button has this view as its click listener, so the id check is the
        // dispatch point for clicks.
        if (v.getId() == R.id.e2g) {
            onActionClick(mission);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the worker when the view leaves the window, so no more ticks update a detached
        // view.
        if (countDownWorker != null) {
            countDownWorker.cancel();
            countDownWorker = null;
        }
    }

    /**
     * Callbacks for reward outcomes; onAwardFailed comes from onRewardError, and
     * onRewardDialogDismissed comes only after a reward dialog was shown.
     */
    public interface IContentItemReceiveAwardListener {
        void onAwardGranted();

        void onAwardFailed();

        void onRewardDialogDismissed();
    }

    public void setAwardListener(IContentItemReceiveAwardListener listener) {
        this.awardListener = listener;
    }

    /**
     * The name is sent as the page parameter of reward requests, and the values living_author and
     * living_panel block double rewards.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
