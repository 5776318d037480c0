/*
 * Arena setup data: cost, actions, scene, the two ArenaPerson sides and two AnimPlatform effects.
 * toVirtualPKInfo turns it into a VirtualPKInfo.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import com.bralefen.bean.comment.VirtualPKInfo
import com.lidroid.xutils.BaseBean
import java.util.ArrayList

class ArenaPrepareInfo() : BaseBean() {
    var payAmount = 0L
    var action : java.util.ArrayList<VirtualPKInfo.Action>? = null
    /**
     * toVirtualPKInfo reads sceneId from this, giving null when Scene is null.
     */
    var Scene: Scene? = null
    var challenge: ArenaPerson? = null
    var defend: ArenaPerson? = null
    var effect: AnimPlatform? = null
    var buttonEffect: AnimPlatform? = null
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {

    }


}
