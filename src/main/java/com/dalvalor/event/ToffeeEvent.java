/*
 * Static helpers that report user actions through EventAgentWrapper and post ToffeeEventBean
 * messages on the shared default event bus.
 */
package com.dalvalor.event;

import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.manager.EventBusManager;
import com.dalvalor.info.ToffeeEventBean;

import java.util.HashMap;

/**
 * @Description 用户操作一些埋点
 */
public class ToffeeEvent {
    //完成拍摄统计
    public static void reportTakeVideoFinish(int fromType) {
        // A fromType of 0 reports source "paishe"; every other value, not only 1, reports
        // "shangchuan".
        if (fromType == 0) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "dongtai_take_video_finish", "source", "paishe");
        } else {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "dongtai_take_video_finish", "source", "shangchuan");
        }
    }

    //完成编辑统计：普通编辑、手势编辑数量
    public static void reportVideoEditFinish(boolean isUsedEffect, boolean isUsedTouchEffect) {
        // Both flags go into one event as "1" or "0" strings. For example, using an effect without
        // a touch effect sends texiao=1 and shoushitexiao=0.
        HashMap<String, String> map = new HashMap<>();
        map.put("texiao", isUsedEffect ? "1" : "0");
        map.put("shoushitexiao", isUsedTouchEffect ? "1" : "0");
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "video_edit_finish_upload", map);
    }

    /** Tells the short-video screens on the event bus (type 1: the job is done, close). */
    public static void post(int type) {
        EventBusManager.getInstance().getDefaultBus().post(new ToffeeEventBean(type));
    }
}
