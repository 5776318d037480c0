/*
 * Hosts a Flutter page named "personal" and hands it the viewed uid, the signed-in user's uid and
 * token, the base request parameters and optional proxy settings. onCreate first makes sure the
 * FlutterBoost plugin can be reached, then reads the intent and caches user and preference values
 * in fields. getFlutterParams later packs those fields into the map the Flutter side reads.
 * Activity results and plugin registration are passed through to Flutter. When the intent has no
 * uid, the activity finishes before any user data is loaded.
 */
package com.bralefen.profile.ta;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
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
import com.taobao.idlefish.flutterboost.BoostFlutterView;
import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

public class FlutterPersonalActivity extends BaseFlutterActivity {

    private boolean isActivityForResult = false;
    private String uid;
    private String from;
    private AuchorBean author;
    private String myUid;
    private String token;
    private String proxyIp;
    private String proxyPort;
    private HashMap<String, String> baseParams;

    /**
     * Probes the FlutterBoost singleton. If the probe throws, the exception is logged and an
     * engine is created with the application context rather than this activity.
     */
    private void initFlutterBoost() {
        //FlutterBoostPlugin 未就绪时会抛异常，此时重新初始化
        try {
            FlutterBoostPlugin.singleton();
        } catch (Exception e) {
            LogManager.getInstance().logException("checkFlutterBoostPlugin", e);
            //创建Engine
            FlutterPluginManager.getInstance().initEngine(BaseApplication.getInstance());
        }
    }

    @Override
    public String getPageName() {
        return "personal";
    }

    /**
     * Builds the argument map from the fields onCreate filled. scoreIcon is added only when the
     * viewed uid equals the signed-in uid and the author has a non-empty score icon. The proxy
     * counts as used only if both ip and port are non-empty. Otherwise both fields are overwritten
     * with empty strings, so with ip set and port null the map gets usingProxy false, ip "" and
     * port "".
     */
    @Override
    public Map getFlutterParams() {

        HashMap hashMap = new HashMap();
        //是否onActivityResult模式
        hashMap.put("isActivityForResult", isActivityForResult);
        hashMap.put("myUid", myUid);
        hashMap.put("uid", uid);
        hashMap.put("token", token);
        hashMap.put("testEnv", HttpConstant.testEnv);
        hashMap.put("baseParams", baseParams);
        if (TextUtils.equals(myUid, uid)) {
            if (author != null && author.score_info != null && !TextUtils.isEmpty(author.score_info.icon)) {
                hashMap.put("scoreIcon", author.score_info.icon);
            }
        }
        boolean usingProxy = false;
        if (!TextUtils.isEmpty(proxyIp) && !TextUtils.isEmpty(proxyPort)) {
            usingProxy = true;
        } else {
            proxyIp = "";
            proxyPort = "";
        }
        hashMap.put("usingProxy", usingProxy);
        hashMap.put("ip", proxyIp);
        hashMap.put("port", proxyPort);
        return hashMap;
    }

    @Override
    public BoostFlutterView createFlutterView() {
        return super.createFlutterView();
    }

    @Override
    public void registerPlugins(PluginRegistry registry) {
        //安卓和Flutter消息相互通知注册
        GeneratedPluginRegistrant.registerWith(this);
    }

    /**
     * super runs first, then the same result goes to the Flutter view's plugin registry, so a
     * Flutter plugin waiting on a result receives it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //转发给Flutter插件
        getFlutterView().getPluginRegistry().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the plugin check, and an engine start if one is needed,
        // happen before the base activity's own setup.
        initFlutterBoost();
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String userid = intent.getStringExtra("uid");
                if (intent.hasExtra("from")) {
                    from = intent.getStringExtra("from");
                }

                isActivityForResult = intent.getBooleanExtra("isActivityForResult", false);
                intent.getIntExtra("flag", 0);
                // The entry event is logged before the uid check, so it is sent even when the page
                // then finishes.
                if (TextUtils.isEmpty(from)) {
                    EventAgentWrapper.onEvent(this, "enter_personal_page");
                } else {
                    EventAgentWrapper.onEvent(this, "enter_personal_page", "from", from);
                }
                // An empty uid finishes the page and returns before the user, token, base
                // parameter and proxy fields below are read, leaving them null.
                if (TextUtils.isEmpty(userid)) {
                    finish();
                    return;
                }
                this.uid = userid;
            }
            // Also reached when the intent is null, in which case uid stays null. Any exception in
            // this block is swallowed, so every field after the failing call keeps its default.
            author = UserUtils.getCurrentUser();
            myUid = UserUtilsLite.getUid();
            token = UserUtilsLite.getToken();
            baseParams = HttpUtils.getBaseParams();
            proxyIp = PreferenceManagerLite.getString("flutter_ip");
            proxyPort = PreferenceManagerLite.getString("flutter_port");
        } catch (Exception e) {

        }
    }
}
