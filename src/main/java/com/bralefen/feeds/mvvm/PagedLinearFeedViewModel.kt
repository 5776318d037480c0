/*
 * Drives paged loading through an optional use case: refresh asks for a page with a null offset,
 * loadMore with the stored offset. Each result is posted as a PageList, which a forever observer
 * submits by replacing or appending; failures go to the failure LiveData with their page type.
 */
package com.bralefen.feeds.mvvm

import android.app.Application
import androidx.lifecycle.Observer
import com.bralefen.feeds.IGetFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.PageModel

abstract class PagedLinearFeedViewModel<T : IGetFeed, Type, Param>(app: Application) : LinearFeedViewModel<T>(app) {
    open val useCase: UseCase<Type, Param>? = null

    var hasMore = true

    /**
     * Registered with observeForever, so it runs without a lifecycle owner until onCleared removes
     * it.
     */
    private val pageObserver = object : Observer<PageList<T>> {
        override fun onChanged(list: PageList<T>?) {
            list ?: return
            val data = list.items ?: emptyList()
            when (list.type) {
                PageListType.REFRESH, PageListType.DIFF -> {
                    submitList(data)
                }
                PageListType.APPEND -> {
                    // For example, 20 submitted items plus a page of 10 gives 30.
                    submitList(currentList() + data)
                }
                else -> {

                }
            }
        }
    }

    init {
        pageListLiveData().observeForever(pageObserver)
    }

    abstract fun createParam(offset: String?): Param

    override fun loadMore() {
        // Does nothing when no use case is provided, which is the default.
        useCase?.let { useCase ->
            useCase.execute(createParam(offset)) { either ->
                processResult(either, PageListType.APPEND)
            }
        }
    }

    override fun refresh() {
        useCase?.let { useCase ->
            useCase.execute(createParam(null)) { either ->
                processResult(either, PageListType.REFRESH)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        pageListLiveData().removeObserver(pageObserver)
    }

    protected open fun onModelLoaded(model: Type) {}

    open fun getItems(t: Type): List<T> {
        // Only PageModel results give items here; any other type yields an empty list unless
        // overridden.
        return (t as? PageModel<T>)?.items ?: emptyList()
    }

    protected fun processResult(either: Either<Failure, Type>, pageType: PageListType) {
        either.fold({ error ->
            failureLiveData().postValue(PageFailure(pageType, error))
        }, {
            (it as? PageModel<*>)?.let { pageModel ->
                offset = pageModel.offset
                hasMore = pageModel.more
            } ?: run {
                offset = null
                hasMore = false
            }
            onModelLoaded(it)
            // onModelLoaded runs before the page is posted.
            pageListLiveData().postValue(PageList(getItems(it), hasMore, pageType))
        })
    }
}
