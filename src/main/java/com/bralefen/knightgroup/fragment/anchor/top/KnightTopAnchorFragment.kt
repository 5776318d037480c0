/*
 * Shows a reorderable list of top anchors held by a view model shared with the parent fragment.
 * The view model pushes lists into the adapter and failures into toasts. The adapter reports item
 * taps, which open the user's page, and action taps, which ask for confirmation before deleting.
 * Dragging moves items through the view model step by step, and the new order is synced only once
 * the drag ends.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.im.ActivityJumpHelper
import com.bralefen.knightgroup.R
import com.bralefen.kotlin.Failure
import com.bralefen.utils.ToastUtils

class KnightTopAnchorFragment : BaseFragment() {
    /**
     * Null until onViewCreated builds the list, so any list delivered before the view exists is
     * skipped by the safe call.
     */
    var adapter: KnightTopAnchorAdapter? = null

    lateinit var viewModel: KnightTopAnchorViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the parent fragment's store, so the parent and its child fragments share one
        // instance; requireParentFragment throws if this fragment is not nested in another
        // fragment.
        viewModel = ViewModelProvider(requireParentFragment().viewModelStore, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application))[KnightTopAnchorViewModel::class.java]
        viewModel.topAnchors.observe(this, Observer{ anchors: List<SealedAnchor>? ->
            if (anchors == null) return@Observer
            adapter?.setAnchors(anchors)
        })
        viewModel.failures.observe(this, Observer { failure: TopAnchorFailure? ->
            if (failure == null) return@Observer
            var msg: String? = null
            // Only a MsgFailure supplies its own text, and any other cause falls back to the fixed
            // message; failure types other than these two show no toast.
            if (failure is SyncFailure) {
                msg = (failure.failure as? Failure.MsgFailure)?.message ?: "操作失败，请稍候重试"
            } else if (failure is DeleteFailure) {
                msg = (failure.failure as? Failure.MsgFailure)?.message ?: "删除失败，请稍候重试"
            }
            if (msg != null) ToastUtils.showToast(context, msg, false)
            // Runs for every non-null failure, whether or not a toast was shown.
            viewModel.clearFailure()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_knight_top_anchor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(requireContext())
        // The listener is an inner class so its callbacks can reach this fragment's view model and
        // context.
        val adapter = KnightTopAnchorAdapter(AdapterListenerImpl())
        this.adapter = adapter
        list.adapter = adapter

        val touchHelper = ItemTouchHelper(ItemMoveCallback())
        touchHelper.attachToRecyclerView(list)
    }

    inner class AdapterListenerImpl : AnchorViewHolder.Listener {
        override fun onItemClick(view: View, anchor: TopAnchor) {
            ActivityJumpHelper.openUserPage(view.context, anchor.uid, "knight_anchor", 0)
        }

        /**
         * The anchor is deleted only after the user confirms with OK; cancelling just dismisses
         * the dialog.
         */
        override fun onActionClick(anchor: TopAnchor) {
            val dialog = CustomDialogNew(requireContext())
            dialog.setContent("确定删除该心仪主播？")
            dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
                override fun onCLickOk() {
                    viewModel.deleteAnchor(anchor)
                }

                override fun onClickCancel() {
                    dialog.dismiss()
                }

                override fun Trigger(o: Any?) {}
            })
            dialog.show()
        }
    }

    inner class ItemMoveCallback : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val position = viewHolder.adapterPosition
            // only positions the view model allows may be dragged up or down
            return if (viewModel.canMove(position)) makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) else makeMovementFlags(0, 0)
        }

        /**
         * A long press starts a drag on items the view model allows to move.
         */
        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return true
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val position = viewHolder.adapterPosition
            val targetPosition = target.adapterPosition
            // Both ends must be movable, so an item can be dragged neither out of nor into a fixed
            // position; returning false leaves the rows where they are.
            if (viewModel.canMove(position) && viewModel.canMove(targetPosition)) {
                viewModel.moveAnchor(position, targetPosition)
                return true
            }
            return false
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // A null holder with the idle state means the drag was released, so the order is
            // synced once per gesture rather than on every intermediate move.
            if (viewHolder == null && actionState == ItemTouchHelper.ACTION_STATE_IDLE)
                viewModel.syncAnchor()
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    }

    companion object {
        fun newInstance(): KnightTopAnchorFragment {
            return KnightTopAnchorFragment()
        }
    }
}
