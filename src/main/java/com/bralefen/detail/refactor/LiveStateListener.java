/*
 * Read-only queries about the room's current state (recording, orientation, mute, mic, audio and
 * video, PK, connection, blocking, admin rights) and the selected gift; every method takes no
 * arguments.
 */
package com.bralefen.detail.refactor;

import com.bralefen.detail.gift.model.list.GiftHalfBean;

public interface LiveStateListener {

    boolean isRecording();

    boolean isLandscape();

    boolean isMuted();

    GiftHalfBean getCurrentGift();

    boolean isTalking();

    boolean isFollowing();

    boolean isMicOn();

    boolean isRoomLocked();

    boolean isAudioOpen();

    boolean isVideoOpen();

    boolean isPkMode();

    boolean isConnected();

    boolean isAnchorOnline();

    boolean isBlocked();

    boolean isValid();

    boolean isAdmin();
}
