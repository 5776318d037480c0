/*
 * Lets the user finish publishing a recorded video: it shows a cover frame, a length-limited
 * description, a location toggle and share buttons, then hands the result back through a local
 * broadcast. The launching intent supplies the video path, an expected md5 and a style value, and
 * onCreate routes every clickable view to onClick, which dispatches by view id. The first time the
 * window gains focus, the keyboard opens and the video's first frame is saved as a JPEG cover,
 * which a later cover picker result may replace. Publishing first checks the file's md5, then
 * broadcasts at once or, without network, only after a confirmation dialog.
 */
package com.bralefen.videorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didiglobal.booster.instrument.ShadowToast;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.location.Location;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.share.ImageShareManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class VideoPublish extends Activity implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Upper bound on description characters, enforced by the TextWatcher set up in onCreate; it is
     * public static, so a change applies to every instance.
     */
    public static int maxTextLength = 36;

    private LinearLayout wechatCircleLayout;
    private LinearLayout wechatFriendLayout;
    private LinearLayout sinaLayout;
    private LinearLayout qqLayout;

    private TextView wechatCircleLabel;
    private TextView wechatFriendLabel;
    private TextView sinaLabel;
    private TextView qqLabel;

    private ImageView wechatCircleIcon;
    private ImageView wechatFriendIcon;
    private ImageView shareSinaIcon;
    private ImageView shareQqIcon;

    private Button optionButton;
    private ImageView coverImage;
    private EditText descriptionInput;
    private TextView countView;

    private ImageView locationSwitch;
    private TextViewWithFont locationText;
    /**
     * Flipped by the location switch and read by updateLocationUi and sendFinishBroadcast; it
     * starts on, so the first screen tries to show the current location name.
     */
    private boolean locationEnabled = true;

    /**
     * Never null after onCreate; when the intent has no path it stays empty, extractFirstFrame
     * returns null and no cover is written.
     */
    private String videoPath = "";
    /**
     * Limits the keyboard opening and cover extraction in onWindowFocusChanged to the first time
     * the window gains focus.
     */
    private boolean pendingFocus = true;
    /**
     * Empty until a first frame is saved or a picked cover is accepted; it is sent in the finish
     * broadcast and used as the share image.
     */
    private String coverPath = "";
    /**
     * Holds the WeakHandler created at the end of onCreate; it is used only to post the keyboard
     * runnable.
     */
    private Handler handler;
    /**
     * Set in onDestroy so handleMessage ignores messages that arrive after the activity is gone.
     */
    private boolean destroyed = false;
    /**
     * Labels for optionButton, indexed by selectedIndex; onActivityResult reads
     * options.get(selectedIndex), so the list needs an entry before a request code 2 result
     * arrives.
     */
    private ArrayList<String> options = new ArrayList<>();
    private int selectedIndex = 0; // default to first one
    /**
     * Read from the launching intent and passed unchanged into the finish broadcast.
     */
    private int style = 0;
    /**
     * Expected hash from the intent, empty when absent; isMd5Valid treats an empty value as a
     * pass.
     */
    private String videoMd5 = ""; // video md5

    // share targets shown as selected
    private boolean sinaSelected;
    private boolean wechatCircleSelected;
    private boolean wechatFriendSelected;
    private boolean qqSelected;
    /**
     * Created in onCreate; each share click first loads the cover and current text into it, then
     * calls the matching share method.
     */
    private ImageShareManager shareManager;

    // true unless both md5 values are known and differ
    private boolean isMd5Valid() {
        // Starts empty, so a file that cannot be read or hashed leaves md5 empty and the check
        // passes.
        String md5 = "";
        try {
            md5 = SecurityUtils.getFileMd5(new File(videoPath));
        } catch (Throwable e) {
        }
        // The comparison ignores case, so an uppercase and a lowercase hex string of the same
        // digest count as a match.
        if (this.videoMd5 == null || md5 == null || this.videoMd5.length() <= 0 || md5.length() <= 0 || this.videoMd5.compareToIgnoreCase(md5) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the sync frame nearest to time 0, or null when the path is not a regular file or any
     * retriever call throws; release runs in finally so the retriever is freed even if
     * setDataSource fails.
     */
    private Bitmap extractFirstFrame() {
        if (!new File(videoPath).isFile()) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Throwable e) {
        } finally {
            try {
                retriever.release();
            } catch (Throwable e) {
            }
        }
        return bitmap;
    }

    private void sendFinishBroadcast() {
        // Packs the current state into the result intent; the location extra is always present,
        // whether or not location is enabled.
        Intent intent = new Intent("FINISH_VIDEO_RECORDER");
        intent.putExtra("video_path", videoPath);
        intent.putExtra("text", descriptionInput.getText().toString());
        intent.putExtra("cover_path", coverPath);
        intent.putExtra("style", style);
        intent.putExtra("location_enable", locationEnabled);
        // The location name is sent only when location is enabled and the name is non-empty; in
        // every other case the same string resource is sent instead.
        if (locationEnabled) {
            String location = Location.getLocationName();
            intent.putExtra("location", TextUtils.isEmpty(location) ? StringUtils.getString(R.string.a9k) : location);
        } else {
            intent.putExtra("location", StringUtils.getString(R.string.a9k));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Ends the publish screen with the same exit transition used by back and cancel.
        finish();
        overridePendingTransition(R.anim.dt, R.anim.dw);
    }

    private void shareWithText(String text) {
        // Passes the cover path, the description and the mode value 2; coverPath may still be
        // empty if no cover was saved.
        shareManager.setShareImage(coverPath, text, 2);
    }

    /**
     * Only OK publishes; cancel just closes the dialog and leaves the screen open, so the user can
     * try again. The listener is attached after show, and Trigger ignores its argument.
     */
    private void showConfirmDialog() {
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(StringUtils.getString(R.string.csa));
        dialog.show();
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                dialog.dismiss();
                sendFinishBroadcast();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object object) {
            }
        });
    }

    /**
     * Each target's label selection and icon follow its flag, with a selected icon when true and a
     * gray icon when false; onCreate calls this after setting all four flags to true.
     */
    private void updateShareStates() {
        qqLabel.setSelected(qqSelected);
        sinaLabel.setSelected(sinaSelected);
        wechatCircleLabel.setSelected(wechatCircleSelected);
        wechatFriendLabel.setSelected(wechatFriendSelected);
        if (qqSelected) {
            shareQqIcon.setImageResource(R.drawable.ces);
        } else {
            shareQqIcon.setImageResource(com.qihoo.qchatkit.R.drawable.share_little_gray_qq);
        }
        if (sinaSelected) {
            shareSinaIcon.setImageResource(R.drawable.ceu);
        } else {
            shareSinaIcon.setImageResource(com.qihoo.qchatkit.R.drawable.share_little_gray_weibo);
        }
        if (wechatCircleSelected) {
            wechatCircleIcon.setImageResource(R.drawable.cer);
        } else {
            wechatCircleIcon.setImageResource(com.qihoo.qchatkit.R.drawable.share_little_gray_moment);
        }
        if (wechatFriendSelected) {
            wechatFriendIcon.setImageResource(R.drawable.cet);
        } else {
            wechatFriendIcon.setImageResource(com.qihoo.qchatkit.R.drawable.share_little_gray_wechat);
        }
    }

    @Override
    public void handleMessage(Message message) {
        // After onDestroy, any message is dropped; otherwise the method also does nothing with it.
        if (destroyed) {
            return;
        }
    }

    /**
     * The location name appears only when location is on and the name is non-empty; otherwise the
     * default text is shown. It is called from onCreate and after each toggle.
     */
    public void updateLocationUi() {
        if (locationEnabled) {
            locationSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
            if (!TextUtils.isEmpty(Location.getLocationName())) {
                locationText.setText(Location.getLocationName());
            } else {
                locationText.setText(com.qihoo.qchatkit.R.string.prepare_location_default);
            }
        } else {
            locationSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            locationText.setText(com.qihoo.qchatkit.R.string.prepare_location_default);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // update cover image
        if (requestCode == 10 && resultCode == RESULT_CANCELED) {
            // Request code 10 matches the cover picker started in onClick; a new cover is accepted
            // only when the extra names an existing file that decodes, otherwise the previous
            // cover and path are kept.
            if (data != null) {
                String file_cover_path = data.getStringExtra("cover_path");
                if ((file_cover_path != null) && (file_cover_path.length() > 0) && new File(file_cover_path).isFile()) {
                    Bitmap bitmap = BitmapUtilsLite.loadBitmap(file_cover_path);
                    if (bitmap != null) {
                        coverPath = file_cover_path;
                        coverImage.setImageBitmap(bitmap);
                    }
                }
            }
        }
        // update selected
        if (requestCode == 2) {
            // The result code carries the chosen index; for example, 5 with three options is out
            // of range and falls back to 0.
            selectedIndex = resultCode; // retrieve selection index
            if ((selectedIndex < 0) || (selectedIndex >= options.size())) {
                selectedIndex = 0;
            }
            optionButton.setText(options.get(selectedIndex));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.dt, R.anim.dw);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed fall through and do nothing.
        switch (view.getId()) {
            case com.qihoo.qchatkit.R.id.top_bar_right_btn: {
                if (!isMd5Valid()) { // video file matches the expected md5?
                    // Shows a long toast and returns before publishing, so the publish click event
                    // is not logged in this case.
                    ShadowToast.show(ShadowToast.makeText(this, StringUtils.getString(R.string.crq), Toast.LENGTH_LONG));
                    return;
                }
                // judging network connection ...
                if (HttpUtilsLite.isNetworkOk(this)) {
                    sendFinishBroadcast(); // network ok, publish directly
                } else {
                    showConfirmDialog(); // ask the user to confirm first
                }
                // Logged after either path, whether the broadcast was sent or the dialog was only
                // shown.
                EventAgentWrapper.onEvent(this, "video_publish_click");
            }
            break;
            case com.qihoo.qchatkit.R.id.top_bar_left_btn: {
                // Cancel logs its event and then leaves with the same transition as back, without
                // sending a broadcast.
                EventAgentWrapper.onEvent(this, "video_publish_cancel");
                finish();
                overridePendingTransition(R.anim.dt, R.anim.dw);
            }
            break;
            case com.qihoo.qchatkit.R.id.img_cover: {
                // intent to Cover Picker
                Intent intent = new Intent();
                // The picker receives the video path, and its answer comes back through
                // onActivityResult with request code 10.
                intent.setClass(this, CoverPicker.class);
                intent.putExtra("video_path", videoPath);
                startActivityForResult(intent, 10);
            }
            break;
            case com.qihoo.qchatkit.R.id.img_location_switch: {
                // Flips the flag first, so the UI refresh reflects the new state.
                locationEnabled = !locationEnabled;
                updateLocationUi();
            }
            break;
            case R.id.rq: {
                // Returns when the list is empty; when it has entries, this case does nothing
                // further.
                if (options.size() == 0) {
                    return;
                }
            }
            break;
            case com.qihoo.qchatkit.R.id.layout_share_wechat_friend: {
                // Each share button reloads the share content with the current text, so edits made
                // since the last share are included.
                shareWithText(descriptionInput.getText().toString());
                shareManager.shareToWeixin();
            }
            break;
            case com.qihoo.qchatkit.R.id.layout_share_wechat_circle: {
                shareWithText(descriptionInput.getText().toString());
                shareManager.shareToMoments();
            }
            break;
            case com.qihoo.qchatkit.R.id.layout_share_sina: {
                shareWithText(descriptionInput.getText().toString());
                shareManager.shareToWeibo();
            }
            break;
            case com.qihoo.qchatkit.R.id.layout_share_qq: {
                shareWithText(descriptionInput.getText().toString());
                shareManager.shareToQQ();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        style = getIntent().getIntExtra("style", 0);
        // A null path is turned into an empty string because isMd5Valid and extractFirstFrame pass
        // it to the File constructor, which rejects null.
        videoPath = getIntent().getStringExtra("video_path");
        if (videoPath == null) {
            videoPath = "";
        }

        videoMd5 = getIntent().getStringExtra("video_md5");
        if (videoMd5 == null) {
            videoMd5 = "";
        }

        // All views below are looked up after setContentView, which they depend on.
        setContentView(R.layout.fw);
        coverImage = (ImageView) findViewById(com.qihoo.qchatkit.R.id.img_cover);
        coverImage.setOnClickListener(this);

        TopBarView topBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.top_bar);
        // The right button gets its label, and both top bar buttons are routed to onClick.
        TextView right = (TextView) topBar.findViewById(com.qihoo.qchatkit.R.id.top_bar_right_btn);
        right.setText(StringUtils.getString(R.string.byo));
        right.setOnClickListener(this);
        topBar.findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn).setOnClickListener(this);

        optionButton = (Button) findViewById(R.id.rq);
        optionButton.setOnClickListener(this);

        descriptionInput = (EditText) findViewById(com.qihoo.qchatkit.R.id.edit);
        countView = (TextView) findViewById(R.id.ezp);

        locationText = (TextViewWithFont) findViewById(com.qihoo.qchatkit.R.id.tv_location);
        locationSwitch = (ImageView) findViewById(com.qihoo.qchatkit.R.id.img_location_switch);
        locationSwitch.setOnClickListener(this);

        wechatCircleLayout = (LinearLayout)
                findViewById(com.qihoo.qchatkit.R.id.layout_share_wechat_circle);
        wechatFriendLayout = (LinearLayout)
                findViewById(com.qihoo.qchatkit.R.id.layout_share_wechat_friend);
        sinaLayout = (LinearLayout)
                findViewById(com.qihoo.qchatkit.R.id.layout_share_sina);
        qqLayout = (LinearLayout)
                findViewById(com.qihoo.qchatkit.R.id.layout_share_qq);
        wechatCircleLabel = (TextView)
                findViewById(com.qihoo.qchatkit.R.id.tv_share_wechat_circle);
        wechatFriendLabel = (TextView)
                findViewById(com.qihoo.qchatkit.R.id.tv_share_wechat_friends);
        sinaLabel = (TextView)
                findViewById(com.qihoo.qchatkit.R.id.tv_share_sina);
        qqLabel = (TextView)
                findViewById(com.qihoo.qchatkit.R.id.tv_share_qq);
        wechatCircleIcon = (ImageView)
                findViewById(com.qihoo.qchatkit.R.id.img_share_wechat_circle);
        wechatFriendIcon = (ImageView)
                findViewById(com.qihoo.qchatkit.R.id.img_share_wechat_friends);
        shareSinaIcon = (ImageView)
                findViewById(com.qihoo.qchatkit.R.id.img_share_sina);
        shareQqIcon = (ImageView)
                findViewById(com.qihoo.qchatkit.R.id.img_share_qq);
        wechatCircleLayout.setOnClickListener(this);
        wechatFriendLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);

        // Sets the switch icon and location text before the first frame is drawn.
        updateLocationUi();

        descriptionInput.addTextChangedListener(new TextWatcher() {
                                                    @Override
                                                    public void afterTextChanged(Editable editable) {
                                                        // For example, pasting 40 characters deletes indices
                                                        // 36 to 40, keeps 36, moves the cursor to the end
                                                        // and shows the limit message.
                                                        if (editable.length() > maxTextLength) {
                                                            editable.delete(maxTextLength, editable.length());
                                                            descriptionInput.setText(editable);
                                                            descriptionInput.setSelection(maxTextLength);
                                                            countView.setText(StringUtils.getString(R.string.lj));
                                                        } else {
                                                            // Shows the characters left; for example, 10 typed
                                                            // characters give 36 - 10 = 26.
                                                            countView.setText(StringUtils.getString(R.string.lg, maxTextLength - editable.length()));
                                                        }
                                                    }

                                                    @Override
                                                    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                                                                  int after) {
                                                    }

                                                    @Override
                                                    public void onTextChanged(CharSequence charSequence, int start, int before,
                                                                              int count) {
                                                    }
                                                }

        );
        // Entry transition for the publish screen.
        overridePendingTransition(R.anim.dv, R.anim.du);

        // All four share targets start selected before their labels and icons are refreshed.
        sinaSelected = true;
        qqSelected = true;
        wechatCircleSelected = true;
        wechatFriendSelected = true;
        updateShareStates();
        shareManager = new ImageShareManager(this);
        // Created last; onWindowFocusChanged posts to it, which relies on onCreate having run.
        handler = new WeakHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Set before super so late handler messages are already ignored.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including each return from the cover picker.
        EventAgentWrapper.onEvent(this, "enter_video_publish");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // add focus
        if (hasFocus && pendingFocus) {
            // Posting delays the focus request and keyboard toggle until after the current focus
            // dispatch has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = descriptionInput.getContext();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    descriptionInput.requestFocus();
                    // toggleSoftInput switches the keyboard's state instead of forcing it open, so
                    // it shows only if the keyboard was hidden.
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    descriptionInput.invalidate();
                }
            });
            // Cleared before extraction, so later focus gains skip both the keyboard step and the
            // cover step.
            pendingFocus = false;
            // extract cover image
            Bitmap bitmap = extractFirstFrame();
            if (bitmap != null) {
                // write jpg file
                String dir = GlobalFunctionsLite.getAppDir(this)
                        + "video" + File.separator;
                GlobalFunctionsLite.ensureDir(dir);
                // The file name is fixed, so each publish screen overwrites the same cover file.
                String cover_path = dir + "cover.jpg";
                try {
                    FileOutputStream out = new FileOutputStream(cover_path);
                    // Writes the frame as JPEG at quality 85.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.close();
                } catch (Throwable e) {
                    // If writing fails, coverPath becomes empty while the bitmap is still
                    // displayed, so the broadcast and share carry no cover file.
                    cover_path = "";
                }
                coverPath = cover_path;
                coverImage.setImageBitmap(bitmap);
            }
        }
    }
}
