/*
 * Hands the PK type that was tapped in the list to its owner.
 */
package com.bralefen.pk.linkpk.adapter

import com.bralefen.pk.linkpk.bean.PkDisplayConfigItemBean

interface OnPKTypeItemClickListener {
    fun onItemClick(model: PkDisplayConfigItemBean)
}
