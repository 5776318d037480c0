package com.bralefen.pk.linkpk

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.pk.linkpk.bean.PkDisplayConfigResultBean
import com.bralefen.pk.linkpk.bean.PkRejectConfigBean
import com.lidroid.xutils.BaseBean

/** Requests of the link PK: its settings, the PK types on offer and the host's random match. */
object LinkPkUtils {

    private const val CANCEL_MATCH = "https://" + HttpConstant.HOST + "/linkpk/cancelMatch"
    private const val DISPLAY_CONFIG = "https://" + HttpConstant.HOST + "/linkpk/displayConfig"

    /** The host of liveId stops looking for a random opponent of the PK type. */
    fun cancelMatch(liveId: String, pkType: Int, listener: ModelRequestListener<BaseBean>) {
        val request = ModelRequest(1, CANCEL_MATCH, listener)
        request.addPostParameter("liveid", liveId)
        request.addPostParameter("type", pkType.toString())
        HttpClient.addRequest(request)
    }

    /** The PK types that the type dialog of the config type offers. */
    fun getDisplayConfig(type: Int, listener: ModelRequestListener<PkDisplayConfigResultBean>) {
        val request = ModelRequest(0, DISPLAY_CONFIG, listener)
        request.addGetParameter("type", type.toString())
        HttpClient.addRequest(request)
    }

    /** Reads the user's settings for whether PK link invitations are refused (reject_linkpk). */
    fun queryRejectLinkPkConfig(listener: ModelRequestListener<PkRejectConfigBean>) {
        val request = ModelRequest(0, HttpConstant.Login.SETTINGS, listener)
        request.addGetParameter("keys", "reject_linkpk")
        HttpClient.addRequest(request)
    }
}
