/*
 * Handles the reply to a change-mobile request. A non-null reply stores the mbregion and mbcode
 * given at construction and posts a UserBean of type 23 with the server errno. A failure posts
 * type 23 with errno and a mapped message.
 */
package com.bralefen.user.net

import android.text.TextUtils
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class ChangeMobileListener(private val mbregion: String, private val mbcode: String
) : ModelRequestListener<BaseBean?> {

    override fun onAsyncResponse(baseBean: BaseBean?) {
        if (baseBean != null) {
            val userBean = UserBean(23)
            userBean.errno = baseBean.errno
            // The new region and code are stored whatever errno the reply carries, and an empty
            // value leaves the stored one as it was.
            if (!TextUtils.isEmpty(mbregion)) {
                UserUtils.getInstance().setMbRegion(mbregion)
            }
            if (!TextUtils.isEmpty(mbcode)) {
                UserUtils.getInstance().setMbCode(mbcode)
            }
            EventBusManager.getInstance().bus.post(userBean)
        }
    }

    override fun onFailure(e: HttpError, errno: Int, errmsg: String, bean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val errorMessage = UserNetHelper.getErrorMessage(errno, errmsg)
        val userBean = UserBean(23)
        userBean.errno = errno
        userBean.errmsg = errorMessage
        EventBusManager.getInstance().bus.post(userBean)
    }

    override fun onResponse(bean: BaseBean?) {
    }
}
