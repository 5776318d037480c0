package com.bralefen.guard.dialog.yuanzheng

/** What a gift cell of the random expedition shows: its icon, what it buys, its price and name. */
class RandomExpeditionGiftInfo(val iconUrl: String?, val description: String?, val price: String?, val giftName: String?)
