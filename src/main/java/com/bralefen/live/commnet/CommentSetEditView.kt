package com.bralefen.live.commnet

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixvavan.kuaiya.R

/**
 * The editor of one word list of the comment settings (sensitive words or their substitute): the
 * caller fills the text and its limits after show; Done hands the text to the callback and closes.
 * In the landscape side bar (sideBar) it opens on the right, otherwise at the bottom.
 */
class CommentSetEditView(activity: Activity, sideBar: Boolean) : Dialog(activity, R.style.wz) {

    interface EditControlCallBack {
        fun onEditFinished(message: String?)
    }

    private var callBack: EditControlCallBack? = null
    private val editText: EditText?

    init {
        setContentView(R.layout.golive_comment_set_edit)
        editText = findViewById(R.id.golive_comment_edit_text)
        findViewById<TextView>(R.id.golive_comment_edit_done)?.setOnClickListener {
            callBack?.onEditFinished(editText?.text?.toString())
            dismiss()
        }
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(if (sideBar) Gravity.END or Gravity.CENTER_VERTICAL else Gravity.BOTTOM)
    }

    fun getEditText(): EditText? = editText

    fun setEditControlCallBack(callBack: EditControlCallBack) {
        this.callBack = callBack
    }
}
