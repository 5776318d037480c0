package com.bralefen.tangram.template

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

/** Gives the template set of a key (from memory, the device, or the network). */
interface TemplateRepository {
    fun getTemplates(params: GetTemplateParams, onResult: (Either<Failure, Set<Template>>) -> Unit)
}
