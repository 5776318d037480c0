/*
 * Handles the server reply to the link-prepare request made by LinkPrepareDialogCallback, reading
 * that parent's group, target, flags, mode and room. An applied reply goes straight to
 * prepareLink. Otherwise, after a chain of guards, it opens a camera preview dialog whose buttons
 * send a link request through linkStateManager with the chosen mode and link type. Empty replies,
 * a lost activity and request failures all end in a toast.
 */
package com.bralefen.proom.link

import android.text.TextUtils
import com.bralefen.base.BaseApplication
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.dialog.PartyRoomCameraPreviewDialog
import com.bralefen.main.CameraPreviewCallback
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video.utils.VideoUtil
import com.ixvavan.kuaiya.R

internal class LinkPrepareResponseCallback(private val parent: LinkPrepareDialogCallback, private val isLinked: Boolean) : ModelRequestListener<LinkPrepareBean> {

    override fun onAsyncResponse(response: LinkPrepareBean?) {}

    override fun onResponse(response: LinkPrepareBean?) {
        // A null reply or a lost activity is routed to onFailure with code -1 and no message, so
        // the user sees the fallback toast.
        if (response == null || parent.group.getActivity() == null) {
            onFailure(null, -1, null, null)
            return
        }
        if (WatchesLiveFloatWindowHelper.isFloatWindowShowing()) {
            return
        }
        // An applied reply skips the preview dialog and starts preparation with the original
        // linkMode.
        if (response.applied) {
            parent.group.prepareLink(parent.withCamera, parent.withMic, parent.showPrepare, parent.forceStart, parent.targetUid, parent.linkMode)
            return
        }
        // A room owner who is already linking or applying gets no new dialog.
        if (parent.group.isRoomOwner && (parent.group.isLinking() || parent.group.isApplying())) {
            return
        }
        // A non-empty roomId must still match the state manager's room, so a reply that arrives
        // after switching rooms is dropped; an empty roomId skips the check.
        if (!TextUtils.isEmpty(parent.roomId)) {
            if (!TextUtils.equals(parent.group.linkStateManager.roomId, parent.roomId)) {
                return
            }
        }
        val group = parent.group
        if (group.isDestroyed) {
            return
        }
        // Only one preview dialog may exist; the dismiss listener below clears this field again.
        if (group.cameraPreviewDialog != null) {
            return
        }
        if (!PartyRoomCameraPreviewDialog.checkFilesReady()) {
            return
        }
        val listener = parent.group.getRoomInfoListener()
        // && binds tighter than ||, so linkMode "audio" alone gives type 1. Otherwise type 1 also
        // needs an audio room, an unlinked target, and a target other than "-1". For example, an
        // audio room with an unlinked target "-1" and mode "video" gives 2.
        val type = if (listener != null && listener.isAudioRoom() && !isLinked && !TextUtils.equals("-1", parent.targetUid) || TextUtils.equals("audio", parent.linkMode)) {
            1
        } else {
            2
        }
        val dialog = parent.group.createCameraPreviewDialog(parent.group.getActivity()!!, type)
        // Stopping the preview and clearing the field here lets a later reply pass the
        // single-dialog guard above.
        dialog.setOnDismissListener {
            parent.group.previewManager.stopPreview()
            parent.group.cameraPreviewDialog = null
        }
        dialog.setCallback(object : CameraPreviewCallback {
            override fun onStartLink(mode: String) {
                if (parent.group.getActivity() == null) {
                    return
                }
                dialog.dismiss()
                // Holders of link-invite without as-host send a request carrying withCamera.
                // As-host holders go to prepareLink with the chosen mode. Everyone else sends a
                // request with camera forced off and an extra true argument.
                if (PRoomPermission.hasLinkInvite(parent.group.getPermission()) && !PRoomPermission.hasAsHost(parent.group.getPermission())) {
                    if (TextUtils.isEmpty(parent.group.linkStateManager.targetUid)) {
                        return
                    }
                    if (!parent.group.checkCanLink()) {
                        return
                    }
                    // Non-owners who should bind first are shown the login dialog and no request
                    // is sent.
                    if (!parent.group.isRoomOwner && VideoUtil.shouldShowBindVideoLink()) {
                        VideoUtil.showSquareLoginDialog(parent.group.getActivity())
                        return
                    }
                    val stateManager = parent.group.linkStateManager
                    stateManager.requestLink(parent.targetUid, parent.withCamera, parent.showPrepare, mode)
                } else {
                    if (PRoomPermission.hasAsHost(parent.group.getPermission())) {
                        parent.group.prepareLink(parent.withCamera, parent.withMic, parent.showPrepare, parent.forceStart, parent.targetUid, mode)
                        return
                    }
                    if (!parent.group.isRoomOwner && VideoUtil.shouldShowBindVideoLink()) {
                        VideoUtil.showSquareLoginDialog(parent.group.getActivity()!!)
                        return
                    }
                    val stateManager = parent.group.linkStateManager
                    stateManager.requestLink(parent.targetUid, false, parent.showPrepare, mode, true)
                }
            }

            // The audio, video and AR buttons share the same guards and differ only in mode string
            // and linkType: audio uses 1, while video and ar both use 3.
            override fun onAudioLink() {
                if (parent.group.getActivity() == null) {
                    return
                }
                dialog.dismiss()
                if (TextUtils.isEmpty(parent.group.linkStateManager.targetUid)) {
                    return
                }
                if (!parent.group.checkCanLink()) {
                    return
                }
                val stateManager = parent.group.linkStateManager
                stateManager.requestLink(parent.targetUid, parent.withCamera, parent.showPrepare, "audio", linkType = 1)
            }

            override fun onVideoLink() {
                if (parent.group.getActivity() == null) {
                    return
                }
                dialog.dismiss()
                if (TextUtils.isEmpty(parent.group.linkStateManager.targetUid)) {
                    return
                }
                if (!parent.group.checkCanLink()) {
                    return
                }
                val stateManager = parent.group.linkStateManager
                stateManager.requestLink(parent.targetUid, parent.withCamera, parent.showPrepare, "video", linkType = 3)
            }

            override fun onArLink() {
                if (parent.group.getActivity() == null) {
                    return
                }
                dialog.dismiss()
                if (TextUtils.isEmpty(parent.group.linkStateManager.targetUid)) {
                    return
                }
                if (!parent.group.checkCanLink()) {
                    return
                }
                val stateManager = parent.group.linkStateManager
                stateManager.requestLink(parent.targetUid, parent.withCamera, parent.showPrepare, "ar", linkType = 3)
            }
        })
        dialog.show()
    }

    override fun onFailure(error: HttpError?, rspCode: Int, msg: String?, response: LinkPrepareBean?) {
        var strErr = msg
        // A null or empty message falls back to a string resource so the toast is never blank.
        if (TextUtils.isEmpty(strErr)) {
            strErr = StringUtils.getString(R.string.arq)
        }
        ToastUtils.showToast(BaseApplication.getContext(), strErr)
    }
}
