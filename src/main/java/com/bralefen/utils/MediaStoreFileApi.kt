/*
 * Implements MediaStoreBaseApi over plain files. Each DIR_TYPE maps through getMediaDir to a
 * folder path from FileUtilsLite, and every operation builds a File from that folder and a name.
 * Saving compresses the bitmap into the file and scans it only on request. Copying into a media
 * folder always scans after a successful copy. Listing reuses MediaStoreCompat.listUris with a
 * prefix filter, so every URI it returns has the file scheme.
 */
package com.bralefen.utils

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils

import com.bralefen.utils.MediaStoreCompat.DIR_TYPE

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FilenameFilter
import java.io.InputStream

import kotlin.NotImplementedError

/**
 * 基于SD卡文件的媒体文件管理 （图片、视频等）
 */
class MediaStoreFileApi : MediaStoreBaseApi {

    private fun getMediaDir(type: DIR_TYPE): String {
        // Each of the six constants maps to a folder; the else branch throws NotImplementedError
        // only for a constant with no mapping here.
        return when (type) {
            DIR_TYPE.PICTURE -> FileUtilsLite.getPictureFolder()
            DIR_TYPE.ALBUM -> FileUtilsLite.getAlbumFolder()
            DIR_TYPE.CAMERA -> FileUtilsLite.getCameraFolder()
            DIR_TYPE.VIDEO -> FileUtilsLite.getVideoAlbumFolder()
            DIR_TYPE.HJGalleryPhoto -> FileUtilsLite.getHJGalleryPhotoFolder()
            DIR_TYPE.HJGalleryVideo -> FileUtilsLite.getHJGalleryVideoFolder()
            else -> throw NotImplementedError("getMediaDir dirtype=$type ")
        }
    }

    private class PrefixFileFilter constructor(private val prefix: String) :
        FilenameFilter {
        override fun accept(dir: File, filename: String): Boolean {
            // Empty names are rejected; otherwise a name passes when it begins with the prefix,
            // e.g. prefix "IMG_" accepts "IMG_1.jpg" but not "a_IMG_1.jpg".
            return !TextUtils.isEmpty(filename) && filename.startsWith(prefix)
        }
    }

    private fun saveBitmapToFile(
        path: String,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        scanMedia: Boolean
    ): Uri? {
        val file = File(path)
        // Scanning and the file URI happen only after compression reports success; a failure
        // returns null and scans nothing.
        return if (BitmapUtilsLite.compressBitmapToFile(bitmap, file, quality, false, format)) {
            if (scanMedia) {
                FileUtilsLite.scanMediaFile(path)
            }
            Uri.fromFile(file)
        } else {
            null
        }
    }

    @Throws(FileNotFoundException::class)
    override fun openInputStream(uri: Uri): InputStream? {
        // Only the URI path is used, whatever the scheme. A null path returns null, and a path
        // with no file throws FileNotFoundException from FileInputStream.
        uri.path?.let {
            return FileInputStream(File(it))
        }
        return null
    }

    override fun listUris(dirType: DIR_TYPE, fileNamePrefix: String): List<Uri> {
        val filter: FilenameFilter = PrefixFileFilter(fileNamePrefix)
        return MediaStoreCompat.listUris(getMediaDir(dirType), filter)
    }

    override fun saveBitmap(
        dirType: DIR_TYPE,
        fileName: String,
        bitmap: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        quality: Int,
        scanMedia: Boolean
    ): Uri? {
        val dir = getMediaDir(dirType)
        // fileName is resolved relative to the folder, so a name holding separators lands in a
        // subfolder.
        val destFile = File(dir, fileName)
        val destPath = destFile.absolutePath
        return saveBitmapToFile(destPath, bitmap, compressFormat, quality, scanMedia)
    }

    override fun copyToFile(srcUri: Uri, destFile: File) {
        // A URI without a path returns quietly; nothing is copied and destFile is not touched.
        if (srcUri.path == null) return
        // A failed copy leaves no empty or partial file behind.
        if (!FileUtilsLite.copyFile(File(srcUri.path!!), destFile)) {
            destFile.delete()
        }
    }

    override fun moveFileToDir(srcfile: String, destDirType: DIR_TYPE, destFileName: String) {
        val srcFile = File(srcfile)
        val destFile = File(getMediaDir(destDirType), destFileName)

        // A failed copy leaves no empty or partial file in the gallery.
        if (!FileUtilsLite.copyFile(srcFile,destFile)) {
            destFile.delete()
            return
        }
        // The scan runs only after a successful copy, and the returned early path skips it.
        FileUtilsLite.scanMediaFile(destFile.absolutePath)
    }

    override fun fileExists(dirType: DIR_TYPE, fileName: String): Boolean {
        // File.exists is also true when a directory has that name, so this does not prove a
        // regular file exists.
        val imageFile = File(getMediaDir(dirType), fileName)
        return imageFile.exists()
    }
}
