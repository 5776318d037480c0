package com.bralefen.newimchat.presetcopywriter

import com.lidroid.xutils.BaseBean

/**
 * The user's preset messages and whether the preset strip is on ("Y") or off ("N").
 */
class PreMesListData : BaseBean() {
    @JvmField
    var preMesSwitch: String? = "Y"

    @JvmField
    var preMes: List<PreMesData>? = null
}
