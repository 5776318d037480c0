/*
 * Shows a settings panel with two image toggles: one for refusing invites and one for rejecting
 * link PK. Each toggle's selected state mirrors a flag stored through UserUtils. initView first
 * shows the locally stored flags, then asks the server for both settings, and each reply can
 * overwrite its toggle. A click checks connectivity, flips the stored flag, updates the toggle and
 * sends the new value to the server. Both reply listeners hold the controller weakly and skip view
 * updates once the destroyed flag is set.
 */
package com.bralefen.pk.linkpk.view

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bralefen.link.LinkNetUtils
import com.bralefen.me.SettingActivity
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.pk.competition.views.PkDialogTopBar
import com.bralefen.pk.linkpk.LinkPkUtils
import com.bralefen.pk.linkpk.bean.PkRejectConfigBean
import com.bralefen.user.UserUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R
import com.prinono.zego.lianmaipk.view.LianmaiPkBaseViewController
import com.qihoo.utils.NetworkUtils
import java.lang.ref.WeakReference

/**
 * PK拒绝和邀请连线，邀请连麦通知设置
 */
class PkInteractInviteSettingView : LianmaiPkBaseViewController(), View.OnClickListener,
    PkDialogTopBar.DialogTopbarCallback {
    companion object {
        /**
         * Views stay null until initView runs, so a fresh instance has no bound toggles and sends
         * no queries.
         */
        fun newInstance(): PkInteractInviteSettingView {
            return PkInteractInviteSettingView()
        }
    }

    /**
     * PK拒绝连线状态监听器
     */
    private class RefuseInviteStatusListener(view: PkInteractInviteSettingView):
        SettingActivity.OnRefuseInviteStatusListener{
        /**
         * Held weakly so a pending request does not keep the controller reachable; get() returns
         * null once it is collected, and the callbacks then do nothing.
         */
        private var weakParent: WeakReference<PkInteractInviteSettingView>? = null
        init {
            weakParent = WeakReference(view)
        }
        /**
         * Puts the toggle back to the state the failure callback reports and shows a failure
         * toast, but only while the controller is alive and the view is bound.
         */
        override fun onSetFailed(isReject: Boolean) {
            weakParent?.get()?.let {
                if (!it.destroyed && it.refuseInviteView != null) {
                    it.refuseInviteView?.isSelected = isReject
                    ToastUtils.showText(it.getContext(), "设置失败")
                }
            }

        }

        /**
         * Used both for the initial query reply and for the result of a change, so whichever
         * arrives last decides the toggle.
         */
        override fun onStatusChanged(isReject: Boolean) {
            weakParent?.get()?.let {
                if (!it.destroyed && it.refuseInviteView != null) {
                    it.refuseInviteView?.isSelected = isReject
                }
            }
        }

    }
    private class RejectLinkPkStatusListener(view: PkInteractInviteSettingView):
        ModelRequestListener<PkRejectConfigBean>{
        private var weakParent: WeakReference<PkInteractInviteSettingView>? = null
        init {
            weakParent = WeakReference(view)
        }
        override fun onFailure(
            request: HttpError?,
            pkId: Int,
            errInfo: String?,
            rspError: PkRejectConfigBean?
        ) {
        }

        override fun onAsyncResponse(response: PkRejectConfigBean?) {
        }

        /**
         * A null bean or an empty reject_linkpk routes to onFailure, which is empty, so the toggle
         * keeps the locally stored state set in initView.
         */
        override fun onResponse(response: PkRejectConfigBean?) {
            weakParent?.run {
                val bean = response
                if (bean == null || TextUtils.isEmpty(bean.reject_linkpk)) {
                    onFailure(null, -1,  "", null )
                } else {
                    // Only the exact value "Y" selects the toggle; any other non-empty value, such
                    // as "N", clears it.
                    val rejectLinkPk = TextUtils.equals(bean.reject_linkpk, "Y" )

                    weakParent?.get()?.let {
                        if (!it.destroyed && it.rejectLinkPkView != null) {
                            it.rejectLinkPkView!!.setSelected(rejectLinkPk)
                        }
                    }
                }
            }
        }

    }
    private var topBar: PkDialogTopBar? = null
    private var refuseInviteView: ImageView? = null
    private var rejectLinkPkView: ImageView? = null
    // Set once the controller is released, so late request replies leave the views alone.
    private var destroyed = false
    /**
     * One listener instance per controller serves both the startup query and every later change
     * request.
     */
    private val refuseInviteListener = RefuseInviteStatusListener(this)
    private val rejectLinkPkListener = RejectLinkPkStatusListener(this)

    override fun onTopBarCloseClick() {
        dialogController?.onDismiss()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The link PK toggle checks connectivity with NetworkUtils; the refuse-invite branch
            // below uses HttpUtilsLite instead.
            R.id.dy8 -> {
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtils.showToast(getContext(), com.qihoo.qchat.R.string.network_disabled)
                    return
                }
                // The stored flag is flipped and the view updated before the server is told, so
                // the UI changes even if the submit later fails. For example, a stored false
                // becomes true and the toggle turns selected.
                val rejectLinkPk = !UserUtils.isRejectLinkPk()
                UserUtils.setRejectLinkPk(rejectLinkPk)
                rejectLinkPkView?.isSelected = rejectLinkPk
                SettingActivity.submitRejectLinkPk()
                // This toast is shown on every successful toggle, in both directions.
                ToastUtils.showToast(getContext(), R.string.bc3)
            }

            R.id.dy9 -> {
                if (!HttpUtilsLite.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(getContext(), com.qihoo.qchat.R.string.network_disabled)
                    return
                }
                // The flag is read from UserUtils rather than from the view, so the toggle cannot
                // drift from the stored value over repeated clicks.
                val isReject = !UserUtils.isRejectOrderPk()
                UserUtils.setRejectOrderPk(isReject)
                refuseInviteView?.isSelected = isReject
                // The toast appears only when refusing is turned on; turning it off shows nothing
                // here.
                if (isReject) {
                    ToastUtils.showToast(getContext(), R.string.b_y)
                }
                // 拒绝连线
                LinkNetUtils.setRefuseInviteStatus(isReject, refuseInviteListener)
            }
        }
    }

    override fun onLeftClick() {
    }

    override fun releaseViews() {
        // Set before the base release runs, so any reply that arrives later finds destroyed
        // already true.
        destroyed = true
        super.releaseViews()
    }

    override fun initView() {
        super.initView()
        topBar = findViewById(R.id.acz) as PkDialogTopBar
        topBar?.setCallback(this)
        topBar?.setCloseVisible(true)
        topBar?.setTitle(StringUtils.getString(R.string.aty))
        topBar?.setBackVisible(false)
        topBar?.setRightVisible(false)
        topBar?.setRuleVisible(false)

        // Views are bound before the queries below are sent, so a reply always finds its target
        // view.
        refuseInviteView = findViewById(R.id.dy9) as ImageView
        refuseInviteView?.setOnClickListener(this)
        rejectLinkPkView = findViewById(R.id.dy8) as ImageView
        rejectLinkPkView?.setOnClickListener(this)

        // Stored flags are shown immediately, and the server replies later overwrite them.
        refuseInviteView?.isSelected = UserUtils.isRejectOrderPk()
        rejectLinkPkView?.isSelected = UserUtils.isRejectLinkPk()

        LinkNetUtils.queryRefuseInviteStatus(refuseInviteListener)
        LinkPkUtils.queryRejectLinkPkConfig(rejectLinkPkListener)
    }
}
