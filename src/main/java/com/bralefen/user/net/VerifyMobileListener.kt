/*
 * Posts a UserBean built with 37 on the shared event bus for every finished verify-mobile request,
 * so listeners react through the bus. Success copies the server errno. Failure runs
 * handleTokenInvalid first, then adds errno and a readable message.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class VerifyMobileListener internal constructor() : ModelRequestListener<BaseBean> {
    /**
     * A null bean posts no event at all, so a subscriber waiting for this result gets nothing.
     */
    override fun onAsyncResponse(bean: BaseBean?) = bean?.let {
        val event = UserBean(37)
        event.errno = bean.errno
        EventBusManager.getInstance().getEventBus().post(event)
    } ?: Unit

    override fun onResponse(bean: BaseBean?) = Unit

    override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val msgError = UserNetHelper.getErrorMessage(errno, msg)
        val event = UserBean(37)
        event.errno = errno
        event.errmsg = msgError
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
