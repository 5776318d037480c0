/*
 * Wraps a gift model as an extra; two instances are equal, and hash alike, exactly when their gift
 * models are equal.
 */
package com.bralefen.sayhello.send

import com.bralefen.detail.gift.model.GiftModel

data class SayHelloGift(val giftModel: GiftModel) : SayHelloExtra() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SayHelloGift) return false
        return giftModel == other.giftModel
    }

    override fun hashCode(): Int {
        return giftModel.hashCode()
    }
}
