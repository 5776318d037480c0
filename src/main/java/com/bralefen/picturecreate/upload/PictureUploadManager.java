/*
 * Uploads a batch of photos and then publishes them as one post. uploadPhotos seeds an
 * insertion-ordered map with an empty URL per photo. It then asks each photo for a file copy,
 * passing a CopyFileCallback that shares the map, a counter and a failure flag. Once every upload
 * has a URL, submitPhotos builds a POST to the publish-picture topic carrying the comma-joined
 * URLs, per-photo sizes and location fields. The caller's OnGetRelatedID is held weakly and
 * receives the new image id and first URL, or two empty strings on failure.
 */
package com.bralefen.picturecreate.upload;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.location.Location;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureUploadManager {
    private String url = "";
    private Context context;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    public String getUrl() {
        return url;
    }


    public PictureUploadManager(Context context, UploadPhotoBean request) {
        this.context = context;
        long startTime = System.currentTimeMillis();

    }

    // Shared across all uploads of one batch so the failure callback is reported only once.
    static class UploadFlag {
        /**
         * Starts false, and the first onFailed in the batch sets it.
         */
        boolean failed = false;

        private UploadFlag() {
        }
    }

    /**
     * Returns at once, and results arrive later on the listener. With an empty list no upload
     * starts and the listener is never called.
     */
    public static void uploadPhotos(final List<PhotoItem> photoList, String content, String location, OnGetRelatedID onGetRelatedID) {
        // The listener is held weakly so it can be collected if its owner goes away, in which case
        // every callback skips notifying it.
        WeakReference<OnGetRelatedID> reference = new WeakReference<>(onGetRelatedID);
        final LinkedHashMap<PhotoItem, String> urlMap = new LinkedHashMap<>();
        AtomicInteger completedCounter = new AtomicInteger(0);
        UploadFlag uploadFlag = new UploadFlag();
        for (int i = 0; i < photoList.size(); i++) {
            PhotoItem item = photoList.get(i);
            // Inserting each photo up front fixes the map's iteration order to the list order. The
            // URLs and sizes submitted later therefore follow the list, whichever upload finishes
            // first.
            urlMap.put(item, "");

            UploadS3Manager manager = new UploadS3Manager();

            CopyFileCallback callback = new CopyFileCallback(manager, urlMap, item, completedCounter, photoList, content, location, reference, uploadFlag);
            item.getCopyFile(callback);
        }
    }

    public void cancel() {
        cancelled.set(true);
    }

    /**
     * Receives the published id and URL, or two empty strings when an upload, the request or the
     * response parsing fails.
     */
    public interface OnGetRelatedID {
        void onResult(String id, String url);
    }

    /**
     * Called from the upload callback that completes the batch. It queues the request on
     * HttpClient and reports back only through the weak listener.
     */
    static void submitPhotos(final Map<PhotoItem, String> urlMap, String content, String location,
                             WeakReference<OnGetRelatedID> reference) throws JSONException {

        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean request) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                OnGetRelatedID onGetRelatedID = reference.get();
                if (onGetRelatedID != null) {
                    onGetRelatedID.onResult("", "");
                }
            }

            @Override
            public void onResponse(BaseBean response) {
                try {
                    JSONObject obj = new JSONObject(response.data);
                    OnGetRelatedID onGetRelatedID = reference.get();
                    if (onGetRelatedID == null) {
                        return;
                    }
                    // The URL handed back is the first map value, which is the first photo's URL
                    // in list order.
                    onGetRelatedID.onResult(obj.getString("imageid"), urlMap.values().iterator().next());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the body is not valid JSON or lacks imageid, the raw body is shown as a
                    // toast and the listener gets empty strings.
                    ToastUtils.showToast(BaseApplication.getContext(), response.data);
                    OnGetRelatedID onGetRelatedID = reference.get();
                    if (onGetRelatedID != null) {
                        onGetRelatedID.onResult("", "");
                    }
                }
            }
        };

        HttpRequest httpRequest = new ModelRequest<BaseBean>(1, HttpConstant.TOPIC.PUBLISH_PICTURE, listener);
        httpRequest.addPostParameter("content", content);
        StringBuilder builder = new StringBuilder();
        JSONObject mainExtendObject = new JSONObject();
        JSONArray theSizeArray = new JSONArray();
        int index = 0;
        // Builds urls and extend.size in one pass, so the i-th URL matches the i-th size object.
        // For example, two photos give urls "u1,u2" and extend
        // {"size":[{"width":w1,"height":h1},{"width":w2,"height":h2}]}.
        for (Map.Entry<PhotoItem, String> e : urlMap.entrySet()) {
            PhotoItem item = e.getKey();
            JSONObject sizeObject = new JSONObject();
            sizeObject.put("width", item.width);
            sizeObject.put("height", item.height);
            theSizeArray.put(sizeObject);
            int theIndex = index++;
            // Adds a comma before every entry except the first.
            if (theIndex != 0) {
                builder.append(",");
            }
            builder.append(e.getValue());
        }
        mainExtendObject.put("size", theSizeArray);
        httpRequest.addPostParameter("urls", builder.toString());
        httpRequest.addPostParameter("extend", mainExtendObject.toString());
        // Location fields are sent only when a location name is given, and the coordinates come
        // from Location, not from the location string. Otherwise point is sent as "0,0".
        if (!TextUtils.isEmpty(location)) {
            httpRequest.addPostParameter("point", Location.getLongitude() + "," + Location.getLatitude());
            httpRequest.addPostParameter("city", Location.getCity());
            httpRequest.addPostParameter("district", Location.getDistrict());
            httpRequest.addPostParameter("province", Location.getProvince());
            httpRequest.addPostParameter("location", location);
        } else {
            httpRequest.addPostParameter("point", "0" + "," + "0");
        }
        HttpClient.addRequest(httpRequest);
    }
}
