/*
 * Turns a settings request result into a UserBean built with 7 and posted on the shared event bus.
 * Success posts it with nothing copied from the bean, even when the bean is null. Failure runs
 * handleTokenInvalid, then posts errno without a message.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class SettingsListener internal constructor() : ModelRequestListener<BaseBean> {
    override fun onAsyncResponse(bean: BaseBean?) {
        val event = UserBean(7)
        EventBusManager.getInstance().getEventBus().post(event)
    }

    override fun onResponse(bean: BaseBean?) = Unit

    override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val event = UserBean(7)
        event.errno = errno
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
