/*
 * Declares the callbacks a link flow host receives: invites, starts, accepts, rejects, ends and
 * closes of a link, PK state and info, plus the shared host-in engine and a check on whether a PK
 * is running.
 */
package com.bralefen.detail.refactor.livefeature.link;

import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.push.bean.PushLianmaiBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

public interface LinkFlowListener {
    void onLianmaiInvite(PushLianmaiBean bean);

    void onLinkStart(ChatLink link);

    void onLinkAccepted(ChatLink link);

    void onLinkRejected(ChatLink link);

    void onLianmaiEnd(PushLianmaiBean bean);

    void onLinkEnd();

    void onLinkClosed(ChatLink link);

    void onPkState(ChatPk pk, boolean isNeedLink);

    void onPkInfo(LinkPkGetPkInfoBean bean);

    QHLiveCloudHostInEngine getEngine();

    boolean isPkRunning(ChatPk bean);

    /** The play view's link is ready: the link videos are placed again. */
    void onLinkReady();
}
