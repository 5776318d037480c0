/*
 * Collects a feedback rating for one item: "super like" is preselected, and "dislike" opens
 * optional reason toggles. The user can also type up to 1000 trimmed characters and attach up to
 * three photos from the album picker or the camera. On submit, each pending photo is uploaded on
 * an IO worker, the returned URLs are joined with commas, and the evaluation is posted in one HTTP
 * request only after the last upload succeeds. The hosting activity must forward onActivityResult
 * to this dialog, or picker and camera results never reach pendingPhotos. The click handler and
 * the upload and HTTP callbacks share the submitting flag, the loading view and the imageUrls
 * buffer.
 */
package com.bralefen.laboratory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.dynamicpublish.utils.PictureUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.laboratory.view.PicAddItemView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.picturecreate.PhotoPickActivity;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.util.PhotoBucketManager;
import com.bralefen.picturecreate.view.PhotoSourceSelectionDialog;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.ViewLoading;
import com.qihoo.qchatkit.R;
import com.dalvalor.utils.ToffeeFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateDialog extends Dialog implements View.OnClickListener {
    // 关闭按钮
    private ImageView closeButton;
    // 超级喜欢
    private ImageView superLikeButton;
    // 不喜欢
    private ImageView dislikeButton;
    // 在不喜欢时出现区域
    private LinearLayout reasonLayout;
    // 功能逻辑复杂
    private TextView complexityOption;
    // 不够有特色
    private TextView uniquenessOption;
    // BUG 太多
    private TextView bugOption;
    // 文本输入框
    EditText contentEdit;
    // 图片容器
    private LinearLayout picContainer;
    // 输入字符计数TextView
    private TextView wordCount;
    // 提交按钮
    private TextView submitButton;
    // 输入框文字内容
    private String contentText;
    // 已选相册
    private String selectedBuckets;
    /**
     * Bucket name and position come back from the album picker and are handed back to it on the
     * next album launch.
     */
    private int selectedBucketPosition;

    // 摄像头拍照的时候，记录拍照图片的 uri 以及存储路径
    private Uri captureUri;
    /**
     * Set in onSourceCamera just before the camera starts, then read by the rotation fix,
     * saveCapturedBitmap and the media scan after the result arrives, so it must keep its value
     * between launch and result.
     */
    private String capturePath;

    /**
     * These three values are stored unchanged and sent as the name, title and type post
     * parameters.
     */
    private String name = null;
    private String title = null;
    private int type = 0;
    // 满意度,拼接用
    private String satisfaction = "";

    /**
     * Made visible when submit starts, and hidden when an upload fails, an upload returns no URL,
     * or the HTTP request responds or fails.
     */
    ViewLoading loadingView = null;
    // 待上传的图片
    ArrayList<PhotoItem> pendingPhotos = new ArrayList<>();
    /**
     * One uploader instance serves every photo of a batch.
     */
    UploadS3Manager uploadManager = new UploadS3Manager();
    /**
     * Counts the successful uploads of the current batch; reaching the batch size triggers the
     * post.
     */
    int uploadedCount = 0;
    // 避免重复提交
    boolean submitting = false;
    // 多个图片逗号分隔
    StringBuffer imageUrls = null;


    /**
     * Views are built right here, so the layout, listeners and default super-like state exist
     * before show() is called.
     */
    public EvaluateDialog(@NonNull Context context, String name, String title, int type) {
        super(context, R.style.NoAnimationCustomDialog);
        // Only an Activity context becomes the owner; pickPhoto returns without doing anything
        // when no owner is set.
        if (context != null && context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        this.name = name;
        this.title = title;
        this.type = type;
        initViews(context);
    }

    /**
     * Caps attachments at three, the same count refreshPicViews uses for its slots; at the cap it
     * also shows the limit toast before returning true.
     */
    private boolean isPicLimitReached() {
        if (pendingPhotos.size() >= 3) {
            showPicLimitToast();
            return true;
        }
        return false;
    }

    /**
     * Sets both icons to the liked state, hides the reasons and overwrites satisfaction with the
     * fixed like text. The reason toggles keep their selected state and count again once dislike
     * is chosen.
     */
    private void selectSuperLike() {
        // 超级喜欢 选中
        if (superLikeButton != null) {
            superLikeButton.setImageResource(com.ixvavan.kuaiya.R.drawable.bk_);
        }
        if (dislikeButton != null) {
            dislikeButton.setImageResource(com.ixvavan.kuaiya.R.drawable.bka);
        }
        if (reasonLayout != null) {
            reasonLayout.setVisibility(View.GONE);
        }
        satisfaction = "超级喜欢";
    }

    /**
     * Rebuilds satisfaction from the current toggles rather than resetting it, so reasons picked
     * before switching to super like reappear in the value.
     */
    private void selectDislike() {
        // 不喜欢 选中
        if (superLikeButton != null) {
            superLikeButton.setImageResource(com.ixvavan.kuaiya.R.drawable.bk9);
        }
        if (dislikeButton != null) {
            dislikeButton.setImageResource(com.ixvavan.kuaiya.R.drawable.bkb);
        }
        // 显示原因选择区域
        if (reasonLayout != null) {
            reasonLayout.setVisibility(View.VISIBLE);
        }

        updateSatisfaction();
    }

    /**
     * Runs only when Build.BRAND equals the checked brand, ignoring case. It reads the EXIF
     * orientation of the captured file; a 90, 180 or 270 tag makes it decode, rotate and rewrite
     * the JPEG at the same path. Any other tag, including the default 1, leaves the file as is,
     * and any exception is logged and swallowed.
     */
    private void fixSamsungImageRotation() {
        String brand = Build.BRAND;
        if (brand != null && brand.equalsIgnoreCase("samsung")) {
            int degree = 0;
            try {
                ExifInterface exifInterface = new ExifInterface(capturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
                if (degree != 0) {
                    //旋转图片
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    // Rotation needs the whole image decoded in memory; the source and the rotated
                    // bitmap are both recycled once the rotated one has been saved.
                    Bitmap bitmap = BitmapFactory.decodeFile(capturePath);
                    Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    BitmapUtilsLite.saveBitmap(bm, capturePath);
                    if (bitmap != null && bitmap.isRecycled() == false) {
                        bitmap.recycle();
                    }
                    if (bm != null && bm.isRecycled() == false) {
                        bm.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Repeated taps while a batch is running return here, because submitting is only cleared by a
     * failure path or by the HTTP callback.
     */
    private void submit() {
        if (submitting) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        submitting = true;
        // 清空旧值
        imageUrls = new StringBuffer("");
        uploadedCount = 0;
        final StringBuffer batchUrls = imageUrls;
        // 图片存在,则优先上传图片
        if (pendingPhotos.size() > 0) {
            // Uploads start from an IO worker; each photo is first copied, and only the copy file
            // is uploaded.
            JobWorker.submit_IO(new Runnable() {
                @Override
                public void run() {
                    // total is read once at the start. For example, with three photos the post
                    // fires on the third success, and URLs are joined in completion order, not
                    // list order.
                    int total = pendingPhotos.size();
                    uploadedCount = 0;
                    for (int i = 0; i < total; i++) {
                        PhotoItem photoItem = pendingPhotos.get(i);
                        // copyPath is derived from the image URI before getCopyFile reports the
                        // resulting file path.
                        photoItem.copyPath = PictureUtils.getCopyPath(photoItem.imageUri);
                        photoItem.getCopyFile(new PhotoItem.getCopyFileListener() {
                            @Override
                            public void onGetFile(String copyFile) {
                                uploadManager.upload(new File(copyFile), new UploadS3Manager.UploadS3Listener() {
                                    @Override
                                    public void onProgress(long progress, long max) {

                                    }

                                    @Override
                                    public void onFailed(int errorId, int errno, String info, String operation) {
                                        // A stale batch neither clears the flag nor touches the
                                        // UI.
                                        if (batchUrls != imageUrls) {
                                            return;
                                        }
                                        // Clearing submitting allows another try; the uploader's
                                        // info text is shown as the toast.
                                        submitting = false;
                                        ToastUtils.showShortToast(AppEnvLite.getContext(), info);
                                        if (loadingView != null) {
                                            loadingView.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(UploadS3Manager.UploadS3Task task) {
                                        if (batchUrls != imageUrls) {
                                            return;
                                        }
                                        // Only the first URL of a task is used; a null task, a
                                        // null URL list or an empty first URL is handled as an
                                        // upload failure.
                                        if (task != null && task.getUrls() != null && !TextUtils.isEmpty(task.getUrls().get(0))) {
                                            uploadedCount++;
                                            imageUrls.append(task.getUrls().get(0));
                                            // Example: for "a", "b", "c" arriving in that order,
                                            // the buffer grows "a," then "a,b," then "a,b,c", and
                                            // the third success posts it without a trailing comma.
                                            if (uploadedCount == total) {
                                                // The content is read from the edit box at this
                                                // moment, not when submit was tapped.
                                                postEvaluation(contentEdit.getText().toString(), imageUrls.toString());
                                            } else {
                                                imageUrls.append(",");
                                            }
                                        } else {
                                            // An empty result clears the submitting flag and
                                            // hides the loading view.
                                            submitting = false;
                                            if (loadingView != null) {
                                                loadingView.setVisibility(View.GONE);
                                            }
                                            ToastUtils.showShortToast(AppEnvLite.getContext(), "图片上传失败");
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            // 没有图片则不需要上传,直接提交内容
            postEvaluation(contentEdit.getText().toString(), imageUrls.toString());
        }
    }

    private void showSubmitFailed() {
        ToastUtils.showToast(getOwnerActivity(), "提交失败", true);
    }

    private void showSubmitSuccess() {
        ToastUtils.showToast(getOwnerActivity(), "提交成功", true);
    }

    /**
     * 添加一个用于添加图片的按钮项
     */
    private void addAddPicItem() {
        // The add tile only opens the picker; its delete callback does nothing.
        PicAddItemView picAddItemView = new PicAddItemView(getContext());
        picAddItemView.setPicListener(new PicAddItemView.PicListener() {
            @Override
            public void onAddClick(PicAddItemView view) {
                // 点击添加按钮的响应事件
                pickPhoto();
            }

            @Override
            public void onDeleteClick(PicAddItemView view, PhotoItem photoItem) {

            }
        });
        // Added after any photo tiles, so it sits last in the row.
        picContainer.addView(picAddItemView);
    }


    // 加载已选照片
    private void loadSelectedPhotos(Intent data) {
        // Position is reset before reading, and the extra defaults to 0 as well, so a result
        // without it lands on 0.
        selectedBucketPosition = 0;
        Intent intent;
        // A null result intent falls back to the owner activity's own intent.
        if(data == null) {
            intent = getOwnerActivity().getIntent();
        } else {
            intent = data;
        }

        if (intent == null) {
            return;
        }
        // Bucket state is stored even when no photo list comes back.
        selectedBuckets = intent.getStringExtra("selected_buckets");
        selectedBucketPosition = intent.getIntExtra("selected_bucket_position", 0);
        ArrayList<PhotoItem> pendingPickPhotos = intent.getParcelableArrayListExtra("pending_publish");
        // The photos already chosen stay if the picker returned no "pending_publish" list.
        if (pendingPickPhotos == null) {
            return;
        }
        // The picker's list replaces the current photos rather than being merged, because
        // pendingPhotos was passed to the picker as its starting selection.
        pendingPhotos.clear();
        pendingPhotos.addAll(pendingPickPhotos);
        // 刷新图片界面
        refreshPicViews();
    }

    private void initViews(Context context) {
        // Every click target below is routed to onClick. The default super-like state is applied
        // only after all views are looked up, so its view updates find their targets.
        setContentView(R.layout.nb);
        loadingView = findViewById(com.ixvavan.kuaiya.R.id.eqk);
        // 设置弹窗不可触摸外部消失
        setCanceledOnTouchOutside(false);
        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        superLikeButton = findViewById(com.ixvavan.kuaiya.R.id.b_v);
        superLikeButton.setOnClickListener(this);
        dislikeButton = findViewById(com.ixvavan.kuaiya.R.id.bal);
        dislikeButton.setOnClickListener(this);
        // 容纳图片的容器
        picContainer = findViewById(com.ixvavan.kuaiya.R.id.bsg);
        reasonLayout = findViewById(com.ixvavan.kuaiya.R.id.bsc);
        complexityOption = findViewById(com.ixvavan.kuaiya.R.id.dtc);
        complexityOption.setOnClickListener(this);
        uniquenessOption = findViewById(com.ixvavan.kuaiya.R.id.du4);
        uniquenessOption.setOnClickListener(this);
        bugOption = findViewById(com.ixvavan.kuaiya.R.id.dtv);
        bugOption.setOnClickListener(this);
        contentEdit = findViewById(com.ixvavan.kuaiya.R.id.ah2);
        wordCount =  findViewById(com.ixvavan.kuaiya.R.id.ds8);
        // Counter text before any input.
        wordCount.setText("0/1000");
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                //计数
                if (text != null) {
                    contentText = text.toString();
                    contentText = contentText.trim();
                } else {
                    contentText = "";
                }
                // 更新计数文本
                wordCount.setText(contentText.length() + "/1000");
                // 限制输入超过一千字时的处理
                if (contentText.length() > 1000) {
                    // Submit is disabled and the text turns red only above 1000 characters;
                    // exactly 1000 still allows submitting.
                    submitButton.setEnabled(false);
                    // 超过字数时设置颜色为红色
                    contentEdit.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    submitButton.setEnabled(true);
                    // 未超过字数时恢复正常颜色
                    contentEdit.setTextColor(Color.parseColor("#333333"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The text watcher above reads submitButton only on later edits, after this assignment.
        submitButton = findViewById(com.ixvavan.kuaiya.R.id.u7);
        submitButton.setOnClickListener(this);

        // 设置弹窗默认选中超级喜欢
        selectSuperLike();

        // 添加图片按钮
        addAddPicItem();
    }

    // 提交体验反馈到自己的后台
    // content 提交内容
    final void postEvaluation(String content, String images) {
        // Both outcomes hide the loading view and clear submitting. Success needs a non-empty body
        // whose JSON errno is 0, and optInt also yields 0 when the key is absent; only then does
        // the dialog close. Any other body or a parse error shows the failure toast and keeps the
        // dialog open for another try.
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onResponse(String result) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                submitting = false;
                if (!TextUtils.isEmpty(result)) {
                    JSONObject root = null;
                    try {
                        root = new JSONObject(result);
                        int errno = root.optInt("errno");
                        if (errno == 0) {
                            showSubmitSuccess();
                            dismiss();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showSubmitFailed();
            }

            @Override
            public void onFailure(HttpError error) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                showSubmitFailed();
                submitting = false;
            }
        };
        // name, title, type and satisfaction are sent on every call; content and images only when
        // non-empty, so a submit without photos sends no images field.
        HttpRequest<String> request = new StringRequest(1, HttpConstant.Laboratory.EVALUATE, listener);
        request.addPostParameter("name", name);
        request.addPostParameter("title", title);
        request.addPostParameter("type", String.valueOf(type));
        request.addPostParameter("satisfaction", satisfaction);
        if (!TextUtils.isEmpty(content)) {
            request.addPostParameter("content", content);
        }
        if (!TextUtils.isEmpty(images)) {
            request.addPostParameter("images", images);
        }
        HttpClient.addRequest(request);
    }

    private void refreshPicViews() {
        // Rebuilds the whole row from pendingPhotos: at most three photo tiles, then an add tile
        // only while fewer than three are shown. Two photos give two photo tiles plus an add tile;
        // three photos give no add tile.
        picContainer.removeAllViews();
        int size = pendingPhotos.size() > 3 ? 3 : pendingPhotos.size();
        for (int i = 0; i < size; i++) {
            PicAddItemView picAddItemView = new PicAddItemView(getContext());
            picAddItemView.setPhotoItem(pendingPhotos.get(i));
            picAddItemView.setPicListener(new PicAddItemView.PicListener() {
                @Override
                public void onAddClick(PicAddItemView view) {

                }

                @Override
                public void onDeleteClick(PicAddItemView view, PhotoItem item) {
                    // Matches the tapped item by identity, removes the first match and rebuilds
                    // the row, which brings the add tile back.
                    if (pendingPhotos.size() > 0) {
                        for (int j = 0; j < pendingPhotos.size(); j++) {
                            if (item == pendingPhotos.get(j)) {
                                pendingPhotos.remove(j);
                                refreshPicViews();
                                return;
                            }
                        }
                    }
                }
            });
            picContainer.addView(picAddItemView);
        }
        if (size < 3) {
            addAddPicItem();
        }
    }

    // 不满意度的拼接选项的函数
    private void updateSatisfaction() {
        // 每次选中或取消选中时更新满意度字符串
        satisfaction = "不喜欢";
            // Each selected reason appends a slash-prefixed label in the fixed order complexity,
            // uniqueness, bug, whatever the click order; with bug and complexity selected the
            // value is "不喜欢/功能逻辑复杂/bug太多".
            satisfaction += (complexityOption.isSelected() ? "/功能逻辑复杂" : "");
        satisfaction += (uniquenessOption.isSelected() ? "/不够有特色" : "");
        satisfaction += (bugOption.isSelected() ? "/bug太多" : "");

    }

    /**
     *  申请权限后弹出图片来源选择框
     */

    private void pickPhoto() {
        // Without an owner activity there is no activity for the permission request or the launch,
        // so the tap is ignored.
        if (getOwnerActivity() == null) {
            return;
        }
        PermissionManager mPermissionManager = new PermissionManager();
        // The source dialog opens only after photo permission is granted; a denial does nothing.
        mPermissionManager.requestPhotoPermission(getOwnerActivity(), new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                //弹出图片选择框
                PhotoSourceSelectionDialog dia = new PhotoSourceSelectionDialog(getOwnerActivity());
                dia.setSelectedListener(new PhotoSourceSelectionDialog.OnSelectedListener() {
                    // Request code 10001 must match the check in onActivityResult; the current
                    // pendingPhotos and the saved bucket state go to the picker.
                    @Override
                    public void onSourceAlbum() {
                        //跳转至图册选择界面
                        PhotoPickActivity.startPhotoPick(getOwnerActivity(), 3, 10001, "INTENT_SHOW_PIC", selectedBuckets, selectedBucketPosition, false, pendingPhotos);
                    }

                    @Override
                    public void onSourceCamera() {
                        //跳转至拍照界面
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The file name uses the time to the second, so each capture gets a name
                        // like capture_ plus 14 digits plus .jpg in the image directory.
                        capturePath = ToffeeFileUtils.getImageDir() + File.separator + "capture_" + format.format(new Date()) + ".jpg";
                        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Android 10 及以上通过 FileProvider 获取 uri
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // The FileProvider authority is the package name plus ".fileProvider",
                            // and it must match a provider the app declares or getUriForFile
                            // fails.
                            captureUri = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", new File(capturePath));
                        } else {
                            captureUri = Utils.getFileUri(getOwnerActivity(), new File(capturePath));
                        }
                        capture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                        capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The camera starts only if an activity resolves the intent; otherwise
                        // choosing the camera has no effect. Request code 57274 must match
                        // onActivityResult.
                        ResolveInfo resolveInfo = getOwnerActivity().getPackageManager().resolveActivity(capture, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfo != null) {
                            getOwnerActivity().startActivityForResult(capture, 57274);
                        }
                    }
                });
                dia.show();
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Handles the two request codes started from this dialog. The capture steps on capturePath run
     * only when the camera returns RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album results are loaded for any result code; a cancelled pick without data falls back
        // to the owner's intent.
        if (requestCode == 10001) {
            loadSelectedPhotos(data);
        } else if (requestCode == 57274 && resultCode == Activity.RESULT_OK) {
            // The rotation fix works on the file the camera wrote; if none exists, its exception
            // is caught and saveCapturedBitmap then writes the intent's thumbnail to capturePath.
            fixSamsungImageRotation();
            saveCapturedBitmap(data);
            // 更新相册
            String[] filePaths = {capturePath};
            String[] mimeTypes = new String[]{"image/jpeg"};
            // 插入到相册数据库
            MediaScannerConnection.scanFile(getOwnerActivity(), filePaths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // The scan callback replaces captureUri with the media store URI. The photo
                    // item is built from that URI, and the limit is checked again on the UI thread.
                    captureUri = uri;
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            if (isPicLimitReached()) {
                                return;
                            }
                            PhotoItem photoItem = PhotoBucketManager.getPhotoItem(captureUri, getOwnerActivity());
                            if (photoItem != null && photoItem.imageUri != null) {
                                // The selected index is one-based; it is 3 when two photos are
                                // already pending.
                                photoItem.setSelectedIndex(pendingPhotos.size() + 1);
                                // 生成复制文件地址
                                photoItem.copyPath = PictureUtils.getCopyPath(photoItem.imageUri);
                                pendingPhotos.add(photoItem);
                                // 刷新图片界面
                                refreshPicViews();
                            }
                        }
                    });
                }
            });
            // Separately from the scan above, the same file is also announced with a scanner
            // broadcast.
            File file1 = new File(capturePath);
            Intent intent1 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file1));
            getOwnerActivity().sendBroadcast(intent1);
        }
    }



    /**
     * Returns a file URI for capturePath in every case. Only when that file is missing does it
     * compress the result's "data" bitmap into it as a quality-100 JPEG; a FileNotFoundException
     * is logged and the URI is still returned.
     */
    public Uri saveCapturedBitmap(Intent data) {
        File bitmapFile = new File(capturePath);
        Uri bitmapUri = Uri.fromFile(bitmapFile);
        if (!bitmapFile.exists()) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                fos = new FileOutputStream(bitmapFile);
                bos = new BufferedOutputStream(fos);
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bitmapUri = Uri.fromFile(bitmapFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Flush and close run in finally, so the stream is released even when compressing
                // throws.
                try {
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return bitmapUri;
    }

    public void showPicLimitToast() {
        // The message is shown through the application context, not the owner activity.
        ToastUtils.showShortToast(BaseApplication.getContext(), BaseApplication.getContext().getString(com.ixvavan.kuaiya.R.string.clr));
    }

    @Override
    public void onClick(View v) {
        // Each reason toggle flips its selected state and rebuilds satisfaction right away, so the
        // value follows the toggles between clicks.
        int id = v.getId();
        if (id == com.ixvavan.kuaiya.R.id.u7) {
            submit();
        } else if (id == R.id.img_close) {
            dismiss();
        } else if (id == com.ixvavan.kuaiya.R.id.b_v) {
            selectSuperLike();
        } else if (id == com.ixvavan.kuaiya.R.id.bal) {
            selectDislike();
        } else if (id == com.ixvavan.kuaiya.R.id.dtc) {
            complexityOption.setSelected(!complexityOption.isSelected());
            updateSatisfaction();

        } else if (id == com.ixvavan.kuaiya.R.id.dtv) {
            bugOption.setSelected(!bugOption.isSelected());
            updateSatisfaction();

        } else if (id == com.ixvavan.kuaiya.R.id.du4) {
            uniquenessOption.setSelected(!uniquenessOption.isSelected());
            updateSatisfaction();
        }
    }
}
