/*
 * Picks one MediaStoreBaseApi implementation when the object is first initialised and routes copy,
 * existence, listing, stream and bitmap-save calls to it. Callers pass a DIR_TYPE and a file name
 * instead of a path. Several methods come in pairs where one name just calls the other.
 * listUris(path, filter) and deleteDir do their own work here: MediaStoreFileApi lists its folders
 * through listUris, and deleteDir handles both file and content URIs returned by a listing.
 */
package com.bralefen.utils

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import com.bralefen.env.AppEnvLite

import java.io.File
import java.io.FileNotFoundException
import java.io.FilenameFilter
import java.io.InputStream

/**
 * 媒体文件管理 （图片、视频等）
 *
 * 1、对上层 暴露基于SD卡的API，对应用友好
 * 2、对下层屏蔽了基于传统文件和媒体库的实现的差异
 */
object MediaStoreCompat {

    enum class DIR_TYPE {
        PICTURE, ALBUM, CAMERA, VIDEO, HJGalleryPhoto, HJGalleryVideo
    }

    /** The one instance, as Java callers name it. */
    @JvmField
    val instance: MediaStoreCompat = this

    /**
     * On API 29 (Q) and later MediaStoreMediaApi is used, and below that MediaStoreFileApi; the
     * choice is fixed for the life of the process.
     */
    private val api: MediaStoreBaseApi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStoreMediaApi() else MediaStoreFileApi()

    /**
     * 复制文件到指定的媒体目录
     */
    fun copyToDir(srcfile: String, destDirType: DIR_TYPE, destFileName: String) {
        // This delegates to moveFileToDir, which in MediaStoreFileApi copies the file and leaves
        // srcfile in place.
        api.moveFileToDir(srcfile, destDirType, destFileName)
    }

    fun copyFileToMediaStore(srcfile: String, destDirType: DIR_TYPE, destFileName: String) = copyToDir(srcfile, destDirType, destFileName)

    /**
     * 把一个文件的内容保存到指定的地方
     */
    fun copyUriToFile(srcUri: Uri, destFile: File) {
        api.copyToFile(srcUri, destFile)
    }

    fun copyToFile(srcUri: Uri, destFile: File) = copyUriToFile(srcUri, destFile)

    /**
     * 检测文件是否存在
     */
    fun fileExists(dirType: DIR_TYPE, fileName: String): Boolean {
        return api.fileExists(dirType, fileName)
    }

    /**
     * 根据前缀列出（文件夹下的所有）URI
     */
    fun listUrisByPrefix(dirType: DIR_TYPE, fileNamePrefix: String): List<Uri> {
        return api.listUris(dirType, fileNamePrefix)
    }

    /**
     * 根据过滤器列出（文件夹下的所有）URI
     */
    fun listUris(path: String, filter: FilenameFilter): List<Uri> {
        val uris = ArrayList<Uri>()
        val dir = File(path)
        // A missing directory, or listFiles returning null because the path is not a directory or
        // cannot be read, yields an empty list instead of an exception.
        if (dir.exists()) {
            val files = dir.listFiles(filter)
            if (files != null) {
                for (file in files) {
                    uris.add(Uri.fromFile(file))
                }
            }
        }
        return uris
    }

    /**
     * 清空指定的媒体目录，返回删掉的字节数
     */
    fun deleteDir(dirType: DIR_TYPE): Long {
        var size = 0L
        val resolver = AppEnvLite.getContext().contentResolver
        // The empty prefix matches every non-empty name in the file-based listing, so the whole
        // folder is cleared.
        for (uri in api.listUris(dirType, "")) {
            if (uri.scheme == "file") {
                // A file URI with no path is skipped and adds nothing to the total.
                val file = File(uri.path ?: continue)
                size += file.length()
                // The length is added before deleting and the result of delete is not checked, so
                // the total counts every listed file.
                file.delete()
            } else {
                // Content URIs are sized through a read-only descriptor's statSize. A thrown
                // exception or a null descriptor counts as 0, and the deletion still goes ahead.
                size += runCatching { resolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: 0L }.getOrDefault(0L)
                resolver.delete(uri, null, null)
            }
        }
        return size
    }

    /**
     * 创建一个输入流
     */
    @Throws(FileNotFoundException::class)
    fun openStream(uri: Uri): InputStream? {
        return api.openInputStream(uri)
    }

    /**
     * 保存图片数据到单个文件
     */
    fun saveBitmap(
        dirType: DIR_TYPE,
        fileName: String,
        bitmap: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        quality: Int,
        scanMedia: Boolean
    ): Uri? {
        // The result comes from the chosen implementation; MediaStoreFileApi returns null when
        // compression fails.
        return api.saveBitmap(dirType, fileName, bitmap, compressFormat, quality, scanMedia)
    }

    fun saveBitmapToMediaStore(
        dirType: DIR_TYPE, fileName: String, bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, scanMedia: Boolean
    ): Uri? = saveBitmap(dirType, fileName, bitmap, compressFormat, quality, scanMedia)

}
