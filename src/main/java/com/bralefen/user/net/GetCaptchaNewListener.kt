/*
 * Handles the reply to a captcha request. It posts a UserBean of type 16 with the server errno
 * and, when the data parses as JSON, the captcha string. A failure posts the same type with errno
 * and a mapped message, and a null reply posts nothing.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean
import org.json.JSONException
import org.json.JSONObject

class GetCaptchaNewListener : ModelRequestListener<BaseBean?> {
    override fun onAsyncResponse(baseBean: BaseBean?) {
        try {
            if (baseBean != null) {
                // Type 16 is the same type GetCaptchaListener posts, so a subscriber cannot tell
                // the two replies apart by type.
                val userBean = UserBean(16)
                userBean.errno = baseBean.errno
                // Data that is not valid JSON leaves the captcha unset, and the event is still posted.
                try {
                    val json = JSONObject(baseBean.data)
                    // A missing "captcha" key does not throw; optString returns its default
                    // instead of leaving captcha unset.
                    userBean.captcha = json.optString("captcha")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                EventBusManager.getInstance().bus.post(userBean)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onFailure(e: HttpError, errno: Int, errmsg: String, baseBean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val errorMessage = UserNetHelper.getErrorMessage(errno, errmsg)
        val userBean = UserBean(16)
        userBean.errno = errno
        userBean.errmsg = errorMessage
        EventBusManager.getInstance().bus.post(userBean)
    }

    override fun onResponse(bean: BaseBean?) {
    }
}
