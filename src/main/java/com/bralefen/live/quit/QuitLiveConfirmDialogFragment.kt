/*
 * Shows a bottom-sheet confirmation for leaving a live session. newInstance packs a flag and an
 * optional live id into the arguments, and onCreate reads them back. onViewCreated uses the flag
 * to decide whether the caption entry and divider show and which background the confirm view gets,
 * then wires three click handlers. Results reach the hosting Activity through
 * OnFragmentInteractionListener, which is only held between onAttach and onDetach.
 */
package com.bralefen.live.quit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.statistics.Events
import com.ixvavan.kuaiya.R

/**
 * 退出直播确认的对话框
 */
class QuitLiveConfirmDialogFragment :
        BottomSheetDialogFragment() {

    /**
     * Implemented by the host context. onQuitConfirmed fires after the confirm click dismisses the
     * dialog, and onShowCaption fires just before the caption page is added.
     */
    interface OnFragmentInteractionListener {
        fun onQuitConfirmed()
        fun onShowCaption()
    }

    private var showCaption: Boolean = false

    private var liveId: String? = null

    /**
     * Stays null when the host context does not implement the interface, so both callbacks are
     * then silently skipped.
     */
    private var listener: OnFragmentInteractionListener? = null

    companion object {
        // 是否显示直播战报
        private const val KEY_SHOW_CAPTION = "KEY_SHOW_CAPTION"
        // 直播战报页面需要的直播Id
        private const val KEY_QUIT_LIVE_LIVE_ID = "key_quit_live_live_id"


        @JvmStatic
        fun newInstance(showCaption: Boolean, liveId: String?) =
                QuitLiveConfirmDialogFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean(KEY_SHOW_CAPTION, showCaption)
                        // A null id leaves the key out, so onCreate reads liveId back as null and
                        // the caption click then opens nothing.
                        liveId?.let {
                            putString(KEY_QUIT_LIVE_LIVE_ID, it)
                        }
                    }
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            showCaption = it.getBoolean(KEY_SHOW_CAPTION)
            liveId = it.getString(KEY_QUIT_LIVE_LIVE_ID)
        }
        // Set here, before the dialog is created, so that the style takes effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.a4r)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val backgroundDrawable: Int
        val directVisibility: Int
        // Example: with showCaption false, the confirm view gets the single-button background, and
        // both the caption entry and the divider are hidden.
        if (showCaption) {
            backgroundDrawable = com.qihoo.qchatkit.R.drawable.btn_selector_top
            directVisibility = View.VISIBLE
        } else {
            backgroundDrawable = com.qihoo.qchatkit.R.drawable.btn_selector_single
            directVisibility = View.GONE
            view.findViewById<View>(com.qihoo.qchatkit.R.id.divider).visibility = View.GONE
        }

        view.findViewById<View>(R.id.tr).apply {
            visibility = directVisibility
            setOnClickListener {
                // 打开战报页面
                liveId?.let { liveId ->
                    listener?.onShowCaption()
                    showCaptionFragment(liveId)
                }
                dialog!!.dismiss()
            }
        }

        view.findViewById<View>(R.id.sv).apply {
            setBackgroundResource(backgroundDrawable)
            setOnClickListener {
                EventAgentWrapper.onEvent(context, Events.QUIT_LIVE_CONFIRM)
                // The sheet is dismissed before the callback, so the host handles the quit while
                // the sheet is already closing.
                dialog!!.dismiss()
                listener?.onQuitConfirmed()
            }
        }
        view.findViewById<View>(com.qihoo.qchatkit.R.id.cancel_tv).apply {
            setOnClickListener {
                EventAgentWrapper.onEvent(context, Events.QUIT_LIVE_CANCEL)
                dialog!!.dismiss()
            }
        }
    }

    private fun showCaptionFragment(liveId: String) {
        val fm = fragmentManager ?: return
        val ft = fm.beginTransaction()
        // Adds the fragment by tag only, with no container view. commitNow runs the transaction
        // synchronously, so the fragment is in place before the click handler dismisses this
        // dialog.
        ft?.let {
            val captionFragment = CaptionFragment.newInstance(liveId, fromQuitDialog = true)
            it.add(captionFragment, "CaptionFragment")
        }
        ft?.commitNow()
    }
}
