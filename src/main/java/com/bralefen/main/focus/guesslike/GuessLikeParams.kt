package com.bralefen.main.focus.guesslike

import com.bralefen.kotlin.Params

/** A page of "guess you like" lives from the offset (null: the first page). */
data class GuessLikeParams(val offset: String?) : Params() {
    init {
        params["offset"] = offset ?: ""
    }
}
