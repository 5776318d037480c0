package com.bralefen.effvideo.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

/**
 * Entry points of the short-video (Toffee) plugin: its pages (camera, album, editor, cut) are
 * opened by the action "com.bralefen.toffee.PAGE" with the page number and the job's extras. Each
 * open tells whether a plugin page took it; when the plugin is not loaded nothing opens, loading
 * starts and the user is told.
 */
public final class ToffeePluginUtil {

    static final String ACTION_PAGE = "com.bralefen.toffee.PAGE";
    static final String EXTRA_PAGE = "toffee_page";

    static final int PAGE_CAMERA = 1;
    static final int PAGE_ALBUM = 2;
    static final int PAGE_EDIT = 3;
    static final int PAGE_CUT = 4;
    static final int PAGE_PREPARE = 5;
    static final int PAGE_COMPOSE = 6;

    private ToffeePluginUtil() {
    }

    public static boolean isPluginLoaded() {
        return ToffeePluginManager.getInstance().isLoaded();
    }

    public static void loadPlugin() {
        loadPlugin(AppEnvLite.getContext());
    }

    public static void loadPlugin(Context context) {
        ToffeePluginManager.getInstance().load(context);
    }

    static Bundle pageExtras(String videoPath, String coverPath, ArrayList<String> paths, String extra,
                             boolean goFocus, boolean hideUpload) {
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        bundle.putString("cover_path", coverPath);
        if (paths != null) {
            bundle.putStringArrayList("paths", paths);
        }
        bundle.putString("extra", extra);
        bundle.putBoolean("go_focus", goFocus);
        bundle.putBoolean("hide_upload", hideUpload);
        return bundle;
    }

    /** Starts a plugin page; false when the plugin is not loaded or has no such page. */
    static boolean startPluginPage(Context context, int page, Bundle extras) {
        return startPluginPage(context, page, extras, -1);
    }

    private static boolean startPluginPage(Context context, int page, Bundle extras, int requestCode) {
        if (context == null || !isPluginLoaded()) {
            return false;
        }
        Intent intent = new Intent(ACTION_PAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PAGE, page);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens a page of the plugin by number; false when it did not open. */
    public static boolean openPluginPage(Activity activity, int page) {
        return startPluginPage(activity, page, null);
    }

    /** Opens the plugin's camera for a local video of the given source; false when it did not open. */
    public static boolean openLocalVideo(Activity activity, String source, ArrayList<String> labels, String festivalTheme,
                                         String params, int mode, int defaultOpenType, boolean showPadTip, boolean goFocus) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        if (labels != null) {
            bundle.putStringArrayList("labels", labels);
        }
        bundle.putString("festival_theme", festivalTheme);
        bundle.putString("params", params);
        bundle.putInt("mode", mode);
        bundle.putInt("default_open_type", defaultOpenType);
        bundle.putBoolean("show_pad_tip", showPadTip);
        bundle.putBoolean("go_focus", goFocus);
        return startPluginPage(activity, PAGE_CAMERA, bundle);
    }

    public static void openPlugin(Activity activity, boolean goFocus) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("go_focus", goFocus);
        openOrLoad(activity, PAGE_CAMERA, bundle, -1);
    }

    public static void openAlbum(Activity activity, boolean goFocus) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("go_focus", goFocus);
        openOrLoad(activity, PAGE_ALBUM, bundle, -1);
    }

    public static void startVideoEdit(Activity activity, String path, boolean goFocus, ArrayList<String> labels,
                                      boolean configJump, boolean configEdit) {
        openOrLoad(activity, PAGE_EDIT, editExtras(path, goFocus, labels, configJump, configEdit, 0), -1);
    }

    public static void startVideoEditForResult(Activity activity, String path, boolean goFocus, ArrayList<String> labels,
                                               boolean configJump, boolean configEdit, int comeFrom, int requestCode) {
        openOrLoad(activity, PAGE_EDIT, editExtras(path, goFocus, labels, configJump, configEdit, comeFrom), requestCode);
    }

    /** Opens the plugin's cutter on a picked video, at most maxMs long; the cut comes back as a result. */
    public static void startVideoCut(Activity activity, String path, int maxMs, long duration, int requestCode,
                                     boolean goFocus, ArrayList<String> labels, int comeFrom) {
        Bundle bundle = editExtras(path, goFocus, labels, false, false, comeFrom);
        bundle.putInt("max_ms", maxMs);
        bundle.putLong("duration", duration);
        openOrLoad(activity, PAGE_CUT, bundle, requestCode);
    }

    private static Bundle editExtras(String path, boolean goFocus, ArrayList<String> labels, boolean configJump,
                                     boolean configEdit, int comeFrom) {
        Bundle bundle = pageExtras(path, null, null, null, goFocus, false);
        if (labels != null) {
            bundle.putStringArrayList("labels", labels);
        }
        bundle.putBoolean("config_jump", configJump);
        bundle.putBoolean("config_edit", configEdit);
        bundle.putInt("come_from", comeFrom);
        return bundle;
    }

    private static void openOrLoad(Activity activity, int page, Bundle extras, int requestCode) {
        if (activity == null) {
            return;
        }
        if (!isPluginLoaded()) {
            loadPlugin(activity);
        }
        if (!startPluginPage(activity, page, extras, requestCode)) {
            ToastUtils.showToastRes(activity, R.string.plugin_open_failed);
        }
    }
}
