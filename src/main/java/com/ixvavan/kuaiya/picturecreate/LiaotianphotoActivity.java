/*
 * Shows one chat image full screen with pinch-zoom and lets the user save it to the photo album.
 * onCreate reads the image URLs and flags from the intent and chooses one of three load paths:
 * another user's image loads the original over a low-resolution thumbnail, the user's own remote
 * image loads only the original, and the user's own local path loads from a file URI. A long press
 * opens a confirm dialog whose confirm runs saveImage, after a permission request below Android
 * 10, and a tap closes the screen. While open the activity is registered on the event bus and
 * closes itself when a Message with the same server id arrives.
 */
package com.ixvavan.kuaiya.picturecreate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.engine.logfile.LogManagerLite;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.imchat.photodraweeview.OnViewTapListener;
import com.bralefen.imchat.photodraweeview.PhotoDraweeView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.MediaStoreCompat;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchat.model.Message;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class LiaotianphotoActivity extends BaseActivity {

    private ProgressBar progressBar;
    private PhotoDraweeView photoView;
    private String thumbUrl;
    private String originalUrl;
    /**
     * Compared with incoming Message server ids to decide when to close.
     */
    private String msgSvrId;
    /**
     * Set from the "isSelf" extra; when true the progress bar is never shown, and the scheme of
     * originalUrl decides between file and network loading and between copying and re-encoding on
     * save.
     */
    private boolean isSelf = false;
    /**
     * Set from the "isIM" extra; only chooses which load-failure report is sent for another user's
     * image.
     */
    private boolean isIM = true;

    /**
     * Shows the spinner only for another user's image; hideProgress hides it regardless of isSelf.
     */
    private void showProgress() {
        if (progressBar != null) {
            if (!isSelf) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the IO worker. Own images with a local path are copied straight from it, while others are
     * fetched and decoded through Fresco and then re-encoded as JPEG at quality 50. The file name
     * is derived from the MD5 of originalUrl, so saving the same image again produces the same
     * name.
     */
    private void saveImage() {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                // Computed before the branch so both save paths use the same name.
                final String fileName = "capture_" + MD5Util.md5(originalUrl) + ".jpg";
                // Only these three prefixes count as remote, the same test onCreate uses to pick
                // its load path; e.g. "/data/pic.jpg" with isSelf true is copied as a file, while
                // an https URL is downloaded. A missing local file ends the job silently.
                if (isSelf && !(originalUrl.startsWith("http://") || originalUrl.startsWith("https://") || originalUrl.startsWith("ftp://"))) {
                    final File file = new File(originalUrl);
                    if (!file.exists()) {
                        return;
                    }
                    MediaStoreCompat.INSTANCE.copyFileToMediaStore(file.getAbsolutePath(), MediaStoreCompat.DIR_TYPE.ALBUM, fileName);
                    ToastUtils.show(LiaotianphotoActivity.this, StringUtilsLite.getString(R.string.bjx));
                } else {
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalUrl))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    // CallerThreadExecutor runs the subscriber callbacks on whichever thread
                    // delivers the result, so the work below is handed to another job or posted to
                    // the UI thread rather than done in place.
                    Fresco.getImagePipeline()
                            .fetchDecodedImage(imageRequest, getApplicationContext())
                            .subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                            // A null result saves nothing and shows no toast.
                            if (bitmap != null) {
                                final Bitmap copy = Bitmap.createBitmap(bitmap);
                                if (copy != null && !copy.isRecycled()) {
                                    // The save runs as a separate background job, which recycles
                                    // the bitmap once it is written and then shows the success
                                    // toast from onComplete.
                                    JobWorker.submit(new JobWorker.Task<Object>() {
                                        @Override
                                        public Object doInBackground() throws IOException, JSONException {
                                            MediaStoreCompat.INSTANCE.saveBitmapToMediaStore(MediaStoreCompat.DIR_TYPE.ALBUM, fileName, copy, Bitmap.CompressFormat.JPEG, 50, true);
                                            copy.recycle();
                                            return super.doInBackground();
                                        }

                                        @Override
                                        public void onComplete(Object o) {
                                            super.onComplete(o);
                                            ToastUtils.show(LiaotianphotoActivity.this, StringUtilsLite.getString(R.string.bjx));
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource dataSource) {
                            // The failure toast is posted to the UI thread because this callback
                            // may arrive on a pipeline thread.
                            ThreadHelper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(LiaotianphotoActivity.this, StringUtilsLite.getString(R.string.bjw));
                                }
                            });
                        }
                    }, CallerThreadExecutor.getInstance());
                }
            }
        });
    }

    private void initViews() {
        photoView = (PhotoDraweeView) findViewById(R.id.ax0);
        progressBar = (ProgressBar) findViewById(R.id.c8y);
        // Returning true consumes the long press so it is not also handled as a click.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                return true;
            }
        });
        // A single tap anywhere on the image closes the viewer.
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used only for the user's own remote image; unlike the path in onCreate it has no
     * low-resolution request and sends no failure report. An empty URL returns without loading.
     */
    private void loadOriginalImage() {
        if (TextUtils.isEmpty(originalUrl)) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalUrl))
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)
                .build();
        // setOldController lets Fresco reuse the controller already attached to the view instead
        // of building a fresh one.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(photoView.getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }

                    @Override
                    public void onFinalImageSet(
                            String id,
                            @Nullable ImageInfo imageInfo,
                            @Nullable Animatable anim) {
                        // The spinner is hidden before the null check, so it goes away even when
                        // no image info arrives.
                        LiaotianphotoActivity.this.hideProgress();
                        if (imageInfo == null) {
                            return;
                        }
                        // The final width and height are passed to the zoom view so it can size
                        // its scaling to the loaded image.
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        // A failed progressive step also hides the spinner so it does not stay up.
                        LiaotianphotoActivity.this.hideProgress();
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        LiaotianphotoActivity.this.hideProgress();
                        // Failures here are only logged; nothing is shown to the user.
                        LogManagerLite.getInstance().log("fresco sixin originalimage Loadfailed url=" + id);
                        if (throwable != null)
                            LogManagerLite.getInstance().log("fresco sixin originalimage Loadfailed error=" + throwable.toString());

                    }

                    @Override
                    public void onRelease(String id) {
                    }
                })
                .build();
        photoView.setController(controller);
    }

    /**
     * The dialog closes on an outside touch; only onConfirm does anything, and onCancel or
     * onConfirmWithData leave the image unsaved.
     */
    private void showSaveDialog() {
        final CustomDialog dialog = new CustomDialog(this, R.style.ez, R.layout.a_1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onConfirmWithData(Object result) {
            }

            @Override
            public void onConfirm() {
                // From Android 10 on the save goes straight ahead; on earlier versions it waits
                // for PermissionManager to report success, and a refusal silently skips the save.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveImage();
                } else {
                    PermissionManager permMgr = new PermissionManager();
                    permMgr.requestPermission((Context) LiaotianphotoActivity.this, new PermissionManager.PermissionRequstCallBack() {
                        @Override
                        public void onSuccess() {
                            saveImage();
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt);
        Intent intent = this.getIntent();
        // The screen needs a non-empty originalUrl; otherwise it finishes in the else branch
        // without registering on the event bus or touching the views.
        if (intent != null && intent.hasExtra("originalUrl") && !TextUtils.isEmpty(intent.getStringExtra("originalUrl"))) {
            // The isRegistered check avoids registering twice, which EventBus rejects with an
            // exception.
            if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this);
            }
            thumbUrl = intent.getStringExtra("thumbUrl");
            originalUrl = intent.getStringExtra("originalUrl");
            isSelf = intent.getBooleanExtra("isSelf", false);
            // isIM defaults to true when the extra is absent, isSelf to false.
            isIM = intent.getBooleanExtra("isIM", true);
            msgSvrId = intent.getStringExtra("msgSvrId");
            // initViews must run before showProgress and the loaders, since both use the views it
            // looks up.
            initViews();
            showProgress();
            LivingLog.print("zs", "ActivityPhotoReview-----thumbUrl==" + thumbUrl + "    originalUrl===" + originalUrl);
            // Another user's image: the thumbnail request is shown first as the low-resolution
            // image while the original loads.
            if (!isSelf) {
                ImageRequest originalRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalUrl))
                        .setProgressiveRenderingEnabled(true)
                        .setAutoRotateEnabled(true)
                        .build();
                ImageRequest thumbRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUrl))
                        .setProgressiveRenderingEnabled(true)
                        .setAutoRotateEnabled(true)
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(originalRequest)
                        .setLowResImageRequest(thumbRequest)
                        .setOldController(photoView.getController())
                        .setAutoPlayAnimations(true)
                        .setControllerListener(new ControllerListener<ImageInfo>() {
                            @Override
                            public void onSubmit(String id, Object callerContext) {

                            }

                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                hideProgress();
                                if (imageInfo == null) {
                                    return;
                                }
                                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                                hideProgress();
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                hideProgress();
                                LogManagerLite.getInstance().log("fresco sixin originalimage Loadfailed url=" + id);
                                if (throwable != null)
                                    LogManagerLite.getInstance().log("fresco sixin originalimage Loadfailed error=" + throwable.toString());
                                // A load-failure report is sent only when a throwable is present,
                                // to the IM report or the general one depending on isIM.
                                if (throwable != null) {
                                    if (isIM) {
                                        WarningReportService.INSTANCE.reportImImageLoadFailed(id, 0, throwable.getMessage());
                                    } else {
                                        WarningReportService.INSTANCE.reportImageLoadFailed(id, 0, throwable.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onRelease(String id) {
                            }
                        })
                        .build();
                photoView.setController(controller);
            } else if (originalUrl.startsWith("http://") || originalUrl.startsWith("https://") || originalUrl.startsWith("ftp://")) {
                loadOriginalImage();
            } else {
                // The spinner is hidden up front for a local file; with isSelf true showProgress
                // never showed it.
                hideProgress();
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + originalUrl))
                        .setProgressiveRenderingEnabled(true)
                        .setAutoRotateEnabled(true)
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(photoView.getController())
                        .setAutoPlayAnimations(true)
                        .setControllerListener(new ControllerListener<ImageInfo>() {
                            @Override
                            public void onSubmit(String id, Object callerContext) {

                            }

                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                hideProgress();
                                if (imageInfo == null) {
                                    return;
                                }
                                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                                hideProgress();
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                hideProgress();
                                ToastUtils.show(getApplicationContext(), StringUtilsLite.getString(R.string.bjz));
                                LogManagerLite.getInstance().log("fresco sixin local originalimage Loadfailed url=" + id);
                                if (throwable != null)
                                    LogManagerLite.getInstance().log("fresco sixin local originalimage Loadfailed error=" + throwable.toString());
                            }

                            @Override
                            public void onRelease(String id) {
                            }
                        })
                        .build();
                photoView.setController(controller);
            }
        } else {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate; the check covers the case where
        // onCreate finished early and never registered.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. The server id is turned into a string before comparing, e.g.
     * 123 becomes "123"; String.valueOf never returns null, so a missing msgSvrId extra never
     * matches and the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Message message) {
        if (message == null) {
            return;
        }
        if (TextUtils.equals(msgSvrId, String.valueOf(message.getMsgSvrId()))) {
            finish();
        }
    }

}
