/*
 * Turns the outcome of a feed report into a UserBean of type 10, tagged with the reported relateId
 * so subscribers can tell which item the result belongs to.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class ReportFeedListener(private val relateId: String) : ModelRequestListener<BaseBean> {

    override fun onResponse(bean: BaseBean?) {

    }

    /**
     * The response body is not read, so a null bean still posts the event.
     */
    override fun onAsyncResponse(bean: BaseBean?) {

        val event = UserBean(10)
        event.mRelateId = relateId
        EventBusManager.getInstance().getEventBus().post(event)
    }

    override fun onFailure(e: HttpError, errBno: Int, errMsg: String, data: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errBno)

        // Only the failure event sets errno; neither path attaches a message.
        val event = UserBean(10)
        event.mRelateId = relateId
        event.errno = errBno
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
