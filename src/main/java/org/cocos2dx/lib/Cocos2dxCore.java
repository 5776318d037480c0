/*
 * Declares the JNI bridge into native engine code. Every method is static and native, so its
 * behaviour lives on the native side, including what the int results of nativeRender,
 * nativeDoRunScript and nativeCommonProc mean. A matching native library must be loaded before any
 * of them is called.
 */
package org.cocos2dx.lib;

public class Cocos2dxCore {

	private static final String TAG = Cocos2dxCore.class.getSimpleName();
	
	public static native void nativeInit(int width, int height);
	public static native void nativeOnPause();
    public static native void nativeOnResume();
    /**
     * Begin and end report a single pointer by id and coordinates, while move and cancel below
     * pass several pointers in one call.
     */
    public static native void nativeTouchesBegin(final int id, final float x, final float y);
    public static native void nativeTouchesEnd(final int id, final float x, final float y);
    /**
     * The id and coordinate arrays are parallel, in the shape that MTMotionInfo fills.
     */
    public static native void nativeTouchesMove(final int[] ids, final float[] xs, final float[] ys);
    public static native void nativeTouchesCancel(final int[] ids, final float[] xs, final float[] ys);
    public static native boolean nativeKeyEvent(final int keyCode, final boolean isPressed);
    public static native int nativeRender(int nOrientation,long timestamp);
    public static native void onSensorChanged(float x, float y, float z, long timestamp);
    public static native void nativeInsertText(final String text);
    public static native void nativeDeleteBackward();
    public static native String nativeGetContentText();
    public static native void nativeOnSurfaceChanged(final int w, final int h);
    public static native int[] getGLContextAttrs();

    public static native void nativeRunGames(String param);
	public static native int nativeDoRunScript(String path);
    public static native void nativeStopGames();
    public static native void nativeStop();
    public static native int nativeCommonProc(String method, int params);

}
