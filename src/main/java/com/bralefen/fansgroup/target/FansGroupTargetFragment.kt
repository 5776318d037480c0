/*
 * Shows the fans-group target list for one anchor. newInstance puts the anchor id into the
 * arguments, and onCreate copies it into the view model along with the current user id and whether
 * the host activity implements TaskGiftDialog; refresh reads all three. The base fragment builds
 * the adapter, layout manager and item spacing from the create methods here. Task clicks come back
 * through AdapterListener, which sends gift tasks to the activity and join-club tasks to the
 * parent fragment, each through its callback interface. A host that doesn't implement the matching
 * interface makes the click do nothing.
 */
package com.bralefen.fansgroup.target

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.fansgroup.R
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.user.UserUtilsLite

class FansGroupTargetFragment : MvvmRlwFragment<FansGroupTargetItem, FansGroupTargetAdapter, LinearLayoutManager, FansGroupTargetViewModel>() {

    companion object {
        fun newInstance(anchorId: String): FansGroupTargetFragment {
            val fragment = FansGroupTargetFragment()
            val bundle = Bundle()
            // This key has to match the one read in onCreate.
            bundle.putString("key_anchor_id", anchorId)
            fragment.arguments = bundle
            return fragment
        }
    }

    interface TaskGiftDialog {
        fun onGiftTaskClick()
    }

    interface TaskGotoJoinTab {
        fun openJoinTab()
    }

    private val adapterListener = AdapterListener()

    inner class AdapterListener : FansGroupTargetAdapter.Listener {

        override fun onTaskClick(v: View, task: FansGroupTask) {
            when (task.type) {
                TaskType.GIFT -> {
                    showGiftDialog()
                }
                TaskType.GIFT_USER_COUNT -> {
                    showGiftDialog()
                }
                TaskType.JOIN_CLUB -> {
                    openJoinTab()
                }
                else -> { }
            }
        }

        private fun showGiftDialog() {
            // If the activity doesn't implement TaskGiftDialog, the cast gives null and the click
            // is dropped.
            val dialogListener = (activity as? TaskGiftDialog)
            dialogListener?.onGiftTaskClick()
        }

        private fun openJoinTab() {
            (parentFragment as? TaskGotoJoinTab)?.openJoinTab()
        }

    }

    override fun createViewModel(): FansGroupTargetViewModel {
        return ViewModelProviders.of(this)
            .get(FansGroupTargetViewModel::class.java)
    }

    override fun createAdapter(): FansGroupTargetAdapter {
        // recyclerListViewWrapper is passed in as the loading-view click listener.
        return FansGroupTargetAdapter(adapterListener, recyclerListViewWrapper, activity!!)
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        val resources = activity?.resources
        // Without an attached activity the spacing falls back to 0.
        val decorationTop = resources?.getDimensionPixelOffset(R.dimen.fans_group_target_item_space) ?: 0

        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every row except the one at position 0 gets the gap above it. If no holder is
                // found, position is null, which is not 0, so that view also gets the gap.
                val position = parent.findContainingViewHolder(view)?.layoutPosition
                if (position != 0) {
                    outRect.top = decorationTop
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The anchor id is force-unwrapped, so the fragment must be created through newInstance.
        viewModel.anchorId = arguments?.getString("key_anchor_id")!!
        viewModel.uid = UserUtilsLite.getUserId()
        // Tells the view model whether the host activity handles gift taps, and refresh passes
        // this on to GetTargetUseCase.
        viewModel.fromTaskGiftDialog = activity is TaskGiftDialog
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        recyclerListViewWrapper.swipeLayout.background = null
        recyclerListViewWrapper.destroy()
        view.context.resources.run {
            val paddingTop = getDimensionPixelOffset(R.dimen.fans_group_target_padding_top)
            val paddingStart = getDimensionPixelOffset(R.dimen.fans_group_target_padding_start)
            val paddingEnd = getDimensionPixelOffset(R.dimen.fans_group_target_padding_end)
            // Top, start and end padding come from dimens, and the bottom padding is 0.
            recyclerListViewWrapper.recyclerView.setPadding(paddingStart, paddingTop, paddingEnd, 0)
        }
    }

    override fun getTitle(): String = "团目标"
}
