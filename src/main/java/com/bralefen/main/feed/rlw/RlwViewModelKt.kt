@file:JvmName("RlwViewModelKt")
package com.bralefen.main.feed.rlw

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

/**
 * Handles one page result: on success runs success (which sets the view model's items) and posts
 * the items with hasMore(result); on failure posts a PageFailure of this type.
 */
fun <T, R> onPageResult(
    viewModel: RlwViewModel<T>,
    either: Either<Failure, R>,
    type: PageListType,
    success: (R) -> Unit,
    hasMore: (R) -> Boolean
) {
    either.fold({ failure ->
        viewModel.pageFailure.postValue(PageFailure(type, failure))
    }, { result ->
        success(result)
        viewModel.pageListLiveData.postValue(PageList(viewModel.items, hasMore(result), type))
    })
}

/**
 * onPageResult in the form the boss club pages call it: pageExtractor stores the page's rows in
 * the view model (its returned rows are not used further), isMoreExtractor tells if more follow.
 */
fun <T, R> handlePageResult(
    vm: RlwViewModel<T>,
    either: Either<Failure, R>,
    type: PageListType,
    pageExtractor: (R) -> List<T>?,
    isMoreExtractor: (R) -> Boolean
) = onPageResult(vm, either, type, { pageExtractor(it) }, isMoreExtractor)

@JvmName("handlePageResultOf")
fun <T, R> RlwViewModel<T>.handlePageResult(
    either: Either<Failure, R>,
    type: PageListType,
    pageExtractor: (R) -> List<T>?,
    isMoreExtractor: (R) -> Boolean
) = handlePageResult(this, either, type, pageExtractor, isMoreExtractor)
