/*
 * Shows the previous live's title in a label while the activity's shared view model holds a
 * context and the fragment is not flagged as in the background, and hides the label otherwise. The
 * view model is scoped to the activity, so its contextLiveData is shared with the rest of that
 * activity. Every change of that data or of the background flag goes through refresh.
 */
package com.bralefen.detail.livingback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Shows the way back to the previous live (LivingBackViewModel) while the room is idle and in the
 * foreground.
 */
class LivingBackFragment : Fragment() {

    private var viewModel: LivingBackViewModel? = null
    private var background = false
    private var label: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = TextView(inflater.context)
        label = view
        view.visibility = View.GONE
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val model = ViewModelProvider(requireActivity(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application))
                .get(LivingBackViewModel::class.java)
        viewModel = model
        model.contextLiveData.observe(viewLifecycleOwner) { refresh(it) }
    }

    private fun refresh(context: LivingBackContext?) {
        // Before onCreateView has run there is no label, and refresh does nothing.
        val view = label ?: return
        if (context == null || background) {
            view.visibility = View.GONE
        } else {
            view.text = context.title
            view.visibility = View.VISIBLE
        }
    }

    fun setBackground(background: Boolean) {
        this.background = background
        // This re-applies the latest context so that the label follows the flag at once. Before
        // onViewCreated runs, the value is null and the label is hidden.
        refresh(viewModel?.contextLiveData?.value)
    }

    fun setScreenCleared(clear: Boolean) {
        // Before onViewCreated there is no view model, and the call is dropped.
        viewModel?.setClearState(clear)
    }
}
