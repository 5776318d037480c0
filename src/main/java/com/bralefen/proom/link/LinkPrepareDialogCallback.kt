/*
 * Runs after the permission request for starting a link. When granted, a target that is not
 * seated-linked, with a caller who is not room owner, goes straight to prepareLink. Otherwise it
 * first asks the server via requestLinkPrepare, whose LinkPrepareResponseCallback reads this
 * object's fields as its parent. On denial it closes the prepare dialog, but only if one was
 * requested.
 */
package com.bralefen.proom.link

import com.bralefen.base.permission.PermissionManager
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.proom.ProomStateUtils

internal class LinkPrepareDialogCallback(val group: ProomLinkGroup, val targetUid: String, val withCamera: Boolean, val withMic: Boolean, val showPrepare: Boolean, val forceStart: Boolean, val linkMode: String, val roomId: String) : PermissionManager.PermissionRequstCallBack {
    override fun onSuccess() {
        if (group.getActivity() == null) {
            return
        }
        // An already visible prepare dialog means the flow is in progress, so a second one is not
        // started.
        if (group.prepareDialog != null && group.prepareDialog?.isShowing == true) {
            return
        }
        var isLinked = false
        // A null data center or a target with no seat leaves isLinked false.
        val seatIndex = group.dataCenter?.getSeatIndex(targetUid)
        if (seatIndex != null) {
            isLinked = ProomStateUtils.isLinked(seatIndex)
        }
        if (!isLinked && !group.isRoomOwner) {
            group.prepareLink(withCamera, withMic, showPrepare, forceStart, targetUid, linkMode)
        } else {
            ProomNetUtils.requestLinkPrepare(group.linkStateManager.roomId, group.linkStateManager.targetUid, LinkPrepareResponseCallback(this, isLinked))
        }
    }

    override fun onFail() {
        if (showPrepare) {
            group.prepareDialog?.dismiss()
        }
    }
}
