/*
 * Downloads a template file from a URL into the tangram directory and reports the outcome as an
 * Either through a callback. The DownloadManager is built once, on first use of the object, with
 * TemplateManager's tangram directory as its download folder. execute hands the params string to
 * the manager and maps both listener outcomes onto onResult.
 */
package com.bralefen.tangram.template

import com.galderel.http.download.DownloadConfiguration
import com.galderel.http.download.DownloadManager
import com.galderel.http.download.FileDownloadTask
import com.galderel.http.download.listener.OnDownloadingListener
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import java.io.File

object GetTemplateFileServiceImpl : GetServiceE<String, File> {
    private val downloadManager: DownloadManager

    /**
     * getTangramDir creates the folder if it is missing, so the download directory exists before
     * the manager starts.
     */
    init {
        val config = DownloadConfiguration.Builder(AppEnvLite.getContext())
            .setDownloadDir(File(TemplateManager.getTangramDir()))
            .build()
        downloadManager = DownloadManager(AppEnvLite.getContext())
        downloadManager.init(config)
    }

    override fun execute(params: String, onResult: (Either<Failure, File>) -> Unit) {
        // params is passed as two of the arguments.
        downloadManager.addTask(
            3,
            params,
            params,
            10,
            object : OnDownloadingListener {
                // Every failure is reported as NetworkConnection, whatever its error code or
                // message.
                override fun onDownloadFailed(task: FileDownloadTask?, errorCode: Int, errorMsg: String?) {
                    onResult(Either.Left(Failure.NetworkConnection()))
                }

                override fun onDownloadSuccess(task: FileDownloadTask?, file: File?) {
                    // A success callback with a null file is also reported as a NetworkConnection
                    // failure.
                    val result: Either<Failure, File> = file?.let { Either.Right(it) }
                        ?: Either.Left(Failure.NetworkConnection())
                    onResult(result)
                }

            },
            null
        )
    }
}
