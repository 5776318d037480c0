package com.bralefen.live.effect

import android.os.Bundle
import com.bralefen.baseui.R
import com.bralefen.live.effect.BeautyView.BeautyItem
import com.bralefen.live.effect.FilterView.FilterItem
import com.bralefen.live.hd.BeautyConstant
import com.bralefen.live.hd.ChooseBeautyView
import com.bralefen.manager.PreferenceManagerLite

/**
 * The pro beauty tab (byte effect engine): five beauty sliders stored under the pro keys, and the
 * engine's filters with an adjustable intensity each. A picked filter goes to the host as message
 * 668 (path, intensity in percent), an intensity change as message 667 (filter key, value in the
 * data bundle under "byte_effect_filter_value").
 */
class ByteEffectViewManager : BaseEffectViewManager(), BeautyView.BeautyActionListener, FilterView.FilterActionListener {

    override fun initViews() {
        val effectView: EffectView = getEffectView() ?: return
        effectView.getBeautyView()?.let { beautyView ->
            beautyView.setData(getBeautyItems(), 1, effectView.getStyle())
            beautyView.setActionListener(this)
        }
        effectView.getFilterView()?.let { filterView ->
            filterView.setAdjustable(true)
            filterView.setActionListener(this)
            val items = buildFilterItems()
            val id = getFilterId()
            val index = items.indexOfFirst { it.id == id }
            filterView.setData(items, if (index >= 0) index else 0, effectView.getStyle())
        }
    }

    override fun createBeautyItems(): List<BeautyItem> {
        return listOf(
                BeautyItem(0, 0, "还原", R.drawable.ic_beauty_reset),
                BeautyItem(1, 555, "磨皮", R.drawable.ic_beauty_smooth_skin),
                BeautyItem(2, 556, "美白", R.drawable.ic_beauty_whitening),
                BeautyItem(3, 560, "锐化", R.drawable.ic_beauty_smooth_skin),
                BeautyItem(4, 557, "大眼", R.drawable.ic_beauty_big_eye),
                BeautyItem(5, 559, "瘦脸", R.drawable.ic_beauty_thin_face)
        )
    }

    override fun resetBeauty() {
        for (key in PRO_KEYS.values) {
            PreferenceManagerLite.setFloat(key, 0f)
        }
        getHandler()?.let { handler ->
            for (type in PRO_KEYS.keys) {
                handler.sendMessage(handler.obtainMessage(type, ChooseBeautyView.getBeautyValue(type)))
            }
        }
        val beauty = getEffectView()?.getBeautyView()?.getSelectedItem()
        if (beauty != null) getEffectView()?.getBeautyView()?.setProgress(getBeautyValue(beauty), false)
    }

    override fun onSwitchMode() {
        getDialogListener()?.onEffectSelected(2)
    }

    override fun onBeautyValueChanged(beauty: BeautyItem, value: Float) {
        getHandler()?.let { it.sendMessage(it.obtainMessage(beauty.type, value)) }
        PRO_KEYS[beauty.type]?.let { PreferenceManagerLite.setFloat(it, value) }
    }

    override fun getBeautyValue(beauty: BeautyItem): Float {
        return ChooseBeautyView.getBeautyValue(beauty.type)
    }

    override fun getFilterValue(filter: FilterItem): Float {
        return getFilterIntensity(filter.id)
    }

    override fun onFilterValueChanged(filter: FilterItem, value: Float) {
        PreferenceManagerLite.setFloat(KEY_INTENSITY + filter.id, value)
        getHandler()?.let {
            val msg = it.obtainMessage(667, filter.id)
            msg.data = Bundle().apply { putFloat("byte_effect_filter_value", value) }
            it.sendMessage(msg)
        }
    }

    override fun onFilterSelected(filter: FilterItem) {
        PreferenceManagerLite.setString(KEY_FILTER, filter.id)
        getHandler()?.let {
            it.sendMessage(it.obtainMessage(668, (getFilterIntensity(filter.id) * 100).toInt(), 0, filter.imagePath))
        }
    }

    companion object {
        private const val KEY_FILTER = "byte_select_filter"
        private const val KEY_INTENSITY = "byte_filter_intensity_"

        /** The companion under the name Java callers use (ByteEffectViewManager.manager). */
        @JvmField
        val manager: Companion = this

        /** Beauty type -> preference key of its pro value (the keys ChooseBeautyView reads in pro mode). */
        private val PRO_KEYS = linkedMapOf(
                555 to "save_nenfu_key",
                556 to "save_beauty_key",
                560 to "save_new_sharpen_key",
                557 to "save_dayan_key",
                559 to "save_shoulian_key")

        /** The stored filter slider value (0..1) as the engine's filter strength, within 0..1. */
        @JvmStatic
        fun convertFilterValue(value: Float): Float {
            return value.coerceIn(0f, 1f)
        }

        /** A stored beauty level (the watch screen's smoothing slider) as the engine's value. */
        @JvmStatic
        fun getFilterName(value: Float): Float {
            return convertFilterValue(value)
        }

        /** Key of the chosen pro filter; the original picture when none was chosen. */
        @JvmStatic
        fun getFilterId(): String {
            return PreferenceManagerLite.getString(KEY_FILTER, BeautyConstant.byteFilterKeys[0])
        }

        /** Stored intensity of a pro filter, else the filter's own default (0 for unknown ones). */
        @JvmStatic
        fun getFilterIntensity(id: String?): Float {
            val default = BeautyConstant.findByteFilter(id)?.intensity ?: 0f
            return PreferenceManagerLite.getFloat(KEY_INTENSITY + id, default)
        }

        /** The engine's filters in the order of byteFilterKeys; index is the position in that list. */
        fun buildFilterItems(): List<FilterItem> {
            val items = ArrayList<FilterItem>()
            BeautyConstant.byteFilterKeys.forEachIndexed { i, key ->
                BeautyConstant.findByteFilter(key)?.let {
                    items.add(FilterItem(i, it.key, it.imagePath, it.displayName, it.iconRes))
                }
            }
            return items
        }
    }
}
