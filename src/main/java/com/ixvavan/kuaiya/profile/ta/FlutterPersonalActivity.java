/*
 * Shows a personal profile page rendered by Flutter, using the FlutterBoost-based base activity.
 * onCreate makes sure the FlutterBoost plugin exists before the base activity is created, then
 * reads the target uid from the intent and finishes if it is missing. It logs an entry event and
 * stores the current user, token, base HTTP parameters and optional proxy settings in fields.
 * getFlutterParams turns those fields into the map sent to the Flutter page named "personal", so
 * it only sees values that onCreate stored. Activity results are passed on to the Flutter plugin
 * registry.
 */
package com.ixvavan.kuaiya.profile.ta;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseFlutterActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ScoreInfo;
import com.bralefen.flutter.manager.FlutterPluginManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.base.BaseApplication;
import com.taobao.idlefish.flutterboost.BoostFlutterView;
import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

public class FlutterPersonalActivity extends BaseFlutterActivity {

    /**
     * Read from the "isActivityForResult" intent extra and sent to Flutter unchanged; false when
     * the extra is absent.
     */
    private boolean activityForResult = false;

    private String myUid;
    private String targetUid;
    private String token;
    private HashMap<String, String> baseParams;
    private AuchorBean author;
    private String from;

    /**
     * Loaded from the "flutter_ip" and "flutter_port" preferences; getFlutterParams reports a
     * proxy only when both are non-empty.
     */
    private String proxyIp;
    private String proxyPort;

    /**
     * A throw from FlutterBoostPlugin.singleton() is treated as "not initialised yet": the
     * exception is logged and the plugin manager is initialised with the application instance.
     */
    private void initFlutterBoost() {
        try {
            FlutterBoostPlugin.singleton();
        } catch (Exception ex) {
            LogManager.getInstance().logException("checkFlutterBoostPlugin", ex);
            FlutterPluginManager.getInstance().init(BaseApplication.getInstance());
        }
    }

    @Override
    public String getPageName() {
        return "personal";
    }

    @Override
    public Map getFlutterParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("isActivityForResult", activityForResult);
        params.put("myUid", myUid);
        params.put("uid", targetUid);
        params.put("token", token);
        params.put("testEnv", HttpConstant.isTestEnv);
        params.put("baseParams", baseParams);
        // The score icon is added only when viewing your own profile and the stored user bean has
        // a non-empty score icon; note that TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(myUid, targetUid)) {
            AuchorBean author = this.author;
            if (author != null) {
                ScoreInfo scoreInfo = author.score_info;
                if (scoreInfo != null && !TextUtils.isEmpty(scoreInfo.icon)) {
                    params.put("scoreIcon", this.author.score_info.icon);
                }
            }
        }
        // Both proxy values must be non-empty to set usingProxy; otherwise both are reset to "" so
        // Flutter gets empty strings instead of nulls, e.g. an ip with an empty port gives
        // usingProxy false, ip "" and port "".
        boolean usingProxy = false;
        if (!TextUtils.isEmpty(proxyIp) && !TextUtils.isEmpty(proxyPort)) {
            usingProxy = true;
        } else {
            proxyIp = "";
            proxyPort = "";
        }
        params.put("usingProxy", usingProxy);
        params.put("ip", proxyIp);
        params.put("port", proxyPort);
        return params;
    }

    @Override
    public BoostFlutterView createFlutterView() {
        return super.createFlutterView();
    }

    @Override
    public void registerPlugins(PluginRegistry pluginRegistry) {
        GeneratedPluginRegistrant.registerWith(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to the Flutter plugin registry, so results for activities
        // started from Flutter plugins reach those plugins.
        getFlutterView().getPluginRegistry().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the FlutterBoost plugin is available while the base
        // activity is being created.
        initFlutterBoost();
        super.onCreate(savedInstanceState);
        try {
            if (getIntent() != null) {
                String uid = getIntent().getStringExtra("uid");
                if (getIntent().hasExtra("from")) {
                    from = getIntent().getStringExtra("from");
                }
                activityForResult = getIntent().getBooleanExtra("isActivityForResult", false);
                getIntent().getIntExtra("flag", 0);
                // The entry event carries a "from" attribute only when the intent supplied a
                // non-empty source.
                if (TextUtils.isEmpty(from)) {
                    EventAgentWrapper.onEvent(this, "enter_personal_page");
                } else {
                    EventAgentWrapper.onEvent(this, "enter_personal_page", "from", from);
                }

                // An empty or missing uid closes the page at once and returns, skipping the user,
                // token and proxy loading below.
                if (!TextUtils.isEmpty(uid)) {
                    targetUid = uid;
                } else {
                    finish();
                    return;
                }
            }

            // Any exception here is swallowed, so some fields can stay null and are then sent to
            // Flutter as null values.
            author = UserUtils.getUserBean();
            myUid = UserUtilsLite.getUserId();
            token = UserUtilsLite.getToken();
            baseParams = HttpUtils.getBaseParams();
            proxyIp = PreferenceManagerLite.getString("flutter_ip");
            proxyPort = PreferenceManagerLite.getString("flutter_port");
        } catch (Exception e) {
            // ignored
        }
    }
}
