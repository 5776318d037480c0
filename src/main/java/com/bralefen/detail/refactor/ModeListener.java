package com.bralefen.detail.refactor;

/**
 * Told by a room mode that the user switched the room's mode (the game room's mode button):
 * isGame says whether the room is to be shown as a game room.
 */
public interface ModeListener {
    void onModeChanged(boolean isGame);
}
