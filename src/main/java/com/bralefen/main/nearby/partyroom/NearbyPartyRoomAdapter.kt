/*
 * The base RefreshAdapter calls bindHeader with a refresh result and addData with later pages.
 * Both fill the one items list, which is the source of the counts and view types. The location row
 * is an item of its own, made by PartyRoomLiveFeed.fromPermissionRequest and placed first, so the
 * positions handed to holders include it. Room cells get NearbyPartyRoomViewHolder with the
 * listener, and the location row reports a resolved city through Listener.
 */
package com.bralefen.main.nearby.partyroom

import android.content.Context
import android.view.ViewGroup
import com.bralefen.base.permission.PermissionManager
import com.bralefen.main.explore.activity.CityIconManager
import com.bralefen.main.explore.activity.LocationPermissionRequestView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.nearby.NearbyPermissionRequest
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomResultBean
import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed

/**
 * The nearby party rooms, two to a row, after a full-width row asking for location while the app
 * lacks it. A refresh replaces the rooms; a further page adds the rooms not shown yet.
 */
class NearbyPartyRoomAdapter(
    context: Context,
    loadingListener: AdapterLoadingView.Listener?,
    private val listener: Listener
) : RecyclerListViewWrapper.RefreshAdapter<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>(loadingListener, context) {

    interface Listener : NearbyPartyRoomItemListener {
        /** The location row resolved a city (after the user granted location). */
        fun onRequestLocationPermission(bean: CityIconManager.CityIconBean?, fromButton: Boolean)
    }

    private val items = ArrayList<PartyRoomLiveFeed>()
    private val permissionManager = PermissionManager()

    fun getItems(): List<PartyRoomLiveFeed> = items

    override fun getDataCount(): Int = items.size

    /**
     * The view type comes from each item's isPermissionRequest flag, not from its position.
     */
    override fun getDataViewType(position: Int): Int =
        if (items[position].isPermissionRequest) TYPE_PERMISSION_REQUEST else TYPE_PARTY_ROOM

    override fun bindHeader(header: NearbyPartyRoomResultBean) {
        items.clear()
        // Permission is checked on every refresh, so a grant made since the last one drops the row
        // on the next refresh.
        if (!permissionManager.hasLocationPermission(context)) {
            items.add(PartyRoomLiveFeed.fromPermissionRequest(NearbyPermissionRequest()))
        }
        // A null room list leaves only the location row, if that row was added.
        header.partyRoomFeeds?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun addData(f: NearbyPartyRoomResultBean) {
        // Rooms are matched by room_id. Items with no partyRoomBean contribute no id here, and
        // they always pass the filter below.
        val shown = items.mapNotNull { it.partyRoomBean?.room_id }.toHashSet()
        // With rooms 5 and 7 shown and a page of 7 and 9, only 9 is added. Two copies of one id
        // within the same page both pass, because the set is built once. A null room list returns
        // with nothing changed.
        val added = f.partyRoomFeeds?.filter { it.partyRoomBean?.room_id !in shown } ?: return
        val start = items.size
        items.addAll(added)
        // The range insert keeps the views of the rows already shown.
        notifyItemRangeInserted(start, added.size)
    }

    override fun bindDataViewHolder(holder: FeedViewHolder, position: Int) {
        (holder as? NearbyPartyRoomViewHolder)?.bind(items[position], position)
    }

    override fun createDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        if (viewType == TYPE_PERMISSION_REQUEST) {
            val requestView = LocationPermissionRequestView(context, 0)
            requestView.listener = object : LocationPermissionRequestView.Listener {
                override fun onCityResolved(cityIconBean: CityIconManager.CityIconBean?, fromLocation: Boolean) {
                    // The resolved city and its flag are passed to the listener unchanged.
                    listener.onRequestLocationPermission(cityIconBean, fromLocation)
                }
            }
            return FeedViewHolder(requestView)
        }
        // Each holder gets a fresh item view, and the string is passed to the holder as it is.
        return NearbyPartyRoomViewHolder(listener, NearbyPartyRoomItemView(context), "nearby_party_room")
    }

    companion object {
        /** A room cell (one of two columns). */
        const val TYPE_PARTY_ROOM = 2147483644
        /** The location row (full width). */
        const val TYPE_PERMISSION_REQUEST = 2147483642
    }
}
