/*
 * Startup action that opens the scheme as an in-app H5 page while the bean's end time has not
 * passed; otherwise it skips itself and calls next() so the chain continues.
 */
package com.bralefen.main.startup.action

import com.engine.logfile.LogManager
import com.bralefen.env.AppEnvLite
import com.bralefen.main.startup.bean.StartUpActionBean
import com.bralefen.utils.JumpUtils.H5Inner

class Append156Action(action: StartUpActionBean) : StartUpAction(action) {

    override fun execute(listener: ActionRunListener) {
        super.execute(listener)
        LogManager.getInstance().log("startup", "Append156Action scheme = $scheme")
        // Current time is in epoch seconds, so endTime is compared as seconds too; equal values
        // still open the page.
        val now = System.currentTimeMillis() / 1000
        // without an end time the page is always opened
        var endTime = now
        this.bean.endTime?.let {
            endTime = it
        }
        if (now <= endTime) {
            setStatus(1)
            H5Inner.from(scheme).open(AppEnvLite.getContext())
        } else {
            skip()
            next()
        }
    }
}
