package com.bralefen.childmode

import android.app.Activity
import android.app.AlertDialog
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.ixvavan.kuaiya.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the child (teen) mode flag of the running app and shows, at most once a day,
 * the prompt that tells about child mode. Mode switches go out as [ChildModeChange] events.
 */
class ChildModeDialogHelper private constructor(private val activity: Activity) {

    /** Shows the child-mode prompt unless it was shown today or child mode is already on. */
    fun showIfNeeded() {
        if (childMode) {
            return
        }
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        if (today == PreferenceManagerLite.getString(KEY_LAST_SHOWN, "")) {
            return
        }
        PreferenceManagerLite.putString(KEY_LAST_SHOWN, today)
        show()
    }

    fun checkAndShow() = showIfNeeded()

    /** Shows the child-mode prompt now. */
    fun show() {
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.childmode_dialog_title)
            .setMessage(R.string.childmode_dialog_content)
            .setPositiveButton(R.string.childmode_dialog_ok, null)
            .show()
    }

    /** Asks the app to switch child mode as [change] says. */
    fun changeChildMode(change: ChildModeChange) {
        EventBusManager.getInstance().eventBus.post(change)
    }

    fun applyChange(change: ChildModeChange) = changeChildMode(change)

    fun changeMode(change: ChildModeChange) = changeChildMode(change)

    companion object {
        private const val KEY_LAST_SHOWN = "child_mode_dialog_last_shown"

        /** Set by MainActivity from the saved setting; until then the saved setting is read. */
        @Volatile
        private var mode: Boolean? = null

        private val childMode: Boolean
            get() = mode ?: PreferenceManagerLite.isChildMode()

        @JvmStatic
        fun getInstance(activity: Activity) = ChildModeDialogHelper(activity)

        @JvmStatic
        fun from(activity: Activity) = getInstance(activity)

        @JvmStatic
        fun create(activity: Activity) = getInstance(activity)

        @JvmStatic
        fun setChildMode(on: Boolean) {
            mode = on
        }

        @JvmStatic
        fun isChildMode(): Boolean = childMode

        @JvmStatic
        fun isChildModeOn(): Boolean = childMode

        @JvmStatic
        fun isChildModeEnabled(): Boolean = childMode

        /** In child mode, taps leading to content outside it are refused. */
        @JvmStatic
        fun shouldBlockClick(): Boolean = childMode

        /** In child mode the bottom tabs are hidden. */
        @JvmStatic
        fun shouldHideTabs(): Boolean = childMode
    }
}
