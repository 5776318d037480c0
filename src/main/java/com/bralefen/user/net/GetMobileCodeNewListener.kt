/*
 * Handles the reply to a mobile code request sent with a captcha. Success posts a UserBean of type
 * 30 with the server errno. A failure posts type 30 with errno, a mapped message and the captcha
 * given at construction.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class GetMobileCodeNewListener(private val captcha: String) : ModelRequestListener<BaseBean?> {

    override fun onAsyncResponse(baseBean: BaseBean?) {
        if (baseBean != null) {
            val userBean = UserBean(30)
            // The success event leaves captcha unset, unlike the failure event.
            userBean.errno = baseBean.errno
            EventBusManager.getInstance().bus.post(userBean)
        }
    }

    override fun onFailure(e: HttpError, errno: Int, errmsg: String, baseBean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val errorMessage = UserNetHelper.getErrorMessage(errno, errmsg)
        val userBean = UserBean(30)
        userBean.errno = errno
        userBean.errmsg = errorMessage
        // Only the failure event returns the captcha that was sent.
        userBean.captcha = captcha
        EventBusManager.getInstance().bus.post(userBean)
    }

    override fun onResponse(bean: BaseBean?) {
    }
}
