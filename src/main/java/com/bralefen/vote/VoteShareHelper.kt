package com.bralefen.vote

import com.bralefen.network.HttpConstant

/**
 * Share page of a vote post, in the form of the other post pages (relateid, author, sharer); the
 * share menu and the vote publisher both build it here.
 */
fun buildShareUrl(relateId: String?, author: String?, userId: String?): String {
    return "https://" + HttpConstant.HOST + "/v/index?relateid=" + (relateId ?: "") +
            "&author=" + (author ?: "") + "&userid=" + (userId ?: "")
}

/**
 * Share text of a vote: its options one after the other ("A / B / C"), or the vote's title when it
 * has no options.
 */
fun buildShareDesc(title: String?, options: List<String>?): String {
    val texts = options?.filter { it.isNotBlank() } ?: emptyList()
    return if (texts.isEmpty()) title ?: "" else texts.joinToString(" / ")
}
