package com.bralefen.live.guesslike

import android.content.Context
import com.bralefen.statistics.EventAgentWrapper

/** Reports that the guess-like lives were asked for in a room, by the room itself ("auto") or by a tap ("click"). */
fun requestGuessData(context: Context, from: String) {
    EventAgentWrapper.onEvent(context, "liveroom_guess_request", "from", from)
}
