package com.bralefen.vote

/**
 * The vote form's publish use case, which InjectHelper builds and hands to VotePublishFragment
 * (whose bindUseCase keeps nothing: the form gives what was written to its host through
 * VotePublishFragmentListener.onSubmit, and the host publishes it).
 */
class VotePublishUseCase(val service: VotePublishService)

/** Where a vote is published. */
interface VotePublishService

interface VotePublishServiceFactory {
    fun createService(): VotePublishService
}

class VotePublishServiceFactoryImpl : VotePublishServiceFactory {
    override fun createService(): VotePublishService = object : VotePublishService {}
}
