/*
 * Dialog listing how experience is earned: its layout and six text views are resolved during
 * construction, bindTexts fills those views later from the caller's data, and the close button
 * only dismisses it.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bralefen.base.CustomBaseDialog
import com.ixvavan.kuaiya.R

class TaskHowUpdateDialog(context: Context) : CustomBaseDialog(context) {
    private var contentView: View? = null
    private var giftText: TextView? = null
    private var sunText: TextView? = null
    private var watchText: TextView? = null
    private var videoText: TextView? = null
    private var shareText: TextView? = null
    private var signinText: TextView? = null

    /**
     * Runs before any caller can reach bindTexts, so the text views are already looked up when
     * texts arrive.
     */
    init {
        initViews()
    }

    /**
     * A null argument clears the matching text, and a view whose id was not found stays null and
     * is skipped by the safe calls.
     */
    public fun bindTexts(gift: String?, sun: String?, watch: String?, video: String?, share: String?, signin: String?) {
        giftText?.text = gift
        sunText?.text = sun
        watchText?.text = watch
        videoText?.text = video
        shareText?.text = share
        signinText?.text = signin
    }

    fun initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.n1, null)
        setContentView(contentView!!)
        val closeBtn = contentView?.findViewById<View>(R.id.b35)
        closeBtn?.setOnClickListener {
            dismiss()
        }
        giftText = contentView?.findViewById(R.id.d_q)
        sunText = contentView?.findViewById(R.id.dgk)
        watchText = contentView?.findViewById(R.id.dhy)
        videoText = contentView?.findViewById(R.id.dhn)
        shareText = contentView?.findViewById(R.id.dg1)
        signinText = contentView?.findViewById(R.id.dg7)
    }
}
