/*
 * Fetches the avatar hall image data once per request and keeps the latest complete response in
 * the shared instance. requestHallData queues an HTTP request; a response with a current value is
 * stored and passed to the listener, while an empty or incomplete one is routed to the same
 * failure path as network errors.
 */
package com.ixvavan.kuaiya.virtualimage.manager;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;

public class VirtualHallDataManager {

    private static VirtualHallDataManager instance;
    /**
     * Null until a complete response arrives; a failed request keeps the previous value.
     */
    private VirtualHallImageInfo imageInfo = null;
    private boolean hasData;


    public interface IVirtualHallDataListener {
        void onLoaded(VirtualHallImageInfo info);
        void onFailed(int code, String errMsg);
    }

    public static VirtualHallDataManager getInstance() {
        if (instance == null) {
            instance = new VirtualHallDataManager();
        }
        return instance;
    }

    public VirtualHallImageInfo getImageInfo(){
        return imageInfo;
    }

    /**
     * The caller may pass null to fetch without being notified.
     */
    public void requestHallData(final IVirtualHallDataListener callback) {
        ModelRequestListener modelRequestListener = new ModelRequestListener<VirtualHallImageInfo>() {
            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg,
                                  VirtualHallImageInfo info) {
                if(callback!=null){
                    callback.onFailed(errno, errmsg);
                }
            }

            @Override
            public void onAsyncResponse(VirtualHallImageInfo info) {

            }

            @Override
            public void onResponse(VirtualHallImageInfo info) {
                //数据为空或不完整时按失败处理
                if (info != null&&info.getCurrent()!=null) {
                    // Only complete responses replace the stored info, so getImageInfo never
                    // returns a response that lacks current.
                    imageInfo = info;
                    hasData = true;
                    if(callback != null){
                        callback.onLoaded(imageInfo);
                    }
                } else {
                    // Code -1000 distinguishes incomplete data from errors reported by the network
                    // layer.
                    onFailure(null,-1000,"数据解析失败或者数据不全",null);
                }
            }
        };
        ModelRequest mallgoodsRequest = new ModelRequest<>(
                HttpConstant.VirtualImage.HALL_IMAGE,
                modelRequestListener);
        HttpClient.addRequest(mallgoodsRequest);
    }



}
