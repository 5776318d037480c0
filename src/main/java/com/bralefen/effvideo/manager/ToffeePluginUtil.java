package com.bralefen.effvideo.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.env.AppEnvLite;
import com.bralefen.picturecreate.PhotoPickActivity;
import com.bralefen.utils.ToastUtils;
import com.dalvalor.activity.ToffeeDraftActivity;
import com.dalvalor.activity.ToffeeLocalVideoEditingActivity;
import com.dalvalor.activity.ToffeeLocalVideoPreviewActivity;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Entry points of the short-video (Toffee) plugin: each page number opens the screen this build
 * holds for it (the album: the picture picker showing videos; the drafts: the draft box) with the
 * job's extras; the camera and other pages have none here. Each open tells whether a screen took
 * it; when the plugin is not loaded nothing opens, loading starts and the user is told. A picked
 * video's cutter and preview are the plugin's own screens.
 */
public final class ToffeePluginUtil {

    static final int PAGE_CAMERA = 1;
    static final int PAGE_ALBUM = 2;
    static final int PAGE_PREPARE = 5;
    static final int PAGE_COMPOSE = 6;
    static final int PAGE_DRAFTS = 7;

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

    static Bundle pageExtras(String videoPath, String coverPath, ArrayList<String> paths) {
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        bundle.putString("cover_path", coverPath);
        if (paths != null) {
            bundle.putStringArrayList("paths", paths);
        }
        return bundle;
    }

    /** Starts a plugin page; false when the plugin is not loaded or this build holds no screen for the page. */
    static boolean startPluginPage(Context context, int page, Bundle extras) {
        if (context == null || !isPluginLoaded()) {
            return false;
        }
        Intent intent;
        if (page == PAGE_ALBUM) {
            // the picker's show type for videos; as the plugin's caller it starts the publish screen itself
            intent = new Intent(context, PhotoPickActivity.class).putExtra("INTENT_TYPE_SHOW", "INTENT_SHOW_VIDEO")
                    .putExtra("from_plugin", true);
        } else if (page == PAGE_DRAFTS) {
            intent = new Intent(context, ToffeeDraftActivity.class);
        } else {
            return false;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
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
        openOrLoad(activity, PAGE_CAMERA, bundle);
    }

    public static void openAlbum(Activity activity, boolean goFocus) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("go_focus", goFocus);
        openOrLoad(activity, PAGE_ALBUM, bundle);
    }

    public static void startVideoEdit(Activity activity, String path, boolean goFocus, ArrayList<String> labels,
                                      boolean configJump, boolean configEdit) {
        activity.startActivity(previewIntent(activity, path, goFocus, labels, 0));
    }

    public static void startVideoEditForResult(Activity activity, String path, boolean goFocus, ArrayList<String> labels,
                                               boolean configJump, boolean configEdit, int comeFrom, int requestCode) {
        activity.startActivityForResult(previewIntent(activity, path, goFocus, labels, comeFrom), requestCode);
    }

    /** The plugin's preview on one clip; it publishes it, or hands it back to callers 100 and 101. */
    private static Intent previewIntent(Activity activity, String path, boolean goFocus, ArrayList<String> labels, int comeFrom) {
        Intent intent = new Intent(activity, ToffeeLocalVideoPreviewActivity.class);
        intent.putStringArrayListExtra("pathlist", new ArrayList<>(Collections.singletonList(path)));
        intent.putStringArrayListExtra("labels", labels);
        intent.putExtra("go_focus", goFocus);
        intent.putExtra("INTENT_TYPE_COMEFROM", comeFrom);
        return intent;
    }

    /**
     * Opens the plugin's cutter on a picked video, at most maxMs long (the cutter counts whole
     * seconds); the cut comes back as a result under "video_path".
     */
    public static void startVideoCut(Activity activity, String path, int maxMs, long duration, int requestCode,
                                     boolean goFocus, ArrayList<String> labels, int comeFrom) {
        Intent intent = new Intent(activity, ToffeeLocalVideoEditingActivity.class);
        intent.putExtra("intent_video_path", path);
        intent.putExtra("intent_video_duraction", duration);
        intent.putExtra("intent_video_duraction_max", maxMs / 1000);
        intent.putExtra("intent_video_mComeFrom", comeFrom);
        intent.putStringArrayListExtra("labels", labels);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void openOrLoad(Activity activity, int page, Bundle extras) {
        if (activity == null) {
            return;
        }
        if (!isPluginLoaded()) {
            loadPlugin(activity);
        }
        if (!startPluginPage(activity, page, extras)) {
            ToastUtils.showToastRes(activity, R.string.plugin_open_failed);
        }
    }
}
