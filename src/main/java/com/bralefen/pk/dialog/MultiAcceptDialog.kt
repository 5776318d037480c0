/*
 * A plain Dialog that rebuilds its buttons on each show and starts a main-looper timer that
 * answers -1 when it expires. select is the single exit: it stops the timer, tells the listener
 * and dismisses. Dismissing by any route also stops the timer, so no answer arrives later from it.
 */
package com.bralefen.pk.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.pk.bean.PreviewLiveH5Bean
import com.ixvavan.kuaiya.R

/**
 * An invitation to a multi-link: one button per offered mode (its index, see LinkModes) and a
 * refusal (-1). Left unanswered for the bean's time (seconds), it refuses by itself.
 */
class MultiAcceptDialog(private val activity: Activity) : Dialog(activity) {

    private var listener: ((Int) -> Unit)? = null
    private var data: PreviewLiveH5Bean? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The timeout and a back press both answer the same way the refuse button does.
     */
    private val timeout = Runnable { select(-1) }
    private val root = LinearLayout(activity)

    init {
        root.orientation = LinearLayout.VERTICAL
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        root.setPadding(padding, padding, padding, padding)
        setContentView(root)
        setOnDismissListener { handler.removeCallbacks(timeout) }
        // Cancelling by back or by touching outside is reported as a refusal.
        setOnCancelListener { select(-1) }
    }

    fun setOnSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun setData(data: PreviewLiveH5Bean?) {
        this.data = data
    }

    override fun show() {
        // On a finishing activity nothing shows and no timer starts.
        if (activity.isFinishing) {
            return
        }
        root.removeAllViews()
        val title = TextView(activity)
        title.setText(R.string.multi_link_invite_watch)
        root.addView(title)
        for (mode in LinkModes.offered(data?.modeList, data?.disabled)) {
            val button = Button(activity)
            button.text = LinkModes.label(activity, mode)
            // offered keeps only known modes, so index here gives 0, 1 or 2, never -1.
            button.setOnClickListener { select(LinkModes.index(mode)) }
            root.addView(button)
        }
        val refuse = Button(activity)
        refuse.setText(R.string.multi_link_refuse_watch)
        refuse.setOnClickListener { select(-1) }
        root.addView(refuse)
        super.show()
        // Removing first keeps a single timer when show is called again.
        handler.removeCallbacks(timeout)
        // Seconds to milliseconds: a bean time of 15 waits 15000 ms; without data it waits 10 s.
        handler.postDelayed(timeout, (data?.time ?: 10) * 1000L)
    }

    /**
     * Every answer passes through here, and the dialog is dismissed only if it is still showing.
     */
    private fun select(which: Int) {
        handler.removeCallbacks(timeout)
        listener?.invoke(which)
        if (isShowing) {
            dismiss()
        }
    }
}
