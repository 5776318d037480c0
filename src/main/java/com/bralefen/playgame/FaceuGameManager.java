// Stand-in for the face game runtime: FaceU games run inside the camera effect engine, which is not in this build, so no game starts.
package com.bralefen.playgame;

import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.live.game.FaceUGameData;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a face-controlled game (FaceU game) of a live room between its H5 page (PlayGameCallBack:
 * the page asks the state, starts games and hears results) and the camera effect engine that
 * plays it on the anchor's face, telling the room through IFaceUGameListener. The engine's game
 * runtime is not part of this build: a start from the page is answered with a stopped game
 * (onGameStop), the state says no game runs, and frames carry no game progress.
 */
public class FaceuGameManager implements PlayGameCallBack {

    /** What the room hears of the game; each room implements the calls it needs. */
    public interface IFaceUGameListener {
        boolean isFinishing();

        default boolean isActivityInvalid() {
            return isFinishing();
        }

        default void onGameMessage(JSONObject data) {
        }

        default void onGameData(FaceUGameData data) {
        }

        default void onGameProgress(FaceUGameData data) {
        }

        default void onGameReady() {
        }

        default void onGameEnter() {
        }

        default void onGameStop() {
        }

        default void onGameOverPanelClosed() {
        }

        default void onGameResult(JSONObject result) {
        }

        default boolean isMirrorIgnored() {
            return false;
        }
    }

    private TargetScreenSurface target;
    private LiveCameraEffectWidget effectWidget;
    private SeiManager seiManager;
    private IFaceUGameListener listener;

    public void init(TargetScreenSurface target, LiveCameraEffectWidget effectWidget) {
        bindTarget(target, effectWidget);
    }

    /** The surface and effect widget a game would draw on (after the camera was set up again). */
    public void bindTarget(TargetScreenSurface target, LiveCameraEffectWidget effectWidget) {
        this.target = target;
        this.effectWidget = effectWidget;
    }

    public void setSeiManager(SeiManager seiManager) {
        this.seiManager = seiManager;
    }

    public void setGameListener(IFaceUGameListener listener) {
        this.listener = listener;
    }

    /** Puts a running game back on the bound target; none runs here. */
    public void refreshGame() {
    }

    /** Loads the running game's effect again; none runs here. */
    public void reloadEffect() {
    }

    /** A camera frame was drawn; a running game would read the face from it. */
    public void onFrameUpdate() {
    }

    /** The room's video shows its first frame; a viewer's game panel would be readied. */
    public void onFirstFrame() {
    }

    public void release() {
        listener = null;
        target = null;
        effectWidget = null;
        seiManager = null;
    }

    @Override
    public JSONObject getGameState() {
        JSONObject state = new JSONObject();
        try {
            state.put("playing", false);
        } catch (JSONException ignored) {
        }
        return state;
    }

    /** The page's answer to an action goes to the room as a result {action, success, msg}. */
    @Override
    public void onGameAction(String action, boolean success, String msg) {
        if (listener == null || listener.isFinishing()) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("action", action);
            result.put("success", success);
            result.put("msg", msg);
        } catch (JSONException ignored) {
        }
        listener.onGameResult(result);
    }

    /** No game runs to draw into. */
    @Override
    public void drawImage(JSONObject params) {
    }

    /** No stream is pushed for a game here, so the page hears that the size is not known. */
    @Override
    public JSONObject getPushStreamInfo() {
        return null;
    }

    /** A command from the game page; a start cannot be run, so the room hears the game stopped. */
    @Override
    public void sendToGame(JSONObject data) {
        if (listener != null && !listener.isFinishing()) {
            listener.onGameStop();
        }
    }

    @Override
    public void callGameScript(String function, String parm1, String parm2) {
    }
}
