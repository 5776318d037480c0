package com.bralefen.view.payBean

import android.content.Context
import android.view.View
import com.bralefen.payment.PaymentDialogActivity
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The store mark on the pay-bean bar's avatars: it belongs to a room (anchor and live), shows the
 * extra title the room hands the gift panel, and opens the top-up sheet to buy more to send.
 */
class StoreIndicatorChangeHelper(
    private val normalAvatar: SimpleDraweeView?,
    private val beikeAvatar: SimpleDraweeView?
) {
    var anchorUid: String? = null
        private set
    var feedId: String? = null
        private set

    fun bindIndicator(anchorUid: String, feedId: String, context: Context) {
        this.anchorUid = anchorUid
        this.feedId = feedId
    }

    fun sendGift(anchorUid: String, feedId: String, context: Context) {
        bindIndicator(anchorUid, feedId, context)
        PaymentDialogActivity.start(context)
    }

    fun setExtraTitle(data: GiftExtraTitleBean?) {
        val text = data?.gift?.text
        normalAvatar?.contentDescription = text
        setVisible(!text.isNullOrEmpty())
    }

    fun setVisible(visible: Boolean) {
        normalAvatar?.visibility = if (visible) View.VISIBLE else View.GONE
        beikeAvatar?.visibility = if (visible) beikeAvatar?.visibility ?: View.GONE else View.GONE
    }
}
