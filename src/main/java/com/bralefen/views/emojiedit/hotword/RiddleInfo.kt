/*
 * Bean holding a riddle's word and icon, both defaulting to empty strings.
 */
package com.bralefen.views.emojiedit.hotword

import com.lidroid.xutils.BaseBean

class RiddleInfo : BaseBean() {
    var word: String? = ""
    var icon: String? = ""
}
