/*
 * Linear layout that inflates its title layout into itself when constructed. It offers no setters,
 * so what it shows comes from the layout resource.
 */
package com.bralefen.nearby.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.nearby.live.R

class VoiceLiveTitleView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.voice_live_title_view, this)
        var textView: TextView = findViewById(R.id.voice_live_title)
        var allView: View = findViewById(R.id.voice_live_all)
    }
}
