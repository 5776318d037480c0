/*
 * Shows the end-of-live caption report as a full-screen dialog that keeps the screen on.
 * newInstance packs the live id, any ready caption groups and three flags into the arguments.
 * onViewCreated scrolls the given groups at once; with none, it fetches them from URL_END_CAPTION
 * by live id, parses them with GetEndCaptionServiceImpl and converts them with
 * GetEndCaptionUseCase. The first time the view is destroyed, the activity hears onQuitLiveConfirm
 * if it implements the listener.
 */
package com.bralefen.live.quit.caption

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.ixvavan.kuaiya.R
import org.json.JSONObject

/**
 * The live report shown when a live ends: the thanked names scroll up group by group over the
 * screen. The groups come with the chat message, or are asked from the server by the live id.
 * The audience's report closes itself after one pass; the host's loops until closed.
 */
class CaptionFragment : DialogFragment() {

    /** The host activity hears when the report is gone (closed, ended, or nothing to show): the anchor screen then ends the live. */
    interface OnFragmentInteractionListener {
        fun onQuitLiveConfirm() {}

        /** The live ended; the page closes what it shows over it. */
        fun onLiveClosed() {}
    }

    companion object {
        const val URL_END_CAPTION = "https://" + HttpConstant.HOST + "/live/endCaption"

        private const val KEY_LIVE_ID = "caption_live_id"
        private const val KEY_GROUPS = "caption_groups"
        private const val KEY_AUDIENCE = "caption_audience"
        private const val KEY_CLOSE_AT_END = "caption_close_at_end"
        private const val KEY_FROM_QUIT = "caption_from_quit"

        @JvmStatic
        @JvmOverloads
        fun newInstance(liveId: String, captionGroups: List<CaptionGroup>? = null, isAudience: Boolean = false,
                        closeAtEnd: Boolean = false, fromQuitDialog: Boolean = false): CaptionFragment {
            return CaptionFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_LIVE_ID, liveId)
                    // The groups key is only put when groups are given, so onViewCreated finds it
                    // absent and loads by live id. The list is wrapped in an ArrayList because
                    // putParcelableArrayList takes only an ArrayList.
                    captionGroups?.let { putParcelableArrayList(KEY_GROUPS, ArrayList(it)) }
                    putBoolean(KEY_AUDIENCE, isAudience)
                    putBoolean(KEY_CLOSE_AT_END, closeAtEnd)
                    putBoolean(KEY_FROM_QUIT, fromQuitDialog)
                }
            }
        }
    }

    private var listener: OnFragmentInteractionListener? = null
    private var containerView: CaptionContainerView? = null
    private var stateView: TextView? = null
    private var finishedReported = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast leaves listener null for an activity that does not implement the interface,
        // and the end of the report then reaches no one.
        listener = context as? OnFragmentInteractionListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A full-screen theme with no title bar; FLAG_KEEP_SCREEN_ON stops the display sleeping
        // while the names scroll.
        val dialog = Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.caption_fragment_golive, container, false)
        containerView = root.findViewById(R.id.caption_container_golive)
        stateView = root.findViewById(R.id.caption_empty_golive)
        root.findViewById<View>(R.id.caption_close_golive).setOnClickListener { dismissAllowingStateLoss() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        // The container's finished flag is the opposite of closeAtEnd: closeAtEnd true gives
        // finished false, and the default false gives true.
        containerView?.finished = !args.getBoolean(KEY_CLOSE_AT_END)
        val groups = args.getParcelableArrayList<CaptionGroup>(KEY_GROUPS)
        // Groups passed in win; an absent or empty list leads to the server request instead.
        if (!groups.isNullOrEmpty()) {
            show(groups)
        } else {
            load(args.getString(KEY_LIVE_ID))
        }
    }

    private fun load(liveId: String?) {
        // With no live id there is nothing to ask for, so the empty text shows at once.
        if (liveId.isNullOrEmpty()) {
            showEmpty()
            return
        }
        val request = JsonRequest(URL_END_CAPTION, object : JsonRequestListener {
            override fun onResponse(jsonObj: JSONObject?) {
                // A null answer or missing "data" still yields an entity with an empty list, whose
                // isValid is false, so the empty text shows rather than a blank screen.
                val entity = GetEndCaptionServiceImpl.getInstance().parseEntity(jsonObj?.optJSONObject("data"))
                if (entity.isValid) show(GetEndCaptionUseCase.toCaptionGroups(entity)) else showEmpty()
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                showEmpty()
            }
        })
        request.addGetParameter("liveid", liveId)
        HttpClient.send(request)
    }

    private fun show(groups: List<CaptionGroup>) {
        // Returns quietly once onDestroyView has cleared the view, for example when an answer
        // arrives after the dialog closed.
        val view = containerView ?: return
        stateView?.visibility = View.GONE
        // Runs on the view's message queue after the current pass. The block given to startCaption
        // dismisses the dialog when the container calls it, which leads to the onDestroyView
        // report.
        view.post {
            view.setData(groups)
            view.startCaption { dismissAllowingStateLoss() }
        }
    }

    private fun showEmpty() {
        stateView?.setText(R.string.golive_caption_empty)
        stateView?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // finishedReported limits onQuitLiveConfirm to one call per fragment, even if its view is
        // created and destroyed again.
        if (!finishedReported) {
            finishedReported = true
            listener?.onQuitLiveConfirm()
        }
        // Clearing the views turns show and showEmpty into no-ops for answers that arrive after
        // the view is gone.
        containerView = null
        stateView = null
    }
}
