/*
 * Backs a ViewPager that pages through chat messages, building a zoomable picture page for image
 * messages and a GroupVideoView page for video messages. The ViewPager calls instantiateItem and
 * destroyItem to add and remove pages, and setPrimaryItem to report the current one.
 * setPrimaryItem tells the registered listener to set up playback when a video page becomes
 * current, and to tear it down when any other page does. A long press on a picture offers to save
 * it to the gallery, which copies the local file or downloads and re-encodes the remote image on a
 * background thread.
 */
package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.view.GroupVideoView;
import com.qihoo.qchatkit.view.PictureView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Each page's view is its own key object, which is why isViewFromObject compares by identity.
 */
public class GroupMediaViewerAdapter extends PagerAdapter {
    private Context context;
    private LinkedList<ViewGroup> viewCache;
    private List<Message> messageList;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * Holds the last position passed to setPrimaryItem; it starts at -1 so that the first call
     * always goes through.
     */
    public int curPosition = -1;

    /**
     * Host callbacks used to hand the current video page to a player, or to release that player
     * when a non-video page becomes current.
     */
    public interface OnItemSelectedListener {
        void onInitVideoView(GroupVideoView videoView, Message message);

        void onDestroyVideoView();
    }

    public GroupMediaViewerAdapter(Context context){
        this.context = context;
        viewCache = new LinkedList<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.i("zsn", "GroupMediaViewer:destroyItem" + position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Reports zero pages until setData has supplied a list.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    /**
     * Keeps a reference to the caller's list and does not notify the pager.
     */
    public void setData(List<Message> messages) {
        this.messageList = messages;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (curPosition != -1 && curPosition == position) {
            return;
        }
        Log.i("zsn", "GroupMediaViewer:setPrimaryItem:position:" + position);
        curPosition = position;
        if (object instanceof GroupVideoView) {
            if (onItemSelectedListener != null) {
                // The message at the same position is passed so the listener knows which video to
                // load into this view.
                onItemSelectedListener.onInitVideoView((GroupVideoView) object, messageList.get(position));
            }
        } else {
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onDestroyVideoView();
            }
        }
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        Log.i("zsn", "GroupMediaViewer:instantiateItem" + position);
        View view = null;
        // The page kind follows the message type: IMAGE gets a PictureView and VIDEO gets an empty
        // GroupVideoView that the listener fills in once the page becomes current.
        Message message = messageList.get(position);
        switch (message.getType()) {
            case IMAGE:
                view = getPictureView(message);
                break;
            case VIDEO:
                view = new GroupVideoView(context);
                break;
        }
        // The two -1 arguments are MATCH_PARENT for width and height, so each page fills the
        // pager.
        container.addView(view, -1, -1);
        return view;
    }

    private PictureView getPictureView(final Message message) {
        ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
        final PictureView pictureView = new PictureView(context);
        if (message != null) {
            String imageUrl;
            if (!TextUtils.isEmpty(imgBody.getLocalUrl())) {
                if (imgBody.getLocalUrl().startsWith("file://")) {
                    imageUrl = imgBody.getLocalUrl();
                } else {
                    imageUrl = "file://" + imgBody.getLocalUrl();
                }
            } else {
                imageUrl = imgBody.getRemoteUrl();
            }
            pictureView.setImageUri(imageUrl, null);
            pictureView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    showSaveDialog(message);
                    return true;
                }
            });
            pictureView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    ((Activity) context).finish();
                }

                @Override
                public void onOutsidePhotoTap() {
                }
            });
        }
        return pictureView;
    }


    private void saveToMobile(final Message message) {
        if (message == null){
            return;
        }
        final ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The target name comes from the MD5 of the remote URL, so saving the same image
                // again writes to the same file.
                final String fileName = FileUtilsLite.getPictureFolder() + File.separator + "capture_" + MD5Util.md5(imgBody.getRemoteUrl()) + ".jpg";
                final File file = new File(fileName);
                // If a local path is recorded but the file no longer exists, the save ends without
                // a download and without any toast.
                if (!TextUtils.isEmpty(imgBody.getLocalUrl())) {
                    File oldFile = new File(imgBody.getLocalUrl());
                    if (oldFile.exists()) {
                        FileUtilsLite.copyFile(oldFile, file);
                        // Asks the media scanner to index the new file so it appears in the
                        // gallery.
                        FileUtilsLite.scanMediaFile(fileName);
                        ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_success));
                    } else {
                        return;
                    }
                } else {
                    // With no local copy, the image is fetched and decoded through the Fresco
                    // pipeline instead.
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(imgBody.getRemoteUrl()))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    DataSource<CloseableReference<CloseableImage>> dataSource =
                            imagePipeline.fetchDecodedImage(imageRequest, context);

                    BaseBitmapDataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {

                        @Override
                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                            if (bitmap == null) {
                                return;
                            }
                            // Both branches copy the bitmap before saving, because the bitmap
                            // handed to onNewResultImpl is only valid until the callback returns.
                            if (Looper.getMainLooper() != Looper.myLooper()) {
                                Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                                if (newBitmap == null || newBitmap.isRecycled()) {
                                    return;
                                }
                                BitmapUtilsLite.saveBitmap(newBitmap, file);
                                FileUtilsLite.scanMediaFile(fileName);
                                ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_success));

                            } else {
                                Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                                if (newBitmap == null || newBitmap.isRecycled()) {
                                    return;
                                }
                                BitmapUtilsLite.saveBitmap(newBitmap, file);
                                FileUtilsLite.scanMediaFile(fileName);
                                ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_success));
                            }
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {
                            // Shown when the pipeline reports a fetch or decode failure.
                            ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_fail));
                        }
                    };
                    // CallerThreadExecutor runs the callbacks on whichever thread delivers the
                    // result, with no hop back to the main thread.
                    dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
                }
            }
        });
    }

    private void showSaveDialog(final Message message) {
        if (message == null)
            return;
        // The dialog class is reused as a confirm prompt, with its confirm button relabeled for
        // saving.
        final ExitGroupChatDialog dialog = new ExitGroupChatDialog(context);
        dialog.setConfirmText("保存到相册");
        dialog.setExitDialogDismissListener(new ExitGroupChatDialog.ExitDialogDismissListener() {
            @Override
            public void onCLickOk() {
                // The dialog is dismissed before the save starts, and the save continues in the
                // background after the dialog closes.
                dialog.dismiss();
                saveToMobile(message);
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
        // Anchors the prompt to the bottom of the screen; the window comes from the dialog
        // constructed above.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
