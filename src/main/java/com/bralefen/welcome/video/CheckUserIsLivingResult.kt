package com.bralefen.welcome.video

/** Whether a user is live now and in which room (the live id), from the user's info. */
class CheckUserIsLivingResult(val liveid: Long) {
    fun isLiving(): Boolean = liveid > 0

    /** The live id as text, "" when the user is not live. */
    fun safeLiveid(): String = if (liveid > 0) liveid.toString() else ""
}
