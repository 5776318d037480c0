package com.bralefen.guard.dialog.yuanzheng

/** A reward that a random expedition may bring: its icon, name and what it is. */
class RandomExpeditionRewardInfo(val iconUrl: String?, val name: String?, val description: String?)
