/*
 * Shows a dialog-style screen where the user edits a nickname, signature and avatar on a card,
 * then shares a picture of that card. onCreate fills the card from the stored user profile and the
 * saved signature, and onClick handles the focus buttons, share, close and the avatar tap. Sharing
 * first sends a changed nickname to the server. shareImage then captures the card view, places it
 * on a template image through OneShareHelp and hands the saved file to a share menu. A picked
 * avatar comes back through onActivityResult with request code 1001, which previews it, uploads it
 * and stores the resulting URL.
 */
package com.bralefen.main.oneshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.manager.PreferenceManager;
import com.ixvavan.kuaiya.me.ActivityPhotoSourceChoose;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LowMemoryBitmapUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OneShareDialogActivity extends Activity implements View.OnClickListener {
    private RelativeLayout bannerLayout;
    private LinearLayout contentLayout;
    private RoundedImageView avatarView;
    private EditText nicknameEdit;
    private TextView idText;
    private EditText signatureEdit;
    private ImageButton nicknameFocusButton;
    private ImageButton signatureFocusButton;
    private ImageButton shareButton;
    private ImageButton closeButton;
    /**
     * Resolved once when the activity is created and shown only when no signature has been saved.
     */
    private String defaultSignature = StringUtils.getString(R.string.bmj);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventAgentWrapper.onEvent(this, "one_share_dialog_display");
        // Taps outside the window do not dismiss it, so the screen closes through the close button
        // or back.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.oy);
        Window w = getWindow();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the screen width and is
        // as tall as its content.
        w.setLayout(-1, -2);

        bannerLayout = (RelativeLayout) findViewById(R.id.cjy);
        contentLayout = (LinearLayout) findViewById(R.id.cjz);

        sizeToScreenWidth(bannerLayout);
        sizeToScreenWidth(contentLayout);

        avatarView = (RoundedImageView) findViewById(R.id.cjt);
        avatarView.setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.cjs);
        idText = (TextView) findViewById(R.id.ck2);
        signatureEdit = (EditText) findViewById(R.id.cjq);
        nicknameFocusButton = (ImageButton) findViewById(R.id.cjw);
        nicknameFocusButton.setOnClickListener(this);
        signatureFocusButton = (ImageButton) findViewById(R.id.cjv);
        signatureFocusButton.setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.cjx);
        shareButton.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.cju);
        closeButton.setOnClickListener(this);

        FrescoImageLoader.getInstance().displayImage(avatarView, UserUtilsLite.getAvatar(), "user_avatar");

        idText.setText(StringUtils.getString(R.string.bml, UserUtilsLite.getUserId()));

        if (!TextUtils.isEmpty(UserUtilsLite.getNickname())) {
            nicknameEdit.setText(UserUtilsLite.getNickname());
        }

        String signature = PreferenceManager.getOneShareSignature();
        // A saved signature is shown if there is one, otherwise the default. The cursor moves to
        // the end only when the text has 30 characters or fewer; longer text keeps the default
        // cursor position.
        if (TextUtils.isEmpty(signature)) {
            signatureEdit.setText(defaultSignature);
            if (defaultSignature.length() <= 30) {
                signatureEdit.setSelection(defaultSignature.length());
            }
        } else {
            signatureEdit.setText(signature);
            if (signature.length() <= 30) {
                signatureEdit.setSelection(signature.length());
            }
        }
    }

    /**
     * Sends the edited nickname only when it differs from the stored one, and shows a toast and
     * sends nothing when the field is empty. The request passes a null callback, so its outcome is
     * not checked here.
     */
    private void saveNickname() {
        String nickname = nicknameEdit.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToast(getApplicationContext(), StringUtils.getString(R.string.bmm));
            return;
        }

        if (!UserUtilsLite.getNickname().equals(nickname)) {
            try {
                JSONObject nicknameJson = new JSONObject();
                nicknameJson.put("nickname", nickname);
                UserNetHelper.modifyUserInfo(nicknameJson.toString(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the view 60dp narrower than the screen and 1.25 times as tall as it is wide, and the
     * parent must be a RelativeLayout for the cast to work. For example, a screen 1080 px wide at
     * density 3 gives 1080 - 180.5 = 899.5, truncated to 899, and a height of 1123.
     */
    private void sizeToScreenWidth(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int maxWidth = 0;

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        float density = dm.density;
        maxWidth = (int) (width - (density * 60 + 0.5));

        params.width = maxWidth;
        params.height = (int) (maxWidth * 1.25);
        view.setLayoutParams(params);
    }

    /**
     * Captures contentLayout, decodes the template drawable, shrinks the capture if it is wider
     * than the template, draws it over the template and writes the result as a PNG to the share
     * path. The share menu opens only when that save succeeds. drawOnBackground recycles the
     * template and saveBitmap recycles the combined image, so neither can be used after these
     * calls.
     */
    private void shareImage() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Bitmap content = OneShareHelp.getViewBitmap(contentLayout);
                if (content == null) {
                    // No drawing cache could be built, so nothing is shared and no message is
                    // shown.
                    return;
                }
                Bitmap template = BitmapFactory.decodeResource(getResources(), R.drawable.asv);
                Bitmap scaledContent = OneShareHelp.scaleToWidth(template, content);

                Bitmap result = OneShareHelp.drawOnBackground(template, scaledContent);

                if (OneShareHelp.saveBitmap(result, FileUtilsLite.getShareImagePath(getApplicationContext()))) {
                    SharePopupMenu sharePopupMenu = new SharePopupMenu(OneShareDialogActivity.this);
                    sharePopupMenu.setShowMore(false);
                    sharePopupMenu.setImagePath(FileUtilsLite.getShareImagePath(getApplicationContext()));
                    sharePopupMenu.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code used when the avatar tap starts the photo picker.
        if (1001 == requestCode
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("file");

                // parse picker result
                if (!TextUtils.isEmpty(path)) {
                    File avatarFile = new File(path);
                    if (!avatarFile.exists()) {
                        return;
                    }
                    // The on-screen avatar changes at once, before the upload finishes. If
                    // decoding fails, only this preview is skipped and the upload still runs.
                    Bitmap bitmap = LowMemoryBitmapUtils.decodeFile(path, 2);
                    if (bitmap != null) {
                        avatarView.setImageBitmap(bitmap);
                    }

                    // Only after the upload succeeds is the first returned URL, if non-empty,
                    // stored as both the normal and large avatar and sent to the server.
                    UploadS3Manager manager = new UploadS3Manager();
                    manager.uploadFile(new File(path), new UploadS3Manager.UploadS3Listener() {

                        @Override
                        public void onSuccess(UploadS3Manager.UploadS3Task task) {
                            if (task != null && task.getUrls() != null && !TextUtils.isEmpty((CharSequence) task.getUrls().get(0))) {
                                try {
                                    String logo = task.getUrls().get(0);

                                    if (TextUtils.isEmpty(logo)) {
                                        return;
                                    }

                                    UserUtils.setAvatar(logo);
                                    UserUtils.setAvatarLarge(logo);
                                    JSONObject json = new JSONObject();
                                    json.put("avatar", logo);
                                    UserNetHelper.modifyUserInfo(json.toString(), null); // 请求接口更新用户头像logo
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onProgress(long uploadedSize, long totalSize) {
                        }

                        @Override
                        public void onFailed(int error, int serverCode, String serverMsg, String stamp_time) {
                            // After a failure the preview stays but the profile is unchanged. The
                            // user gets a toast and the failure details are reported.
                            ToastUtils.showToast(OneShareDialogActivity.this, StringUtils.getString(R.string.bmh));
                            WarningReportService.INSTANCE.reportUploadFailed(stamp_time, serverCode, serverMsg);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each focus button moves focus to its own field and toggles the soft keyboard so the user
        // can type straight away.
        if (view.getId() == R.id.cjw) {
            nicknameEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) nicknameEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        } else if (view.getId() == R.id.cjv) {
            signatureEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) signatureEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (view.getId() == R.id.cjx) {
            // Runs the same check and send as saveNickname. An empty name blocks sharing with the
            // same toast, and a changed name is sent before the image is built.
            String nickname = nicknameEdit.getText().toString();
            if (TextUtils.isEmpty(nickname)) {
                ToastUtils.showToast(getApplicationContext(), StringUtils.getString(R.string.bmm));
                return;
            }

            if (!UserUtilsLite.getNickname().equals(nickname)) {
                try {
                    JSONObject nicknameJson = new JSONObject();
                    nicknameJson.put("nickname", nickname);
                    UserNetHelper.modifyUserInfo(nicknameJson.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            EventAgentWrapper.onEvent(this, "one_share_dialog_click");
            shareImage();
        } else if (view.getId() == R.id.cju) {
            // The nickname is sent before finishing, and finishing then reaches onStop, which
            // calls saveNickname again.
            saveNickname();
            finish();
        } else if (view.getId() == R.id.cjt) {
            Intent avatarIntent = new Intent(this, ActivityPhotoSourceChoose.class);
            // Asks the picker for a cropped image, and the result arrives in onActivityResult
            // under request code 1001.
            avatarIntent.putExtra("crop", true);
            startActivityForResult(avatarIntent, 1001);
        }
    }

    @Override
    protected void onStop() {
        // Runs whenever the screen leaves the foreground, so a changed nickname is sent even if
        // the user leaves without pressing a button.
        saveNickname();
        super.onStop();
    }

}
