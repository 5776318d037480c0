package com.bralefen.home.channels.hot

/**
 * Requires image and schema as non-null strings, while the id, rich data and auto-invite data may
 * be null.
 */
data class PushUrgentBean(
    val selfId: String?,
    val image: String,
    val schema: String,
    val richData: PushRichData?,
    val autoInviteData: AutoInviteData?
)
