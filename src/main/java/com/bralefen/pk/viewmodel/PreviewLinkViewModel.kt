/*
 * Builds the list of live modes a preview page can offer from the H5 bean and posts it to
 * selectInfos. Video and audio entries appear in modeList order, and all AR entries are collected
 * separately and appended after them. The entry matching data.mode is marked selected. In AR mode,
 * the saved role is looked up, and a default is chosen when it is not found.
 */
package com.bralefen.pk.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvavan.kuaiya.R
import com.bralefen.pk.bean.PreviewLiveH5Bean
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo
import com.bralefen.virtuallive.manager.VirtualLiveManager
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PreviewLinkViewModel : ViewModel() {
    val selectInfos = MutableLiveData<List<VirtualLiveSelectInfo>>()
    val selectedIndex = MutableLiveData<Int>()

    fun initData(data: PreviewLiveH5Bean) {
        // The work runs on a background coroutine, so the result is delivered with postValue
        // rather than set directly.
        GlobalScope.launch(block = {
            val selectInfos = ArrayList<VirtualLiveSelectInfo>()
            val arList = ArrayList<VirtualLiveSelectInfo>()
            data.modeList?.forEach {
                when (it) {
                    "video" -> {
                        val selectInfo = VirtualLiveSelectInfo()
                        selectInfo.type = 0
                        selectInfo.iconRes = R.drawable.bpv
                        // An entry is pre-selected only when data.mode names its own type;
                        // otherwise it stays unselected.
                        if (TextUtils.equals(data.mode, "video")) {
                            selectInfo.selected = true
                        }
                        // isLink picks the link wording over the live wording for the same type.
                        selectInfo.name = if (data.isLink) "视频连线" else "视频直播"
                        selectInfos.add(selectInfo)
                    }
                    "audio" -> {
                        val selectInfo = VirtualLiveSelectInfo()
                        selectInfo.type = 1
                        selectInfo.iconRes = R.drawable.bpw
                        if (TextUtils.equals(data.mode, "audio")) {
                            selectInfo.selected = true
                        }
                        selectInfo.name = if (data.isLink) "语音连线" else "语音直播"
                        selectInfos.add(selectInfo)
                    }
                    "ar" -> {
                        // A null disabled list counts as nothing disabled, so both AR sources are
                        // included. Each extra "ar" in modeList appends the lists again.
                        if (data.disabled?.contains("my_ar") != true) {
                            VirtualLiveManager.getMyArList()?.let { arList.addAll(it) }
                        }
                        if (data.disabled?.contains("public_ar") != true) {
                            VirtualLiveManager.getPublicArList()?.let { arList.addAll(it) }
                        }
                    }
                }
            }
            if (TextUtils.equals(data.mode, "ar")) {
                val id = VirtualLiveRoleManager.getSelectedRoleId()
                var has = false
                arList.forEach {
                    // type 2 marks an AR role entry
                    if (it.type == 2 && it.roleId == id) {
                        has = true
                        it.selected = true
                    }
                }
                // If no entry matched, the first AR entry is selected and its roleId saved,
                // whatever its type. An empty AR list leaves nothing selected.
                if (!has && arList.isNotEmpty()) {
                    VirtualLiveRoleManager.setSelectedRoleId(arList[0].roleId)
                    arList[0].selected = true
                }
            }
            selectInfos.addAll(arList)
            this@PreviewLinkViewModel.selectInfos.postValue(selectInfos)
        })

    }
}
