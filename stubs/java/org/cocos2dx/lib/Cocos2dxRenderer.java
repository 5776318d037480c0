// Stand-in for the cocos2d engine's renderer (the cocos2d engine is native and not in this build):
// it keeps the engine size, the listener and the game script that runs; a run tells the listener
// the games are started (status 3), a stop clears the script. No game logic runs and nothing is
// drawn; touches and keys go nowhere, and no common call reaches a game.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    private int mWidth;
    private int mHeight;
    private boolean mResumed;
    private String mStartupScript;
    private MTCocos2dxRenderListener mListener;

    /** No engine takes a common call here: -21, as for games that are not running. */
    public static int callNativeCommonProc(String params, int flags) {
        return -21;
    }

    public void handleInit(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setCocos2dxRenderListerner(MTCocos2dxRenderListener listener) {
        mListener = listener;
    }

    public void handleOnResume() {
        mResumed = true;
    }

    public void handleOnPause() {
        mResumed = false;
    }

    public void handleSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int handleRunGames(String startupScript) {
        mStartupScript = startupScript;
        if (mListener != null) {
            mListener.onRunStatusNotify(3, 0, "");
        }
        return 0;
    }

    public int handleRunScript(String script) {
        return mStartupScript == null ? -21 : 0;
    }

    public String getStartupScript() {
        return mStartupScript;
    }

    public void handleStopGames() {
        mStartupScript = null;
    }

    public void handleStop() {
        handleStopGames();
        mListener = null;
        mResumed = false;
    }

    public void CocosDrawFBO(int layerIndex, long time) {
    }

    public void handleActionDown(int id, float x, float y) {
    }

    public void handleActionUp(int id, float x, float y) {
    }

    public void handleActionMove(int[] ids, float[] xs, float[] ys) {
    }

    public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
    }

    public void handleKeyDown(int keyCode) {
    }

    public void handleKeyUp(int keyCode) {
    }
}
