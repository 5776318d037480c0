/*
 * Collects an edit session's state into an in-memory table keyed by video id, saves it as a draft
 * record through the camera history manager, and reopens drafts in the local preview activity.
 * setDraftBox must run first: it reads effects, gesture touches, particle actions and the clip
 * list from the live views and stores them in the record directory. doSaveDraft then copies the
 * cover, mix, gesture, audio and clip files into a per-video drafts directory on a background task
 * and stores the record. The draft info cache singleton is shared state: its hdFilePaths list
 * decides which clips are relocated, and its music, node and record lists are saved into the
 * record. startEditVideo prefers the table entry over the stored record, and release, releaseAll
 * and doDelDraft drop entries.
 */
package com.dalvalor.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideo.edit.ILocalVideoControlManager;
import com.bralefen.localvideo.edit.callback.ILocalVideoControlListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LogUtils;
import com.qihoo.visualeffect.VideoEffectBean;
import com.dalvalor.activity.ToffeeLocalVideoPreviewActivity;
import com.dalvalor.asyctask.ToffeeParallelAsyncTask;
import com.dalvalor.cameraview.CameraRenderGLSurfaceView;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.info.ToffeeDrafInfoCache;
import com.dalvalor.info.ToffeeDraftBoxSaveData;
import com.dalvalor.utils.ToffeeDialogUtil;
import com.dalvalor.utils.ToffeeFileUtils;
import com.dalvalor.utils.ToffeeObjectWriter;
import com.dalvalor.utils.ToffeeThumbUtils;
import com.dalvalor.utils.ToffeeUtils;
import com.dalvalor.view.ToffeeEffectSeekBgView;
import com.dalvalor.view.ToffeeEffectWidget;
import com.dalvalor.view.ToffeeFingerEffectWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ToffeeLocalVideoControlManager implements ILocalVideoControlManager {

    private String TAG = ToffeeLocalVideoControlManager.class.getSimpleName();
    /**
     * Pending save data per video id. Only setDraftBox adds entries, and the key always equals the
     * entry's cameraInfo.videoId; release, releaseAll and doDelDraft remove them.
     */
    private Hashtable<String, ToffeeDraftBoxSaveData> mDataHashtable = new Hashtable<>();
    /**
     * Created lazily by getInstance and set back to null by releaseAll, so the next getInstance
     * call builds a new instance with an empty table.
     */
    private static ToffeeLocalVideoControlManager mDraftBoxManager;

    public static ToffeeLocalVideoControlManager getInstance() {
        if (mDraftBoxManager == null) {
            mDraftBoxManager = new ToffeeLocalVideoControlManager();
        }
        return mDraftBoxManager;
    }

    /**
     * Returns the app data directory plus "drafts/<videoId>/", creating it when missing. For id
     * "42" that is "<dataDir>drafts/42/". The trailing slash lets callers append file names
     * directly. The mkdirs result is not checked, so the path is returned even if the directory
     * could not be made.
     */
    private String getDraftDir(String videoId) {
        String dirPath = GlobalFunctionsLite.getAppDataDir(AppEnvLite.getContext()) + "drafts/" + videoId + "/";
        File dirFile = new File(dirPath);
        if (!dirFile.exists())
            dirFile.mkdirs();
        return dirPath;
    }

    /**
     * The table entry is looked up on the calling thread, and only the reference is captured for
     * the background task. The task still changes that same entry object. The result reaches the
     * callback through onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void doSaveDraft(String videoId, String title, ArrayList<String> labels, ILocalVideoControlListener callback) {
        ToffeeDraftBoxSaveData data = null;
        if (!TextUtils.isEmpty(videoId)) {
            data = mDataHashtable.get(videoId);
        }
        final ToffeeDraftBoxSaveData draftData = data;
        new ToffeeParallelAsyncTask<Object, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... arg0) {
                // Three outcomes. With no table entry, only the title and labels of an already
                // stored record are updated, and the result is false if no record exists. An entry
                // with no clips or no camera info gives false. A complete entry takes the full
                // copy path below.
                if (draftData == null || draftData.playList == null || draftData.playList.isEmpty() || draftData.cameraInfo == null) {
                    if (draftData == null) {
                        CameraInfo view = ToffeeCameraHistoryManager.getInstance().getCameraInfo(videoId);
                        if (view == null) {
                            return false;
                        }
                        view.mTitle = title;
                        view.labels = ToffeeUtils.listToString(labels);
                        ToffeeCameraHistoryManager.getInstance().saveCameraInfo(view);
                        return true;
                    }
                    return false;
                } else {
                    try {
                        // The draft directory is keyed by cameraInfo.videoId, which setDraftBox
                        // sets to the same id it uses as the table key.
                        String videoIdPath = getDraftDir(draftData.cameraInfo.videoId);
                        draftData.cameraInfo.mTitle = title;
                        draftData.cameraInfo.labels = ToffeeUtils.listToString(labels);
                        // A timestamped name gives each save its own cover file, so an earlier
                        // cover in the same directory is not overwritten.
                        String imagePath = videoIdPath + System.currentTimeMillis() + ".jpg";
                        // An existing cover, such as the temp JPEG from setDraftBox, is copied as
                        // is. Otherwise a frame is read from the first clip, and only then are the
                        // stored image dimensions replaced.
                        if (FileUtilsLite.isFileExists(draftData.mCoverPath)) {
                            FileUtilsLite.copyFileByPath(draftData.mCoverPath, imagePath);
                        } else {
                            Bitmap bitmap = getThumbnail(draftData.playList.get(0));
                            // The cover file is only created once a frame has been read.
                            if (bitmap != null) {
                                // The finally block closes the stream even if compress throws. The
                                // exception then reaches the outer catch, and the save reports
                                // false.
                                FileOutputStream fos = new FileOutputStream(new File(imagePath));
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                } finally {
                                    fos.close();
                                }
                                draftData.cameraInfo.mImageWidth = bitmap.getWidth();
                                draftData.cameraInfo.mImageHeight = bitmap.getHeight();
                                bitmap.recycle();
                            }
                        }
                        // The mix video is copied only when its file exists; otherwise
                        // cameraInfo.mVideoMixPath keeps whatever value it had.
                        if (FileUtilsLite.isFileExists(draftData.mVideoMixPath)) {
                            String videoMixPath = videoIdPath + System.currentTimeMillis() + "_mix.mp4";
                            FileUtilsLite.copyFileByPath(draftData.mVideoMixPath, videoMixPath);
                            draftData.cameraInfo.mVideoMixPath = videoMixPath;
                        }

                        //将手势记录拷贝到草稿箱
                        String fingerMagicPath = videoIdPath + "fingerMagic";
                        FileUtilsLite.delete(fingerMagicPath);
                        FileUtilsLite.copyFileByPath(draftData.cameraInfo.dirs + "fingerMagic", fingerMagicPath);

                        // The first clip is copied under its own name unless it is already in the
                        // draft directory. The clip list saved in the record is rebuilt later by
                        // handleDraftFiles from the cache paths, not from this copy.
                        File hdfile = new File(draftData.playList.get(0));
                        //hdFile新路径
                        if (hdfile.exists()) {
                            String newPath = videoIdPath + hdfile.getName();
                            if (!newPath.equals(hdfile.getAbsolutePath()))
                                FileUtilsLite.copyFileByPath(draftData.playList.get(0), newPath);
                        }
                        LogUtils.e("GNM673", "hdfile.getName()=" + hdfile.getName());
                        //音乐新路径
                        String audioNewPath = TextUtils.isEmpty(draftData.mAudioPath) ? "" : draftData.mAudioPath;
                        if (!TextUtils.isEmpty(draftData.mAudioPath) && new File(draftData.mAudioPath).exists()) {
                            audioNewPath = videoIdPath + new File(draftData.mAudioPath).getName();
                            if (!audioNewPath.equals(draftData.mAudioPath))
                                FileUtilsLite.copyFileByPath(draftData.mAudioPath, audioNewPath);
                        }
                        draftData.cameraInfo.mAudioPath = audioNewPath;
                        draftData.cameraInfo.mImagePath = imagePath;
                        // The draft info cache's music, node and record lists are turned into
                        // strings and stored with the record, so they must be filled for this
                        // session before saving.
                        draftData.cameraInfo.musics = ToffeeUtils.listToString(ToffeeDrafInfoCache.getInstance().musics);
                        draftData.cameraInfo.nodes = ToffeeUtils.listToString(ToffeeDrafInfoCache.getInstance().nodes);
                        draftData.cameraInfo.records = ToffeeUtils.listToString(ToffeeDrafInfoCache.getInstance().records);
                        draftData.cameraInfo.userId = UserUtilsLite.getUserId();
                        // Same type value that setDraftBox assigns.
                        draftData.cameraInfo.type = 1;
                        draftData.cameraInfo.mSaveTime = System.currentTimeMillis();
                        // Each serialization has its own try, so a failed write does not stop the
                        // save. The paths are set before writing, so they stay set even when the
                        // write fails. Actions are written only when the effect list is non-empty.
                        try {
                            if (draftData.effectBeanList != null && !draftData.effectBeanList.isEmpty()) {
                                draftData.cameraInfo.effects = videoIdPath + "effects";
                                draftData.cameraInfo.actions = videoIdPath + "actions";
                                ToffeeObjectWriter.writeObject(draftData.effectBeanList, draftData.cameraInfo.effects);
                                ToffeeObjectWriter.writeObject(draftData.actions, draftData.cameraInfo.actions);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Particle actions are written whenever that list is non-empty,
                        // independent of the effect list.
                        try {
                            if (draftData.particleActionList != null && !draftData.particleActionList.isEmpty()) {
                                draftData.cameraInfo.particleActions = videoIdPath + "particleActions";
                                ToffeeObjectWriter.writeObject(draftData.particleActionList, draftData.cameraInfo.particleActions);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // dirs must point at the draft directory before handleDraftFiles runs,
                        // because that call relocates the cached clips into cameraInfo.dirs.
                        draftData.cameraInfo.dirs = videoIdPath;
                        // true means copy, so the original clip files stay where they were.
                        handleDraftFiles(draftData.cameraInfo, true);
                        ToffeeCameraHistoryManager.getInstance().saveCameraInfo(draftData.cameraInfo);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The shared dialog is dismissed on both outcomes before the callback runs.
                ToffeeDialogUtil.getInstance().dismissDialog();
                if (result) {
                    if (callback != null)
                        callback.onSuccess(videoId);
                } else {
                    if (callback != null)
                        callback.onFailed(videoId, 1, 0);
                }
            }
        }.executeParallel();
    }

    /**
     * getFrameAtTime takes microseconds, so 5 asks for a frame at the very start of the clip. Any
     * failure gives null, and the retriever is released in all cases.
     */
    private Bitmap getThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(5);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    public void startEditVideo(String videoId, String title, ArrayList<String> labels, String from, boolean goFocus, boolean hideUpload) {
        // An empty id returns before any lookup, so the isEmpty check below always passes.
        if (TextUtils.isEmpty(videoId)) {
            Log.d(TAG, "startEditVideo error: videoId == null");
            return;
        }
        CameraInfo cameraInfo = null;
        ToffeeDraftBoxSaveData data = null;
        if (!TextUtils.isEmpty(videoId)) {
            data = mDataHashtable.get(videoId);
        }

        // The in-memory entry wins over the stored record because it holds this session's unsaved
        // state.
        if (data != null) {
            cameraInfo = data.cameraInfo;
            if (cameraInfo == null) {
                Log.d(TAG, "startEditVideo error: cameraInfo == null");
                return;
            }

            // The cache gets the entry's own list object, not a copy, so later changes to either
            // list are shared.
            ToffeeDrafInfoCache.getInstance().hdFilePaths = data.playList;

            Intent intent = new Intent(AppEnvLite.getContext(), ToffeeLocalVideoPreviewActivity.class);
            intent.putExtra("source_from", "draft_activity");
            intent.putExtra("from", from);
            intent.putExtra("go_focus", goFocus);
            intent.putExtra("hide_upload", hideUpload);
            intent.putExtra("title", title);
            intent.putStringArrayListExtra("labels", labels);
            intent.putStringArrayListExtra("pathlist", data.playList);
            // CameraInfo is passed as an intent extra, so it has to be Serializable or Parcelable.
            intent.putExtra("key_data", cameraInfo);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(UserUtilsLite.getUserId())) {
                intent.putExtra("UserId", UserUtilsLite.getUserId());
            }

            ToffeeDrafInfoCache.getInstance().putCache(cameraInfo);
            AppEnvLite.getContext().startActivity(intent);
            // After launching, the mix file is deleted, unless the id carries the editing marker
            // that setDraftBox appends for that source.
            if (!TextUtils.isEmpty(videoId) && !videoId.contains("video_editing_activity")) {
                FileUtilsLite.delete(data.mVideoMixPath);
            }
        } else {
            // Stored-record branch. The saved clip list is copied into the record directory, and
            // the result becomes the cache clip list. If no clips are listed, the single
            // mHdFilePath is used instead.
            cameraInfo = ToffeeCameraHistoryManager.getInstance().getCameraInfo(videoId);

            if (cameraInfo == null) {
                Log.d(TAG, "startEditVideo error: cameraInfo == null");
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            ToffeeDrafInfoCache.getInstance().hdFilePaths = handleDraftFiles(cameraInfo.files);
            paths.addAll(ToffeeDrafInfoCache.getInstance().hdFilePaths);
            if (paths.isEmpty()) {
                paths.add(cameraInfo.mHdFilePath);
            }
            Intent intent = new Intent(AppEnvLite.getContext(), ToffeeLocalVideoPreviewActivity.class);
            intent.putExtra("source_from", "draft_activity");
            intent.putExtra("from", from);
            intent.putExtra("go_focus", goFocus);
            intent.putExtra("hide_upload", hideUpload);
            intent.putExtra("title", title);
            intent.putStringArrayListExtra("labels", labels);
            intent.putStringArrayListExtra("pathlist", paths);
            intent.putExtra("key_data", cameraInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(UserUtilsLite.getUserId())) {
                intent.putExtra("UserId", UserUtilsLite.getUserId());
            }

            ToffeeDrafInfoCache.getInstance().putCache(cameraInfo);
            AppEnvLite.getContext().startActivity(intent);
        }
    }

    @Override
    public void doDelDraft(String videoId, ILocalVideoControlListener callback) {
        // An empty id does nothing. Otherwise the stored record and table entry are removed, and a
        // delete broadcast notifies listeners. The callback is not called.
        if (!TextUtils.isEmpty(videoId)) {
            ToffeeCameraHistoryManager.getInstance().deleteCameraInfo(videoId);
            release(videoId);
            Intent intent = new Intent("com.bralefen.video.delete_draft");
            AppEnvLite.getContext().sendBroadcast(intent);
        }
    }

    @Override
    public ArrayList<String> getVideoIds() {
        ArrayList<String> videoIds = new ArrayList<String>();
        if (mDataHashtable != null) {
            Enumeration<String> enumeration = mDataHashtable.keys();
            while (enumeration.hasMoreElements()) {
                videoIds.add(enumeration.nextElement());
            }
        }
        return videoIds;
    }

    @Override
    public void release(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            if (mDataHashtable != null) {
                mDataHashtable.remove(videoId);
            }
        }
    }

    @Override
    public void releaseAll() {
        if (mDataHashtable != null) {
            mDataHashtable.clear();
        }
        if (mDraftBoxManager != null) {
            mDraftBoxManager = null;
        }
    }


    /**
     * Builds or refreshes the save data for a video from the live views and writes its side files
     * into the record directory. Returns the id it is stored under, which doSaveDraft and
     * startEditVideo take as their key.
     */
    public String setDraftBox(CameraRenderGLSurfaceView mCameraRenderView,
                              ToffeeFingerEffectWidget mFingerEffectWidget,
                              ToffeeEffectWidget mParticleView, ArrayList<String> hdFilePaths,
                              String videoId, String source, String mAudioPath,
                              String mTitle, String mMusicId, String mMusicIconUri, int seekPosition,
                              String mCoverPath, String mVideoMixPath,
                              int imageWidth, int imageHeight, long duration) {

        ToffeeDraftBoxSaveData data = null;
        if (!TextUtils.isEmpty(videoId)) {
            data = mDataHashtable.get(videoId);
        }

        // An existing entry is reused, so the table keeps the same object; its fields are replaced
        // below.
        if (data == null) {
            data = new ToffeeDraftBoxSaveData();
        }

        // Each render effect becomes a bean with its type from getEffectType and its start and end
        // times.
        List<CameraRenderGLSurfaceView.EffectInfo> mEffectInfoList = mCameraRenderView.getEffectInfos();
        data.effectBeanList = new ArrayList<>();
        for (CameraRenderGLSurfaceView.EffectInfo effectInfo : mEffectInfoList) {
            VideoEffectBean mEffectBean = new VideoEffectBean();
            mEffectBean.effectType = getEffectType(effectInfo.mEffectName);
            mEffectBean.startTimeMs = effectInfo.mStartTime;
            mEffectBean.endTimeMs = effectInfo.mEndTime;
            data.effectBeanList.add(mEffectBean);
        }
        // The finger widget's actions fill particleActionList and mParticleView's fill actions.
        // The save steps write each to the file of the matching field name.
        data.particleActionList = mFingerEffectWidget.getActions();
        data.actions = mParticleView.getActions();
        data.playList = hdFilePaths;
        // A new CameraInfo is made on every call, so record fields from an earlier call on the
        // same entry are dropped.
        data.cameraInfo = new CameraInfo();
        // The given cover is used only if it decodes. Otherwise a frame of the first clip is saved
        // as a temp JPEG. mCoverPath points to that temp path even when no frame was read, so the
        // file may not exist, and doSaveDraft then reads a frame itself. The imageWidth and
        // imageHeight arguments apply only to a decoded cover.
        Bitmap imageBitmap = TextUtils.isEmpty(mCoverPath) ? null : BitmapUtilsLite.decodeFile(mCoverPath);
        if (imageBitmap == null) {
            imageBitmap = ToffeeThumbUtils.getVideoFrame(data.playList.get(0), 10L);
            String imagePath = ToffeeFileUtils.getTempDir() + "video_tmp.jpg";
            File imageFile = new File(imagePath);
            // Deleting the old temp cover keeps a previous draft's image from being taken for this
            // one.
            FileUtilsLite.delete(imageFile);
            if (imageBitmap != null) {
                BitmapUtilsLite.saveBitmap(imageBitmap, imageFile, 90, false, Bitmap.CompressFormat.JPEG);
                data.cameraInfo.mImageWidth = imageBitmap.getWidth();
                data.cameraInfo.mImageHeight = imageBitmap.getHeight();
            }
            data.mCoverPath = imagePath;
        } else {
            data.mCoverPath = mCoverPath;
            data.cameraInfo.mImageWidth = imageWidth;
            data.cameraInfo.mImageHeight = imageHeight;
        }

        data.cameraInfo.mVideoDuration = duration;
        // A missing id is replaced by the current millisecond count. Saves from the editing
        // activity get the source appended, for example "1234" becomes
        // "1234video_editing_activity", which startEditVideo checks for.
        String currentVideoId = null;
        if (!TextUtils.isEmpty(videoId)) {
            data.cameraInfo.videoId = videoId;
            currentVideoId = videoId;
        } else {
            data.cameraInfo.videoId = System.currentTimeMillis() + "";
            if ("video_editing_activity".equals(source)) {
                data.cameraInfo.videoId = data.cameraInfo.videoId + source;
            }
            currentVideoId = data.cameraInfo.videoId;

        }
        // Only new entries are inserted; a reused entry is already in the table under this key.
        if (!mDataHashtable.containsKey(currentVideoId)) {
            mDataHashtable.put(currentVideoId, data);
        }

        // The record directory holds the gesture, effect and action files until doSaveDraft copies
        // them into the draft directory.
        String dirs = ToffeeRecordCheckHelper.getRecordDir(AppEnvLite.getContext());
        data.cameraInfo.dirs = dirs;
        String fingerMagicPath = data.cameraInfo.dirs + "fingerMagic";
        FileUtilsLite.delete(fingerMagicPath);
        if (mCameraRenderView != null) {
            mCameraRenderView.writeTouchInfos(fingerMagicPath);
        }
        // mHdFilePath is the record directory plus the first clip's name, or "" if that clip does
        // not exist. The file itself is not copied here.
        File hdfile = new File(data.playList.get(0));
        String hdFilePath = "";
        if (hdfile.exists()) {
            hdFilePath = data.cameraInfo.dirs + hdfile.getName();
        }

        try {
            if (data.effectBeanList != null && !data.effectBeanList.isEmpty()) {
                data.cameraInfo.effects = dirs + "effects";
                data.cameraInfo.actions = dirs + "actions";
                ToffeeObjectWriter.writeObject(data.effectBeanList, data.cameraInfo.effects);
                ToffeeObjectWriter.writeObject(data.actions, data.cameraInfo.actions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (data.particleActionList != null && !data.particleActionList.isEmpty()) {
                data.cameraInfo.particleActions = dirs + "particleActions";
                ToffeeObjectWriter.writeObject(data.particleActionList, data.cameraInfo.particleActions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Relocates the cache's hdFilePaths, not the hdFilePaths argument, into the record
        // directory by copying, and stores the result in files.
        handleDraftFiles(data.cameraInfo, true);

        data.mAudioPath = mAudioPath;
        data.mVideoMixPath = mVideoMixPath;
        data.cameraInfo.mHdFilePath = hdFilePath;
        data.cameraInfo.mTitle = mTitle;
        data.cameraInfo.mMusicId = mMusicId;
        // Stored as 1 for an inverse camera and 0 otherwise.
        data.cameraInfo.isInverse = mCameraRenderView.isInverseCamera() ? 1 : 0;
        data.cameraInfo.mMusicIconUri = mMusicIconUri;
        data.cameraInfo.musicInitPosition = seekPosition;
        data.cameraInfo.mAudioPath = mAudioPath;
        data.cameraInfo.mImagePath = data.mCoverPath;
        data.cameraInfo.userId = UserUtilsLite.getUserId();
        data.cameraInfo.type = 1;
        return currentVideoId;
    }

    /**
     * Maps an effect's display name to the bean's effect type, and any name not listed gives
     * NORMAL. The name must be non-null, since a switch on a null string throws
     * NullPointerException.
     */
    private VideoEffectBean.EFFECT_TYPE getEffectType(String effect) {
        switch (effect) {
            case "Stretch":
                return VideoEffectBean.EFFECT_TYPE.ROTZOOM;
            case "虚拟镜像":
                return VideoEffectBean.EFFECT_TYPE.MIRROR_LR;
            case "空间隧道":
                return VideoEffectBean.EFFECT_TYPE.ZOOM_BLUR;
            case "灵魂摆动":
                return VideoEffectBean.EFFECT_TYPE.TRIPLE_SCALE;
            case "燥起来":
                return VideoEffectBean.EFFECT_TYPE.COLOR_FLASH;
            case "凌波微步":
                return VideoEffectBean.EFFECT_TYPE.AFTER_IMAGE;
            case "炫酷转动":
                return VideoEffectBean.EFFECT_TYPE.MOVE_PATTEN;
            case "动感分屏":
                return VideoEffectBean.EFFECT_TYPE.PATTEN;
            case "终极变色":
                return VideoEffectBean.EFFECT_TYPE.RGB_SHIFT;
            case "Eglow":
                return VideoEffectBean.EFFECT_TYPE.EDGE_GLOW;
            default:
                return VideoEffectBean.EFFECT_TYPE.NORMAL;
        }
    }

    /**
     * Starts an explicit intent to the plugin dispatch activity in the caller's own package,
     * carrying the video's details. A null activity does nothing. Because an activity starts it,
     * no NEW_TASK flag is set.
     */
    public static void publishVideoToBralefen(Activity activity, String thumbPath, String title,
                                             ArrayList<String> labels, int picWidth, int picHeight, boolean isSaved, 
                                             String videoPath, String uniqueid, long videoMs, boolean needShowDialog,
                                             String from,int videoShape, boolean hide_upload) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // The intent is explicitly routed to the app's plugin dispatcher. from is sent as
        // both from and source, and video_shape is always 0, while the shape goes in mode.
        intent.setComponent(new ComponentName(activity.getPackageName(), "com.bralefen.plugin.PluginDispatchActivity"));
        intent.putExtra("type", "plugin_video");
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("labels", labels);
        intent.putExtra("thumbpath", thumbPath);
        intent.putExtra("from", from);
        intent.putExtra("source", from);
        intent.putExtra("pic_width", picWidth);
        intent.putExtra("pic_height", picHeight);
        intent.putExtra("auto_save", isSaved);
        intent.putExtra("mode", videoShape);
        intent.putExtra("save_path", videoPath);
        intent.putExtra("video_shape", 0);
        intent.putExtra("video_id", uniqueid);
        intent.putExtra("duration", videoMs);
        intent.putExtra("go_focus", needShowDialog);
        intent.putExtra("hide_upload", hide_upload);
        activity.startActivity(intent);
    }


    /**
     * Parses a stored clip list and makes each path point inside the record directory. Paths
     * already containing that directory string are kept. Others are copied there under their file
     * name, so "/x/a/clip1.mp4" with directory "/rec/" becomes "/rec/clip1.mp4". A null list gives
     * an empty result. An empty entry is not copied, but the bare directory path is still added.
     */
    private ArrayList<String> handleDraftFiles(String filePath) {
        String dirnew = ToffeeRecordCheckHelper.getRecordDir(AppEnvLite.getContext());
        ArrayList<String> filePaths = ToffeeUtils.stringToList(filePath);
        ArrayList<String> filePaths_new = new ArrayList<String>();
        if (filePaths != null) {
            for (String file : filePaths) {
                // A substring test, not a prefix test, so a path that contains the directory
                // string anywhere is kept unchanged.
                if (file.contains(dirnew)) {
                    filePaths_new.add(file);
                } else {
                    String fileName = file.substring(file.lastIndexOf("/") + 1);
                    String newFilePath = dirnew + fileName;
                    if (!TextUtils.isEmpty(file)) {
                        if (!file.equals(newFilePath))
                            FileUtilsLite.copyFileByPath(file, newFilePath);
                    }
                    filePaths_new.add(newFilePath);
                }
            }
        }
        return filePaths_new;
    }

    /**
     * Same relocation as the overload above, except the source is the cache's hdFilePaths and the
     * target is cameraInfo.dirs, which must be non-null. isNewInfo true copies and false moves the
     * files. The new list is stored as a string in cameraInfo.files, and a null cache list stores
     * an empty list.
     */
    private void handleDraftFiles(CameraInfo cameraInfo, boolean isNewInfo) {
        ArrayList<String> filePaths = ToffeeDrafInfoCache.getInstance().hdFilePaths;
        ArrayList<String> filePaths_new = new ArrayList<String>();
        if (filePaths != null) {
            for (String file : filePaths) {
                if (file.contains(cameraInfo.dirs)) {
                    filePaths_new.add(file);
                } else {
                    String fileName = file.substring(file.lastIndexOf("/") + 1);
                    String newFilePath = cameraInfo.dirs + fileName;
                    if (!TextUtils.isEmpty(file)) {
                        if (!file.equals(newFilePath)) {
                            if (!isNewInfo)
                                ToffeeFileUtils.moveFile(file, newFilePath);
                            else
                                FileUtilsLite.copyFileByPath(file, newFilePath);
                        }
                    }
                    filePaths_new.add(newFilePath);
                }
            }
        }
        cameraInfo.files = ToffeeUtils.listToString(filePaths_new);
    }


    /**
     * True when some stored record's hd file has the same file name, and the record has the same
     * clip list string and music id. Only names are compared, so files in different directories
     * can match. Each stored record needs a non-null mHdFilePath, since File rejects null.
     */
    private boolean isSaved(CameraInfo cameraInfo) {
        if (TextUtils.isEmpty(cameraInfo.mHdFilePath)) {
            return false;
        }

        File file = new File(cameraInfo.mHdFilePath);
        String fileName = file.getName();
        ArrayList<CameraInfo> historys = ToffeeCameraHistoryManager.getInstance().getCameraInfoList();
        if (historys.size() == 0) {
            return false;
        }
        boolean isSaved = false;
        for (CameraInfo info : historys) {
            File file_his = new File(info.mHdFilePath);
            String fileName_his = file_his.getName();
            if (fileName_his.equals(fileName)) {
                if (TextUtils.equals(cameraInfo.files, info.files)
                        && TextUtils.equals(info.mMusicId, cameraInfo.mMusicId)) {
                    isSaved = true;
                    break;
                }
            }
        }
        return isSaved;
    }
}
