/*
 * Shows the VIP search as a full-screen dialog fragment and splits its work between an injected
 * view manager and presenter. onAttach injects both and binds the presenter into the view manager
 * before any other lifecycle step. onCreate reads the arguments packed by newInstance, hands them
 * to the presenter, and passes the parent fragment on as the interaction listener. Later lifecycle
 * calls are forwarded: view creation and destruction go to the view manager, and pause and resume
 * go to the presenter.
 */
package com.bralefen.fansgroup.vips.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bralefen.fansgroup.InjectHelper
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.vips.AbstractVipMember
import com.bralefen.fansgroup.vips.FansGroupVipMember
import com.bralefen.fansgroup.vips.LockedMemberPlaceHolder
import com.bralefen.fansgroup.vips.NoMemberPlaceHolder
import javax.inject.Inject

class VipSearchFragment : DialogFragment() {
    /**
     * Slot index read from the arguments; it stays -1 when the key is absent.
     */
    private var position = -1
    private var anchorId: String? = null
    @Inject lateinit var viewManager: Contract.ViewManager
    @Inject lateinit var presenter: Contract.Presenter

    override fun getTheme() = R.style.vip_search_dialog

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach and before either field is read below, since a
        // lateinit field throws if read before it is set.
        InjectHelper.inject(this)
        super.onAttach(context)
        // Binding comes first so the view manager already holds the presenter when it attaches to
        // the context.
        viewManager.bindPresenter(presenter)
        viewManager.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt(KEY_POSITION, -1)
            anchorId = it.getString(KEY_ANCHOR_ID)

            if (AbstractVipMember.isValidPosition(position)) {
                anchorId
            }

            val member = it.getParcelable<FansGroupVipMember>(KEY_MEMBER)
            val noMember = it.getParcelable<NoMemberPlaceHolder>(KEY_NO_MEMBER)
            // At most one of member and noMember is non-null, depending on the subtype given to
            // newInstance; a locked placeholder yields null for both. anchorId must be present in
            // the arguments, otherwise the non-null assertion throws.
            presenter.initialize(position, anchorId!!, member, noMember)

            // This is null when there is no parent fragment or it does not implement
            // Contract.Interaction, and the null is passed on as is.
            val listener = parentFragment as? Contract.Interaction
            viewManager.setInteraction(listener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(viewManager.getLayoutId(), container, false)

    override fun onDestroy() {
        super.onDestroy()
        viewManager.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onStart() {
        super.onStart()
        // The layout is set in onStart because the dialog's window exists by then; MATCH_PARENT on
        // both axes makes the dialog fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.onViewCreated(view)
    }

    companion object {
        private const val KEY_POSITION = "key_position"
        private const val KEY_ANCHOR_ID = "key_anchor_id"
        private const val KEY_MEMBER = "key_member"
        private const val KEY_NO_MEMBER = "key_no_member"

        /**
         * The arguments live in a Bundle so they survive recreation of the fragment, and the
         * member is stored under a key chosen by its runtime type.
         */
        @JvmStatic
        fun newInstance(position: Int, anchorId: String, member: AbstractVipMember) = VipSearchFragment().apply {
            val b = Bundle().apply {
                putInt(KEY_POSITION, position)
                putString(KEY_ANCHOR_ID, anchorId)
                if (member is FansGroupVipMember) {
                    putParcelable(KEY_MEMBER, member)
                } else if (member is NoMemberPlaceHolder) {
                    putParcelable(KEY_NO_MEMBER, member)
                } else if (member is LockedMemberPlaceHolder) {
                    // do nothing.
                }
            }
            arguments = b
        }
    }
}
