package com.bralefen.pk.linkpk.bean

/** One PK type of the type dialog as the server describes it; pkType is set by the dialog (1 match, 2 invite). */
class PkDisplayConfigItemBean {
    var pkType: Int = 0
    var title: String? = null
    var desc: String? = null
    var icon: String? = null
}
