package com.bralefen.main.feed.rlw

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralefen.kotlin.Params
import com.bralefen.kotlin.UseCase

/**
 * A list of one page: refresh runs the use case with the set param and shows every row it
 * answers (hasMore false), or posts the failure; there is no further page to load.
 */
abstract class NoMoreViewModel<T, P : Params>(app: Application) : RlwViewModel<T>(app) {
    private var param: P? = null
    private var useCase: UseCase<List<T>, P>? = null

    /** The states of the list that MvvmRlwFragment shows. */
    val pages: MutableLiveData<PageList<T>>
        get() = pageListLiveData

    /** The rows loaded so far. */
    val allItems: List<T>
        get() = items

    fun setParam(param: P) {
        this.param = param
    }

    fun setUseCase(useCase: UseCase<List<T>, P>) {
        this.useCase = useCase
    }

    override fun refresh() {
        val useCase = useCase ?: return
        val param = param ?: return
        useCase.execute(param) { either ->
            onPageResult(this, either, PageListType.REFRESH, { rows -> items = rows }, { false })
        }
    }
}
