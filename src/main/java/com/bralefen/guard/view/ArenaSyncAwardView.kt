package com.bralefen.guard.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.guard.fragment.ArenaAwardAdapter

/**
 * The "rewards arrived" panel of the arena home: what was paid out (descView) and the rewards in
 * a row; tapping a reward shows its detail card.
 */
class ArenaSyncAwardView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    @JvmField val descView = TextView(context)

    @JvmField val recyclerView = RecyclerView(context)

    @JvmField val rewardAdapter = ArenaAwardAdapter(context)

    @JvmField val detailView = ArenaAwardDetailView(context, null)

    init {
        setBackgroundColor(Color.parseColor("#F213141D"))
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        descView.setTextColor(Color.WHITE)
        content.addView(descView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = rewardAdapter
        content.addView(recyclerView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        detailView.visibility = GONE
        detailView.setOnClickListener { detailView.visibility = GONE }
        addView(detailView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
