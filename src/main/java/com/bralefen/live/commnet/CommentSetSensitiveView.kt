/*
 * Shows a settings panel for a sensitive-word list and its substitute word. Tapping either text
 * opens a CommentSetEditView filled with that text, and the finished text is written back into the
 * same TextView. The bound ChatAuthorityBean changes only when the view with the edit id is
 * tapped: both texts are copied into it, then onConfirm runs. Tapping the title calls onConfirm
 * without copying anything. Call bindData before that tap, because with no bean bound the copy
 * does nothing and only onConfirm runs.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.ixvavan.kuaiya.R

/**
 * isSensitiveMode picks which of two layouts is inflated, and it is passed on to every edit dialog
 * this view opens.
 */
class CommentSetSensitiveView(
    private val activity: Activity,
    private val isSensitiveMode: Boolean
) : RelativeLayout(activity), View.OnClickListener {
    private var titleView: TextView? = null
    private var editView: TextView? = null
    private var sensitiveWordsView: TextView? = null
    private var substituteWordsView: TextView? = null

    var clickListener: CommentSensitiveViewClick? = null

    /**
     * Holds the bean from bindData, so a confirm can write the edited words back into the same
     * object the caller passed in.
     */
    private var chatAuthorityBean: ChatAuthorityBean? = null

    init {
        // Inflation must run before initViews, because the findViewById lookups return null until
        // the layout is attached to this view.
        if (isSensitiveMode) LayoutInflater.from(activity).inflate(R.layout.kr, this)
        else LayoutInflater.from(activity).inflate(R.layout.kq, this)
        initViews()
    }

    /**
     * Any id missing from the inflated layout leaves its field null, and the safe calls then skip
     * that view.
     */
    fun initViews() {
        titleView = findViewById(R.id.a7s)
        editView = findViewById(com.qihoo.qchatkit.R.id.edit)
        sensitiveWordsView = findViewById(R.id.dg6)
        substituteWordsView = findViewById(R.id.dg5)

        titleView?.setOnClickListener(this)
        editView?.setOnClickListener(this)
        sensitiveWordsView?.setOnClickListener(this)
        substituteWordsView?.setOnClickListener(this)
    }

    /**
     * The bean is stored by reference, not copied, so the caller's object sees the later confirm
     * writes.
     */
    fun bindData(mCommentData: ChatAuthorityBean) {
        chatAuthorityBean = mCommentData
        sensitiveWordsView?.text = mCommentData.words.sensitive_words
        substituteWordsView?.text = mCommentData.words.substitute_words
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.a7s -> {
                clickListener?.onConfirm()
            }
            R.id.dg6 -> { //敏感词
                // A new edit dialog is created on each tap; its callback changes only the
                // TextView, never the bean.
                CommentSetEditView(activity, isSensitiveMode).run {
                    show()
                    getEditText()?.hint = "输入敏感词"
                    // The sensitive-word list is capped at 200 characters, against 10 for the
                    // substitute word.
                    getEditText()?.filters = arrayOf(InputFilter.LengthFilter(200))
                    getEditText()?.setText(sensitiveWordsView?.text.toString())
                    // Moves the cursor to the end of the prefilled text.
                    getEditText()?.let { it.setSelection(it.length()) }
                    setEditControlCallBack(object : CommentSetEditView.EditControlCallBack {
                        override fun onEditFinished(message: String?) {
                            sensitiveWordsView?.text = message
                        }
                    })
                }
            }
            R.id.dg5 -> { //替换词
                CommentSetEditView(activity, isSensitiveMode).run {
                    show()
                    getEditText()?.hint = "输入替换词"
                    getEditText()?.filters = arrayOf(InputFilter.LengthFilter(10))
                    getEditText()?.setText(substituteWordsView?.text.toString())
                    getEditText()?.let { it.setSelection(it.length()) }
                    setEditControlCallBack(object : CommentSetEditView.EditControlCallBack {
                        override fun onEditFinished(message: String?) {
                            substituteWordsView?.text = message
                        }
                    })
                }
            }
            // Copies both displayed texts into the bound bean before notifying, so the listener
            // reads the updated words.
            com.qihoo.qchatkit.R.id.edit -> {
                chatAuthorityBean?.words?.sensitive_words = sensitiveWordsView?.text.toString()
                chatAuthorityBean?.words?.substitute_words = substituteWordsView?.text.toString()
                clickListener?.onConfirm()
            }
        }
    }

    interface CommentSensitiveViewClick {
        fun onConfirm()
    }

}
