/*
 * Identity selection step of the anchor flow: the top bar goes back through the router, and two
 * buttons branch on a stored preference value. When "start_live_hidden_protocol" is 0, both
 * buttons call setLoading on the router, one with true and one with false. Otherwise one button
 * completes the flow through AnchorActivity and the other calls showError on the router.
 */
package com.bralefen.me.anchor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixvavan.kuaiya.R
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.me.anchor.AnchorActivity
import com.bralefen.me.anchor.AnchorRouter
import com.bralefen.views.TopBarView

class AnchorSelectFragment : Fragment() {
    /**
     * Takes the nearest ancestor fragment implementing AnchorRouter, else the activity, else null.
     */
    val router: AnchorRouter? by lazy {
        var parentFragment: Fragment? = this.parentFragment
        while (true) {
            if (parentFragment == null) {
                break
            } else if (parentFragment is AnchorRouter) {
                break
            } else {
                parentFragment = parentFragment.parentFragment
            }
        }
        (parentFragment ?: activity) as? AnchorRouter
    }

    companion object {
        /**
         * Stores both strings in the arguments under "param1" and "param2" so the framework can
         * restore them.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                AnchorSelectFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val param1 = it.getString("param1")
            val param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topBar: TopBarView = view.findViewById(R.id.dzy)
        topBar.mCenter.text = "身份选择"
        topBar.mLeft.setOnClickListener {
            router?.back(null)
        }
        // Read once when the view is created and defaults to 0 when unset. A later change to the
        // preference takes effect only after the view is recreated.
        val hideType = PreferenceManagerLite.getInt("start_live_hidden_protocol", 0)

        // The cast on the non-zero branch throws unless the host is an AnchorActivity.
        view.findViewById<TextView>(R.id.e21).setOnClickListener {
            if (hideType == 0) {
                router?.setLoading(true)
            } else {
                (activity as AnchorActivity).complete()
            }
        }
        // With the default value 0, this button passes false where the other button passes true.
        view.findViewById<TextView>(R.id.e20).setOnClickListener {
            if (hideType == 0) {
                router?.setLoading(false)
            } else {
                router?.showError()
            }
        }

    }
}
