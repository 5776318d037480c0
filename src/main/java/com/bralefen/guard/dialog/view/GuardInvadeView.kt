package com.bralefen.guard.dialog.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ixvavan.kuaiya.R

/**
 * Shown on the guard pendant while the guard is invading another room: the fight's progress as
 * a blood bar.
 */
class GuardInvadeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val haemalView = HaemalView(context)

    init {
        haemalView.setBackgroundResource(R.drawable.br6)
        val height = (6 * resources.displayMetrics.density).toInt()
        addView(haemalView, LayoutParams(LayoutParams.MATCH_PARENT, height))
    }

    fun updateProgress(progress: Int, total: Int) {
        haemalView.setProgress(progress, total)
    }
}
