/*
 * Maps the whole chat-message JSON onto a RenqiRedPacketInfo and derives its remaining time from
 * two of its timestamps.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.RenqiRedPacketInfo;

import org.json.JSONObject;

public class ChatRenqiRedPacket extends BaseChat {
    public RenqiRedPacketInfo renqiRedPacketInfo;

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                renqiRedPacketInfo = JSONUtils.fromJson(RenqiRedPacketInfo.class, jsonObject.toString());
                // leftTime is endTimestamp minus nowTimestamp, so 1000 and 400 give 600, in
                // whatever unit the timestamps use. A null result from JSONUtils would throw here,
                // and the method would return false.
                renqiRedPacketInfo.leftTime = renqiRedPacketInfo.endTimestamp - renqiRedPacketInfo.nowTimestamp;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
