/*
 * Fetches the welcome videos for the client's version code from the server's /welcome/videos path
 * and maps the parsed WelcomeVideoList to a plain list. The companion stores a list as JSON under
 * one preference key, and savedVideos reads it back.
 */
package com.bralefen.welcome.video

import com.bralefen.kotlin.ModelRequestListenerHelper
import com.bralefen.kotlin.UseCase
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.ModelRequest
import com.google.gson.Gson

/**
 * Asks the server for the welcome videos of this client version; saveVideos keeps them for
 * WelcomeVideoActivity, which shows them.
 */
class GetWelcomeVideoUseCase : UseCase<@JvmSuppressWildcards List<WelcomeVideo>, WelcomeVideoRequestParams>() {
    override fun run(params: WelcomeVideoRequestParams, callback: (com.bralefen.kotlin.Either<com.bralefen.kotlin.Failure, List<WelcomeVideo>>) -> Unit) {
        // When the answer has no videos field, the mapping gives an empty list instead of null.
        val listener = ModelRequestListenerHelper.createModelRequestListener<List<WelcomeVideo>, WelcomeVideoList>(callback) { it.videos ?: emptyList() }
        val request = ModelRequest(0, "https://" + HttpConstant.HOST + "/welcome/videos", listener)
        request.setTargetClass(WelcomeVideoList::class.java)
        request.addGetParameter("version_code", params.versionCode.toString())
        HttpClient.addRequest(request)
    }

    companion object {
        private const val KEY_VIDEOS = "welcome_videos"

        @JvmStatic
        fun saveVideos(videos: List<WelcomeVideo>) {
            // Wraps the list in WelcomeVideoList so the stored JSON has the same shape that
            // savedVideos parses.
            PreferenceManagerLite.setString(KEY_VIDEOS, Gson().toJson(WelcomeVideoList(videos)))
        }

        /** The videos saved last, or none. */
        @JvmStatic
        fun savedVideos(): List<WelcomeVideo> {
            // If nothing is stored, the result is an empty list. Stored text that Gson parses to
            // null also gives an empty list on the next line.
            val json = PreferenceManagerLite.getString(KEY_VIDEOS, null) ?: return emptyList()
            return Gson().fromJson(json, WelcomeVideoList::class.java)?.videos ?: emptyList()
        }
    }
}
