package com.bralefen.bossclub.modifybossclub

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.bossclub.R
import com.bralefen.kotlin.Failure
import com.bralefen.utils.ToastUtils

/**
 * A room manager renames the room's boss club (extras "roomId" and "name"). The new name is saved
 * on the server; on success the screen closes with RESULT_OK and the name in "club_name", which
 * the club's title takes up.
 */
class ModifyClubActivity : BaseFragmentActivity() {

    private lateinit var nameInput: EditText
    private var roomId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomId = intent.getStringExtra("roomId") ?: ""
        nameInput = EditText(this).apply {
            setText(intent.getStringExtra("name") ?: "")
            setHint(R.string.boss_club_name_hint)
        }
        val save = TextView(this).apply {
            setText(R.string.boss_club_name_save)
            setOnClickListener { save() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(nameInput)
            addView(save)
        })
    }

    private fun save() {
        val name = nameInput.text.toString().trim()
        ModifyBossClubInformation().execute(ModifyBossClubNameParams(roomId.toIntOrNull(), name)) { result ->
            result.fold({ failure ->
                ToastUtils.showToast(this, (failure as? Failure.MsgFailure)?.message ?: getString(R.string.boss_club_name_failed))
            }, {
                setResult(Activity.RESULT_OK, Intent().putExtra("club_name", name))
                finish()
            })
        }
    }
}
