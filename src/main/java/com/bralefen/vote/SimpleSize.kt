/*
 * Pairs an integer width and height; no range check is applied.
 */
package com.bralefen.vote

data class SimpleSize(
    val width : Int,
    val height :Int
)
