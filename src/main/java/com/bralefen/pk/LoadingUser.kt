package com.bralefen.pk

/**
 * The stream a member's loading cover waits for: its stream number and whether it plays through
 * the link (true) or the plain player. The cover goes once a first frame of exactly that comes.
 */
class LoadingUser(var sn: String?, var link: Boolean)
