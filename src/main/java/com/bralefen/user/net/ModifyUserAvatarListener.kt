/*
 * Applies an avatar change locally once the server accepts it. The URLs come from the JSON text
 * given to the constructor, not from the response, and each of the four size keys that is present
 * is written to UserUtils. It then posts a UserBean of type 36 with the response errno. On failure
 * it posts type 36 with the server's raw message rather than one mapped through getErrorMessage.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean
import org.json.JSONException
import org.json.JSONObject

class ModifyUserAvatarListener(private val jsonText: String) : ModelRequestListener<BaseBean> {

    override fun onResponse(bean: BaseBean?) {

    }

    override fun onAsyncResponse(bean: BaseBean?) {

        // Only the JSONObject constructor can throw here; if jsonText is not valid JSON, no avatar
        // is stored and no event is posted.
        try {
            val jsonObject = JSONObject(jsonText)

            if (jsonObject.has("avatar")) {
                UserUtils.setAvatar(jsonObject.optString("avatar"))
            }

            if (jsonObject.has("avatar_m")) {
                UserUtils.setAvatarMedium(jsonObject.optString("avatar_m"))
            }

            if (jsonObject.has("avatar_l")) {
                UserUtils.setAvatarLarge(jsonObject.optString("avatar_l"))
            }

            if (jsonObject.has("avatar_o")) {
                UserUtils.setAvatarOriginal(jsonObject.optString("avatar_o"))
            }

            val event = UserBean(36)
            event.errno = bean!!.errno
            EventBusManager.getInstance().getEventBus().post(event)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {

        UserNetHelper.handleTokenInvalid(errno)

        val event = UserBean(36)
        event.errno = errno
        event.errmsg = msg
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
