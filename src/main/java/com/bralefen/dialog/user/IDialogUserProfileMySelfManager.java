package com.bralefen.dialog.user;

/**
 * The profile card of the signed-in user (opened on oneself in a room): shown, refreshed and
 * closed by the room's profile card manager.
 */
public interface IDialogUserProfileMySelfManager {

    void setProfileMode(int profileMode);

    void setVirtualClickListener(DialogUserProfileManager.ClickVirtualListener listener);

    void setRoomId(String roomId);

    /** The room's host, when the card is opened in a live room. */
    void setHostUid(String hostUid);

    /** The signed-in user is the host of the room the card is opened in. */
    void setSelfAsHost(boolean selfAsHost);

    void setPlayTid(String playTid);

    void setChatVisible(boolean visible);

    /** flush reloads the user; showAnim plays the card's entry animation. */
    void show(boolean flush, boolean showAnim);

    boolean isShowing();

    void dismiss();
}
