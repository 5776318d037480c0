package com.bralefen.detail.refactor.livefeature.proom.dialog.adapter

import com.bralefen.env.AppEnvLite
import java.io.File

/** Where a party room's downloaded backgrounds (image or video) are kept: the app's "proom_backgrounds" folder. */
class DownloadBackgroundTask {
    companion object {
        fun getFilePath(fileName: String?): String =
            File(File(AppEnvLite.getContext().filesDir, "proom_backgrounds"), fileName ?: "").absolutePath
    }
}
