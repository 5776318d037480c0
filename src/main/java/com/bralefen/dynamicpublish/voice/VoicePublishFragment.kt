/*
 * Hosts a VoiceSignPublishView driven by a VoiceSignRecorderManager, so the user can record one
 * voice clip of up to 180000 ms. onViewCreated binds the manager to the view, sets the limit on
 * both and watches the record state. Starting or finishing a recording makes the surrounding
 * container unclickable and grey, a reset makes it clickable again, and finishing also forwards
 * the file path and duration to the Listener. Callers query and clear the recording through
 * publishView, which stays null until the view is created.
 */
package com.bralefen.dynamicpublish.voice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.base.BaseFragment
import com.bralefen.dynamicpublish.R
import com.bralefen.utils.TimeUtils
import com.bralefen.voicesign.view.VoiceSignPublishView
import com.bralefen.voicesign.view.VoiceSignRecorderManager
import kotlin.jvm.JvmStatic

class VoicePublishFragment : BaseFragment(), VoiceSignPublishView.DelRecordListener {
    private var listener: Listener? = null
    private var publishView: VoiceSignPublishView? = null
    /**
     * Created along with the fragment, but bound to a view only in onViewCreated.
     */
    private val recordManager = VoiceSignRecorderManager()

    /**
     * Deleting a recording puts the view back into the state it starts in during onViewCreated.
     */
    override fun onDelRecord() {
        publishView?.setRecordState(0, true)
    }

    override fun onRecordStateReset() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_publish, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val flContainer = view.findViewById<FrameLayout>(R.id.fl_container)
        val recordView = view.findViewById<VoiceSignPublishView>(R.id.voice_sign_publish_view)
        recordView.setRecordState(0, true)
        recordManager.bindView(recordView)
        recordView.setRecordStateChangeListener(object : VoiceSignPublishView.RecordStateChangeListener {
            override fun onRecordStart() {
                // The container is disabled for the whole recording.
                flContainer.isClickable = false
                flContainer.setBackgroundColor(view.context.resources.getColor(R.color.voice_container_disabled_bg))
            }

            override fun onRecordFinish(filePath: String?, duration: Long) {
                flContainer.isClickable = false
                flContainer.setBackgroundColor(view.context.resources.getColor(R.color.voice_container_disabled_bg))
                // The container stays disabled after a finish, and only onRecordReset enables it
                // again. With no listener set, the path and duration are dropped.
                listener?.onRecordFinished(filePath, duration)
            }

            override fun onRecordReset() {
                flContainer.isClickable = true
                flContainer.setBackgroundColor(view.context.resources.getColor(R.color.voice_container_normal_bg))
            }
        })
        // Recording is limited to 180 seconds
        recordView.setMaxRecordTime(180000, TimeUtils.formatDuration(180))
        // The manager gets the same limit as the view, in milliseconds: 180 s × 1000 = 180000.
        recordManager.setMaxDuration(180000)
        publishView = recordView
        // Delete taps on the view come back to this fragment's onDelRecord.
        publishView?.setDelRecordListener(this)

        // Tint the labels of the publish view
        (publishView?.findViewById<TextView>(R.id.voice_sign_tip_text))
            ?.setTextColor((resources.getColor(R.color.voice_sign_text)))
        (publishView?.findViewById<TextView>(R.id.voice_sign_duration_text))
            ?.setTextColor((resources.getColor(R.color.voice_sign_text)))
        (publishView?.findViewById<TextView>(R.id.voice_sign_status_text))
            ?.setTextColor((resources.getColor(R.color.voice_sign_text)))
    }

    fun getListener(): Listener? = listener

    /**
     * Returns 0 before onViewCreated has run.
     */
    fun getRecordDuration(): Int = publishView?.getDuration() ?: 0

    fun isRecording(): Boolean = publishView?.isRecording() ?: false

    /**
     * Returns true while a recording is in progress or after a clip exists, and false before the
     * view is created.
     */
    fun hasRecordedVoice(): Boolean {
        publishView?.let {
            if (it.isRecording() || it.hasRecord()) {
                return true
            }
        }
        return false
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun clearRecord() {
        // Does nothing before the view is created.
        publishView?.reset()
    }

    interface Listener {
        fun onRecordFinished(filePath: String?, duration: Long)
    }

    companion object {
        @JvmStatic
        fun newInstance(): VoicePublishFragment {
            return VoicePublishFragment()
        }
    }
}
