/*
 * Shows a bottom dialog after a PK match fails, with an invite button and a confirm button that
 * counts down and closes the dialog on its own. show() resets the button text and starts the
 * CountDownWorker. Each tick rewrites the button text, and the final tick dismisses the dialog.
 * The dismiss listener set in newInstance and onDetachedFromWindow both cancel the worker, so
 * ticks stop however the dialog closes.
 */
package com.bralefen.pk.linkpk.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.bralefen.base.countdown.CountDownWorker
import com.bralefen.base.dialog.BottomShowDialog
import com.bralefen.pk.competition.views.PkDialogTopBar
import com.bralefen.utils.StringUtils
import com.ixvavan.kuaiya.R

class PkMatchFailureDialog private constructor(activity: Activity) :
    BottomShowDialog(activity, R.style.fq) {

    private var listener: PkMatchFailureListener? = null

    private var confirmButton: Button? = null
    private var countDownWorker: CountDownWorker? = null

    /**
     * Receives CountDownWorker callbacks: each tick refreshes the confirm button, and the end of
     * the count closes the dialog.
     */
    private val countDownListener = object : CountDownWorker.CountDownListener {
        override fun onCountDown(countDown: Int) {
            updateButtonText(countDown)
        }

        override fun onCountDownOver() {
            dismiss()
        }
    }

    private fun updateButtonText(countDown: Int) {
        // The same count is passed for both format arguments of the string resource.
        confirmButton?.text = StringUtils.getString(R.string.au5, countDown, countDown)
    }

    private fun cancelCountDown() {
        countDownWorker?.cancel()
    }

    fun setListener(listener: PkMatchFailureListener?) {
        this.listener = listener
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            // The listener is called before dismiss(), and dismissing fires the dismiss listener,
            // which cancels the countdown.
            R.id.q3 -> {
                listener?.onInvite()
                dismiss()
            }
            R.id.sw -> {
                listener?.onConfirm()
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.p_

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The worker exists only after onCreate, which Dialog.show() runs on the first show, so
        // show() must call super.show() before using it.
        countDownWorker = CountDownWorker(countDownListener)
        val topBar: PkDialogTopBar? = findViewById(R.id.acz)
        topBar?.setTitleRes(com.qihoo.qchatkit.R.string.tip_title)
        topBar?.setBackVisible(false)
        topBar?.setRightVisible(false)
        confirmButton = findViewById(R.id.sw)
        confirmButton?.setOnClickListener(this)
        val inviteButton: Button = findViewById(R.id.q3)
        inviteButton.setOnClickListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelCountDown()
    }

    override fun show() {
        // super.show() must run first so that onCreate has created countDownWorker, or the start
        // call below would be skipped.
        super.show()
        // 重置文案
        updateButtonText(10)
        // 开始倒计时
        countDownWorker?.start(10, 1000)
    }

    companion object {
        fun newInstance(
            context: Activity,
            pkMatchFailureListener: PkMatchFailureListener
        ): PkMatchFailureDialog {
            val dialog = PkMatchFailureDialog(context)
            dialog.setListener(pkMatchFailureListener)
            // Replacing this dismiss listener later would drop the cancel, leaving only
            // onDetachedFromWindow to stop the worker.
            dialog.setOnDismissListener {
                dialog.cancelCountDown()
            }
            return dialog
        }
    }

}
