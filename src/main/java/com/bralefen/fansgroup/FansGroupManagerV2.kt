package com.bralefen.fansgroup

import android.content.Intent
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.fansgroup.bean.JoinClubBean

/**
 * Entry points of the fans group: the club card request and the fans group page.
 */
class FansGroupManagerV2 private constructor() {

    companion object {
        private val INSTANCE = FansGroupManagerV2()

        @JvmStatic
        fun getInstance(): FansGroupManagerV2 = INSTANCE
    }

    /**
     * Loads the anchor's club card: the anchor, the club, the viewer's membership and the month
     * rank, under "data".
     */
    fun requestClubCard(anchorUid: String, listener: JsonRequestListener) {
        val request = JsonRequest(0, "https://${HttpConstant.HOST}/club/card", listener)
        request.addGetParameter("f", "wuye_android")
        request.addGetParameter("anchor_uid", anchorUid)
        HttpClient.addRequest(request)
    }

    /** Opens the fans group page of the anchor. */
    fun openFansGroup(anchorUid: String) {
        val context = AppEnvLite.getContext()
        val intent = Intent(context, PersonalFansGroupActivity::class.java)
        intent.putExtra(PersonalFansGroupActivity.EXTRA_ANCHOR_ID, anchorUid)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Joins the anchor's fans group from a live room (liveId may be empty); source tells where the
     * join came from. Returns false, sending nothing, when there is no anchor.
     */
    fun joinClub(anchorUid: String?, liveId: String?, source: Int, listener: ModelRequestListener<JoinClubBean>): Boolean {
        if (anchorUid.isNullOrEmpty()) {
            return false
        }
        val request = ModelRequest(1, "https://${HttpConstant.HOST}/club/join", listener)
        request.addPostParameter("anchor_uid", anchorUid)
        request.addPostParameter("liveid", liveId ?: "")
        request.addPostParameter("source", source.toString())
        HttpClient.addRequest(request)
        return true
    }
}
