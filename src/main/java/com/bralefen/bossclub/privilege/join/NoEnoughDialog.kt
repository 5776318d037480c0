/*
 * Shows a fixed balance prompt that a touch outside cannot close. Confirming asks the injected
 * implementation to open recharge, and confirming does nothing when no implementation is set.
 */
package com.bralefen.bossclub.privilege.join

import android.content.Context
import com.bralefen.bossclub.InjectHelper
import com.bralefen.dialog.CustomDialogNew

class NoEnoughDialog(
    context: Context
) : CustomDialogNew(context) {
    init {
        setCanceledOnTouchOutside(false)

        setTitleText("余额不足")
        setContentText("当前余额不足，充值才可以开通，去充值吧～")
        setConfirmText("充值")

        setDismissListener(object : DismissListener() {
            override fun onCLickOk() {
                InjectHelper.getImplementation()?.openRecharge(context)
            }

            override fun Trigger(o: Any?) {
            }

            override fun onClickCancel() {
            }
        })
    }
}
