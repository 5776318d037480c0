/*
 * Startup action that opens the embroidered ball screen through ARouter when a PushEmbroiderBall
 * could be parsed from the action's extend data, and otherwise skips itself and moves the chain on
 * with next().
 */
package com.bralefen.main.startup.action

import com.alibaba.android.arouter.launcher.ARouter
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.embroidered.PushEmbroiderBall
import com.bralefen.main.startup.bean.StartUpActionBean

class EmbroideredBallAction(action: StartUpActionBean) : StartUpAction(action) {

    private var ball: PushEmbroiderBall? = null

    init {
        // Parsed once at construction from the "throwball" string of extend; when extend is null
        // the ball stays null and execute skips.
        action.extend?.let {
            ball = JSONUtils.fromJson(PushEmbroiderBall::class.java, it.optString("throwball"))
        }
    }

    override fun execute(listener: ActionRunListener) {
        super.execute(listener)

        LogManager.getInstance().log("startup", "EmbroideredBallAction ball = $ball")
        // Copied to a local so the null check smart-casts the mutable field.
        val ball = this.ball
        if (ball != null) {
            setStatus(1)
            val post = ARouter.getInstance().build("/embroidered/embroideredBallActivity")
            post.o0o("ball", ball)
            post.navigate()
        } else {
            skip()
            next()
        }
    }
}
