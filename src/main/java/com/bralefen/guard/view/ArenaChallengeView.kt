package com.bralefen.guard.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import com.ixvavan.kuaiya.R

/**
 * The arena opponents panel, with today's free challenges left and a button that draws new
 * opponents (refreshView).
 */
class ArenaChallengeView(context: Context, attrs: AttributeSet?) : ArenaListPanel(context, attrs) {

    @JvmField val refreshView = TextView(context)

    init {
        titleView.setText(R.string.arena_challenge_title_me)
        refreshView.setText(R.string.arena_refresh_me)
        refreshView.setTextColor(Color.parseColor("#FFFFD21E"))
        addView(refreshView, 2, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
