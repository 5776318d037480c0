/*
 * Manages templates stored in a tangram folder under the app root directory, with one subfolder
 * per key. processNewFile renames a download to key.zip and unzips it into that subfolder.
 * processNewUnZipFile moves a single file to key/key.out. Both then read every .out file in the
 * folder into Template objects. loadTemplates rereads a folder on a JobWorker task, cacheTemplates
 * and getTemplates keep results in an in-memory map, and getLoadState checks that map before it
 * checks the disk.
 */
package com.bralefen.tangram.template

import com.engine.logfile.LogManagerLite
import com.engine.logfile.ZipUtils
import com.bralefen.GlobalFunctionsLite
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.LivingLog
import okio.BufferedSource
import okio.buffer
import okio.source
import java.io.File

object TemplateManager {
    private const val TAG = "tangram.TemplateManager"
    private val rootDir = GlobalFunctionsLite.getRootDir(AppEnvLite.getContext())
    /**
     * Maps each key to its cached templates, and only cacheTemplates writes to it.
     */
    private val templateCache = HashMap<String, Set<Template>>()

    /**
     * getTangramDir ends with a separator, so the key is appended directly: key abc gives rootDir
     * + "tangram/abc".
     */
    private fun buildPath(name: String) = getTangramDir() + name

    private fun isExtractedDir(name: String) = File(getTangramDir() + name).isDirectory

    private fun readTemplatesFromDir(file: File): Set<Template> {
        // listFiles returns null for unreadable directories too, so a missing, non-directory or
        // unreadable path is logged and yields an empty set.
        val files = if (file.isDirectory) file.listFiles() else null
        if (files == null) {
            LogManagerLite.getInstance().i(TAG, "readTemplatesFromDir failed:${file.name}")
            return setOf()
        } else {
            return files
                .filter {
                    it.isFile
                            && it.name.endsWith(".out")
                }.map {
                    val file = it.source()
                    var bufferedFileSource: BufferedSource? = null
                    try {
                        bufferedFileSource = file.buffer()
                        val bytes = bufferedFileSource.readByteArray()
                        Template(it.name.removeSuffix(".out"), bytes)
                    } finally {
                        // Both the raw source and its buffer are closed, and bufferedFileSource
                        // stays null if buffer() threw; read errors still propagate to the caller.
                        file.close()
                        bufferedFileSource?.close()
                    }
                }.toSet()
        }
    }

    /**
     * mkdirs runs on every call, so callers can write into the returned path right away.
     */
    fun getTangramDir(): String {
        val tangramDir = "${rootDir}tangram${File.separator}"
        GlobalFunctionsLite.mkdirs(tangramDir)
        return tangramDir
    }

    /**
     * Returns null when nothing is cached for the key, even if its folder exists on disk.
     */
    fun getTemplates(key: String): Set<Template>? = templateCache[key]

    fun loadTemplates(key: String, callback: (Either<Failure, Set<Template>>) -> Unit) {
        LivingLog.logInfo(TAG, "load $key")
        JobWorker.submit(object : JobWorker.Task<Set<Template>>() {
            override fun doInBackground(): Set<Template> {
                return readTemplatesFromDir(File(buildPath(key)))
            }

            // readTemplatesFromDir never returns null, so the Left branch runs only if JobWorker
            // delivers a null result.
            override fun onComplete(result: Set<Template>?) {
                LivingLog.logInfo(TAG, "load $key onComplete result:${result?.map { it.name }}")
                val either: Either<Failure, Set<Template>> = result?.let { Either.Right(it) }
                    ?: Either.Left(Failure.IOFailure("readTemplatesFromDir failed"))
                callback(either)
            }

        })
    }

    fun processNewFile(key: String, tempFile: File): Set<Template> {
        LivingLog.logInfo(TAG, "processNewFile")
        val zipFile = File(getTangramDir() + "$key.zip")
        // If renameTo fails, for example across file systems, nothing is extracted and an empty
        // set is returned.
        return if (tempFile.renameTo(zipFile)) {
            //解压到指定目录
            val path = buildPath(key)
            LivingLog.logInfo(TAG, "processNewFile unzip to $path")
            FileUtilsLite.ensureDir(path)
            // An unzip error removes the extracted directory and returns an empty set.
            try {
                ZipUtils.unzip(zipFile.absolutePath, path)
            } catch (e: Exception) {
                LogManagerLite.getInstance()
                    .i(TAG, "processNewFile failed,unzip failed from ${zipFile.absolutePath} to $path")
                File(path).deleteRecursively()
                return setOf()
            }
            LivingLog.logInfo(TAG, "processNewFile readTemplatesFromDir:$path")
            readTemplatesFromDir(File(path))
        } else {
            LivingLog.logInfo(TAG, "processNewFile failed,${tempFile.name}.renameTo($key.zip) failed")
            LogManagerLite.getInstance()
                .i(TAG, "processNewFile failed,${tempFile.name}.renameTo($key.zip) failed")
            setOf()
        }
    }

    fun processNewUnZipFile(key: String, file: File): Set<Template> {
        LivingLog.logInfo(TAG, "processNewUnZipFile")
        // renameTo does not create parent folders, so the key folder must exist first.
        FileUtilsLite.ensureDir(getTangramDir() + key)
        // The file always lands as key/key.out, giving a template named after the key, plus any
        // other .out files already in that folder.
        val destFile = File(getTangramDir() + "$key${File.separator}$key.out")
        return if (file.renameTo(destFile)) {
            val path = buildPath(key)
            LivingLog.logInfo(TAG, "processNewUnZipFile readTemplatesFromDir:$path")
            readTemplatesFromDir(File(path))
        } else {
            LivingLog.logInfo(TAG, "processNewUnZipFile failed,${file.name}.renameTo($key$key.out) failed")
            LogManagerLite.getInstance()
                .i(TAG, "processNewUnZipFile failed,${file.name}.renameTo($key${File.separator}$key.out) failed")
            // File.delete removes the key folder only if it is empty.
            File(buildPath(key)).delete()
            setOf()
        }
    }

    //memory
    fun cacheTemplates(key: String, templates: Set<Template>) {
        // Replaces any set cached earlier for the key.
        templateCache[key] = templates
    }

    //-1：无，1：二级缓存（内存），2：一级缓存（文件）
    fun getLoadState(key: String) = when {
        // The memory cache wins: a cached key returns 1 even if its folder has since been deleted.
        templateCache.containsKey(key) -> {
            1
        }
        // Returns 2 whenever the folder exists, even if it holds no .out files.
        isExtractedDir(key) -> {
            2
        }
        else -> {
            -1
        }
    }
}
