/*
 * Decides from a raw JSON reply whether userId is a friend and passes the answer to an
 * IsFriendListener callback, not to the event bus.
 */
package com.bralefen.user.net

import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

public class CheckIsFriendRequestListener(val listener:UserNetHelper.IsFriendListener, val userId: String?) : JsonRequestListener {

     /**
      * Any request failure, whatever its errno, reports not-friend.
      */
     override fun onFailure(e: HttpError?, errno: Int, errmsg: String?, json: JSONObject?) {
         listener.onFriendChecked(false)
     }

     override fun onResponse(json: JSONObject?) {
         // optJSONObject gives null when "data" or "friends" is missing, and the callback then
         // reports false.
         val data = json?.optJSONObject("data")
         data?.let {
             val friendJson = it.optJSONObject("friends")
             friendJson?.let {
                 // An absent or non-boolean entry for userId gives false.
                 val isFriend = it.optBoolean(userId, false)
                 listener.onFriendChecked(isFriend)
             }
         } ?: listener.onFriendChecked(false)
    }

}
