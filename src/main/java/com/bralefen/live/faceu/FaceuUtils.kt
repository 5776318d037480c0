/*
 * Locates on-disk folders for face effects, preloaded image effects and 3D resources, tests
 * whether an item's files are in place, and fetches the default 3D scene. checkDefault3DResource
 * reads the scene URL from a JSON preference and reuses an existing folder named by the URL's
 * hash. Otherwise it downloads a zip, unzips it in a JobWorker background task and reports the
 * folder to the listener. The resolved folder is kept in the file-level resourceDir, which that
 * routine and setResourceDir write and getResourceDir reads.
 */
package com.bralefen.live.faceu

import android.text.TextUtils
import com.bralefen.GlobalFunctionsLite
import com.bralefen.env.AppEnvLite
import com.bralefen.live.bean.ItemData
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.FileRequestListener
import com.bralefen.png.CheckPngManager
import com.bralefen.ppio.IPPIODownloadStateListener
import com.bralefen.ppio.PreDownloadFileRequest
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.SecurityUtils
import org.json.JSONObject
import java.io.File

/**
 * Shared by all callers in the process; null until a scene folder is found or set.
 */
private var resourceDir:String?=null

fun isItemResourceReady(item: ItemData?): Boolean {
    if (item == null)
        return false
    // Image items are looked up under the preload dir plus effectId/resourceVersion/; for example,
    // effect 12 version 3 gives preload dir plus 12/3/. That folder must exist and hold at least
    // one entry.
    if (item.isImageType) {
        //若是闪图道具，检查预下载目录
        val dir = FileUtilsLite.getPreloadDir() + "${item.effectId}${File.separator}${item.resourceVersion}${File.separator}"
        if (!FileUtilsLite.isExistingDir(dir) || !FileUtilsLite.isNonEmptyDir(dir))
            return false

    } else {
        // Other items need faceeff/effectId/ to be a directory that holds the config file name
        // CheckPngManager picks for that folder.
        val dir = getFaceeffDir() + "${item.effectId}${File.separator}"
        val defaultJsonPath = dir + "${CheckPngManager.getConfigFileName(dir)}"
        if (!File(dir).isDirectory || !File(defaultJsonPath).isFile)
            return false
    }
    return true
}

fun getResourceDir(): String? {
    return resourceDir
}
fun setResourceDir(dir: String?) {
    resourceDir = dir
}

fun get3DResourceDir():String?{
    // The path ends with a separator, so callers append names directly, as the unzip target below
    // does.
    val dir = GlobalFunctionsLite.getStoragePath(AppEnvLite.getContext()) + "3dresource" + File.separator
    GlobalFunctionsLite.ensureDir(dir)
    return dir
}

fun getFaceeffDir(): String? {
    val dir = GlobalFunctionsLite.getStoragePath(AppEnvLite.getContext()) + "faceeff" + File.separator
    GlobalFunctionsLite.ensureDir(dir)
    return dir
}

/**
 * Looser than isItemResourceReady: only the directory's presence counts, not the config file or
 * the image preload folder.
 */
fun isFaceeffDownloaded(item: ItemData?): Boolean {
    if (item == null) return false
    val dir = getFaceeffDir() + "${item.effectId}${File.separator}"
    return File(dir).isDirectory
}

fun checkDefault3DResource(listener:Check3DFaceuResourceListener?){
    val json = PreferenceManagerLite.getString("resources_for_3d_features")
    // An empty preference ends here without calling the listener, and a JSON object lacking
    // defaultScene does the same.
    if(!TextUtils.isEmpty(json)){
        try{
            val jObj = JSONObject(json)
            jObj.optJSONObject("defaultScene")?.apply {
                val urlStr = optString("URL")
                // The folder name is a hash of the URL, so a new URL gets a new folder and a new
                // download, while a known URL reuses its folder.
                val unzipDirName = SecurityUtils.hash(urlStr)
                val targetFile = File(get3DResourceDir(),unzipDirName)
                // Presence alone counts as ready; the path reported here has no trailing
                // separator, unlike the one from the unzip branch.
                if(targetFile.exists()){
                    resourceDir = targetFile.absolutePath
                    listener?.onResourceReady("defaultScene", targetFile.absolutePath)
                }else{
                    // The zip is saved beside the folder as the hash plus .zip.
                    val downloadDir = File(get3DResourceDir(),"$unzipDirName.zip")
                    PreDownloadFileRequest().apply {
                        setUrl(urlStr)
                        setSavePath(downloadDir.absolutePath)
                        setFileRequestListener(object : FileRequestListener<File> {
                            override fun onResponse(response: File?) {
                                if(response!=null){
                                    JobWorker.submit(object :JobWorker.Task<String>(){
                                        override fun doInBackground(): String? {
                                            val toDir = get3DResourceDir()+"$unzipDirName/"
                                            // A failed unzip or an empty result removes the
                                            // partial folder, so the exists check above will not
                                            // treat it as ready later.
                                            if (!FileUtilsLite.unzipFile(response.absolutePath,toDir) || !FileUtilsLite.isNonEmptyDir(toDir)) {
                                                File(toDir).deleteRecursively()
                                                return null
                                            }
                                            return toDir
                                        }

                                        override fun onComplete(result: String?) {
                                            if(result!=null){
                                                // Success stores the folder in resourceDir before
                                                // telling the listener.
                                                setResourceDir(result)
                                                listener?.onResourceReady("defaultScene", result)
                                            }else{
                                                listener?.onResourceError("defaultScene", "解压失败")
                                            }
                                        }
                                    })
                                }else{
                                    listener?.onResourceError("defaultScene", "下载失败")
                                }
                            }

                            override fun onAsyncResponse(response: File?) {
                            }

                            override fun onFailure(error: HttpError?) {
                                listener?.onResourceError("defaultScene", "下载失败")
                            }
                        })

                        setDownloadStateListener(object : IPPIODownloadStateListener {
                            override fun onTaskStart(task: HttpTask?) {
                            }

                            override fun onProgress(downloaded: Long, total: Long, finished: Boolean) {
                            }
                        })

                        start()
                    }
                }
            }

        }catch (e:Exception){
            // Reached for any exception thrown while parsing the JSON or setting up the request,
            // which is reported as a download failure.
            listener?.onResourceError("defaultScene", "下载失败")
        }

    }



}
