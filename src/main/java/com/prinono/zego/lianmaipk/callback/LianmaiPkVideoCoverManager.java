package com.prinono.zego.lianmaipk.callback;

/** All video covers of a link PK, found by the player's uid. */
public interface LianmaiPkVideoCoverManager {
    void addController(LianmaiPkVideoCoverController controller);

    void removeController(LianmaiPkVideoCoverController controller);

    /** A cover view joins the PK covers. */
    default void attachPkVideoCover(LianmaiPkVideoCoverController controller) {
        addController(controller);
    }

    LianmaiPkVideoCoverController findController(String uid);

    /** The PK count-down began: covers show for the players in the PK. */
    void startCountDown();

    /** Applies the current PK state to every cover again. */
    void refresh();

    void hideAll();

    /** Turns the audio of every cover's player back off. */
    void resetMute();
}
