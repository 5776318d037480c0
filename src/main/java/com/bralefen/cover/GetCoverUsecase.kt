package com.bralefen.cover

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.LivingLog
import com.ixvavan.kuaiya.cover.CoverMultiItem
import com.ixvavan.kuaiya.cover.CoverMultiManager
import org.json.JSONObject

/**
 * Asks the server for the launch covers of the coming starts and downloads each image that the
 * cover folder doesn't hold yet (CoverMultiManager keeps them by md5).
 */
fun loadCovers() {
    HttpClient.send(JsonRequest("https://${HttpConstant.API_HOST}/other/covers", object : JsonRequestListener {
        override fun onResponse(json: JSONObject?) {
            val covers = json?.optJSONArray("data") ?: return
            CoverMultiManager().downloadCovers(CoverMultiItem.parse(covers.toString()))
        }

        override fun onFailure(errorId: HttpError?, errno: Int, msg: String?, data: JSONObject?) {
            LivingLog.e("GetCoverUsecase", "covers not loaded: ", errno, msg)
        }
    }))
}
