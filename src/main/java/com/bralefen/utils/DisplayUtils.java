/*
 * Static display helpers that read metrics from the app context's resources, or from the system's
 * when AppEnvLite has no context yet. The screen size is cached in screenWidth and sScreenHeight:
 * the static block fills them when the class loads, the getters read again only when a value is
 * not positive, and the refreshScreenSize overloads overwrite them, so without a refresh the first
 * size read stays. sFullScreen is one app-wide flag set by setFullScreen. Most conversion and
 * dimension methods are aliases of a few working ones.
 */
package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.bralefen.env.AppEnvLite;

/**
 * dp/sp/px math with the display metrics, screen sizes and app dimensions. The screen size is
 * read once and kept; refreshScreenSize reads it again after a rotation.
 */
public class DisplayUtils {

    /** Screens at least this many dp wide on their short side count as tablets. */
    private static final int TABLET_MIN_DP = 600;
    /** Narrower screens show large balances in short form (1.2万). */
    private static final int SHORT_NUMBER_MAX_DP = 360;

    /** The screen's width in px as last read (Kotlin code reads it as a field). */
    public static int screenWidth;
    /**
     * Height half of the cached size; getScreenHeight reads it again when it is zero.
     */
    private static int sScreenHeight;
    /**
     * The last value given to setFullScreen, whatever the activity; it is never read back from a
     * window.
     */
    private static boolean sFullScreen;

    static {
        // Runs at class load, which can come before AppEnvLite has a context; the size then comes
        // from the system metrics until it is read again.
        refreshScreenSize();
    }

    private static Resources res() {
        Context context = AppEnvLite.getContext();
        // System resources hold only framework resources, so app resource ids given to getColor or
        // getDimension resolve only once the app context exists.
        return context != null ? context.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics metrics() {
        return res().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics().density;
    }

    // ---- dp / sp / px ----
    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, giving 28. Negative values are cut toward zero, so -10 dp gives -27.
        return (int) (dp * getDensity() + 0.5f);
    }

    /** Kotlin hands Ints that it does not widen to Float. */
    public static int dip2px(int dp) {
        return dip2px((float) dp);
    }

    public static int dpToPx(int dp) {
        return dip2px((float) dp);
    }

    public static int dp2px(int dp) {
        return dip2px((float) dp);
    }

    public static int dip2px(Context context, float dp) {
        // Uses the density of the given context instead of the app's.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPixel(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int toPx(float dp) {
        return dip2px(dp);
    }

    public static int dp(float dp) {
        return dip2px(dp);
    }

    public static int px2dp(float px) {
        // Rounded like dip2px: 100 px at density 3 is 33.3, giving 33; pxToDp below keeps the
        // fraction.
        return (int) (px / getDensity() + 0.5f);
    }

    public static float pxToDp(float px) {
        return px / getDensity();
    }

    public static int spToPx(Context context, float sp) {
        // Sp includes the user's font scale, so the result grows with larger system text.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    // ---- screen ----
    public static int getScreenWidth() {
        // Only a zero or negative cached value leads to a new read; a stale positive value is
        // returned as it is.
        if (screenWidth <= 0) {
            refreshScreenSize();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (sScreenHeight <= 0) {
            refreshScreenSize();
        }
        return sScreenHeight;
    }

    public static int getScreenWidth(Activity activity) {
        // Reads the activity's current metrics without updating the cached screenWidth.
        return activity == null ? getScreenWidth() : activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    public static int getDisplayHeight() {
        return getScreenHeight();
    }

    /** Reads the screen size again, e.g. after the orientation changed. */
    public static void refreshScreenSize() {
        DisplayMetrics dm = metrics();
        // These metrics cover the area the app may use, which can leave out system bars;
        // realMetrics gives the full display.
        screenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
    }

    public static void refreshScreenSize(Activity activity) {
        if (activity == null) {
            refreshScreenSize();
            return;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
    }

    /** The full display size, system bars included. */
    private static DisplayMetrics realMetrics() {
        Context context = AppEnvLite.getContext();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // Without a window manager this falls back to the app-area metrics, so the real-size
            // getters may then report less than the full display.
            return metrics();
        }
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(dm);
        return dm;
    }

    public static int getRealWidth() {
        return realMetrics().widthPixels;
    }

    public static int getScreenRealWidth() {
        return realMetrics().widthPixels;
    }

    public static int getRealScreenHeight() {
        return realMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources r = context != null ? context.getResources() : res();
        int id = r.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform defines no status_bar_height dimension.
        return id > 0 ? r.getDimensionPixelSize(id) : 0;
    }

    // ---- orientation and shape ----
    public static boolean isLandscape() {
        return res().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(int width, int height) {
        return width > height;
    }

    public static boolean isPortrait(int width, int height) {
        // A square counts as portrait here and is not landscape in isLandscape(int, int).
        return height >= width;
    }

    public static boolean isPortraitSize(int width, int height) {
        return height >= width;
    }

    /** Longer than 16:9, as the 18:9 and taller phones are. */
    public static boolean isWideScreen(int width, int height) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        // Compares long/short with 16/9 by multiplying across to stay in integers: 1080×2160 gives
        // 19440 > 17280, wide; 1080×1920 gives 17280 = 17280, not wide. A zero short side is never
        // wide.
        return shortSide > 0 && longSide * 9 > shortSide * 16;
    }

    public static boolean isWideScreen(float width, float height) {
        return isWideScreen(Math.round(width), Math.round(height));
    }

    public static boolean isTallScreen() {
        return isWideScreen(getRealWidth(), getRealScreenHeight());
    }

    public static boolean isTablet() {
        // smallestScreenWidthDp does not depend on orientation, so the answer stays the same when
        // the screen turns.
        return res().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_DP;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_DP;
    }

    public static boolean isShortNumberEnabled() {
        // Takes the cached short side in dp: 1080 px at density 3.5 is about 309 dp, below 360, so
        // short numbers are on; at density 3 it is exactly 360 and they are off.
        return pxToDp(Math.min(getScreenWidth(), getScreenHeight())) < SHORT_NUMBER_MAX_DP;
    }

    public static void setLandscape(Activity activity, boolean landscape) {
        if (activity != null) {
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Hides or shows the status bar of the activity's window. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        // Stored before the null check, so the flag changes even when no window is touched.
        sFullScreen = fullScreen;
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isFullScreen() {
        return sFullScreen;
    }

    public static boolean isActionBarShowing() {
        return !sFullScreen;
    }

    /** Screens of the picker kind keep portrait on phones and may turn on tablets. */
    public static void initActivity(Activity activity) {
        // Tablets keep whatever orientation the activity already requests.
        if (activity != null && !isTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void adaptActivity(Activity activity) {
        initActivity(activity);
    }

    public static void applyWindowStyle(Activity activity) {
        initActivity(activity);
    }

    // ---- sizes for layouts ----
    /** Below this content height the share previews keep their layout size. */
    public static int getMinHeight() {
        // 480 dp in px, e.g. 1440 at density 3.
        return dip2px(480f);
    }

    public static int getBaseHeight() {
        return dip2px(480f);
    }

    /** Above this height the video preview starts at a 3:5 width guess. */
    public static int getScreenThreshold() {
        return dip2px(600f);
    }

    /** A panel at the side of a landscape screen is as wide as the screen's short side. */
    public static int getSidePanelWidth() {
        // Uses the cached sizes, so the short side is picked whatever the current orientation.
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static int getSideDialogWidth() {
        return getSidePanelWidth();
    }

    public static int getRightPanelWidth() {
        return getSidePanelWidth();
    }

    /** Half of the screen's long side: the width a view takes beside another in landscape. */
    public static int scaleToWidth(int wideSide) {
        // Integer division drops an odd pixel: 2341 gives 1170.
        return wideSide / 2;
    }

    // ---- resources ----
    public static int getColor(int colorRes) {
        return res().getColor(colorRes, null);
    }

    public static int getDimensionPixelSize(int dimenRes) {
        // Rounded to whole pixels; getDimension below returns the unrounded float.
        return res().getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimenPixels(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    public static int getDimensionSize(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    public static int getDimenPx(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    public static int getDimenPx(int dimenRes) {
        return getDimensionPixelSize(dimenRes);
    }

    public static float getDimension(int dimenRes) {
        return res().getDimension(dimenRes);
    }

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
