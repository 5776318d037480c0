package com.bralefen.eastat

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field where a delete at the end of a mention or topic (a DirtySpan) removes all of it at
 * once, from the hardware key and from the soft keyboard alike.
 */
class KeyCodeDeleteEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && deleteWholeSpan()) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val base = super.onCreateInputConnection(outAttrs) ?: return null
        return object : InputConnectionWrapper(base, true) {
            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                if (beforeLength == 1 && afterLength == 0 && deleteWholeSpan()) {
                    return true
                }
                return super.deleteSurroundingText(beforeLength, afterLength)
            }

            override fun sendKeyEvent(event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL && deleteWholeSpan()) {
                    return true
                }
                return super.sendKeyEvent(event)
            }
        }
    }

    /** Deletes the span that ends at the cursor, if any; true when one went. */
    private fun deleteWholeSpan(): Boolean {
        val text = editableText ?: return false
        val cursor = selectionStart
        if (cursor <= 0 || cursor != selectionEnd) {
            return false
        }
        val span = text.getSpans(cursor, cursor, DirtySpan::class.java)
            .firstOrNull { text.getSpanEnd(it) == cursor } ?: return false
        val start = text.getSpanStart(span)
        text.removeSpan(span)
        text.delete(start, cursor)
        return true
    }
}
