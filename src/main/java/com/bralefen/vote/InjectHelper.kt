/*
 * Hands a VotePublishFragment a VotePublishUseCase built around a service from the held factory.
 */
package com.bralefen.vote

object InjectHelper {
    private var factory: VotePublishServiceFactory = VotePublishServiceFactoryImpl()

    fun injectUseCase(fragment: VotePublishFragment) {
        fragment.bindUseCase(VotePublishUseCase(factory.createService()))
    }
}
