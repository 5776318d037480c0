package com.bralefen.newimchat.newsyahello

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.bralefen.imchat.api.ImApi
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R

/**
 * Say hello to uid from a bottom sheet: a line of text sent as a private message, or a voice
 * greeting, which opens the chat with uid on its voice recorder. Voice can be turned off by the
 * screen that shows the sheet; a tap on it then only shows why.
 */
class SayHelloDialog(private val activity: Activity, private val uid: String) : Dialog(activity) {
    private val input = EditText(activity)
    private val voiceButton = Button(activity)
    private var voiceEnabled = true
    private var voiceDisabledMsg: String? = null

    init {
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.HORIZONTAL
        root.gravity = Gravity.CENTER_VERTICAL
        val padding = (12 * activity.resources.displayMetrics.density).toInt()
        root.setPadding(padding, padding, padding, padding)
        root.setBackgroundColor(0xFFFFFFFF.toInt())

        voiceButton.setText(R.string.say_hello_voice)
        voiceButton.setOnClickListener { onVoiceClick() }
        root.addView(voiceButton)

        input.setHint(R.string.say_hello_hint)
        input.setSingleLine(true)
        root.addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        val sendButton = Button(activity)
        sendButton.setText(R.string.say_hello_send)
        sendButton.setOnClickListener { send() }
        root.addView(sendButton)

        setContentView(root)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** disableMsg is what a tap on the turned-off voice button shows (nothing when null). */
    fun setVoiceEnabled(enabled: Boolean, disableMsg: String?) {
        voiceEnabled = enabled
        voiceDisabledMsg = disableMsg
        voiceButton.alpha = if (enabled) 1f else 0.4f
    }

    private fun onVoiceClick() {
        if (!voiceEnabled) {
            if (!TextUtils.isEmpty(voiceDisabledMsg)) {
                ToastUtils.showToast(activity, voiceDisabledMsg)
            }
            return
        }
        ARouter.getInstance().build("/activity/imchatactivity")
            .withInt("showType", 3)
            .withString("receiverUid", uid)
            .withBoolean("voice", true)
            .navigation(activity)
        dismiss()
    }

    private fun send() {
        val text = input.text.toString().trim()
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(activity, activity.getString(R.string.ama))
            return
        }
        ImApi.getInstance().sendText(uid, text)
        input.setText("")
        ToastUtils.showToast(activity, activity.getString(R.string.say_hello_sent))
        dismiss()
    }
}
