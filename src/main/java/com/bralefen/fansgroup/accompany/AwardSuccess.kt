/*
 * Successful award outcome, carrying the list of gift infos awarded.
 */
package com.bralefen.fansgroup.accompany

import com.bralefen.fansgroup.accompany.usecase.GiftInfo

data class AwardSuccess(val giftInfos: List<GiftInfo>) : AwardStatus()
