/*
 * Handles the reply to an unfollow request for userId. Success marks the user as not followed
 * through the user router and posts a UserBean of type 4. A failure posts type 4 with errno and a
 * mapped message.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.router.UserRouterWrapper
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class FollowCancelListener(private val userId: String) : ModelRequestListener<BaseBean?> {

    override fun onAsyncResponse(baseBean: BaseBean?) {
        // This success path also runs for a null reply, and it reads no errno from the reply.
        val bean = UserBean(4)
        bean.mUserId = userId
        UserRouterWrapper.getUserRouter()?.setFollow(userId, false)
        EventBusManager.getInstance().bus.post(bean)
    }

    override fun onFailure(e: HttpError, errno: Int, errmsg: String, bean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val errorMessage = UserNetHelper.getErrorMessage(errno, errmsg)
        val userBean = UserBean(4)
        userBean.mUserId = userId
        userBean.errno = errno
        userBean.errmsg = errorMessage
        EventBusManager.getInstance().bus.post(userBean)
    }

    override fun onResponse(bean: BaseBean?) {
    }
}
