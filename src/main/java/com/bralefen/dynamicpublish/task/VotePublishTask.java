/*
 * Publishes a vote post. With photos attached, the task compresses and uploads them through
 * PictureUtils, which reports back through this task's listener methods, and then posts the vote
 * with the image URLs and sizes. Without photos, it posts straight away. publishData.sortOrder
 * records the step (11 compress, 12 upload, 13 post), and the uploaded URLs are saved in
 * publishData. A restarted task therefore resumes without repeating finished work.
 */
package com.bralefen.dynamicpublish.task;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.dynamicpublish.bean.VotePublishData;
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
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotePublishTask extends PublishTask implements PictureUploadListener, PictureCompressListener {

    private VotePublishData publishData;

    public VotePublishTask(VotePublishData data) {
        super(data);

        publishData = data;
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

        // With no photos, compression and upload are skipped and the task posts at once as step
        // 13.
        if (null != publishData.photos && publishData.photos.size() > 0) {
            //按保存的步骤继续发布
            if(publishData.sortOrder <= 11)
            {
                // Up to 11 compresses again, 12 restarts the upload from the original photos, 13
                // up to 100 posts the saved imageUrls, and above 100 nothing runs.
                publishData.sortOrder = 11;
                PictureUtils.compressPictures(publishData.photos, this);
            }else if(publishData.sortOrder <= 12)
            {
                onPicturesUploadStart(publishData.photos);
            }else if(publishData.sortOrder <= 100)
            {
                onPicturesCompressed(publishData.imageUrls);
            }
        } else {
            publishData.sortOrder = 13;
            progress = 30;
            System.currentTimeMillis();
            if (null != progressListener) {
                progressListener.onPublishProgress(VotePublishTask.this, progress);
            }
            try {
                postVote(null);
            } catch (JSONException e) {
                e.printStackTrace();
                onPublishFailed("");
            }
        }
    }

    @Override
    public void onPictureUploadProgress(int current, int total) {
        // Integer percent of pictures done, capped at 90: 1 of 3 gives 33, and 3 of 3 gives 100,
        // which is lowered to 90.
        progress = current * 100 / total;

        if(progress > 90) progress = 90;
        if (null != progressListener) {
            progressListener.onPublishProgress(this, progress);
        }
    }

    @Override
    public void onPicturesUploadStart(List<PhotoItem> photos) {
        if(cancelled)
            return;
        publishData.sortOrder = 12;
        // Marks the start of the picture upload at 30; onPicturesCompressed reports progress again
        // only once it has passed this value.
        progress = 30;
        if (null != progressListener) {
            progressListener.onPublishProgress(this, 30);
        }
        PictureUtils.uploadPictures(photos, this);
    }

    @Override
    public void onPicturesCompressed(String[] urls) {
        if(cancelled)
            return;
        boolean isCompleted = true;
        for (String iu : urls) {
            if (TextUtils.isEmpty(iu)) {
                isCompleted = false;
                break;
            }
        }

        // Posting goes on only if every URL is non-empty and there is one per photo; with 2
        // photos, a single URL or an empty string fails.
        isCompleted = (urls.length == publishData.photos.size()) && isCompleted;
        if (progress > 30 && null != progressListener) {
            progressListener.onPublishProgress(this, progress);
        }
        if (isCompleted) {
            //保存图片信息，避免重复上传
            try {
                // Saving the URLs and step 13 before posting lets a failed post resume without
                // uploading the pictures again.
                publishData.imageUrls = urls;
                publishData.sortOrder = 13;
                postVote(urls);
            } catch (Exception e) {
                e.printStackTrace();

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

    private void postVote(String[] urls) throws JSONException {
        if (cancelled)
            return;

        HttpRequest request = new ModelRequest(1, HttpConstant.Vote.PUBLISH,
                new ModelRequestListener<BaseBean>() {

                    @Override
                    public void onAsyncResponse(BaseBean baseBean) {
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg,
                                          BaseBean baseBean) {
                        if (cancelled) return;

                        // The server message is passed on only for errno above 6; smaller errno
                        // values fail with an empty message.
                        onPublishFailed(errno <= 6 ? "" : msg);
                    }

                    @Override
                    public void onResponse(BaseBean baseBean) {
                        if (cancelled) return;
                        if (null != baseBean && baseBean.errno == 0) {
                            try {
                                JSONObject json = new JSONObject(baseBean.data);
                                // Success needs errno 0 and a voteid key; getString throws when
                                // the key is missing, which also ends in failure.
                                publishData.releateId = json.getString("voteid");
                                onPublishPrepared();
                                VotePublishTask.this.finishPublish();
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
        // maxChoices is sent as multi and endTime as endtime, and the options are serialized to
        // JSON by JSONUtils.
        request.addPostParameter("multi", String.valueOf(publishData.maxChoices));
        request.addPostParameter("endtime", String.valueOf(publishData.endTime));
        request.addPostParameter("options", JSONUtils.toJson(publishData.options));
        request.addPostParameter("labels", publishData.getImageListJson());
        request.addPostParameter("mentions", mentionHelper.getMentionsJson());

        if (null != publishData.photos && publishData.photos.size() > 0 && null != urls) {
            // images is a comma-joined list in URL order, such as "u1,u2". extend holds
            // {"size":[{"width":..,"height":..},...]} with one entry per URL, taken from the photo
            // at the same index.
            StringBuilder image = new StringBuilder();
            JSONObject object = new JSONObject();
            JSONArray sizes = new JSONArray();

            for (int index = 0; index < urls.length; index++) {

                PhotoItem temp = publishData.photos.get(index);
                JSONObject size = new JSONObject();

                size.put("width", temp.width);
                size.put("height", temp.height);
                sizes.put(size);

                if (index != 0) {
                    image.append(",");
                }
                image.append(urls[index]);
            }

            object.put("size", sizes);

            request.addPostParameter("images", image.toString());
            request.addPostParameter("extend", object.toString());
        }
        request.addPostParameter("city", publishData.location);
        request.addPostParameter("district", publishData.tag);
        request.addPostParameter("province", publishData.linkUrl);
        request.addPostParameter("location2", publishData.extra);
        request.addPostParameter("point", publishData.subtitle);
        request.addPostParameter("position", publishData.isAnonymous ? "Y" : "N");
        request.addPostParameter("need_send", publishData.isTop ? "1" : "0");
        // feedType is sent as the fixed value 25 on every vote post.
        request.addPostParameter("feedType", "25");

        HttpClient.addRequest(request);
    }

}
