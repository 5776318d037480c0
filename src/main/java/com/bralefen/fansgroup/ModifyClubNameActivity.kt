/*
 * Builds an edit screen in code: two text fields prefilled from the intent, and a save button.
 * save() sends the trimmed values to the club modify endpoint. On success it posts an event only
 * for each field that differs from the value the screen opened with, then closes. On failure it
 * stays open with a toast.
 */
package com.bralefen.fansgroup

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.beanv2.FansGroupEventBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.ToastUtils
import org.json.JSONObject

/**
 * Lets the club's anchor or colonel change the club name and notice. Each saved change is posted
 * as a FansGroupEventBean (type 1 name, type 2 notice) so the open fans group pages update.
 */
class ModifyClubNameActivity : BaseFragmentActivity() {

    private lateinit var nameInput: EditText
    private lateinit var noticeInput: EditText
    /**
     * All four default to empty when the extra is missing. With an empty oldNotice, any non-empty
     * notice counts as a change on save.
     */
    private var anchorUid = ""
    private var clubId = ""
    private var oldName = ""
    private var oldNotice = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        anchorUid = intent.getStringExtra("anchor_uid") ?: ""
        clubId = intent.getStringExtra("club_id") ?: ""
        oldName = intent.getStringExtra("club_name") ?: ""
        oldNotice = intent.getStringExtra("club_notice") ?: ""

        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        nameInput = EditText(this).apply { setText(oldName); setHint(R.string.fansgroup_club_name_hint) }
        noticeInput = EditText(this).apply { setText(oldNotice); setHint(R.string.fansgroup_club_notice_hint) }
        val save = TextView(this).apply {
            setText(R.string.fansgroup_save)
            setOnClickListener { save() }
        }
        root.addView(nameInput)
        root.addView(noticeInput)
        root.addView(save)
        setContentView(root)
    }

    private fun save() {
        val name = nameInput.text.toString().trim()
        val notice = noticeInput.text.toString().trim()
        // An empty name is refused, and its hint doubles as the toast text. An empty notice is
        // allowed and is sent as an empty parameter.
        if (name.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.fansgroup_club_name_hint))
            return
        }
        // The four parameters are added after the listener is built, and the request is queued
        // only once they are all in place.
        val request = JsonRequest(0, "https://${HttpConstant.HOST}/club/modify", object : JsonRequestListener {
            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                // A null or empty server message falls back to a fixed text. The screen stays
                // open, so the user can save again.
                ToastUtils.showToast(this@ModifyClubNameActivity, if (errmsg.isNullOrEmpty()) getString(R.string.fansgroup_save_failed) else errmsg)
            }

            override fun onResponse(jsonObj: JSONObject?) {
                // The event's ClubInfo is built from the values that were sent; the response body
                // is not read.
                val club = ClubInfo().apply {
                    club_id = clubId
                    anchor_uid = anchorUid
                    club_name = name
                    club_description = notice
                }
                val bus = EventBusManager.getInstance().eventBus
                // The comparison uses trimmed input. If oldName is "Club" and the field holds "
                // Club ", no name event is posted. When neither value changed, nothing is posted,
                // but the screen still closes.
                if (name != oldName) bus.post(FansGroupEventBean(1).setClubInfo(club))
                if (notice != oldNotice) bus.post(FansGroupEventBean(2).setClubInfo(club))
                finish()
            }
        })
        request.addGetParameter("club_id", clubId)
        request.addGetParameter("anchor_uid", anchorUid)
        request.addGetParameter("club_name", name)
        request.addGetParameter("club_description", notice)
        HttpClient.addRequest(request)
    }
}
