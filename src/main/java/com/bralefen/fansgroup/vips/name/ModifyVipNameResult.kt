package com.bralefen.fansgroup.vips.name

/**
 * A VIP seat renamed: its position and new name, and the server's toast.
 */
data class ModifyVipNameResult(val position: Int, val name: String, val toast: String)
