/*
 * Handles the server reply to a bind request for one account source. On success it saves the
 * returned user, the source, the mbregion and mbcode given at construction, and the hasmb flag. It
 * then reports the login to the user router and posts a UserBean of type 38 on the event bus. A
 * failure posts a UserBean of the same type 38 with errno and a message, so one subscriber
 * receives both outcomes.
 */
package com.bralefen.user.net

import android.text.TextUtils
import com.bralefen.bean.AuchorMeBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.router.UserRouterWrapper
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean
import com.bralefen.userhelper.R
import com.bralefen.utils.StringUtilsLite

class ActiveBindListener(private val source: String,
                         private val mbregion: String?,
                         private val mbcode: String?,
                         private val rid: String
) : ModelRequestListener<AuchorMeBean?> {

    override fun onAsyncResponse(anchorBean: AuchorMeBean?) {
        // A null response posts nothing, so subscribers waiting on type 38 receive no event at
        // all.
        if (anchorBean != null) {
            UserRouterWrapper.getUserRouter()?.saveUser(anchorBean)
            UserUtils.setSource(source)
            // An empty or null mbregion or mbcode leaves the stored value as it was instead of
            // clearing it.
            if (!TextUtils.isEmpty(mbregion)) {
                UserUtils.getInstance().setMbRegion(mbregion)
            }
            if (!TextUtils.isEmpty(mbcode)) {
                UserUtils.getInstance().setMbCode(mbcode)
            }
            // For a "mobile" bind the rid is stored as the phone number; every source updates
            // hasmb from the response.
            if ("mobile" == source) {
                UserUtils.setPhoneNumber(rid)
            }
            UserUtils.setHasMb(anchorBean.hasmb)
            // The false third argument separates a bind from the activation path, which passes its
            // loginType check there.
            UserRouterWrapper.getUserRouter()?.onUserLogin(anchorBean, source, false)
            val bean = UserBean(38)
            bean.anchorBean = anchorBean
            bean.errno = anchorBean.errno
            EventBusManager.getInstance().bus.post(bean)
        }
    }

    override fun onFailure(e: HttpError, errno: Int, errmsg: String, bean: AuchorMeBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val userBean = UserBean(38)
        // Only errno -1 is replaced by the network_request_failed_retry string; any other errno
        // passes the server errmsg through unchanged.
        val msg = if (errno == -1) {
            StringUtilsLite.getString(R.string.network_request_failed_retry)
        } else {
            errmsg
        }
        userBean.errno = errno
        userBean.errmsg = msg
        EventBusManager.getInstance().bus.post(userBean)
    }

    override fun onResponse(bean: AuchorMeBean?) {
    }
}
