package com.bralefen.dylayout.virtual

import com.bralefen.live.layout.bean.FpsInfo

/** Events of the layout's views that the host screen acts on. */
interface DyViewListener {
    fun onViewClick(id: String)

    fun onClear()

    fun onGradient(colors: IntArray, points: FloatArray)

    fun onBackground(src: String)

    fun onFpsInfo(uid: String, info: FpsInfo?)
}
