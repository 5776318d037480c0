package com.bralefen.live;

import com.bralefen.bean.WallData;
import com.bralefen.bean.chat.PushLiveForbiddenExtBean;

/**
 * What the server tells the prepare screen before a live: the channels, the host's cover wall and,
 * when the host is banned from going live, the ban.
 */
public class LiveDataInfo {

    public LiveChannelInfo liveTagInfo;
    public WallData liveCoverInfo;
    public PushLiveForbiddenExtBean liveForbiddenInfo;
}
