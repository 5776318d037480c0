package com.bralefen.home.notlike

/** The feed the user does not like: its id and its author. */
data class NotLikeParams(val relateId: String?, val authorId: String?)
