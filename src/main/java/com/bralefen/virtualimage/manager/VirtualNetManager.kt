/*
 * Builds and queues a POST-style network request for hall image info. The caller's listener
 * receives the parsed VirtualHallImageInfo.
 */
package com.bralefen.virtualimage.manager

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.virtualimage.info.VirtualHallImageInfo

class VirtualNetManager{
    companion object {
        @JvmStatic
        fun requestVirtualImage(uid: String, isAuthor: Boolean, listener: ModelRequestListener<VirtualHallImageInfo>){
            // 第一个参数为请求方式
            val request = ModelRequest<VirtualHallImageInfo>(
                    1,
                    HttpConstant.VirtualImage.HALL_IMAGE_INFO,
                    listener)
            request.addPostParameter("uid", uid)
            // isAuthor is sent as the text "true" or "false".
            request.addPostParameter("isAuthor", isAuthor.toString())
            // The request is only queued here. The result arrives later through the listener, not
            // as a return value.
            HttpClient.addRequest(request)
        }
    }

}
