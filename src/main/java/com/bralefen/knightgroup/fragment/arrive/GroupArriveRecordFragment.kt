/*
 * Shows the arrive-record list as a swipe-refreshable list screen. The base MvvmRlwFragment asks
 * this class for its view model, adapter, layout manager and layout. Once the view exists, this
 * class adds a swipe trigger and a white background. Loading more pages from the adapter is
 * switched off when the adapter is created.
 */
package com.bralefen.knightgroup.fragment.arrive

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.knightgroup.R
import com.bralefen.knightgroup.fragment.record.arrive.GroupArriveAdapter
import com.bralefen.knightgroup.fragment.record.arrive.GroupArriveViewModel
import com.bralefen.knightgroup.fragment.record.arrive.SealedGroupArrive
import com.bralefen.main.RlwSwipeHandler
import com.bralefen.main.feed.rlw.MvvmRlwFragment

class GroupArriveRecordFragment :
    MvvmRlwFragment<SealedGroupArrive, GroupArriveAdapter, LinearLayoutManager, GroupArriveViewModel>() {
    companion object {
        fun newInstance() = GroupArriveRecordFragment()
    }

    override fun createViewModel(): GroupArriveViewModel {
        // Scoped to this fragment's own viewModelStore, so each instance gets its own list state.
        return ViewModelProvider(
                viewModelStore,
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            ).get(GroupArriveViewModel::class.java)
    }

    /**
     * rlw is passed as the adapter's loading-view click listener and also supplies its context.
     */
    override fun createAdapter() =
        GroupArriveAdapter(rlw, rlw.context).also { it.setLoadMoreEnabled(false) }

    override fun createLayoutManager() = LinearLayoutManager(requireContext())

    override fun getLayoutId() = R.layout.fragment_group_arrive_record

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated so the base class's view setup is done before the swipe
        // trigger is set.
        rlw.setSwipeTrigger(RlwSwipeHandler(rlw.swipeToLoadLayout))
        rlw.swipeToLoadLayout.setBackgroundColor(Color.WHITE)

    }
}
