/*
 * Maps join error numbers to failures: 2202 becomes NotEnoughMoneyFailure, and every other number
 * goes to HttpGetHelper's shared mapping. JvmName keeps the Java class name JoinServiceKt.
 */
@file:JvmName("JoinServiceKt")

package com.bralefen.bossclub.privilege.join

import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpError
import com.bralefen.network.HttpGetHelper
import org.json.JSONObject

val failureFun: (responseError: HttpError?, errno: Int, error: String?, data: JSONObject?) -> Failure
    = { responseError, errno, error, data ->
        when(errno){
            // 2202: the balance is too low to join
            2202 -> NotEnoughMoneyFailure
            else -> HttpGetHelper.failureFun(responseError, errno, error, data)
        }
    }
