/*
 * Wraps a SayHelloDialog for one uid, configures its voice setting once at construction, and shows
 * it only for a logged-in user. The voice setting follows a fixed order of precedence: an explicit
 * voiceEnabled wins, then the shared voiceControlsFactory, then voice enabled with no message.
 */
package com.bralefen.newimchat.newsyahello

import android.app.Activity
import android.content.DialogInterface
import com.bralefen.im.ActivityJumpHelper
import com.bralefen.user.UserUtilsLite

/**
 * Decides voice for managers built without voiceEnabled; null leaves voice on.
 */
var voiceControlsFactory: (() -> VoiceControls)? = null

class SayHelloDialogManager @JvmOverloads  constructor(private val context: Activity, uid: String, private val voiceEnabled: Boolean? = null, private val disableMsg: String? = null) {
    private var dialog: SayHelloDialog? = null

    init {
        dialog = SayHelloDialog( context, uid).apply {
            // Inside run, enableVoice and disableMsg come from the VoiceControls receiver, so a
            // factory's message is the one passed on.
            createVoiceControls().run { setVoiceEnabled(enableVoice, disableMsg) }
        }
    }

    private fun createVoiceControls(): VoiceControls {
        val callback = voiceControlsFactory
        return when {
            // For example, voiceEnabled=false gives VoiceControls(false, disableMsg) even when a
            // factory is set.
            voiceEnabled != null -> VoiceControls(voiceEnabled, disableMsg)
            callback != null -> callback.invoke()
            else -> VoiceControls(true, null)
        }
    }

    fun dismiss() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    fun showDialog() {
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpHelper.jumpToLogin(context, true)
            return
        }
        dialog?.show()
    }

    fun show(dismissCallback: DialogInterface.OnDismissListener) {
        // Without a token, the user is sent to login and no dismiss callback is attached.
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpHelper.jumpToLogin(context, true)
            return
        }
        dialog?.show()
        dialog?.setOnDismissListener(dismissCallback)
    }
}
