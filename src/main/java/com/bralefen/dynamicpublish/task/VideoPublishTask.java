/*
 * Publishes a video post in three steps: upload the cover image, upload the video file, then post
 * both URLs with the text and metadata to the publish endpoint. Each upload callback starts the
 * next step. Each step writes its number into publishData.sortOrder (22, 23, 24) and copies its
 * URL into publishData, so startPublish can resume a saved task at the step where it stopped. A
 * successful post stores the returned id and runs onPublishPrepared, which can save a watermarked
 * copy and then asks the injected PublishInterface to prepare the video. After that the task
 * finishes. Any failure goes through onPublishFailed, which passes the encoded image and tag paths
 * to composeVideo.
 */
package com.bralefen.dynamicpublish.task;

import android.net.Uri;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.dynamicpublish.PublishInject;
import com.bralefen.dynamicpublish.PublishInterface;
import com.bralefen.dynamicpublish.VideoControlListener;
import com.bralefen.dynamicpublish.bean.VideoPublishData;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPublishTask extends PublishTask{

    /**
     * Kept in a field so a repeated uploadCover call can cancel the upload still in flight before
     * it starts a new one; videoUploader is used the same way by uploadVideo.
     */
    private UploadS3Manager coverUploader;
    private UploadS3Manager videoUploader;
    private VideoPublishData publishData;
    /**
     * Set from the saved paths on each startPublish; the upload steps read these, so they depend
     * on startPublish having checked that both files exist.
     */
    private File videoFile = null;
    private File coverFile = null;
    private String coverUrl = null;
    private String videoUrl = null;

    public VideoPublishTask(VideoPublishData data)
    {
        super(data);
        publishData = data;
    }

    @Override
    public void startPublish() {
        running.set(true);
        System.currentTimeMillis();

        // Both files must exist even for a resumed post that only needs the saved URLs, because
        // this check runs before the step is chosen.
        videoFile = new File(publishData.videoPath);
        coverFile = new File(publishData.coverPath);
        if(!videoFile.exists() || !coverFile.exists())
        {//文件不存在，无需发了
            // Sort order 21 is below the cover step, so a later startPublish on this data starts
            // again from uploadCover.
            publishData.sortOrder = 21;
            onPublishFailed("");
            return;
        }

        //总进度置为1
        if (null != progressListener) {
            // Only a fresh task is raised to 1; a task that already reported progress repeats its
            // last value, so the bar does not jump back.
            if (progress == 0) {
                progress = 1;
            }
            progressListener.onPublishProgress(this, progress);
        }

        //按保存的步骤继续发布
        if(publishData.sortOrder <= 22) {
            // Up to 22 the cover is uploaded again, 23 resumes at the video, 24 up to 100 only
            // posts, and above 100 no step runs.
            uploadCover();
        } else if(publishData.sortOrder <= 23){
            uploadVideo();
        }else if(publishData.sortOrder <= 100){
            // On this path coverUrl and videoUrl are still null in this instance, so
            // postVideoPublish sends the values saved in publishData.
            postVideoPublish();
        }
    }

    private void uploadCover()
    {
        // The old uploader is cancelled before the cancelled check, so even a cancelled task stops
        // any cover upload started earlier.
        if (null != coverUploader) coverUploader.cancel();
        if(cancelled)
            return;
        // The step is saved before the upload starts, so a failure or restart resumes here rather
        // than at the video.
        publishData.sortOrder = 22;
        coverUploader = new UploadS3Manager();
        coverUploader.uploadImage(coverFile, new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {

                // Only the first URL of the finished task is used; copying it into publishData
                // lets a resumed run skip this upload.
                coverUrl = task.getUrls().get(0);
                publishData.coverUrl = coverUrl;

                uploadVideo();
            }

            @Override
            public void onFailed(int i, int errorCode, String msg, String url) {
                onPublishFailed("");
                LogManagerLite.getInstance().log("upload-cover, falied, errno:"+i);
            }

            @Override
            public void onProgress(long current, long total) {
                // Cover progress is fixed at 10 whatever the byte counts, which leaves the range
                // from 10 to 99 to the video upload.
                progress = 10;
                if (null != progressListener) {
                    progressListener.onPublishProgress(VideoPublishTask.this, 10);
                }
            }
        });
    }

    private void uploadVideo()
    {
        if (null != videoUploader) videoUploader.cancel();
        if(cancelled)
            return;
        publishData.sortOrder = 23;
        videoUploader = new UploadS3Manager();
        videoUploader.uploadVideo(videoFile, new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {

                videoUrl = task.getUrls().get(0);
                publishData.videoUrl = videoUrl;

                postVideoPublish();
            }

            @Override
            public void onFailed(int i, int errorCode, String msg, String url) {
                onPublishFailed("");
                LogManagerLite.getInstance().log("upload-video, falied, errno:"+i+" errorCode="+errorCode+" msg="+msg);

                // Only failures with code 2 from the uploader are also sent to the warning report
                // service, with the URL, error code and message.
                if(i == 2){
                    WarningReportService.INSTANCE.reportUploadError(url,errorCode,msg);
                }

            }

            @Override
            public void onProgress(long current, long total) {

                // Percent of bytes sent, held between 10 and 99 so it stays at or above the cover
                // mark and below done until the post ends. For example, 5 of 20 gives 25, 1 of 200
                // gives 0 and is raised to 10, and 20 of 20 gives 100 and is lowered to 99.
                progress = (int)(current * 100.0F / total);
                if(progress > 99){
                    progress = 99;
                } else if(progress < 10){
                    progress = 10;
                }

                if (null != progressListener) {
                    progressListener.onPublishProgress(VideoPublishTask.this, progress);
                }
            }
        });
    }

    private void postVideoPublish()
    {
        if(cancelled)
            return;
        publishData.sortOrder = 24;
        // Only a value above 30, such as the last video percentage, is reported again; a post
        // resumed straight from startPublish at 1 reports nothing here.
        if(progress > 30 && null != progressListener)
            progressListener.onPublishProgress(VideoPublishTask.this, progress);

        // Every callback first checks cancelled, so a late reply neither fails nor finishes a
        // cancelled publish.
        HttpRequest request = new ModelRequest(1, HttpConstant.TOPIC.PUBLISH_VIDEO,new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                if (cancelled) return;
                // The server message is passed on only for errno above 6; smaller errno values
                // fail with an empty message.
                onPublishFailed(errno <= 6 ? "" : msg);
                LogManagerLite.getInstance().log("upload-acme, falied, errno:"+errno+", msg:"+msg);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (cancelled) return;
                if(baseBean == null) {
                    onPublishFailed("");
                    LogManagerLite.getInstance().log("upload-acme, falied, response is null");
                }else{
                    JSONObject json = null;
                    try {
                        // Success needs only a non-null bean whose data parses as JSON; a missing
                        // videoid gives an empty string from optString, not an error.
                        json = new JSONObject(baseBean.data);
                        publishData.releateId = json.optString("videoid");
                        // onPublishPrepared runs before finishPublish, so the save and prepare
                        // work starts while the task is still open.
                        onPublishPrepared();
                        finishPublish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onPublishFailed("");
                        LogManagerLite.getInstance().log("upload-acme, falied, json data:"+baseBean);
                    }
                }

            }
        });

        request.addPostParameter("content", publishData.title);
        request.addPostParameter("labels", publishData.getImageListJson());
        request.addPostParameter("mentions", mentionHelper.getMentionsJson());
        request.addPostParameter("mp4", publishData.videoUrl);
        request.addPostParameter("duration", String.valueOf(publishData.duration));
        request.addPostParameter("cover", publishData.coverUrl);
        request.addPostParameter("width", String.valueOf(publishData.coverWidth));
        request.addPostParameter("height", String.valueOf(publishData.coverHeight));
        request.addPostParameter("mode", "1");
        request.addPostParameter("point", publishData.subtitle);
        // The keys do not match the field names: location2 carries extra, province linkUrl, city
        // location and district tag, and position sends the anonymous flag as Y or N.
        request.addPostParameter("location2", publishData.extra);
        request.addPostParameter("province", publishData.linkUrl);
        request.addPostParameter("city", publishData.location);
        request.addPostParameter("district", publishData.tag);
        request.addPostParameter("position", publishData.isAnonymous?"Y":"N");
        request.addPostParameter("need_send", publishData.isTop ? "1" : "0");

        // Both song keys are sent only for a non-empty song; songDesc is checked separately, so it
        // can be sent without a song.
        if(!TextUtils.isEmpty(publishData.song)) {
            request.addPostParameter("song", publishData.song);
            request.addPostParameter("isSong", "1");
        }
        if(!TextUtils.isEmpty(publishData.songDesc)){
            request.addPostParameter("songDesc", publishData.songDesc);
        }

        LivingLog.debug("PublishTask","postHJ "+publishData);
        HttpClient.addRequest(request);
    }

     @Override
     protected void onPublishPrepared() {
         super.onPublishPrepared();
         // The superclass step runs even for a cancelled task; only the save and prepare work
         // below is skipped.
         if(cancelled)
             return;
         // notifyVideoReady runs at once when no save is asked for or the video was saved earlier.
         // For a new save it runs only after the save succeeds, and not at all if the save fails
         // or no PublishInterface is injected.
         if(publishData.saveVideo) {
             if (!publishData.hasVideoSaved) {
                 final PublishInterface listener = PublishInject.INSTANCE.getPublishInterface();
                 if (listener != null) {

                     // The timestamp in the name gives each save its own file in the camera
                     // folder.
                     final String savePath = FileUtilsLite.getCameraDir() + File.separator + "toffee_" + System.currentTimeMillis() + ".mp4";
                     // The cover width and height are passed as the size for the watermarked copy.
                     listener.saveVideoWithWaterMark(publishData.videoPath, savePath, publishData.coverWidth, publishData.coverHeight, 0,
                             new VideoControlListener() {
                                 @Override
                                 public void onProgress(String id, int total, int finish) {
                                 }

                                 @Override
                                 public void onSuccess(String id) {
                                     publishData.hasVideoSaved = true;
                                     publishData.savedPath = savePath;
                                     ToastUtils.showToast(AppEnvLite.getContext(), "视频保存成功");
                                     notifyVideoReady();
                                 }

                                 @Override
                                 public void onFailed(String id, int code, int reason) {
                                     // A failed save leaves hasVideoSaved false, so a later
                                     // onPublishPrepared with saveVideo set tries the save again.
                                     publishData.hasVideoSaved = false;
                                     ToastUtils.showToast(AppEnvLite.getContext(), "视频保存失败");
                                 }
                             });
                 }
             }else{
                 notifyVideoReady();
             }
         }else{
             notifyVideoReady();
         }
    }

    private void notifyVideoReady()
    {
        final PublishInterface listener = PublishInject.INSTANCE.getPublishInterface();
        // All three callbacks are empty, so this task makes no use of the outcome of prepareVideo.
        listener.prepareVideo(publishData.publishId, new VideoControlListener() {
            @Override
            public void onProgress(String id, int total, int finish) {
            }

            @Override
            public void onSuccess(String id) {
            }

            @Override
            public void onFailed(String id, int code, int reason) {
            }
        });
    }

    @Override
    protected void onPublishFailed(final String msg) {
        super.onPublishFailed(msg);
        // Holds each image path URL-encoded, then, only when tags exist, a dashed separator
        // followed by each tag URL-encoded. For images a and b and tag t, the list is encoded a,
        // encoded b, the separator, encoded t.
        ArrayList<String> photos = new ArrayList<>();
        if (null != publishData.imageList) {
            for (String path : publishData.imageList) {
                String encodePath = Uri.encode(path);
                photos.add(encodePath);
            }
        }
        if (null != publishData.tagList && publishData.tagList.size() > 0) {
            photos.add("---------------");
            for (String path : publishData.tagList) {
                String encodePath = Uri.encode(path);
                photos.add(encodePath);
            }
        }
        // The list is built before this check, but composeVideo is called only for a task that was
        // not cancelled.
        if (cancelled)
            return;
        final PublishInterface listener = PublishInject.INSTANCE.getPublishInterface();
        listener.composeVideo(publishData.publishId, publishData.title, photos,new VideoControlListener() {

            @Override
            public void onProgress(String id, int total, int finish) {
            }

            @Override
            public void onSuccess(String id) {
            }

            @Override
            public void onFailed(String id, int code, int reason) {
            }
        });
    }

}
