/*
 * A compound tool button that inflates its own layout with an icon, a label, a badge and a dot,
 * and takes its icon and label from XML attributes. LiveCommonToolsDialog drives its setters for
 * the enabled look, the label, the badge and the dot.
 */
package com.bralefen.live.livetools

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R.styleable
import com.ixvavan.kuaiya.R

class LiveToolView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var iconView: SimpleDraweeView? = null
    private var badgeView: ImageView? = null
    private var labelView: TextView? = null
    private var dotView: ImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.zb, this).apply {
            iconView = findViewById(R.id.bgl)
            badgeView = findViewById(R.id.bjk)
            labelView = findViewById(R.id.eh9)
            dotView = findViewById(R.id.bik)
            // Attribute index 0 is the icon resource, which falls back to 0 when absent, and index
            // 1 is the label. The typed array is recycled after reading.
            context?.obtainStyledAttributes(attrs, styleable.j)?.also {
                val imageRes = it.getResourceId(0, 0)
                iconView?.setImageResource(imageRes)
                val label = it.getString(1)
                labelView?.text = label
                it.recycle()
            }
        }
    }

    fun isDotVisible(): Boolean {
        return dotView?.visibility == View.VISIBLE
    }

    fun setEnabledState(isEnable: Boolean) {
        // A disabled tool is drawn at half opacity, and disabling the view also stops it
        // performing clicks.
        alpha = if (isEnable) 1.0f else 0.5f
        isEnabled = isEnable
    }

    fun setLabel(name: String?) {
        labelView?.text = name
    }

    fun setBadgeVisible(isVisible: Boolean) {
        badgeView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setDotVisible(isVisible: Boolean) {
        // INVISIBLE keeps the dot's space in the layout, unlike the badge, which uses GONE.
        dotView?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }
}
