package com.bralefen.guard.dialog.yuanzheng

/** One line of an expedition's attack log: when, what happened, and the attacker's level. */
class OnGongItemData(val time: String, val message: String, val level: Int)
