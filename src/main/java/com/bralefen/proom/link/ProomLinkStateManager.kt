/*
 * Tracks one client's request to link with a room host's seat, moving between IDLE, APPLIED and
 * CONNECTED through server calls made via ProomNetUtils. A typical path is prepareLink or
 * refreshLinkPrepare, then applyLink, which stores the returned linkid, then connectLink with an
 * sn, which moves to CONNECTED. cancelLink, checkLinkStatus and the reset methods return to IDLE.
 * roomId and targetUid must be set before most server calls, because validateIds stops those calls
 * otherwise. Every change of linkState is copied into the linked flag of the LinkStateGetter
 * singleton, and results reach the UI through a single LinkStateListener plus toasts.
 */
package com.bralefen.proom.link

import android.text.TextUtils
import com.engine.logfile.LogManager
import com.bralefen.base.BaseApplication
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean
import com.bralefen.env.AppEnvLite
import com.bralefen.live.layout.bean.LiveMicLayoutBean
import com.bralefen.mytask.view.LinkStateGetter
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.virtuallive.manager.VirtualLiveModeStateManager
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

/**
 * roomId is only ever assigned from outside, so callers must set it before applying, checking or
 * preparing; targetUid can be set directly or through requestLink.
 */
class ProomLinkStateManager {

    /**
     * APPLIED is entered only from a successful applyLink response, and CONNECTED only from a
     * successful connectLink or from markConnected; every other transition goes to IDLE.
     */
    enum class LinkState {
        IDLE, APPLIED, CONNECTED
    }

    var roomId: String? = null
    var targetUid: String? = null
    /**
     * Set by a successful apply, or by prepareLink when the server reports an existing
     * application; reset, resetAll and a successful check clear it to an empty string rather than
     * null.
     */
    var linkId: String? = null
    private var linkState: LinkState = LinkState.IDLE
    private var stateListener: LinkStateListener? = null
    /**
     * While true, prepareLink returns true at once and refreshLinkPrepare does nothing.
     */
    private var linkPrepared: Boolean = false

    /**
     * These are in-flight guards: each is set just before its request and cleared first in both
     * callbacks, so a second call while that request is pending returns without sending a
     * duplicate.
     */
    private var applying = false
    private var checking = false
    private var connecting = false

    /**
     * On the failure paths where errno is 21000, onLinkLimitReached is called after the matching
     * failure callback.
     */
    interface LinkStateListener {
        fun onApplySuccess()
        fun onApplyFailed()
        fun onCheckFailed()
        fun onUnlinked()
        fun onConnectFailed()
        fun onConnected()
        fun onPrepared(bean: LinkPrepareBean)
        fun onPrepareFailed(errno: Int, msg: String)
        fun onLinkLimitReached()
    }

    /** The seat a link is asked for (the empty seat that was tapped). */
    var applyPos: String = ""

    /**
     * Asks the host of targetUid's room for a link on applyPos, in mode ("audio", "video" or "ar").
     * withCamera and showPrepare are what the asking screen offered; linkType (1 audio, 3 video)
     * is given by mode.
     */
    fun requestLink(targetUid: String, withCamera: Boolean, showPrepare: Boolean, mode: String,
                    forceShowReq: Boolean = false, linkType: Int = 3) {
        // Only targetUid and applyPos reach the request, and the apply is sent as neither
        // anonymous nor secret.
        this.targetUid = targetUid
        applyLink(applyPos, false, false, mode, forceShowReq)
    }

    fun setStateListener(listener: LinkStateListener) {
        this.stateListener = listener
    }

    /**
     * Returns true, after showing an error toast, when either id is null or empty, so callers
     * treat true as "stop".
     */
    private fun validateIds(): Boolean {
        if (TextUtils.isEmpty(targetUid) || TextUtils.isEmpty(roomId)) {
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_room_info_error)
            return true
        }
        return false
    }

    fun applyLink(applyPos: String, isAnonymous: Boolean, isSecret: Boolean,
                  mode: String, forceShowReq: Boolean = false,
                  expIndex: Int = -1) {
        // The in-flight guard is checked before the APPLIED check, so a repeated tap during a
        // pending request returns without a toast.
        if (applying) return
        if (linkState == LinkState.APPLIED) {
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_already_applied)
            return
        }
        if (validateIds()) return
        // The guard is set only after every check has passed, so an early return never leaves it
        // stuck.
        applying = true
        ProomNetUtils.linkApply(roomId, targetUid, applyPos, isAnonymous, isSecret, expIndex, mode, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {}
            // A transport or server failure always drops back to IDLE and shows the server's msg,
            // falling back to the generic failure string when msg is empty.
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                applying = false
                linkState = LinkState.IDLE
                LinkStateGetter.getInstance().setLinked(false)
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_apply_failed)
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), msg)
                }
                stateListener?.onApplyFailed()
                if (errno == 21000) {
                    stateListener?.onLinkLimitReached()
                }
                LivingLog.logInfo("proom-new", "linkApply failed, errno:$errno")
            }

            override fun onResponse(bean: BaseBean?) {
                applying = false
                var applySuccess = false
                // Success needs a non-null bean, non-empty data and errno 0. For example, errno
                // 21000 fails here, shows the generic toast, then fires onApplyFailed followed by
                // onLinkLimitReached.
                if (bean == null || TextUtils.isEmpty(bean.data) || bean?.errno != 0) {
                    linkState = LinkState.IDLE
                    LinkStateGetter.getInstance().setLinked(false)
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_apply_failed)
                    stateListener?.onApplyFailed()
                    if (bean != null && bean.errno == 21000) {
                        stateListener?.onLinkLimitReached()
                    }
                    return
                }
                // The data is parsed as JSON, and only a non-empty linkid counts as success.
                // Malformed JSON is swallowed, leaving applySuccess false so the failure branch
                // below runs.
                try {
                    val json = JSONObject(bean.data)
                    val newLinkId = json.optString("linkid")
                    if (!TextUtils.isEmpty(newLinkId)) {
                        linkId = newLinkId
                        linkState = LinkState.APPLIED
                        // The shared flag stays false while APPLIED, because only a successful
                        // connect sets it to true.
                        LinkStateGetter.getInstance().setLinked(false)
                        applySuccess = true
                    }
                } catch (_: Exception) {}
                if (applySuccess) {
                    // Exceptions thrown by the listener are swallowed so that the branch below
                    // still runs.
                    try {
                        stateListener?.onApplySuccess()
                    } catch (_: Exception) {}
                }
                if (!applySuccess) {
                    linkState = LinkState.IDLE
                    LinkStateGetter.getInstance().setLinked(false)
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_apply_failed)
                    stateListener?.onApplyFailed()
                    if (bean?.errno == 21000) {
                        stateListener?.onLinkLimitReached()
                    }
                } else if (forceShowReq) {
                    ToastUtils.showToast(BaseApplication.getContext(), "申请成功，请稍后...")
                }
            }
        })
    }

    /**
     * Returns true only when a check request was actually sent, which needs APPLIED plus the
     * conditions in checkLinkStatus.
     */
    fun ensureLinkStatus(): Boolean {
        if (linkState == LinkState.APPLIED) {
            return checkLinkStatus()
        }
        return false
    }

    fun isApplied(): Boolean = linkState == LinkState.APPLIED

    fun isConnected(): Boolean = linkState == LinkState.CONNECTED

    /**
     * The result says whether a request was sent, not what the link status is; the outcome arrives
     * through the listener.
     */
    fun checkLinkStatus(): Boolean {
        if (checking) return false
        if (validateIds()) return false
        if (TextUtils.isEmpty(linkId)) return false
        checking = true
        ProomNetUtils.linkCheck(roomId, linkId, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {}
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                checking = false
                stateListener?.onCheckFailed()
            }

            // Any errno-0 response is taken to mean the application has ended. onUnlinked runs
            // before the state is cleared, so during that call the listener still sees APPLIED and
            // the old linkId.
            override fun onResponse(bean: BaseBean?) {
                checking = false
                if (bean == null || bean.errno != 0) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_status_failed)
                    stateListener?.onCheckFailed()
                    return
                }
                stateListener?.onUnlinked()
                linkState = LinkState.IDLE
                LinkStateGetter.getInstance().setLinked(false)
                linkId = ""
            }
        })
        return true
    }

    /**
     * Needs a linkId from an earlier apply or prepare and a non-empty sn. If either is missing,
     * the method fails at once through onConnectFailed without setting connecting.
     */
    fun connectLink(sn: String?) {
        if (connecting) return
        if (TextUtils.isEmpty(linkId) || TextUtils.isEmpty(sn)) {
            LogManager.getInstance().i("proom-new", "linkConnect:linkId:$linkId:sn:$sn")
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_connect_param_error)
            stateListener?.onConnectFailed()
            return
        }
        LivingLog.logInfo("proom-new", "linkConnect start, linkId:" + linkId + ", sn:" + sn)
        connecting = true
        ProomNetUtils.linkConnect(roomId, linkId, sn, object : ModelRequestListener<LiveMicLayoutBean> {
            override fun onAsyncResponse(bean: LiveMicLayoutBean?) {}
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: LiveMicLayoutBean?) {
                connecting = false
                stateListener?.onConnectFailed()
                // This failure toast shows msg directly, with no fallback string.
                ToastUtils.showToast(AppEnvLite.getContext(), msg)
                if (errno == 21000) {
                    stateListener?.onLinkLimitReached()
                }
            }

            override fun onResponse(bean: LiveMicLayoutBean?) {
                connecting = false
                if (bean == null || bean.errno != 0) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_connect_failed)
                    stateListener?.onConnectFailed()
                    if (bean != null && bean.errno == 21000) {
                        stateListener?.onLinkLimitReached()
                    }
                    return
                }
                // Only here and in markConnected does the shared linked flag become true.
                linkState = LinkState.CONNECTED
                LinkStateGetter.getInstance().setLinked(true)
                stateListener?.onConnected()
            }
        })
    }

    /**
     * Nothing changes locally until the server confirms. On success the virtual live mode state is
     * reset and resetAll clears linkId, the state and linkPrepared; on failure only a toast is
     * shown.
     */
    fun cancelLink() {
        if (TextUtils.isEmpty(linkId)) return
        ProomNetUtils.linkCancel(roomId, linkId, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {}
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_cancel_failed)
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), msg)
                }
            }

            override fun onResponse(bean: BaseBean?) {
                if (bean == null || bean.errno != 0) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_cancel_failed)
                    return
                }
                VirtualLiveModeStateManager.resetState()
                resetAll()
            }
        })
    }

    /**
     * 预请求连线状态，结果通过回调返回
     */
    fun prepareLink(): Boolean {
        // Returns true when a request was sent or linkPrepared is already true, and false only
        // when validateIds stops it; the server's answer arrives through onPrepared or
        // onPrepareFailed.
        if (linkPrepared) return true
        if (validateIds()) return false
        ProomNetUtils.requestLinkPrepare(roomId, targetUid, object : ModelRequestListener<LinkPrepareBean> {
            override fun onAsyncResponse(bean: LinkPrepareBean?) {}
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: LinkPrepareBean?) {
                linkPrepared = false
                linkState = LinkState.IDLE
                LinkStateGetter.getInstance().setLinked(false)
                if (TextUtils.isEmpty(msg)) {
                    stateListener?.onPrepareFailed(errno, BaseApplication.getContext().getString(R.string.link_check_error))
                } else {
                    // msg was checked as non-empty just above, so the non-null assertion holds.
                    stateListener?.onPrepareFailed(errno, msg!!)
                }
            }

            override fun onResponse(bean: LinkPrepareBean?) {
                linkPrepared = false
                // Every rejected response reports -1 instead of the server's errno, together with
                // the generic check-error text.
                if (bean == null || TextUtils.isEmpty(bean.data) || bean.errno != 0) {
                    linkState = LinkState.IDLE
                    LinkStateGetter.getInstance().setLinked(false)
                    stateListener?.onPrepareFailed(-1, BaseApplication.getContext().getString(R.string.link_check_error))
                    return
                }
                // An existing application's linkid is adopted so that connectLink and cancelLink
                // can use it, but linkState is not moved to APPLIED. For example, applied=true
                // with an empty linkid keeps both the old linkId and the current state.
                if (bean.applied && !TextUtils.isEmpty(bean.linkid)) {
                    linkId = bean.linkid
                }
                if (!bean.applied) {
                    linkState = LinkState.IDLE
                    LinkStateGetter.getInstance().setLinked(false)
                }
                stateListener?.onPrepared(bean)
            }
        })
        return true
    }

    /**
     * Unlike resetAll, this leaves linkPrepared unchanged.
     */
    fun reset() {
        linkId = ""
        linkState = LinkState.IDLE
        LinkStateGetter.getInstance().setLinked(false)
    }

    /**
     * Sets CONNECTED without a server call or a linkId check, and leaves the connecting guard
     * untouched.
     */
    fun markConnected() {
        linkState = LinkState.CONNECTED
        LinkStateGetter.getInstance().setLinked(true)
    }

    fun resetAll() {
        linkId = ""
        linkState = LinkState.IDLE
        LinkStateGetter.getInstance().setLinked(false)
        linkPrepared = false
    }

    /**
     * Sends the same prepare request silently: no listener callback, no toast and no linkid
     * adoption. The state resets to IDLE only on failure, or when the server reports no
     * application and num is zero or less; for example, applied=false with num=2 leaves the state
     * as it was.
     */
    fun refreshLinkPrepare() {
        if (linkPrepared) return
        if (validateIds()) return
        ProomNetUtils.requestLinkPrepare(roomId, targetUid, object : ModelRequestListener<LinkPrepareBean> {
            override fun onAsyncResponse(bean: LinkPrepareBean?) {}
            override fun onFailure(error: HttpError, errno: Int, msg: String?, bean: LinkPrepareBean?) {
                linkPrepared = false
                linkState = LinkState.IDLE
                LinkStateGetter.getInstance().setLinked(false)
            }

            override fun onResponse(bean: LinkPrepareBean?) {
                linkPrepared = false
                if (bean == null || TextUtils.isEmpty(bean.data) || bean?.errno != 0) {
                    linkState = LinkState.IDLE
                    LinkStateGetter.getInstance().setLinked(false)
                    return
                }
                if (!bean.applied && bean.num <= 0) {
                    linkState = LinkState.IDLE
                    LinkStateGetter.getInstance().setLinked(false)
                }
            }
        })
    }
}
