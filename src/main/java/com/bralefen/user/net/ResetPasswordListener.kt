/*
 * Handles the reply to a password reset. On success it may replace the stored token and sign, then
 * marks the user as having a password and posts a UserBean of type 17 with the response errno. On
 * failure it runs the token-invalid check and posts type 17 with errno and a mapped message. The
 * type passed to the constructor decides whether credentials are refreshed.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

class ResetPasswordListener(private val type: Int) : ModelRequestListener<BaseBean> {

    override fun onResponse(bean: BaseBean?) {

    }

    override fun onAsyncResponse(bean: BaseBean?) {

        if (bean == null) {
            return
        }

        // Data that is not valid JSON is ignored, so the password flag and event below still run.
        try {

            // only type 2 reads a new token and sign from the response data
            if (type == 2) {
                val jsonObject = JSONObject(bean.data)
                if (jsonObject.has("token")) {
                    UserUtilsLite.setToken(jsonObject.optString("token"))
                }

                if (jsonObject.has("sign")) {
                    UserUtilsLite.setUsign(jsonObject.optString("sign"))
                }
            }

        } catch (e: Exception) {

        }

        UserUtils.setHasPass(true)

        val event = UserBean(17)
        event.errno = bean.errno
        EventBusManager.getInstance().getEventBus().post(event)
    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {

        UserNetHelper.handleTokenInvalid(errno)

        val errmsg = UserNetHelper.getErrorMessage(errno, msg)
        val event = UserBean(17)
        event.errno = errno
        event.errmsg = errmsg
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
