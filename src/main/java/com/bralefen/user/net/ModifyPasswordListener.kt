/*
 * Handles the reply to a password change. On success it copies any new token and sign from the
 * response data into UserUtilsLite, marks the user as having a password and posts a UserBean of
 * type 19 with the response errno. On failure it runs the token-invalid check and posts type 19
 * with a mapped error message.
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

class ModifyPasswordListener : ModelRequestListener<BaseBean> {

    override fun onResponse(bean: BaseBean?) {

    }

    override fun onAsyncResponse(bean: BaseBean?) {

        if (bean == null) {
            return
        }

        // If the data is not valid JSON, the token update is skipped, but the password flag and
        // event below still run.
        try {

            val jsonObject = JSONObject(bean.data)
            if (jsonObject.has("token")) {
                UserUtilsLite.setToken(jsonObject.optString("token"))
            }

            if (jsonObject.has("sign")) {
                UserUtilsLite.setUsign(jsonObject.optString("sign"))
            }

        } catch (e: Exception) {

        }

        UserUtils.setHasPass(true)

        val event = UserBean(19)
        event.errno = bean.errno
        EventBusManager.getInstance().getEventBus().post(event)
    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {

        UserNetHelper.handleTokenInvalid(errno)

        val errmsg = UserNetHelper.getErrorMessage(errno, msg)
        val event = UserBean(19)
        event.errno = errno
        event.errmsg = errmsg
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
