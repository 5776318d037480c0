/*
 * The fragment builds a ModifyWishViewModel of its own in onCreate, hands it the room and the
 * current wish's gift, and starts loading the wish items. After that, the view only forwards taps
 * to the view model and renders its LiveData: the items, the count, validation messages and the
 * submit result. On success, the result is posted on the activity-wide shared view model, and the
 * page then goes back through the nearest router.
 */
package com.bralefen.bossclub.wish.my.modify

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.R
import com.bralefen.bossclub.router.BaseBossClubRouter
import com.bralefen.bossclub.sharedBossClubViewModel
import com.bralefen.bossclub.wish.my.MyWish
import com.bralefen.kotlin.Failure
import com.bralefen.mvvm.Event
import com.bralefen.utils.ToastUtils
import kotlinx.android.parcel.Parcelize

/**
 * The anchor sets his room's wish: he picks a gift (or the heartbeat value) from the wish items,
 * sets how many he wishes for with the minus and plus buttons (kept within the item's limits), and
 * submits it. A set wish is announced to the other boss club pages and the page goes back.
 */
class BossClubModifyWishFragment : BaseFragment() {

    companion object {
        private const val KEY_ARGS = "key_modify_wish"

        @Parcelize
        data class ModifyWishArgs(val roomId: String, val wish: MyWish?) : Parcelable

        @JvmStatic
        fun newInstance(args: ModifyWishArgs) = BossClubModifyWishFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_ARGS, args) }
        }
    }

    private lateinit var viewModel: ModifyWishViewModel

    /**
     * Created with the fragment, so it outlives view re-creation. A tap only tells the view model
     * which item is selected; the list shown comes back through wishItems.
     */
    private val adapter = WishItemAdapter(object : WishItemAdapter.Listener {
        override fun onItemClick(item: WishItem, view: View) {
            viewModel.selectWish(item)
        }
    })

    /**
     * Looked up on each use: first the nearest ancestor fragment that is a BaseBossClubRouter,
     * then the activity. When neither is a router, the back button and a successful submit do not
     * navigate.
     */
    private val router: BaseBossClubRouter?
        get() = generateSequence(parentFragment) { it.parentFragment }.firstOrNull { it is BaseBossClubRouter } as? BaseBossClubRouter
            ?: activity as? BaseBossClubRouter

    override fun getTitle(): String = "设置心愿"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the fragment was not made with newInstance.
        val args = requireArguments().getParcelable<ModifyWishArgs>(KEY_ARGS)!!
        // The view model is scoped to this fragment, so it survives a configuration change. These
        // steps run on each onCreate, so after a rotation the kept view model is given the same
        // room again and loads again.
        viewModel = ViewModelProvider(this).get(ModifyWishViewModel::class.java)
        viewModel.roomId = args.roomId
        // Without a current wish, giftId keeps the view model's own default.
        args.wish?.let { viewModel.giftId = it.giftId }
        viewModel.loadWishes()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_boss_club_modify_wish, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.wish_item_list).also {
            // Four wish items per row.
            it.layoutManager = GridLayoutManager(view.context, 4)
            it.adapter = adapter
        }
        val countView = view.findViewById<TextView>(R.id.wish_count)
        view.findViewById<View>(R.id.back_button).setOnClickListener { router?.goBack() }
        view.findViewById<View>(R.id.wish_count_minus).setOnClickListener { viewModel.decreaseCount() }
        view.findViewById<View>(R.id.wish_count_plus).setOnClickListener { viewModel.increaseCount() }
        view.findViewById<View>(R.id.wish_submit).setOnClickListener { viewModel.submitWish() }

        // The items are sorted by WishItem's own ordering before the adapter gets them.
        viewModel.wishItems.observe(viewLifecycleOwner) { adapter.setItems(it.sorted()) }
        viewModel.wishCountDistinct.observe(viewLifecycleOwner) { countView.text = it.toString() }
        // Only a failed check shows a toast, using the message the view model supplied; a passing
        // check shows nothing.
        viewModel.validateInfo.observe(viewLifecycleOwner) {
            if (!it.validate) {
                ToastUtils.showToast(requireContext(), it.validateToast)
            }
        }
        viewModel.setWishResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ModifyWishViewModel.SetWishResult.Success -> {
                    // The shared view model is null when the fragment is detached. Then the result
                    // is not posted, but the page still goes back.
                    sharedBossClubViewModel()?.wishResultEvent?.value = Event(result)
                    router?.goBack()
                }
                is ModifyWishViewModel.SetWishResult.Fail -> ToastUtils.showToast(
                    requireContext(),
                    (result.failure as? Failure.MsgFailure)?.message ?: getString(R.string.boss_club_wish_set_failed)
                )
            }
        }
    }
}
