package com.bralefen.bossclub

import com.bralefen.network.HttpConstant

/** The boss club's web pages: its rules, and the page of the clubs the user joined. */
object BossClubConstant {

    @JvmField
    val h5Url = "https://${HttpConstant.WEB_HOST}/static/html/bossclub/rule.html"

    @JvmField
    val webPageUrl = "https://${HttpConstant.WEB_HOST}/static/html/bossclub/joined.html"
}
