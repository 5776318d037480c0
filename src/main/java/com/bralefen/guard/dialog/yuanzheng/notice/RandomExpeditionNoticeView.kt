package com.bralefen.guard.dialog.yuanzheng.notice

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** The random expedition's notice line: shows the notices one after another, each for a few seconds. */
class RandomExpeditionNoticeView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private val notices = ArrayList<String>()
    private var index = 0

    private val next = object : Runnable {
        override fun run() {
            if (notices.isEmpty()) {
                return
            }
            text = notices[index % notices.size]
            index++
            if (notices.size > 1) {
                postDelayed(this, 4000)
            }
        }
    }

    fun setNoticeList(list: List<String>) {
        removeCallbacks(next)
        notices.clear()
        notices.addAll(list)
        index = 0
        next.run()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(next)
    }
}
