/*
 * Wraps either a NearbyPartyRoomBean or a NearbyPermissionRequest in a LiveFeed. The private
 * constructor leaves the two factories as the only way to build one. Each factory sets exactly one
 * of partyRoomBean and permissionRequest, and isPartyRoomBean and isPermissionRequest report which
 * one was set.
 */
package com.bralefen.main.nearby.partyroom.bean

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.nearby.NearbyPermissionRequest
import org.json.JSONObject

class PartyRoomLiveFeed private constructor() : LiveFeed() {

    companion object {

        /**
         * Copies the room's title, owner, live_id, sn, relay and room_id into LiveFeed fields,
         * then sets type to 1 and isPRoom to true.
         */
        fun fromPartyRoom(partyRoom: NearbyPartyRoomBean): PartyRoomLiveFeed {
            val feed = PartyRoomLiveFeed()
            feed.partyRoomBean = partyRoom
            feed.type = 1
            feed.title = partyRoom.title
            feed.author = partyRoom.owner
            feed.relateid = partyRoom.live_id
            feed.setSn(partyRoom.sn)
            feed.relay = partyRoom.relay
            feed.publicroom = partyRoom.room_id
            feed.isPRoom = true
            return feed
        }

        /**
         * Sets no LiveFeed fields, so this feed carries only the request.
         */
        fun fromPermissionRequest(permissionRequest: NearbyPermissionRequest): PartyRoomLiveFeed {
            val feed = PartyRoomLiveFeed()
            feed.permissionRequest = permissionRequest
            return feed
        }

    }

    var partyRoomBean: NearbyPartyRoomBean? = null

    var permissionRequest: NearbyPermissionRequest? = null

    val isPartyRoomBean: Boolean
        get() = partyRoomBean != null

    val isPermissionRequest: Boolean
        get() = permissionRequest != null

    override fun parseSubJSON(jsonObject: JSONObject?, feedObject: JSONObject?) {

    }

}
