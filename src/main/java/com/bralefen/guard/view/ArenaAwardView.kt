package com.bralefen.guard.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.guard.fragment.ArenaAwardAdapter
import com.bralefen.guard.model.ArenaRewardToShowBean
import com.bralefen.views.common.ViewError
import com.ixvavan.kuaiya.R

/**
 * The arena rewards panel: a header (title and the season countdown), the daily and the section
 * rewards, each with its list, and the loading, empty and error states. Tapping a reward shows
 * its detail card.
 */
class ArenaAwardView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    @JvmField val headerLayout = LinearLayout(context)

    @JvmField val titleView = TextView(context)

    @JvmField val countdownLayout = LinearLayout(context)

    private val countdownText = TextView(context)

    @JvmField val contentLayout = LinearLayout(context)

    @JvmField val dayRewardLayout = LinearLayout(context)

    private val dayTitleView = TextView(context)

    /** Told that the daily reward is paid when the countdown ends. */
    @JvmField val dayTipView = TextView(context)

    @JvmField val dayRewardAdapter = ArenaAwardAdapter(context)

    @JvmField val sectionRewardLayout = LinearLayout(context)

    private val sectionTitleView = TextView(context)

    /** Told that the section reward is paid when the countdown ends (on the section's last day). */
    @JvmField val sectionTipView = TextView(context)

    @JvmField val sectionRewardAdapter = ArenaAwardAdapter(context)

    @JvmField val loadingView: View = ProgressBar(context)

    @JvmField val errorView = ViewError(context)

    @JvmField val emptyView = TextView(context)

    @JvmField val detailView = ArenaAwardDetailView(context, null)

    private val handler = Handler(Looper.getMainLooper())

    private var deadline = 0L

    private val tick = object : Runnable {
        override fun run() {
            val left = deadline - SystemClock.elapsedRealtime()
            if (left <= 0) {
                countdownText.text = context.getString(R.string.arena_countdown_me, 0L, 0L)
                return
            }
            val minutes = left / 60000
            countdownText.text = context.getString(R.string.arena_countdown_me, minutes / 60, minutes % 60)
            handler.postDelayed(this, 60 * 1000L)
        }
    }

    init {
        setBackgroundColor(Color.parseColor("#F213141D"))
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        headerLayout.orientation = LinearLayout.VERTICAL
        titleView.setTextColor(Color.WHITE)
        titleView.textSize = 16f
        headerLayout.addView(titleView)
        countdownText.setTextColor(Color.parseColor("#BFFFFFFF"))
        countdownLayout.addView(countdownText)
        headerLayout.addView(countdownLayout)
        column.addView(headerLayout)
        contentLayout.orientation = LinearLayout.VERTICAL
        addRewardBlock(dayRewardLayout, dayTitleView, dayTipView, R.string.arena_day_tip_me, dayRewardAdapter)
        addRewardBlock(sectionRewardLayout, sectionTitleView, sectionTipView, R.string.arena_section_tip_me, sectionRewardAdapter)
        column.addView(contentLayout)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        emptyView.setTextColor(Color.WHITE)
        emptyView.setText(R.string.arena_no_reward_me)
        for (state in listOf(loadingView, errorView, emptyView)) {
            state.visibility = GONE
            addView(state, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        detailView.visibility = GONE
        detailView.setOnClickListener { detailView.visibility = GONE }
        addView(detailView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun addRewardBlock(layout: LinearLayout, title: TextView, tip: TextView, tipText: Int, adapter: ArenaAwardAdapter) {
        layout.orientation = LinearLayout.VERTICAL
        title.setTextColor(Color.WHITE)
        layout.addView(title)
        tip.setText(tipText)
        tip.setTextColor(Color.parseColor("#FFFFD21E"))
        tip.visibility = GONE
        layout.addView(tip)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        list.adapter = adapter
        layout.addView(list, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        layout.visibility = GONE
        contentLayout.addView(layout)
    }

    fun setDayReward(reward: ArenaRewardToShowBean.RewardBean?) {
        bindReward(reward, dayRewardLayout, dayTitleView, dayRewardAdapter)
    }

    fun setSectionReward(reward: ArenaRewardToShowBean.RewardBean?) {
        bindReward(reward, sectionRewardLayout, sectionTitleView, sectionRewardAdapter)
    }

    /** No reward hides its block; a reward with an empty list shows its empty title instead. */
    private fun bindReward(reward: ArenaRewardToShowBean.RewardBean?, layout: View, title: TextView, adapter: ArenaAwardAdapter) {
        if (reward == null) {
            layout.visibility = GONE
            return
        }
        layout.visibility = VISIBLE
        val items = reward.rewardList
        if (items.isNullOrEmpty()) {
            title.text = reward.emptyTitle
            adapter.clear()
        } else {
            title.text = if (reward.subTitle.isNullOrEmpty()) reward.title else "${reward.title} ${reward.subTitle}"
            adapter.setItems(items)
        }
    }

    /**
     * Counts down, minute by minute, to deadline (an elapsedRealtime time); the daily reward tip
     * shows, and on the section's last day (isInLastSectionDay 1) the section reward tip as well.
     */
    fun startCountdown(isInLastSectionDay: Int, deadline: Long) {
        this.deadline = deadline
        dayTipView.visibility = VISIBLE
        sectionTipView.visibility = if (isInLastSectionDay == 1) VISIBLE else GONE
        handler.removeCallbacks(tick)
        tick.run()
    }

    fun stopCountdown() {
        handler.removeCallbacks(tick)
        dayTipView.visibility = GONE
        sectionTipView.visibility = GONE
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
