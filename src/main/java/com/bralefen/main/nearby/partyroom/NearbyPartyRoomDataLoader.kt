package com.bralefen.main.nearby.partyroom

import com.bralefen.location.Location
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomResultBean
import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * Pages the party rooms near the user's last location (GET /proom/nearbyList, offset and more as
 * the server gives them). Each answered page, failed or not, is told to the listener.
 */
class NearbyPartyRoomDataLoader : RecyclerListViewWrapper.RefreshListener<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean> {

    private var listener: PartyRoomDataLoaderListener? = null
    private var offset = 0

    fun setListener(listener: PartyRoomDataLoaderListener?) {
        this.listener = listener
    }

    override fun loadPage(callback: RecyclerListViewWrapper.RefreshCallback<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>, cached: Boolean) {
        request(0) { bean, succeeded ->
            callback.onRefreshed(bean, succeeded, bean?.more ?: false)
        }
    }

    override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>) {
        request(offset) { bean, succeeded ->
            callback.onMoreLoaded(bean, succeeded, if (succeeded) bean?.more ?: false else true)
        }
    }

    private fun request(from: Int, onResult: (NearbyPartyRoomResultBean?, Boolean) -> Unit) {
        val request = ModelRequest(URL, object : ModelRequestListener<NearbyPartyRoomResultBean> {
            override fun onAsyncResponse(result: NearbyPartyRoomResultBean?) {
            }

            override fun onResponse(result: NearbyPartyRoomResultBean?) {
                if (result != null) {
                    offset = result.offset
                    result.partyRoomFeeds = result.list?.mapTo(ArrayList()) { PartyRoomLiveFeed.fromPartyRoom(it) } ?: ArrayList()
                }
                onResult(result, result != null)
                listener?.onDataLoaded()
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, result: NearbyPartyRoomResultBean?) {
                onResult(null, false)
                listener?.onDataLoaded()
            }
        })
        request.addGetParameter("offset", from.toString())
        request.addGetParameter("lat", Location.getLatitude().toString())
        request.addGetParameter("lng", Location.getLongitude().toString())
        HttpClient.addRequest(request)
    }

    companion object {
        val URL = "https://" + HttpConstant.HOST + "/proom/nearbyList"
    }
}
