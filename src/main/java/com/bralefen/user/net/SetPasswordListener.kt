/*
 * Reports the outcome of a set-password request by posting a UserBean on the shared event bus
 * instead of returning a value. A non-null asynchronous response marks the user as having a
 * password and forwards the server errno. On failure, errno first goes to handleTokenInvalid, then
 * errno and a readable message are posted.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class SetPasswordListener internal constructor() : ModelRequestListener<BaseBean> {
    /**
     * A null bean posts nothing, and `?: Unit` keeps the return type Unit. For any non-null bean
     * the flag is set, whatever its errno.
     */
    override fun onAsyncResponse(bean: BaseBean?) = bean?.let {
        UserUtils.setHasPass(true)
        val event = UserBean(18)
        event.errno = bean.errno
        EventBusManager.getInstance().getEventBus().post(event)
    } ?: Unit

    override fun onResponse(bean: BaseBean?) = Unit

    override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val msgError = UserNetHelper.getErrorMessage(errno, msg)
        // This uses the same argument, 18, as the success path, so subscribers see one event kind
        // and must tell the outcome apart by errno and errmsg.
        val event = UserBean(18)
        event.errno = errno
        event.errmsg = msgError
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
