/*
 * Keeps the gesture catalogue parsed from a stored JSON preference, tracks which resource is
 * chosen for each gesture id, and downloads and unpacks those resources one at a time. Downloads
 * form a serial queue: enqueueDownload appends to the parallel pendingArrs and pendingListeners
 * lists and starts a download only when none is running, and completeDownload or failDownload
 * remove the finished entry and start the next head. Selections live in selectedArrs, and every
 * change rebuilds transferInfos under the selectedArrs lock and hands that same list to the
 * OnGestureState listener. getInstance loads the catalogue and the toggle on first use, and
 * refreshGestures relies on that catalogue to restore saved selections.
 */
package com.bralefen.gesturemagic.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.engine.logfile.ZipUtils;
import com.engine.utils.JSONUtils;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.info.GesturMagicInfo;
import com.bralefen.gesturemagic.info.Gesture;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.video_render.GestureTransferInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class GestureManager {
    private static GestureManager instance;
    /**
     * Null until loadGestureInfo parses the stored config; getGestureInfo retries the parse for as
     * long as it stays null.
     */
    private GesturMagicInfo gestureInfo = null;
    /**
     * Parallel queues: index i of pendingListeners belongs to index i of pendingArrs, so every add
     * and remove is done on both together, and completeDownload and failDownload hand index 0 to
     * startDownload.
     */
    private List<FenleiArr> pendingArrs = null;
    private List<onDownloadAndUnzipListener> pendingListeners = null;
    /**
     * Chosen resource per gesture id; its monitor also guards transferInfos and every rebuild of
     * it.
     */
    private Map<Integer, FenleiArr> selectedArrs = new HashMap<>();
    private boolean enabled = false;
    /**
     * Rebuilt in place by clearing and refilling rather than by replacement, so the listener
     * receives the same list object each time.
     */
    private List<GestureTransferInfo> transferInfos = null;
    private OnGestureState stateListener=null;
    /**
     * True from the moment a download starts until the queue drains; stops enqueueDownload from
     * starting a second, parallel download.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);
    public void setStateListener(OnGestureState listener){
        this.stateListener=listener;
    }
    /**
     * Receives the shared transferInfos list after each rebuild; the call comes from a JobWorker
     * background job while the selectedArrs lock is held.
     */
    public interface OnGestureState {
        public void onTransfersChanged(List<GestureTransferInfo> gestureTransferInfos);
    }
    /**
     * Records arr as the choice for gestureId, replacing any earlier one, then rebuilds
     * transferInfos from all selections; a null arr is ignored.
     */
    public void selectGestureArr(final int gestureId, final FenleiArr arr) {
        if (arr == null) {
            return;
        }
        JobWorker.submit(new JobWorker.Task<Object>() {

            @Override
            public Object doInBackground() {
                synchronized (selectedArrs) {
                    selectedArrs.put(gestureId, arr);
                    if (transferInfos != null) {
                        transferInfos.clear();
                    } else {
                        transferInfos = new ArrayList<>();
                    }
                    Set<Integer> gestureIds = selectedArrs.keySet();
                    // Only entries with a non-empty local path are added, so a selection with no
                    // local path is left out until a later rebuild.
                    for (Integer key : gestureIds) {
                        FenleiArr csfl = selectedArrs.get(key);
                        if (csfl != null && !TextUtils.isEmpty(csfl.getLocalPath())) {
                            transferInfos.add(new GestureTransferInfo(csfl.getId(), csfl.getLocalPath()));
                        }
                    }
                    if(stateListener!=null){
                        stateListener.onTransfersChanged(transferInfos);
                    }
                    return null;
                }
            }
        });
    }

    // Returns true when the resource still has to be downloaded; otherwise sets its unzip dir.
    public static boolean checkDownloadedFiles(FenleiArr arr) {
        boolean ret = true;
        if (null == arr) {
            return true;
        }
        String zipName = GestureManager.getZipPath(arr);
        String fileDir = GestureManager.getUnzipDir(arr);

        // A directory alone counts as downloaded; if the zip is still beside it, both are deleted
        // and true is returned so the resource is fetched again. With no directory the result
        // stays true and nothing is deleted.
        if (FileUtilsLite.isExistingDir(fileDir)) {
            if (FileUtilsLite.fileExists(zipName)) {
                FileUtilsLite.deleteDirRecursive(fileDir);
                FileUtilsLite.deleteDirRecursive(zipName);
            } else {
                arr.setUnzipDir(fileDir);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Already unpacked resources get onSuccess at once, while others join the queue and get
     * onQueued. Synchronized with completeDownload and failDownload so the queue and the
     * downloading flag change together.
     */
    public synchronized void enqueueDownload(final FenleiArr arr, final onDownloadAndUnzipListener callback) {
        if (arr == null) {
            return;
        }
        if (checkDownloadedFiles(arr)) {
            if (pendingArrs == null) {
                pendingArrs = new ArrayList<>();
            }
            if (pendingListeners == null) {
                pendingListeners = new ArrayList<>();
            }
            pendingArrs.add(arr);
            if (callback != null) {
                pendingListeners.add(callback);
            } else {
                // A no-op listener keeps the two pending lists the same length, so the index
                // lookups in completeDownload and failDownload line up.
                pendingListeners.add(new onDownloadAndUnzipListener() {
                    @Override
                    public void onSuccess(FenleiArr r) {

                    }

                    @Override
                    public void onQueued(FenleiArr r) {

                    }

                    @Override
                    public void onError(FenleiArr r, int errorCode) {

                    }
                });
            }
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object o) {
                    if (callback != null) {
                        callback.onQueued(arr);
                    }
                }
            });
            // A running download picks this entry up later, when completeDownload or failDownload
            // starts the next head.
            if (downloading.get()) {
                return;
            }
            downloading.set(true);
            startDownload(arr);
        } else {
            // Already on disk: record the unzip dir and report success without queueing.
            final String fileDir = GestureManager.getUnzipDir(arr);
            arr.setUnzipDir(fileDir);
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object o) {
                    if (callback != null) {
                        callback.onSuccess(arr);
                    }
                }
            });
        }

    }

    /**
     * Extracts file into dir and then deletes the archive; returns false if the file is missing or
     * extraction throws, and the caller removes any partly written directory.
     */
    final boolean unzipAndDelete(String dir, File file) {
        try {
            if (file.exists()) {
                String lui = file.getAbsolutePath();
                ZipUtils.unzip(lui, dir);
                FileUtilsLite.deleteFileRecursive(file);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    final synchronized void failDownload(final FenleiArr arr, final int errCode) {//一次性下载多个
        List<FenleiArr> fenleiArrays = pendingArrs;
        List<onDownloadAndUnzipListener> listeners = pendingListeners;
        int size = fenleiArrays.size();
        // Walks backwards so removing index i does not shift entries not yet visited. Every queued
        // copy of the same object is removed and each of its listeners gets onError; e.g. arr
        // enqueued twice yields two onError calls.
        for (int i = size - 1; i >= 0; --i) {
            FenleiArr compareItem = fenleiArrays.get(i);
            if (compareItem == arr) {
                final onDownloadAndUnzipListener pendingListener = listeners.get(i);
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object o) {
                        if (pendingListener != null) {
                            pendingListener.onError(arr, errCode);
                        }
                    }

                });
                fenleiArrays.remove(i);
                listeners.remove(i);
            }
        }

        // Starts the next head while still holding this lock; on an empty queue the flag is
        // cleared so the next enqueueDownload starts a fresh download.
        if (pendingArrs != null && pendingArrs.size() > 0) {
            startDownload(pendingArrs.get(0));
        } else {
            downloading.set(false);
        }

    }

    final synchronized void completeDownload(final FenleiArr arr) {//异步解压一次性下载多个
        List<FenleiArr> fenleiArrays = pendingArrs;
        List<onDownloadAndUnzipListener> listeners = pendingListeners;
        int size = fenleiArrays.size();
        // Same identity-based backward removal as failDownload, but each matching listener gets
        // onSuccess.
        for (int i = size - 1; i >= 0; --i) {
            FenleiArr compareItem = fenleiArrays.get(i);
            if (compareItem == arr) {
                final onDownloadAndUnzipListener pendingListener = listeners.get(i);
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object o) {
                        if (pendingListener != null) {
                            pendingListener.onSuccess(arr);
                        }
                    }
                });

                fenleiArrays.remove(i);
                listeners.remove(i);
            }
        }
        // If the next head is already on disk, startDownload calls straight back into this method;
        // Java monitors are reentrant, so the call nests rather than blocking.
        if (pendingArrs != null && pendingArrs.size() > 0) {
            startDownload(pendingArrs.get(0));
        } else {
            downloading.set(false);
        }

    }

    /**
     * Downloads arr's zip to root + id + ".zip", unpacks it on an IO job and reports through
     * completeDownload or failDownload. It checks the disk again first, so an entry that was
     * unpacked while it waited in the queue completes without a request.
     */
    private void startDownload(final FenleiArr arr) {
        final String bookPath = getZipPath(arr);
        final String unzipPath = getUnzipDir(arr);
        if (checkDownloadedFiles(arr)) {
            PreDownloadFileRequest request = new PreDownloadFileRequest();
            request.setUrl(arr.getDownloadUrl());
            request.setFilePath(bookPath);
            request.setListener(new FileRequestListener<File>() {
                @Override
                public void onAsyncResponse(File response) {
                }

                @Override
                public void onResponse(final File file) {
                    JobWorker.submit_IO(new JobWorker.Task<Object>() {
                        @Override
                        @SuppressLint("WrongThread")
                        public Object doInBackground() {
                            // Extracts into the download root, not into unzipPath; the unzip dir
                            // recorded afterwards is root + id + separator.
                            if (unzipAndDelete(getDownloadRoot(), file)) {
                                arr.setUnzipDir(unzipPath);
                                completeDownload(arr);
                            } else {
                                // The possibly half-filled unzip directory is removed before the
                                // queue advances; every failure path in this class reports error
                                // code 0.
                                FileUtilsLite.deleteDirRecursive(unzipPath);
                                failDownload(arr, 0);
                            }
                            return null;
                        }

                    });
                }

                @Override
                public void onFailure(HttpError error) {
                    // Clearing unzipPath here keeps checkDownloadedFiles from treating a leftover
                    // directory as a finished download.
                    FileUtilsLite.deleteDirRecursive(unzipPath);
                    failDownload(arr,0);
                }
            });
            request.start();
        } else {
            arr.setUnzipDir(unzipPath);
            completeDownload(arr);
        }

    }

    public static String getDownloadRoot() {
        return DynamicLoaderMgr.getInstance().getDownloadRootPath();
    }

    /**
     * Worked example: root "/d/" and id "abc" give "/d/abc.zip"; the id is appended with no
     * separator added, and a null arr or an empty id gives null.
     */
    public static String getZipPath(FenleiArr arr) {
        return arr == null || TextUtils.isEmpty(arr.getId()) ? null : getDownloadRoot() + arr.getId()//
                + ".zip";

    }

    /**
     * Same root and id as getZipPath, e.g. "/d/abc/", always ending in File.separator when not
     * null.
     */
    public static String getUnzipDir(FenleiArr arr) {
        return arr == null || TextUtils.isEmpty(arr.getId()) ? null : getDownloadRoot() + arr.getId() + File.separator;
    }

    /**
     * The first call builds the instance, parses the stored config and reads the toggle, where
     * only the stored value 1 means enabled and the default is 0.
     */
    public static GestureManager getInstance() {
        if (instance == null) {
            instance = new GestureManager();
            instance.getGestureInfo();
            instance.enabled = PreferenceManagerLite.getInt(
                    "gesture_magic_toggle", 0) == 1;
        }
        return instance;
    }

    /**
     * Returns the raw JSON string stored under gestures_effect_config, which loadGestureInfo
     * parses.
     */
    public static String getEffectConfig() {

        String config = PreferenceManagerLite.getString("gestures_effect_config");
        TextUtils.isEmpty(config);
        return config;
    }

    /**
     * Downloads arr and, on success, if it is still selected, pushes a transfer list with every
     * selected entry that has a local path.
     */
    private void applyDownloadedGesture(FenleiArr arr) {
        // Errors and queue notices are ignored, so a failed download leaves the current transfer
        // list unchanged.
        enqueueDownload(arr, new onDownloadAndUnzipListener() {
            @Override
            public void onError(FenleiArr arr, int errorCode) {

            }

            @Override
            public void onSuccess(final FenleiArr r) {
                // The rebuild runs in a background job under the selectedArrs lock, the same way
                // selectGestureArr does it.
                JobWorker.submit(new JobWorker.Task<Object>() {
                    @Override
                    public Object doInBackground() {
                        synchronized (selectedArrs) {
                            if (transferInfos != null) {
                                transferInfos.clear();
                            } else {
                                transferInfos = new ArrayList<>();
                            }
                            Set<Integer> gestureIds = selectedArrs.keySet();
                            boolean found = false;
                            for (Integer key : gestureIds) {
                                FenleiArr csfl = selectedArrs.get(key);
                                if (csfl != null) {
                                    // Every selected resource with a local path is added; the
                                    // listener is notified only if this resource is selected.
                                    if (csfl == r) {
                                        found = true;
                                    }
                                    if (!TextUtils.isEmpty(csfl.getLocalPath())) {
                                        transferInfos.add(new GestureTransferInfo(csfl.getId(), csfl.getLocalPath()));
                                    }
                                }
                            }
                            if (found && stateListener!=null){
                                stateListener.onTransfersChanged(transferInfos);
                            }
                        }

                        return null;
                    }
                });

            }

            @Override
            public void onQueued(FenleiArr arr) {

            }


        });
    }

    public GesturMagicInfo getGestureInfo() {
        if (gestureInfo == null) {
            loadGestureInfo();
        }
        return gestureInfo;
    }

    /**
     * Restores one choice per gesture from the catalogue and rebuilds transferInfos. For each
     * gesture id it reads the preference "gesture_magic_select_" + id and picks the resource with
     * that id, falling back to the first resource when nothing is saved or nothing matches. A
     * chosen resource already on disk gets its unzip dir set directly; otherwise
     * applyDownloadedGesture queues it and pushes a new list once it arrives.
     */
    public void refreshGestures() {
        JobWorker.submit(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {
                synchronized (selectedArrs) {
                    if (transferInfos == null) {
                        transferInfos = new ArrayList<>();
                    }
                    // With no catalogue loaded the loop is skipped, and only the rebuild from the
                    // existing selections runs.
                    List<Gesture> gestures = gestureInfo != null ? gestureInfo.getGestures() : null;
                    if (gestures != null) {
                        for (int i = 0; i < gestures.size(); i++) {
                            Gesture gesture = gestures.get(i);
                            int gestureId = gesture.getFenleiId();
                            String cachedSelect = PreferenceManagerLite.getStringOrDefault(
                                    "gesture_magic_select_" + gesture.getFenleiId(), "");
                            List<FenleiArr> arrs = gesture.getFenleiArr();
                            if (arrs != null && arrs.size() > 0) {
                                FenleiArr selectedArr = null;
                                if (!TextUtils.isEmpty(cachedSelect)) {
                                    int size = arrs.size();
                                    for (int j = 0; j < size; j++) {
                                        // E.g. a saved value "b" over resources with ids a, b and
                                        // c picks the second one; null entries are skipped.
                                        if (arrs.get(j) != null && cachedSelect.equals(arrs.get(j).getId())) {
                                            selectedArr = arrs.get(j);
                                            break;
                                        }
                                    }
                                    if (selectedArr != null) {
                                        if (!checkDownloadedFiles(selectedArr)) {
                                            String fileDir = GestureManager.getUnzipDir(selectedArr);
                                            selectedArr.setUnzipDir(fileDir);
                                        } else {
                                            applyDownloadedGesture(selectedArr);
                                        }
                                    }
                                }
                                // Also reached when the saved id matched nothing; a null first
                                // entry is stored as null and skipped by the rebuild below.
                                if (selectedArr == null) {
                                    selectedArr = arrs.get(0);
                                    if (selectedArr != null) {
                                        String id = selectedArr.getId();
                                        PreferenceManagerLite.getStringOrDefault(
                                                "gesture_magic_select_" + gesture.getFenleiId(), id);
                                        if (!checkDownloadedFiles(selectedArr)) {
                                            String fileDir = GestureManager.getUnzipDir(selectedArr);
                                            selectedArr.setUnzipDir(fileDir);
                                        } else {
                                            applyDownloadedGesture(selectedArr);
                                        }
                                    }
                                }
                                if (selectedArrs == null) {
                                    selectedArrs = new HashMap<>();
                                }
                                // Overwrites any earlier choice for this gesture id, including one
                                // made through selectGestureArr.
                                selectedArrs.put(gestureId, selectedArr);
                            }
                        }

                    }
                    // The rebuild uses whatever local paths exist now; resources still downloading
                    // are added later by the callback in applyDownloadedGesture.
                    if (transferInfos != null) {
                        transferInfos.clear();
                    } else {
                        transferInfos = new ArrayList<>();
                    }
                    Set<Integer> gestureIds = selectedArrs.keySet();
                    for (Integer key : gestureIds) {
                        FenleiArr csfl = selectedArrs.get(key);
                        if (csfl != null && !TextUtils.isEmpty(csfl.getLocalPath())) {
                            transferInfos.add(new GestureTransferInfo(csfl.getId(), csfl.getLocalPath()));
                        }
                    }
                    if(stateListener!=null){
                        stateListener.onTransfersChanged(transferInfos);
                    }
                }
                return null;
            }
        });
    }


    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Parses the stored config again and replaces gestureInfo; selections are left untouched until
     * refreshGestures runs.
     */
    public void loadGestureInfo() {
        String effect = GestureManager.getEffectConfig();
        gestureInfo = JSONUtils.fromJson(GesturMagicInfo.class, effect);
    }


    /**
     * Writes the preference only when the value changes, storing 1 or 0 as getInstance expects.
     */
    public void setEnabled(boolean enabled) {
        if (enabled != this.enabled) {
            this.enabled = enabled;
            PreferenceManagerLite.setInt("gesture_magic_toggle",
                    enabled ? 1 : 0);
        }
    }

    /**
     * Callbacks from enqueueDownload, posted through JobWorker.submitOnUiThread: onQueued when the
     * resource joins the download queue, then onSuccess or onError when it finishes; a resource
     * already on disk gets only onSuccess.
     */
    public interface onDownloadAndUnzipListener {
        public void onSuccess(FenleiArr arr);
        public void onQueued(FenleiArr arr);
        public void onError(FenleiArr arr, int errorCode);

    }
}
