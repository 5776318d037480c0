/*
 * Holds a picture's URI string together with its width and height.
 */
package com.bralefen.vote

data class PicInfo(
    val uri: String,
    val width: Int,
    val height: Int
)
