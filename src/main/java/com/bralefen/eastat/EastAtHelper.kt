package com.bralefen.eastat

import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import java.util.WeakHashMap

/** A mentioned user ("@nickname ") in the text: its uid. */
class AtUserSpan(val uid: String) : ForegroundColorSpan(MENTION_COLOR), DirtySpan

/** A topic ("#tag#") in the text. */
class TopicSpan(val tag: String) : ForegroundColorSpan(MENTION_COLOR), DirtySpan

private val MENTION_COLOR = Color.parseColor("#3B7BD8")

/**
 * The @-user and #topic# helper of a text field: mentions and topics are inserted as whole spans
 * (KeyCodeDeleteEditText deletes each at once), a span whose text is edited is dropped, and the
 * uids and topics that the text still holds are read back for publishing.
 */
class EastAtHelper {

    private var editText: EditText? = null
    private var maxLength = Int.MAX_VALUE
    private val mentionText = WeakHashMap<AtUserSpan, String>()

    fun bindEditText(editText: EditText, maxLength: Int) {
        this.editText = editText
        this.maxLength = maxLength
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                dropBrokenSpans(s)
            }
        })
    }

    /** The uids of the users that the text mentions, in order. */
    fun getUsers(): ArrayList<String> = spans(AtUserSpan::class.java).mapTo(ArrayList()) { it.uid }

    /** The topics that the text holds, in order. */
    fun getTags(): ArrayList<String> = spans(TopicSpan::class.java).mapTo(ArrayList()) { it.tag }

    /**
     * Inserts "@nickname " at the cursor; with replaceTyped an '@' just typed before the cursor
     * becomes part of it. False when the user is already mentioned or the text would be too long.
     */
    fun addUser(uid: String, nickname: String, replaceTyped: Boolean): Boolean {
        if (getUsers().contains(uid)) {
            return false
        }
        return insert("@$nickname ", AtUserSpan(uid), '@', replaceTyped)
    }

    /** Inserts "#tag#" at the cursor, as addUser does with a typed '#'. */
    fun addTag(tag: String, replaceTyped: Boolean) {
        insert("#$tag#", TopicSpan(tag), '#', replaceTyped)
    }

    /**
     * The subject with its topics ("#tag#") and mentions ("@name", one a user, in order) as spans,
     * e.g. to put a saved draft back into the field (forDisplay false) or to show it; the spans
     * are the same either way.
     */
    fun buildText(subject: String, tags: ArrayList<String>, users: ArrayList<String>, forDisplay: Boolean): CharSequence {
        val text = SpannableStringBuilder(subject)
        val flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        for (tag in tags) {
            val marked = "#$tag#"
            var at = subject.indexOf(marked)
            while (at >= 0) {
                text.setSpan(TopicSpan(tag), at, at + marked.length, flags)
                at = subject.indexOf(marked, at + marked.length)
            }
        }
        var from = 0
        for (uid in users) {
            val at = subject.indexOf('@', from)
            if (at < 0) {
                break
            }
            var end = subject.indexOf(' ', at)
            end = if (end < 0) subject.length else end + 1
            val span = AtUserSpan(uid)
            mentionText[span] = subject.substring(at, end)
            text.setSpan(span, at, end, flags)
            from = end
        }
        return text
    }

    private fun insert(shown: String, span: Any, trigger: Char, replaceTyped: Boolean): Boolean {
        val field = editText ?: return false
        val text = field.editableText
        var start = Math.max(field.selectionStart, 0)
        val end = Math.max(field.selectionEnd, start)
        if (replaceTyped && start > 0 && text[start - 1] == trigger) {
            start--
        }
        if (text.length - (end - start) + shown.length > maxLength) {
            return false
        }
        val inserted = SpannableStringBuilder(shown)
        if (span is AtUserSpan) mentionText[span] = shown
        inserted.setSpan(span, 0, shown.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.replace(start, end, inserted)
        field.setSelection(start + shown.length)
        return true
    }

    private fun <T : DirtySpan> spans(type: Class<T>): List<T> {
        val text = editText?.editableText ?: return emptyList()
        return text.getSpans(0, text.length, type).sortedBy { text.getSpanStart(it) }
    }

    /** A mention or topic whose text no longer reads as inserted is plain text again. */
    private fun dropBrokenSpans(s: Editable) {
        for (span in s.getSpans(0, s.length, DirtySpan::class.java)) {
            val shown = s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString()
            val intact = when (span) {
                is TopicSpan -> shown == "#${span.tag}#"
                is AtUserSpan -> shown.startsWith("@") && shown == (mentionText[span] ?: shown)
                else -> shown.startsWith("@")
            }
            if (!intact) {
                s.removeSpan(span)
            }
        }
    }
}
