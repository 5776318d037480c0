package com.bralefen.bossclub

import android.text.TextUtils

/**
 * The anchors of the room that a boss club manager serves: the users on the room's mic (its
 * callback's anchors). The live anchor is the one who hosts the room (the privilege page shows him
 * as its host); an anchor's text is the number of the seat he holds.
 */
class AnchorHelperImpl(private val manager: BossClubManager) : AnchorHelper {

    override fun getAnchorUids(): List<String> =
        manager.getAnchors()?.mapNotNull { it?.uid }?.filter { it.isNotEmpty() } ?: emptyList()

    override fun isAnchor(uid: String): Boolean = getAnchorUids().contains(uid)

    override fun isAnchorLive(uid: String): Boolean = seatOf(uid)?.isHost() == true

    override fun getAnchorText(uid: String): String = seatOf(uid)?.seat ?: ""


    private fun seatOf(uid: String) =
        manager.getProomUsers()?.firstOrNull { TextUtils.equals(it.user?.uid, uid) }
}

/** The anchors of the room of the screen that hosts this fragment, or null outside a room. */
fun anchorHelper(fragment: androidx.fragment.app.Fragment): AnchorHelper? =
    (fragment.activity as? IBossClubHelper)?.getBossClubManager()?.let { AnchorHelperImpl(it) }
