/*
 * Builds a simple network check screen in code. onCreate lays out three text rows and fills the
 * first two at once from HttpUtilsLite: the connection type and whether the network is available.
 * It then calls pingServer, which times a request to the host's /system/upgradex path and writes
 * the outcome into the third row. Both callbacks check destroyed before touching that row.
 */
package com.bralefen.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.ixvavan.kuaiya.R;

import org.json.JSONObject;

/**
 * Network check from the about page: the connection type, whether the network is usable, and
 * whether the app's server answers and how fast.
 */
public class NetworkDetectActivity extends BaseActivity {

    private TextView resultView;

    public static void start(Context context) {
        Intent intent = new Intent(context, NetworkDetectActivity.class);
        // A non-Activity context, such as the application context, has no task to start into, so
        // Android needs FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px, and at 1.5 it is 24 px,
        // since the cast truncates.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView typeView = new TextView(this);
        typeView.setText(getString(R.string.me_net_type, HttpUtilsLite.getNetworkType(this)));
        TextView availableView = new TextView(this);
        availableView.setText(HttpUtilsLite.isNetworkAvailable(this) ? R.string.me_net_available : R.string.me_net_unavailable);
        resultView = new TextView(this);
        resultView.setText(R.string.me_net_checking);
        root.addView(typeView);
        root.addView(availableView);
        root.addView(resultView);
        setContentView(root);
        // The request starts only after resultView exists, because both callbacks write into it.
        pingServer();
    }

    private void pingServer() {
        // elapsedRealtime is monotonic, so changing the wall clock during the request can't skew
        // the measured time.
        final long start = SystemClock.elapsedRealtime();
        JsonRequest request = new JsonRequest(0, "https://" + HttpConstant.HOST + "/system/upgradex", new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                if (!destroyed) {
                    resultView.setText(R.string.me_net_server_failed);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObj) {
                if (!destroyed) {
                    // Shows the elapsed milliseconds: a start at 10000 and a reply at 10180 gives
                    // 180. This also counts queueing and response handling, not only network time.
                    resultView.setText(getString(R.string.me_net_server_ok, SystemClock.elapsedRealtime() - start));
                }
            }
        });
        HttpClient.addRequest(request);
    }
}
