/*
 * Shows a fill-light control made of an on/off switch and a slider, and restores both from
 * PreferenceManagerLite when the view is built. Slider moves are copied into the public progress
 * field and passed on to the BuguangListener. When the slider reports a final value, that value is
 * logged and sent as an analytics event. Tapping the switch flips the selected flag, dims or
 * restores the slider, and tells the listener. The shown code reads the stored fill-light settings
 * but never writes them back.
 */
package com.bralefen.live.hd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bralefen.baseui.R
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.LivingLog
import kotlin.math.roundToInt

class ChooseBuguangView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    RelativeLayout(context, attrs, defStyle), View.OnClickListener,
    BeautyProgressBar.OnFinalValueListener {

    private var switchButton: ImageView? = null
    private var progressBar: BeautyProgressBar? = null
    /**
     * Holds the last value the slider reported. The restored level is pushed into the slider
     * before the progress listener is attached, so this stays 0 until the first slider callback.
     */
    var progress = 0f
    /**
     * This is declared above the init block, so Kotlin's in-order initialization has already set
     * it when initView runs.
     */
    private var initialProgress = PreferenceManagerLite.getFillLightLevel()
    /**
     * Tracks the switch state. onClick branches on it, so it must stay in step with
     * switchButton.isSelected.
     */
    private var selected = false
    private var listener: BuguangListener? = null

    interface BuguangListener {
        fun onValueChanged(progress: Float)
        fun onSwitched(show: Boolean)
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.l, this)
        switchButton = findViewById(R.id.y)
        switchButton?.setOnClickListener(this)
        progressBar = findViewById(R.id.x)
        // 读取上次的值
        progressBar?.setProgress(initialProgress, false)
        // The slider's alpha is the on/off cue: fully opaque when the light is on and 0.2 when it
        // is off.
        if (PreferenceManagerLite.isFillLightOn()) {
            progressBar?.alpha = 1f
            switchButton?.isSelected = true
            selected = true
        } else {
            progressBar?.alpha = 0.2f
            switchButton?.isSelected = false
            listener?.onSwitched(false)
        }
        progressBar?.setProgressListener(object : BeautyProgressBar.OnProgressChangedListener {
            override fun onProgressChanged(
                progressBar: BeautyProgressBar?,
                progress: Float,
                fromUser: Boolean
            ) {
                this@ChooseBuguangView.progress = progress
                listener?.onValueChanged(progress)
            }
        })
        progressBar?.setFinalValueListener(this)
    }

    override fun onValueFinalized() {
        // Scales the fraction to a whole number: progress 0.456 becomes 45.6, which rounds to 46
        // and is sent as "46".
        val progressI = (progress * 100).roundToInt()
        val map = hashMapOf("value" to progressI.toString())
        LivingLog.logInfo("FinalValue", "Event_dadian $progressI")
        EventAgentWrapper.onEvent(context, "Advancedfilllight_liveroom_number", map)
    }

    fun getListener(): BuguangListener? {
        return listener
    }

    fun setListener(buguangListener: BuguangListener) {
        this@ChooseBuguangView.listener = buguangListener
    }

    override fun onClick(v: View) {
        val map = HashMap<String, String>()
        when (v.id) {
            R.id.y -> {
                /*上报新的美颜开关*/
                if (!selected) {
                    selected = true
                    switchButton?.isSelected = true
                    listener?.onSwitched(true)
                    progressBar?.alpha = 1f
                    map["name"] = "开"
                } else {
                    selected = false
                    progressBar?.alpha = 0.2f
                    switchButton?.isSelected = false
                    listener?.onSwitched(false)
                    map["name"] = "关"
                }
                EventAgentWrapper.onEvent(context, "Advancedfilllight_liveroom", map)
            }
            else -> {
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }
}
