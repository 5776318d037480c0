/*
 * Collects settings for a CountDownTipDialog and copies them onto a new dialog when build is
 * called. Each setter stores one value and returns the same builder, so calls can be chained in
 * any order before build. Fields that are never set keep their defaults: cancelable, a 10-second
 * countdown that is shown, and a hidden title. Each build call creates a separate dialog, and
 * build does not show it.
 */
package com.bralefen.dialog.builder

import android.content.Context
import com.bralefen.dialog.CountDownTipDialog
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.utils.StringUtils
import com.qihoo.qchatkit.R

class CountDownTipDialogBuilder(private var context: Context) {
    //default value
    private var cancelable: Boolean = true
    private var canceledOnTouchOutside = true
    private var title: String? = null
    private var content: String? = null
    /**
     * Both button texts are read through StringUtils when the builder is constructed, not when
     * build runs.
     */
    private var confirmText: String? = StringUtils.getString(R.string.tip_sure)
    private var cancelText: String? = StringUtils.getString(R.string.tip_cancel)
    /**
     * No range check is done here or in setCountDownSeconds, so a zero or negative value reaches
     * the dialog unchanged.
     */
    private var countDownSeconds = 10
    private var textResId = com.ixvavan.kuaiya.R.string.cgm
    private var showCountDown = true
    private var showTitle: Boolean = false
    private var dismissListener: CustomDialogNew.DismissListener? = null

    /**
     * Copies every field, including those without setters, onto a fresh dialog. Calling build
     * twice yields two dialogs that share the same dismiss listener instance.
     */
    fun build(): CountDownTipDialog {
        val dialog = CountDownTipDialog(context)
        dialog.setTitle(title)
        dialog.setContent(content)
        // A null listener is passed through as null.
        dialog.setOnDismissListener(dismissListener)
        dialog.setConfirmText(confirmText)
        dialog.setCancelText(cancelText)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.setCountDownSeconds(countDownSeconds)
        dialog.setTextResId(textResId)
        dialog.setShowCountDown(showCountDown)
        dialog.setShowTitle(showTitle)
        return dialog
    }

    fun setShowTitle(showTitle: Boolean): CountDownTipDialogBuilder {
        this.showTitle = showTitle
        return this
    }

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): CountDownTipDialogBuilder {
        this.canceledOnTouchOutside = canceledOnTouchOutside
        return this
    }


    fun setContent(content: String?): CountDownTipDialogBuilder {
        this.content = content
        return this
    }

    fun setShowCountDown(showCountDown: Boolean): CountDownTipDialogBuilder {
        this.showCountDown = showCountDown
        return this
    }

    /**
     * The id is stored as a raw Int and is not checked against any resource table.
     */
    fun setTextResId(stringResId: Int): CountDownTipDialogBuilder {
        this.textResId = stringResId
        return this
    }

    fun setCountDownSeconds(countDownSeconds: Int): CountDownTipDialogBuilder {
        this.countDownSeconds = countDownSeconds
        return this
    }

    fun setDismissListener(dismissListener: CustomDialogNew.DismissListener?): CountDownTipDialogBuilder {
        this.dismissListener = dismissListener
        return this
    }

    fun setConfirmText(confirmText: String?): CountDownTipDialogBuilder {
        this.confirmText = confirmText
        return this
    }

    fun setTitle(title: String?): CountDownTipDialogBuilder {
        this.title = title
        return this
    }

    companion object {

        /**
         * The JvmStatic annotation lets Java callers write
         * CountDownTipDialogBuilder.create(context) without going through Companion.
         */
        @JvmStatic
        fun create(context: Context): CountDownTipDialogBuilder {
            return CountDownTipDialogBuilder(context)
        }
    }
}
