/*
 * Renders a level-up task card from a NewMissionBean: avatar, background, level, experience bar
 * and a claim button. The constructor inflates the layout, and bindMission then fills it and wires
 * both buttons. The how button fetches the experience rules into a TaskHowUpdateDialog. The claim
 * button sends a reward request; any response marks the held mission and button as claimed,
 * refreshes the award text and opens a reward dialog whose dismissal reports to
 * OnResultDialogDismiss. Dialogs appear only while the host activity is usable.
 */
package com.bralefen.mytask.view

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskRewardBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.NetworkStateManager
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R
import org.json.JSONObject

class TaskLevelContentView : RelativeLayout {

    private var mission: NewMissionBean? = null
    private var claimButton: TextView? = null
    /**
     * Held as an Activity because toasts, network checks and dialogs use it, and canShowDialog
     * inspects its finishing state.
     */
    val activity: Activity
    private var awardDescText: TextView? = null
    private var descText: TextView? = null
    private var backgroundImage: SimpleDraweeView? = null
    private var expAnimView: ExpAnimView? = null
    private var upgradeDistanceText: TextView? = null
    private var avatarView: SimpleDraweeView? = null
    private var levelText: TextView? = null
    private var dismissCallback: OnResultDialogDismiss? = null
    /**
     * Replaced on each tap of the how button; the request callbacks read this field, so a response
     * still pending from an earlier tap acts on the newer dialog.
     */
    private var howUpdateDialog: TaskHowUpdateDialog? = null
    private var howButton: View? = null

    /**
     * Invoked only when the reward dialog opened after a claim is dismissed.
     */
    interface OnResultDialogDismiss {
        fun onDismiss()
    }

    constructor(context: Activity) : super(context) {
        this.activity = context
        LayoutInflater.from(context).inflate(com.bralefen.R.layout.abq, this)
        initViews()
    }

    fun initViews() {
        val levelBottomLayout = findViewById<FrameLayout>(R.id.dlb)
        backgroundImage = findViewById(R.id.b49)
        avatarView = findViewById(R.id.dl8)
        descText = findViewById(R.id.bpn)
        awardDescText = findViewById(R.id.bpm)
        claimButton = findViewById(R.id.ak1)
        upgradeDistanceText = findViewById(R.id.dke)
        val upgradText = findViewById<TextView>(R.id.d9w)
        expAnimView = findViewById(R.id.dog)
        howButton = findViewById(R.id.b4y)
        levelText = findViewById(R.id.dhg)
    }


    /**
     * Must follow construction; it stores the mission for the claim callbacks and sets both click
     * listeners, replacing earlier ones.
     */
    fun bindMission(mission: NewMissionBean, dismissCallback: OnResultDialogDismiss) {
        this.mission = mission
        FrescoImageLoader.getInstance().loadImage(avatarView, mission.settings.level.user?.avatar, "user_avatar")
        FrescoImageLoader.getInstance().loadImage(backgroundImage, mission.settings.background_image, "task")
        descText?.text = mission.desc
        awardDescText?.text = mission.award_desc
        claimButton?.text = "领取"

        expAnimView?.setLevelRange(longArrayOf(mission.settings.level.level_list.current, mission.settings.level.level_list.next))
        expAnimView?.setExp(mission.settings.level.user.exp)
        var levelinfo = mission.settings.level
        // Distance is next threshold minus current exp, e.g. next 500 and exp 320 show 180.
        upgradeDistanceText?.text = "距离升级： ${levelinfo.level_list.next - levelinfo.user.exp}"
        levelText?.text = "LV.${mission.settings?.level?.user?.level}"
        // Each tap builds a fresh dialog and fetches the rules again; showing happens only in the
        // request callbacks.
        howButton?.setOnClickListener {
            howUpdateDialog = TaskHowUpdateDialog(activity)
            // the dialog is shown even when the rules could not be loaded
            val listen = object : JsonRequestListener {
                override fun onFailure(error: HttpError?, errno: Int, msg: String?, extra: JSONObject?) {
                    LivingLog.log("TaskLevelContentView", "get reward error,msg:" + msg)
                    // The isShowing check prevents a second show of the same dialog, and
                    // canShowDialog blocks showing on a finishing or destroyed activity.
                    if (howUpdateDialog?.isShowing == false && canShowDialog()) {
                        howUpdateDialog?.show()
                    }
                }

                override fun onResponse(data: JSONObject?) {
                    LivingLog.log("TaskLevelContentView", "get reward respond data:" + data)
                    // Without a body or a data object, no dialog is shown at all.
                    if (data != null) {
                        val json = data.optJSONObject("data")
                        if (json != null) {
                            try {
                                // getJSONObject throws when user_exp_map is missing or not an
                                // object, which falls into the catch below and shows the dialog
                                // with unbound texts.
                                val userExpMap = json.getJSONObject("user_exp_map")
                                userExpMap?.let {
                                    howUpdateDialog?.bindTexts(it.optString("gift_text"), it.optString("sun_text"),
                                            it.optString("watch_text"), it.optString("video_text"),
                                            it.optString("share_text"), it.optString("signin_text"))
                                    if (howUpdateDialog?.isShowing == false && canShowDialog()) {
                                        howUpdateDialog?.show()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                if (howUpdateDialog?.isShowing == false && canShowDialog()) {
                                    howUpdateDialog?.show()
                                }
                            }
                        }
                    }
                }
            }
            val request = JsonRequest(0, HttpConstant.Mission.LEVEL_EXP_RULES, listen)
            request.addGetParameter("token", UserUtilsLite.getToken())
            HttpClient.addRequest(request)
        }


        this.dismissCallback = dismissCallback
        claimButton?.setOnClickListener {
            claimReward(mission)
        }
        // Only a finished, unrewarded mission (status 1, reward 0) enables the button; status 1
        // with reward 1 disables it and relabels it as claimed, and any other status disables it
        // with the claim label.
        if (mission.mission_status == 1 && mission.reward_status == 0) {
            claimButton?.isEnabled = true
        } else {
            claimButton?.isEnabled = false
        }
        if (mission.mission_status == 1 && mission.reward_status == 1) {
            claimButton?.text = "已领取"
        }
    }

    private fun claimReward(mission: NewMissionBean?) {
        // A network state of 0 stops here with the network-error toast, so no request is sent.
        if (NetworkStateManager.getInstance().getNetworkInfo(activity).state == 0) {
            ToastUtils.showToast(activity, "领取奖励失败，请检查网络设置后重试")
            return
        }
        val listen = object : JsonRequestListener {
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, extra: JSONObject?) {
                LivingLog.log("TaskLevelContentView", "get reward error,msg:" + msg)
                // Codes 3000 to 3011 inclusive show the server message, e.g. 3005; others such as
                // 2999 or 4000 show the generic retry text.
                if (errno >= 3000 && errno <= 3011) {
                    ToastUtils.showToast(activity, msg)
                } else {
                    ToastUtils.showToast(activity, "领取奖励失败，请检查网络设置后重试")
                }
            }

            override fun onResponse(data: JSONObject?) {
                LivingLog.log("TaskLevelContentView", "get reward respond data:" + data)
                // reward stays null when the body is missing or parsing throws; the mission is
                // still marked claimed below, but neither the award text nor the reward dialog
                // changes, so dismissCallback is not called.
                var reward: TaskRewardBean? = null
                if (data != null) {
                    val json = data.optJSONObject("data")
                    try {
                        reward = JSONUtils.fromJson(TaskRewardBean::class.java, json.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                this@TaskLevelContentView.mission?.mission_status = 1
                this@TaskLevelContentView.mission?.reward_status = 1
                this@TaskLevelContentView.claimButton?.text = "已领取"
                claimButton?.isEnabled = false
                updateAwardDesc(reward, awardDescText)
                showRewardDialog(reward)
            }
        }
        val request = JsonRequest(0, HttpConstant.Mission.GET_REWARD, listen)
        // special is added only when non-empty; otherwise mission_id is the sole parameter.
        if (mission != null && !TextUtils.isEmpty(mission.special)) {
            request.addGetParameter("mission_id", mission.id.toString())
            request.addGetParameter("special", mission.special)
        } else {
            request.addGetParameter("mission_id", mission?.id.toString())
        }
        HttpClient.addRequest(request)

    }

    /**
     * Acts only on a parsed reward, disabling the button again and returning early when a
     * BaseFragmentActivity host is already destroyed.
     */
    private fun showRewardDialog(reward: TaskRewardBean?) {
        reward?.let {
            claimButton?.isEnabled = false
            if (activity is BaseFragmentActivity && (activity as BaseFragmentActivity).isActivityDestroyed()) {
                return
            }
            val dialog = TaskRewardsDialog(activity)
            dialog.showRewardDetail(it, mission?.title ?: "", false)
            dialog.show()
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    dismissCallback?.onDismiss()
                }
            })

        }
    }

    /**
     * False when the activity is finishing or is a BaseFragmentActivity reporting itself
     * destroyed; any other activity counts as usable.
     */
    private fun canShowDialog(): Boolean {
        if (activity.isFinishing) {
            return false
        }
        return !(activity is BaseFragmentActivity && (activity as BaseFragmentActivity).isActivityDestroyed())
    }

    /**
     * An empty award_desc leaves both the view and the stored mission unchanged; a non-empty one
     * replaces both, so a later bindMission with the same bean shows it.
     */
    private fun updateAwardDesc(reward: TaskRewardBean?, descView: TextView?) {
        reward?.let {
            if (!TextUtils.isEmpty(it.award_desc)) {
                descView?.text = it.award_desc
                mission?.award_desc = it.award_desc
            }
        }
    }
}
