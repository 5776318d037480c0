/*
 * Shows a cancelable dialog with a message and two buttons, and reports which button was tapped to
 * an optional DismissListener. setTexts must come before the dialog is first created, because
 * initViews copies the message and left button text into the views only once, in onCreate. Each
 * button calls its listener method and then dismisses the dialog. Cancelling by back press or an
 * outside touch dismisses it without any callback.
 */
package com.bralefen.sayhello.send

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bralefen.sayhello.R

class SayHelloFreeNumDialog(context: Context, themeResId: Int) : Dialog(context, themeResId), View.OnClickListener {

    private var context: Context? = null

    private var leftButton: TextView? = null
    private var rightButton: TextView? = null
    private var messageTextView: TextView? = null
    private var messageText: String? = null
    private var leftButtonText: String? = null
    private var dismissListener: DismissListener? = null

    interface DismissListener {
        fun onLeftClick()

        fun onRightClick()
    }

    init {
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_say_hello_free_num)
        initViews()
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)
    }

    /**
     * The right button keeps its layout text; only the message and left label come from setTexts.
     */
    fun initViews() {
        leftButton = findViewById<View>(R.id.free_num_left_button) as TextView
        rightButton = findViewById<View>(R.id.free_num_right_button) as TextView
        messageTextView = findViewById<View>(R.id.free_num_message) as TextView
        messageTextView?.text = messageText
        leftButton?.run {
            text = leftButtonText
            setOnClickListener(this@SayHelloFreeNumDialog)
        }
        rightButton?.setOnClickListener(this)
    }

    /**
     * Null values leave the matching views empty.
     */
    fun setTexts(messageText: String?, leftButtonText: String?) {
        this.messageText = messageText
        this.leftButtonText = leftButtonText
    }

    fun setDismissListener(ls: DismissListener) {
        dismissListener = ls
    }

    /**
     * The listener runs before dismiss, so it sees the dialog still showing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.free_num_left_button -> {
                dismissListener?.run {
                    onLeftClick()
                }
                dismiss()
            }
            R.id.free_num_right_button -> {
                dismissListener?.run {
                    onRightClick()
                }
                dismiss()
            }
            else -> {
            }
        }
    }
}
