/*
 * Response bean for an arena fight, holding a message, PK data, an optional end result and a round
 * limit that starts at 15.
 */
package com.bralefen.guard.dialog.bean

import com.bralefen.bean.comment.VirtualPKInfo
import com.lidroid.xutils.BaseBean

class ArenaFightInfo :BaseBean() {
    var toastMsg: String? = null
    var virtualPKInfo: VirtualPKInfo? = null
    var maxRound = 15
    var endInfo: ArenaEndInfo? = null
}
