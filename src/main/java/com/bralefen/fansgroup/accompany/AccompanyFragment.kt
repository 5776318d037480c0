/*
 * Loads the anchor's accompany rewards through GetAccompanyGiftServiceImpl and lays out a header
 * text followed by one text row per reward. Tapping a row either claims through
 * GetAccompanyAwardServiceImpl or shows that row's toast. After a claim, the parent fragment gets
 * the gifts as GiftInfo if it implements OnGetAward, and the list then reloads. Failures of either
 * request are dropped without any message.
 */
package com.bralefen.fansgroup.accompany

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.accompany.service.GetAccompanyAwardService
import com.bralefen.fansgroup.accompany.service.GetAccompanyAwardServiceImpl
import com.bralefen.fansgroup.accompany.service.GetAccompanyGiftService
import com.bralefen.fansgroup.accompany.service.GetAccompanyGiftServiceImpl
import com.bralefen.fansgroup.accompany.usecase.GiftInfo
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.StringUtilsLite

/**
 * The accompany (daily sign) tab of the fans group page: the sign rewards of the anchor's group. A
 * reward that can be taken is taken by a tap; the page that holds this tab is told what came.
 */
class AccompanyFragment : BaseFragment() {

    companion object {
        private const val KEY_ANCHOR_ID = "key_anchor_id"

        fun newInstance(anchorId: String) = AccompanyFragment().apply {
            arguments = Bundle().apply { putString(KEY_ANCHOR_ID, anchorId) }
        }
    }

    private lateinit var container: LinearLayout
    private var anchorId = ""

    override fun getTitle(): String = StringUtilsLite.getString(R.string.fansgroup_accompany)

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing argument leaves anchorId empty, and it is still sent with both requests.
        anchorId = arguments?.getString(KEY_ANCHOR_ID) ?: ""
        container = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        return container
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    private fun load() {
        // On failure, the rows already shown stay as they are.
        GetAccompanyGiftServiceImpl.execute(GetAccompanyGiftService.Param(anchorId)) { either ->
            either.fold({ }) { bind(it) }
        }
    }

    private fun bind(entity: GetAccompanyGiftService.AccompanyGiftEntity) {
        // The answer may arrive after the fragment has left its activity. Returning there avoids
        // building views with no context.
        if (host == null) return
        // The rows are rebuilt from scratch on each load, so the reload after a claim replaces
        // them instead of appending.
        container.removeAllViews()
        container.addView(TextView(context).apply { text = entity.text })
        entity.awardDetails.forEach { award ->
            container.addView(TextView(context).apply {
                // A null title or foot is dropped, and the rest are joined with two spaces. When
                // both are null, the row is empty.
                text = listOfNotNull(award.titleText, award.footText).joinToString("  ")
                setOnClickListener {
                    if (award.canGetAward) takeAward() else award.clickToast?.let { ToastUtils.showToast(context, it) }
                }
            })
        }
    }

    /**
     * The claim request carries only anchorId, not which row was tapped.
     */
    private fun takeAward() {
        GetAccompanyAwardServiceImpl.execute(GetAccompanyAwardService.Param(anchorId)) { either ->
            either.fold({ }) { details ->
                (parentFragment as? OnGetAward)?.onAwardsReceived(details.map { GiftInfo(it.name, it.num, it.pic) })
                // The parent is told first, then the rows are reloaded so they show the reward as
                // taken.
                load()
            }
        }
    }
}
