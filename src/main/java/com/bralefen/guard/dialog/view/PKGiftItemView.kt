/*
 * Draws one gift cell in a column: icon, name, price and pay guide. bindGift stores the gift,
 * takes its selected flag and fills the texts. updatePayType changes only which guide text is
 * shown. Every selection change goes through the setSelected override, which repaints the
 * background, so a selected cell is grey and the others are transparent.
 */
package com.bralefen.guard.dialog.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.guard.dialog.bean.PKGift
import com.ixvavan.kuaiya.R

/**
 * One of the gifts that fight the guard: icon, name, price and the guide of the chosen way of
 * paying (0 beans, 1 shells). A selected item stands out from the others.
 */
class PKGiftItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = SimpleDraweeView(context)
    private val nameView = TextView(context)
    private val priceView = TextView(context)
    private val guideView = TextView(context)
    /**
     * Kept for currentGift and for picking the guide text when the pay type changes.
     */
    private var gift: PKGift? = null
    /**
     * 0 until updatePayType is called, so the bean guide is shown by default.
     */
    private var payType = 0

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val size = (40 * resources.displayMetrics.density).toInt()
        setPadding(size / 8, size / 8, size / 8, size / 8)
        nameView.setTextColor(resources.getColor(R.color.color_white_efece2))
        priceView.setTextColor(resources.getColor(R.color.color_yellow_f8e5b2))
        guideView.setTextColor(resources.getColor(R.color.color_gray_60626a))
        addView(iconView, LayoutParams(size, size))
        addView(nameView)
        addView(priceView)
        addView(guideView)
        // Paints the first background so a cell starts out unselected, with a transparent
        // background.
        updateSelection()
    }

    fun bindGift(gift: PKGift?) {
        this.gift = gift
        // Only an explicit true selects the cell; a null gift or a false flag leaves it
        // unselected.
        isSelected = gift?.selected == true
        nameView.text = gift?.name ?: ""
        priceView.text = gift?.amount?.toString() ?: ""
        // The icon is loaded only when there is one, otherwise the image already in the view
        // stays.
        if (!gift?.icon.isNullOrEmpty()) {
            FrescoImageLoader.getInstance().loadImage(iconView, gift?.icon, "virtualpk")
        }
        updateGuide()
    }

    fun currentGift(): PKGift? = gift

    fun updatePayType(type: Int) {
        payType = type
        updateGuide()
    }

    private fun updateGuide() {
        // Pay type 1 picks the shell guide; any other value picks the bean guide, and a missing
        // guide shows empty.
        guideView.text = (if (payType == 1) gift?.giftGuideBeiKe else gift?.giftGuideDou) ?: ""
    }

    /**
     * Overridden so that selection set from outside, as well as by bindGift, repaints the
     * background.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateSelection()
    }

    private fun updateSelection() {
        setBackgroundColor(if (isSelected) resources.getColor(R.color.color_gray_cc424654) else 0)
    }
}
