/*
 * Fetches the room configuration for one author and live id. Callers set both values and a
 * callback, then call requestRoomConfig, which builds a URL and queues a ModelRequest on
 * HttpClient. The response or failure is forwarded to whatever callback is held at that moment,
 * and nothing is cached here.
 */
package com.prinono.zego;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.bean.LiveRoomConfigBean;

import java.util.HashMap;

public class LivingRoomRequestManager{

    private String author = "";
    private String liveId = "";


    public interface RequestManagerCallBack{
        void onRequestSuccess(LiveRoomConfigBean liveRoomConfigBean);

        void onRequestFailed();
    }

    RequestManagerCallBack callBack = null;

    public void requestRoomConfig(){
        // Both fields start as empty strings, so a request is sent only after setAuthor and
        // setLiveId supply non-empty values; otherwise it returns without calling either callback
        // method.
        if (TextUtils.isEmpty(this.author) || TextUtils.isEmpty(this.liveId))
            return;

        LivingLog.logDebug("zhangsan"," liveid "+this.liveId);

        ModelRequestListener listener = new ModelRequestListener<LiveRoomConfigBean>() {
            @Override
            public void onFailure(HttpError httpError, int responseCode, String message, LiveRoomConfigBean liveRoomConfigBean) {
                // callBack is read when the response arrives, not when the request is sent, so
                // replacing or clearing it in between changes who is notified.
                if(callBack != null){
                    callBack.onRequestFailed();
                }
            }

            @Override
            public void onResponse(LiveRoomConfigBean liveRoomConfigBean) {
                if(callBack !=null){
                    callBack.onRequestSuccess(liveRoomConfigBean);
                }
            }

            @Override
            public void onAsyncResponse(LiveRoomConfigBean liveRoomConfigBean) {

            }
        };

        // The live id goes out under the relateid query key, next to author.
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("author",this.author);
        hashMap.put("relateid",this.liveId);

        String url = HttpUtils.buildUrl(HttpConstant.ACTIVITY.ROOM_CONFIG,hashMap);

        HttpClient.addRequest(new ModelRequest<LiveRoomConfigBean>(0, url, listener));
    }

    public void setCallBack(RequestManagerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setAuthor(String author){
        this.author = author;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;

        LivingLog.logDebug("zhangsan", " ---live id--- " + liveId);
    }
}
