/*
 * onCreate puts a SharedFilterViewModel in this fragment's own viewModelStore and hands it the
 * saved filter and whether fine location is granted right now. onViewCreated connects the pager,
 * the tab strip and the create control. PagesAdapter remembers the page the pager last made
 * primary, and currentPage casts it to NearbySubFragmentInteraction so that selection, clicks,
 * refresh and visibility reach that page. resetFilter removes the filter panel fragment and hides
 * its container.
 */
package com.bralefen.main.nearby.container

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.bralefen.main.nearby.BaseNearbyFragment
import com.bralefen.main.nearby.partyroom.NearbyPartyRoomFragment
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyFilterController
import com.bralefen.nearby.filter.NearbyPeopleFilterManger
import com.bralefen.nearby.filter.SharedFilterViewModel
import com.bralefen.nearby.filter.SharedFilterViewModelStore
import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.ixvavan.kuaiya.R

/**
 * The main screen's nearby tab: its pages (party rooms) under a tab strip. The host's refresh and
 * visibility, and the strip's create-room control, go to the page shown. It keeps the nearby filter that its pages and the filter panel
 * share (the saved filter and whether location is allowed); the panel opens over the pages
 * (nearby_filter_panel), and its confirm or close puts it away.
 */
class NearbyContainerFragment : BaseNearbyFragment(), SharedFilterViewModelStore, NearbyFilterController {

    /** A page of the nearby tab. */
    interface NearbySubFragmentInteraction {
        fun getTabTitle(): String
        fun onCreateRoomClick()
        fun onSelected()
        fun scrollToTopAndRefresh(isShowEmpty: Boolean)
    }

    companion object {
        @JvmStatic
        fun newInstance(): NearbyContainerFragment = NearbyContainerFragment()
    }

    private var viewPager: ViewPager? = null
    private var adapter: PagesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Location permission is read once, here. A grant made later does not change the context
        // set below.
        val located = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // get returns the model already in this fragment's store when there is one. setContext
        // runs on it every time onCreate runs.
        ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application))
            .get(SharedFilterViewModel::class.java)
            .setContext(NearbyContext(NearbyPeopleFilterManger.load(), located))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.nearby_container_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager: ViewPager = view.findViewById(R.id.nearby_pager)
        val pagesAdapter = PagesAdapter(childFragmentManager)
        // The adapter is set before setupWithViewPager so the strip builds its tabs from
        // getPageTitle.
        pager.adapter = pagesAdapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The selection goes to whichever fragment the adapter holds as current at that
                // moment.
                currentPage()?.onSelected()
            }
        })
        view.findViewById<TabLayout>(R.id.nearby_tabs).setupWithViewPager(pager)
        view.findViewById<View>(R.id.nearby_create_room).setOnClickListener { currentPage()?.onCreateRoomClick() }
        viewPager = pager
        adapter = pagesAdapter
    }

    override fun resetFilter() {
        childFragmentManager.findFragmentById(R.id.nearby_filter_panel)?.let {
            // commitNow removes the panel at once, before its container is hidden below.
            childFragmentManager.beginTransaction().remove(it).commitNow()
        }
        view?.findViewById<View>(R.id.nearby_filter_panel)?.visibility = View.GONE
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // showing is stored first, so the state is kept even when no page is current to pass it
        // to.
        showing = visible
        (currentPage() as? BaseNearbyFragment)?.onVisibilityChanged(visible)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The fragment being hidden is treated as not visible, and being shown as visible.
        onVisibilityChanged(!hidden)
    }

    override fun refresh(force: Boolean) {
        // force is passed as isShowEmpty to the shown page.
        currentPage()?.scrollToTopAndRefresh(force)
    }

    /**
     * This is null until the pager makes a page primary, and null for a page that does not
     * implement the interface.
     */
    private fun currentPage(): NearbySubFragmentInteraction? = adapter?.current as? NearbySubFragmentInteraction

    private class PagesAdapter(fm: androidx.fragment.app.FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * The page fragments are made once with the adapter, and getItem returns those same
         * instances.
         */
        private val pages: List<Fragment> = listOf(NearbyPartyRoomFragment())
        var current: Fragment? = null
            private set

        override fun getCount(): Int = pages.size

        override fun getItem(position: Int): Fragment = pages[position]

        override fun getPageTitle(position: Int): CharSequence? =
            (pages[position] as? NearbySubFragmentInteraction)?.getTabTitle()

        override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
            super.setPrimaryItem(container, position, any)
            // current is updated on each setPrimaryItem call, which is how the fragment learns the
            // shown page.
            current = any as? Fragment
        }
    }
}
