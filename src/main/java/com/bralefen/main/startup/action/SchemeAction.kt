package com.bralefen.main.startup.action

import android.content.Intent
import android.net.Uri
import com.engine.logfile.LogManager
import com.bralefen.env.AppEnvLite
import com.bralefen.main.startup.bean.StartUpActionBean

/** Opens the scheme in the activity the route table gives for it. */
open class SchemeAction(action: StartUpActionBean) : StartUpAction(action) {

    override fun execute(listener: ActionRunListener) {
        super.execute(listener)
        if (shouldSkip()) {
            skip()
            next()
            return
        }
        val context = AppEnvLite.getContext()
        val activityName = bean.activityName
        if (context == null || activityName == null) {
            listener.onActionStart(false)
            return
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
            intent.setClassName(context, activityName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setStatus(STATUS_STARTED)
            context.startActivity(intent)
        } catch (e: Exception) {
            LogManager.getInstance().log("startup", "SchemeAction failed: $scheme $e")
            skip()
            listener.onActionStart(false)
        }
    }

    protected open fun shouldSkip(): Boolean = false
}
