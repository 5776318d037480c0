/*
 * Opens the local video recording and editing flow and post-processes recorded videos. After a
 * permission request, a launch goes either to LocalVideoLowActivity or to a plugin-provided
 * editor. A preview is opened only after a thumbnail has been generated. Watermarks are burned in
 * through LocalVideoWaterMarkAdd, and the code falls back to copying the source to the destination
 * when transcoding is unsupported, busy or throws. Device capability comes from three lazily
 * cached static states (-1 unknown, 1 allowed, 2 blocked), built from the SDK level against a
 * configurable threshold and a comma-separated model blacklist in preferences. The static
 * transcoding flag admits one watermark job at a time and is cleared from the job's callbacks or
 * its catch block.
 */
package com.bralefen.effvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideo.edit.LocalVideoWaterMarkAdd;
import com.bralefen.localvideo.edit.callback.OnLocalVideoWaterMarkStateListener;
import com.bralefen.localvideosdk.R;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends LocalVideoManagerLite to read the shared design width and height used when placing the
 * watermark.
 */
public class LocalVideoManager extends LocalVideoManagerLite{
    /**
     * Preference key holding a comma-separated model list. An entry containing '*' has every '*'
     * removed and is matched as a case-sensitive prefix of Build.MODEL; other entries must equal
     * the model ignoring case. getFaceuState, getLowEndState and isTranscodeSupported all read
     * this key.
     */
    public static final String LOCAL_VIDEO_BLACK_LIST_KEY = "video_faceu_black_list_config";
    /**
     * Preference int read by getSdkThreshold: the value 1 raises the SDK threshold from 21 to 100,
     * so any device whose SDK_INT is below 100 is classified as blocked.
     */
    public static final String KEY_USE_LOW_SWITCH = "key_use_low_switch";
    public static final String KEY_TRIM_ES_TAIL_MODELS = "video_trim_es_tail_models";
    /**
     * onSuccess carries the destination path both after real watermarking and after a fallback
     * copy of the source, so the callback alone does not tell the two apart.
     */
    public interface AddWaterMarkListener {
        void onProgress(int progress, int frameCount);
        void onSuccess(String videoDst);
    }

    /**
     * Set true by the two watermark methods before a job starts, and set false by the job's
     * success or failure callback or by the catch block; while it is true, transcodeWithWaterMark
     * copies instead and addVipClubWaterMark returns at once.
     */
    private static boolean transcoding = false;
    /**
     * Created by the first watermark job that needs it and reused by later jobs from both
     * watermark methods.
     */
    private static LocalVideoWaterMarkAdd waterMarkAdder;
    /**
     * Cached result of getLowEndState: -1 means not yet computed, 1 means normal, 2 means low-end;
     * markFaceuBlocked can force it to 2.
     */
    private static int lowEndState = -1;
    /**
     * Cached result of getFaceuState, using the same -1/1/2 encoding.
     */
    private static int faceuState = -1;
    /**
     * Cached result of isTranscodeSupported: 1 maps to true and 2 to false; markFaceuBlocked does
     * not change it.
     */
    private static int transcodeSupportState = -1;

    /**
     * Does nothing; createThumbnail calls it on both of its early-return paths.
     */
    private static void noop() {
    }

    /**
     * 打开二级页面 本地视频编辑
     * @param isFrontCamera 是否是前置摄像头
     * @param source 那个入口
     * @param labels 话题列表
     * @param defaultOpenType 默认打开的界面
     */
    public static void openLocalVideo(Activity activity, boolean isFrontCamera, String source, ArrayList<String> labels, int autotime, int mode, int defaultOpenType, boolean showPadTip, boolean goFocus){
        // Passes null for festival theme and params; defaultOpenType and mode go in the order the
        // callee declares them.
        openLocalVideoWithPermission(activity, isFrontCamera,   source,  labels,   null, null, autotime, defaultOpenType, mode, showPadTip, goFocus) ;
    }
    /**
     * 打开二级页面 本地视频编辑
     * @param isFrontCamera 是否是前置摄像头
     * @param source 那个入口
     * @param labels 话题列表
     * @param defaultOpenType 默认打开的界面
     */
    public static void openLocalVideoWithPermission(final Activity activity, final boolean isFrontCamera, final String source, final ArrayList<String> labels,final String festivalTheme, final String params, final int autotime, final int defaultOpenType, final int mode, final boolean showPadTip, final boolean goFocus){
        PermissionManager pm = new PermissionManager();
        pm.requestPermissions(activity, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                // Low-end devices go straight to the low activity and skip the plugin entirely,
                // even when it is loaded.
                if (isLowEndDevice()){
                    startLowActivity(activity,isFrontCamera,source,labels,mode,goFocus);
                    // A launch from the H5 dispatcher is finished after the next screen starts, so
                    // the dispatcher does not stay beneath it.
                    if (isH5DispatchActivity(activity)){
                        activity.finish();
                    }
                    return;
                }
                // With the plugin loaded, its editor is tried first; if it reports false, the low
                // activity opens instead.
                if (ToffeePluginUtil.isPluginLoaded()) {
                    if (ToffeePluginUtil.openLocalVideo(activity,source,labels,festivalTheme,params,mode,defaultOpenType,showPadTip,goFocus)){
                        if (isH5DispatchActivity(activity)){
                            activity.finish();
                        }
                        return;
                    }else {
                        startLowActivity(activity,isFrontCamera,source,labels,mode,goFocus);
                        if (isH5DispatchActivity(activity)){
                            activity.finish();
                        }
                    }
                }else{
                    // Without the plugin, this call only starts loading it: nothing opens, and the
                    // dispatcher activity is not finished.
                    ToffeePluginUtil.loadPlugin();
                }
            }

            @Override
            public void onFail() {
                // A denied permission opens nothing; only the H5 dispatcher, if it was the caller,
                // is closed.
                if (isH5DispatchActivity(activity)){
                    activity.finish();
                }
            }
        });
    }

    /**
     * Sends the "short_video_start_mode" statistics event with the chosen mode as its only
     * parameter.
     */
    private static void reportStartMode(Context context, String mode){
        HashMap<String,String> map = new HashMap<>();
        map.put("mode",mode);
        EventAgentWrapper.onEvent(context, "short_video_start_mode",map);
    }

    /**
     * Sends the entrance-click event with the launch source under the key "from".
     */
    private static void reportMainEntranceClick(Context context,String value){
        HashMap<String,String> map = new HashMap<>();
        map.put("from",value);
        EventAgentWrapper.onEvent(context, "short_video_main_entrance_click",map);
    }



    /**
     * Both statistics events are sent before the activity starts; the entrance event reuses source
     * as its "from" value.
     */
    public static void startLowActivity(Activity activity, boolean isFrontCamera, String source, ArrayList<String> labels,int mode,boolean goFocus){
        Intent intent = new Intent(activity, LocalVideoLowActivity.class);
        intent.putExtra("isFrontCamera", isFrontCamera);
        intent.putExtra("source", source);
        intent.putExtra("mode", mode);
        intent.putExtra("go_focus", goFocus);
        // A null or empty label list adds no "labels" extra at all, rather than an empty list.
        if (labels != null && labels.size() > 0) {
            intent.putExtra("labels", labels);
        }
        reportMainEntranceClick(activity,source);
        reportStartMode(activity,"low");
        activity.startActivity(intent);
    }

    /**
     * Shortcut that opens with defaultOpenType 0, mode 1, no pad tip, and no festival theme or
     * params.
     */
    public static void openLocalVideoSimple(Activity activity, boolean isFrontCamera, String source, ArrayList<String> labels, int autotime, boolean goFocus){
        openLocalVideoWithPermission(activity, isFrontCamera,   source,  labels,   null, null, autotime, 0, 1, false, goFocus) ;
    }


    public static void startPreviewActivity(Context context, String path, ArrayList<LocalVideoInfo> list, boolean isAutoTime, String source, String festivalTheme, boolean isFrontCamera, ArrayList<String> labels, int type, String params, String effectGiftPath, Handler handler, String from, int mode,boolean goFocus) {
        // Nothing is launched unless a thumbnail was generated; a failure shows the invalid-file
        // toast.
        if (createThumbnail(context, path)) {
            Intent intent = new Intent(context, LocalVideoPreviewActivity.class);
            intent.putExtra("path", path);
            intent.putParcelableArrayListExtra("timelist", list);
            intent.putExtra("autotime", isAutoTime);
            // A non-empty source marks the recording as coming from a live session: it picks the
            // live preview event and is forwarded as "from". The "source" extra further down
            // carries the separate from argument.
            if (!TextUtils.isEmpty(source)) {
                EventAgentWrapper.onEvent(context, "live_record_video_success_preview");
                intent.putExtra("from", source);
            } else {
                EventAgentWrapper.onEvent(context, "local_record_video_success_preview");
            }
            intent.putExtra("isFrontCamera", isFrontCamera);
            intent.putExtra("go_focus", goFocus);
            if (labels != null) {
                intent.putExtra("labels", labels);
            }
            intent.putExtra("source", from);
            intent.putExtra("mode", mode);

            if(!TextUtils.isEmpty(festivalTheme)){
                intent.putExtra("festival_theme", festivalTheme);
            }
            // A type of -1 means the stored preference decides. "1" and "2" pass through, and any
            // other non-empty string becomes 0. An empty preference adds no extra, so the preview
            // activity's own default applies.
            if (type == -1){
                String value = PreferenceManagerLite.getString("localvideo_defult_open_type");
                if (!TextUtils.isEmpty(value)){
                    if (value.equals("1")){
                        intent.putExtra("DEFULT_OPEN_TYPE", 1);
                    }else if (value.equals("2")){
                        intent.putExtra("DEFULT_OPEN_TYPE", 2);
                    }else{
                        intent.putExtra("DEFULT_OPEN_TYPE", 0);
                    }
                }

            }else{
                intent.putExtra("DEFULT_OPEN_TYPE", type);
            }
            // params is forwarded under the key "faceUPlayID" only when non-empty.
            if (!TextUtils.isEmpty(params)){
                intent.putExtra("faceUPlayID", params);
            }
            if(effectGiftPath!=null){
                intent.putExtra("effectGiftPath", effectGiftPath);
            }
            context.startActivity(intent);
        } else {
            ToastUtils.showToast(context, StringUtilsLite.getString(R.string.local_video_file_invalid));
        }
    }


    /**
     * Returns false, after a toast, for an empty path or for a path that is not an existing
     * regular file; otherwise returns what generateThumbnail reports.
     */
    private static boolean createThumbnail(Context context, String path) {
        boolean result = false;
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(context, StringUtilsLite.getString(R.string.local_video_file_invalid));
            noop();
            return result;
        }

        File videoFile = new File(path);
        if (!videoFile.exists() || !videoFile.isFile()) {
            ToastUtils.showToast(context, StringUtilsLite.getString(R.string.local_video_file_invalid));
            noop();
            return result;
        }
        // The thumbnail path is derived by replacing every ".mp4" in the path with ".jpg". A path
        // without ".mp4" gets ".jpg" appended instead, so it never equals the video path.
        String pathThumb = path.replace(".mp4", ".jpg");
        // For example, "/v/clip.mov" contains no ".mp4", so the replace leaves it unchanged and
        // the thumbnail becomes "/v/clip.mov.jpg".
        if (pathThumb.equals(path)) {
            pathThumb = path + ".jpg";
        }
        // Removes whatever already sits at the thumbnail path, so the generated image replaces any
        // earlier one.
        FileUtilsLite.deleteDirRecursive(pathThumb);
        result = BralefenPlayView.generateThumbnail(path, pathThumb, 0, 0, 0);
        return result;
    }

    /**
     * Fallback order: transcoding unsupported, then another job running, then an exception while
     * preparing. Each fallback copies the source and reports onSuccess. Being synchronized
     * together with addVipClubWaterMark, the check and set of the transcoding flag cannot
     * interleave between callers of these two methods.
     */
    public static synchronized void transcodeWithWaterMark(String liveId, String videoSrc, String videoDst, int videoWidth, int videoHeight, int positionType, AddWaterMarkListener addWaterMarkListener) {
        LogManagerLite.getInstance().i("LocalVideoManager",":快速转码模块启动：src = " + videoSrc + ",dst = " + videoDst + ",width = " + videoWidth + ",height = " + videoHeight + ",type = " + positionType);
        if (!isTranscodeSupported()) {
            FileUtilsLite.copyFileByPath(videoSrc, videoDst);
            if (addWaterMarkListener != null) {
                addWaterMarkListener.onSuccess(videoDst);
            }
            return;
        }
        // The exception is created and caught only to put this caller's stack trace into the log
        // before the copy fallback.
        if (transcoding) {
            try {
                throw new Exception("同时进行了多个快速转码");
            } catch (Exception e) {
                LogManagerLite.getInstance().i("LocalVideoManager",":同时进行了多个快速转码:"+LogUtils.getStackTraceString(e));
                FileUtilsLite.copyFileByPath(videoSrc, videoDst);
                if (addWaterMarkListener != null) {
                    addWaterMarkListener.onSuccess(videoDst);
                }
            }
            return;
        }
        // Set before any preparation; from here on, each exit path must clear it: the listener
        // callbacks below or the catch block.
        transcoding = true;
        try{

            // A null liveId becomes an empty string because createWaterMarkBitmap measures and
            // draws the text directly.
            Bitmap bitmap = createWaterMarkBitmap(AppEnvLite.getContext(), liveId==null?"":liveId,positionType,videoWidth,videoHeight);
            if (bitmap == null){
                FileUtilsLite.copyFileByPath(videoSrc, videoDst);
                LogManagerLite.getInstance().i("LocalVideoManager",":快速转码插件水印创建失败");
                if (addWaterMarkListener != null) {
                    addWaterMarkListener.onSuccess(videoDst);
                }
            }

            // Progress is forwarded unchanged. Failure copies the source before reporting
            // onSuccess, so both outcomes leave a file at videoDst, and both clear the transcoding
            // flag.
            OnLocalVideoWaterMarkStateListener onLocalVideoWaterMarkStateListener = new OnLocalVideoWaterMarkStateListener() {
                @Override
                public void onProgress(int progress, int frameCount) {
                    if (addWaterMarkListener != null)
                        addWaterMarkListener.onProgress(progress, frameCount);
                }

                @Override
                public void onSuccess() {
                    LogManagerLite.getInstance().i("LocalVideoManager", ":快速转码成功");
                    if (addWaterMarkListener != null)
                        addWaterMarkListener.onSuccess(videoDst);
                    transcoding = false;
                }

                @Override
                public void onFailed(int code, int whatCondition) {
                    LogManagerLite.getInstance().i("LocalVideoManager", ":快速转码失败，直接拷贝" + "type = " + code + ",errorCode = " + whatCondition);
                    FileUtilsLite.copyFileByPath(videoSrc, videoDst);
                    if (addWaterMarkListener != null)
                        addWaterMarkListener.onSuccess(videoDst);
                    transcoding = false;
                }
            };
            // The shorter design side divided by 375 gives the scale for the margins. With the
            // default design size of 504 by 896, the rate is about 1.344, so a 12-unit margin
            // becomes (int)(12*1.344) = 16 px.
            int designWidth = LocalVideoManagerLite.getDesignWidth() < LocalVideoManagerLite.getDesignHeight() ? LocalVideoManagerLite.getDesignWidth() : LocalVideoManagerLite.getDesignHeight();
            float widthRate = designWidth * 1.0f / 375;
            int positionX = 50;
            int positionY = 50;
            // Types 0 and 2 put the bitmap's right edge at 95% of the width and its top at 4% of
            // the height. For a 720x1280 video and a 100 px wide bitmap, x = 684 - 100 = 584 and y
            // = (int)51.2 = 51. Any other type keeps 50,50.
            if (positionType == 0 || positionType == 2){
                positionX =(int)(0.95f*videoWidth) - bitmap.getWidth() ;
                positionY = (int) (0.04 * videoHeight);
            }else if (positionType == 1) {
                positionX = videoWidth - (int) (12 * widthRate) - bitmap.getWidth();
                positionY = (int) (12 * widthRate);
            }
            // The source's own average bitrate, clamped by getBitrate, is passed to the encoder.
            int bitrate = (int) getBitrate(videoSrc);
            if (waterMarkAdder == null)
                waterMarkAdder = new LocalVideoWaterMarkAdd();
            // Completion arrives through the listener above, which is the only place the flag is
            // cleared on the non-exception path.
            waterMarkAdder.doAddLocalVideoWaterMark(videoSrc, videoDst,  videoWidth, videoHeight,bitrate, bitmap, positionX, positionY, onLocalVideoWaterMarkStateListener);
            LogManagerLite.getInstance().i("LocalVideoManager",":快速转码模块正常执行");
        } catch (Exception e) {
            LogManagerLite.getInstance().i("LocalVideoManager",":快速转码崩溃,直接拷贝:"+LogUtils.getStackTraceString(e));
            e.printStackTrace();
            FileUtilsLite.copyFileByPath(videoSrc, videoDst);
            if(addWaterMarkListener != null){
                addWaterMarkListener.onSuccess(videoDst);
            }
            transcoding = false;
        }

    }

    /**
     * Takes a caller-supplied watermark bitmap and position instead of building one. A null or
     * recycled bitmap, or a job already running, returns with no callback at all. Unsupported
     * devices get the copy and onSuccess as in transcodeWithWaterMark.
     */
    public static synchronized void addVipClubWaterMark(String videoSrc, String videoDst, int videoWidth, int videoHeight, Bitmap waterBitmap, int itemX, int itemY, AddWaterMarkListener addWaterMarkListener) {
        LogManagerLite.getInstance().i("LocalVideoManager", "addWaterMark4VipClub：videoSrc = " + videoSrc + ",videoDst = " + videoDst + ",videoWidth = " + videoWidth + ",videoHeight, = " + videoHeight + ",waterBitmap = " + waterBitmap+",waterX:"+itemX+",waterY:"+itemY);
        if (waterBitmap == null || waterBitmap.isRecycled())
            return;

        if (!isTranscodeSupported()) {
            FileUtilsLite.copyFileByPath(videoSrc, videoDst);
            if (addWaterMarkListener != null) {
                addWaterMarkListener.onSuccess(videoDst);
            }
            return;
        }
        if (transcoding)
            return;
        transcoding = true;
        try {

            OnLocalVideoWaterMarkStateListener onLocalVideoWaterMarkStateListener = new OnLocalVideoWaterMarkStateListener() {
                @Override
                public void onProgress(int progress, int frameCount) {
                    if (addWaterMarkListener != null)
                        addWaterMarkListener.onProgress(progress, frameCount);
                }

                @Override
                public void onSuccess() {
                    LogManagerLite.getInstance().i("LocalVideoManager", "快速转码成功");
                    if (addWaterMarkListener != null)
                        addWaterMarkListener.onSuccess(videoDst);
                    transcoding = false;
                }

                @Override
                public void onFailed(int code, int whatCondition) {
                	LogManagerLite.getInstance().i("LocalVideoManager", "快速转码失败，直接拷贝" + "type = " + code + ",errorCode = " + whatCondition);

                    FileUtilsLite.copyFileByPath(videoSrc, videoDst);
                    if (addWaterMarkListener != null)
                        addWaterMarkListener.onSuccess(videoDst);
                    transcoding = false;
                }
            };

            int bitrate = (int) getBitrate(videoSrc);
            if (waterMarkAdder == null) {
                waterMarkAdder = new LocalVideoWaterMarkAdd();
            }
            //中间需要添加透明度参数
            float Alpha = 0.5f;
            // Uses the V2 entry point, which takes the extra alpha value of 0.5.
            waterMarkAdder.doAddLocalVideoWaterMarkV2(videoSrc, videoDst, videoWidth,videoHeight,bitrate,waterBitmap,itemX,itemY,Alpha, onLocalVideoWaterMarkStateListener);
            LogManagerLite.getInstance().i("LocalVideoManager", "快速转码模块正常执行");
        } catch (Exception e) {
        	LogManagerLite.getInstance().i("LocalVideoManager", "快速转码崩溃,直接拷贝:" + LogUtils.getStackTraceString(e));
            e.printStackTrace();
            FileUtilsLite.copyFileByPath(videoSrc, videoDst);
            if (addWaterMarkListener != null) {
                addWaterMarkListener.onSuccess(videoDst);
            }
            transcoding = false;
        }

    }

    /**
     * Compares only the simple class name, so a class of that name in any package matches; a null
     * context gives false.
     */
    public static boolean isH5DispatchActivity(Context context){
        if (context != null && context.getClass().getSimpleName().equals("ActivityH5Dispatch")) {
            return true;
        }
        return false;
    }

    /**
     * True only when getLowEndState has computed or been forced to 2.
     */
    public static boolean isLowEndDevice(){
        if (getLowEndState() == 2) {
            return true;
        }
        return false;
    }

    /**
     * True only when the cached faceu state is 2.
     */
    public static boolean isFaceuBlocked(){
        if (getFaceuState() == 2){
            return true;
        }
        return false;
    }

    /**
     * Forces the faceu and low-end states to 2 together, so later launches also take the low
     * activity; the transcoding support state is left as it is.
     */
    public static void markFaceuBlocked(){
        lowEndState = 2;
        faceuState = 2;
    }
    /**
     * Whether this device's encoder pads the end of its encoded frames with zero bytes, which the
     * recorder then drops: the models (comma-separated, matched ignoring case) of the setting
     * KEY_TRIM_ES_TAIL_MODELS.
     */
    public static boolean needTrimEsTail() {
        // For example, the setting "ABC-1,xyz" with model "XYZ" gives true. Entries are not
        // trimmed, so in "abc, xyz" the entry " xyz" never matches.
        String models = PreferenceManagerLite.getString(KEY_TRIM_ES_TAIL_MODELS);
        return !TextUtils.isEmpty(models) && !TextUtils.isEmpty(Build.MODEL)
                && java.util.Arrays.asList(models.toLowerCase().split(",")).contains(Build.MODEL.toLowerCase());
    }

    /**
     * Delegates entirely to BlackWhiteList.
     */
    public static boolean isInBlackWhiteList(){
        return BlackWhiteList.isInList();
    }

    /**
     * Computed once and cached: 2 when SDK_INT is below getSdkThreshold or the model matches the
     * blacklist, otherwise 1. Later preference changes have no effect until the process restarts.
     */
    public static int getFaceuState(){
        if (faceuState == -1){
            if (Build.VERSION.SDK_INT < getSdkThreshold()){
                faceuState = 2;
                return 2;
            }
            // An empty or missing blacklist matches nothing, so the state falls through to 1.
            String value = PreferenceManagerLite.getString(LOCAL_VIDEO_BLACK_LIST_KEY);
            if (TextUtils.isEmpty(value)) {
            }else{
                if (!TextUtils.isEmpty(android.os.Build.MODEL)) {
                    String[] group = value.split(",");
                        if (group != null && group.length > 0){
                            for (String item: group){
                                if (TextUtils.isEmpty(item)) {
                                    continue;
                                }else{
                                    // Wildcard entries compare case-sensitively as prefixes, while
                                    // plain entries ignore case. "SM-*" matches "SM-G9500" but
                                    // "sm-*" does not, and "SM*G*" becomes the prefix "SMG".
                                    if (item.contains("*")){
                                        String item2 = item.replace("*","");
                                        if (android.os.Build.MODEL.startsWith(item2)){
                                            faceuState = 2;
                                            return 2;
                                        }
                                    }else{
                                        if (android.os.Build.MODEL.toLowerCase().equals(item.toLowerCase())) {
                                            faceuState = 2;
                                            return 2;
                                        }
                                    }
                                }
                            }
                        }
                    }

            }
            faceuState = 1;
        }
        return faceuState;
    }

    /**
     * Same rules, threshold and preference key as getFaceuState, cached separately in lowEndState.
     */
    public static int getLowEndState(){
        if (lowEndState == -1){
            if (Build.VERSION.SDK_INT < getSdkThreshold()) {
                lowEndState = 2;
                return 2;
            }
            String value = PreferenceManagerLite.getString(LOCAL_VIDEO_BLACK_LIST_KEY);
            if (TextUtils.isEmpty(value)) {
            }else{
                    if (!TextUtils.isEmpty(android.os.Build.MODEL)) {
                        String[] group = value.split(",");
                        if (group != null && group.length > 0){
                            for (String item: group){
                                if (TextUtils.isEmpty(item)) {
                                    continue;
                                }else{
                                    if (item.contains("*")){
                                        String item2 = item.replace("*","");
                                        if (android.os.Build.MODEL.startsWith(item2)){
                                            lowEndState = 2;
                                            return 2;
                                        }
                                    }else{
                                        if (android.os.Build.MODEL.toLowerCase().equals(item.toLowerCase())) {
                                            lowEndState = 2;
                                            return 2;
                                        }
                                    }
                                }
                            }
                        }
                    }

            }
            lowEndState = 1;
        }
        return lowEndState;
    }

    /**
     * An absent setting reads as 0, giving the threshold 21; only the value 1 gives 100.
     */
    public static int getSdkThreshold(){
        int value = PreferenceManagerLite.getInt(KEY_USE_LOW_SWITCH,0);
        if (value ==1){
            return 100;
        }else{
           return 21;
        }
    }
    /**
     * Same threshold and blacklist rules as the two state getters, returned as a boolean and
     * cached in transcodeSupportState.
     */
    public static boolean isTranscodeSupported(){
        if (transcodeSupportState == -1){
            if (Build.VERSION.SDK_INT < getSdkThreshold()) {
                transcodeSupportState = 2;
                return false;
            }
            String value = PreferenceManagerLite.getString(LOCAL_VIDEO_BLACK_LIST_KEY);
            if (TextUtils.isEmpty(value)) {
            }else{
                    if (!TextUtils.isEmpty(android.os.Build.MODEL)) {
                        String[] group = value.split(",");
                        if (group != null && group.length > 0){
                            for (String item: group){
                                if (TextUtils.isEmpty(item)) {
                                    continue;
                                }else{
                                    if (item.contains("*")){
                                        String item2 = item.replace("*","");
                                        if (android.os.Build.MODEL.startsWith(item2)){
                                            transcodeSupportState = 2;
                                            return false;
                                        }
                                    }else{
                                        if (android.os.Build.MODEL.toLowerCase().equals(item.toLowerCase())) {
                                            transcodeSupportState = 2;
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
            transcodeSupportState = 1;
            return true;

        }
        return  transcodeSupportState == 1 ? true: false;
    }
    // 码率，限制在 2000000 到 6000000 之间
    private static long getBitrate(String srcPath){
        // An empty path gets the lower bound without probing the file.
        if (TextUtils.isEmpty(srcPath)) {
            return 2000000;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new android.media.MediaMetadataRetriever();
        // An unreadable path makes setDataSource throw; both watermark callers run this inside
        // their try, so that ends in the copy fallback.
        mediaMetadataRetriever.setDataSource(srcPath);
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or non-numeric duration makes Long.valueOf throw, and the lower bound is
        // returned.
        long sec = 0;
        try{
            sec =Long.valueOf(duration);
        }catch (Exception e){
            return 2000000;
        }
        File file = new File(srcPath);
        if(file!=null && file.exists()){
            long size = file.length();
            // Bits per second from bytes and milliseconds. 15,000,000 bytes over 30,000 ms gives
            // 15,000,000*8*1000/30,000 = 4,000,000, which is returned as is. 1,000,000 bytes over
            // 10,000 ms gives 800,000, which is raised to 2,000,000.
            long bitrate = size * 8L * 1000 / sec ;
            Log.d("LocalVideoManager", "getBitrate: " + bitrate);
            if (bitrate<2000000){
                return 2000000;
            }else if (bitrate > 6000000 ){
                return 6000000;
            }else{
                return bitrate;
            }
        }else {
            return 2000000;
        }
    }


    /**
     * A loaded plugin is asked to open page 7, and a toast reports failure; without the plugin,
     * loading is started and nothing opens.
     */
    public static void checkToffeePlugin(Activity activity) {
        if (ToffeePluginUtil.isPluginLoaded()) {
            if (ToffeePluginUtil.openPluginPage(activity,7)) {
                return;
            } else {
                ToastUtils.showToastRes(activity,R.string.plugin_open_failed);
            }
        } else {
            ToffeePluginUtil.loadPlugin();
        }
    }

    /**
     * Scales the logo to a design width times shortSide/375, then builds a canvas as wide as the
     * larger of the logo and the liveId text and 32 px taller than the logo, with each side
     * rounded up to even. The logo is centered at the top and liveId centered in the strip below.
     */
    public static  Bitmap createWaterMarkBitmap(Context context,String liveId,int positionType, int videoWidth, int videoHeight){

        // For a 720x1280 video, the rate is 720/375 = 1.92, so type 0 gives a logo width of
        // (int)(77*1.92) = 147 and a text size of (int)(12*1.92) = 23.
        int shortSide = videoWidth < videoHeight ? videoWidth : videoHeight;
        float widthRate = shortSide * 1.0f / 375;
        int textSize = 12;
        int width =77;
        Bitmap logoBitmap = null;
        // Types 0 and 2 use the large logo at 77 units with 12-unit text; type 1 uses the small
        // logo at 40 with 10-unit text. Any other type uses the large logo with the initial 77 and
        // 12.
        if (positionType == 0){
         logoBitmap = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.watermark_logo);
         width = 77;
         textSize = 12;
        }else if (positionType == 1){
            width = 40;
            textSize = 10;
            logoBitmap = BitmapFactory
                    .decodeResource(context.getResources(), R.drawable.watermark_logo_small);
        }else if (positionType == 2){
            logoBitmap = BitmapFactory
                    .decodeResource(context.getResources(), R.drawable.watermark_logo);
             width = 77;
            textSize = 12;
        }else{
            logoBitmap = BitmapFactory
                    .decodeResource(context.getResources(), R.drawable.watermark_logo);
        }

        int mTextSize = (int) (textSize* widthRate);
        final int bitmapWidth = logoBitmap.getWidth();
        final int bitmapHeight = logoBitmap.getHeight();
        int desired =(int)(width * widthRate);
        // One factor scales both axes, so the logo keeps its aspect ratio.
        float sx = (float) desired / bitmapWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sx);
        Bitmap resultBitmap =Bitmap.createBitmap(logoBitmap, 0, 0,
                bitmapWidth, bitmapHeight, matrix, false);
        // The logo is recycled only after the scaled copy exists. createBitmap may return the same
        // object when no scaling occurs, in which case the logo is kept.
        if (logoBitmap != null && logoBitmap != resultBitmap){
            logoBitmap.recycle();
            logoBitmap = null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(mTextSize);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetricsInt fontMetricsInt =  paint.getFontMetricsInt();
        Rect bounds = new Rect();
        // Only the width of these bounds is used, to widen the canvas when the text is wider than
        // the logo.
        paint.getTextBounds(liveId, 0 , liveId.length(), bounds);
        LivingLog.logInfo("LocalVideoManager", "getTextBounds " + bounds );
        int resultWidth = resultBitmap.getWidth();
        int resultHeight = resultBitmap.getHeight();

        int reWidth = Math.max(resultWidth, bounds.width());
        // Odd sizes are bumped by one: a 147 px logo with narrower text gives a 148 px canvas. A
        // 100 px logo gives base 132, which stays 132.
        int revidthDouble = reWidth %2 ==1 ? reWidth +1 : reWidth;
        int base = (resultHeight + 32);

        int reHeight = base % 2 ==1 ? base +1: base ;
        Bitmap resultBitmap2 = Bitmap.createBitmap(revidthDouble, reHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap2);
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setDither(true);
        paint2.setFilterBitmap(true);
        Rect src = new Rect(0, 0, resultWidth, resultHeight);
        // Centers the logo horizontally. On a 200 px canvas with a 148 px logo, left = 26 and dst
        // spans 26 to 174.
        int left = (revidthDouble - resultWidth) / 2;
        Rect dst = new Rect(left, 0, revidthDouble - left, resultHeight);
        LivingLog.logInfo("LocalVideoManager", "dst " + dst );
        canvas.drawBitmap(resultBitmap, src, dst, paint2);
        // Type 1 takes its own text color; all other types share the default one.
        int color = context.getResources().getColor(R.color.watermark_text);
        if (positionType == 1){
            color = context.getResources().getColor(R.color.watermark_text_small);
        }
        paint.setColor(color);
        // The text strip runs from the logo's bottom to the canvas bottom, 32 or 33 px high after
        // rounding.
        Rect textArea = new Rect(0, resultHeight, revidthDouble, resultBitmap2.getHeight());
        // Half of (strip top + strip bottom - metrics top - metrics bottom) is the baseline that
        // centers the text vertically. For a strip from 147 to 180 with metrics top -25 and bottom
        // 7, (147+180+25-7)/2 = 172.
        int topMargin = textArea.bottom + textArea.top
                - fontMetricsInt.bottom - fontMetricsInt.top;
        topMargin /= 2;
        int baseline = topMargin ;
        // Switching to CENTER makes the x of half the canvas width the text's midpoint.
        paint.setTextAlign(Paint.Align.CENTER);
        LivingLog.logInfo("LocalVideoManager", "baseline " + baseline );
        canvas.drawText(liveId, revidthDouble/2, baseline, paint);
        canvas.save();
        canvas.restore();
        return resultBitmap2;
    }
}
