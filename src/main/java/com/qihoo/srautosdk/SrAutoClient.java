/*
 * Sends batches of sensor records to a location service and hands the parsed reply to a callback
 * on a background thread. enqueueRequest posts a task to the worker HandlerThread. The task
 * serializes the records, signs the URL through QSRAutoService.instanceSign when useSign is set,
 * posts the body with LocHttp, parses the reply into an SrAutoResponse and passes it to
 * dispatchResult. start() must run before the first enqueueRequest, because the Handler is built
 * lazily from the worker's Looper, and stop() quits that thread. A failure inside the task reaches
 * the callback as a null location and empty strings.
 */
package com.qihoo.srautosdk;

import android.os.Handler;
import android.os.HandlerThread;

import com.bralefen.network.HttpConstant;
import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SrAutoClient {
    /**
     * One entry of the request's list array. wifi, carb, lostActions and bluetooth default to
     * empty values rather than null, so toJson always writes them, while connb and stack are
     * written only when set.
     */
    static class SrAutoRecord {
        String wifi = "";
        String carb = "";
        String lostActions = "";
        long time;
        int confidence;
        long steps;
        JSONObject connb = null;
        JSONArray bluetooth = new JSONArray();
        JSONArray stack = null;
        int type;
        int action;
        
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("wifi", wifi);
                json.put("action", action);
                json.put("confidence", confidence);
                json.put("type", type);
                // Milliseconds are converted to seconds here and for the recognizer's init time.
                json.put("time", time / 1000);
                json.put("init_time", com.qihoo.activityrecog.ActivityRecognizer.getInitTime() / 1000);
                json.put("bluetooth", bluetooth);
                json.put("carb", carb);
                json.put("lost_actions", lostActions);
                json.put("steps", steps);
                if (connb != null) {
                    json.put("connb", connb);
                }
                if (stack != null) {
                    json.put("stack", stack);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
    
    static class SrAutoResponse {
        QHLocation location;
        int aoiTypeCode;
        String apCategory;
        String indoorLocation;
        String indoorScene;
        String indoorPoi;
        int type;
        int action;
        long timestamp;
        
        /**
         * Returns null for null or empty text and for any reply whose code is not 1. Malformed
         * JSON throws JSONException, and a top-level value that is not an object fails the cast.
         */
        public static SrAutoResponse parse(String json) throws JSONException {
            if (json == null || json.isEmpty()) {
                return null;
            }
            
            JSONObject o = (JSONObject) new JSONTokener(json).nextValue();
            
            int code = o.optInt("code");
            if (code != 1) {
                return null;
            }
            
            SrAutoResponse response = new SrAutoResponse();
            
            JSONObject loc = o.optJSONObject("loc");
            if (loc != null) {
                QHLocation location = new QHLocation("network");
                int type = loc.optInt("type");
                int provider = 0;
                // Maps the server's loc type 0 to 4 onto QHLocation type codes; any other value
                // leaves the type at 0.
                switch (type) {
                case 0:
                    provider = 3;
                    break;
                case 1:
                    provider = 4;
                    break;
                case 2:
                    provider = 2;
                    break;
                case 3:
                    provider = 5;
                    break;
                case 4:
                    provider = 8;
                    break;
                }
                location.setType(provider);
                if (loc.has("location")) {
                    // The array holds latitude at index 0 and longitude at index 1.
                    JSONArray loArray = loc.getJSONArray("location");
                    location.setLongitude(loArray.getDouble(1));
                    location.setLatitude(loArray.getDouble(0));
                }
                if (loc.has("radius")) {
                    location.setAccuracy((float) loc.getDouble("radius"));
                }
                if (loc.has("country") || loc.has("city")) {
                    location.setAddress(LocAddress.parseAddress(loc));
                }
                location.setCoorType(loc.optString("coor_type", "GCJ02"));
                response.location = location;
                // Read only when loc is present; otherwise it stays 0, which matches none of
                // PlaceUtils.placeTypeOf's prefixes and gives kPlaceUnknown.
                response.aoiTypeCode = loc.optInt("aoi_typecode");
            }
            
            response.type = o.optInt("type");
            response.action = o.optInt("action");
            response.indoorLocation = o.optString("indoor_loc");
            response.indoorPoi = o.optString("indoor_poi");
            response.indoorScene = o.optString("indoor_scene");
            response.apCategory = o.optString("ap_cat");
            // This is the local receipt time, not a value sent by the server.
            response.timestamp = System.currentTimeMillis();
            return response;
        }
    }

    public interface ResultCallback {
        public void onResult(QDetectedResult result, QHLocation location, int aoiTypeCode, 
                String indoorLocation, String indoorPoi, String indoorScene, String apCategory);
    }
    
    /**
     * The base URL can be overridden by the system property named by HttpConstant.SERVER_PROPERTY;
     * /srauto is appended in either case.
     */
    private String serviceUrl = System.getProperty(HttpConstant.SERVER_PROPERTY, "https://location-api.example") + "/srauto";
    private static boolean useSign = true;
    Handler handler;
    HandlerThread workerThread = new ShadowHandlerThread("request", "\u200bcom.qihoo.srautosdk.i");
    
    /**
     * A null response still calls back, with a null location, a type code of 0 and empty strings.
     * For a motion activity (category 0), the server's action replaces the local type before the
     * callback, which changes the result object the caller passed in.
     */
    protected void dispatchResult(QDetectedResult result, SrAutoResponse response, ResultCallback callback) {
        if (callback != null) {
            if (response == null) {
                callback.onResult(result, null, 0, "", "", "", "");
            } else {
                if (result.getCategory() == 0 && result.getType() != response.action) {
                    ((QMotionActivity)result).setType(response.action);
                }
                callback.onResult(result,
                                  response.location, response.aoiTypeCode,
                                  response.indoorLocation, response.indoorPoi, response.indoorScene, response.apCategory);
            }
        }
    }

    void enqueueRequest(final QDetectedResult result, final List<SrAutoRecord> records,
            final ResultCallback callback) {
        try {
            // Built on first use from the worker's Looper, which exists only after start() has
            // run, so start() must come first.
            if (handler == null) {
                handler = new Handler(workerThread.getLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SrAutoResponse response = requestAndParse(records);
                        dispatchResult(result, response, callback);
                    } catch (Exception e) {
                        // An exception that escapes the request or the dispatch is reported to the
                        // callback as an empty result.
                        if (callback != null) {
                            callback.onResult(result, null, 0, "", "", "", "");
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    
    /**
     * Wraps every record under the key list, posts the body to the signed or plain URL, and
     * returns the parsed response. An exception, an empty reply or a code other than 1 gives null.
     */
    private SrAutoResponse requestAndParse(List<SrAutoRecord> records) {
        try {
            JSONObject postData = new JSONObject();
            JSONArray recordsJson = new JSONArray();
            for (SrAutoRecord r : records) {
                recordsJson.put(r.toJson());
            }
            postData.put("list", recordsJson);
            
            String url = serviceUrl;
            // Signing takes the unsigned serviceUrl as input; when useSign is false, url keeps the
            // plain form.
            if (useSign) {
                url = QSRAutoService.instanceSign.signUrl(serviceUrl);
            }
            
            final String postStr = postData.toString();
            if (QSRAutoService.instanceSign.isDebugMode()) {
                System.out
                        .println("srauto request: '" + postStr + "' '" + url);
            }
            
            // The body is the JSON text's bytes in the platform default charset.
            String resultStr = com.norbelix.mobile.lbs.location.LocHttp.request(url, postStr.getBytes(), null, true, 1000 * 30);
            if (QSRAutoService.instanceSign.isDebugMode()) {
                System.out.println("srauto request result: '" + postStr + "' '" + url 
                        + "' => " + resultStr);
            }
            
            SrAutoResponse response = SrAutoResponse.parse(resultStr);
            if (response == null) {
                if (QSRAutoService.instanceSign.isDebugMode()) {
                    System.out.println("srauto request error: '" + postStr + "' '" + url 
                            + "' => " + resultStr);
                    System.out.println("srauto request error: " + QSRAutoService.instanceSign.getApiKey() + 
                            ", " + QSRAutoService.instanceSign.getAppSecret());
                }
            }
            
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Names the worker thread and then starts it; this must precede enqueueRequest, and a
     * HandlerThread can be started only once.
     */
    public void start() {
        ShadowThread.setThreadName(workerThread, "\u200bcom.qihoo.srautosdk.i");
        workerThread.start();
    }

    /**
     * Quits the worker's Looper; tasks still queued are dropped without running, so their
     * callbacks never fire.
     */
    public void stop() {
        workerThread.quit();
    }
}
