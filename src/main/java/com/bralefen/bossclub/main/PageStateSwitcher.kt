/*
 * Shows one of a loading, content or error view for a page, chosen by setState. The error view may
 * be a ViewStub. In that case it is inflated on the first ERROR state, and the optional callback
 * runs once with the inflated view.
 */
package com.bralefen.bossclub.main

import android.view.View
import android.view.ViewStub

class PageStateSwitcher(
    private val loadingView: View,
    private val contentView: View,
    private val errorView: View,
    onErrorInflated: ((View) -> Unit)?
) {
    private var errorShown: Boolean
    private val errorStub: ViewStub? = errorView as? ViewStub
    /**
     * Runs at most once. It marks the error view as present, inflates the stub or falls back to
     * the plain view, then passes the result to the callback.
     */
    private val errorLazy = lazy {
        errorShown = true
        val view = errorStub?.inflate() ?: getErrorView()
        onErrorInflated?.invoke(view)
        view
    }

    init {
        // A non-stub error view is already in the layout, so its visibility can be changed directly
        errorShown = errorStub == null
    }

    private fun setErrorVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            resolveErrorView().visibility = View.VISIBLE
        } else {
            // Until ERROR has been shown, hiding is skipped, so LOADING or CONTENT never inflates
            // the stub just to hide it.
            if (errorShown) {
                resolveErrorView().visibility = visibility
            }
        }
    }

    /**
     * For a stub, this returns the stub passed in, not the inflated layout.
     */
    fun getErrorView() = errorView

    fun setState(state: PageState) {
        when (state) {
            PageState.LOADING -> {
                loadingView.visibility = View.VISIBLE
                contentView.visibility = View.GONE
                setErrorVisibility(View.GONE)
            }
            PageState.CONTENT -> {
                loadingView.visibility = View.GONE
                contentView.visibility = View.VISIBLE
                setErrorVisibility(View.GONE)
            }
            PageState.ERROR -> {
                loadingView.visibility = View.GONE
                contentView.visibility = View.GONE
                setErrorVisibility(View.VISIBLE)
            }
        }
    }

    enum class PageState {
        LOADING, ERROR, CONTENT
    }

    private fun resolveErrorView(): View = errorLazy.value


}
