/*
 * A dialog with one text field, filled with the seat's current name, and a save button. submit
 * trims the input and sends the anchor id, the position counted from 1 and the name to the server.
 * On success it shows the server's toast, if there is one, and reports a ModifyVipNameResult with
 * the position counted from 0 to the parent fragment when the parent implements
 * OnModifySuccessListener.
 */
package com.bralefen.fansgroup.vips.name

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bralefen.fansgroup.R
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.ToastUtils
import org.json.JSONObject

/**
 * Renames one VIP seat. The new name is sent to the server; on success the parent fragment gets
 * onModifySuccess and dismisses this dialog.
 */
class EditVipNameFragment : DialogFragment() {

    interface OnModifySuccessListener {
        fun onModifySuccess(result: ModifyVipNameResult)
    }

    companion object {
        private const val KEY_NAME = "key_name"
        private const val KEY_POSITION = "key_position"
        private const val KEY_ANCHOR_ID = "key_anchor_id"

        /**
         * The name, position and anchor id are kept in the arguments so they survive the dialog
         * being recreated.
         */
        fun newInstance(name: String, position: Int, anchorId: String) = EditVipNameFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_NAME, name)
                putInt(KEY_POSITION, position)
                putString(KEY_ANCHOR_ID, anchorId)
            }
        }
    }

    private lateinit var input: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        input = EditText(context).apply { setText(arguments?.getString(KEY_NAME)) }
        val save = TextView(context).apply {
            setText(R.string.fansgroup_save)
            setOnClickListener { submit() }
        }
        root.addView(input)
        root.addView(save)
        return root
    }

    private fun submit() {
        val name = input.text.toString().trim()
        // A name that is empty after trimming is not sent, e.g. "   ".
        if (name.isEmpty()) return
        // This returns only when there are no arguments; with arguments but no position key,
        // getInt gives 0.
        val position = arguments?.getInt(KEY_POSITION) ?: return
        val request = JsonRequest(0, "https://${HttpConstant.API_HOST}/Club/Vip/updateName?f=wuye_android", object : JsonRequestListener {
            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                // The server's message is shown first, then the built-in failure text; with no
                // message and no context, no toast is shown.
                ToastUtils.showToast(context, if (errmsg.isNullOrEmpty()) (context?.getString(R.string.fansgroup_save_failed) ?: return) else errmsg)
            }

            override fun onResponse(jsonObj: JSONObject?) {
                // A missing data or toast gives "": no toast is shown, but the parent is still
                // told of the rename.
                val toast = jsonObj?.optJSONObject("data")?.optString("toast") ?: ""
                if (toast.isNotEmpty()) ToastUtils.showToast(context, toast)
                (parentFragment as? OnModifySuccessListener)?.onModifySuccess(ModifyVipNameResult(position, name, toast))
            }
        })
        // An empty anchor id is sent when the argument is missing.
        request.addGetParameter("anchor_uid", arguments?.getString(KEY_ANCHOR_ID) ?: "")
        // The server counts seats from 1.
        request.addGetParameter("position", (position + 1).toString())
        // The same trimmed name goes into the ModifyVipNameResult, so the parent shows exactly
        // what was sent.
        request.addGetParameter("name", name)
        HttpClient.addRequest(request)
    }
}
