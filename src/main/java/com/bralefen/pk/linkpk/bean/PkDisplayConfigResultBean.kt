package com.bralefen.pk.linkpk.bean

import com.lidroid.xutils.BaseBean

/** The PK type dialog's config: its title and the two types it offers, random match and invite. */
class PkDisplayConfigResultBean : BaseBean() {
    var title: String? = null
    var config: Config? = null

    class Config {
        var match: PkDisplayConfigItemBean? = null
        var invite: PkDisplayConfigItemBean? = null
    }
}
