/*
 * Relays cloud control updates to a listener: each change is first handed to
 * WishItemControlProcessor.process, and then its getWishItems() list goes to onReady.
 */
package com.bralefen.bossclub

import com.bralefen.bossclub.wish.my.modify.entity.WishItemEntity
import com.bralefen.cloudcontrol.CallbackOnlyProcessor
import com.bralefen.cloudcontrol.info.ControlDBInfo

class RefreshControlProcessor(private val onReady: (List<WishItemEntity>) -> Unit) : CallbackOnlyProcessor() {

    override fun onControlChanged(data: ControlDBInfo?) {
        with(WishItemControlProcessor) {
            process(data)
            onReady(getWishItems())
        }
    }

}
