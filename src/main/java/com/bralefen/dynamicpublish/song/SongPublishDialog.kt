/*
 * Shows a full-screen, non-cancelable dialog for editing a song name and description, both
 * prefilled from arguments. newInstance packs the two strings into arguments, and onViewCreated
 * reads them back. onAttach takes the host as SongPublishInteraction if it implements it, and
 * onDestroy releases it. Confirm checks both fields, removes newlines, builds the content text and
 * one tag from string resources, calls onSongPublish and dismisses. Back, whether the key or the
 * top-bar arrow, finishes the host activity instead.
 */
package com.bralefen.dynamicpublish.song

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.bralefen.dynamicpublish.R
import com.bralefen.utils.DeviceUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopBarView

class SongPublishDialog : DialogFragment() {

    private var interaction: SongPublishInteraction? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the window to MATCH_PARENT in both directions, which makes the dialog fill the
        // screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so a host that does not implement the interface leaves this null; confirm
        // then dismisses without any callback.
        interaction = context as? SongPublishInteraction
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.a)
        // Non-cancelable blocks dismissal by touching outside, while the overridden onBackPressed
        // below still finishes the activity.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity as Context, theme) {
            @Suppress("DEPRECATION")
            override fun onBackPressed() {
                // Finishes the whole host activity rather than just dismissing this dialog.
                activity?.finish()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached here (false); DialogFragment places it into the dialog itself.
        return inflater.inflate(R.layout.d, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        interaction = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val songName = arguments?.getString("song_name")
        val songDesc = arguments?.getString("song_desc")
        val topBarView = view.findViewById<TopBarView>(R.id.x0)
        topBarView.titleView.setText(R.string.w)
        topBarView.backView.setOnClickListener {
            activity?.finish()
        }
        // Adds a 25dp top margin, but only when the bar's layout params support margins.
        if (DeviceUtils.isImmersiveStatusBar()) {
            (topBarView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                topMargin = DisplayUtils.dpToPx(25f)
            }
        }
        val editSongName = view.findViewById<EditText>(R.id.v0)
        editSongName.setText(songName)
        val editSongDesc = view.findViewById<EditText>(R.id.u0)
        editSongDesc.setText(songDesc)
        val confirm = view.findViewById<View>(R.id.a)
        confirm.setOnClickListener {
            val cutSongName = editSongName.text
            val cutSongDesc = editSongDesc.text
            // isBlank also rejects whitespace-only input such as "  ". The toast asks the user to
            // fill in the song name, or on the next branch the song description.
            if (TextUtils.isEmpty(cutSongName) || cutSongName.isBlank()) {
                ToastUtils.showToast(confirm.context, "请填写歌曲名称")
            } else if (TextUtils.isEmpty(cutSongDesc) || cutSongDesc.isBlank()) {
                ToastUtils.showToast(confirm.context, "请填写歌曲简介")
            } else {
                // Only newlines are removed, so "a\nb" becomes "ab"; spaces, including leading and
                // trailing ones, are kept.
                val publishName = cutSongName.toString().replace("\n", "")
                // The cleaned name is passed as the format argument of the content string
                // resource.
                val content = confirm.context.getString(R.string.y, publishName)
                val tags = arrayListOf(confirm.context.getString(R.string.x))
                interaction?.onSongPublish(publishName, cutSongDesc.toString().replace("\n",""), content, tags)
                // Dismissing with state loss allowed avoids the exception that dismiss throws
                // after the host's state has been saved.
                dismissAllowingStateLoss()
            }
        }
    }

    interface SongPublishInteraction {
        fun onSongPublish(song: String, songDesc: String, content: String, tags: List<String>)
    }

    companion object {
        @JvmStatic
        fun newInstance(song: String?, songDesc: String?) = SongPublishDialog().apply {
            arguments = Bundle().apply {
                this.putString("song_name", song)
                this.putString("song_desc", songDesc)
            }
        }
    }
}
