package com.aldano.h5sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * 游戏盒初始化监听回调
 */
public abstract class INJH5GameCenterCallBack {

    //初始化的回调
    public abstract void onInitResult(int code,String  msg);


    //通知游戏登录
    public abstract String startLogin();

    /**
     *获取三方用户信息
     */
    public abstract String getLoginInfo();

    //退出登录
    public abstract void logout();


    //开启支付页面
    public abstract void showPayView(String extraData);

    //调起支付
    public abstract void gotoPay(String extraData);

    //进入直播间
    public void enterLiveRoom(int roomType, String rid, String anchorName) {
    }

    //激活三方登录模块的
    public void thirdPartyLogin(Activity mActivity, String thirdType) {
    }

    //清空三方登录模块的
    public void cleanThirdLoginData(){

    }

    //三方登录模块的 需要在当前activity写
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

}
