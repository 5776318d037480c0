package com.bralefen.home.channels.hot

/** The auto invite (PK invitation) shown as the hot channel's pendant: the link it opens and its icon. */
data class AutoInviteData(
    val url: String?,
    val icon: String?
)
