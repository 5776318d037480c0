/*
 * Reads the stored string preference for the group voice real-name verification switch and treats
 * the switch as on only when the value is exactly "1".
 */
package com.qihoo.qchatkit.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.LivingLog;

public class PreferenceManagerGroup {

    /**
     * 获取 实名认证 开关值
     */
    public static boolean isOpenRealNameVerWatchSwitch(){
        String group = "groupchat_voice_realAuthentication";
        String val = PreferenceManagerLite.getString(group);
        LivingLog.logDebug("qchatvoice", "实名认证 开关" + " val====" + val);
        // TextUtils.equals accepts null, so a null lookup result gives false, as does any other
        // text such as "true" or "0".
        return TextUtils.equals(val,"1");
    }
}
