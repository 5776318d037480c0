/*
 * Single shared helper for the cipher flow: requestCipher posts scene and data to the cipher
 * endpoint, copyToClipboard puts text on the system clipboard, and shareCipherLink hands an MD5 of
 * the text to ShareLinkManager. The instance is built lazily, once, under synchronization.
 */
package com.bralefen.cipher

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.sharelink.ShareLinkManager

import kotlin.LazyThreadSafetyMode

class CipherManager private constructor(){

    companion object {
        val instance: CipherManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CipherManager() }
    }

    fun copyToClipboard(cipher: String){
        val clipboardManager = AppEnvLite.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("", cipher)
        clipboardManager.setPrimaryClip(clipData)
    }

    fun shareCipherLink(cipher: String){
        val md5 = ShareLinkManager.getInstance().computeMd5(cipher)
        ShareLinkManager.saveClipMd5( md5, 5 )
    }

    /**
     * Null scene or data are passed to addPostParameter as given. The returned task lets callers
     * cancel the request, as the dialog does on dismiss.
     */
    fun requestCipher(scene: String?, data: String?, listener: ModelRequestListener<CipherData>?): HttpTask {
        val request = ModelRequest(1, HttpConstant.ShareLink.CIPHER, listener).also {
            it.addPostParameter("scene", scene)
            it.addPostParameter("data", data)
        }

        return HttpClient.addRequest(request)
    }

}
