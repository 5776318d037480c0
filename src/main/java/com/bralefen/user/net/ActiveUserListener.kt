/*
 * Handles the server reply to a user activation request described by UserRequestActiveParams. A
 * non-null reply is saved through the user router and UserUtils, along with the new and newbie
 * flags, source, mbregion, mbcode and hasmb. A mobile login also records rid and the avatar in
 * LoginUserRecordManager. The code then reports the login, sets the nearby default tab and posts a
 * UserBean of type 1. A failure posts the same type with errno and a message from
 * UserNetHelper.getErrorMessage.
 */
package com.bralefen.user.net

import android.text.TextUtils
import com.bralefen.bean.AuchorMeBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.router.UserRouterWrapper
import com.bralefen.user.LoginUserRecordManager
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean

class ActiveUserListener(private val request: UserRequestActiveParams) : ModelRequestListener<AuchorMeBean?> {

    override fun onAsyncResponse(anchorBean: AuchorMeBean?) {
        if (anchorBean != null) {
            // With loginType 1, onAccountSwitch runs before saveUser stores the new account, and
            // the same condition is passed as the last argument of onUserLogin.
            if (request.loginType == 1) {
                UserRouterWrapper.getUserRouter()?.onAccountSwitch()
            }
            UserRouterWrapper.getUserRouter()?.saveUser(anchorBean)
            UserUtils.setNew(anchorBean.isnew)
            UserUtils.setNewbie(anchorBean.newbiew)
            UserUtils.setSource(request.source)
            // Empty values leave the stored region and code untouched.
            if (!TextUtils.isEmpty(request.mbregion)) {
                UserUtils.getInstance().setMbRegion(request.mbregion)
            }
            if (!TextUtils.isEmpty(request.mbcode)) {
                UserUtils.getInstance().setMbCode(request.mbcode)
            }
            if ("mobile" == request.source) {
                UserUtils.setPhoneNumber(request.rid)
                LoginUserRecordManager.getInstance().saveRecord(request.mbcode, request.rid,
                        anchorBean.avatar)
            }
            UserUtils.setHasMb(anchorBean.hasmb)
            UserRouterWrapper.getUserRouter()?.onUserLogin(anchorBean, request.source,
                    request.loginType == 1)
            UserNetHelper.setNearbyDefaultTab()
            val bean = UserBean(1)
            bean.anchorBean = anchorBean
            bean.errno = anchorBean.errno
            EventBusManager.getInstance().bus.post(bean)
        }
    }

    override fun onFailure(e: HttpError, errno: Int, errmsg: String, bean: AuchorMeBean?) {
        UserNetHelper.handleTokenInvalid(errno)
        val errorMessage = UserNetHelper.getErrorMessage(errno, errmsg)

        val userBean = UserBean(1)
        userBean.errno = errno
        userBean.errmsg = errorMessage
        // Only errno 1105 copies the response data onto the failure event; every other error
        // carries just errno and the message.
        if (errno == 1105) {
            userBean.data = bean?.data
        }
        EventBusManager.getInstance().bus.post(userBean)
    }

    override fun onResponse(bean: AuchorMeBean?) {
    }
}
