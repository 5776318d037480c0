/*
 * Shows a fixed-layout notice dialog whose OK button only dismisses it; the caller just constructs
 * it and calls show.
 */
package com.bralefen.live.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button

import com.qihoo.qchatkit.R

class NotSupportOldPhoneLive(context: Context) : Dialog(context, R.style.CustomDialog) {

    init {
        setContentView(com.ixvavan.kuaiya.R.layout.ox)

        val btOk=findViewById<Button>(R.id.btn_ok)
        btOk.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })

    }
}
