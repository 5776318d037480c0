/*
 * Parses the response the same way as the list listener, but passes the whole envelope to
 * onDataReturn so subclasses can read fields other than data.
 */
package com.dalvalor.listener;

import com.bralefen.network.HttpError;
import com.dalvalor.info.ToffeeBaseListResponseBean;
import com.dalvalor.network.AbsCameraHttpListener;
import com.dalvalor.network.ToffeeGsonUtils;

public abstract class ToffeeBaseHttpListDataListenerV2 extends AbsCameraHttpListener {

    @Override
    public void onResponse(String response) {
        try {
            // Falls back to Object.class when the subclass gives no parse class.
            Class classT = getParseClass();
            if (classT == null)
                classT = Object.class;
            ToffeeBaseListResponseBean<Object> resonse = ToffeeGsonUtils.fromJson(response, AbsCameraHttpListener.type(ToffeeBaseListResponseBean.class, classT));

            if (resonse != null && resonse.errno == 0) {
                // Passes the full ToffeeBaseListResponseBean rather than its data. Any exception
                // thrown by onDataReturn is also caught below and reported as a parse error.
                onDataReturn(resonse,response);
            } else {
                onFailure(new HttpError("数据错误"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(new HttpError("数据解析错误"));
        }
    }
}
