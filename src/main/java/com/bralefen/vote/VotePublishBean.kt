package com.bralefen.vote

import java.util.Date

/**
 * The vote being written on VotePublishFragment: its subject (with the #topics# and @users in it),
 * its options (two to start with, at most nine), how many options a voter may choose (voteType:
 * 1 single choice, n up to n) and when it closes.
 */
class VotePublishBean {
    var subject: String = ""
    var tags: ArrayList<String> = ArrayList()
    var users: ArrayList<String> = ArrayList()
    var options: ArrayList<String> = arrayListOf("", "")
    var voteType: Int = 1
    var closingTime: Date = Date()

    /** The most options a voter may choose: all but one of them, and at least one. */
    val maxSelection: Int
        get() = maxOf(1, options.size - 1)

    fun addVoteItem(text: String) {
        options.add(text)
    }

    fun updateVoteItem(index: Int, text: String) {
        if (index in options.indices) {
            options[index] = text
        }
    }

    /** Removes an option; a choice count past what is left falls back to the most now allowed. */
    fun deleteItem(index: Int) {
        if (index in options.indices) {
            options.removeAt(index)
            voteType = minOf(voteType, maxSelection)
        }
    }

    /** Ready to publish: a subject and at least two options, none of them blank. */
    fun validate(): Boolean =
        subject.isNotBlank() && options.size >= 2 && options.all { it.isNotBlank() }

    /** Anything written that leaving would lose: the subject or an option. */
    fun hasData(): Boolean = subject.isNotBlank() || options.any { it.isNotBlank() }
}
