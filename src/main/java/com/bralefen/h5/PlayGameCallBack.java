package com.bralefen.h5;

import org.json.JSONObject;

/**
 * Bridge between the page and a hosted game's state, results and script calls.
 */
public interface PlayGameCallBack {
    JSONObject getGameState();
    /** The page's answer to a game action ("open", "clear", ...): whether it worked and why not. */
    void onGameAction(String action, boolean success, String msg);
    void sendToGame(JSONObject data);
    void callGameScript(final String function, final String parm1, final String parm2);
    /** The page hands an image (its parameters) to draw into the game. */
    void drawImage(JSONObject params);
    /** The pushed stream's size for the page; null while it is not known. */
    JSONObject getPushStreamInfo();
}
