/*
 * Fetches one equipment type's list from the server and hands it to the list wrapper's refresh
 * callback. loadPage posts a secured request carrying the user token, the equipment type, and a
 * scene code that depends on whether the user is in a room. It then maps the reply: errno 0 with
 * parsable data yields the item list with a success flag. A transport failure, a nonzero errno or
 * unparsable data yields null with a failure flag.
 */
package com.bralefen.detail.equipment;

import com.engine.utils.JSONUtils;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.TitleCardSecurityPostJsonRequest;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.user.UserUtilsLite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyEquipmentDataLoader implements RecyclerListViewWrapper.RefreshListener<List<MyEquipmentDataBean.MyEquipmentItem>, List<MyEquipmentDataBean.MyEquipmentItem>> {
    private int equipmentType;

    public MyEquipmentDataLoader(int equipmentType) {
        this.equipmentType = equipmentType;
    }

    /**
     * Appends the query parameter f to the endpoint before every request.
     */
    private static String buildRequestUrl(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "wuye_android");
        return HttpUtils.appendQueryParams(url, params);
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<List<MyEquipmentDataBean.MyEquipmentItem>, List<MyEquipmentDataBean.MyEquipmentItem>> refreshCallback, boolean first) {
        requestEquipmentList(new JsonAsyncRequestListener() {
            @Override
            public void onAsyncJsonResponse(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {
                if (refreshCallback != null)
                    refreshCallback.onRefreshed(null, false, false);
            }

            @Override
            public void onResponse(JSONObject response) {
                // optInt yields 0 when errno is missing, so a reply without errno counts as
                // success and goes on to parsing.
                if (response == null || response.optInt("errno") != 0) {
                    if (refreshCallback != null)
                        refreshCallback.onRefreshed(null, false, false);
                    return;
                }

                MyEquipmentDataBean dataBean = JSONUtils.fromJson(MyEquipmentDataBean.class, response.optString("data"));
                if (dataBean != null && refreshCallback != null) {
                    // Success is reported even when dataBean.equipmentLst is null or empty.
                    refreshCallback.onRefreshed(dataBean.equipmentLst, true, false);
                } else {
                    if (refreshCallback != null)
                        refreshCallback.onRefreshed(null, false, false);
                }
            }
        });
    }

    protected void requestEquipmentList(JsonAsyncRequestListener listener) {
        HttpRequest<JSONObject> request = new TitleCardSecurityPostJsonRequest(buildRequestUrl(HttpConstant.LASHOU.MY_EQUIPMENT_LIST), listener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("equipmentType", equipmentType);
        // sceneType is 2 inside a room and 3 anywhere else.
        request.addSecurityPostParameter("sceneType", ProomStateGetter.getInstance().isInProom() ? 2 : 3);
        HttpClient.addRequest(request);
    }

    @Override
    public void loadMore(RecyclerListViewWrapper.RefreshCallback<List<MyEquipmentDataBean.MyEquipmentItem>, List<MyEquipmentDataBean.MyEquipmentItem>> refreshCallback) {

    }
}
