/*
 * Handles the reply to a mobile registration the same way a login is handled. It saves the user,
 * sets local flags, records the number and avatar for later reuse, stores the region and code,
 * tells the user router and posts a UserBean of type 14. Unlike the login path, it does not call
 * setHasPass. On failure it posts type 14 with a mapped message, and attaches response data only
 * for errno 1105.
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

class RegisterResponseListener(private val registerParams: UserRequestRegisterParams) : ModelRequestListener<AuchorMeBean> {

    override fun onAsyncResponse(anchorBean: AuchorMeBean?) {

        // A null body returns early, so no type 14 event is posted.
        if (anchorBean == null) {
            return
        }

        // A registerType of 1 clears the previous user and is passed to onUserLogin as true.
        if (registerParams.registerType == 1) {
            UserRouterWrapper.getUserRouter()?.onAccountSwitch()
        }

        UserRouterWrapper.getUserRouter()?.saveUser(anchorBean)

        UserUtils.setNew(anchorBean.isnew)
        UserUtils.setNewbie(anchorBean.newbiew)

        UserUtils.setSource("mobile")
        UserUtils.setPhoneNumber(registerParams.mobile)
        LoginUserRecordManager.getInstance().saveRecord(registerParams.mbcode, registerParams.mobile, anchorBean.avatar)

        UserUtils.setHasMb(true)
        // Region and code are written only when non-empty, so an empty parameter keeps whatever
        // UserUtils already holds.
        if (!TextUtils.isEmpty(registerParams.mbregion)) {
            UserUtils.getInstance().mbRegion = registerParams.mbregion
        }
        if (!TextUtils.isEmpty(registerParams.mbcode)) {
            UserUtils.getInstance().mbCode = registerParams.mbcode
        }

        UserRouterWrapper.getUserRouter()?.onUserLogin(anchorBean, "mobile", registerParams.registerType == 1)

        val bean = UserBean(14)
        bean.anchorBean = anchorBean
        bean.errno = anchorBean.errno
        EventBusManager.getInstance().getEventBus().post(bean)
    }

    override fun onResponse(anchorBean: AuchorMeBean?) {

    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, anchorBean: AuchorMeBean?) {

        UserNetHelper.handleTokenInvalid(errno)

        val errmsg = UserNetHelper.getErrorMessage(errno, msg)

        val bean = UserBean(14)
        bean.errno = errno
        bean.errmsg = errmsg
        if (errno == 1105) {
            bean.data = anchorBean?.data
        }
        EventBusManager.getInstance().getEventBus().post(bean)
    }
}
