/*
 * Builds a confirm dialog that shows the given text centred at size 14 in the dialog_text colour,
 * and runs onConfirm when the confirm button is pressed.
 */
package com.bralefen.bossclub.privilege.join

import android.content.Context
import android.view.Gravity
import androidx.core.content.res.ResourcesCompat
import com.bralefen.bossclub.R
import com.bralefen.dialog.CustomDialogNew

class JoinConfirmDialog(
    private val content: String,
    context: Context,
    val onConfirm: () -> Unit
) : CustomDialogNew(context) {
    init {
        // The colour is resolved with no theme, so one fixed value is used for both the content
        // and the left text.
        val color = ResourcesCompat.getColor(context.resources, R.color.dialog_text, null)

        setContentText(content)
        mContentTv.setTextSize(14f)
        mContentTv.setTextColor(color)
        mContentTv.gravity = Gravity.CENTER_HORIZONTAL
        mLeftTv.setTextSize(14f)
        mLeftTv.setTextColor(color)
        // The right text gets the size only and keeps its existing colour.
        mRightTv.setTextSize(14f)
        // Trigger and onClickCancel are empty, so onCLickOk is the only callback that runs
        // onConfirm.
        setDismissListener(object : DismissListener() {
            override fun onCLickOk() {
                onConfirm.invoke()
            }

            override fun Trigger(o: Any?) {
            }

            override fun onClickCancel() {
            }
        })

    }
}
