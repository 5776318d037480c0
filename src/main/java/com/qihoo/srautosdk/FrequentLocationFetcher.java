/*
 * Fetches the device's frequently visited places and an optional profile object from a remote
 * endpoint. fetchWithKey builds a GET URL from a key plus device identifiers and runs it on a new
 * background thread. requestUrl optionally signs the URL and reads the whole body through
 * HttpHelper. The JSON list is then parsed into FrequentLocation objects, and the result is posted
 * to the caller's handler. When the request returns nothing or parsing throws, the callback still
 * receives whatever was collected, possibly an empty list, and an empty profile string.
 */
package com.qihoo.srautosdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bralefen.network.HttpConstant;
import com.didiglobal.booster.instrument.ShadowThread;
import com.norbelix.mobile.lbs.location.cell.DeviceUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class FrequentLocationFetcher {

    Context context;

    /**
     * The host comes from a system property with a fallback default; the key is appended directly
     * after "key=".
     */
    private String baseUrl = System.getProperty(HttpConstant.SERVER_PROPERTY, "https://api.locations.example") + "/oftenloc?key=";

    /**
     * Ten seconds, used by HttpHelper for both the connect timeout and the read timeout.
     */
    private static int timeoutMillis = 10 * 1000;
    private static boolean signEnabled = true;

    public FrequentLocationFetcher(Context c) {
        this.context = c.getApplicationContext();
        QSRAutoService.instanceSign.initDefault(c);
    }

    /**
     * Same as the other constructor, but the shared signer is initialised with the given ak and sk
     * instead of its defaults.
     */
    public FrequentLocationFetcher(Context c, String ak, String sk) {
        this.context = c.getApplicationContext();
        QSRAutoService.instanceSign.init(c, ak, sk);
    }

    /**
     * Lines are joined with no separator, so line breaks in the body are dropped. The underlying
     * stream is closed by the caller through HttpResponse.close.
     */
    private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
                "UTF-8"));
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();

    }

    /**
     * Returns the body text, or null when HttpHelper gives no response or any step throws; errors
     * are printed, not rethrown.
     */
    String requestUrl(String url) {
        if (signEnabled) {
            url = QSRAutoService.instanceSign.signUrl(url);
        }
        if (QSRAutoService.instanceSign.isDebugMode()) {
            System.out.println("oftenloc req:" + url);
        }
        HttpHelper.HttpResponse response = null;
        String result = null;
        try {
            StringBuffer debugInfo = new StringBuffer();
            int[] httpCodeHolder = new int[1];
            // No body and no extra headers; at most 3 redirects are followed; method GET.
            response = HttpHelper.request(url, false, null, "",
                    timeoutMillis, httpCodeHolder, debugInfo, 3, "GET");
            if (response == null)
                return null;
            result = readStream(response.stream);
            if (QSRAutoService.instanceSign.isDebugMode()) {
                System.out.println("oftenloc res:" + result);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("req", url);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    public interface FetchCallback {
        void onLocations(List<LocationCache.FrequentLocation> locations, String profile);
    }

    public void fetch(final Handler handler, final FetchCallback callback) {
        fetchWithKey(handler, callback, DeviceUtils2.getVerifyId(context));
    }

    public void fetchWithKey(final Handler handler, final FetchCallback callback, final String key
    ) {

        Thread thread = new Thread("\u200bcom.qihoo.srautosdk.g$a"){
            @Override
            public void run() {
                try {
                    // The query carries the key, the device hash and the oaid.
                    String url = baseUrl + key + "&m2="
                            + DeviceUtils2.getDeviceHash(context)
                            + "&oaid="
                            + DeviceUtils2.getOaid(context)
                            + "&profile=1";
                    // Blocking network call; it is safe here only because this code runs on the
                    // worker thread.
                    String jsonstr = requestUrl(url);
                    final List<LocationCache.FrequentLocation> locations = new ArrayList<>();
                    String profile1 = "";
                    if (jsonstr != null) {
                        try {
                            JSONObject json = (JSONObject) new JSONTokener(jsonstr).nextValue();
                            // A missing "error" field reads as 0 and counts as success. If "list"
                            // is then missing, array is null, and the resulting exception is
                            // caught below, leaving the list empty.
                            if (json.optInt("error") == 0) {
                                JSONArray array = json.optJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    // A malformed entry throws and ends the loop; entries added
                                    // before it stay in the list handed to the callback.
                                    LocationCache.FrequentLocation l = LocationCache.FrequentLocation.fromJson(
                                            0, array.getJSONObject(i),
                                            0
                                    );
                                    locations.add(l);
                                }
                                JSONObject profile = json.optJSONObject("profile");
                                if (profile != null) {
                                    profile1 = profile.toString();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Copied into a final local so the posted Runnable can capture it.
                    final String finalProfile = profile1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Exceptions thrown by the callback are caught here, so they never
                                // reach the handler's looper.
                                callback.onLocations(locations, finalProfile);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Failures before the post, such as building the URL, are only printed, and
                    // then the callback is never called.
                    e.printStackTrace();
                }

            }
        };
        ShadowThread.setThreadName(thread,"\u200bcom.qihoo.srautosdk.g");
        thread.start();
    }
}
