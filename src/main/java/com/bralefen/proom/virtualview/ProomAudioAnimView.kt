/*
 * A seat's Lottie view driven by two ISpeakChange signals. Speaking only shows or hides it, while
 * the mic state sets the inherited active flag and starts or stops the animation.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyLottieAnimProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/**
 * The speaking animation around a seated user: shown while the user's mic is open, played while
 * the room's sound plays.
 */
class ProomAudioAnimView private constructor(manager: ProomLayoutManager) : ProomLottieAnimView(manager), ISpeakChange {

    override fun onSpeakingChanged(speaking: Boolean) {
        setVisibility(if (speaking) View.VISIBLE else View.GONE)
    }

    override fun onMicStateChanged(micOn: Boolean) {
        active = micOn
        // The animation restarts only with the mic on and the view visible; turning the mic off
        // stops it whatever the visibility.
        if (micOn && visible) {
            refreshLottie()
        } else if (!micOn) {
            stopAnimation()
        }
    }

    companion object {
        fun create(context: Context, manager: ProomLayoutManager, props: ProomDyLottieAnimProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomAudioAnimView =
            ProomAudioAnimView(manager).apply {
                setup(context, props, parent)
                bindData(props.data)
                // Hidden after data binding, so only a later onSpeakingChanged(true) shows it.
                setVisibility(View.GONE)
            }
    }
}
