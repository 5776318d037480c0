/*
 * Mirrors a profile edit into UserUtils once the request succeeds, reading the new values from the
 * JSON text supplied at construction rather than from the server's reply. Every key from nickname
 * to avatar_o is checked on its own, so a partial edit updates only the fields it names. Success
 * and failure both post a UserBean of type 6: success carries the response errno, failure the
 * errno plus the unmapped message.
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

class ModifyUserListener(private val jsonText: String) : ModelRequestListener<BaseBean> {

    override fun onResponse(bean: BaseBean?) {

    }

    override fun onAsyncResponse(bean: BaseBean?) {

        try {
            // If jsonText cannot be parsed, the catch below only prints the trace, so neither
            // local fields nor the event are updated.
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
     * msg goes to the event without getErrorMessage, so subscribers see the server's own text.
     */
    override fun onFailure(e: HttpError?, errno: Int, msg: String, bean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)

        val event = UserBean(6)
        event.errno = errno
        event.errmsg = msg
        EventBusManager.getInstance().getEventBus().post(event)
    }
}
