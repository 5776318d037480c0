/*
 * Static helpers for the push layer. They build the app-info string passed to ChatroomHelper, and
 * read stored preference switches to apply chat-pull, pull-miss and message-log settings. They
 * also report whether each phone-vendor push channel is enabled and request the notification
 * permission through the Heytap push SDK. Each vendor check is true only when its preference
 * string is exactly "1".
 */
package com.bralefen.push.core;

import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.heytap.msp.push.HeytapPushManager;
import com.bralefen.comm.chatroom.ChatroomHelper;
import com.bralefen.comm.common.FeatureSwitch;
import com.bralefen.comm.common.HttpUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;

public class BralefenPushUtils {

    public static String buildAppInfo() {
        // Pipe-separated app name, version, channel, device model and process id.
        return String.format("%s|%s|%s|%s|%d",
                AppEnvLite.getAppName(),
                AppEnvLite.getVersionName(),
                AppEnvLite.getChannel(),
                AppEnvLite.getDeviceModel(),
                android.os.Process.myPid());
    }


    public static void applyChatroomLogSwitch() {
        // The preference is read on an IO worker, so the switch takes effect asynchronously.
        JobWorker.submit_IO(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {
                int logSwitch = PreferenceManagerLite.getInt("allow_save_cr_msg_log", -1);
                // Only 0 or 1 change the setting. The default -1 and any other value leave it as
                // it was.
                switch (logSwitch) {
                    case 0:
                        ChatroomHelper.setSaveMessageLog(false);
                        break;
                    case 1:
                        ChatroomHelper.setSaveMessageLog(true);
                        break;
                }
                return null;
            }
        });
    }


    /** A chat room was joined: the saved message-log switch applies to its session. */
    public static void onJoinRoomSuccess() {
        applyChatroomLogSwitch();
    }

    /**
     * 是否开启华为推送
     */
    public static boolean isHuaweiPushEnabled() {
        // Only an exact "1" enables it, and the default "0" leaves it off.
        String confValue = PreferenceManagerLite.getString("huawei_push_config", "0");
        Log.d("HuaweiInitPushAgent", String.format("getHuaweiPushConfig value: %s", confValue));
        return "1".equals(confValue);
    }

    /**
     * 是否开启oppo 推送
     */
    public static boolean isOppoPushEnabled() {
        String confValue = PreferenceManagerLite.getString("oppo_push_config_new", "0");
        return "1".equals(confValue);
    }

    /**
     * 是否开启oppo 强提醒
     */
    private static boolean isOppoInformSwitchOn() {
        String confValue = PreferenceManagerLite.getString("oppo_qudao_inform_switch", "0");
        return "1".equals(confValue);
    }

    /**
     * 是否开启vivo推送
     */
    public static boolean isVivoPushEnabled() {
        String confValue = PreferenceManagerLite.getString("vivo_push_config_new", "0");
        return "1".equals(confValue);
    }

    /**
     * 是否开启小米推送
     */
    public static boolean isXiaomiPushEnabled() {
        String confValue = PreferenceManagerLite.getString("xiaomi_push_config", "0");
        Log.d("XiaomiInitPushAgent", String.format("getXiaomiPushConfig value: %s", confValue));
        return "1".equals(confValue);
    }

    /**
     * 申请通知栏权限
     */
    public static void initOppoPush() {
        // Gated by the inform switch only, not by isOppoPushEnabled.
        if (!isOppoInformSwitchOn()) {
            return;
        }
        // The SDK is initialized before isSupportPush is queried.
        HeytapPushManager.init(AppEnvLite.getContext(), false);
        if (HeytapPushManager.isSupportPush()) {
            // The permission request is posted to the main thread.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    HeytapPushManager.requestNotificationPermission();
                }
            });
        }
    }

    /**
     * 从app config 启动设置聊天拉取开关
     */
    public static void applyChatPullSwitch(int chatPullSwitch) {
        FeatureSwitch.setChatPullSwitch(chatPullSwitch);
        // Also sets the HTTP environment, so every call to this method does that as well.
        HttpUtils.setHttpEnv(HttpConstant.HTTP_ENV);
    }

    /**
     * 设置推送消息丢包时，聊天拉取的最大数量
     */
    public static void applyPullMissMaxConfig() {
        // 0 is passed on when the preference is unset.
        int pullMissMax = PreferenceManagerLite.getInt("push_pull_miss_max_value_config", 0);
        FeatureSwitch.setPullMissMaxValue(pullMissMax);
    }

    /**
     * 写入日志，只记录 content
     */
    public static void logPushMessage(String content, String key, boolean saveToCrash) {
        LogManagerLite.getInstance().log(content);
    }
}
