/*
 * Serves two JS bridge calls: listing entries under a directory and downloading a file, both
 * confined to the app's H5 directory. register maps both names to one bridge method, which hands
 * each call to a JobWorker background task. invokeMethod then routes the call by name. Results are
 * posted to the main thread and passed to the listener given at construction, together with the JS
 * callback name. Downloads report their progress states through a DownloadListener that holds this
 * object only weakly.
 */
package com.bralefen.h5plugin.bridge;

import android.text.TextUtils;

import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.network.HttpError;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.bralefen.webview.bridge.JSBridge;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsCall {
    private static final String TAG = "CommonJsCall";
    private IJSBridgeMethod methods;
    private String path;
    /**
     * These are the only method names this class exposes; register maps each one to the shared
     * dispatcher.
     */
    private static final String[] JS_METHODS = new String[]{"subPaths","downloadFile"};
    private CommonJsCallListener mListener;
    private List<String> types;
    public CommonJsCall(CommonJsCallListener listener) {
        // One lambda serves every registered name; the bridge passes the name through, so the
        // switch in onCallMethods can tell the calls apart.
        methods = (methodName, callbackName, params) -> executeMethodAsync(methodName, callbackName, params);
        mListener = listener;
    }

    /**
     * Any exception from the listener is caught and printed, so a failing JS callback does not
     * propagate to the main-thread runnable.
     */
    private void notifyListener(String callbackName, JSONObject params) {
        try {
            mListener.callBackJS(callbackName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void executeMethodAsync(String methodName, String callbackName, JSONObject params) {
        // The file system and download calls run off the bridge's calling thread.
        JobWorker.execute(() -> invokeMethod(methodName, callbackName, params));
    }

    private void callBackJS(final String callbackName, final JSONObject params) {
        LivingLog.logInfo(TAG, "callBackJS " + callbackName + "=" + params);
        // The result is built on a worker thread but delivered to the listener on the main thread.
        ThreadUtils.runOnMainThread(() -> notifyListener(callbackName, params));
    }

    /**
     * Exceptions are printed and swallowed. A missing "path" or "URL", or a path outside the H5
     * directory, raises JSONException here, and no callback reaches JS.
     */
    private void invokeMethod(String methodName, String callbackName, JSONObject params) {
        try {
            onCallMethods(methodName, callbackName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCallDownloadFile(String callbackName, JSONObject params) throws JSONException{
        // getString throws when "URL" is absent, which ends the call without any reply.
        String url = params.getString("URL");
        String path = resolveInH5Dir(params.getString("path")).getAbsolutePath();
        String md5 = params.optString("md5");
        boolean unzip = params.optBoolean("unzip",false);
        // Worked example: path "pkg/a" with unzip true downloads to "<h5>/pkg/a.zip" and sets
        // "<h5>/pkg/a" as targetPath for the unpacked result.
        String dlPath = path;
        if(unzip){
            dlPath += ".zip";
        }
        CommonDownloadInfo info = new CommonDownloadInfo(url,dlPath);
        info.md5 = md5;
        info.unzip = unzip;
        info.targetPath = path;
        // The listener reports the unpacked target path, not the .zip path, back to JS in every
        // state.
        DownloadListener listener = new DownloadListener(info,path,callbackName,this);
        CommonDownloadManager.getInstance().download(info, listener);
        // State 1 ("queued") is reported right after the download is handed to the manager.
        listener.notifyState(1);
    }

    private void onCallMethods(String methodName, String callbackName, JSONObject params) throws JSONException{
        // Unknown names fall to default and produce no callback.
        switch (methodName){
            case "subPaths":
                onCallSubPaths(callbackName,params);
                break;
            case "downloadFile":
                onCallDownloadFile(callbackName,params);
                break;
            default:
                break;
        }
    }

    private void onCallSubPaths(String callbackName, JSONObject params) throws JSONException{
        // The requested directory must resolve inside the H5 directory, or resolveInH5Dir throws.
        String dirPath = resolveInH5Dir(params.getString("path")).getAbsolutePath();
        List<String> typeLists = new ArrayList<>();
        // Types are matched case-insensitively. Empty entries are skipped, and with no usable
        // types every entry is listed.
        JSONArray tyepArray = params.optJSONArray("types");
        if(tyepArray != null) {
            for(int i = 0; i < tyepArray.length(); i++){
                String type = tyepArray.optString(i);
                if(!TextUtils.isEmpty(type)) {
                    typeLists.add(type.toLowerCase());
                }
            }
        }
        File[] files;
        if(typeLists.isEmpty()){
            files = new File(dirPath).listFiles();
        }else{
            files = new File(dirPath).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String lowerName = name.toLowerCase();
                    for(String type:typeLists){
                        // The match is a plain suffix test: type "png" accepts "Logo.PNG", and
                        // "gz" also accepts "a.tar.gz".
                        if(lowerName.endsWith(type)){
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        JSONArray resultArray = new JSONArray();
        // listFiles returns null when the path is missing or is not a directory, and the reply
        // then carries an empty "paths" array.
        if(files != null) {
            for (File file : files) {
                if(file != null){
                    JSONObject pathData = new JSONObject();
                    pathData.put("path",file.getAbsolutePath());
                    pathData.put("isFile",file.isFile());
                    resultArray.put(pathData);
                }
            }
        }
        JSONObject dateObject = new JSONObject();
        dateObject.put("paths",resultArray);
        // A success code of 0 is always returned, even when nothing was found.
        JSONObject result = JSBridgeUtil.buildResult(0,"",dateObject);
        callBackJS(callbackName, result);
    }

    /**
     * Resolves a caller-supplied relative path under the H5 directory and compares canonical
     * forms. "img/a.png" passes, while "../x" or a symlink that leads outside the directory fails.
     * The directory itself is allowed.
     */
    private static File resolveInH5Dir(String relativePath) throws JSONException {
        File base = new File(FileUtilsLite.getH5Dir(), "");
        File target = new File(base, relativePath);
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator stops a sibling such as "<h5>2" from passing the prefix
            // test.
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                throw new JSONException("invalid path");
            }
        } catch (IOException e) {
            // An I/O failure during canonicalisation is reported the same way as a path outside
            // the directory.
            throw new JSONException("invalid path");
        }
        return target;
    }

    public String getPath() {
        return path;
    }

    public List<String> getTypes() {
        return types;
    }

    /**
     * Registers the same handler under each name in JS_METHODS.
     */
    public void register(JSBridge bridge){
        for(String name:JS_METHODS){
            bridge.registerMethod(name,methods);
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    /**
     * Same as the JSBridge overload, but fills a caller-owned map, replacing any handlers already
     * stored under these names.
     */
    public void register(HashMap<String, IJSBridgeMethod> map){
        for(String name:JS_METHODS){
            map.put(name,methods);
        }
    }

    static class DownloadListener extends CommonDownloadManager.CommonDownloadListener {
        /**
         * A weak reference, so a running download does not keep this CommonJsCall reachable; once
         * it is collected, later states are dropped.
         */
        WeakReference<CommonJsCall> callRef;
        String path;
        String callbackName;
        DownloadListener(CommonDownloadInfo info, String filePath, String callbackName, CommonJsCall call) {
            super(info);
            path = filePath;
            this.callbackName = callbackName;
            callRef = new WeakReference<>(call);
        }

        @Override
        public void onFailure(CommonDownloadInfo info, HttpError error) {
            notifyState(4);
        }

        @Override
        public void onStart(CommonDownloadInfo info) {
            super.onStart(info);
            // State 2 is sent after the base class has handled the start.
            notifyState(2);
        }

        @Override
        public void onSuccess(CommonDownloadInfo info, File file) {
            notifyState(3);
        }

        // 1: 已加入下载, 2: 开始下载, 3: 下载成功, 4: 下载失败
        void notifyState(int state){
            // Returns quietly when the owning call object has been garbage-collected.
            CommonJsCall call = callRef.get();
            if(call == null){
                return;
            }
            try{
                JSONObject dateObject = new JSONObject();
                dateObject.put("path",path);
                // Progress is always reported as 0; only the state value changes between
                // notifications.
                dateObject.put("progress",0);
                dateObject.put("state",state);
                JSONObject result = JSBridgeUtil.buildResult(0,"",dateObject);
                call.callBackJS(callbackName, result);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the host to forward a result object to the named JS callback; CommonJsCall
     * invokes it on the main thread.
     */
    public interface CommonJsCallListener {
        void callBackJS(String callbackName, JSONObject object);
    }
}
