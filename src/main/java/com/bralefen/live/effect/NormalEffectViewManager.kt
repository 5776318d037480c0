/*
 * Drives the beauty and filter panels of an effect view. initViews fills both panels and sends the
 * stored filter to the handler. The listener callbacks turn each slider move or selection into a
 * handler message and persist it. Beauty values travel as messages whose what is the item's type
 * code (555, 556, 557, 559), and each such code pairs with one preference key in saveBeautyValue
 * and resetBeauty. The chosen filter is kept as a string id through the companion's getter and
 * setter, so reopening the panel highlights the last filter chosen.
 */
package com.bralefen.live.effect

import com.bralefen.baseui.R
import com.bralefen.live.effect.BeautyView.BeautyItem
import com.bralefen.live.effect.FilterView.FilterItem
import com.bralefen.live.hd.BeautyConstant
import com.bralefen.live.hd.ChooseBeautyView
import com.bralefen.manager.PreferenceManagerLite

class NormalEffectViewManager : BaseEffectViewManager(), BeautyView.BeautyActionListener, FilterView.FilterActionListener {
    /**
     * Holds the list handed to the beauty view; only initViews writes it.
     */
    private var beautyItems: List<BeautyItem>? = null


    override fun initViews() {
        // Without an effect view nothing is set up and no filter message is sent.
        var bottomView: EffectView = getEffectView() ?: return
        var items = createBeautyItems()
        beautyItems = items
        bottomView.getBeautyView()?.let { beautyView ->
            beautyView.setData(items, 1, bottomView.getStyle())
            beautyView.setActionListener(this)
            // Index 1, selected above, is the item with type 555, so the slider starts at that
            // type's value.
            beautyView.setProgress(ChooseBeautyView.getBeautyValue(555), true)
        }

        bottomView.getFilterView()?.let { filterView ->
            filterView.setAdjustable(false)
            filterView.setActionListener(this)

            // Both the highlighted position and the message below derive from this one id.
            val filterKey = getCurrentFilterId()
            val selectFilter = BeautyConstant.getQhFilter(filterKey)
            val items = BeautyConstant.buildFilterItems()
            filterView.setData(items, BeautyConstant.indexOfFilterKey(filterKey), bottomView.getStyle())

            // 666: apply the selected filter
            getHandler()?.let {
                // arg1 is the filter's type, or 0 when getQhFilter finds no match; obj is its
                // image path, or an empty string in that case.
                it.sendMessage(it.obtainMessage(
                        666,
                        selectFilter?.type ?: 0,
                        0,
                        selectFilter?.imagePath ?: ""))
            }
        }
    }

    override fun resetBeauty() {
        // Zeroes the same four keys that saveBeautyValue writes, one per beauty type.
        PreferenceManagerLite.setFloat("save_beauty_key", 0f)
        PreferenceManagerLite.setFloat("save_nenfu_key", 0f)
        PreferenceManagerLite.setFloat("save_dayan_key", 0f)
        PreferenceManagerLite.setFloat("save_shoulian_key", 0f)

        // Then sends each of the four types with the value ChooseBeautyView now reports, and
        // refreshes the slider of the selected item.
        getHandler()?.let { handler ->
            handler.sendMessage(handler.obtainMessage(556, ChooseBeautyView.getBeautyValue(556)))
            handler.sendMessage(handler.obtainMessage(555, ChooseBeautyView.getBeautyValue(555)))
            handler.sendMessage(handler.obtainMessage(557, ChooseBeautyView.getBeautyValue(557)))
            handler.sendMessage(handler.obtainMessage(559, ChooseBeautyView.getBeautyValue(559)))
        }
        val beauty = getEffectView()?.getBeautyView()?.getSelectedItem()
        if (beauty != null) getEffectView()?.getBeautyView()?.setProgress(getBeautyValue(beauty), false)
    }

    override fun onSwitchMode() {
        getDialogListener()?.onEffectSelected(2)
    }

    /**
     * Message what is the item's type and obj the boxed value. A type outside 555, 556, 557 and
     * 559, such as the reset item's 0, is sent but not saved.
     */
    override fun onBeautyValueChanged(beauty: BeautyItem, value: Float) {
        getHandler()?.let {
            it.sendMessage(it.obtainMessage(beauty.type, value))
        }
        saveBeautyValue(beauty.type, value)
    }

    // Persists the value under the preference key of the beauty type
    private fun saveBeautyValue(type: Int, value: Float) {
        when (type) {
            555 -> PreferenceManagerLite.setFloat("save_nenfu_key", value)
            556 -> PreferenceManagerLite.setFloat("save_beauty_key", value)
            557 -> PreferenceManagerLite.setFloat("save_dayan_key", value)
            559 -> PreferenceManagerLite.setFloat("save_shoulian_key", value)
        }
    }

    override fun getBeautyValue(beauty: BeautyItem): Float {
        return ChooseBeautyView.getBeautyValue(beauty.type)
    }

    /**
     * Filter strength is fixed at 0, and initViews turns adjustment off on the filter view.
     */
    override fun getFilterValue(filter: FilterItem): Float {
        return 0f
    }

    override fun onFilterValueChanged(filter: FilterItem, value: Float) {

    }

    /**
     * Stores the id first so getCurrentFilterId returns it next time, then sends 666 with the
     * item's own image path.
     */
    override fun onFilterSelected(filter: FilterItem) {
        setCurrentFilterId(filter.id)
        getHandler()?.let {
            val selectFilter = BeautyConstant.getQhFilter(filter.id)
            it.sendMessage(it.obtainMessage(666, selectFilter?.type
                    ?: 0, 0, filter.imagePath))
        }
    }

    companion object {
        /**
         * Prefers the string id. If it is absent, reads the integer index and range-checks it:
         * with five keys, an index of 7 or -1 yields the key at 0.
         */
        fun getCurrentFilterId(): String {
            if (PreferenceManagerLite.hasKey("qh_select_filter")) {
                return PreferenceManagerLite.getString("qh_select_filter", BeautyConstant.filterKeys[0])
            }
            // fall back to the index stored by older versions
            val filterId = PreferenceManagerLite.getInt("filter_select_index", 0)
            return if (filterId in 0..(BeautyConstant.filterKeyById.size() - 1))
                BeautyConstant.filterKeyById[filterId]
            else
                BeautyConstant.filterKeyById[0]
        }

        fun setCurrentFilterId(id: String) {
            PreferenceManagerLite.setString("qh_select_filter", id)
        }
    }

    /**
     * The second argument is the type code used as message what and preference selector; the first
     * entry, type 0, has no saved value.
     */
    override fun createBeautyItems(): List<BeautyItem> {
        return listOf(
                BeautyItem(0, 0, "还原", R.drawable.ic_beauty_reset),
                BeautyItem(1, 555, "嫩肤", R.drawable.ic_beauty_smooth_skin),
                BeautyItem(2, 556, "美白", R.drawable.ic_beauty_whitening),//美白
                BeautyItem(3, 557, "大眼", R.drawable.ic_beauty_big_eye),
                BeautyItem(4, 559, "瘦脸", R.drawable.ic_beauty_thin_face)
        )
    }

}
