/*
 * Base class for the handlers behind the web page's JavaScript bridge: most methods are empty
 * defaults for subclasses to override, while getLoginInfo, joinQQGroup and openServiceQQ have
 * bodies. getLoginInfo copies third-party login fields from the controller's user-info JSON into
 * the shared device-info object and serializes that object. The two QQ helpers start an activity
 * or show a toast through the child context kept by NJH5GameCenterSDK, so serviceInit must have
 * run first.
 */
package com.aldano.h5sdk;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldano.h5sdk.utils.LogUtil;
import com.aldano.h5sdk.utils.AldaNoDeviceInfoHelper;
import com.aldano.h5sdk.utils.QQUtil;
import com.aldano.h5sdk.view.controller.NJGameCenterController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web开放接口
 */
public abstract class NJH5WebViewCallBack {

    /**
     * 从用户信息中取出三方登录参数（thirdType、thirdUid、thirdToken、sign），
     * 写入设备信息后以json返回
     */
    public String getLoginInfo() {

        // Empty or null user info clears all four fields, so values from an earlier user do not
        // stay in the shared device info.
        if (TextUtils.isEmpty(NJGameCenterController.getInstance().getUserInfo())) {
            AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setThirdType("");
            AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setThirdUid("");
            AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setThirdToken("");
            AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setSign("");
        } else {
            try {
                // Each missing key falls back to "": for {"thirdUid":"42"}, uid becomes 42 and
                // type, token and sign become "".
                JSONObject jsonObject = new JSONObject(NJGameCenterController.getInstance().getUserInfo());
                String type = jsonObject.optString("thirdType","");
                String uid = jsonObject.optString("thirdUid","");
                String token = jsonObject.optString("thirdToken","");
                String sign = jsonObject.optString("sign","");

                AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setThirdType(type);
                AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setThirdUid(uid);
                AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setThirdToken(token);
                AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setSign(sign);
            } catch (JSONException e) {
                // Malformed JSON clears the same four fields as the empty case instead of passing
                // the error on.
                e.printStackTrace();

                AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setThirdType("");
                AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setThirdUid("");
                AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setThirdToken("");
                AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().setSign("");

            }
        }

        LogUtil.i("NJH5WebViewCallBack " +AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().toString() );



        // Serializes the whole shared device-info object, with the four third-party fields just
        // set, using a new Gson each call.
        return new Gson().toJson(AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo());
    }

    /**
     * These empty defaults do nothing unless a subclass overrides them; NJH5WebViewInterface
     * forwards the matching JavaScript calls here.
     */
    public void goLogin() {
    }

    public void escLogin() {
    }

    public void showPayView(String version, String orderNo) {
    }

    public void closePayView() {}


    public void gotoPay(String orderNo, String paymentType, String extra) {
    }

    public void baiduPay(String orderNo) {
    }


    public void enterLiveRoom(int roomType, String rid, String anchorName) {
    }

    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // key is appended as is after the already encoded k= parameter.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // NEW_TASK is needed because the child context is not an Activity, and Android requires
        // this flag to start an activity from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            NJH5GameCenterSDK.getInstance().getChildContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void openServiceQQ(String qqNumber) {
        // An empty or null number does nothing, not even the toast.
        if (TextUtils.isEmpty(qqNumber)) {
            return;
        }

        // The toast shows only when neither package is installed; if either one is present, the
        // chat is opened.
        if (!QQUtil.installedApp(
                NJH5GameCenterSDK.getInstance().getChildContext(), "com.tencent.mobileqq")
                && !QQUtil.installedApp(
                NJH5GameCenterSDK.getInstance().getChildContext(), "com.tencent.tim")) {
            Toast.makeText(NJH5GameCenterSDK.getInstance().getChildContext(),"请确认qq是否安装",Toast.LENGTH_SHORT).show();
        } else {
            QQUtil.openPersonalQQ(NJH5GameCenterSDK.getInstance().getChildContext(), qqNumber);
        }
    }
    public void closePage() {
    }


    public void setViewTitle(boolean showTitle, String title, int height) {
    }

    public void cleanThirdLoginData(){}
    public void openGame(String url){}

    //打开新页面
    public void openPage(String url){}

    //横竖屏切换
    public void screenType(String type){}

    //直接页面跳转
    public void jumpWebClient(String url){}

    //第三方授权登录
    public void thirdPartyLogin( String thirdType){}
}
