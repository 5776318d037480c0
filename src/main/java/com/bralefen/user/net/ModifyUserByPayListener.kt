/*
 * Copies a profile edit into local user storage after the server accepts it. The values come from
 * the JSON text passed to the constructor, not from the response. Each of ten keys, from nickname
 * through the four avatar sizes, is written to UserUtils only when present, so absent keys leave
 * the stored values as they were. A UserBean of type 6 is then posted with the response errno. On
 * failure the listener posts type 6 with the raw server message, after the token-invalid check.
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

class ModifyUserByPayListener(private val jsonText: String) : ModelRequestListener<BaseBean> {
    override fun onResponse(bean: BaseBean?) {

    }

    override fun onAsyncResponse(bean: BaseBean?) {

        // Parsing jsonText is the only step that throws JSONException; when it does, no field is
        // stored and the type 6 event is never posted.
        try {
            val jsonObject = JSONObject(jsonText)

            if (jsonObject.has("nickname")) {
                UserUtils.setNickname(jsonObject.optString("nickname"))
            }

            if (jsonObject.has("signature")) {
                UserUtils.setSignature(jsonObject.optString("signature"))
            }

            if (jsonObject.has("astro")) {
                UserUtils.setAstro(jsonObject.optString("astro"))
            }

            if (jsonObject.has("birthday")) {
                UserUtils.setBirthday(jsonObject.optString("birthday"))
            }

            if (jsonObject.has("location")) {
                UserUtils.setLocation(jsonObject.optString("location"))
            }

            if (jsonObject.has("gender")) {
                UserUtils.setGender(jsonObject.optString("gender"))
            }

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

            val event = UserBean(6)
            event.errno = bean!!.errno
            EventBusManager.getInstance().getEventBus().post(event)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * The HttpError argument is nullable here and is not read; only errno and msg reach the event.
     */
    override fun onFailure(e: HttpError?, errno: Int, msg: String, bean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)

        val event = UserBean(6)
        event.errno = errno
        event.errmsg = msg
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
