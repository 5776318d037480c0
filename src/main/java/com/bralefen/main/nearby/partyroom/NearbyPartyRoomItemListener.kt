/*
 * Callback that receives the tapped party room feed and its list position.
 */
package com.bralefen.main.nearby.partyroom

import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed

interface NearbyPartyRoomItemListener {
    fun onPartyRoomClick(data: PartyRoomLiveFeed, position: Int)
}
