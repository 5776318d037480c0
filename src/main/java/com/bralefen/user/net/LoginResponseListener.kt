/*
 * Handles the reply to a mobile login. A successful asynchronous response stores the returned
 * user, sets several local user flags, records the login for later reuse, tells the user router
 * and posts a UserBean of type 15 on the shared event bus. A failure runs the token-invalid check,
 * maps the error to a message and posts the same type, so subscribers get type 15 from both paths.
 * onResponse does nothing.
 */
package com.bralefen.user.net

import com.bralefen.bean.AuchorMeBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.router.UserRouterWrapper
import com.bralefen.user.LoginUserRecordManager
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean

class LoginResponseListener(private val loginParams: UserRequestLoginParams) : ModelRequestListener<AuchorMeBean> {

    override fun onAsyncResponse(anchorBean: AuchorMeBean?) {

        // A null body ends the call here, so no type 15 event is posted for it.
        if (anchorBean == null) {
            return
        }

        // A loginType of 1 both clears the previous user here and is passed to onUserLogin as
        // true below.
        if (loginParams.loginType == 1) {
            UserRouterWrapper.getUserRouter()?.onAccountSwitch()
        }

        UserRouterWrapper.getUserRouter()?.saveUser(anchorBean)

        UserUtils.setNew(anchorBean.isnew)
        UserUtils.setNewbie(anchorBean.newbiew)
        UserUtils.setHasPass(true)
        UserUtils.setSource("mobile")
        UserUtils.setPhoneNumber(loginParams.mobile)
        LoginUserRecordManager.getInstance().saveRecord(loginParams.mbcode, loginParams.mobile, anchorBean.avatar)

        UserUtils.setHasMb(true)
        UserNetHelper.setNearbyDefaultTab()

        UserRouterWrapper.getUserRouter()?.onUserLogin(anchorBean, "mobile", loginParams.loginType == 1)

        val bean = UserBean(15)
        bean.anchorBean = anchorBean
        bean.errno = anchorBean.errno

        EventBusManager.getInstance().getEventBus().post(bean)
    }

    override fun onResponse(anchorBean: AuchorMeBean?) {

    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, anchorBean: AuchorMeBean?) {

        UserNetHelper.handleTokenInvalid(errno)

        val errmsg = UserNetHelper.getErrorMessage(errno, msg)

        val bean = UserBean(15)
        bean.errno = errno
        bean.errmsg = errmsg
        // Only for errno 1105 is the response data copied onto the event; every other error
        // carries just errno and errmsg.
        if (errno == 1105) {
            bean.data = anchorBean?.data
        }
        EventBusManager.getInstance().getEventBus().post(bean)
    }
}
