package com.bralefen.guard.dialog.yuanzheng

/** The anchor whose random expedition's attack log is asked for. */
class RandomExpeditionOnGongParams(val author: String)
