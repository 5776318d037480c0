/*
 * Supplies AppLogic with the account, storage path and device data it queries. LongLinkManager
 * creates one instance, sets marsConfigPath during doInit and fills marsAccount at login; the
 * getters return those live fields, so later changes show up on the next query.
 */
package com.qihoo.qchat.net.longlink;

import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;

public class MarsAppCallback implements AppLogic.ICallBack, SdtLogic.ICallBack {

    public AppLogic.AccountInfo marsAccount;
    public String marsConfigPath;

    public MarsAppCallback() {
        marsAccount = new AppLogic.AccountInfo();
    }

    @Override
    public AppLogic.AccountInfo getAccountInfo() {
        return marsAccount;
    }

    @Override
    public String getAppFilePath() {
        return marsConfigPath;
    }

    @Override
    public AppLogic.DeviceInfo getDeviceType() {
        // Device info is blank and the client version 0 on every call.
        return new AppLogic.DeviceInfo("", "");
    }

    @Override
    public int getClientVersion() {
        return 0;
    }

    @Override
    public void reportSignalDetectResults(String results) {

    }
}
