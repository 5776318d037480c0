/*
 * Builds the hot channel's dependencies and assigns them to a HotFragment in inject. Each
 * factory's get() returns a new use case, presenter or view manager, while the services are fixed
 * references shared by every call. hotInterface must be assigned before inject runs.
 */
package com.bralefen.home.channels.hot

import com.bralefen.home.notlike.NotLikeParams
import com.bralefen.home.notlike.NotLikeResult
import com.bralefen.home.notlike.PostNotLikeService
import com.bralefen.home.notlike.PostNotLikeServiceImpl
import com.bralefen.home.notlike.PostNotLikeUseCase
import com.bralefen.kotlin.UseCase
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.mvp.Factory

object InjectHelper {
    /**
     * Set from outside this object; inject uses the same value as both the child-model service and
     * the user service.
     */
    var hotInterface: HotInterface? = null

    val feedServiceFactory: Factory<HotFeedService> = object :
            Factory<HotFeedService> {
        override fun get(): HotFeedService {
            return HotFeedServiceImpl
        }
    }
    val hotFeedUseCaseFactory: Factory<UseCase<HotFeedResult,
            HotFeedParams>> = object :
            Factory<UseCase<HotFeedResult, HotFeedParams>> {
        override fun get(): UseCase<HotFeedResult, HotFeedParams> {
            // Each call wraps the same service in a new HotFeedUseCase.
            return HotFeedUseCase(feedServiceFactory.get())
        }
    }

    val postNotLikeService: PostNotLikeService = PostNotLikeServiceImpl

    val notLikeUseCaseFactory: Factory<UseCase<NotLikeResult, NotLikeParams>> =
            object : Factory<UseCase<NotLikeResult, NotLikeParams>> {
                override fun get(): UseCase<NotLikeResult, NotLikeParams> {
                    return PostNotLikeUseCase(postNotLikeService)
                }
            }

    private val presenterFactory: Factory<Contract.Presenter> = object :
            Factory<Contract.Presenter> {
        override fun get(): Contract.Presenter {
            // Every presenter gets its own feed and not-like use cases, so presenters never share
            // use case instances.
            return PresenterImpl(hotFeedUseCaseFactory.get(),notLikeUseCaseFactory.get(), DisplayStatisticRouter)
        }
    }
    private val viewManagerFactory: Factory<Contract.ViewManager> = object :
            Factory<Contract.ViewManager> {
        override fun get(): Contract.ViewManager {
            return ViewManagerImpl()
        }
    }


    fun inject(fragment: HotFragment) {
        fragment.presenter = presenterFactory.get()
        fragment.viewManager = viewManagerFactory.get()
        // The !! throws a NullPointerException if hotInterface is still null when inject runs.
        fragment.childModelService = hotInterface!!
        fragment.userService = hotInterface!!
    }

}
