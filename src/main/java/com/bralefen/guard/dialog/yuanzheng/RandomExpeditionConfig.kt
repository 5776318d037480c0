package com.bralefen.guard.dialog.yuanzheng

import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionPayConfig

/**
 * One way of paying for a random expedition, as the panel shows it: the gift bought, its price
 * and unit, the title image, how many invasions it buys and the rewards it may bring.
 */
class RandomExpeditionConfig(
    val giftId: String,
    val giftName: String?,
    val iconUrl: String?,
    val description: String?,
    val price: Int,
    val priceUnit: String?,
    val titleImageUrl: String?,
    val invadeNum: Int,
    val rewardList: List<RandomExpeditionRewardInfo>,
) {
    companion object {
        fun of(pay: RandomExpeditionPayConfig) = RandomExpeditionConfig(
            pay.id ?: "", pay.name, pay.icon, pay.message, pay.amount, pay.buttonMessage, pay.topImage, pay.invadeNum,
            (pay.showRewardList ?: emptyList()).sortedBy { it.sort }.map { RandomExpeditionRewardInfo(it.icon, it.name, it.message) })
    }
}
