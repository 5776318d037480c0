/*
 * Wraps a SayHelloDialog for one uid and fixes its voice settings once, at construction.
 * `resolveVoiceControls` uses the constructor's `enableVoice` with `disableMsg` first, then the
 * top-level provider, then voice on with no message. Both show methods send logged-out users to
 * login instead of opening the dialog.
 */
package com.ixvavan.kuaiya.newimchat.newsyahello

import android.app.Activity
import android.content.DialogInterface
import com.bralefen.im.ActivityJumpHelper
import com.bralefen.user.UserUtilsLite

/**
 * Fallback that is read only when a manager is built without `enableVoice`, so setting it later
 * does not change existing dialogs.
 */
var voiceControlsProvider: (() -> VoiceControls)? = null

/**
 * SayHelloDialog 的包装类
 */
class SayHelloDialogManager @JvmOverloads constructor(private val activity: Activity, uid: String,
                            private val enableVoice: Boolean? = null, private val disableMsg: String? = null) {
    private var dialog: SayHelloDialog? = null

    init {
        dialog = SayHelloDialog(activity, uid)
        val voiceControls = resolveVoiceControls()
        dialog?.setVoiceControls(voiceControls.enableVoice, voiceControls.disableMsg)
    }

    private fun resolveVoiceControls(): VoiceControls {
        val provider = voiceControlsProvider
        return when {
            // `disableMsg` only counts alongside `enableVoice`: (false, "x") gives
            // VoiceControls(false, "x"), but (null, "x") drops the message.
            enableVoice != null -> VoiceControls(enableVoice, disableMsg)
            provider != null -> provider.invoke()
            else -> VoiceControls(true, null)
        }
    }

    fun showDialog(onDismissListener: DialogInterface.OnDismissListener) {
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpHelper.jumpToLogin(activity, true)
            return
        }
        dialog?.show()
        // Attached after `show`, and only on this path; `show()` leaves any earlier listener in
        // place.
        dialog?.setOnDismissListener(onDismissListener)
    }

    fun show() {
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpHelper.jumpToLogin(activity, true)
            return
        }
        dialog?.show()
    }

    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }
}
