/*
 * Loads one page of anchor wishes for a boss club room and hands it to a recycler list refresh
 * callback. loadPage requests wishes through BossClubManager using the room id and anchor uids
 * from the manager given to create. It keeps only wishes whose anchor matches a current room user,
 * copies that user's seat and role into the wish, and sorts the result with AnchorWishComparator.
 * Failures and empty responses reach the callback as unsuccessful, with no further pages.
 */
package com.bralefen.bossclub.wish

import android.text.TextUtils
import com.bralefen.bossclub.BossClubManager
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishBean
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishResultBean
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

class BossClubAnchorWishDataLoader private constructor() : RecyclerListViewWrapper.RefreshListener<BossClubAnchorWishResultBean, BossClubAnchorWishResultBean> {
    /**
     * Set only by create. When it is null, the request gets a null room id and null uids, and
     * there are no room users to match, so every wish is dropped.
     */
    private var manager: BossClubManager? = null

    override fun loadPage(refreshCallback: RecyclerListViewWrapper.RefreshCallback<BossClubAnchorWishResultBean, BossClubAnchorWishResultBean>?, isTopToBottom: Boolean) {
        BossClubManager.requestAnchorWish(manager?.getRoomId(), manager?.getAnchorUids(), object : ModelRequestListener<BossClubAnchorWishResultBean> {
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, responseObject: BossClubAnchorWishResultBean?) {
                // Hands back whatever response object came with the failure, marked unsuccessful
                // and with no more pages.
                refreshCallback?.onRefreshed(responseObject, false, false)
            }

            override fun onResponse(result: BossClubAnchorWishResultBean?) {
                val listData = result?.list
                if (result == null || listData == null) {
                    // A missing body or list goes through the failure path, so the callback
                    // receives a null result with false and false.
                    onFailure(null, -1, "", null)
                    return
                }
                // keep only wishes whose anchor is currently in the room, taking seat and role from the room user
                listData.mapNotNull { anchorWish ->
                    if (anchorWish != null) {
                        val userInfo = anchorWish.userInfo
                        if (userInfo != null) {
                            val seatInfo = anchorWish.seatInfo
                            if (seatInfo != null) {
                                // The first non-null room user whose uid equals the anchor's uid
                                // wins; TextUtils.equals also treats two null uids as equal.
                                val proomUser = manager?.getProomUsers()?.filterNotNull()?.find {
                                    val user = it.user
                                    user != null && TextUtils.equals(user.uid, userInfo.uid)
                                }
                                if (proomUser != null) {
                                    // Overwrites the server's seat info in place with the room's
                                    // current seat and role, which the comparator then reads.
                                    seatInfo.seat = proomUser.seat
                                    seatInfo.role = proomUser.role
                                    anchorWish
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }.let {
                    // Every wish that reaches this sort has non-null seat info. sortedWith is
                    // stable, so hosts and equal seats keep the server's order.
                    val data = it.sortedWith(AnchorWishComparator())
                    result.list = ArrayList(data)
                    // hasMore is true only when the response's more flag is exactly true; a null
                    // flag counts as no more pages.
                    refreshCallback?.onRefreshed(result, true, result.more == true)
                }
            }

            override fun onAsyncResponse(response: BossClubAnchorWishResultBean?) {
            }
        })
    }

    override fun loadMore(refreshCallback: RecyclerListViewWrapper.RefreshCallback<BossClubAnchorWishResultBean, BossClubAnchorWishResultBean>?) {
    }

    // host first, then ascending seat number
    class AnchorWishComparator : Comparator<BossClubAnchorWishBean> {
        override fun compare(left: BossClubAnchorWishBean?, right: BossClubAnchorWishBean?): Int {
            val leftSeatInfo = left?.seatInfo
            val rightSeatInfo = right?.seatInfo
            if (leftSeatInfo == null || rightSeatInfo == null) {
                return -1
            }
            // A host comes before a non-host; two hosts compare as equal.
            if (leftSeatInfo.isHost() != rightSeatInfo.isHost()) {
                return if (leftSeatInfo.isHost()) -1 else 1
            }
            if (leftSeatInfo.isHost()) {
                return 0
            }
            // Example: seats "3", "" and "x" parse to 3, 1 and 1, so the last two sort before "3".
            // A null seat also counts as empty.
            val leftSeat = try {
                val seat = leftSeatInfo.seat
                val realSeat = if (TextUtils.isEmpty(seat)) "1" else seat
                Integer.parseInt(realSeat)
            } catch (ex: NumberFormatException) {
                1
            }
            // An empty or unparsable right seat counts as seat 1, the same as the left side's default
            // of 1.
            val rightSeat = try {
                val seat = rightSeatInfo.seat
                val realSeat = if (TextUtils.isEmpty(seat)) "1" else seat
                Integer.parseInt(realSeat)
            } catch (ex: NumberFormatException) {
                1
            }
            return leftSeat.compareTo(rightSeat)
        }
    }

    companion object {
        /**
         * The constructor is private, so this factory is how a loader is built; it stores the
         * manager that loadPage reads on each call.
         */
        fun create(manager: BossClubManager?): BossClubAnchorWishDataLoader {
            val loader = BossClubAnchorWishDataLoader()
            loader.manager = manager
            return loader
        }
    }
}
