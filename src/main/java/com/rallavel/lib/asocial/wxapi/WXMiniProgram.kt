package com.rallavel.lib.asocial.wxapi

import com.bralefen.env.AppEnvLite
import com.rallavel.lib.asocial.constant.Config
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Opens a WeChat mini program through the WeChat SDK with the app's WeChat id.
 */
class WXMiniProgram {
    companion object {
        private fun api() = WXAPIFactory.createWXAPI(AppEnvLite.getContext(), Config.wechatAppId, true)

        fun isWeChatInstalled(): Boolean = AppEnvLite.getContext() != null && api().isWXAppInstalled

        /** Opens page path of mini program userName; type 0 release, 1 test, 2 preview version. */
        fun launchMiniProgram(path: String?, userName: String?, type: Int): Boolean {
            if (AppEnvLite.getContext() == null) return false
            val req = WXLaunchMiniProgram.Req()
            req.userName = userName
            req.path = path
            req.miniprogramType = type
            return api().sendReq(req)
        }
    }
}
