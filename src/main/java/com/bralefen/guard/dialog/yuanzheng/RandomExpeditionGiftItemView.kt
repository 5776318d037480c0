/*
 * Stacks a 48dp icon, a white name and a gold price over the gift background, centred in a
 * vertical layout. bindData fills the views from one gift info and marks the cell selected or not.
 */
package com.bralefen.guard.dialog.yuanzheng

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.resources.utils.Resource
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvavan.kuaiya.R

/** A gift cell of the random expedition (icon, name, price); the chosen one shows selected. */
class RandomExpeditionGiftItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Holds the info most recently bound. It is null until bindData runs, and only bindData
     * changes it.
     */
    var giftInfo: RandomExpeditionGiftInfo? = null
        private set

    private val icon = SimpleDraweeView(context)
    private val name = TextView(context)
    private val price = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundResource(R.drawable.random_expedition_gift_bg)
        name.setTextColor(Color.WHITE)
        price.setTextColor(Color.parseColor("#FFFFD24D"))
        addView(icon, LayoutParams(Resource.dpToPx(48), Resource.dpToPx(48)))
        addView(name)
        addView(price)
    }

    fun bindData(info: RandomExpeditionGiftInfo, selected: Boolean) {
        giftInfo = info
        name.text = info.giftName
        price.text = info.price
        // As a ViewGroup, the cell also passes the selected state on to the icon, name and price.
        isSelected = selected
        FrescoImageLoader.getInstance().loadImage(icon, info.iconUrl, "other")
    }
}
