/*
 * Immutable value holding a url, an md5 string and a video width and height.
 */
package com.bralefen.gift.view

data class ExplodeRes(val url: String, val md5: String, val videoWidth: Int, val videoHeight: Int)
