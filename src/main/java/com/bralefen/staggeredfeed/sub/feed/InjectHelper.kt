/*
 * Builds the presenter and view manager of a sub staggered feed fragment and assigns them, using
 * service factories and optional actions held in this singleton. The setters replace the schedule
 * interface and the start-school action. bindFragment reads these values when it runs, so they
 * must be set before the call to take effect for that fragment.
 */
package com.bralefen.staggeredfeed.sub.feed

import android.content.Context

import com.bralefen.bean.feed.CardBean
import com.bralefen.home.notlike.PostNotLikeServiceImpl
import com.bralefen.home.notlike.PostNotLikeUseCase
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.staggeredfeed.GetCardServiceFactoryImpl
import com.bralefen.staggeredfeed.GetCardUseCase
import com.bralefen.staggeredfeed.GetLiveServiceFactoryImpl
import com.bralefen.staggeredfeed.GetServiceFactory
import com.bralefen.staggeredfeed.GetStaggeredLivesUseCase
import com.bralefen.topic.model.category.CategoryBean

object InjectHelper {

    private var scheduleInterface: ScheduleInterface? = null

    private var cardServiceFactory: GetServiceFactory<String, CardBean> = GetCardServiceFactoryImpl()

    private var liveServiceFactory: GetServiceFactory<GetLiveParams, CategoryBean> =
        GetLiveServiceFactoryImpl()

    /**
     * Does nothing until setStartSchoolAction is called.
     */
    private var startSchool: (Context) -> Unit = {}

    fun bindFragment(fragment: SubStaggeredFeedFragment, context: Context) {
        // Uses the listener factory of the other InjectHelper in the parent package, which must be
        // set before this call or the non-null assertion throws.
        val listener =
            com.bralefen.staggeredfeed.InjectHelper.listenerFactory!!.create(context)
        val liveService = liveServiceFactory.get()
        val getStaggeredLivesUseCase =
            GetStaggeredLivesUseCase(liveService)
        val cardService = cardServiceFactory.get()
        val getCardUseCase = GetCardUseCase(cardService)
        val postNotLikeUseCase =
            PostNotLikeUseCase(PostNotLikeServiceImpl)
        fragment.presenter =
            PresenterImpl(listener, getStaggeredLivesUseCase, getCardUseCase, postNotLikeUseCase, scheduleInterface)
        fragment.viewManager =
            ViewManagerImpl(startSchool)
    }

    fun setScheduleInterface(scheduleInterface: ScheduleInterface?) {
        this.scheduleInterface = scheduleInterface
    }

    fun setStartSchoolAction(startSchool: (Context) -> Unit) {
        this.startSchool = startSchool
    }

}
