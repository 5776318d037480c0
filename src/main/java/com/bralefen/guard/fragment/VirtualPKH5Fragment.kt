/*
 * Hosts an H5 view inside the PK tab and loads the URL passed through the fragment arguments.
 * newInstance stores the URL, onCreate reads it back, and onViewCreated finds the view, attaches
 * the route listener and loads the URL. Route events from the page are forwarded to an
 * activity-scoped view model, so other parts of the same activity can react to them.
 */
package com.bralefen.guard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.bralefen.guard.dialog.holder.VirtualH5View
import com.bralefen.guard.model.H5RouteBean
import com.bralefen.guard.model.MyVirtualViewModel
import com.bralefen.staggeredfeed.sub.h5.H5RouteListener
import com.ixvavan.kuaiya.R

/**
 * PK Tab下的H5 Fragment
 */
class VirtualPKH5Fragment : Fragment() {

    private var h5View:VirtualH5View? = null
    private var rootView: View? = null
    private var url: String? = null
    /**
     * It is scoped to the activity, so every fragment in that activity shares this instance. It is
     * first created when a route event arrives.
     */
    private val tabModel: MyVirtualViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(MyVirtualViewModel::class.java)
    }

    companion object {
        fun newInstance(url: String?): VirtualPKH5Fragment {
            val fragment = VirtualPKH5Fragment()
            val argument = Bundle()
            argument.putString("url", url)
            fragment.arguments = argument
            return fragment
        }
    }

    fun getH5View(): VirtualH5View? {
        return h5View
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString("url")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is cached, so a recreated view reuses the same layout. onViewCreated
        // still runs again, which finds the view, attaches the listener and loads the URL again.
        if (rootView == null) {
            rootView = inflater.inflate(
                R.layout.fragment_virtual_pk_h5,
                container,
                false
            )
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // h5View stays null until onViewCreated, so a resume before that point does nothing.
        h5View?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        h5View = view.findViewById(R.id.virtual_h5_view)
        h5View?.setRouteListener(h5RouteListener)
        if (!url.isNullOrEmpty()) {
            loadUrl(url)
        }
    }

    fun loadUrl(url: String?) {
        // Null or empty URLs are ignored. A call made before the view exists is dropped, not
        // queued.
        if (!url.isNullOrEmpty() && h5View != null) {
            h5View?.loadUrl(url)
        }
    }

    /**
     * This is a member property, so it is set at construction and is ready before onViewCreated
     * attaches it.
     */
    private val h5RouteListener: H5RouteListener = object : H5RouteListener {
        override fun onRoute(h5RouteBean: H5RouteBean) {
            tabModel.publishRoute(h5RouteBean)
        }
    }

}
