/*
 * Parses an HTTP response body into a list envelope typed by the subclass's parse class. When the
 * envelope parses and errno is 0, only its data list goes to onDataReturn. Any other outcome
 * becomes an onFailure call with an HttpError.
 */
package com.dalvalor.listener;

import com.bralefen.network.HttpError;
import com.dalvalor.info.ToffeeBaseListResponseBean;
import com.dalvalor.network.AbsCameraHttpListener;
import com.dalvalor.network.ToffeeGsonUtils;

import java.util.List;

public abstract class ToffeeBaseHttpListDataListener<T> extends AbsCameraHttpListener<List<T>> {

    @Override
    public void onResponse(String response) {
        try {
            // Without a parse class from the subclass, list items are parsed as plain Object.
            Class classT = getParseClass();
            if (classT == null)
                classT = Object.class;
            ToffeeBaseListResponseBean<Object> resonse = ToffeeGsonUtils.fromJson(response, AbsCameraHttpListener.type(ToffeeBaseListResponseBean.class, classT));

            // A null envelope and a non-zero errno share the data-error path; parse exceptions
            // take the separate parse-error path.
            if (resonse != null && resonse.errno == 0) {
                // data is cast to a raw List. An exception thrown inside onDataReturn is also
                // caught below and reported as a parse error.
                onDataReturn((List) resonse.data,response);
            } else {
                onFailure(new HttpError("数据错误"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(new HttpError("数据解析错误"));
        }
    }
}
