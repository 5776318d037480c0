package com.bralefen.user.net

import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.bean.AuchorMeBean
import com.bralefen.blacklist.BlackManager
import com.bralefen.env.AppEnvLite
import com.bralefen.location.Location
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.router.UserRouterWrapper
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.userhelper.R
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean
import org.json.JSONException
import org.json.JSONObject

public class UserNetHelper {
    companion object {
        // simple name of the companion object class
        val simpleName: String = UserNetHelper.javaClass.simpleName

        @JvmStatic
        fun reportUserBasic(
            uid: String?,
            from: String?,
            invitedId: String?,
            rid: String?,
            sourceAction: ModelRequestListener<*>?
        ): HttpTask? {
            // Delegates with types set to null, so no "type" field is sent.
            return UserNetHelper.reportUser(uid, from, invitedId, rid, null, sourceAction)
        }

        /**
         * 举报用户。
         */
        @JvmStatic
        fun reportUser(
                uid: String?,
                from: String?,
                invitedId: String?,
                rid: String?,
                types: String?,
                sourceAction: ModelRequestListener<*>?
        ): HttpTask? {
            // The default listener only reacts to a failure, by checking for an expired token;
            // success is ignored.
            val temp = sourceAction ?: object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: BaseBean?) {}
            }
            val request = ModelRequest(1, HttpConstant.Login.REPORT_USER, temp as ModelRequestListener<BaseBean>)
            // uid and reason are always added, even when null, while from, invitedid and type are
            // dropped when null or empty.
            request.addPostParameter("uid", uid)
            if (!TextUtils.isEmpty(from)) {
                request.addPostParameter("from", from)
            }
            if (!TextUtils.isEmpty(invitedId)) {
                request.addPostParameter("invitedid", invitedId)
            }
            if (!TextUtils.isEmpty(types)) {
                request.addPostParameter("type", types)
            }
            request.addPostParameter("reason", rid)
            return HttpClient.addRequest(request)
        }

        /**
         * 重设密码
         */
        @JvmStatic
        fun resetPassword(
                mobile: String,
                password: String,
                code: String,
                weak: String,
                mbregion: String,
                mbcode: String,
                provision_version: Int,
                listener: ModelRequestListener<BaseBean>?
        ): HttpTask? {
            // Without a caller listener, this package's listener for the request posts its outcome
            // as a UserBean event, which the sign-in and account screens subscribe to.
            val temp = listener ?: ResetPasswordListener(provision_version)
            val nr = ModelRequest(1, HttpConstant.Login.RESET_PASSWORD, temp)
            nr.addPostParameter("mobile", mobile)
            nr.addPostParameter("password", password)
            nr.addPostParameter("code", code)
            nr.addPostParameter("weak", weak)
            // The region fields are optional and left out when empty; mobile, password, code and
            // weak are always sent.
            if (!TextUtils.isEmpty(mbregion)) {
                nr.addPostParameter("mbregion", mbregion)
            }
            if (!TextUtils.isEmpty(mbcode)) {
                nr.addPostParameter("mbcode", mbcode)
            }
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun setNearbyDefaultTab() {
            val jsonRequestListener = object : JsonRequestListener {
                fun onAsyncResponse(response: JSONObject?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String?, response: JSONObject?) {}

                override fun onResponse(response: JSONObject?) {}
            }
            // The listener ignores every outcome and the task is not returned, so this request
            // cannot be observed or cancelled.
            val tr = JsonRequest(0, HttpConstant.Nearby.DEFAULT_TAB, jsonRequestListener)
            HttpClient.addRequest(tr)
        }

        /**
         * 设置新密码
         */
        @JvmStatic
        fun setPassword(
                password: String,
                weak: String,
                listener: ModelRequestListener<BaseBean>?
        ): HttpTask? {
            val temp = listener ?: SetPasswordListener()
            val nr = ModelRequest(1, HttpConstant.Login.SET_PASSWORD, temp)
            nr.addPostParameter("password", password)
            nr.addPostParameter("weak", weak)
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun uploadSettings(map: Map<String, String>?, listener: ModelRequestListener<BaseBean>?): HttpTask? {
            val temp = listener ?: object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: BaseBean?) {}
            }
            // A null or empty map returns null before any request is built, so the default
            // listener built above is unused in that case.
            if (map == null || map.entries.size == 0) {
                return null
            }
            val conf = JSONObject()
            val entries = map.entries
            for (item in entries) {
                val k = item.key
                val v = item.value
                // One failing put stops the whole upload and returns null; a partially built
                // profile is never sent.
                try {
                    conf.put(k, v)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }

            }
            val nr = ModelRequest(1, HttpConstant.Login.SETTINGS, temp)
            // All entries travel as one JSON string under "profiles". Because the source is a Map,
            // each key appears only once.
            nr.addPostParameter("profiles", conf.toString())
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun saveSettings(maps: Map<String, String>) {
            // The HttpTask is dropped and only the default listener handles failure, so callers
            // cannot cancel or observe this upload.
            uploadSettings(maps, null)
        }

        /**
         * 短信验证码
         */
        @JvmStatic
        fun verifyMobile(
                mobile: String,
                type: String,
                code: String,
                listener: ModelRequestListener<BaseBean>?
        ): HttpTask? {
            val temp = listener ?: object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: BaseBean?) {}
            }
            val nr = ModelRequest(1, HttpConstant.Login.VERIFY_MOBILE, temp)
            nr.addPostParameter("mobile", mobile)
            nr.addPostParameter("type", type)
            nr.addPostParameter("code", code)
            return HttpClient.addRequest(nr)
        }

        /** activeUser under the name the main page uses. */
        @JvmStatic
        fun requestActive(request: UserRequestActiveParams?, listener: ModelRequestListener<*>?): HttpTask? {
            return activeUser(request, listener)
        }

        /**
         * 激活、注册、登录
         */
        @JvmStatic
        fun activeUser(request: UserRequestActiveParams?, listener: ModelRequestListener<*>?): HttpTask? {
            // A null request returns null without queuing anything, so the listener is never
            // called.
            if (request == null) {
                return null
            }
            val temp = listener ?: ActiveUserListener(request)
            val nr = ModelRequest(1, HttpConstant.Login.ACTIVE, temp as ModelRequestListener<BaseBean>)
            nr.addPostParameter("rid", request.rid)
            nr.addPostParameter("source", request.source)
            nr.addPostParameter("code", request.code)
            // The agreement version is read from preferences at call time, not passed in, so it
            // reflects whatever is stored when the request is built.
            nr.addPostParameter("agreement_version", PreferenceManagerLite.getAgreementVersion().toString() + "")
            if (!TextUtils.isEmpty(request.touristNickName)) {
                nr.addPostParameter("rand_nickname", request.touristNickName)
            }
            if (!TextUtils.isEmpty(request.liveUserId)) {
                nr.addPostParameter("author_id", request.liveUserId)
            }
            if (!TextUtils.isEmpty(request.mbregion)) {
                nr.addPostParameter("mbregion", request.mbregion)
            }
            if (!TextUtils.isEmpty(request.mbcode)) {
                nr.addPostParameter("mbcode", request.mbcode)
            }
            // Coordinates are sampled when the request is built, as strings from Location;
            // whatever Location holds at that moment is sent.
            nr.addPostParameter("lng", Location.getLongitude().toString() + "")
            nr.addPostParameter("lat", Location.getLatitude().toString() + "")
            val loginType = request.loginType
            // loginType 1 maps to "bind" and 3 to "switch"; any other value sends no login_type
            // and no ori_token.
            if (loginType == 1) {
                nr.addPostParameter("login_type", "bind")
                // ori_token is added only when a token is present, so a "bind" or "switch" request
                // can go out without it.
                if (!TextUtils.isEmpty(UserUtilsLite.getToken())) {
                    nr.addPostParameter("ori_token", UserUtilsLite.getToken())
                }
            } else if (loginType == 3) {
                nr.addPostParameter("login_type", "switch")
                if (!TextUtils.isEmpty(UserUtilsLite.getToken())) {
                    nr.addPostParameter("ori_token", UserUtilsLite.getToken())
                }
            }
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun activeBind(
                uid: String,
                source: String,
                code: String,
                bindmobile: String,
                bindcode: String,
                mbregion: String,
                mbcode: String,
                listener: ModelRequestListener<AuchorMeBean>?
        ): HttpTask? {
            val temp = listener ?: object : ModelRequestListener<AuchorMeBean> {
                override fun onAsyncResponse(bean: AuchorMeBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: AuchorMeBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: AuchorMeBean?) {}
            }
            val nr = ModelRequest(1, HttpConstant.Login.ACTIVE_BIND, temp)
            // uid is sent under the key "rid", matching activeUser's field.
            nr.addPostParameter("rid", uid)
            nr.addPostParameter("source", source)
            nr.addPostParameter("code", code)
            nr.addPostParameter("bindmobile", bindmobile)
            nr.addPostParameter("bindcode", bindcode)
            if (!TextUtils.isEmpty(mbregion)) {
                nr.addPostParameter("mbregion", mbregion)
            }
            if (!TextUtils.isEmpty(mbcode)) {
                nr.addPostParameter("mbcode", mbcode)
            }
            nr.addPostParameter("lng", Location.getLongitude().toString() + "")
            nr.addPostParameter("lat", Location.getLatitude().toString() + "")
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun changeMobile(
                mobile: String,
                code: String,
                mbregion: String,
                mbcode: String,
                listener: ModelRequestListener<*>?
        ): HttpTask? {
            val temp = listener ?: ChangeMobileListener(mbregion, mbcode)
            val nr = ModelRequest(1, HttpConstant.Login.CHANGE_MOBILE, temp as ModelRequestListener<BaseBean>)
            nr.addPostParameter("mobile", mobile)
            nr.addPostParameter("code", code)
            if (!TextUtils.isEmpty(mbregion)) {
                nr.addPostParameter("mbregion", mbregion)
            }
            if (!TextUtils.isEmpty(mbcode)) {
                nr.addPostParameter("mbcode", mbcode)
            }
            return HttpClient.addRequest(nr)
        }

        /**
         * 批量判断是否关注
         */
        @JvmStatic
        fun checkIsFollowed(
            fids: String?,
            listener: ModelRequestListener<BaseBean>?
        ): HttpTask? {
            val temp = listener ?: object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: BaseBean?) {}
            }
            // This request uses the constructor without the leading 1 and sends fids as a GET
            // parameter, unlike the POST calls in the rest of this file.
            val nr = ModelRequest(HttpConstant.USER.IS_FOLLOWED, temp)
            nr.addGetParameter("fids", fids)
            return HttpClient.addRequest(nr)
        }

        /**
         * 批量判断是否是好友
         */
        @JvmStatic
        fun checkIsFriend(
            fids: String?,
            isFriendListener: IsFriendListener
        ) {
            // With null or empty fids the listener is never called, so a caller waiting on
            // onFriendChecked gets no answer at all.
            if (fids.isNullOrEmpty()) {
                return
            }
            val requestListener = object : JsonRequestListener {
                fun onAsyncResponse(response: JSONObject?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, response: JSONObject?) {
                    isFriendListener.onFriendChecked(false)
                }

                override fun onResponse(response: JSONObject?) {
                    // The result is read from data[fids], using the whole fids string as the key.
                    // A missing key, a missing data object or a null response all count as false,
                    // the same as a network failure.
                    isFriendListener.onFriendChecked(response?.optJSONObject("data")?.optBoolean(fids) == true)
                }
            }
            // fids goes as a GET parameter here too.
            val rs = JsonRequest(HttpConstant.USER.IS_FRIEND, requestListener)
            rs.addGetParameter("fids", fids)
            HttpClient.addRequest(rs)
        }

        /**
         * 当token失效时，需要调用此方法
         */
        @JvmStatic
        fun handleTokenInvalid(errno: Int) {
            // Only errno 1104 has any effect; every other code, including 0 and -1, returns
            // without touching state.
            if (errno == 1104) {
                // token 失效，需要重新登录
                if (UserUtilsLite.hasToken()) {
                    UserBean.needAuth = true
                    UserBean.tokenFail = true
                    // The router may be absent; in that case the flags are still set but no
                    // further handling runs.
                    UserRouterWrapper.getUserRouter()?.fetchUser(errno)
                }
            }
        }

        @JvmStatic
        fun unfollow(uid: String) {
            followCancel(uid, null)
        }

        // 取消关注，
        @JvmStatic
        fun followCancel(uid: String, listener: ModelRequestListener<*>?): HttpTask? {
            // The statistics event is sent before the request, whatever the outcome.
            EventAgentWrapper.onFocuseCancelEvent(AppEnvLite.getContext(), uid)
            val temp = listener ?: object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: BaseBean?) {}
            }
            val nr = ModelRequest(1, HttpConstant.Login.FOLLOW_CANCEL, temp as ModelRequestListener<BaseBean>)
            nr.addPostParameter("uid", uid)
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun follow(uid: String, liveid: String?, from: String, listener: ModelRequestListener<*>?): HttpTask? {
            // The statistics event fires before the request is queued, so it is counted even when
            // the request later fails.
            EventAgentWrapper.onFocuseEvent(AppEnvLite.getContext(), uid, liveid)
            // When a caller passes its own listener, FollowCallback is not used, so no UserBean(3)
            // event is posted and the router's follow state is not updated by this method.
            val temp = listener ?: FollowCallback(uid)
            val nr = ModelRequest(1, HttpConstant.Login.FOLLOW, temp as ModelRequestListener<BaseBean>)
            nr.addPostParameter("uid", uid)
            if (!TextUtils.isEmpty(from)) {
                nr.addPostParameter("from", from)
            }
            // A liveid of "0" is treated like an empty one and not sent, so "0" never reaches the
            // server as a live id.
            if (!TextUtils.isEmpty(liveid) && !TextUtils.equals(liveid, "0")) {
                nr.addPostParameter("liveid", liveid)
            }
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun followUser(uid: String, liveid: String?) {
            followIfNotBlocked(uid, liveid, "")
        }

        /** followUser under the two-argument form the chat and profile pages call. */
        @JvmStatic
        fun follow(uid: String, liveid: String?) {
            followUser(uid, liveid)
        }

        // 判断黑名单，关注用户
        @JvmStatic
        fun followIfNotBlocked(uid: String, liveid: String?, from: String) {
            // Blocked users get a toast and a UserBean(50) event with errno -1, and no network
            // request is made; subscribers must handle this type separately from the type-3 follow
            // result.
            if (BlackManager.getInstance().isBlocked(uid)) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.follow_user_in_blacklist))
                val bean = UserBean(50)
                bean.mUserId = uid
                bean.errno = -1
                EventBusManager.getInstance().getEventBus().post(bean)
            } else {
                follow(uid, liveid, from, null)
            }
        }

        @JvmStatic // 判断黑名单，关注用户
        fun tryFollow(uid: String, liveid: String, from: String, callBack: ModelRequestListener<*>): Boolean {
            // Unlike followIfNotBlocked, a blocked uid here only shows a toast and returns false.
            // No event is posted and callBack is never invoked, so the caller must act on the
            // return value.
            if (BlackManager.getInstance().isBlocked(uid)) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.follow_user_in_blacklist))
                return false
            }
            follow(uid, liveid, from, callBack)
            return true
        }

        @JvmStatic
        fun reportFeed(relateid: String, reason: String, listener: ModelRequestListener<*>?): HttpTask? {
            // A feed report is a comment report with no comment id, so no comment_id field is
            // sent.
            return UserNetHelper.reportFeedComment(relateid, null, reason, listener)
        }

        @JvmStatic
        fun reportFeedComment(relateId: String?, commentId: String?, reason: String, listener: ModelRequestListener<*>?): HttpTask? {
            val temp = listener ?: object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: BaseBean?) {}
            }
            val nr = ModelRequest(1, HttpConstant.Login.REPORT_FEED, temp as ModelRequestListener<BaseBean>)
            // relateid and comment_id are each sent only when non-empty, so a report may carry
            // either, both or neither; reason is always sent.
            if (relateId != null && relateId.isNotEmpty()) {
                nr.addPostParameter("relateid", relateId)
            }
            if (commentId != null && commentId.isNotEmpty()) {
                nr.addPostParameter("comment_id", commentId)
            }
            nr.addPostParameter("reason", reason)
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun getCaptcha(mobile: String, mbregion: String, mbcode: String, listener: ModelRequestListener<BaseBean>?): HttpTask? {
            val temp = listener ?: GetCaptchaListener() as ModelRequestListener<BaseBean>
            val nr = ModelRequest(1, HttpConstant.Login.CAPTCHA, temp)
            nr.addPostParameter("mobile", mobile)
            if (!TextUtils.isEmpty(mbregion)) {
                nr.addPostParameter("mbregion", mbregion)
            }
            if (!TextUtils.isEmpty(mbcode)) {
                nr.addPostParameter("mbcode", mbcode)
            }
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun getCaptchaNew(mobile: String, mbregion: String?, mbcode: String?, listener: ModelRequestListener<BaseBean>?): HttpTask? {
            val temp = listener ?: GetCaptchaNewListener() as ModelRequestListener<BaseBean>
            val nr = ModelRequest(1, HttpConstant.Login.CAPTCHA, temp)
            nr.addPostParameter("mobile", mobile)
            // This differs from getCaptcha only by the fixed type "code"; both post to the same
            // CAPTCHA endpoint.
            nr.addPostParameter("type", "code")
            if (!TextUtils.isEmpty(mbregion)) {
                nr.addPostParameter("mbregion", mbregion)
            }
            if (!TextUtils.isEmpty(mbcode)) {
                nr.addPostParameter("mbcode", mbcode)
            }
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun getMobileCode(mobile: String, type: String, mbregion: String, mbcode: String, listener: ModelRequestListener<BaseBean>?): HttpTask? {
            val temp = listener ?: GetMobileCodeListener() as ModelRequestListener<BaseBean>
            val nr = ModelRequest(1, HttpConstant.Login.MOBILE_CODE, temp)
            nr.addPostParameter("mobile", mobile)
            // An empty type falls back to "login", so the server always receives a type.
            nr.addPostParameter("type", if (TextUtils.isEmpty(type)) "login" else type)
            if (!TextUtils.isEmpty(mbregion)) {
                nr.addPostParameter("mbregion", mbregion)
            }
            if (!TextUtils.isEmpty(mbcode)) {
                nr.addPostParameter("mbcode", mbcode)
            }
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun getMobileCodeNew(mobile: String, type: String, captcha: String, mbregion: String, mbcode: String, listener: ModelRequestListener<BaseBean>?): HttpTask? {
            val temp = listener ?: GetMobileCodeNewListener(captcha) as ModelRequestListener<BaseBean>
            val nr = ModelRequest(1, HttpConstant.Login.MOBILE_CODE, temp)
            nr.addPostParameter("mobile", mobile)
            if (!TextUtils.isEmpty(captcha)) {
                nr.addPostParameter("captcha", captcha)
            }
            // Unlike getMobileCode, type is sent as given with no default, and captcha is sent
            // only when non-empty.
            nr.addPostParameter("type", type)
            if (!TextUtils.isEmpty(mbregion)) {
                nr.addPostParameter("mbregion", mbregion)
            }
            if (!TextUtils.isEmpty(mbcode)) {
                nr.addPostParameter("mbcode", mbcode)
            }
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun getErrorMessage(errno: Int, msg: String): String {
            LivingLog.logInfo("devuser", "errno=$errno,msg=$msg")
            // The explicit codes are checked before the 1..999 range, but none of them falls
            // inside it, so the order among branches does not change any result here.
            return when (errno) {
                // Code 1105 shows the server text only when it is non-empty and contains "#";
                // otherwise the generic retry string replaces it.
                1105 -> if (TextUtils.isEmpty(msg) || !msg.contains("#")) StringUtilsLite.getString(R.string.failure_later_retry) else msg
                1107 -> StringUtilsLite.getString(R.string.user_phone_format_error)
                1108 -> StringUtilsLite.getString(R.string.everyday_max_6times_code)
                1112 -> StringUtilsLite.getString(R.string.registered_goto_login)
                1113 -> StringUtilsLite.getString(R.string.phone_not_register)
                1114, 1122 -> StringUtilsLite.getString(R.string.input_password_error)
                -1 -> StringUtilsLite.getString(R.string.failure_later_retry)
                in 1..999 -> // 这些错误不返回提示文字
                    ""
                else -> msg
            }
        }

        @JvmStatic
        fun login(
                request: UserRequestLoginParams,
                listener: ModelRequestListener<AuchorMeBean>?
        ): HttpTask? {
            val temp = listener ?: LoginResponseListener(request)
            val nr = ModelRequest(1, HttpConstant.Login.LOGIN, temp)
            nr.addPostParameter("mobile", request.mobile)
            nr.addPostParameter("password", request.password)
            nr.addPostParameter("agreement_version", PreferenceManagerLite.getAgreementVersion().toString() + "")
            if (!TextUtils.isEmpty(request.touristNickName)) {
                nr.addPostParameter("rand_nickname", request.touristNickName)
            }
            if (!TextUtils.isEmpty(request.liveUserId)) {
                nr.addPostParameter("author_id", request.liveUserId)
            }
            if (!TextUtils.isEmpty(request.captcha)) {
                nr.addPostParameter("captcha", request.captcha)
            }
            if (!TextUtils.isEmpty(request.mbregion)) {
                nr.addPostParameter("mbregion", request.mbregion)
            }
            if (!TextUtils.isEmpty(request.mbcode)) {
                nr.addPostParameter("mbcode", request.mbcode)
            }
            val loginType = request.loginType
            // Same mapping as activeUser: 1 sends "bind", 3 sends "switch", and any other value
            // sends neither field.
            if (loginType == 1) {
                nr.addPostParameter("login_type", "bind")
                if (!TextUtils.isEmpty(UserUtilsLite.getToken())) {
                    nr.addPostParameter("ori_token", UserUtilsLite.getToken())
                }
            } else if (loginType == 3) {
                nr.addPostParameter("login_type", "switch")
                if (!TextUtils.isEmpty(UserUtilsLite.getToken())) {
                    nr.addPostParameter("ori_token", UserUtilsLite.getToken())
                }
            }
            nr.addPostParameter("lng", Location.getLongitude().toString() + "")
            nr.addPostParameter("lat", Location.getLatitude().toString() + "")
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun modifyPassword(old_pass: String, new_pass: String, weak: String, listener: ModelRequestListener<BaseBean>?): HttpTask? {
            val temp = listener ?: ModifyPasswordListener()
            val nr = ModelRequest(1, HttpConstant.Login.MOD_PASSWORD, temp)
            // new_pass is added before old_pass; both are always sent, along with weak.
            nr.addPostParameter("new_pass", new_pass)
            nr.addPostParameter("old_pass", old_pass)
            nr.addPostParameter("weak", weak)
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun modifyUser(jsonUser: String, l: ModelRequestListener<*>?): HttpTask? {
            val temp = l ?: object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: BaseBean?) {}
            }
            val nr = ModelRequest(1, HttpConstant.Login.MODIFY_USER, temp as ModelRequestListener<BaseBean>)
            nr.addPostParameter("profiles", jsonUser)
            LogManagerLite.getInstance().log("modify user jsonUser:$jsonUser")
            return HttpClient.addRequest(nr)
        }

        /** modifyUser under the name the profile screens use. */
        @JvmStatic
        fun modifyUserInfo(jsonUser: String, l: ModelRequestListener<*>?): HttpTask? {
            return modifyUser(jsonUser, l)
        }

        /** Sends the given profile switches (key to value) as the user's profiles. */
        @JvmStatic
        fun updateProfiles(profiles: Map<String, String>): HttpTask? {
            return modifyUser(JSONObject(profiles).toString(), null)
        }

        @JvmStatic
        fun modifyUserAvatar(jsonUser: String, l: ModelRequestListener<*>?): HttpTask? {
            val temp = l ?: object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: BaseBean?) {}
            }
            // The log line is written before the request is built, whereas modifyUser logs it
            // after.
            LogManagerLite.getInstance().log("modify user avatar jsonUser:$jsonUser")
            val nr = ModelRequest(1, HttpConstant.Login.MODIFY_USER, temp as ModelRequestListener<BaseBean>)
            nr.addPostParameter("profiles", jsonUser)
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun modifyUserByPay(jsonUser: String, item_card: String, price: String, l: ModelRequestListener<*>?): HttpTask? {
            val temp = l ?: object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                    handleTokenInvalid(errno)
                }

                override fun onResponse(bean: BaseBean?) {}
            }
            val nr = ModelRequest(1, HttpConstant.Login.MODIFY_USER, temp as ModelRequestListener<BaseBean>)
            nr.addPostParameter("profiles", jsonUser)
            // item_card and price are optional and sent only when non-empty; profiles is always
            // sent.
            if (!TextUtils.isEmpty(item_card)) nr.addPostParameter("item_card", item_card)
            if (!TextUtils.isEmpty(price)) {
                nr.addPostParameter("price", price)
            }
            LogManagerLite.getInstance().log("modify user jsonUser:$jsonUser")
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun fetchUsers(uids: String, callBack: ModelRequestListener<*>): HttpTask? {
            // No default listener is supplied here, so token expiry is not checked unless callBack
            // does it.
            val nr = ModelRequest(1, HttpConstant.Login.USERS, callBack as ModelRequestListener<BaseBean>)
            nr.addPostParameter("uids", uids)
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun register(
                request: UserRequestRegisterParams,
                listener: ModelRequestListener<AuchorMeBean>?
        ): HttpTask? {
            val temp = listener ?: RegisterResponseListener(request)
            val nr = ModelRequest(1, HttpConstant.Login.REGISTER, temp)
            nr.addPostParameter("mobile", request.mobile)
            nr.addPostParameter("password", request.password)
            nr.addPostParameter("code", request.code)
            if (!TextUtils.isEmpty(request.touristNickName)) {
                nr.addPostParameter("rand_nickname", request.touristNickName)
            }
            if (!TextUtils.isEmpty(request.liveUserId)) {
                nr.addPostParameter("author_id", request.liveUserId)
            }
            if (!TextUtils.isEmpty(request.mbregion)) {
                nr.addPostParameter("mbregion", request.mbregion)
            }
            if (!TextUtils.isEmpty(request.mbcode)) {
                nr.addPostParameter("mbcode", request.mbcode)
            }
            val registerType = request.registerType
            // Here registerType 2, not 1, means "bind", while 3 means "switch" as in login and
            // activeUser. The numbering differs from loginType, so the values must not be reused
            // across these requests.
            if (registerType == 2) {
                nr.addPostParameter("login_type", "bind")
                if (!TextUtils.isEmpty(UserUtilsLite.getToken())) {
                    nr.addPostParameter("ori_token", UserUtilsLite.getToken())
                }
            } else if (registerType == 3) {
                nr.addPostParameter("login_type", "switch")
                if (!TextUtils.isEmpty(UserUtilsLite.getToken())) {
                    nr.addPostParameter("ori_token", UserUtilsLite.getToken())
                }
            }
            nr.addPostParameter("weak", request.weak)
            nr.addPostParameter("lng", Location.getLongitude().toString() + "")
            nr.addPostParameter("lat", Location.getLatitude().toString() + "")
            return HttpClient.addRequest(nr)
        }

        @JvmStatic
        fun verifyCode(mobile: String, uid: String, code: String, callBack: ModelRequestListener<BaseBean>): HttpTask? {
            // The mobile argument is sent under the key "rid", not "mobile".
            val request = ModelRequest(1, HttpConstant.Login.VERIFY_CODE, callBack)
            request.addPostParameter("rid", mobile)
            request.addPostParameter("uid", uid)
            request.addPostParameter("code", code)
            return HttpClient.addRequest(request)
        }

        /**
         * This is the default follow listener. Unlike the anonymous defaults elsewhere in this
         * file, it reports both success and failure to the event bus as UserBean(3) keyed by the
         * followed uid.
         */
        class FollowCallback(private val userId: String) : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {
                // The success event is posted from the async callback, and only when a bean
                // arrived; a null bean leaves both the router's follow state and the event bus
                // untouched.
                if (bean != null) {
                    val b = UserBean(3)
                    // The bean's errno is copied into the posted event, so subscribers can read
                    // the server's status code even on this success path.
                    b.errno = bean.errno
                    LivingLog.logDebug("分享", " bean.errno=====" + b.errno)
                    b.mUserId = this.userId
                    UserRouterWrapper.getUserRouter()?.setFollow(this.userId, true)
                    EventBusManager.getInstance().getEventBus().post(b)
                }
            }

            override fun onFailure(e: HttpError, errno: Int, msg: String, bean: BaseBean?) {
                // Token handling runs first for every failure, before the 1136 early return, so an
                // expired token is still flagged on that path.
                handleTokenInvalid(errno)

                // Errno 1136 shows only a toast and returns early, so no UserBean(3) failure event
                // is posted and listeners waiting on the event bus hear nothing for this code.
                if (errno == 1136) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.follow_error_tip))
                    return
                }

                val errorMessage = getErrorMessage(errno, msg)

                val b = UserBean(3)
                b.mUserId = this.userId
                b.errno = errno
                b.errmsg = errorMessage
                EventBusManager.getInstance().getEventBus().post(b)
            }

            override fun onResponse(bean: BaseBean?) {

            }
        }
    }

    /**
     * Receives the outcome of checkIsFriend, which calls it at most once per request; it is never
     * called when fids is empty.
     */
    interface IsFriendListener {
        fun onFriendChecked(isFriend: Boolean)
    }

}
