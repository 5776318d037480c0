package com.bralefen.detail.refactor.livefeature.proom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.bralefen.base.BaseActivity
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean

/**
 * Renames a party room (from the room's settings): the current name to edit, and save, which
 * sends the new name and closes with it as the result ("name").
 */
class ModifyProomNameActivity : BaseActivity() {
    private var roomId: String? = null
    private var nameEdit: EditText? = null

    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_ROOM_ID = "prid"

        fun start(activity: Activity, name: String?, roomId: String?) {
            val intent = Intent(activity, ModifyProomNameActivity::class.java)
            intent.putExtra(EXTRA_NAME, name)
            intent.putExtra(EXTRA_ROOM_ID, roomId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomId = intent.getStringExtra(EXTRA_ROOM_ID)
        val pad = DisplayUtils.dip2px(16f)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, pad, pad, pad)
        val edit = EditText(this)
        edit.id = R.id.watch_proom_name_edit
        edit.setText(intent.getStringExtra(EXTRA_NAME))
        edit.hint = getString(R.string.watch_proom_name_hint)
        root.addView(edit)
        val save = Button(this)
        save.id = R.id.watch_proom_name_save
        save.text = getString(R.string.watch_proom_name_save)
        save.setOnClickListener { save() }
        root.addView(save)
        setContentView(root)
        nameEdit = edit
    }

    private fun save() {
        val name = nameEdit?.text?.toString()?.trim() ?: ""
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, getString(R.string.watch_proom_name_empty))
            return
        }
        ProomNetUtils.modifyName(roomId, name, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {}

            override fun onResponse(bean: BaseBean?) {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_NAME, name))
                finish()
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                ToastUtils.showToast(this@ModifyProomNameActivity, if (TextUtils.isEmpty(msg)) getString(R.string.watch_proom_name_failed) else msg)
            }
        })
    }
}
