/*
 * Shows a full-screen popup of share targets for a saved picture and sends the chosen target to
 * the share manager, to the photo album, or through compress-and-upload to an in-app share page.
 * shareImage or shareImageWithText set imagePath and the share manager's image before show(),
 * which builds the popup on the first call and reuses it after. The external targets check
 * isImageReady, call the matching ImageShareManager method, optionally log a statistic, and
 * dismiss. The upload paths decode and scale the picture on a worker thread, write a JPEG beside
 * it and upload that. A loading dialog is shown while the upload runs. uploadStartTime marks the
 * latest upload so only its callbacks toast or open the share page.
 */
package com.bralefen.finish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.rallavel.lib.asocial.utils.ShareUtil;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.OnePageShareView;
import com.bralefen.share.ShareToHJActivity;
import com.bralefen.share.SimpleShareViewListener;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareSize;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.uploadS3.SimpleUploadS3Listener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MediaStoreCompat;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveFinishShareDialog implements View.OnClickListener {
    private Context context;
    private View rootView;
    private PopupWindow popupWindow;
    private OnePageShareView sharePage;
    private String imagePath = "";
    /**
     * Size of the last scaled bitmap, written on the worker thread in doInBackground and later
     * read on the UI thread by shareToBralefen for the share page.
     */
    private int imageWidth;
    private int imageHeight;
    private LoadingDialog loadingDialog;
    private ImageShareManager shareManager = null;
    /**
     * Start time of the most recent upload; each listener is built with this value, so comparing
     * it with the listener's requestTime tells whether the callback belongs to the latest upload.
     */
    private long uploadStartTime;
    /**
     * Filled by every successful upload, keyed by the listener's filePath, including uploads that
     * are no longer the latest.
     */
    private Map<String, String> uploadedUrls = new HashMap<String, String>();
    private UploadS3Manager uploader = new UploadS3Manager();
    /**
     * When false, none of the targets log a share statistic; Weibo, save and the upload target
     * never log one.
     */
    private boolean statEnabled = false;
    /** The shared content is a picture (the statistics name the content type). */
    private boolean imageMode = true;

    public LiveFinishShareDialog(Context context) {
        this.context = context;
        shareManager = new ImageShareManager(context);
    }

    /**
     * The loading dialog is built once on first use and reused for later uploads.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setLoadingText(StringUtils.getString(R.string.a83));
            Drawable drawable = context.getResources().getDrawable(com.qihoo.qchatkit.R.drawable.progress_bar_drawable2_bingbing);
            loadingDialog.setProgressDrawable(drawable);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never built or is already hidden, so both upload callbacks
     * can call it unconditionally.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void setupShareItems() {
        sharePage.setTitle(StringUtils.getString(R.string.a8c));
        List<ShareViewType> shareViewTypeList = new ArrayList<>();
        shareViewTypeList.add(new ShareViewType("朋友圈", 1, ShareViewType.ICON_MOMENTS));
        shareViewTypeList.add(new ShareViewType("微信", 0, ShareViewType.ICON_WEIXIN));
        shareViewTypeList.add(new ShareViewType("QQ", 3, ShareViewType.ICON_QQ));
        shareViewTypeList.add(new ShareViewType("微博", 2, ShareViewType.ICON_WEIBO));

        // The dynamic target is offered only to a logged-in user.
        if(UserUtilsLite.isLoggedIn()) {
            shareViewTypeList.add(new ShareViewType("我的动态", 5, ShareViewType.ICON_DYNAMIC));
        }

        shareViewTypeList.add(new ShareViewType("保存", 16, ShareViewType.ICON_SAVE));

        // The list holds five items when logged out and six when logged in; only the five-item
        // case shrinks the page to 136dp.
        if (shareViewTypeList.size() <= 5) {
            ViewGroup.LayoutParams viewParams = sharePage.getLayoutParams();
            viewParams.height = DisplayUtils.dip2px(136.0F);
            sharePage.setLayoutParams(viewParams);
        }

        sharePage.setShareTypes(shareViewTypeList);

        sharePage.setShareViewListener(new SimpleShareViewListener() {
            @Override
            public void onShareQQ() {
                // A missing or under-10-byte image shows a toast and closes the popup instead of
                // sharing.
                if (!isImageReady()) {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.a8a));
                    dismiss();
                    return;
                }
                shareManager.shareToQQ();
                if (statEnabled) {
                    EventAgentWrapper.onShareDistrict(sharePage.getContext(), "qq");
                }
                dismiss();
            }

            @Override
            public void onShareUpload() {
                // Runs the same compress-and-upload pipeline as the dynamic target; on success it
                // only records the URL in uploadedUrls.
                JobWorker.submit(new JobWorker.Task<File>() {
                    @Override
                    @WorkerThread
                    public File doInBackground() {
                        // Decoding, scaling and writing run off the UI thread; the scaled size is
                        // kept for the share page.
                        Bitmap source = ShareUtil.decodeBitmap(imagePath);
                        Bitmap scaled = ShareUtil.scaleBitmap(source, 1000);
                        imageWidth = scaled.getWidth();
                        imageHeight = scaled.getHeight();
                        // The compressed copy always goes to the same sibling path, so each upload
                        // overwrites the previous one; quality 100 JPEG.
                        File file = new File(imagePath + ".compress.jpg");
                        BitmapUtilsLite.saveBitmap(scaled, file, 100, Bitmap.CompressFormat.JPEG);
                        // Both bitmaps are recycled once written, so only the File crosses back to
                        // the UI thread.
                        BitmapUtilsLite.recycle(scaled);
                        BitmapUtilsLite.recycle(source);
                        return file;
                    }

                    @Override
                    @UiThread
                    public void onComplete(File file) {
                        super.onComplete(file);
                        // Set on the UI thread just before the upload starts, so a second tap
                        // makes any earlier upload's callbacks stale.
                        uploadStartTime = System.currentTimeMillis();
                        uploader.upload(file, new SimpleUploadS3Listener(uploadStartTime, imagePath) {
                            @Override
                            public void onFailed(int errno, int code, String msg, String extra) {
                                dismissLoading();
                                LivingLog.error("dev", "upload image failed, errno:" + errno);
                                // With two uploads started at t1 and then t2, a failure of the t1
                                // upload compares t1 with t2 and shows no toast; it still hides
                                // the loading dialog and reports below.
                                if (requestTime == uploadStartTime) {
                                    if (context == null) {
                                        return;
                                    }
                                    ToastUtils.showToast(context, StringUtils.getString(R.string.a89));
                                }
                                // Every failure is reported, whether or not it came from the
                                // latest upload.
                                WarningReportService.instance.reportUploadFailure(extra, code, msg);
                            }

                            @Override
                            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                                dismissLoading();
                                List<String> urls = task.getUrls();
                                if (urls != null && urls.size() > 0) {
                                    String url = urls.get(0);
                                    if (!TextUtils.isEmpty(url)) {
                                        uploadedUrls.put(filePath, url);
                                        if (requestTime == uploadStartTime) {
                                            Context hostContext = context;
                                        }
                                    }
                                }
                            }
                        });
                        // The loading dialog replaces the share popup while the upload runs.
                        showLoading();
                        dismiss();
                    }
                });
            }

            @Override
            public void onShareDynamic() {
                // Not-ready images get a toast and an early dismiss, and no statistic is logged.
                if (!isImageReady()) {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.a89));
                    dismiss();
                    return;
                }
                JobWorker.submit(new JobWorker.Task<File>() {
                    @Override
                    @WorkerThread
                    public File doInBackground() {
                        // Same compression step as the upload target: scaled, saved as a sibling
                        // JPEG and both bitmaps recycled.
                        Bitmap source = ShareUtil.decodeBitmap(imagePath);
                        Bitmap scaled = ShareUtil.scaleBitmap(source, 1000);
                        imageWidth = scaled.getWidth();
                        imageHeight = scaled.getHeight();
                        File file = new File(imagePath + ".compress.jpg");
                        BitmapUtilsLite.saveBitmap(scaled, file, 100, Bitmap.CompressFormat.JPEG);
                        BitmapUtilsLite.recycle(scaled);
                        BitmapUtilsLite.recycle(source);
                        return file;
                    }

                    @Override
                    @UiThread
                    public void onComplete(File file) {
                        super.onComplete(file);
                        // Stamped just before uploading so stale callbacks from earlier taps are
                        // ignored.
                        uploadStartTime = System.currentTimeMillis();
                        uploader.upload(file, new SimpleUploadS3Listener(uploadStartTime, imagePath) {
                            @Override
                            public void onFailed(int errno, int code, String msg, String extra) {
                                dismissLoading();
                                LivingLog.error("dev", "upload image failed, errno:" + errno);
                                if (requestTime == uploadStartTime) {
                                    if (context == null) {
                                        return;
                                    }
                                    ToastUtils.showToast(context, StringUtils.getString(R.string.a89));
                                }
                                WarningReportService.instance.reportUploadFailure(extra, code, msg);
                            }

                            @Override
                            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                                dismissLoading();
                                List<String> urls = task.getUrls();
                                if (urls != null && urls.size() > 0) {
                                    String url = urls.get(0);
                                    if (!TextUtils.isEmpty(url)) {
                                        uploadedUrls.put(filePath, url);
                                        // only the latest upload opens the share page
                                        if (requestTime == uploadStartTime) {
                                            shareToBralefen(filePath, url);
                                        }
                                    }
                                }
                            }
                        });
                        showLoading();
                        dismiss();
                    }
                });
                // Logged as soon as the job is submitted, before the compression or upload
                // finishes or fails.
                if (statEnabled) {
                    EventAgentWrapper.onShareDistrict(sharePage.getContext(), "dongtai");
                }
            }

            @Override
            public void onShareQzone() {
                if (!isImageReady()) {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.a8b));
                    dismiss();
                    return;
                }
                shareManager.shareToQzone();
                if (statEnabled) {
                    EventAgentWrapper.onShareDistrict(sharePage.getContext(), "qzone");
                }
                dismiss();
            }

            @Override
            public void onShareWeixin() {
                if (!isImageReady()) {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.a8d));
                    dismiss();
                    return;
                }
                shareManager.shareToWeixin();
                if (statEnabled) {
                    EventAgentWrapper.onShareDistrict(sharePage.getContext(), "weixin");
                }
                dismiss();
            }

            @Override
            public void onShareWeibo() {
                if (!isImageReady()) {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.a8f));
                    dismiss();
                    return;
                }
                // Unlike the other external targets, Weibo shares log no statistic.
                shareManager.shareToWeibo();
                dismiss();
            }

            @Override
            public void onSave() {
                // Copies the original picture into the album under a time-stamped name; the popup
                // stays open afterwards.
                MediaStoreCompat.instance.copyToDir(imagePath, MediaStoreCompat.DIR_TYPE.ALBUM, "capture_share_live_finish_" + System.currentTimeMillis() + ".jpg");
                ToastUtils.showToast(context, "保存成功");
            }

            @Override
            public void onShareMoments() {
                if (!isImageReady()) {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.a8e));
                    dismiss();
                    return;
                }
                shareManager.shareToMoments();
                if (statEnabled) {
                    EventAgentWrapper.onShareDistrict(sharePage.getContext(), "pengyouquan");
                }
                dismiss();
            }
        });
    }

    private void createPopupWindow() {
        // Inflates the layout, then builds a full-screen, focusable popup whose background is a
        // fully transparent drawable.
        rootView = LayoutInflater.from(context).inflate(R.layout.adg, null);
        sharePage = (OnePageShareView) rootView.findViewById(R.id.vz);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sharePage.setBackground(context.getResources().getDrawable(R.drawable.d6));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.fc);
        // Must run after sharePage is assigned above, since it configures that view.
        setupShareItems();
        // Taps on the root area outside the share page reach onClick and close the popup.
        rootView.setOnClickListener(this);
    }

    /**
     * An image counts as ready only if its file exists and holds at least 10 bytes, so a 0-byte
     * file from a failed write is rejected.
     */
    private boolean isImageReady() {
        File file = new File(imagePath);
        return file.exists() && file.length() >= 10;
    }

    private void shareToBralefen(String localPath, String remoteUrl) {
        // The share page is started only from a live, non-finishing Activity; any other context
        // drops the result silently.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            ShareHJBean shareHJBean = new ShareHJBean();
            shareHJBean.type = 1;
            shareHJBean.urls = remoteUrl;
            // picPath gets a file scheme prefix, and the size is that of the last scaled bitmap.
            shareHJBean.picPath = "file://" + localPath;
            shareHJBean.addShareSize(new ShareSize(imageWidth, imageHeight));
            ShareToHJActivity.startFromActivity((Activity) context, shareHJBean);
        }
    }

    public void show() {
        // A call while already showing is a no-op; the popup is created once and reused.
        if (!isShowing()) {
            if (popupWindow == null) {
                createPopupWindow();
            }
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the view with this id are ignored; clicks from any other registered view
        // close the popup.
        if (v.getId() == R.id.cjo) {
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void shareImage(String imagePath) {
        // Uses a default share text from resources.
        shareImageWithText(imagePath, StringUtils.getString(R.string.a8_));
    }

    public void shareImageWithText(String imagePath, String text) {
        this.imagePath = imagePath;
        shareManager.setShareImage(imagePath, text, 4);
        // imageMode is read only here, so setImageMode must be called before shareImage for the
        // statistic to pick it up.
        shareManager.setStatParams("", "live_finish", imageMode ? "pic" : "link");
    }

    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
    }

    public void setStatEnabled(boolean enabled) {
        this.statEnabled = enabled;
    }

    /**
     * sharePage exists only after the first show() builds the popup, and building it sets the
     * default title, so a custom title must be set after show().
     */
    public void setPageTitle(String pageTitle) {
        sharePage.setTitle(pageTitle);
    }
}
