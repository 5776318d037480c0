package com.bralefen.detail.refactor.livefeature.profile;

/**
 * What the profile card of a live room asks of the room.
 */
public interface ProfileListener {

    /** "@" the user: payload is the mention to put into the input. */
    void onMention(String payload);

    /** A manager closed the live. */
    void onCloseLive(String liveId);

    /** Open the guard panel of the live. */
    void onGuardAction(String liveId);

    void onProfileClosed();

    /** An action on the card that leads to the user's own live or page. */
    void onProfileAction(String uid, String liveId);
}
