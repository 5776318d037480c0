package com.bralefen.fansgroup.accompany.usecase

/**
 * One gift of a claimed accompany award (see GetAccompanyGiftService.Detail): its name, how many
 * and its picture.
 */
data class GiftInfo(val name: String, val num: Int, val pic: String)
