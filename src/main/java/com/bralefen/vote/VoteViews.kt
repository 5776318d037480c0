package com.bralefen.vote

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/** The vote form's taps: the action gets the tapped view. */
fun View.setClickAction(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/** A delete icon's tap on the vote form (an option's or a picture's): the action gets the icon. */
fun View.setDeleteAction(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/** Hands each change of a text field on as its whole text. */
class SimpleTextWatcher(private val onChanged: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        onChanged(s?.toString() ?: "")
    }
}
