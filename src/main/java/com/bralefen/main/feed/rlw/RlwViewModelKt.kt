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
