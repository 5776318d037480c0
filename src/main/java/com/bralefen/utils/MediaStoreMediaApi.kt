/*
 * Stores, lists and looks up images and videos in the shared MediaStore under DCIM on Android 10
 * and later, as the MediaStoreBaseApi implementation. Writes first insert a row through
 * createMediaUri, which picks the table and MIME type from the file extension. Data is then
 * streamed into that row by a file copy or by bitmap compression, and the row is deleted if that
 * write fails. Reads turn a DIR_TYPE into a DCIM-relative directory through getMediaDir, then
 * query the Images or Video table by RELATIVE_PATH and DISPLAY_NAME. Only mp4, png, jpg and jpeg
 * names are handled; other extensions throw NotImplementedError.
 */
package com.bralefen.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import com.engine.logfile.LogManagerLite
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.MediaStoreCompat.DIR_TYPE
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Locale

/**
 * android 10 以上 通过媒体库去移动文件
 */
@RequiresApi(Build.VERSION_CODES.Q)
class MediaStoreMediaApi : MediaStoreBaseApi {

    /**
     * Inserts a row for destFileName under DCIM/destDir and streams the file at srcPath into it.
     * All failures are logged and swallowed, so the caller gets no signal. These include an
     * unsupported extension thrown by createMediaUri and a missing source file. A null URI from
     * insert returns silently.
     */
    private fun copyFileViaMediaApi(srcPath: String, destDir: String, destFileName: String) {
        // On releases before Android 10, nothing is copied or logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }

        try {
            LivingLog.logInfo(
                "MediaStoreCompat",
                "copyFileWithMediaApi $srcPath -> $destDir/$destFileName"
            )
            val uri = createMediaUri(AppEnvLite.getContext(), destDir, destFileName)
            uri ?: return
            LivingLog.logInfo("MediaStoreCompat", "copyFileWithMediaApi $uri")
            // This inner try deletes a row that was created but not filled, then rethrows to the
            // outer handler for logging, so no empty entry stays in the media table.
            try {
                // If openOutputStream yields null, copyStream throws on its first write or on its
                // flush, which leads to the delete path below.
                AppEnvLite.getContext().contentResolver.openOutputStream(uri).use { out ->
                    File(srcPath).inputStream().use {
                        copyStream(out, it)
                    }
                }
            } catch (e: Throwable) {
                AppEnvLite.getContext().contentResolver.delete(uri, null, null)
                throw e
            }
        } catch (e: Throwable) {
            LivingLog.logErrorWithThrowable(
                "MediaStoreCompat",
                "copyFileWithMediaApi $srcPath $destDir/$destFileName",
                e
            );
            LogManagerLite.getInstance().logThrowable("MediaStoreCompat", e)
        }
    }

    /**
     * Copies input to output with a 200 KB buffer until read returns -1, then flushes. It closes
     * neither stream; the callers' use blocks do that. For example, a 450 KB file takes at least
     * three reads of up to 204800 bytes before the -1.
     */
    private fun copyStream(output: OutputStream?, input: InputStream?) {
        val out = DataOutputStream(output)
        val inn = DataInputStream(input)
        val b = ByteArray(200 * 1024)
        var count = inn.read(b)

        while (count != -1) {
            out.write(b, 0, count)
            count = inn.read(b)
        }
        output!!.flush()
    }

    /**
     * 创建一个 相册文件
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun createMediaUri(context: Context, dir: String, fileName: String): Uri? {
        val resolver = context.contentResolver
        var uri: Uri
        val contentValue = ContentValues().apply {
            // The same file name is also written to the DESCRIPTION column.
            put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Images.ImageColumns.DESCRIPTION, fileName);
        }
        // The extension is the text after the last dot, lowercased. So "IMG.JPG" becomes "jpg" and
        // goes to the Images table, and "a.tar.mp4" becomes "mp4".
        val ext = File(fileName).extension.lowercase(Locale.getDefault())
        LivingLog.logInfo("MediaStoreCompat", "createFile $dir/$fileName ext=$ext")
        // The extension chooses both the MIME type and the table the row is inserted into. The
        // Images MIME_TYPE constant is the shared mime_type column, so it also serves video rows.
        when (ext) {
            "mp4" -> {
                contentValue.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4")
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

            }
            "png" -> {
                contentValue.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            "jpeg", "jpg" -> {
                contentValue.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            else -> {
                // Unsupported extensions throw before any row is inserted, so nothing needs
                // cleanup.
                throw NotImplementedError("not support file extension $fileName")
            }
        }
        // The row lands in DCIM plus dir; for example, CAMERA gives "DCIM/Camera".
        contentValue.put(
            MediaStore.MediaColumns.RELATIVE_PATH,
            Environment.DIRECTORY_DCIM + File.separator +
                    dir
        )
        // insert returns null when the provider rejects the row, and callers treat null as
        // failure. Callers delete an entry made here again when the later write fails.
        val r = resolver.insert(uri, contentValue)
        LivingLog.logInfo(
            "MediaStoreCompat",
            "createFile $dir/$fileName -> $r  -- $contentValue"
        )
        return r
    }

    /**
     * 获得媒体文件存储的dir
     * 图片相册 的目录
     */
    private fun getMediaDir(type: DIR_TYPE): String {
        // Every type except CAMERA is nested under FileUtilsLite.FOLDER_PICTURE, with segments
        // joined by File.separator. The result is relative to DCIM, because createMediaUri and the
        // queries add the DCIM prefix. Any other DIR_TYPE throws.
        return when (type) {
            DIR_TYPE.PICTURE -> FileUtilsLite.FOLDER_PICTURE
            DIR_TYPE.ALBUM -> "${FileUtilsLite.FOLDER_PICTURE}${File.separator}${FileUtilsLite.FOLDER_ALBUM}"
            DIR_TYPE.CAMERA -> "Camera"
            DIR_TYPE.VIDEO -> "${FileUtilsLite.FOLDER_PICTURE}${File.separator}${FileUtilsLite.FOLDER_VIDEO}"
            DIR_TYPE.HJGalleryPhoto -> "${FileUtilsLite.FOLDER_PICTURE}${File.separator}HJGallery${File.separator}photo"
            DIR_TYPE.HJGalleryVideo -> "${FileUtilsLite.FOLDER_PICTURE}${File.separator}HJGallery${File.separator}video"
            else -> throw NotImplementedError("getMediaDir dirtype=$type ")
        }
    }

    /**
     * 列举一些文件
     * @param dirType String
     * @param fileNamePrefix String
     * @param collection the media table listed: images unless a video table is given
     * @return List<Uri>
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun listDirImageUris(
        dirType: String,
        fileNamePrefix: String,
        collection: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    ): List<Uri> {
        // Collects content URIs of rows whose RELATIVE_PATH equals "DCIM/<dirType>/" exactly, so
        // subdirectories are not included, and whose name starts with fileNamePrefix. An empty
        // prefix becomes the pattern "%", which matches every file in that directory. The sort
        // order is null, so the order is whatever the provider returns.
        val rs = ArrayList<Uri>()
        val projection = arrayOf(
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DISPLAY_NAME
        )

        val selection =
            "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ? ESCAPE '\\' AND ${MediaStore.MediaColumns.RELATIVE_PATH}=?"

        // The prefix becomes a LIKE pattern; any "%", "_" or "\" inside fileNamePrefix is escaped
        // so it matches literally.
        val selectionArgs = arrayOf(
            fileNamePrefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%",
            "DCIM/${dirType}/"
        )

        // A null cursor leaves the list empty instead of throwing.
        AppEnvLite.getContext().contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val nameColumn =
                cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)

            LivingLog.logWarning("MediaStoreCompat", "Found ${cursor.count} images")
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn)
                val name = cursor.getString(nameColumn)

                // IDs are appended to the same collection that was queried, so video rows yield
                // video URIs.
                val contentUri: Uri = ContentUris.withAppendedId(
                    collection,
                    id
                )
                rs.add(contentUri)
                LivingLog.logInfo(
                    "MediaStoreCompat",
                    "listDirImageFilesWithMediaApi $name -- $contentUri"
                );
            }
        }

        return rs
    }

    /**
     * Android 10以前，忽略uri，否则需要uri
     */
    private fun compressBitmapToUri(
        context: Context,
        uri: Uri,
        bitmap: Bitmap,
        format: CompressFormat?,
        quality: Int,
    ): Boolean {
        // Returns true only when opening, compressing and flushing all complete without an
        // exception. Any exception is logged and turns into false. The stream is closed in finally
        // on every path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false
        }
        var out: OutputStream? = null
        return try {
            out = context.contentResolver.openOutputStream(uri)
            bitmap.compress(format, quality, out)
            // A null stream from openOutputStream ends in an exception here, which is caught below
            // and returns false.
            out!!.flush()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            LogManagerLite.getInstance().logThrowable("MediaStoreCompat", e)
            false
        } finally {
            if (out != null) {
                out.close()
            }
        }

    }

    private fun saveBitmapToMedia(
        dirType: String,
        fileName: String,
        bitmap: Bitmap,
        compressFormat: CompressFormat,
        quality: Int
    ): Uri? {

        // An unsupported extension makes createMediaUri throw, and that exception leaves this
        // method uncaught.
        val uri = createMediaUri(AppEnvLite.getContext(), dirType, fileName)

        // Returns the new URI only when the row was created and the bitmap was written. Otherwise
        // it returns null, and a row whose write failed is deleted.
        return if (uri != null) {
            if (compressBitmapToUri(
                    AppEnvLite.getContext(),
                    uri,
                    bitmap,
                    compressFormat,
                    quality
                )
            ) {
                uri
            } else {
                AppEnvLite.getContext().contentResolver.delete(uri, null, null)
                null
            }

        } else {
            null
        }
    }

    /**
     * The returned stream belongs to the caller, who must close it; it may be null if the resolver
     * returns none.
     */
    override fun openInputStream(uri: Uri): InputStream? {
        return AppEnvLite.getContext().contentResolver.openInputStream(uri)
    }

    /**
     * 列出目录里所有的文件uri
     * @param dirType DIR_TYPE
     * @param fileNamePrefix String
     * @return List<Uri>
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun listUris(
        dirType: DIR_TYPE,
        fileNamePrefix: String
    ): List<Uri> {
        // Image directories are listed from the Images table, video directories from the Video
        // table, and the camera folder (photos and videos) from both.
        return when (dirType) {
            DIR_TYPE.PICTURE,
            DIR_TYPE.ALBUM,
            DIR_TYPE.HJGalleryPhoto -> {
                val dir = getMediaDir(dirType)
                listDirImageUris(dir, fileNamePrefix)
            }
            DIR_TYPE.VIDEO,
            DIR_TYPE.HJGalleryVideo -> {
                listDirImageUris(getMediaDir(dirType), fileNamePrefix, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            }
            // Photos and videos are queried separately, and the image URIs come before the video
            // URIs in the combined list.
            DIR_TYPE.CAMERA -> {
                val dir = getMediaDir(dirType)
                listDirImageUris(dir, fileNamePrefix) +
                        listDirImageUris(dir, fileNamePrefix, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            }
            else -> {
                // Types without a listing rule throw here, before getMediaDir is reached.
                throw NotImplementedError("dirType=$dirType")
            }
        }
    }

    override fun saveBitmap(
        dirType: DIR_TYPE,
        fileName: String,
        bitmap: Bitmap,
        compressFormat: CompressFormat,
        quality: Int,
        overwrite: Boolean
    ): Uri? {
        // The directory is resolved first, so a DIR_TYPE that getMediaDir does not map throws
        // before any row is created.
        return saveBitmapToMedia(getMediaDir(dirType), fileName, bitmap, compressFormat, quality)
    }

    /**
     * Failures are logged and destFile is deleted, so a failed copy leaves no file for the caller
     * to find.
     */
    override fun copyToFile(srcUri: Uri, destFile: File) {
        try {
            // If openInputStream returns null, the copy throws on its first read. The catch then
            // logs the error and deletes destFile.
            AppEnvLite.getContext().contentResolver.openInputStream(srcUri).use {
                destFile.outputStream().use { out ->
                    copyStream(out, it)
                }
            }
        } catch (e: Throwable) {
            LivingLog.logErrorWithThrowable(
                "MediaStoreCompat",
                "copyMedia2File $srcUri $destFile",
                e
            );
            destFile.delete()
            LogManagerLite.getInstance().logThrowable("MediaStoreCompat", e)
        }
    }

    /**
     * This code only copies into the media table; the file at srcfile is left where it is. Errors
     * are logged inside copyFileViaMediaApi and never reach the caller.
     */
    override fun moveFileToDir(srcfile: String, destDirType: DIR_TYPE, destFileName: String) {
        copyFileViaMediaApi(
            srcPath = srcfile,
            destDir = getMediaDir(destDirType),
            destFileName = destFileName
        )
    }

    /**
     * 判断自己的App下的文件是否存在
     * @param dirType DIR_TYPE
     * @param fileName String
     * @return Boolean
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun fileExists(dirType: DIR_TYPE, fileName: String): Boolean {
        // True when at least one row matches the exact DCIM path and name. An unsupported
        // extension throws from queryMediaUri instead of returning false.
        return queryMediaUri(getMediaDir(dirType), fileName) != null
    }

    /**
     * 查询自己的App的文件
     * @param dir String
     * @param fileName String
     * @return Uri?
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun queryMediaUri(dir: String, fileName: String): Uri? {
        // The extension selects the table, and the relative path and name must both match exactly.
        // For example, dir "Camera" with "a.jpg" queries Images using the arguments "DCIM/Camera/"
        // and "a.jpg".
        val ext = File(fileName).extension.lowercase(Locale.getDefault())
        val selectionArgs = arrayOf(
            "${Environment.DIRECTORY_DCIM}/${dir}/",
            fileName
        )
        val uri = when (ext) {
            "png", "jpg", "jpeg" -> {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            "mp4" -> {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            else -> throw NotImplementedError("unknow file ext=${ext} $fileName")
        }

        val selection =
            "(${MediaStore.MediaColumns.RELATIVE_PATH} = ?) AND (${MediaStore.MediaColumns.DISPLAY_NAME}=?)"
        val projection = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.DISPLAY_NAME
        )
        val cursor = AppEnvLite.getContext().contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            null
        )
        // If several rows match, only the first one the provider returns is used.
        if (cursor != null && cursor.moveToNext()) {
            // Column 0 is _ID because of the projection order; columns 1 and 2 are read only for
            // the log line.
            val id: Long = cursor.getLong(0)
            val contentUri: Uri = ContentUris.withAppendedId(uri, id)
            LivingLog.logInfo("MediaStoreCompat", "queryMediaUri $dir/$fileName = $contentUri  path=${cursor.getString(1)} name=${cursor.getString(2)}")
            cursor.close()
            return contentUri
        }
        cursor?.close()
        return null
    }
}
