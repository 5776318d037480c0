/*
 * Checks the saved login token against the server and, once it answers, stores the returned
 * signature and re-initializes push. checkToken wraps the callback-based JsonRequest in a suspend
 * call that resumes with true when another attempt is wanted. refreshTokenAndReInitPush runs the
 * first check at once in a GlobalScope coroutine, then runs one more check after each wait from a
 * fixed list of 100 delays.
 */
package com.bralefen.push.service

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.push.core.PushInitManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.LivingLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine


/**
 * Resumes with false after any successful response, so a reply ends the retry loop even when it
 * has no data object.
 */
private suspend fun checkToken(): Boolean = suspendCoroutine { cont ->
    HttpClient.addRequest(JsonRequest(
        "https://${HttpConstant.API_HOST}/token/check",
        object : JsonRequestListener {
            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                obj: JSONObject?,
            ) {
                LivingLog.logInfo("PushReInit", "onResponse:${errno}")
                UserNetHelper.handleTokenInvalid(errno)
                // retry unless errno is 1104
                cont.resume(errno != 1104)
            }

            override fun onResponse(o: JSONObject?) {
                LivingLog.logInfo("PushReInit", "onResponse:${o}")
                val datObj = o?.optJSONObject("data")
                if (datObj != null) {
                    val sign = datObj.optString("sign")
                    if (sign != null) {
                        UserUtilsLite.setTokenSignature(sign)
                    }
                }
                // Push is re-initialized whether or not a signature came back.
                PushInitManager.getInstance().reInitPush()
                cont.resume(false)
            }

        }
    ))
}

/**
 * 刷新token，然后重新初始化推送
 * 失败时前10次每10秒重试一次，之后每分钟重试一次，最多100次
 */
fun refreshTokenAndReInitPush() {
    // Entries 0–9 are 10,000 ms and entries 10–99 are 60,000 ms. A run that keeps failing waits
    // 10×10 s + 90×60 s = 5,500 s over 101 checks.
    val totalRetry = List(100) {
        if (it < 10) {
            10000L
        } else {
            1 * 60 * 1000L
        }
    }
    LivingLog.logInfo("PushReInit", "refreshTokenAndReInitPush")
    GlobalScope.launch {
        val retryIt = totalRetry.iterator()
        var hasErr = checkToken()

        // Stops when a check asks for no retry or when all 100 delays have been used.
        var retry = hasErr && retryIt.hasNext()
        LivingLog.logInfo("PushReInit", "retry:${retry}")
        while (retry) {
            delay(retryIt.next())
            hasErr = checkToken()
            retry = hasErr && retryIt.hasNext()
            LivingLog.logInfo("PushReInit", "retry:${retry}")
        }
    }
}
