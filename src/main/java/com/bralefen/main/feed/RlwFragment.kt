/*
 * Inflates a layout that holds the list view. In onViewCreated it asks the subclass for its layout
 * manager, adapter, refresh listener and item decoration, wires them into the list and starts the
 * first load. The lateinit properties keep those objects for the subclass, and they can be read
 * only after onViewCreated has run.
 */
package com.bralefen.main.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.ixvavan.kuaiya.R

/**
 * A page that is one list (RecyclerListViewWrapper): the subclass makes its layout manager, adapter,
 * loader and decoration; the page sets the list up with them and loads the first page.
 */
abstract class RlwFragment<T> : BaseFragment() {

    lateinit var rlw: RecyclerListViewWrapper<List<T>, List<T>>
        private set
    lateinit var layoutManager: RecyclerView.LayoutManager
        private set
    lateinit var refreshAdapter: RecyclerListViewWrapper.RefreshAdapter<List<T>, List<T>>
        private set
    lateinit var refreshListener: RecyclerListViewWrapper.RefreshListener<List<T>, List<T>>
        private set

    abstract fun createRefreshAdapter(): RecyclerListViewWrapper.RefreshAdapter<List<T>, List<T>>

    abstract fun createRefreshListener(): RecyclerListViewWrapper.RefreshListener<List<T>, List<T>>

    abstract fun createItemDecoration(): RecyclerView.ItemDecoration

    abstract fun createLayoutManager(): RecyclerView.LayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rlw_fragment, container, false)
        // rlw is the only property set here; the others wait for onViewCreated, so reading them
        // earlier throws UninitializedPropertyAccessException.
        rlw = view.findViewById(R.id.d1h)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager = createLayoutManager()
        refreshAdapter = createRefreshAdapter()
        refreshListener = createRefreshListener()
        // setupList receives everything before refresh is called, so the first load already has an
        // adapter and a listener to use.
        rlw.setupList(layoutManager, refreshAdapter, refreshListener, createItemDecoration())
        rlw.refresh()
    }
}
