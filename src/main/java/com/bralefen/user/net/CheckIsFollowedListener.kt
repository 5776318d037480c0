/*
 * Parses a follow-status reply for one userId and posts a UserBean of type 33. The event holds the
 * userId and an AuchorMeBean whose followed flag carries the result. A failure posts type 33 with
 * the raw errno and errmsg.
 */
package com.bralefen.user.net

import com.bralefen.bean.AuchorMeBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

class CheckIsFollowedListener(val userId: String) : ModelRequestListener<BaseBean?> {

    override fun onAsyncResponse(baseBean: BaseBean?) {
        // The flag stays false when the data does not parse, or when "users" or the userId entry
        // is missing: getJSONObject and getBoolean throw then, and the catch keeps the default.
        var isFollowed = false
        try {
            val data = baseBean?.data
            val obj = JSONObject(data)
            val users = obj?.getJSONObject("users")
            isFollowed = users?.getBoolean(userId) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val bean = UserBean(33)
        val anchor = AuchorMeBean()
        bean.mUserId = userId
        anchor.followed = isFollowed
        bean.anchorBean = anchor
        EventBusManager.getInstance().bus.post(bean)
    }

    override fun onFailure(e: HttpError?, errno: Int, errmsg: String?, baseBean: BaseBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val bean = UserBean(33)
        bean.mUserId = userId
        bean.errno = errno
        // Unlike most listeners here, errmsg is posted as received and not passed through
        // UserNetHelper.getErrorMessage.
        bean.errmsg = errmsg
        EventBusManager.getInstance().bus.post(bean)
    }

    override fun onResponse(bean: BaseBean?) {
    }
}
