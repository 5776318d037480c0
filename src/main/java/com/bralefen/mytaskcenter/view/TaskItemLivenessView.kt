/*
 * Shows a task-center card with a mission title and description, the user's gold-coin balance, an
 * optional stage progress bar and a weekly reward badge. The host calls bindMission, which stores
 * the mission, fills the texts, fetches the balance and wires the progress bar and weekly badge.
 * Claimable stages and the claimable weekly badge go through checkPermission, then requestReward,
 * then showRewardDialog, which forwards the dialog's dismissal to the callback given to
 * bindMission. displayState and weekData, written by updateWeekView, decide what a click on the
 * weekly badge does.
 */
package com.bralefen.mytaskcenter.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.engine.utils.JSONUtils
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.base.permission.dialog.AppListPermissionMgr
import com.bralefen.h5.H5UrlConstants
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskRewardBean
import com.bralefen.mytask.view.ShakeView
import com.bralefen.mytask.view.TaskLevelContentView.OnResultDialogDismiss
import com.bralefen.mytask.view.TaskRewardsDialog
import com.bralefen.mytask.view.TaskRuleDialog
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.NetworkStateManager
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils.H5Inner
import com.bralefen.utils.LivingLog
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.bean.WalletBean
import com.ixvavan.kuaiya.R

import org.json.JSONObject

/**
 * 任务的父控件
 */
class TaskItemLivenessView : RelativeLayout, View.OnClickListener {
    /**
     * Set from getContext() in every constructor and used for toasts, dialogs and the activity
     * check in showRewardDialog.
     */
    private lateinit var context: Context
    private var progressView: LivenessProgressView? = null
    private var progressContainer: RelativeLayout? = null
    private var ruleButton: ImageView? = null
    private var coinButton: RelativeLayout? = null
    private var awardDescView: TextView? = null
    private var weekTitleView: TextView? = null
    private var titleView: TextView? = null
    private var coinBalanceView: TextView? = null
    private var descView: TextView? = null
    private var animationView: LottieAnimationView? = null
    private var completedIcon: ImageView? = null
    private var pendingIcon: ImageView? = null
    /**
     * Stays null until bindMission runs, so the rule dialog and reward dialog title read null
     * before that.
     */
    private var mission: NewMissionBean? = null

    /**
     * 对外提供控件使用的Context
     */
    val hostContext: Context get() = context

    /**
     * Supplied by bindMission and called whenever a reward dialog from showRewardDialog is
     * dismissed.
     */
    private var dismissCallback: OnResultDialogDismiss? = null
    /**
     * Starts at 0, which equals stateInProgress, so a click on the weekly badge before any week
     * data arrives opens the award preview.
     */
    private var displayState = 0

    /**
     * Cached by updateWeekView so that onClick can reach the weekly mission id and award list.
     */
    private var weekData: NewMissionBean.Weekdata? = null
    
    // 周任务显示态：未开始，可领取，已领取
    private var stateInProgress = 0
    private val stateClaimable = 2
    private val stateClaimed = 3

    /**
     * Sent as the page parameter of every reward request; setPage must run before a claim for the
     * value to be reported.
     */
    private var page = ""

    /**
     * All three constructors inflate the same layout, look up the same views and attach this view
     * as click listener to the rule, coin and weekly buttons, so a change to one has to be copied
     * into the other two.
     */
    constructor(context: Context) : super(context) {
        this.context = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.ajd, this)
        progressView = findViewById(R.id.er7)
        progressContainer = findViewById(R.id.d92)
        ruleButton = findViewById(R.id.bjb)
        coinButton = findViewById(R.id.d9b)
        awardDescView = findViewById(R.id.egd)
        weekTitleView = findViewById(R.id.ein)
        coinBalanceView = findViewById(R.id.eg8)
        titleView = findViewById(R.id.ega)
        descView = findViewById(R.id.egb)
        animationView = findViewById(R.id.c5y)
        completedIcon = findViewById(R.id.bjc)
        pendingIcon = findViewById(R.id.bjd)

        // Kept only to attach the click listener; onClick tells this button apart by its id c22.
        val weekRewardButton = findViewById<LinearLayout>(R.id.c22)

        ruleButton?.setOnClickListener(this)
        coinButton?.setOnClickListener(this)
        weekRewardButton?.setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.ajd, this)
        progressView = findViewById(R.id.er7)
        progressContainer = findViewById(R.id.d92)
        ruleButton = findViewById(R.id.bjb)
        coinButton = findViewById(R.id.d9b)
        awardDescView = findViewById(R.id.egd)
        weekTitleView = findViewById(R.id.ein)
        coinBalanceView = findViewById(R.id.eg8)
        titleView = findViewById(R.id.ega)
        descView = findViewById(R.id.egb)
        animationView = findViewById(R.id.c5y)
        completedIcon = findViewById(R.id.bjc)
        pendingIcon = findViewById(R.id.bjd)

        val weekRewardButton = findViewById<LinearLayout>(R.id.c22)

        ruleButton?.setOnClickListener(this)
        coinButton?.setOnClickListener(this)
        weekRewardButton?.setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.ajd, this)
        progressView = findViewById(R.id.er7)
        progressContainer = findViewById(R.id.d92)
        ruleButton = findViewById(R.id.bjb)
        coinButton = findViewById(R.id.d9b)
        awardDescView = findViewById(R.id.egd)
        weekTitleView = findViewById(R.id.ein)
        coinBalanceView = findViewById(R.id.eg8)
        titleView = findViewById(R.id.ega)
        descView = findViewById(R.id.egb)
        animationView = findViewById(R.id.c5y)
        completedIcon = findViewById(R.id.bjc)
        pendingIcon = findViewById(R.id.bjd)

        val weekRewardButton = findViewById<LinearLayout>(R.id.c22)

        ruleButton?.setOnClickListener(this)
        coinButton?.setOnClickListener(this)
        weekRewardButton?.setOnClickListener(this)
    }

    /**
     * Claims the reward for one mission or stage id. It is reached only through checkPermission,
     * and its result is handed to showRewardDialog.
     */
    private fun requestReward(id: Int?) {
        val networkState = NetworkStateManager.getInstance().getNetworkState(context)
        // When the network manager reports state 0, the user gets the network toast and no request
        // is queued.
        if(networkState.state == 0) {
            ToastUtils.showToast(context, "领取奖励失败，请检查网络设置后重试")
            return
        }

        val listener = object : JsonRequestListener {
            override fun onFailure(error: HttpError?, code: Int, message: String?, json: JSONObject?) {
                LivingLog.logWarning("TaskLevelContentView", "get reward error,msg:$message")
                // Codes 3000 to 3011 inclusive show the server's own message, so code 3005 shows
                // the server text while 3012 falls through to the fixed network message.
                if (3000 <= code && 3011 >= code) {
                    ToastUtils.showToast(hostContext, message)
                } else {
                    ToastUtils.showToast(hostContext, "领取奖励失败，请检查网络设置后重试")
                }
            }

            override fun onResponse(json: JSONObject?) {
                LivingLog.logWarning("TaskLevelContentView", "get reward respond data:$json")
                // Stays null when json is null or parsing throws, and showRewardDialog then
                // returns without showing anything.
                var resultData: TaskRewardBean? = null
                if (json != null) {
                    val data: JSONObject? = json.optJSONObject("data")
                    try {
                        resultData = JSONUtils.fromJson(TaskRewardBean::class.java, data.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                showRewardDialog(resultData)
            }
        }

        // Queues the claim with the id and the page set through setPage as GET parameters.
        val request = JsonRequest(0, HttpConstant.Mission.RECEIVE_REWARD, listener)
        request.addGetParameter("mission_id", id.toString())
        request.addGetParameter("page", page)
        HttpClient.addRequest(request)
    }

    /**
     * Runs the app-list permission flow for the task center. The reward request is sent only from
     * onFinish, so no claim goes out unless that callback fires.
     */
    private fun checkPermission(id: Int?) {
        AppListPermissionMgr.INSTANCE.checkPermission(AppListPermissionMgr.CALL_TYPE.CALL_TYPE_TASK_CENTER,
                this.context, object : AppListPermissionMgr.Listener {
            override fun onFinish() {
                requestReward(id)
            }
        })
    }

    /**
     * Does nothing when the host activity reports isActivityDestroyed() true, so no dialog is attached to that
     * activity.
     */
    private fun showRewardDialog(resultData: TaskRewardBean?) {
        resultData ?: return
        // The check applies only when context is a BaseFragmentActivity; any other context goes
        // straight on to the dialog.
        if (context is BaseFragmentActivity) {
            val baseContext = context as BaseFragmentActivity
            if(baseContext.isActivityDestroyed()) {
                return
            }
        }

        val mRewardsDialog = TaskRewardsDialog(context)
        val title = mission?.title
        // Without a mission title the reward details are not filled in, but the dialog is still
        // shown.
        if (title != null) {
            mRewardsDialog.showRewardDetail(resultData, title, false)
        }
        mRewardsDialog.show()
        // The listener is attached after show(), and the dismissal is passed on to the bindMission
        // caller.
        mRewardsDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                if (dismissCallback != null) {
                    dismissCallback?.onDismiss()
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateWeekView(settings: NewMissionBean.Settings) {
        // Returns when week_data is null, leaving the previous weekData, icons and displayState as
        // they were.
        val weekData = settings.week_data ?: return

        this.weekData = weekData

        weekTitleView?.text = weekData?.title
        awardDescView?.text = this.weekData?.award_desc

        // Only mission_status 1 counts as finished, and reward_status 1 marks it as already
        // claimed. For example, 1/0 is claimable, 1/1 is claimed, and 0/1 falls to the default
        // branch.
        if (this.weekData?.mission_status == 1 && weekData?.reward_status != 1) {
            // 可领取
            completedIcon?.visibility = View.GONE
            animationView?.visibility = View.VISIBLE
            // Starts the Lottie animation only if it is not already running, so repeated binds do
            // not restart it.
            if (!animationView?.isAnimating!!) {
                animationView?.playAnimation()
            }
            pendingIcon?.visibility = View.GONE
            displayState = stateClaimable
        } else if (weekData?.mission_status == 1 && weekData?.reward_status == 1) {
            // 已领取
            pendingIcon?.visibility = View.GONE
            animationView?.visibility = View.GONE
            completedIcon?.visibility = View.VISIBLE
            displayState = stateClaimed
            // Stops a running claimable animation once the badge turns into the claimed icon.
            if (animationView?.isAnimating!!) {
                animationView?.cancelAnimation()
            }
        } else {
            // 默认为未开始
            completedIcon?.visibility = View.GONE
            animationView?.visibility = View.GONE
            pendingIcon?.visibility = View.VISIBLE
            displayState = stateInProgress
            if (animationView?.isAnimating!!) {
                animationView?.cancelAnimation()
            }
        }
    }

    /**
     * Fetches the wallet with use_gold_coin set to 1 and writes the formatted gold-coin balance
     * into the coin text. On failure it shows the server message as a toast.
     */
    private fun loadWalletBalance() {
        val listener = object : ModelRequestListener<WalletBean> {
            override fun onAsyncResponse(bean: WalletBean?) {}

            override fun onFailure(error: HttpError?, code: Int, message: String?, data: WalletBean?) {
                ToastUtils.showToast(hostContext, message)
            }

            override fun onResponse(bean: WalletBean?) {
                bean?.account?.let { account ->
                    coinBalanceView?.text = NumberUtils.formatWithUnit(account.gold_coin_balance)
                }
            }
        }
        val request = ModelRequest(1, HttpConstant.WALLET.GET_INFO, listener)
        request.addPostParameter("use_gold_coin", "1")
        HttpClient.addRequest(request)
    }

    /**
     * Called by the host for each mission. It always refreshes the wallet balance, and it wires
     * the progress bar and weekly badge only when the mission carries the matching data.
     */
    fun bindMission(missonBean: NewMissionBean, dismissCallback: OnResultDialogDismiss) {
        this.mission = missonBean
        this.dismissCallback = dismissCallback

        titleView?.text = missonBean.title ?: ""
        descView?.text = mission?.desc ?: ""

        loadWalletBalance()

        // With no sub_stage list the progress area is hidden and no progress listener is set.
        if (mission?.sub_stage == null) {
            progressContainer?.visibility = View.GONE
        } else {
            progressContainer?.visibility = View.VISIBLE
            progressView?.setData(mission, object: LivenessProgressView.LivenessGetRewardListener {
                override fun onRewardClick(stage: NewMissionBean.SubStageItem?) {
                    // A stage can be claimed only when mission_status is 1 and reward_status is 0.
                    // Any other stage, including a null one, opens the award preview and logs a
                    // view event.
                    if(stage != null && stage.reward_status == 0 && stage.mission_status == 1) {
                        checkPermission(stage.id)
                    } else {
                        val rewardShower = TaskRewardsDialog(hostContext)
                        if(stage?.award != null && stage.award.isNotEmpty()){
                            rewardShower.showSubAwards(stage.award)
                        }
                        rewardShower.show()
                        EventAgentWrapper.onEvent(hostContext, "task_center_reward_view", "UID", UserUtilsLite.getUid())
                    }

                }

                // Each call adds a new ShakeView at the given x and y inside the progress
                // container.
                override fun onRewardAvailable(x: Float, y: Float) {
                    val shakeView = ShakeView(hostContext, true)
                    shakeView.x = x
                    shakeView.y = y
                    shakeView.startAnimation()
                    progressContainer?.addView(shakeView)

                }
            })
        }
        // The weekly badge is updated last, and only when the mission has settings.
        this.mission?.settings?.let {
            updateWeekView(it)
        }
    }

    /**
     * 领取奖励请求中上报的页面
     */
    fun setPage(page: String) {
        this.page = page
    }

    override fun onClick(v: View?) {
        // Dispatches on the ids of the three views registered in the constructors; clicks from any
        // other view do nothing.
        when (v?.id) {
            R.id.bjb -> {
                val ruleDialog = TaskRuleDialog(context)
                // Passes the mission's settings to the rule dialog, which is null if bindMission
                // has not run.
                ruleDialog.showRules(mission?.settings)
                ruleDialog.show()
            }
            R.id.d9b -> {
                // Opens the wallet page inside the app, without its share button.
                val h5Inner = H5Inner.create(H5UrlConstants.TASK_LIVENESS)
                h5Inner.setShowShare(false)
                h5Inner.start()

                // Logs the coin click with the current user id after opening the page.
                EventAgentWrapper.onEvent(context, "task_center_coin_click", "UID", UserUtilsLite.getUid())
            }
            R.id.c22 -> { // 周奖励点击
                // A claimable weekly badge goes through the permission flow and then claims
                // weekData's id. In any other state it shows the award list, if that list is not
                // empty, and logs a view event.
                if (displayState == stateClaimable) {
                    checkPermission(weekData?.id)
                } else {
                    val rewardShower = TaskRewardsDialog(context)
                    if(weekData?.award != null && weekData?.award?.size!! > 0) {
                        rewardShower.showAwards(weekData?.award!!)
                    }
                    rewardShower.show()
                    EventAgentWrapper.onEvent(context, "task_center_reward_view", "UID", UserUtilsLite.getUid())
                }
            }
         }
    }
}
