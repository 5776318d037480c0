package com.bralefen.detail.refactor.livefeature.link;

import android.content.Context;

import com.bralefen.bean.AuchorBean;
import com.bralefen.video_render.widget.LiveWidgetListener;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;

/**
 * Callbacks through which the link watch wrapper reads room and link state from its host and
 * pushes RTC events and audio/camera toggles back to it.
 */
public interface LinkWatchWrapperListener {
    AuchorBean getAuchorBean();

    // Not getUserId: Context has a hidden int getUserId() that the android-all compile classpath shows.
    String getWatcherUid();

    String getLinkId();

    String getChatRoomId();

    Context getContext();

    boolean isSpeaking();

    boolean isCameraOn();

    boolean isLinkReady();

    boolean isLinkVisible();

    boolean isLinkActive();

    String getChannel();

    /** The stream number of the room's main video. */
    String getSn();

    boolean isLandscape();

    String getUsign();

    /** The room (live) id being watched. */
    String getLiveId();

    String getAnchorUid();

    /** True while the watch page is in the background. */
    boolean isPaused();

    /** Whether the room's stream is a landscape one. */
    boolean isLandStream();

    /** Whether this user is in a multi-link room (then the single link stays off). */
    boolean isMultiLinking();

    /** The link push carries the room's new sync key and version. */
    void updateSync(String liveId, String sync, long version);

    void showLinkLoading(boolean show);

    boolean isMuted();

    boolean isFinishing();

    boolean isHostLinking();

    /** The link video views were shown (true) or hidden (false). */
    void setLinkViewShown(boolean show);

    void setMicMuted(boolean mute);

    void setSpeakerEnabled(boolean enable);

    void setCameraEnabled(boolean enable);

    void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats stats);

    void onLinkMessage(String action, String message);

    /**
     * joinChannelTime is passed through untouched; this interface sets no unit or origin for it.
     */
    void onLinkJoined(String linkId, String userId, long joinChannelTime);

    void onLinkDisconnected();

    void onLinkRequestCancel();

    void resetLinkState();

    void setLinkPaused(boolean paused);

    void onLinkConnected();

    void hideLinkView();

    LiveWidgetListener getLiveWidgetListener();

    String getHostUid();

    boolean isPkRunning();

    void setLinkEnabled(boolean enable);

    /** The local camera preview for the link starts (true) or stops (false). */
    void setLinkPreviewing(boolean previewing);

    /** The anchor's stream changed to sn/usign (mixed or single stream). */
    void switchStream(String sn, String usign);

    /** The link channel was joined or left; linking state is read again. */
    void onLinkChannelChanged();

    void onLinkChannelLeft(QHLiveCloudEngineEventHandler.RtcStats stats);

    /** This room never switches to the compat (combined stream) mode. */
    boolean isCompatExempt();

    /** Compat announcements from sync are ignored for now. */
    boolean isCompatIgnored();

    /** Whether the room plays the link as one combined stream (is_link_sn "Y"). */
    void setLinkSn(boolean linkSn);

    /** The PK status from sync changed (status 3 or new_status 5). */
    void onPkStatusChanged();

    /** This viewer publishes their own stream (true) or stopped (false). */
    void setPublishing(boolean publishing);

    /** The own link was stopped and the channel is being left. */
    void onLinkExited();

    boolean isHardDecoding();

    void setLinking(boolean linking);
}
