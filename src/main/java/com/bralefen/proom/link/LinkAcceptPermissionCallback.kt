/*
 * Handles the permission result when accepting a link. Either way it records the accepted link id
 * first. On grant the group accepts using the activity; on denial the state manager re-checks link
 * status instead.
 */
package com.bralefen.proom.link

import android.app.Activity
import com.bralefen.base.permission.PermissionManager
import com.bralefen.proom.msgbean.ProomAcceptBean

internal class LinkAcceptPermissionCallback(val activity: Activity, private val group: ProomLinkGroup, private val bean: ProomAcceptBean) : PermissionManager.PermissionRequstCallBack {
    override fun onSuccess() {
        group.linkStateManager.linkId = bean.link_id
        group.acceptLink(bean, activity)
    }

    override fun onFail() {
        group.linkStateManager.linkId = bean.link_id
        group.linkStateManager.checkLinkStatus()
    }
}
