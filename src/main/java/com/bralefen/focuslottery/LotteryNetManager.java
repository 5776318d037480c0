/*
 * Builds the lottery HTTP requests: each static method wraps one HttpConstant.Lottery endpoint in
 * a JSON or model request, adds its parameters and queues it on HttpClient. Results reach callers
 * only through the listener they pass in. clampRemainTime is a standalone helper that turns two
 * times into a capped remaining time.
 */
package com.bralefen.focuslottery;

import android.text.TextUtils;

import com.bralefen.focuslottery.bean.LotteryResultBean;
import com.bralefen.focuslottery.bean.PastLotteriesBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;

import org.json.JSONObject;

public class LotteryNetManager {

    public static void requestSettingInfo(JsonRequestListener listener, String roomId) {
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.Lottery.LIVE_LOTTERY, listener);
        request.addGetParameter("liveid", roomId);
        HttpClient.addRequest(request);
    }

    /**
     * Used by LotteryDialog.loadLottery, which reads info and status from the response's data
     * object.
     */
    public static void getAuthorLottery(String uid, JsonRequestListener listener) {
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.Lottery.AUTHOR_LOTTERY, listener);
        request.addGetParameter("authorid", uid);
        HttpClient.addRequest(request);
    }

    public static void getLotteryResult(String lotteryId, ModelRequestListener<LotteryResultBean> listener) {
        HttpRequest<LotteryResultBean> request = new ModelRequest(0, HttpConstant.Lottery.LOTTERY_RESULT, listener);
        request.addGetParameter("authorid", lotteryId);
        HttpClient.addRequest(request);
    }

    public static void getPastLotteries(String offset, String authorid, ModelRequestListener<PastLotteriesBean> listener) {
        HttpRequest<PastLotteriesBean> request = new ModelRequest(HttpConstant.Lottery.PAST_LOTTERIES, listener);
        HashMap<String, String> params = new HashMap<String, String>();
        // Empty or null offset and authorid are left out of the query instead of being sent empty.
        if (!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        if (!TextUtils.isEmpty(authorid)) {
            params.put("authorid", authorid);
        }
        request.setGetParameter(params);
        HttpClient.addRequest(request);
    }

    public static void createLottery(HashMap<String, String> params, JsonRequestListener listener) {
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Lottery.POST_LOTTERY, listener);
        // The caller's map is sent as the post body.
        request.setPostParameters(params);
        HttpClient.addRequest(request);
    }

    public static long clampRemainTime(long liveTime, long remainTime, long remainTimeClampSecond) {
        // Returns the difference capped at remainTimeClampSecond, or 0 when the difference is zero
        // or negative. Example: remainTime 300 and liveTime 100 give 200, returned as is with a
        // cap of 600 and as 120 with a cap of 120.
        long time = remainTime - liveTime;
        if (time > 0 && time <= remainTimeClampSecond) {
            return time;
        } else if (time > remainTimeClampSecond) {
            return remainTimeClampSecond;
        }
        return 0L;
    }

}
