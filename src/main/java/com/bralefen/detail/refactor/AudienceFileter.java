/*
 * Static checks on a chat audience set and a live mode; the audience check returns early on null.
 */
package com.bralefen.detail.refactor;

import com.bralefen.bean.chat.ChatAudiences;
import com.prinono.zego.LiveMode;

public class AudienceFileter {

    public static void checkAudiences(ChatAudiences audiences) {
        if(audiences == null) return;
        if(audiences.audiences != null) {
        }
    }
    /**
     * liveMode must not be null: its isGame flag is read with no null check first.
     */
    public static void checkLiveMode(LiveMode liveMode) {
        if(!liveMode.isGame){
            if(!liveMode.isSpecial){
            }
        }
    }
}
