/*
 * Runs an external gift sequence feature in a live room: it sends gift and free-count requests,
 * applies the returned state beans to a bound view, and forwards results to the H5 bridge.
 * bindView links the view and callback, and setFeedId and setAuthor set the context. applyBean
 * feeds in the first state. sendGift goes through an invisibility dialog, then an optional confirm
 * dialog, then postSend, whose response passes through parseTaskInfo and applyState.
 * lastVersionValue and scene let applyState drop stale beans, and one AtomicBoolean per request
 * kind keeps a single request in flight until a callback or reset clears it.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.engine.utils.JSONUtils
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceTaskBean
import com.bralefen.detail.refactor.livefeature.actionbar.dialog.ExternalGiftSequenceConfirmDialog
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.builder.TipDialogBuilder
import com.bralefen.dispatch.H5PluginExternalGiftSequenceManager
import com.bralefen.env.AppEnvLite
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.live.PopupExternalGiftSequenceTips
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostModelRequest
import com.bralefen.payment.PaymentDialogActivity
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.PlayBottomView

import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException
import org.json.JSONObject

class ExternalGiftSequenceManager : IExternalGiftSequenceManager {
    private var feedId: String? = ""
    private var author: String? = ""
    /**
     * Written only by applyState and never cleared by reset. It is sent with every send and
     * addFreeNum request and added to the H5 payload.
     */
    private var scene: String = ""

    private var view: ExternalGiftSequenceView? = null
    private var callback: ExternalGiftSequenceCallback? = null

    private var sequenceTask: HttpTask? = null
    private val taskLoading = AtomicBoolean(false)

    private var sendTask: HttpTask? = null
    /**
     * Set to true after postSend queues its request and back to false in either listener callback
     * or in reset, so a second send cannot start while one is pending.
     */
    private val sendInProgress = AtomicBoolean(false)

    private var addFreeNumTask: HttpTask? = null
    private val addFreeNumInProgress = AtomicBoolean(false)

    private var confirmDialog: ExternalGiftSequenceConfirmDialog? = null
    /**
     * Bound to the main looper, so tip popups are created and moved on the UI thread no matter
     * which thread calls showTips or updateTipsPosition.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var popupTips: PopupExternalGiftSequenceTips? = null

    /**
     * Holds the bean from the last successful send response. addFreeNum rebuilds its H5 payload
     * from this bean's data, and reset leaves it in place.
     */
    private var currentBean: ExternalGiftSequenceBean? = null
    /**
     * Becomes true once any applied bean is a free gift, and only reset sets it back to false.
     */
    private var freeGift = false
    /**
     * A value of -1 means no version has been seen yet, so the next bean counts as newer whatever
     * its version.
     */
    private var lastVersionValue: Long = -1L
    /**
     * Read by applyState only when checkConfig is true. Otherwise it just records the latest
     * configId.
     */
    private var lastConfigId: Long = -1L

    /**
     * A null view is ignored, and the previous view and callback are kept. The view gets a back
     * reference through setManager so it can call the interface methods.
     */
    fun bindView(view: PlayBottomView?, callback: ExternalGiftSequenceCallback?) {
        if (view == null) {
            return
        }
        this.callback = callback
        this.view = view.getExternalGiftSequenceView()
        this.view?.setManager(this)
    }

    /**
     * Cancels all three requests, clears their flags, and puts the version and config markers back
     * to -1. With lastVersionValue at -1, the next applyState always proceeds, even if the scene
     * matches the old one. The popup and dialog references are dropped without being dismissed.
     */
    fun reset() {
        view?.release()
        feedId = ""
        author = ""
        sendTask?.cancel()
        sendInProgress.set(false)
        sequenceTask?.cancel()
        taskLoading.set(false)
        addFreeNumTask?.cancel()
        addFreeNumInProgress.set(false)
        lastVersionValue = -1L
        lastConfigId = -1L
        popupTips = null
        confirmDialog = null
        freeGift = false
    }

    fun setAuthor(author: String?) {
        this.author = author
    }

    fun setFeedId(feedId: String?) {
        this.feedId = feedId
    }

    /**
     * Returns false when no callback is bound.
     */
    override fun isLoading(): Boolean {
        return callback?.isLoading() == true
    }

    /**
     * Silently ignored while a previous call is in flight. Unlike postSend, it takes author and
     * feedId from the fields rather than from parameters.
     */
    override fun addFreeNum(taskId: Long) {
        if (addFreeNumInProgress.get()) return
        val listener = object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
                addFreeNumInProgress.set(false)
                if (bean == null) {
                    // A null body is handled as a failure with errno -1. Here that only clears the
                    // in-progress flag, which onResponse has already done.
                    onFailure(null, -1, "", null)
                    return
                }
                // Tell the H5 side that one free gift is usable again
                currentBean?.let {
                    // Any JSON error, such as data or ext that is not valid JSON, is swallowed, so
                    // the H5 side gets no notification. When ext is empty, the payload is sent
                    // with only scene added.
                    try {
                        val json = JSONObject(it.data)
                        var ext = json.optString("ext")
                        if (!TextUtils.isEmpty(ext)) {
                            val obj = JSONObject(ext)
                            obj.put("usableNum", 1)
                            json.put("ext", obj.toString())
                        }
                        json.put("scene", scene)
                        H5PluginExternalGiftSequenceManager.getInstance().notifyResult(JSBridgeUtil.buildResult(0, "", json))
                    } catch (e: JSONException) {
                    }
                }
                // The view is told only when the response data equals the feedId currently set, so
                // a reply for a feed the user has left does not touch the view.
                if (TextUtils.equals(bean.data, feedId)) {
                    view?.onFreeNumAdded()
                }
            }

            override fun onAsyncResponse(bean: BaseBean?) {
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                addFreeNumInProgress.set(false)
            }
        }
        val url = HttpUtils.appendParams(addFreeNumUrl, HashMap<String, String>().apply {
            put("f", "wuye_android")
        })
        val request = SecurityPostModelRequest<BaseBean>(url, listener).apply {
            addSecurityPostParameter("author", author)
            addSecurityPostParameter("taskId", taskId)
            addSecurityPostParameter("feedId", feedId)
            addSecurityPostParameter("token", UserUtilsLite.getToken())
            addSecurityPostParameter("scene", scene)
        }
        addFreeNumTask = HttpClient.addRequest(request)
        // The flag is raised after the request is queued, and both listener paths lower it again.
        addFreeNumInProgress.set(true)
    }

    override fun showTips(text: String?) {
        // popupTips is assigned later on the main thread, so a call to updateTipsPosition made
        // right after showTips can still see null and do nothing.
        handler.post {
            popupTips = callback?.createTips(text)
        }
    }

    /**
     * The null check before posting skips work when no popup exists. The safe call inside covers a
     * popup cleared before the posted block runs.
     */
    override fun updateTipsPosition(giftView: ExternalGiftSequenceView?) {
        if (popupTips == null) {
            return
        }
        handler.post {
            popupTips?.updatePosition(giftView)
        }
    }

    /**
     * Leaves the reference set. onTipDismissed is what clears it.
     */
    override fun dismissTips() {
        popupTips?.dismiss()
    }

    /** The tip popup went away: position updates are dropped until showTips makes a new one. */
    fun onTipDismissed() {
        popupTips = null
    }

    fun hasFreeGift(): Boolean {
        return freeGift
    }

    private fun parseTaskInfo(bean: ExternalGiftSequenceBean?) {
        if (bean == null) return
        // Fills taskInfo from the bean's ext JSON. applyState reads it for the cooldown check, and
        // sendGift and confirmAndSend refuse to act without it.
        bean.taskInfo = JSONUtils.fromJson(ExternalGiftSequenceTaskBean::class.java, bean.ext)
    }

    // Skips the update when the scene is unchanged and the version is not newer
    private fun applyState(bean: ExternalGiftSequenceBean?, checkConfig: Boolean, resetView: Boolean) {
        val versionValue = bean?.versionValue ?: -1L
        // Example: the last version is 5. Version 7 counts as changed, version 5 or 3 does not. A
        // bean with no version (-1) is unchanged unless the last version is also -1, but it still
        // resets lastVersionValue to -1 below, so the next bean of any version passes.
        val versionChanged = lastVersionValue == -1L || versionValue > lastVersionValue
        if (versionChanged || versionValue == -1L) {
            lastVersionValue = versionValue
        }
        val newScene = bean?.scene ?: ""
        if (TextUtils.equals(scene, newScene) && !versionChanged) {
            return
        }
        scene = newScene
        // When true, an unchanged configId ends the update here even though the scene or version
        // moved on. A first configId always passes because lastConfigId starts at -1.
        if (checkConfig) {
            val configId = bean?.configId ?: -1L
            val configChanged = lastConfigId == -1L || lastConfigId != configId
            lastConfigId = configId
            if (!configChanged) {
                return
            }
        } else {
            lastConfigId = bean?.configId ?: -1L
        }
        if (resetView) {
            view?.reset()
        }
        val taskInfo = bean?.taskInfo
        // Example: coolTime 30 with usableNum 0 starts the cooldown, while usableNum 1 or coolTime
        // 0 does not.
        if (taskInfo != null && taskInfo.coolTime > 0 && taskInfo.usableNum <= 0) {
            view?.startCoolDown(bean)
        }
        if (!TextUtils.isEmpty(bean?.toast)) {
            ToastUtils.showToast(AppEnvLite.getContext(), bean?.toast)
        }
        if (bean != null && bean.isFreeGift) {
            freeGift = true
        }
        // The callback and view are both given the bean, which may be null if applyState is called
        // with none.
        callback?.showSequence(bean)
        view?.update(bean)
    }

    fun dismissConfirmDialog() {
        Utils.dismissDialog(confirmDialog)
    }

    /**
     * Checks the cooldown a second time because the invisibility dialog ran in between. The
     * confirm dialog appears only when the bean has confirmContent and showContent() agrees.
     * Otherwise the gift is sent straight away with showConfirmContent 0.
     */
    private fun confirmAndSend(activity: Activity?, author: String?, platform: Int, feedId: String?, publicRoomId: String?) {
        val bean = view?.getBean()
        if (bean?.taskInfo != null && activity != null && !activity.isFinishing) {
            if (view?.isCooling() == true) return
            if (bean.confirmContent != null && bean.showContent()) {
                confirmDialog = ExternalGiftSequenceConfirmDialog(activity)
                confirmDialog?.setData(bean)
                confirmDialog?.setClickListener(object : ExternalGiftSequenceConfirmDialog.GiftSequenceDialogClickListener {
                    override fun cancel() {
                        reportConfirmChoice(bean, -1)
                    }

                    // The dialog's choice is passed on unchanged as showConfirmContent and is also
                    // reported through reportConfirmChoice.
                    override fun confirm(i: Int) {
                        postSend(activity, bean, author, platform, feedId, publicRoomId, i)
                        reportConfirmChoice(bean, i)
                    }
                })
                confirmDialog?.show()
            } else {
                postSend(activity, bean, author, platform, feedId, publicRoomId, 0)
            }
        }
    }

    /**
     * Entry point for a send. It does nothing while a send is pending, when the view has no bean
     * with taskInfo, or when the activity is null or finishing.
     */
    fun sendGift(activity: Activity?, author: String?, platform: Int, feedId: String?, publicRoomId: String?) {
        if (sendInProgress.get()) return
        val bean = view?.getBean()
        if (bean?.taskInfo != null && activity != null && !activity.isFinishing) {
            // The status event is logged before the cooldown check, so taps made during a cooldown
            // are counted too.
            reportGiftStatus(bean, view?.isCooling() == true)
            if (view?.isCooling() == true) return

            NobleInvisibleHelper.getInstance().showInvisibleDialog(activity, object : NobleInvisibleHelper.InvisibleDialogCallBack {
                // Confirming in the invisibility dialog sends nothing. Only onCancel and onSkip go
                // on to confirmAndSend.
                override fun onConfirm() {
                }

                // Cancelling still sends the gift, and it also tells the callback to leave
                // invisible mode.
                override fun onCancel() {
                    confirmAndSend(activity, author, platform, feedId, publicRoomId)
                    callback?.onExitInvisible()
                }

                override fun onSkip() {
                    confirmAndSend(activity, author, platform, feedId, publicRoomId)
                }
            })
        }
    }

    fun applyBean(bean: ExternalGiftSequenceBean?) {
        if (bean == null) return
        parseTaskInfo(bean)
        // The view is reset before the new state is drawn, unlike the send-response path, which
        // keeps the view as it is.
        applyState(bean, false, true)
    }

    fun refreshViews() {
        view?.refresh()
    }

    /**
     * The author and feedId parameters shadow the fields, but scene still comes from the field. It
     * checks the in-progress flag again because the dialog paths reach this method after the check
     * in sendGift.
     */
    private fun postSend(activity: Activity?, bean: ExternalGiftSequenceBean, author: String?, platform: Int,
                         feedId: String?, publicRoomId: String?, showConfirmContent: Int) {
        if (sendInProgress.get()) return
        val listener = object : ModelRequestListener<ExternalGiftSequenceBean> {
            override fun onResponse(bean: ExternalGiftSequenceBean?) {
                sendInProgress.set(false)
                if (bean == null) {
                    onFailure(null, -1, "", null)
                    return
                }
                // Stored before the H5 notification so that a later addFreeNum can rebuild its
                // payload from this response.
                currentBean = bean
                try {
                    H5PluginExternalGiftSequenceManager.getInstance().notifyResult(JSBridgeUtil.buildResult(0, "", JSONObject(bean.data)))
                } catch (e: Exception) {
                }
                parseTaskInfo(bean)
                applyState(bean, false, false)
            }

            override fun onAsyncResponse(bean: ExternalGiftSequenceBean?) {
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: ExternalGiftSequenceBean?) {
                sendInProgress.set(false)
                // errno 2202 opens the balance dialog. Every other failure, including the -1 used
                // for a null body, shows msg, or the fallback string when msg is empty.
                if (errno == 2202) {
                    showNoEnoughBalanceDialog(activity)
                } else {
                    val errorMsg = if (TextUtils.isEmpty(msg)) StringUtils.getString(R.string.zw) else msg
                    ToastUtils.showToast(AppEnvLite.getContext(), errorMsg)
                }
            }
        }

        val configId = bean.configId
        val taskId = bean.taskId
        val version = bean.version
        val url = HttpUtils.appendParams(sendUrl, HashMap<String, String>().apply {
            put("f", "wuye_android")
        })
        val request = SecurityPostModelRequest<ExternalGiftSequenceBean>(url, listener).apply {
            addSecurityPostParameter("author", author)
            addSecurityPostParameter("uid", UserUtilsLite.getUid())
            addSecurityPostParameter("configId", configId)
            addSecurityPostParameter("taskId", taskId)
            addSecurityPostParameter("platform", platform)
            addSecurityPostParameter("showConfirmContent", showConfirmContent)
            addSecurityPostParameter("feedId", feedId)
            addSecurityPostParameter("publicRoomId", publicRoomId)
            addSecurityPostParameter("version", version)
            // Concatenates uid, author and the current time in milliseconds. Example: uid "42",
            // author "7" and time 1000 give "4271000".
            addSecurityPostParameter("dcsn", UserUtilsLite.getUid() + author + System.currentTimeMillis())
            addSecurityPostParameter("token", UserUtilsLite.getToken())
            addSecurityPostParameter("scene", scene)
        }
        sendTask = HttpClient.addRequest(request)
        sendInProgress.set(true)
    }

    /**
     * Does nothing if the activity is gone. Only the OK button acts, and it opens the payment
     * activity.
     */
    private fun showNoEnoughBalanceDialog(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val listener = object : CustomDialogNew.DismissListener() {
            override fun onCLickOk() {
                PaymentDialogActivity.launch(activity)
            }

            override fun onClickCancel() {
            }

            override fun Trigger(`object`: Any?) {
            }
        }
        val builder = TipDialogBuilder.from(activity)
        builder.setContent(StringUtils.getString(R.string.arh))
        builder.setPositiveText(StringUtils.getString(R.string.ari))
        builder.setNegativeText(StringUtils.getString(com.qihoo.qchatkit.R.string.tip_cancel))
        builder.setListener(listener)
        builder.build().show()
    }

    /**
     * type is the confirm dialog's choice: 1 and 2 come from confirm, and -1 from cancel. Any
     * other value, or a bean that is neither a group card nor another gift, is logged as
     * "unknown".
     */
    private fun reportConfirmChoice(bean: ExternalGiftSequenceBean, type: Int) {
        val eventName: String = when {
            bean.isGroupCard -> {
                when (type) {
                    1 -> "LovecardDialog_NolongerRemind"
                    2 -> "LovecardDialog_EveryTimeRemind"
                    -1 -> "LovecardDialog_Cancel"
                    else -> "unknown"
                }
            }
            bean.isOtherGift -> {
                when (type) {
                    1 -> "OtherGiftDialog_NolongerRemind"
                    2 -> "OtherGiftDialog_EveryTimeRemind"
                    -1 -> "OtherGiftDialog_Cancel"
                    else -> "unknown"
                }
            }
            else -> "unknown"
        }
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), eventName)
    }

    /**
     * Gift type is checked in order free, then group card, then other gift, so a bean flagged as
     * more than one is reported under the first match.
     */
    private fun reportGiftStatus(bean: ExternalGiftSequenceBean, isCooling: Boolean) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivingPage_OuterGift", HashMap<String, String>().apply {
            put("gifttype", when {
                bean.isFreeGift -> "freegift"
                bean.isGroupCard -> "lovecard"
                bean.isOtherGift -> "othergift"
                else -> "unknown"
            })
            put("freegiftstatus", if (isCooling) "cooling" else "transmissible")
        })
    }

    /**
     * Exposes the bound view through the interface type only.
     */
    val currentView: IExternalGiftSequenceView?
        get() = view

    val currentCallback: ExternalGiftSequenceCallback?
        get() = callback

    companion object {
        /**
         * Both endpoints are built once from HttpConstant.HOST when the companion object is
         * initialized.
         */
        private val sendUrl = "https://" + HttpConstant.HOST + "/j/OutlayGift/send"
        private val addFreeNumUrl = "https://" + HttpConstant.HOST + "/j/OutlayGift/addFreeNum"

        fun create(): ExternalGiftSequenceManager {
            return ExternalGiftSequenceManager()
        }
    }
}
