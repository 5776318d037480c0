package com.aldano.h5sdk.utils;

import com.aldano.h5sdk.model.AldaNoUserModel;

/** The game centre's signed-in user, as its page hands it over (NJH5WebViewInterface.setUserInfo); null before. */
public class LocalUserBuffer {
    private static LocalUserBuffer instance;
    private AldaNoUserModel userInfo;

    public static synchronized LocalUserBuffer getInstance() {
        if (instance == null) {
            instance = new LocalUserBuffer();
        }
        return instance;
    }

    public AldaNoUserModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(AldaNoUserModel userInfo) {
        this.userInfo = userInfo;
    }
}
