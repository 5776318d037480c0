/*
 * Collects a feedback message, a contact string, up to five picked images and an optional zipped
 * log file, then posts them as one multipart request. Picking runs through pickImage,
 * onActivityResult and handleSelectedImage. That path filters each pick by duplicate, MIME type
 * and size, then adds the accepted URI to selectedImageUris together with a thumbnail view;
 * onDeleteClick undoes both. submitFeedback reads that list, opens one stream per image, builds
 * the request with a hash over the UID-prefixed content and hands it to HttpClient. The response
 * listener then closes those streams, deletes the temporary zip and shows either a dialog that
 * finishes the activity or an error toast.
 */
package com.ixvavan.kuaiya.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.http.UploadStreamDescriber;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseActivity;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.newimchat.main.ImChatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, FeedBackImageView.OnDeleteClickListener {
    private static final String TAG = "feedback-dev";
    /**
     * Caps both the number of selectable images and the thumbnail columns: updateImageSize divides
     * the row width by it, handleSelectedImage hides the add button at this count and
     * submitFeedback uploads at most this many.
     */
    private static final int COL = 5;
    /**
     * Gap in pixels assumed between thumbnails when sizing them; addImageView applies the same 5
     * dp as each thumbnail's right margin.
     */
    public static final int imageSpacing = DisplayUtils.dip2px(5.0F);
    /**
     * Receiver id passed to the chat screen opened from the service entry.
     */
    private static final String KUAIYA_UID = "26398756";


    TopBarView topBar;
    Button submitButton;
    EditTextWithFont contentEditText;
    EditTextWithFont contactEditText;
    LinearLayout imageArea;
    ImageView addImageButton;
    CheckBox includeLogCheckBox;
    LinearLayout imageContainer;

    BlackProgressDialog progressDialog;
    /**
     * Order matches the thumbnails and decides the upload keys: the first URI is sent as img1, the
     * second as img2, and so on.
     */
    List<Uri> selectedImageUris = new ArrayList<>();
    CustomDialogNew successDialog;

    TextView serviceEntry;

    /**
     * Prepends the current user's id, so content "hi" for user 42 becomes "UID:42;hi";
     * submitFeedback applies it before computing the hash, so the hash covers the text actually
     * sent.
     */
    private String prefixUid(String content) {
        return "UID:" + UserUtilsLite.getUserId() + ";" + content;
    }

    private void submitFeedback() {
        String content = contentEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.a44), false);
            return;
        }
        String contact = contactEditText.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.a43), false);
            return;
        }
        String umsg = getContactType(contact);

        // 显示progressdialog
        if (progressDialog == null) {
            // Created on the first submit and reused by later ones.
            progressDialog = new BlackProgressDialog(this);
        }
        progressDialog.showProgress();

        // 给imgi赋值
        final Map<String, UploadStreamDescriber> streams = new HashMap<String, UploadStreamDescriber>(5);
        final List<File> tempFiles = new ArrayList<>();
        // Scratch buffer used only to count bytes; what it holds is discarded.
        byte[] buff = new byte[1024 * 1024];// img file buff, max 1MB

        // 把图片转换成 InputStream
        for (int i = 0; i < Math.min(COL, selectedImageUris.size()); i++) {
            // Keys run from img1 up to img5, in the order of selectedImageUris.
            String key = "img" + (i + 1);
            Uri pic = selectedImageUris.get(i);
            UploadStreamDescriber value = null;
            try {
                InputStream lengthStream = getContentResolver().openInputStream(pic);
                // The length sent with each image is the total byte count read from this stream.
                int len = 0;
                int n;
                while ((n = lengthStream.read(buff)) != -1) {
                    len += n;
                }
                lengthStream.close();
                String picType = getContentResolver().getType(pic);
                // A second stream is opened because counting consumed the first. This fresh one is
                // what the request reads, so it stays open until the listener closes it.
                InputStream readStream = getContentResolver().openInputStream(pic);
                value = new UploadStreamDescriber(readStream, len,picType);
                streams.put(key, value);
            } catch (IOException e) {
                LivingLog.d(TAG, "submit: failed to read file " + pic.toString());
                // On a read failure, the streams already opened for earlier images are closed and
                // nothing is sent.
                for (UploadStreamDescriber opened : streams.values()) {
                    opened.close();
                }
                progressDialog.dismissProgress();
                ToastUtils.showToast(this, StringUtils.getString(R.string.a49), false);
                return;
            }
        }


        // Both callbacks release the image streams and delete the temporary files first, so
        // cleanup happens however the request ends.
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errCode, String msg, JSONObject json) {
                closeStreams(streams);
                progressDialog.dismissProgress();
                ToastUtils.showToast(FeedbackActivity.this, StringUtils.getString(R.string.a49), false);
                LivingLog.d(TAG, "onFailure: " + msg);
            }

            @Override
            public void onResponse(JSONObject json) {
                closeStreams(streams);
                progressDialog.dismissProgress();
                boolean isSuccess;
                try {
                    // Success only when errno is 0; a missing errno raises JSONException and
                    // counts as failure.
                    isSuccess = ((int) json.get("errno")) == 0;
                } catch (JSONException e) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    // The dialog is built on the first success and reused; its single confirm
                    // button closes the activity.
                    if (successDialog == null) {
                        successDialog = new CustomDialogNew(FeedbackActivity.this);
                        successDialog.setTitleText(StringUtils.getString(R.string.a48));
                        successDialog.setContentText(StringUtils.getString(R.string.a3u));
                        successDialog.cancelButton.setVisibility(View.GONE);
                        successDialog.confirmButton.setText(StringUtils.getString(R.string.a3z));
                        successDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FeedbackActivity.this.finish();
                            }
                        });
                    }
                    successDialog.show();
                } else {
                    ToastUtils.showToast(FeedbackActivity.this, StringUtils.getString(R.string.a49), false);
                }
            }

            // close InputStreams and delete temp files
            private void closeStreams(Map<String, UploadStreamDescriber> streams) {
                for (File tempFile : tempFiles) {
                    tempFile.delete();
                }
                if (streams != null) {
                    for (Map.Entry<String, UploadStreamDescriber> entry : streams.entrySet()) {
                        if (entry.getValue() != null) {
                            entry.getValue().close();
                        }
                    }
                }
            }
        };

        HttpRequest request = new JsonRequest(1, HttpConstant.FEEDBACK.URL, listener);
        request.setStreams(streams);


        HashMap<String, String> files = new HashMap<>();

        // When the box is ticked, the log file is zipped into a temp file in the cache directory
        // and attached as file1. The file is recorded in tempFiles so the listener deletes it. If
        // zipping fails, the feedback is still sent, without the log.
        if (includeLogCheckBox.isChecked()) {
            File log = LogManager.getInstance().getLogFile();
            File dir = getCacheDir();

            if (log != null) {
                try {
                    File logZip = File.createTempFile("crashLog", ".zip", dir);
                    tempFiles.add(logZip);
                    FileUtils.zipFiles(logZip, new File[]{log});
                    files.put("file1", logZip.getAbsolutePath());
                } catch (IOException e) {
                    LivingLog.d(TAG, "submit: " + e.getMessage());
                }

            }
        }
        request.setFiles(files);

        // Must run before computeVerify so that the hash and the posted content are built from the
        // same string.
        content = prefixUid(content);

        request.addPostParameter("content", content);
        request.addPostParameter("umsg", umsg);
        request.addPostParameter("contact", contact);
        request.addPostParameter("project", "bralefen");
        request.addPostParameter("sys", DeviceUtils.SYSTEM_NAME + "_" + DeviceUtils.SYSTEM_VERSION);
        request.addPostParameter("ver", AppEnvLite.getVersionName());
        request.addPostParameter("tag", "feedback");
        request.addPostParameter("verify", computeVerify(content));
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Runs after the picker returns. The checks run in order: duplicate URI, known MIME type, then
     * size. Each rejection shows a toast and leaves the list unchanged.
     */
    private void handleSelectedImage(Intent data) throws IOException {
        // get selected image data and type
        Uri chosenImageUri = data.getData();
        if (selectedImageUris.contains(chosenImageUri)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.a3x), false);
            return;
        }
        String type = getContentResolver().getType(chosenImageUri);

        if (type == null) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.a3t), false);
            return;
        }
        LivingLog.d(TAG, "processSelectedPic: " + type);

        // Only these four types pass; the empty branch means the type is accepted.
        if (type.equals("image/jpeg") ||
                type.equals("image/jpg") ||
                type.equals("image/gif") ||
                type.equals("image/png")
                ) {
        } else {
            ToastUtils.showToast(this, StringUtils.getString(R.string.a45), false);
            return;
        }

        // check file size
        byte[] buff = new byte[1024 * 1024];
        // Reads at most buff.length bytes, so a large image is never read in full here.
        InputStream readStream = getContentResolver().openInputStream(chosenImageUri);
        int len = 0;
        int n;
        while (len < buff.length && (n = readStream.read(buff, len, buff.length - len)) != -1) {
            len += n;
        }

        // Reads that fill the whole 1 MB buffer are treated as too large. Accepted images
        // therefore fit inside the same buffer size that submitFeedback uses.
        if (len >= buff.length) {
            readStream.close();
            ToastUtils.showToast(this, StringUtils.getString(R.string.a46), false);
            return;
        }

        readStream.close();

        // Thumbnail and URI are added together; onDeleteClick uses the view's URI to remove the
        // matching list entry.
        selectedImageUris.add(chosenImageUri);
        FeedBackImageView imageView = addImageView();
        imageView.setImageUri(chosenImageUri);
        // Hiding the add button at five images prevents further picks.
        if (selectedImageUris.size() >= COL) {
            addImageButton.setVisibility(View.GONE);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        try {
            // Request code 100 is the only one onActivityResult handles; the catch covers the case
            // where no app can answer the intent.
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, StringUtils.getString(R.string.a41));
        }
    }

    /**
     * Returns the same fixed label for any input; the result is sent as umsg.
     */
    private String getContactType(String contact) {
        return "QQ";
    }

    // lower-case MD5 of the content wrapped in the feedback salt
    private String computeVerify(String content) {
        StringBuilder fmt = new StringBuilder("VERIFY_SALT_PREFIX_PLACEHOLDER");

        fmt.append(content);
        fmt.append("VERIFY_SALT_SUFFIX_PLACEHOLDER");

        return MD5FileUtil.md5(fmt.toString()).toLowerCase();
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.d5m);
        topBar.titleView.setText(StringUtils.getString(R.string.a42));

        imageArea = (LinearLayout) findViewById(R.id.a3j);
        imageContainer = (LinearLayout) findViewById(R.id.dki);
        // Must run before the add button's layout params are set below, because imageSize holds
        // -1000 until this call.
        updateImageSize(imageArea);

        addImageButton = (ImageView) findViewById(R.id.avd);
        addImageButton.setOnClickListener(this);

        ViewGroup.LayoutParams lp = addImageButton.getLayoutParams();
        lp.height = lp.width = imageSize;

        contentEditText = (EditTextWithFont) findViewById(R.id.a_8);
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting this touch, so scrolling inside the field is
                // not taken over by a parent container; returning false lets the field still
                // handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });

        contactEditText = (EditTextWithFont) findViewById(R.id.a_7);

        submitButton = (Button) findViewById(R.id.cv3);
        submitButton.setOnClickListener(this);

        includeLogCheckBox = (CheckBox) findViewById(R.id.a48);

        serviceEntry = (TextView) findViewById(R.id.a22);
        serviceEntry.setOnClickListener(this);

        // The service chat entry is shown only when the preference enables it.
        if (PreferenceManagerIM.isServiceChatEnabled()) {
            serviceEntry.setVisibility(View.VISIBLE);
        } else {
            serviceEntry.setVisibility(View.GONE);
        }
    }
    private void openServiceChat() {
        Intent intent = new Intent(this, ImChatActivity.class);
        // The receiver id and showType 3 are passed as extras to the chat screen.
        intent.putExtra("receiverUid", KUAIYA_UID);
        intent.putExtra("showType",3);
        startActivity(intent);
    }

    private FeedBackImageView addImageView() {
        int index = imageContainer.getChildCount();
        FeedBackImageView view = new FeedBackImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
        lp.rightMargin = DisplayUtils.dip2px(5.0F);
        view.setLayoutParams(lp);
        // Inserting at childCount - 1 places the new thumbnail just before the container's current
        // last child, which stays at the end, so thumbnails appear in pick order.
        imageContainer.addView(view, index - 1);
        view.setOnDeleteClickListener(this);

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pick that returns no data is ignored; the result code is not consulted.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 100:
                try {
                    handleSelectedImage(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: add image, submit, or open service chat.
        switch (v.getId()) {
            case R.id.avd:
                pickImage();
                break;
            case R.id.cv3:
                submitFeedback();
                break;
            case R.id.a22:
                openServiceChat();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bi);

        initViews();
    }

    /**
     * Holds this value until updateImageSize runs in initViews; any layout params sized before
     * that call would get a negative size.
     */
    int imageSize = -1000;

    public void updateImageSize(LinearLayout container) {
        // Example: a 1080 px wide screen, zero padding and 15 px spacing give (1080 - 0 - 0 - 15 *
        // 4) / 5 = 204 px per thumbnail, so five thumbnails plus four gaps fill the row.
        imageSize = (getResources().getDisplayMetrics().widthPixels - container.getPaddingLeft() - container.getPaddingRight() - imageSpacing * (COL - 1)) / COL;
    }

    @Override
    public void onDeleteClick(FeedBackImageView view) {
        // Removes the thumbnail and its URI, then shows the add button again once fewer than five
        // images remain; the URI comes from the view, so the list and the thumbnails stay in step.
        imageContainer.removeView(view);
        Uri imageUri = view.getImageUri();
        if (imageUri != null) {
            selectedImageUris.remove(imageUri);
        }
        if (selectedImageUris.size() < COL) {
            addImageButton.setVisibility(View.VISIBLE);
        }
    }
}
