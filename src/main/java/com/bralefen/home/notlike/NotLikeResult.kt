package com.bralefen.home.notlike

/** The server took the "not like" of a feed. */
class NotLikeResult
