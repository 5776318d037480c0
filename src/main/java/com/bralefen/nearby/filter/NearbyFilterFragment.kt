/*
 * Shows gender and online-only choices for the nearby-people list and lets the user confirm or
 * close them. A private NearbyFilterViewModel holds a draft filter. The draft is seeded from the
 * shared model's context, and each change is drawn back into the views' selected states. Clicks
 * edit only the draft. Confirm pushes the draft to the shared model, logs events and asks the
 * controller to reset, while close only resets. The shared model and the controller are each found
 * by walking up the parent fragments, falling back to the activity.
 */
package com.bralefen.nearby.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.bralefen.base.BaseFragment
import com.bralefen.nearby.live.R
import com.bralefen.statistics.EventAgentWrapper

class NearbyFilterFragment : BaseFragment() {
    companion object {
        fun newInstance() = NearbyFilterFragment()
    }

    /**
     * Draft filter owned by this fragment alone; assigned in onCreate, before any view listener
     * set up in onViewCreated can use it.
     */
    lateinit var viewModel: NearbyFilterViewModel

    // Shared model from the nearest parent fragment (or else the activity) that provides the store
    private val sharedViewModel: SharedFilterViewModel? by lazy {
        var parent = parentFragment
        while (parent != null) {
            if (parent is SharedFilterViewModelStore) {
                break
            }
            parent = parent.parentFragment
        }
        // A null parent means no ancestor fragment qualified, so the activity is tried; if that
        // fails too, the draft is never seeded and confirm applies nothing.
        val owner = when (parent) {
            is SharedFilterViewModelStore -> parent
            else -> activity as? SharedFilterViewModelStore
        }
        if (owner != null) {
            // Keyed to the owner's store, so every fragment resolving the same owner gets the same
            // SharedFilterViewModel instance.
            ViewModelProvider(owner.viewModelStore, AndroidViewModelFactory.getInstance(requireActivity().application)).get(SharedFilterViewModel::class.java)
        } else {
            null
        }
    }

    // Nearest parent fragment, or else the activity, that acts as the filter controller
    private val controller: NearbyFilterController? by lazy {
        var parent  = parentFragment
        while (parent != null) {
            if (parent is NearbyFilterController) {
                break
            }
            parent = parent.parentFragment
        }
        when (parent) {
            is NearbyFilterController -> parent
            else -> activity as? NearbyFilterController
        }

    }
    private var onlineView: ImageView? = null
    private var allView: TextView? = null
    private var maleView: TextView? = null
    private var femaleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, AndroidViewModelFactory.getInstance(requireActivity().application)).get(NearbyFilterViewModel::class.java)
        viewModel.filterData.observe(this, Observer {
            // At most one of the three gender views ends up selected, since gender can equal at
            // most one of the constants.
            allView?.isSelected = it.selectAll
            maleView?.isSelected = it.selectMale
            femaleView?.isSelected = it.selectFeMal
            onlineView?.isSelected = it.onLine
        })
        sharedViewModel?.let {
            // Every new shared context overwrites the draft and drops any unconfirmed edits.
            it.contextData?.observe(this, Observer { c ->
                viewModel.setFilter(c.filter)
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nearby_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        allView = view.findViewById<TextView>(R.id.filter_all).apply {
            setOnClickListener {
                viewModel.selectGender(NearbyPeopleFilter.GENDER_ALL)
            }
        }
        femaleView  = view.findViewById<TextView>(R.id.filter_female).apply {
            setOnClickListener {
                viewModel.selectGender(NearbyPeopleFilter.GENDER_FEMALE)
            }
        }
        maleView = view.findViewById<TextView>(R.id.filter_male).apply {
            setOnClickListener {
                viewModel.selectGender(NearbyPeopleFilter.GENDER_MALE)
            }
        }
        onlineView = view.findViewById<ImageView>(R.id.filter_online).apply {
            setOnClickListener {
                viewModel.toggleOnline()
            }
        }
        view.findViewById<View>(R.id.filter_confirm).apply {
            setOnClickListener {
                // Null when no context has arrived yet; then nothing is applied or logged, but the
                // controller still resets.
                viewModel.getCurrentFilter()?.let { filter ->
                    sharedViewModel?.applyFilter(filter)
                    EventAgentWrapper.onEvent(activity!!, "click_peoplenearby_filter","gender",
                            filter.gender.toString(), "status", filter.status.toString())
                    EventAgentWrapper.onEvent(it.context,"nearby_choose_click_girl","gender",
                            filter.gender.toString(),"online",filter.status.toString())
                }
                controller?.resetFilter()
            }
        }
        // Closing discards the draft without saving or applying it.
        view.findViewById<View>(R.id.filter_close).let {
            it.setOnClickListener {
                controller?.resetFilter()
            }
        }
    }
}
