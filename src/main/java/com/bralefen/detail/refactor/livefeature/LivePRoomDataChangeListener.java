/*
 * Applies edits made in a room's settings to the server and to the local room state. For the
 * avatar, background and cover, a local file is uploaded through room.uploadManager, the first
 * returned URL is posted as a ModelRequest through HttpClient, and a successful response writes
 * the new value into room.roomBean and room.settingDialog before showing a toast. The background
 * pair uploads a video and an image at the same time; the fields videoUrl, imageUrl and
 * finishedCount let the callback that finds the other URL already set send one combined request,
 * and then reset for the next pair. A name change is applied locally only, and the income, link
 * and info callbacks do nothing.
 */
package com.bralefen.detail.refactor.livefeature;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.CustomBackgroundResultBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.io.File;

/**
 * Receives room data changes and holds state that the background-pair uploads share.
 */
class LivePRoomDataChangeListener implements LiveStateBean.OnPRoomDataChangeListener {
    final LivePRoomNew room;
    /**
     * URL of the uploaded background video, set by the video upload callback and cleared by
     * onUploadFinished.
     */
    String videoUrl = null;
    /**
     * URL of the uploaded background image, set by the image upload callback and cleared by
     * onUploadFinished.
     */
    String imageUrl = null;
    /**
     * Counts finished pair uploads, whether they succeed or fail; it goes 0, 1, 2 and then back to
     * 0.
     */
    int finishedCount = 0;

    LivePRoomDataChangeListener(LivePRoomNew room) {
        this.room = room;
    }

    /**
     * Posts the avatar change and, on a non-null response, stores newAvatar in the bean and the
     * dialog; the old value is sent as well as the new one.
     */
    final void modifyProomAvatar(String prid, String oldAvatar, String newAvatar) {
        final String errorMsg = StringUtils.getString(R.string.bww);
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.MODIFY_AVATAR, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean parserModel) {
            }

            @Override
            public void onResponse(BaseBean parserModel) {
                // If the room bean or the settings dialog is gone when the reply arrives, nothing
                // is updated and no toast is shown, even for a null reply.
                if (room.roomBean != null && room.settingDialog != null) {
                    if (parserModel == null) {
                        ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
                        return;
                    }
                    room.roomBean.avatar = newAvatar;
                    room.settingDialog.setAvatar(newAvatar);
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.bwv));
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean model) {
                // Shows the server's message when it has one, otherwise the generic avatar error
                // text.
                if (TextUtils.isEmpty(msg)) {
                    msg = errorMsg;
                }
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
            }
        });
        request.addPostParameter("room_id", prid);
        request.addPostParameter("old_avatar", oldAvatar);
        request.addPostParameter("new_avatar", newAvatar);
        HttpClient.addRequest(request);
    }

    /**
     * The avatar flow is: check the path, upload the file, and send the first returned URL to
     * modifyProomAvatar.
     */
    @Override
    public void onPRoomAvatarChanged(String coverPath) {
        final String errorMsg = StringUtils.getString(R.string.bww);
        // An empty path, a missing file, an empty upload result and an upload failure all end in
        // the same error toast.
        if (TextUtils.isEmpty(coverPath)) {
            ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
            return;
        }
        File f = new File(coverPath);
        if (f.exists()) {
            room.uploadManager.uploadImage(f, new UploadS3Manager.UploadS3Listener() {
                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                    if (room.roomBean == null) {
                        return;
                    }
                    if (uploadS3Task == null || uploadS3Task.getUrls() == null || TextUtils.isEmpty((CharSequence) uploadS3Task.getUrls().get(0))) {
                        ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
                    } else {
                        // The current bean avatar is read here, after the upload, and sent as the
                        // old avatar.
                        modifyProomAvatar(room.roomBean.prid, room.roomBean.avatar, uploadS3Task.getUrls().get(0));
                    }
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                }

                @Override
                public void onFailed(int errorCode, int type, String msg, String errorTag) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = errorMsg;
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), msg);
                }
            });
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
        }
    }

    /**
     * Passes a null video, so a successful reply also sets roomBean.background_video to null.
     */
    final void modifyProomBackgroundImage(String prid, String image) {
        modifyProomBackground(prid, image, null);
    }

    /**
     * The parameter videoUrl hides the field of the same name, so every videoUrl inside this
     * method and its listener is the value passed in, not the shared field.
     */
    final void modifyProomBackground(String prid, final String image, final String videoUrl) {
        LivingLog.logInfo("LivePRoomNew", "---modifyProomBackground---roomId=" + prid + ",image=" + image + ",videoUrl=" + videoUrl);
        final String errorMsg = StringUtils.getString(R.string.bwy);
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.MODIFY_BACKGROUND, new ModelRequestListener<CustomBackgroundResultBean>() {
            @Override
            public void onAsyncResponse(CustomBackgroundResultBean parserModel) {
            }

            @Override
            public void onResponse(CustomBackgroundResultBean parserModel) {
                if (room.roomBean != null && room.settingDialog != null) {
                    if (parserModel == null) {
                        ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
                        return;
                    }
                    // Stores the image and video values that were sent, not values from the reply;
                    // the reply's background goes only to updateBackgroundInfo.
                    room.roomBean.background = image;
                    room.roomBean.background_video = videoUrl;
                    room.settingDialog.setBackground(image);
                    if (room.settingDialog != null) {
                        room.settingDialog.updateBackgroundInfo(parserModel.getBackground());
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.bwx));
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, CustomBackgroundResultBean model) {
                LivingLog.logInfo("LivePRoomNew", "---modifyProomBackground---errno=" + errno + ",msg=" + msg);
                if (TextUtils.isEmpty(msg)) {
                    msg = errorMsg;
                }
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
            }
        });
        request.addPostParameter("room_id", prid);
        request.addPostParameter("image", image);
        // The same URL is sent as both the full image and the thumbnail.
        request.addPostParameter("thumb_image", image);
        // The video parameter is left out entirely when videoUrl is null or empty, for example for
        // an image-only background.
        if (!TextUtils.isEmpty(videoUrl)) {
            request.addPostParameter("video", videoUrl);
        }
        HttpClient.addRequest(request);
    }

    /**
     * Image-only background flow: upload the file, then call modifyProomBackgroundImage with the
     * first URL, which clears any background video.
     */
    @Override
    public void onPRoomBackgroundChanged(String coverPath) {
        final String errorMsg = StringUtils.getString(R.string.bwy);
        if (TextUtils.isEmpty(coverPath)) {
            ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
            return;
        }
        File f = new File(coverPath);
        if (f.exists()) {
            room.uploadManager.uploadImage(f, new UploadS3Manager.UploadS3Listener() {
                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                    if (room.roomBean == null) {
                        return;
                    }
                    if (uploadS3Task == null || uploadS3Task.getUrls() == null || TextUtils.isEmpty((CharSequence) uploadS3Task.getUrls().get(0))) {
                        ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
                    } else {
                        modifyProomBackgroundImage(room.roomBean.prid, uploadS3Task.getUrls().get(0));
                    }
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                }

                @Override
                public void onFailed(int errorCode, int type, String msg, String errorTag) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = errorMsg;
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), msg);
                }
            });
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
        }
    }

    /**
     * Posts the cover change with the old and new cover URLs; on success it updates the bean and
     * the dialog and writes a success log line.
     */
    final void modifyProomCover(String prid, String cover, String newCover) {
        final String errorMsg = StringUtils.getString(R.string.bx8);
        LogManager.getInstance().log("ProomCover:modifyProomCover:newCover" + newCover);
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.MODIFY_COVER, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean parserModel) {
            }

            @Override
            public void onResponse(BaseBean parserModel) {
                if (room.roomBean != null && room.settingDialog != null) {
                    if (parserModel == null) {
                        ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
                        return;
                    }
                    room.roomBean.cover = newCover;
                    room.settingDialog.setCover(newCover);
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.bx7));
                    LogManager.getInstance().log("ProomCover:modifyProomCover:Success");
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean model) {
                if (TextUtils.isEmpty(msg)) {
                    msg = errorMsg;
                }
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
            }
        });
        request.addPostParameter("room_id", prid);
        request.addPostParameter("old_cover", cover);
        request.addPostParameter("new_cover", newCover);
        HttpClient.addRequest(request);
    }

    /**
     * Cover flow: log the local path, upload the file, then pass the first URL and the current
     * bean cover to modifyProomCover.
     */
    @Override
    public void onPRoomCoverChanged(String coverLocalPath) {
        final String errorMsg = StringUtils.getString(R.string.bx8);
        LogManager.getInstance().log("ProomCover:updatePRoomCover:coverLocalPath" + coverLocalPath);
        if (TextUtils.isEmpty(coverLocalPath)) {
            ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
            return;
        }
        File f = new File(coverLocalPath);
        if (f.exists()) {
            room.uploadManager.uploadImage(f, new UploadS3Manager.UploadS3Listener() {
                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                    if (room.roomBean == null) {
                        return;
                    }
                    if (uploadS3Task == null || uploadS3Task.getUrls() == null || TextUtils.isEmpty((CharSequence) uploadS3Task.getUrls().get(0))) {
                        ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
                    } else {
                        modifyProomCover(room.roomBean.prid, room.roomBean.cover, uploadS3Task.getUrls().get(0));
                    }
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                }

                @Override
                public void onFailed(int errorCode, int type, String msg, String errorTag) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = errorMsg;
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), msg);
                }
            });
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
        }
    }

    // Clears the uploaded pair once both the video and the image upload have finished.
    final void onUploadFinished() {
        // Every success or failure of a pair upload calls this once, so after both have reported,
        // for example one failed video and one good image, the URLs are cleared and the count is
        // back at 0.
        this.finishedCount++;
        if (this.finishedCount == 2) {
            this.imageUrl = null;
            this.videoUrl = null;
            this.finishedCount = 0;
        }
    }

    /**
     * Uploads the video and the image of a background pair at the same time and sends one
     * background request once both URLs are known.
     */
    @Override
    public void onPRoomBackgroundPairChanged(String vLocalPath, String pLocalPath) {
        final String errorMsg = StringUtils.getString(R.string.bwy);
        // Both paths are required; if either is empty, neither upload starts.
        if (TextUtils.isEmpty(vLocalPath) || TextUtils.isEmpty(pLocalPath)) {
            ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
            return;
        }
        // The dialog is told the upload started before the files are checked, so a missing file
        // still leaves it in that state, with only an error toast.
        if (room.settingDialog != null) {
            room.settingDialog.onBackgroundUploadStart();
        }
        File f1 = new File(vLocalPath);
        File f2 = new File(pLocalPath);
        if (f1.exists() && f2.exists()) {
            // Example: if the video finishes first, videoUrl is set, imageUrl is still null, so no
            // request is sent and the count becomes 1; the image callback then sees videoUrl,
            // sends both, and the count reaches 2 and resets.
            room.uploadManager.uploadVideo(f1, new UploadS3Manager.UploadS3Listener() {
                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                    if (uploadS3Task == null || uploadS3Task.getUrls() == null || TextUtils.isEmpty((CharSequence) uploadS3Task.getUrls().get(0))) {
                        ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
                        // A bad result still counts as finished, so the pair state resets when the
                        // other upload reports.
                        onUploadFinished();
                        return;
                    }
                    videoUrl = uploadS3Task.getUrls().get(0);
                    // A request is sent only if the image URL has already arrived and the room
                    // bean still exists.
                    if (!(TextUtils.isEmpty(imageUrl) || room.roomBean == null)) {
                        modifyProomBackground(room.roomBean.prid, imageUrl, videoUrl);
                    }
                    // Called after modifyProomBackground, so the URLs are already passed on before
                    // they may be cleared.
                    onUploadFinished();
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                }

                @Override
                public void onFailed(int errorCode, int type, String msg, String errorTag) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = errorMsg;
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), msg);
                    onUploadFinished();
                }
            });
            // Mirrors the video callback with the roles swapped: it stores imageUrl and sends the
            // request only if videoUrl is already set.
            room.uploadManager.uploadImage(f2, new UploadS3Manager.UploadS3Listener() {
                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                    if (uploadS3Task == null || uploadS3Task.getUrls() == null || TextUtils.isEmpty((CharSequence) uploadS3Task.getUrls().get(0))) {
                        ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
                        onUploadFinished();
                        return;
                    }
                    imageUrl = uploadS3Task.getUrls().get(0);
                    if (!(TextUtils.isEmpty(videoUrl) || room.roomBean == null)) {
                        modifyProomBackground(room.roomBean.prid, imageUrl, videoUrl);
                    }
                    onUploadFinished();
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                }

                @Override
                public void onFailed(int errorCode, int type, String msg, String errorTag) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = errorMsg;
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), msg);
                    onUploadFinished();
                }
            });
            // Both uploads are under way; their callbacks do the rest.
            return;
        }
        // Reached when either file does not exist.
        ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
    }

    /**
     * Changes the name locally only: the bean, the settings dialog and taiView; this method sends
     * no request.
     */
    @Override
    public void onPRoomNameChanged(String prname) {
        // Nothing happens if the dialog or the live feed is missing or the name is empty.
        if (!(room.settingDialog == null || room.liveFeed == null || TextUtils.isEmpty(prname))) {
            room.roomBean.prname = prname;
            room.settingDialog.setName(prname);
            room.taiView.updateRoomName(prname);
            // The name is also saved as the last party room name, but only when the feed is a
            // party room.
            if (room.liveFeed.isPartyRoom()) {
                LivePRoomNew.saveLastPartyRoomName(prname);
            }
        }
    }

    /**
     * The income, link and room info change callbacks are empty.
     */
    @Override
    public void onPRoomIncomeChanged(long prIncome) {
    }

    @Override
    public void onPRoomLinkChanged(PRoomLinkBean prRoomLinkBean) {
    }

    @Override
    public void onProomInfoChanged2(PRoomBean prRoomBean) {
    }
}
