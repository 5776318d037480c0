/*
 * A bottom-anchored, full-screen dialog lets the user either turn on a random cover or pick a
 * picture from an embedded picture wall, then reports the choice to its parent fragment. onCreate
 * loads the wall details, and onViewCreated binds the views and installs a PicWallFragment child
 * seeded with the stored random preference. The child reports picked items through
 * onRandomPicSelected, and the confirm button turns the random flag or the picked item into a
 * cover type and URL for the listener and the wall. A one-time tip is tracked per user id in a
 * preference, and coverChanged is reset on every onStart.
 */
package com.bralefen.live.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bralefen.bean.WallData
import com.bralefen.bean.WallDetail
import com.bralefen.h5.H5UrlConstants
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.me.picwall.PicWallFragment
import com.bralefen.me.picwall.PicWallItem
import com.bralefen.me.picwall.getWallDetail
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils.H5Inner
import com.ixvavan.kuaiya.R

class RandomCoverDialog : DialogFragment(), View.OnClickListener, PicWallFragment.OnRandomPicSelectListener {
    private var randomSelected: Boolean = false
    private var coverChanged = false

    private var listener: OnPicClickListener? = null
    private var confirmButton: View? = null
    private var selectRow: LinearLayout? = null
    private var randomCheckIcon: ImageView? = null
    private var picWallFragment: PicWallFragment? = null
    private var wallDetails: List<WallDetail>? = null

    private var coverType = 0
    private var coverUrl = ""
    private var userId: String? = null
    private var skipButton: TextView? = null
    private var tipView: View? = null
    private var tipLayout: RelativeLayout? = null
    private var selectedItem: PicWallItem? = null
    private var ruleLink: TextView? = null
    private var tipCloseView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener comes only from the parent fragment; if the parent does not implement
        // OnPicClickListener it stays null and every callback below is skipped.
        listener = parentFragment as? OnPicClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.fz)
        arguments
        // If this returns null, setupPicWall creates no PicWallFragment and no child is added.
        wallDetails = UserUtils.getPicWallDetail()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.n4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupPicWall()

        // bindViews must run first: this replaces the listener it set on the row, so row taps
        // toggle here and never reach onClick.
        selectRow?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                randomSelected = !randomSelected

                picWallFragment?.setRandomSelected(randomSelected)
                updateCheckIcon()

                // Any toggle counts as a change, so toggling twice still reports coverChanged as
                // true on confirm.
                coverChanged = true
            }
        })
    }

    private fun setupPicWall() {
        userId = UserUtilsLite.getUid()
        // The tip is shown only once per user
        val tipShown = PreferenceManagerLite.getBoolean("TAG_ $userId", false)
        randomSelected = PreferenceManager.isRandomCover()
        updateCheckIcon()

        // The tip appears only when it was never shown and random is not already on; it hides
        // itself after 3000 ms unless closed sooner.
        if (!tipShown && !randomSelected) {
            tipLayout?.visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            tipCloseView?.visibility = View.VISIBLE
            tipView?.postDelayed({
                tipLayout?.visibility = View.GONE
                tipView?.visibility = View.GONE
                tipCloseView?.visibility = View.GONE
            }, 3000)
        }

        // The flag is written whether or not the tip was shown, so the tip appears on at most one
        // opening per user id.
        PreferenceManagerLite.putBoolean("TAG_ $userId", true)
        picWallFragment =
            wallDetails?.let { PicWallFragment.newInstance(it, true, randomSelected) }
        picWallFragment?.let {
            // Runs from onViewCreated, so the R.id.cps container already exists in the inflated
            // layout.
            childFragmentManager.beginTransaction()
                .replace(R.id.cps, it)
                .commit()
        }
    }

    private fun bindViews(view: View) {
        tipLayout = view.findViewById(R.id.d3d)
        randomCheckIcon = view.findViewById(R.id.bes)
        confirmButton = view.findViewById(R.id.erv)
        view.findViewById<TextView>(R.id.e1m)
        selectRow = view.findViewById(R.id.c00)
        tipCloseView = view.findViewById(R.id.epr)
        tipView = view.findViewById(R.id.epq)
        skipButton = view.findViewById(R.id.ec5)
        ruleLink = view.findViewById(R.id.e7r)

        tipView?.setOnClickListener(this)
        skipButton?.setOnClickListener(this)
        confirmButton?.setOnClickListener(this)
        selectRow?.setOnClickListener(this)
        ruleLink?.setOnClickListener(this)
        tipCloseView?.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        configureWindow()
        // Resetting here means only toggles made while this showing is visible count as a change.
        coverChanged = false
    }

    private fun configureWindow() {
        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.windowAnimations = R.style.ey
        window?.setGravity(Gravity.BOTTOM)
        // The window fills the screen with a transparent background and no dimming, so the layout
        // itself decides what is visible.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setBackgroundDrawableResource(com.qihoo.qchat.R.color.color_transparent)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun updateCheckIcon() {
        randomCheckIcon?.setBackgroundResource(
            if (randomSelected) com.qihoo.qchatkit.R.drawable.show_randomcover_choose_sel
            else com.qihoo.qchatkit.R.drawable.show_randomcover_choose_nor
        )
    }

    /**
     * Called by the picture wall; a null item leaves confirm with no picked picture, so it falls
     * back to type 0.
     */
    override fun onRandomPicSelected(item: PicWallItem?) {
        selectedItem = item
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.epr, R.id.epq -> {
                tipLayout?.visibility = View.GONE
                tipView?.visibility = View.GONE
                tipCloseView?.visibility = View.GONE
                PreferenceManagerLite.putBoolean("TAG_ $userId", true)
            }

            // Skip reads the stored preference, not the on-screen toggle: it reports an empty URL,
            // type 2 if random is stored or 0 otherwise, and true as the third argument.
            R.id.ec5 -> {
                dismiss()
                listener?.onCoverChosen(
                    "",
                    if (PreferenceManager.isRandomCover()) 2 else 0,
                    true
                )
                listener?.onRandomCoverRequested()
            }

            R.id.e7r -> {
                val h5 = H5Inner.withUrl(H5UrlConstants.RANDOM_COVER_RULE_URL)
                h5.setShowTitle(false)
                h5.start()
            }

            R.id.erv -> {
                dismiss()
                // For example, with random off and a picked item whose detail has img "a.jpg", the
                // result is ("a.jpg", 1, coverChanged); with random on it is ("", 2,
                // coverChanged).
                coverType = 0
                if (randomSelected) {
                    coverType = 2
                    coverUrl = ""
                    EventAgentWrapper.onEvent(requireContext(), "random_cover")
                } else {
                    // With no item or no image the type stays 0 and coverUrl keeps whatever value
                    // the field already held, which is "" on first use.
                    selectedItem?.let { item ->
                        val detail = getWallDetail(item)
                        detail?.img?.let {
                            coverType = 1
                            coverUrl = it
                        }
                    }
                }
                listener?.onCoverChosen(coverUrl, coverType, coverChanged)
                // The wall is told the same random flag and type that the listener received.
                picWallFragment?.applyCover(randomSelected, coverType)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference to the parent so the dialog does not hold it after destruction.
        listener = null
    }

    interface OnPicClickListener {
        /**
         * As used here, type 0 means no cover, 1 a picked picture and 2 a random cover; the third
         * argument gets coverChanged on confirm and true on skip.
         */
        fun onCoverChosen(url: String, type: Int, isUseRandom: Boolean)
        fun onRandomCoverRequested()
    }

    companion object {
        @JvmStatic
        fun newInstance(data: WallData?): RandomCoverDialog {
            val fragment = RandomCoverDialog()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun create(data: WallData?): RandomCoverDialog = newInstance(data)
    }
}
