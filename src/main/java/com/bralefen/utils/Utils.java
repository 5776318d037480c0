/*
 * Static helpers shared across the app, each working on its own arguments apart from a few cached
 * or settable fields. The context checks unwrap ContextWrapper chains through findActivity to
 * decide whether a screen is still usable. The keyboard helpers all end in hideSoftInput(Context,
 * IBinder), which needs a window token, and the version checks split dotted strings into numeric
 * parts through parsePart. getAndroidId reads the Android id once and keeps it in sAndroidId,
 * while clearUserState resets rid on logout. Many methods are aliases that only forward to one of
 * these.
 */
package com.bralefen.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.bralefen.env.AppEnvLite;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** General helpers of the app: collections, activities, the soft keyboard, versions, device ids. */
public class Utils {

    /** The statistics id handed back by the statistics SDK. */
    public static String statisticsId;
    /** The register id of the last login/registration. */
    public static String rid;
    /** The OAID of the device, once the statistics SDK found it. */
    public static String oaid;
    /** The statistics SDK's M2 device id. */
    private static String sM2DeviceId;
    /**
     * Cached Android id; null means it has not been read yet.
     */
    private static String sAndroidId;

    // ---- collections ----
    public static boolean isEmpty(Collection<?> list) {
        // Null counts as empty, so callers need no separate null check.
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean isListEmpty(Collection<?> list) {
        return isEmpty(list);
    }

    public static boolean isEmptyList(Collection<?> list) {
        return isEmpty(list);
    }

    /**
     * A null collection has size 0.
     */
    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int getSize(Collection<?> list) {
        return size(list);
    }

    public static int getListSize(Collection<?> list) {
        return size(list);
    }

    /** Same elements in the same order; two null or empty lists are the same. */
    public static boolean isSameList(List<?> a, List<?> b) {
        // When either side is null or empty, the lists match only if both are, which makes null
        // and an empty list equal. Otherwise a.equals(b) compares the sizes and each pair of
        // elements in order with equals.
        if (isEmpty(a) || isEmpty(b)) {
            return isEmpty(a) && isEmpty(b);
        }
        return a.equals(b);
    }

    // ---- activities, dialogs ----
    public static boolean isActivityFinishing(Context context) {
        // A context with no activity behind it counts as finishing, so an application context
        // makes this true.
        Activity activity = findActivity(context);
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityInvalid(Activity activity) {
        return isActivityFinishing(activity);
    }

    public static boolean isContextInvalid(Context context) {
        // Unlike isActivityFinishing, this counts a context with no activity behind it, such as
        // the application context, as valid. Only null, or an activity that is finishing or
        // destroyed, is invalid.
        return context == null || (findActivity(context) != null && isActivityFinishing(context));
    }

    public static boolean isActivityValid(Activity activity) {
        return !isActivityFinishing(activity);
    }

    private static Activity findActivity(Context context) {
        // Walks the base-context chain, since views and dialogs often hold a wrapper around the
        // activity. Activity is itself a ContextWrapper, so it is tested before unwrapping; a
        // context that is not a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isLandscape(Activity activity) {
        return activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isActivityLandscape(Activity activity) {
        return isLandscape(activity);
    }

    /**
     * Anything not reported as landscape, including an undefined orientation, counts as portrait.
     */
    public static boolean isPortrait(Activity activity) {
        return activity != null && !isLandscape(activity);
    }

    public static boolean isFullScreen(Activity activity) {
        // Reads the window's flags, so the result reflects FLAG_FULLSCREEN only and not fullscreen
        // reached in other ways.
        return activity != null && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The class name of the app's task-top activity, or "" if unknown. */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        // getAppTasks lists only this app's tasks; the first task with a known top activity gives
        // the name.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ComponentName top = task.getTaskInfo().topActivity;
            if (top != null) {
                return top.getClassName();
            }
        }
        return "";
    }

    public static String getProcessName(Context context) {
        // The context is not read; Application.getProcessName is a static platform call available
        // from API level 28.
        return android.app.Application.getProcessName();
    }

    public static void dismissDialog(Dialog dialog) {
        // Checking isShowing first means a dialog that is not shown is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static boolean isDialogShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    public static void dismissPopupWindow(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Measures a view that is not attached yet, so its size is known before it is shown. */
    public static void prepareView(View view) {
        if (view != null) {
            // A size of 0 with UNSPECIFIED lets the view take whatever size it asks for.
            // Afterwards getMeasuredWidth and getMeasuredHeight hold usable values even before any
            // layout pass.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
        }
    }

    // ---- user state ----
    /** Forgets the per-user values kept here (the register id of the last login). */
    public static void clearUserState() {
        // Only rid is reset; the other fields here are kept.
        rid = null;
    }

    public static void onLogout() {
        clearUserState();
    }

    /** A login screen that succeeded closes its keyboard before it finishes. */
    public static void onLoginSucceeded(Activity activity) {
        hideSoftInput(activity);
    }

    public static void afterLogin(Activity activity) {
        onLoginSucceeded(activity);
    }

    /** The keyboard of the list screen is closed before the chat screen opens. */
    public static void beforeOpenChat(Activity activity) {
        hideSoftInput(activity);
    }

    // ---- soft keyboard ----
    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        // Without a window token there is no window to hide the keyboard from, so the call is
        // skipped. Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
        if (context != null && windowToken != null) {
            imm(context).hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (view != null) {
            hideSoftInput(context, view.getWindowToken());
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity != null) {
            // The keyboard serves the window of the focused view; with nothing focused, the token
            // of the decor view of the same window is used instead.
            View focus = activity.getCurrentFocus();
            hideSoftInput(activity, focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken());
        }
    }

    public static void hideSoftInputFromWindow(Context context, IBinder windowToken) {
        hideSoftInput(context, windowToken);
    }

    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        hideSoftInput(context, windowToken);
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            hideSoftInput(view.getContext(), view.getWindowToken());
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context != null && view != null) {
            // Focus is requested first because the input method shows for the focused view.
            // SHOW_IMPLICIT marks the request as one the user did not make directly.
            view.requestFocus();
            imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- versions ----
    /**
     * Compares dotted versions part by part as numbers: negative, zero or positive as a is lower,
     * equal or higher than b. A missing part counts as 0; an empty version is the lowest.
     */
    public static int compareVersion(String a, String b) {
        // A null or empty version becomes an empty array, so each step treats that side as 0. For
        // example, "1.10" against "1.9" compares 1 with 1, then 10 with 9, and returns 1; "1.2"
        // against "1.2.0" returns 0.
        String[] pa = TextUtils.isEmpty(a) ? new String[0] : a.split("\\.");
        String[] pb = TextUtils.isEmpty(b) ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? parsePart(pa[i]) : 0;
            long vb = i < pb.length ? parsePart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        try {
            // Trimmed so that " 3" parses. A part that is not a whole number, such as "2a", counts
            // as 0, so "1.2a" compares equal to "1.0".
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isVersionAtLeast(String version, String base) {
        return compareVersion(version, base) >= 0;
    }

    public static boolean checkVersion(String version, String base) {
        return isVersionAtLeast(version, base);
    }

    // ---- formatting ----
    /** Bytes as "12.3KB", "4.5MB" ... */
    public static String formatFileSize(long bytes) {
        // Below 1024 bytes the count is exact and has no decimals.
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or TB is reached. For example, 1536 gives
        // 1.5 and "1.5KB", while 1048576 gives 1024.0, takes one more step and ends as "1.0MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    public static String formatNumber(long num) {
        return NumberUtils.formatNumber(num);
    }

    public static String formatCount(long count) {
        return NumberUtils.formatNumber(count);
    }

    /** "13800138000" as "138 0013 8000"; other lengths stay as they are. */
    public static String formatPhoneNumber(String mobile) {
        // Null, or any length other than 11, is returned unchanged, so null stays null.
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7);
    }

    /** Fills args into format and draws the first arg in the given color. */
    public static CharSequence getHighlightText(Context context, String format, int colorRes, int unused, String highlight) {
        String text = String.format(format, highlight);
        SpannableString span = new SpannableString(text);
        // The color covers the first place the highlight text appears in the formatted string.
        // With a null highlight no span is set and the plain text is returned.
        int start = highlight == null ? -1 : text.indexOf(highlight);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes, null)), start,
                    start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static CharSequence formatColoredText(Context context, String format, int colorRes, int unused, String highlight) {
        return getHighlightText(context, format, colorRes, unused, highlight);
    }

    // ---- system ----
    public static boolean isNetworkConnected(Context context) {
        // The context must not be null; a missing ConnectivityManager or no active network both
        // mean not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(String packageName) {
        return isAppInstalled(AppEnvLite.getContext(), packageName);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any installed package resolves here. NameNotFoundException means not installed, and
            // on Android 11 and later a package the app is not allowed to see also ends up there.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void cancelNotification(String tag, int id) {
        NotificationManager nm = (NotificationManager) AppEnvLite.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(tag, id);
        }
    }

    /** Opens the SMS app with the message filled in; to may be empty. */
    public static void sendSms(String to, String message) {
        // A null recipient becomes "smsto:" with no number, so the SMS app asks for one.
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (to == null ? "" : to)));
        intent.putExtra("sms_body", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppEnvLite.getContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LivingLog.logWarning("Utils", "no sms app");
        }
    }

    /** A content uri for the file through the app's file provider. */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".fileProvider" and must match the provider
        // declared for the app. FileProvider throws IllegalArgumentException for a file outside
        // its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    public static Uri fileToUri(Context context, File file) {
        return getFileUri(context, file);
    }

    public static Uri getUriForFile(Context context, File file) {
        return getFileUri(context, file);
    }

    /** Low-RAM devices skip decorative images such as mini cards. */
    public static boolean isLowDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as a normal device.
        return am != null && am.isLowRamDevice();
    }

    public static boolean shouldHideMiniCard(Context context) {
        return isLowDevice(context);
    }

    public static boolean useDefaultAvatar(Context context) {
        return isLowDevice(context);
    }

    // ---- device ids ----
    public static String getChannel() {
        return AppEnvLite.getChannel();
    }

    /** Reads the device ids once, off the start path of the screens that report them. */
    public static void initDeviceInfo() {
        // Only the Android id is read here; filling sAndroidId makes later calls return the cached
        // value.
        getAndroidId();
    }

    public static String getAndroidId() {
        if (sAndroidId == null) {
            // The secure setting can be null; storing "" instead keeps the null check above from
            // reading it again.
            String id = Settings.Secure.getString(AppEnvLite.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            sAndroidId = id == null ? "" : id;
        }
        return sAndroidId;
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String getSsaid() {
        return getAndroidId();
    }

    /** Apps cannot read the IMEI on current Android, so it is empty. */
    public static String getImei2() {
        return "";
    }

    /** The ad "muid": MD5 of the IMEI. */
    public static String getMuid() {
        return MD5Util.md5(getImei2());
    }

    public static void setM2(String m2) {
        sM2DeviceId = m2;
    }
}
