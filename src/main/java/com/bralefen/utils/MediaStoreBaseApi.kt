package com.bralefen.utils

import android.graphics.Bitmap
import android.net.Uri
import com.bralefen.utils.MediaStoreCompat.DIR_TYPE
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * What MediaStoreCompat asks of a media store: the plain-file one (MediaStoreFileApi) before
 * Android Q, the media-library one (MediaStoreMediaApi) from Q on.
 */
interface MediaStoreBaseApi {

    @Throws(FileNotFoundException::class)
    fun openInputStream(uri: Uri): InputStream?

    fun listUris(dirType: DIR_TYPE, fileNamePrefix: String): List<Uri>

    fun saveBitmap(
        dirType: DIR_TYPE,
        fileName: String,
        bitmap: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        quality: Int,
        scanMedia: Boolean
    ): Uri?

    fun copyToFile(srcUri: Uri, destFile: File)

    fun moveFileToDir(srcfile: String, destDirType: DIR_TYPE, destFileName: String)

    fun fileExists(dirType: DIR_TYPE, fileName: String): Boolean
}
