/*
 * Pairs a preset message with an isAdd flag that marks the list's add entry.
 */
package com.bralefen.views.emojiedit.hotword.settings.bean

import com.bralefen.newimchat.presetcopywriter.PreMesData
import com.lidroid.xutils.BaseBean

class HotWordPresetBean: BaseBean() {

    var preset: PreMesData? = null
    var isAdd:Boolean = false
}
