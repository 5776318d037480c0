/*
 * Builds one occupied-room row: a 40dp avatar, then the name and heat taking the leftover width,
 * then a countdown at the right end. setData fills the name and avatar, and updateCountdown
 * rewrites only the time text.
 */
package com.bralefen.guard.dialog.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.guard.model.OccupiedUserBean
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView

/** One room the user's guard occupies: the anchor's avatar and name, the room's heat, and the time left. */
class OccupiedItemView(context: Context) : LinearLayout(context) {

    private val avatarView = SimpleDraweeView(context)
    private val nameView = TextView(context)
    private val countdownView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(avatarView, LayoutParams(size, size))
        addView(nameView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = pad })
        addView(countdownView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setData(bean: OccupiedUserBean?) {
        // A null bean leaves the row exactly as it was.
        bean ?: return
        // Two spaces separate the nickname from the heat.
        nameView.text = "${bean.nickname}  ${bean.currentHeat}"
        // An empty avatar skips loading, so the image already in the view stays.
        if (bean.avatar.isNotEmpty()) {
            FrescoImageLoader.getInstance().loadImage(avatarView, bean.avatar, "virtualpk")
        }
    }

    /** The time left as HH:mm:ss. */
    fun updateCountdown(leftSeconds: Long) {
        // Hours don't wrap at 24: 3725 gives "01:02:05", and 90000 gives "25:00:00".
        countdownView.text = String.format("%02d:%02d:%02d", leftSeconds / 3600, leftSeconds % 3600 / 60, leftSeconds % 60)
    }
}
