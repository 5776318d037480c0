/*
 * Handles the reply to a mobile code request. A non-null reply posts a UserBean of type 5 with the
 * server errno, and a failure posts type 5 with errno and a message from
 * UserNetHelper.getErrorMessage. No user state is stored.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class GetMobileCodeListener : ModelRequestListener<BaseBean?> {

    override fun onAsyncResponse(baseBean: BaseBean?) {
        if (baseBean != null) {
            val userBean = UserBean(5)
            // The event holds errno alone, and no data from the reply is passed on.
            userBean.errno = baseBean.errno
            EventBusManager.getInstance().bus.post(userBean)
        }
    }

    override fun onFailure(e: HttpError, errno: Int, errmsg: String, bean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val errorMessage = UserNetHelper.getErrorMessage(errno, errmsg)
        val userBean = UserBean(5)
        userBean.errno = errno
        userBean.errmsg = errorMessage
        EventBusManager.getInstance().bus.post(userBean)
    }

    override fun onResponse(bean: BaseBean?) {
    }
}
