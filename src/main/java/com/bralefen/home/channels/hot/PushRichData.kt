/*
 * Holds optional push display fields: background, image, title and subtitle, each nullable.
 */
package com.bralefen.home.channels.hot

data class PushRichData(
    val bg: String?,
    val img: String?,
    val title: String?,
    val subtitle: String?
)
