/*
 * Inflates the card item layout into this view and sets its name text from the first attribute of
 * the MyCardItemView styleable.
 */
package com.bralefen.profile.me.my

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R.styleable
import com.ixvavan.kuaiya.R

class MyCardItemView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.my_card_item_view, this, true)

        val iconView = view.findViewById<SimpleDraweeView>(R.id.iv_icon)
        val nameView = view.findViewById<TextView>(R.id.tv_name)
        val descView = view.findViewById<TextView>(com.qihoo.qchatkit.R.id.tv_desc)

        val typedArray = context.obtainStyledAttributes(attrs, styleable.MyCardItemView, defStyleAttr, 0)
        try {
            // Index 0 is the first attribute of the styleable; getText returns null when the
            // attribute is unset, which leaves the name empty.
            nameView.text = typedArray.getText(0)
        } catch (e: Exception) {

        } finally {
            // Recycling in finally returns the TypedArray even if reading throws.
            typedArray.recycle()
        }
    }
}
