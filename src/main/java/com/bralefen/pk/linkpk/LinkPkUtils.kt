package com.bralefen.pk.linkpk

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.pk.linkpk.bean.PkRejectConfigBean

/** Requests of the link PK settings. */
object LinkPkUtils {

    /** Reads the user's settings for whether PK link invitations are refused (reject_linkpk). */
    fun queryRejectLinkPkConfig(listener: ModelRequestListener<PkRejectConfigBean>) {
        val request = ModelRequest(0, HttpConstant.Login.SETTINGS, listener)
        request.addGetParameter("keys", "reject_linkpk")
        HttpClient.addRequest(request)
    }
}
