package com.bralefen.dynamicpublish;

import android.app.Activity;

import java.util.ArrayList;

/**
 * What the publish module needs from the app: the video recorder, album and plugin camera, the
 * plugin's video jobs, and the main screen's tab. The app hands its implementation to
 * {@link PublishInject} at start.
 */
public interface PublishInterface {
    boolean isAvailable();

    boolean checkPlugin(String path);

    void openVideoRecord(Activity activity, boolean flag);

    void openVideoAlbum(Activity activity, boolean flag);

    void openPluginCamera(Activity activity, boolean flag);

    boolean startEditVideo(String videoPath, String coverPath, ArrayList<String> paths, String extra, boolean firstFlag, boolean secondFlag);

    boolean prepareVideo(String path, VideoControlListener callback);

    void openMainTab(Activity activity);

    void saveVideoWithWaterMark(String videoPath, String savePath, int width, int height, int mode, VideoControlListener callback);

    boolean composeVideo(String videoPath, String coverPath, ArrayList<String> paths, VideoControlListener callback);
}
