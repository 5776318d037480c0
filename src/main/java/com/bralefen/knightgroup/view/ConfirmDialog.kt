/*
 * Builds a dialog whose content is a vertical layout: a centred message text above a confirm text
 * whose tap dismisses the dialog. The message stays empty until setContent is called, which can
 * happen before or after show.
 */
package com.bralefen.knightgroup.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.knightgroup.R

/** A message with one confirm button, which closes it (the knight group's join answers). */
class ConfirmDialog(context: Context) : Dialog(context) {

    private val contentView: TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(40, 40, 40, 40)
    }

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(contentView)
            addView(TextView(context).apply {
                id = R.id.confirm_button
                gravity = Gravity.CENTER
                setPadding(40, 30, 40, 30)
                setText(R.string.knight_group_confirm)
                setOnClickListener { dismiss() }
            })
        })
    }

    /**
     * A null content clears the message, since a TextView shows null as empty text.
     */
    fun setContent(content: CharSequence?) {
        contentView.text = content
    }
}
