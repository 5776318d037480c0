package com.bralefen.guard.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.guard.model.ArenaAwardItemBean
import com.bralefen.resources.utils.Resource

/**
 * The detail card of one arena award: its icon, name and description. Its owner shows and hides
 * it.
 */
class ArenaAwardDetailView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    private val iconView = SimpleDraweeView(context)

    private val nameView = TextView(context)

    private val messageView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(Color.parseColor("#E613141D"))
        nameView.setTextColor(Color.WHITE)
        nameView.textSize = 14f
        messageView.setTextColor(Color.parseColor("#BFFFFFFF"))
        messageView.textSize = 12f
        addView(iconView, LayoutParams(Resource.dpToPx(60), Resource.dpToPx(60)))
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setAwardInfo(icon: String?, name: String?, message: String?) {
        FrescoImageLoader.getInstance().loadImage(iconView, icon, "virtualpk")
        nameView.text = name
        messageView.text = message
    }

    fun bind(bean: ArenaAwardItemBean) {
        setAwardInfo(bean.icon, bean.showName, bean.message)
    }
}
