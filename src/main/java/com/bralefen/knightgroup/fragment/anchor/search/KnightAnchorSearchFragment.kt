/*
 * Hosts the anchor search list and connects it to two view models taken from the parent fragment's
 * ViewModelStore, so sibling fragments under the same parent share those instances. Top-anchor
 * updates from KnightTopAnchorViewModel are passed into the search view model, and add failures
 * become toasts. Once the view exists, the search view model's LiveData drives the list and the
 * empty, loading and error views. An add click goes to the top-anchor view model unless it reports
 * being full.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.knightgroup.R
import com.bralefen.knightgroup.fragment.anchor.top.AddFailure
import com.bralefen.knightgroup.fragment.anchor.top.KnightTopAnchorViewModel
import com.bralefen.kotlin.Failure
import com.bralefen.utils.ToastUtils

class KnightAnchorSearchFragment : BaseFragment() {

    private var adapter : KnightAnchorSearchAdapter? = null

    private lateinit var viewModel : KnightAnchorSearchViewModel
    private lateinit var viewModelTop : KnightTopAnchorViewModel

    private var emptyView : TextView? = null
    private var loadingView : View? = null
    private var errorView : View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireParentFragment throws if this fragment is not nested, so it must be hosted as a
        // child fragment.
        val parentFragment = requireParentFragment()
        val owner = parentFragment.viewModelStore
        val activity = requireActivity()
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
        val viewModelProvider = ViewModelProvider(owner, factory)

        viewModel = viewModelProvider
            .get(KnightAnchorSearchViewModel::class.java)

        viewModelTop = viewModelProvider
            .get(KnightTopAnchorViewModel::class.java)
        // This observer is registered in onCreate against the fragment itself, so it is registered
        // once per fragment instance rather than once per view.
        viewModelTop.topAnchors.observe(this, Observer {
            it ?: return@Observer
            viewModel.updateTopAnchors(it)
        })
        viewModelTop.failures.observe(this, Observer {
            it ?: return@Observer
            // Only an AddFailure yields a toast, and a MsgFailure cause shows its own message or
            // the generic text when that message is null.
            var toast : String? = null
            if (it is AddFailure) {
                val cause = it.failure
                if (cause is Failure.MsgFailure) {
                    toast = cause.message ?: "添加失败，请稍候重试"
                } else {
                    toast = "添加失败，请稍候重试"
                }
            }
            if (null != toast) {
                ToastUtils.showToast(context, toast, false)
            }
            // Runs for every non-null failure, including those that produced no toast.
            viewModelTop.clearFailure()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_knight_anchor_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        emptyView = view.findViewById(R.id.empty_view)
        loadingView = view.findViewById(R.id.loading_view)
        errorView = view.findViewById(R.id.error_view)
        // Retry asks the search view model to reload, and the error view is hidden once status
        // leaves ERROR.
        view.findViewById<View>(R.id.retry_button).setOnClickListener {
            viewModel.reload()
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        adapter = KnightAnchorSearchAdapter(AdapterListenerImpl())

        recyclerView.adapter = adapter

        // View-state observers are registered against the view lifecycle, so each new view
        // receives the current values.
        viewModel.searchResult.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            emptyView?.visibility = if(it.isEmpty()) View.VISIBLE else View.GONE
            adapter?.setAnchors(it)
        })
        viewModel.status.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            // Each status shows at most one of the loading and error views, and any other status
            // hides both.
            loadingView?.visibility = if (KnightAnchorSearchViewModel.PageStatus.LOADING == it) {
                View.VISIBLE
            } else {
                View.GONE
            }
            errorView?.visibility = if (KnightAnchorSearchViewModel.PageStatus.ERROR == it) {
                View.VISIBLE
            } else {
                View.GONE
            }
        })
    }

    inner class AdapterListenerImpl : KnightAnchorSearchAdapter.Listener {

        override fun onAddClick(view: View, anchor: AnchorSearch) {
                // When the top-anchor list is full, a toast is shown instead and nothing is added.
                if (viewModelTop.isFull()) {
                    ToastUtils.showToast(context, "最多只能添加3个心仪主播哦", false)
                } else {
                    viewModelTop.addTopAnchor(anchor)
                }
        }
    }

    companion object {
        fun newInstance(): KnightAnchorSearchFragment {
            return KnightAnchorSearchFragment()
        }
    }
}
