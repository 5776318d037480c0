/*
 * Instances come from newInstance, and the init block lays out a single-line name field and a text
 * that creates the room when tapped. createRoom sends one request with the trimmed name and uses
 * the creating flag to hold off further taps until the request answers. On success it builds a
 * LiveFeed from the room and the answer and opens the live screen. Any other outcome shows a
 * toast. The host page calls onHostResume and onHostStop from its own lifecycle to manage the
 * keyboard.
 */
package com.bralefen.main.nearby.partyroom

import android.app.Dialog
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.CreateAuthorBeanHelper
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomCreateResultBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R

/**
 * Creates a party room from the nearby tab: the user names it, the server creates it
 * (POST /proom/create) or hands back the room the user already has, and the room opens.
 */
class NearbyPartyRoomCreateDialog private constructor(context: Context) : Dialog(context) {

    private val nameInput = EditText(context)
    /**
     * The flag is true from the send until onResponse or onFailure runs, and taps in that span are
     * ignored.
     */
    private var creating = false

    init {
        setTitle(R.string.nearby_party_room_create_title)
        val padding = DisplayUtils.dip2px(16f)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        nameInput.setHint(R.string.nearby_party_room_create_hint)
        nameInput.setSingleLine()
        content.addView(nameInput)
        content.addView(TextView(context).apply {
            setText(R.string.nearby_party_room_create)
            setPadding(0, padding, 0, 0)
            setOnClickListener { createRoom() }
        })
        setContentView(content)
    }

    private fun createRoom() {
        if (creating) {
            return
        }
        creating = true
        val request = ModelRequest(1, URL, object : ModelRequestListener<NearbyPartyRoomCreateResultBean> {
            override fun onAsyncResponse(result: NearbyPartyRoomCreateResultBean?) {
            }

            override fun onResponse(result: NearbyPartyRoomCreateResultBean?) {
                creating = false
                val room = result?.room
                // Success needs a room plus either result or exists, so a room the user already
                // has opens just like a new one. Anything else goes to onFailure with errno -1 and
                // no message, which shows the default failure text.
                if (room == null || !(result.result || result.exists)) {
                    onFailure(null, -1, null, result)
                    return
                }
                // The dialog is dismissed before the live screen starts, so it does not stay over
                // it.
                dismiss()
                val feed = LiveFeed()
                feed.type = 1
                feed.relateid = room.liveid
                // sn and relay are taken from the answer itself, not from its room.
                feed.setSn(result.sn)
                feed.relay = result.relay
                feed.publicroom = room.prid
                feed.title = room.prname
                // The author is set to the current user, who is the one creating the room.
                feed.author = CreateAuthorBeanHelper.createCurrentUserBean(false)
                feed.isPRoom = true
                ActivityJumpUtils.jumpLiveActivity(context, feed, "nearby_create", "nearby", -1, "local")
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, result: NearbyPartyRoomCreateResultBean?) {
                creating = false
                // The server's message is shown when it has one, and the default string otherwise.
                ToastUtils.showToast(context, if (errmsg.isNullOrEmpty()) context.getString(R.string.nearby_party_room_create_failed) else errmsg)
            }
        })
        // The name is trimmed, and an empty name is still sent.
        request.addPostParameter("title", nameInput.text.toString().trim())
        HttpClient.addRequest(request)
    }

    /** Back on the page: the keyboard comes back for the name while the dialog shows. */
    fun onHostResume() {
        // Focus moves to the name field only while the dialog is showing.
        if (isShowing) {
            nameInput.requestFocus()
        }
    }

    /** The page left the screen: the keyboard goes away with it. */
    fun onHostStop() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // The keyboard is hidden through the field's window token, whether or not the dialog is
        // showing.
        imm?.hideSoftInputFromWindow(nameInput.windowToken, 0)
    }

    companion object {
        /**
         * The url is built once from HttpConstant.HOST when the companion object loads.
         */
        val URL = "https://" + HttpConstant.HOST + "/proom/create"

        fun newInstance(context: Context): NearbyPartyRoomCreateDialog = NearbyPartyRoomCreateDialog(context)
    }
}
