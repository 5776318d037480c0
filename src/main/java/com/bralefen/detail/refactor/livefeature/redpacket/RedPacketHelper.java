/*
 * Maps a Renqi packet's status to display text: its left-time string for 1, a grab hint chosen by
 * isGrabbing for 2, a details label for 20, and empty text otherwise or for null.
 */
package com.bralefen.detail.refactor.livefeature.redpacket;

import com.bralefen.bean.RenqiRedPacketInfo;

public class RedPacketHelper {

    /**
     * 根据状态获取红包状态描述文本
     */
    public static String getStatusText(RenqiRedPacketInfo info, boolean isGrabbing) {
        if (info == null) return "";
        if (info.status == 1) {//倒计时
            return info.getLeftTimeStr();
        } else if (info.status == 2) {//可开启
            return isGrabbing ? "开抢中" : "点红包雨可抢";
        } else if (info.status == 20) {//结果
            return "查看详情";
        }
        return "";
    }


}
