/*
 * Shows a full-width banner card: one image view on a FrameLayout with the platform white
 * background. bindCard loads the card image and sets a click that logs an event and opens the
 * card's target in an in-app page.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils.H5Inner
import com.ixvavan.kuaiya.R
import java.util.HashMap

class TaskCardView : FrameLayout {

    private var cardImage: SimpleDraweeView? = null

    constructor(context: Context) : super(context) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // attachToRoot is false so the inflated root is returned and cast, then added by hand.
        cardImage = LayoutInflater.from(context).inflate(R.layout.aj_, this, false) as SimpleDraweeView
        addView(cardImage)
        // If resources is null the colour falls back to 0.
        setBackgroundColor(context.resources?.getColor(android.R.color.white) ?: 0)
    }

    fun bindCard(cardInfo: CardInfo) {
        FrescoImageLoader.getInstance().loadImage(cardImage, cardInfo.image, "task")
        // The listener is set when the card has a target and cleared otherwise, so a view rebound
        // to a card with no target drops the earlier click handler.
        if (!TextUtils.isEmpty(cardInfo.target)) {
            setOnClickListener {
                val map = HashMap<String, String>()
                map["UID"] = UserUtilsLite.getUserId()
                // A null mission type is logged as an empty string.
                map["type"] = cardInfo.missinType ?: ""
                EventAgentWrapper.onEvent(context, "task_center_banner_click", map)
                H5Inner.create(cardInfo.target).open(context)
            }
        } else {
            setOnClickListener(null)
        }
    }
}
