/*
 * Wraps a lottery message. parseExtends stores the result of ChatJsonUtils.parseLotteryBean in
 * info and succeeds only when that result is not null.
 */
package com.bralefen.bean.chat;

import com.bralefen.focuslottery.bean.LotteryBean;

import org.json.JSONObject;

public class ChatLottery extends BaseChat {
    public LotteryBean info;
    
    @Override
    public boolean parseExtends(int type, JSONObject json) {
        info = ChatJsonUtils.parseLotteryBean(json);
        if (info != null) {
            return true;
        }
        return false;
    }
}
