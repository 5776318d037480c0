/*
 * Object exposed to page JavaScript: each @JavascriptInterface method logs the call and forwards
 * it, with the same arguments, to the NJH5WebViewCallBack given at construction. setUserInfo is
 * the exception: it parses JSON into AldaNoUserModel and stores it in LocalUserBuffer without
 * involving the callback. getLoginInfo adds one rule: an empty result starts a login.
 * closePayView, getLoginInfo, showPayView, gotoPay, baiduPay, enterLiveRoom and setViewTitle call
 * the callback without a null check, so the callback passed in must be non-null.
 */
package com.aldano.h5sdk;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.aldano.h5sdk.model.AldaNoUserModel;
import com.aldano.h5sdk.utils.LocalUserBuffer;
import com.aldano.h5sdk.utils.LogUtil;

/**
 * web开放接口
 */
public class NJH5WebViewInterface {

    private NJH5WebViewCallBack webViewcallBack;

    public NJH5WebViewInterface(NJH5WebViewCallBack webViewcallBack) {
        this.webViewcallBack = webViewcallBack;
    }


    /**
     * 发起登录请求
     */
    @JavascriptInterface
    public void goLogin() {
        LogUtil.i("JS调用   goLogin()---");
        if (webViewcallBack != null) {
            webViewcallBack.goLogin();
        }
    }

    /**
     * 清空用户登录状态
     */
    @JavascriptInterface
    public void escLogin() {
        LogUtil.i("JS调用   escLogin()---");
        if (webViewcallBack != null) {
            webViewcallBack.escLogin();
        }
    }

    /**
     * Forwards the number unchanged; the base callback ignores an empty one.
     */
    @JavascriptInterface
    public void openServiceQQ(String qqNumber) {
        LogUtil.i("JS调用   joinQqGroup()---");
        if (webViewcallBack != null) {
            webViewcallBack.openServiceQQ(qqNumber);
        }
    }

    /**
     * The boolean from joinQQGroup is dropped, so the page gets no success value.
     */
    @JavascriptInterface
    public void joinQqGroup(String key) {
        LogUtil.i("JS调用   joinQqGroup()---");
        if (webViewcallBack != null) {
            webViewcallBack.joinQQGroup(key);
        }
    }


    @JavascriptInterface
    public void closePayView() {
        LogUtil.i("JS调用   closePayView()");
        webViewcallBack.closePayView();
    }


    @JavascriptInterface
    public String getLoginInfo() {
        LogUtil.i("JS调用   getLoginInfo()");
        //用户信息为空时发起登录
        if (TextUtils.isEmpty(webViewcallBack.getLoginInfo())) {
            // An empty result starts a login and gives the page "" right away; the login outcome
            // is not returned here.
            webViewcallBack.goLogin();
            return "";
        } else {
            return webViewcallBack.getLoginInfo();
        }
    }


    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void closePage() {
        LogUtil.i("JS调用   closePage()---");
        if (webViewcallBack != null){
            webViewcallBack.closePage();
        }
    }

    /**
     * 活动页调起支付
     * v 版本
     * order_no 订单号
     */
    @JavascriptInterface
    public void showPayView(String v, String order_no) {
        LogUtil.i("JS调用  showPayView()  v：" + v + " order_no：" + order_no);
        // v and order_no arrive in the callback as version and orderNo.
        webViewcallBack.showPayView(v, order_no);
    }

    /**
     * 活动页调起支付
     * order_no 订单号
     * payment_type 支付类型
     */
    @JavascriptInterface
    public void gotoPay(String order_no, String payment_type, String v) {
        LogUtil.i("JS调用  gotoPay()  order_no:" + order_no + "  payment_type：" + payment_type);
        // Page order is (order_no, payment_type, v), so v arrives in the callback's third
        // parameter, named extra.
        webViewcallBack.gotoPay(order_no, payment_type,v);
    }


    /**
     * 百度支付
     */
    @JavascriptInterface
    public void baiduPay(String orderNo) {
        LogUtil.i("JS调用  baiduPay()  orderId:" + orderNo);
        webViewcallBack.baiduPay(orderNo);
    }


    /**
     * 用户信息回传
     */
    @JavascriptInterface
    public void setUserInfo(String userStr) {

        LogUtil.i("JS调用   setUserInfo()  userStr = " + userStr);
        // A null or empty string is skipped and leaves the stored user unchanged; malformed JSON
        // makes Gson throw JsonSyntaxException out of this method.
        if (!TextUtils.isEmpty(userStr)) {
            AldaNoUserModel model = new Gson().fromJson(userStr, AldaNoUserModel.class);
            LocalUserBuffer.getInstance().setUserInfo(model);
        }
    }


    /**
     * 直播间跳转接口
     */
    @JavascriptInterface
    public void enterLiveRoom(int roomType, String rid, String anchorName) {
        LogUtil.i("JS调用  enterLiveRoom()  roomType：" + roomType + " rid：" + rid + " anchorName：" + anchorName);
        webViewcallBack.enterLiveRoom(roomType, rid, anchorName);
    }


    /**
     * 显示H5的标题
     * isShow true 或flase 界面的title跟随变量变
     * title  title的名字
     * style  标题样式
     */
    @JavascriptInterface
    public void setViewTitle(boolean isShow, String title, int style) {
        LogUtil.i("JS调用   setViewTitle()  isShow = " + isShow + " title = " + title + " style = " + style);
        // The third argument, named style here, arrives in the callback's parameter named height.
        webViewcallBack.setViewTitle(isShow, title,style);
    }


    @JavascriptInterface
    public void cleanThirdLoginData() {
        LogUtil.i("JS调用   cleanThirdLoginData()---");
        if (webViewcallBack != null){
            webViewcallBack.cleanThirdLoginData();
        }
    }

    /**
     * This method and the ones below forward only when a callback is set, and pass url or type
     * through unchanged.
     */
    @JavascriptInterface
    public void openGame(String url) {
        LogUtil.i("JS调用   openGame()---url="+url);
        if (webViewcallBack != null){
            webViewcallBack.openGame(url);
        }
    }

    @JavascriptInterface
    public void openPage(String url) {
        LogUtil.i("JS调用   openPage()---url="+url);
        if (webViewcallBack != null){
            webViewcallBack.openPage(url);
        }
    }

    @JavascriptInterface
    public void screenType(String type) {
        LogUtil.i("JS调用   screenType()---type="+type);
        if (webViewcallBack != null){
            webViewcallBack.screenType(type);
        }
    }


    @JavascriptInterface
    public void jumpWebClient(String url) {
        LogUtil.i("JS调用   jumpWebClient()---");
        if (webViewcallBack != null){
            webViewcallBack.jumpWebClient(url);
        }
    }

    /**
     * thirdType is forwarded as is; the base callback does nothing with it.
     */
    @JavascriptInterface
    public void thirdPartyLogin( String thirdType) {
        LogUtil.i("JS调用   thirdPartyLogin()---");
        if (webViewcallBack != null) {
            webViewcallBack.thirdPartyLogin(thirdType);
        }

    }
}
