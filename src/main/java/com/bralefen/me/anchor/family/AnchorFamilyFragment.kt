/*
 * Lists family agents under a family header and lets the user confirm one. The search string from
 * AnchorFamilyArgs becomes the view model's query parameter, and families from a shared view model
 * higher in the fragment tree are handed over too. A confirm from the adapter goes to the view
 * model, and its result comes back as a toast, with a router refresh on success.
 */
package com.bralefen.me.anchor.family

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.me.anchor.AnchorRouter
import com.bralefen.me.anchor.SharedViewModel
import com.bralefen.me.anchor.SharedViewModelStoreOwner
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopBarView
import com.ixvavan.kuaiya.R
import kotlinx.parcelize.Parcelize

class AnchorFamilyFragment : MvvmRlwFragment<SealedAnchorFamily, AnchorFamilyAdapter, LinearLayoutManager, AnchorFamilyViewModel>() {

    companion object {

        @Parcelize
        data class AnchorFamilyArgs(val search: String) : Parcelable

        /**
         * The factory stores args under KEY_ANCHOR_FAMILY, which is the key the args property
         * reads back.
         */
        fun newInstance(args: AnchorFamilyArgs): AnchorFamilyFragment = AnchorFamilyFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_ANCHOR_FAMILY, args)
            }
        }

        private const val KEY_ANCHOR_FAMILY = "key_anchor_family"

    }

    val args: AnchorFamilyArgs by lazy {
        // The !! throws if the bundle or the parcelable is missing. The value is first read when
        // createViewModel builds the query parameter.
        arguments?.getParcelable<AnchorFamilyArgs>(KEY_ANCHOR_FAMILY)!!
    }

    private val viewModelFactory: ViewModelProvider.Factory by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
    }

    val router: AnchorRouter? by lazy {
        // Takes the nearest ancestor fragment that implements AnchorRouter, or else the activity.
        // The result is null when neither does, and both uses go through safe calls.
        generateSequence<Fragment>(parentFragment, Fragment::getParentFragment).firstOrNull {
            it is AnchorRouter
        } as? AnchorRouter
            ?: activity as? AnchorRouter
    }

    val sharedViewModel: SharedViewModel? by lazy {
        (generateSequence<Fragment>(parentFragment, Fragment::getParentFragment).firstOrNull {
            it is SharedViewModelStoreOwner
        } as? SharedViewModelStoreOwner
            ?: activity as? SharedViewModelStoreOwner)
            ?.let {
                // Uses the same nearest-owner search as router. The owner's store supplies
                // SharedViewModel, so fragments using that owner share one instance, and a null
                // store leaves this property null.
                it.viewModelStore?.let {
                    ViewModelProvider(
                        it, ViewModelProvider.AndroidViewModelFactory.getInstance(
                            requireActivity().application
                        )
                    )[SharedViewModel::class.java]
                }
            }
    }

    private val listener = object : AnchorFamilyAdapter.Listener {

        override fun onConfirm(agent: SealedAnchorFamily.Agent) {
            viewModel.confirmAgent(agent)
        }

    }

    var familyViewHolder: SealedAnchorFamilyViewHolder.FamilyViewHolder? = null
        private set

    override fun getLayoutId(): Int = R.layout.fragment_anchor_family

    /**
     * The fragment is the store, so the view model lives with this fragment. Param and use case
     * are set each time this runs.
     */
    override fun createViewModel(): AnchorFamilyViewModel  = ViewModelProvider(this, viewModelFactory)[AnchorFamilyViewModel::class.java].apply {
        setParam(GetJoinFamilyService.Param(args.search))
        setUseCase(GetJoinFamilyInfoUseCase())
    }

    override fun createAdapter(): AnchorFamilyAdapter = AnchorFamilyAdapter(listener, recyclerListViewWrapper, requireContext())

    override fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.getConfirmResult().observe(this) {
            when(it) {
                is ConfirmFamilyAgentUseCase.ConfirmResult.Success -> {
                    router?.refresh()
                    ToastUtils.showToast(context, "确认成功", false)
                }
                is ConfirmFamilyAgentUseCase.ConfirmResult.Failed -> {
                    // Only a Failure.MsgFailure with a non-null message supplies its own text. Any
                    // other failure shows the fixed fallback text.
                    val msg = (it.failure as? Failure.MsgFailure)?.message ?: "网络不可用，请稍后重试"
                    ToastUtils.showToast(context, msg, false)
                }


            }
        }
        viewModel.getAnchorFamily().observe(this) {
            // familyViewHolder stays null until onViewCreated, so the safe call skips binding
            // until the header view exists.
            it?:return@observe
            familyViewHolder?.bind(it)
        }
        // This runs after both observers are registered. It passes null when no shared view model
        // was found.
        viewModel.setFamilies(sharedViewModel?.families)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TopBarView>(R.id.top_bar).apply {
            mLeft.setOnClickListener {
                router?.back(null)
            }
            mCenter.apply {
                text = "加入家族"
            }
        }
        // The header reuses the adapter's Family holder class, so the header and the list rows
        // bind the same way.
        familyViewHolder = SealedAnchorFamilyViewHolder.FamilyViewHolder(view.findViewById<View>(R.id.anchor_family_info))
        recyclerListViewWrapper.destroy()
        recyclerListViewWrapper.getSwipeLayout().setBackgroundResource(com.qihoo.qchatkit.R.color.transparent)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration = ItemDecoration()

    class ItemDecoration : RecyclerView.ItemDecoration() {

        private val spacing = Resource.dpToPx(15)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val viewHolder = parent.findContainingViewHolder(view)
            // Family and agent rows get 15dp left and right insets. Other rows get no offsets
            // here.
            if (viewHolder is SealedAnchorFamilyViewHolder.FamilyViewHolder || viewHolder is SealedAnchorFamilyViewHolder.AgentViewHolder) {
                outRect.set(spacing, 0, spacing, 0)
            }
        }

    }
}
