/*
 * Turns the outcome of a user report into a UserBean of type 9, tagged with the reported userId so
 * subscribers can match the result to the user.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class ReportUserListener(private val userId: String) : ModelRequestListener<BaseBean> {

    override fun onResponse(bean: BaseBean?) {

    }

    override fun onAsyncResponse(bean: BaseBean?) {

        // Success ignores the response body entirely, even when it is null.
        val event = UserBean(9)
        event.mUserId = userId
        EventBusManager.getInstance().getEventBus().post(event)
    }

    override fun onFailure(e: HttpError, errBno: Int, errMsg: String, data: BaseBean?) {

        UserNetHelper.handleTokenInvalid(errBno)

        // Only the failure event sets errno; no error message is attached.
        val event = UserBean(9)
        event.mUserId = userId
        event.errno = errBno
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
