/*
 * Central helper shared by the SDK's pages through one lazily created instance. It caches the
 * user-info string in memory, backed by shared preferences. It starts the game and third-party
 * activities with a URL extra. It announces page and payment actions by posting NJEventMessage
 * objects on one LiveEventBus channel. The posting methods only send, so whatever observes that
 * key decides the reaction, and event names must match on both sides.
 */
package com.aldano.h5sdk.view.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.aldano.h5sdk.NJH5GameCenterSDK;
import com.aldano.h5sdk.model.NJEventMessage;
import com.aldano.h5sdk.utils.LogUtil;
import com.aldano.h5sdk.utils.AldaNoSharedPUtils;
import com.aldano.h5sdk.view.activity.NJH5GameActivity;
import com.aldano.h5sdk.view.activity.NJH5ThirdActivity;

public class NJGameCenterController {

    /**
     * Created on the first getInstance call and then reused, so every caller sees the same
     * userInfo.
     */
    public static NJGameCenterController instance;

    public static final String NJ_USERINFO = "nj_userinfo";

    /**
     * The one bus channel for every event this class posts; observers must subscribe to this exact
     * key.
     */
    public static final String  LiveEventBusKey = "njGame_eventBusKey";

    /**
     * In-memory copy of the stored user info; empty means it has not been loaded yet or was never
     * set.
     */
    public String userInfo = "";


    public static NJGameCenterController getInstance(){
        if(instance == null){
            instance = new NJGameCenterController();
        }
        return instance;
    }

    public String getUserInfo(){
        // While the cache is empty, each call reads the preference again, so if nothing was ever
        // stored, every call goes to storage and returns the empty default.
        if(TextUtils.isEmpty(userInfo)){
            LogUtil.i("getUserInfo  ----  为空");
            userInfo = AldaNoSharedPUtils.getString(NJH5GameCenterSDK.getInstance().getChildContext(),NJ_USERINFO,"");
            LogUtil.i("getUserInfo  ----  userInfo = " + userInfo);
        }
        return userInfo;
    }

    public void setUserInfo(String userStr){
        LogUtil.i("setUserInfo  ----  userStr：" + userStr);
        // The cache is set before the write, so a later getUserInfo returns the new value without
        // reading storage.
        userInfo = userStr;
        AldaNoSharedPUtils.putString(NJH5GameCenterSDK.getInstance().getChildContext(),NJ_USERINFO,userInfo);
    }
    
    public void gamePageClosed(){
        LogUtil.i("NJGameCenterController  gamePageClosed   --------------   ");
        //退出游戏，关闭当前页面
        LiveEventBus
                .get(LiveEventBusKey)
                .post(new NJEventMessage("closepage_game_event", "")
                );
    }
    
    //打开充值页面
    public void showPayView(String url){
        LogUtil.i("NJGameCenterController  showPayView   --------------   ");
        LiveEventBus
                .get(LiveEventBusKey)
                .post(new NJEventMessage("openpage_pay_event", url)
                );
    }
    
    //游戏支付操作
    public void gotoPay(String message){

        LogUtil.i("NJGameCenterController  gotoPay   --------------   ");
        LiveEventBus
                .get(LiveEventBusKey)
                .post(new NJEventMessage("openview_pay_event", message)
                );
    }
    
    
    //打开第三方页面
    public void openThirdPage(Context context,String url){
        Intent intent = new Intent();
        intent.setClass(context, NJH5ThirdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("pageUrl", url);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK lets this launch work from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 进入游戏
     * @param context
     */
    public void enterGame(Context context,String gameUrl){
        //打开游戏页面
        Intent intent = new Intent();
        intent.setClass(context, NJH5GameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("gameUrl", gameUrl);
        intent.putExtras(bundle);
        // Same launch pattern as openThirdPage, but the URL goes to the game activity under the
        // gameUrl key.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //初始化结果
    public void initResult(){
        LogUtil.i("NJGameCenterController  initResult   --------------   ");
        // Here the message's second field carries a fixed result code string rather than a URL or
        // payload.
        LiveEventBus
                .get(LiveEventBusKey)
                .post(new NJEventMessage("njgamesdk_init", "200")
                );
    }
    

}
