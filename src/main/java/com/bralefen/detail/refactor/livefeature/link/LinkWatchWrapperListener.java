package com.bralefen.detail.refactor.livefeature.link;

import android.content.Context;

import com.bralefen.bean.AuchorBean;
import com.bralefen.video_render.widget.LiveWidgetListener;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;

/**
 * Callbacks through which the link watch wrapper reads room and link state from its host and
 * pushes RTC events and link/publish state changes back to it.
 */
public interface LinkWatchWrapperListener {
    AuchorBean getAuchorBean();

    String getSn();

    String getLiveId();

    String getUsign();

    Context getContext();

    boolean isLandscape();

    boolean isCompatExempt();

    boolean isCompatIgnored();

    boolean isLinkActive();

    boolean isHardDecoding();

    String getChannel();

    boolean isLandStream();

    boolean isFinishing();

    boolean isMultiLinking();

    void setLinkViewShown(boolean show);

    void setLinkSn(boolean linkSn);

    void showLinkLoading(boolean show);

    void setPublishing(boolean publishing);

    void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats stats);

    void switchStream(String sn, String usign);

    /**
     * version is passed through untouched; this interface sets no unit or origin for it.
     */
    void updateSync(String liveId, String sync, long version);

    void onLinkDisconnected();

    void onLinkChannelChanged();

    void onLinkExited();

    void setLinkPreviewing(boolean previewing);

    void onPkStatusChanged();

    void hideLinkView();

    LiveWidgetListener getLiveWidgetListener();

    String getHostUid();

    boolean isPaused();

    void setLinking(boolean linking);
}
