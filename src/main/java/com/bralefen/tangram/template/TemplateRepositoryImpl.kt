/*
 * Finds the template set for a key from one of three sources, picked by
 * TemplateManager.getLoadState: the in-memory cache, a local load, or a download through the
 * injected service. A download is followed by processing of the file in a JobWorker task. The
 * local-load and download paths both store the result with TemplateManager.cacheTemplates under
 * params.key before handing it to the caller's callback. Every failure reaches the caller as
 * Either.Left.
 */
package com.bralefen.tangram.template

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.flatMap
import com.bralefen.utils.JobWorker
import com.bralefen.utils.LivingLog
import java.io.File
import java.io.IOException

class TemplateRepositoryImpl(private val service: GetServiceE<String, File>) : TemplateRepository {

    /**
     * Downloads params.url and turns the returned file into templates. A service failure goes
     * straight to the callback as a Left. A file is processed in a JobWorker task, and the
     * callback is called from that task's onComplete.
     */
    private fun runService(params: GetTemplateParams, callback: (Either<Failure, Set<Template>>) -> Unit) {
        LivingLog.logInfo("TemplateRepositoryImpl", "runService ${params}")
        service.execute(params.url) { x ->
            x.fold(
                { failure: Failure -> callback(Either.Left(failure)) },
                { file: File ->
                    JobWorker.submit(object : JobWorker.Task<Set<Template>>(){
                        @Throws(IOException::class)
                        override fun doInBackground(): Set<Template> {
                            // isZip picks the processor for the downloaded file, and both are
                            // keyed by params.key. The @Throws shows that processing may raise
                            // IOException.
                            val templates = if (params.isZip) {
                                TemplateManager.processNewFile(params.key, file)
                            } else {
                                TemplateManager.processNewUnZipFile(params.key, file)
                            }
                            return templates
                        }

                        override fun onComplete(templates: Set<Template>?) {
                            LivingLog.logInfo("TemplateRepositoryImpl", "runService onComplete:${templates?.map { it.name }}")

                            // A null or empty result from the background task is reported as a
                            // network-connection failure, so a processing error reads the same as
                            // a download error.
                            callback(when {
                                // An empty set falls into the failure branch as well, so only a
                                // non-empty result is ever cached here.
                                templates != null && templates.isNotEmpty() -> {
                                    // The result is cached before the callback runs, so by the
                                    // time the caller sees the set it is already stored under
                                    // params.key.
                                    TemplateManager.cacheTemplates(params.key, templates)
                                    Either.Right(templates)
                                }
                                else -> Either.Left(Failure.NetworkConnection())
                            })
                        }
                    })
                }
            )
        }
    }

    override fun getTemplates(params: GetTemplateParams, onResult: (Either<Failure, Set<Template>>) -> Unit) {
        // Load state 1 means the set is cached and 2 means it can be loaded locally. Any other
        // value falls through to a download through runService.
        when(TemplateManager.getLoadState(params.key)) {
            // already held in the cache
            1 -> onResult(Either.Right(TemplateManager.getTemplates(params.key)!!))
            // available locally, load and then cache
            2 -> TemplateManager.loadTemplates(params.key) { templates ->
                onResult(
                    templates.flatMap {
                        // The lambda receives the loaded set from a Right, caches it under
                        // params.key and returns it re-wrapped as the result passed to onResult.
                        TemplateManager.cacheTemplates(params.key, it)
                        Either.Right(it)
                    }
                )
            }
            else -> runService(params, onResult)
        }
    }
}
