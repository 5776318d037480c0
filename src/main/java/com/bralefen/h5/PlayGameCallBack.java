package com.bralefen.h5;

import org.json.JSONObject;

/**
 * Bridge between the page and a hosted game's state, results and script calls.
 */
public interface PlayGameCallBack {
    JSONObject getGameState();
    void onGameResult(String var, boolean islive, String info);
    void sendToGame(JSONObject data);
    void callGameScript(final String function, final String parm1, final String parm2);
}
