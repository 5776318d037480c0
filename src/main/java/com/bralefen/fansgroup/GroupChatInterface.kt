package com.bralefen.fansgroup

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.FragmentActivity

/**
 * Opens an anchor's fans chat group straight away.
 */
interface GroupChatInterface {
    fun openGroupChat(context: Context, groupId: Long)
}

/**
 * Shows an anchor's fans chat group as a dialog over the current screen. The dialog shown last time
 * is passed back so it can be reused; the dialog now showing is returned.
 */
interface GroupChatDialogInterface {
    fun showGroupChatDialog(
        dialog: Dialog?,
        activity: FragmentActivity,
        groupId: Long,
        anchorId: String,
        landscape: Boolean,
        fullScreen: Boolean,
        isSelf: Boolean
    ): Dialog?
}
