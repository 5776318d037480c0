package com.bralefen.welcome.video

import com.bralefen.bean.AuchorBean
import com.bralefen.kotlin.ErrorOr
import com.bralefen.kotlin.ModelRequestListenerHelper
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.ModelRequest

/**
 * Asks the server for a user's info (with their live state) and answers whether they are live;
 * the parameter is the user's uid.
 */
class CheckUserIsLivingUseCase : UseCase<CheckUserIsLivingResult, String>() {
    override fun run(params: String, callback: (ErrorOr<CheckUserIsLivingResult>) -> Unit) {
        val listener = ModelRequestListenerHelper.createModelRequestListener<CheckUserIsLivingResult, AuchorBean>(
                callback) { CheckUserIsLivingResult(it.living, it) }
        val request = ModelRequest(1, HttpConstant.Login.GET_USER_INFO + "?with_living=1", listener)
        request.setTargetClass(AuchorBean::class.java)
        request.addPostParameter("uid", params)
        HttpClient.addRequest(request)
    }
}
