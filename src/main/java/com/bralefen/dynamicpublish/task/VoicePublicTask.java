/*
 * Publishes a voice post. The local audio is uploaded first, and its URL and duration are stored
 * as a one-element JSON array in voiceId. When photos are attached, they are compressed and
 * uploaded through PictureUtils, which reports back through this task's listener methods; without
 * photos, the post goes out directly. publishData.sortOrder records the step (1 audio, 2 compress,
 * 3 upload, 4 post), and uploaded image URLs are saved in publishData. A restarted task therefore
 * skips the work already done.
 */
package com.bralefen.dynamicpublish.task;

import android.text.TextUtils;

import com.bralefen.dynamicpublish.bean.VoicePublishData;
import com.bralefen.dynamicpublish.utils.PictureCompressListener;
import com.bralefen.dynamicpublish.utils.PictureUploadListener;
import com.bralefen.dynamicpublish.utils.PictureUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.uploadS3.UploadS3Manager;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both picture listener interfaces so PictureUtils can report compression and upload
 * back to this same task.
 */
public class VoicePublicTask extends PublishTask implements PictureCompressListener, PictureUploadListener {

    private VoicePublishData publishData;
    private UploadS3Manager audioUploader;

    public VoicePublicTask(VoicePublishData data){
        super(data);
        publishData = data;
        // One uploader is made per task and reused by every startPublish call.
        audioUploader = new UploadS3Manager();
    }

    @Override
    public void startPublish() {
        this.running.set(true);
        System.currentTimeMillis();

        //总进度置为1
        if (null != progressListener) {
            if (progress == 0) {
                progress = 1;
            }
            progressListener.onPublishProgress(this, progress);
        }

        String localMp3Url = publishData.voiceUrl;
        // The audio is uploaded only while sortOrder is at most 1; a task resumed at a later step
        // already holds voiceId, and an empty voiceUrl skips straight to the pictures or the post.
        if(!TextUtils.isEmpty(localMp3Url) && publishData.sortOrder <= 1) {
            publishData.sortOrder = 1;

            audioUploader.uploadVoice(new File(localMp3Url), new UploadS3Manager.UploadS3Listener() {
                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task task) {
                    // Progress is set to 30 before the result is checked, so even an empty result
                    // reports 30 before failing.
                    progress = 30;
                    if (null != progressListener) {
                        progressListener.onPublishProgress(VoicePublicTask.this, 30);
                    }

                    // A null task, an empty URL list or an empty first URL all fail the publish
                    // here.
                    if(task == null || task.getUrls().size() <= 0 || TextUtils.isEmpty((CharSequence) task.getUrls().get(0))){
                        onPublishFailed("");
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray();
                        // voiceId becomes an array like [{"url":"<uploaded
                        // url>","duration":<voiceDuration>}], which postVoice sends as voiceList.
                        JSONObject JO = new JSONObject();
                        JO.put("url", task.getUrls().get(0));
                        JO.put("duration", publishData.voiceDuration);

                        jsonArray.put(JO);
                        publishData.voiceId = jsonArray.toString();

                        if (null != publishData.photos && publishData.photos.size() > 0) {
                            resumePublishStep();
                        } else {
                            postVoiceWithoutPictures();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onPublishFailed("");
                    }
                }

                @Override
                public void onFailed(int i, int errorCode, String msg, String url) {
                    onPublishFailed("");
                }

                @Override
                public void onProgress(long current, long total) {

                }

            });
        }else {
            if (null != publishData.photos && publishData.photos.size() > 0) {
                resumePublishStep();
            } else {
                postVoiceWithoutPictures();
            }
        }

    }

    private void postVoiceWithoutPictures()
    {
        // Step 4 with no photos means a restart goes straight back to posting; null urls leave out
        // the imageList parameter.
        publishData.sortOrder = 4;
        progress = 30;
        System.currentTimeMillis();
        if (null != progressListener) {
            progressListener.onPublishProgress(VoicePublicTask.this, progress);
        }
        try {
            postVoice(null);
        } catch (JSONException e) {
            e.printStackTrace();
            onPublishFailed("");
        }
    }

    //按保存的步骤继续发布
    private void resumePublishStep()
    {
        // 2 or less (including the 1 left by the audio step) compresses again, 3 restarts the
        // upload from the original photos, 4 up to 100 posts the saved imageUrls, and above 100
        // nothing runs.
        if(publishData.sortOrder <= 2)
        {
            compressPictures();
        }else if(publishData.sortOrder <= 3)
        {
            onPicturesUploadStart(publishData.photos);
        }else if(publishData.sortOrder <= 100)
        {
            onPicturesCompressed(publishData.imageUrls);
        }
    }

    private void compressPictures()
    {
        publishData.sortOrder = 2;
        PictureUtils.compressPictures(publishData.photos, this);
    }

    @Override
    public void onPictureUploadProgress(int current, int total) {
        // Each tick sets progress to the upload start value of 50 plus its share, and the total
        // is capped at 90; for example 1 of 2 gives 75. A total of 0 throws
        // ArithmeticException.
        progress = 50 + current * 50 / total;

        if(progress > 90) progress = 90;
        if (null != progressListener) {
            progressListener.onPublishProgress(this, progress);
        }
    }

    @Override
    public void onPicturesUploadStart(List<PhotoItem> photos) {
        if(cancelled)
            return;
        publishData.sortOrder = 3;
        progress = 50;
        if (null != progressListener) {
            progressListener.onPublishProgress(this, 50);
        }
        PictureUtils.uploadPictures(photos, this);
    }

    @Override
    public void onPicturesCompressed(String[] urls) {
        if(cancelled)
            return;
        boolean isCompleted = true;
        // Publishing goes on only if every URL is non-empty and there is one per photo; with 3
        // photos, an array of 2, or one holding an empty string, fails.
        for (String iu : urls) {
            if (TextUtils.isEmpty(iu)) {
                isCompleted = false;
                break;
            }
        }

        isCompleted = (urls.length == publishData.photos.size()) && isCompleted;
        // The last progress is reported again only when above 50, that is once upload ticks have
        // arrived.
        if (progress > 50 && null != progressListener) {
            progressListener.onPublishProgress(this, progress);
        }
        if (isCompleted) {
            //保存图片信息，避免重复上传
            try {
                // Saving the URLs and step 4 before posting lets a failed post resume without
                // uploading the pictures again.
                publishData.imageUrls = urls;
                publishData.sortOrder = 4;
                postVoice(urls);
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception while building or queuing the post sets progress to 92 before the
                // publish fails.
                progress = 92;
                if (null != progressListener) {
                    progressListener.onPublishProgress(this, 92);
                }
                onPublishFailed("");
            }
        } else {
            onPublishFailed("");
        }
    }

    private void postVoice(String[] urls) throws JSONException {
        if (cancelled)
            return;

        HttpRequest request = new ModelRequest(1, HttpConstant.Voice.PUBLISH, new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg,
                                  BaseBean baseBean) {
                if (cancelled) return;

                // The server message is passed on only for errno above 6; smaller errno values
                // fail with an empty message.
                onPublishFailed(errno <= 6 ? "" : msg);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (cancelled) return;
                // Success needs errno 0 and a relateid key; getString throws when the key is
                // missing, which also ends in failure.
                if (null != baseBean && baseBean.errno == 0) {
                    try {
                        JSONObject json = new JSONObject(baseBean.data);
                        publishData.releateId = json.getString("relateid");
                        onPublishPrepared();
                        VoicePublicTask.this.finishPublish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onPublishFailed("");
                    }
                } else {
                    onPublishFailed("");
                }
            }
        });

        request.addPostParameter("content", publishData.title);
        request.addPostParameter("labels", publishData.getImageListJson());
        request.addPostParameter("mentions", mentionHelper.getMentionsJson());
        request.addPostParameter("voiceList",publishData.voiceId);

        // Each URL is paired by index with the photo in the same position for its width and
        // height; onPicturesCompressed has already checked that the counts match.
        if (null != publishData.photos && publishData.photos.size() > 0 && null != urls) {
            JSONArray imageList = new JSONArray();

            for (int index = 0; index < urls.length; index++) {
                String image = urls[index];
                PhotoItem photo = publishData.photos.get(index);
                JSONObject object = new JSONObject();

                object.put("image", image);
                object.put("width", photo.width);
                object.put("height", photo.height);
                imageList.put(object);
            }

            request.addPostParameter("imageList", imageList.toString());
        }

        // Keys do not match field names: city carries location, district tag, province linkUrl,
        // location2 extra and point subtitle.
        request.addPostParameter("city", publishData.location);
        request.addPostParameter("district", publishData.tag);
        request.addPostParameter("province", publishData.linkUrl);
        request.addPostParameter("location2", publishData.extra);
        request.addPostParameter("point", publishData.subtitle);
        request.addPostParameter("position", publishData.isAnonymous ? "Y" : "N");
        request.addPostParameter("need_send", publishData.isTop ? "1" : "0");

        HttpClient.addRequest(request);
    }

}
