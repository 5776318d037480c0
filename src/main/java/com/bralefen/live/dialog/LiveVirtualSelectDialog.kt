/*
 * Shows a VirtualLiveSelectView in a full-width, wrap-height dialog pinned to the bottom of the
 * screen with no dimming. In init the dialog installs a default listener that only dismisses on
 * close; setVirtualSelectListener goes through that same setter. The chosen image is kept in this
 * dialog so refreshView can apply it again after reloading or switching views. The from value is
 * used only in the log line written by show.
 */
package com.bralefen.live.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

import com.bralefen.utils.LivingLog
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo
import com.bralefen.virtuallive.view.VirtualLiveSelectView
import com.qihoo.qchatkit.R

class LiveVirtualSelectDialog(context: Context): Dialog(context, R.style.UserMiniDialog){

    private var selectView: VirtualLiveSelectView? = null

    /**
     * Holds the last image passed to setSelectedImage, so refreshView can reselect it.
     */
    private var selectedImage: String? = null

    /** The screen the picker was opened from ("prepare" for the prepare screen), logged on show. */
    private var from: String? = null

    init {
        selectView = VirtualLiveSelectView(context)
        // Runs the view in non-embedded mode, as a standalone sheet.
        selectView?.setEmbedded(false)
        selectView?.setVirtualSelectListener(object :
            VirtualLiveSelectView.VirtualSelectListener {
            override fun onItemSelected(info: VirtualLiveSelectInfo, pos: Int) {

            }

            override fun onItemConfirmed(info: VirtualLiveSelectInfo, pos: Int) {

            }

            // Closing the picker from inside the view dismisses this dialog.
            override fun onClose() {
               dismiss()
            }

        })

        setContentView(selectView!!)

        val window = window
        // Removes the decor padding so the content can reach both screen edges.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        window?.setDimAmount(0f)
        val lp = window?.getAttributes()
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setAttributes(lp)
    }

    /**
     * Steps run in order: reload, then choose which views are visible, then reselect the saved
     * image against the data now shown.
     */
    fun refreshView(resetData: Boolean, showOnlyCustomView: Boolean) {
        if (resetData) {
            selectView?.resetData()
        }
        if (showOnlyCustomView) {
            selectView?.showCustomViewOnly()
        } else {
            selectView?.showAllViews()
        }
        selectView?.selectImage(selectedImage)
    }

    /**
     * The id is not kept here the way the image is, so refreshView does not apply it again.
     */
    fun setSelectedId(selectedId: Long) {
        selectView?.selectById(selectedId)
    }

    fun setSelectedImage(selectedId: String?) {
        this.selectedImage = selectedId
        selectView?.selectImage(selectedId)
    }

    fun setFrom(from: String?) {
        this.from = from
    }

    /** Reloads the modes when resetData is set, and shows all of them or only the custom ones. */
    fun setOptions(resetData: Boolean, showAllViews: Boolean) {
        // The flag is inverted: setOptions(true, true) becomes refreshView(true, false), which
        // resets the data and shows all views.
        refreshView(resetData, !showAllViews)
    }

    override fun show() {
        LivingLog.logInfo("LiveVirtualSelectDialog", "show from $from")
        super.show()
    }

    /**
     * Uses the same setter as init, where the default listener dismisses on onClose.
     */
    fun setVirtualSelectListener(listener: VirtualLiveSelectView.VirtualSelectListener?) {
        selectView?.setVirtualSelectListener(listener)
    }

}
