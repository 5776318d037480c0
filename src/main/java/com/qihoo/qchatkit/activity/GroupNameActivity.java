/*
 * Edits a group's name and returns the saved name to the caller. onCreate reads the current name
 * and group id from the launching Intent, builds the title bar and editor, and only then attaches
 * the text watcher, so filling the editor does not enable the finish button. The watcher keeps
 * groupName equal to the editor text and turns the finish button on or off. Tapping it checks the
 * length and the network, shows a saving dialog and calls the agent's async rename. Both callbacks
 * post their work to the main handler and re-check that the activity is still alive before
 * touching views.
 */
package com.qihoo.qchatkit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.didiglobal.booster.instrument.ShadowToast;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

public class GroupNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;
    private long groupId;
    private String groupName;
    private ImageView ivGroupNameClear;
    private LinearLayout titleBackLin;
    private TextView titleMiddleContent;
    private ImageView titleRightImage;
    private TextView titleRightText;
    /**
     * Progress dialog shown while the rename is in flight; dismissDialog sets it back to null.
     */
    private ToastDialog toastDialog;

    /**
     * Dismisses and forgets the dialog only when it is showing; a dialog that exists but is hidden
     * keeps its reference.
     */
    private void dismissDialog() {
        Dialog toastDialog = this.toastDialog;
        if (toastDialog != null && toastDialog.isShowing()) {
            this.toastDialog.dismiss();
            this.toastDialog = null;
        }
    }

    private void initTitle() {
        this.titleMiddleContent.setText(AppEnvLite.getContext().getResources().getText(R.string.chat_group_name));
        this.titleRightImage.setVisibility(View.GONE);
        this.titleRightText.setVisibility(View.VISIBLE);
        this.titleRightText.setText(getResources().getText(R.string.finish));
        this.titleRightText.setTextColor(getResources().getColor(R.color.color_gray_999999));
        // The finish button has no click listener yet; the text watcher attaches one once the text
        // is non-empty.
        this.titleRightText.setClickable(false);
        this.editText.setText(this.groupName);
        EditText editText = this.editText;
        // Puts the cursor after the last character of the prefilled name.
        editText.setSelection(editText.getText().length());
        // Opens the keyboard one second later through the editor's message queue rather than
        // during onCreate.
        this.editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalUtils.showSoftKeyboard(GroupNameActivity.this, GroupNameActivity.this.editText);
            }
        }, 1000L);
    }

    private void initView() {
        this.titleBackLin = (LinearLayout) findViewById(R.id.back_lin);
        this.titleMiddleContent = (TextView) findViewById(R.id.txt_title);
        this.titleRightImage = (ImageView) findViewById(R.id.img_right);
        this.titleRightText = (TextView) findViewById(R.id.txt_right);
        this.editText = (EditText) findViewById(R.id.et_group_name);
        this.ivGroupNameClear = (ImageView) findViewById(R.id.iv_group_name_clear);
    }

    private void preTransferData() {
        // A missing extra leaves groupName null, and groupId falls back to 0.
        this.groupName = getIntent().getStringExtra("key_intent_group_name_content");
        this.groupId = getIntent().getLongExtra("chat_id", 0L);
    }

    private void setListener() {
        this.titleBackLin.setOnClickListener(this);
        this.ivGroupNameClear.setOnClickListener(this);
        // Runs on every edit after setup, including the programmatic clear from the clear icon.
        this.editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // From here on groupName holds the current editor text, and onClick submits that
                // value.
                GroupNameActivity.this.groupName = charSequence.toString();
                if (!TextUtils.isEmpty(GroupNameActivity.this.groupName)) {
                    GroupNameActivity.this.ivGroupNameClear.setVisibility(View.VISIBLE);
                    GroupNameActivity.this.titleRightText.setClickable(true);
                    // The finish button gets this activity as its listener only while there is
                    // text to save.
                    GroupNameActivity.this.titleRightText.setOnClickListener(GroupNameActivity.this);
                    GroupNameActivity.this.titleRightText.setTextColor(GroupNameActivity.this.getResources().getColor(R.color.color_red_FF2389));
                    return;
                }
                GroupNameActivity.this.ivGroupNameClear.setVisibility(View.GONE);
                GroupNameActivity.this.titleRightText.setClickable(false);
                // Removing the listener as well as clearing clickable keeps the button inert while
                // the field is empty.
                GroupNameActivity.this.titleRightText.setOnClickListener(null);
                GroupNameActivity.this.titleRightText.setTextColor(GroupNameActivity.this.getResources().getColor(R.color.color_gray_999999));
            }
        });
    }

    /**
     * Shows a toast; an empty or null message falls back to the generic save-failure string.
     */
    private void showPublishPlacardErrorDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showToast(this, getResources().getString(R.string.save_failure));
        } else {
            ToastUtils.showToast(this, message);
        }
    }

    /**
     * Only code 53 builds a new dialog. Any other code re-shows the existing dialog, if there is
     * one, and message is ignored.
     */
    private void showToastDialog(int code, String message) {
        if (code == 53) {
            this.toastDialog = new ToastDialog(this);
            this.toastDialog.setImageView(R.drawable.chat_publish_placard_loading, code);
            this.toastDialog.setContent(getResources().getString(R.string.saving));
        }
        ToastDialog toastDialog = this.toastDialog;
        if (toastDialog != null) {
            toastDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the progress dialog and keyboard are cleaned up and the activity
        // is closed through GlobalUtils.
        super.onBackPressed();
        dismissDialog();
        GlobalUtils.hidenSoftKeyboard(this, this.editText);
        GlobalUtils.finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        // Ids are tested as nested negative checks: back_lin closes the page, the clear icon
        // empties the field, and txt_right saves only when groupName is non-empty.
        int id = view.getId();
        if (id != R.id.back_lin) {
            if (id != R.id.iv_group_name_clear) {
                if (id == R.id.txt_right && !TextUtils.isEmpty(this.groupName)) {
                    String name = this.groupName;
                    // The name may be at most 10 characters; an 11-character name shows the limit
                    // tip and nothing is sent.
                    if (name != null && name.length() > 10) {
                        GlobalUtils.showToast(this, getResources().getString(R.string.group_name_length_limit_tip));
                        dismissDialog();
                        return;
                    } else if (!GlobalUtils.getInternetState(this)) {
                        ShadowToast.show(ShadowToast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT));
                        return;
                    } else {
                        // Shows the saving dialog before the request so it is up while the agent
                        // works; for code 53 the empty message is ignored.
                        showToastDialog(53, "");
                        // The group id comes from the Intent and the name from the editor; the
                        // third argument is passed as false.
                        QChatKitAgent.asyncModifyGroupName(this.groupId, this.groupName, false, new QChatCallback() {
                            @Override
                            public void onError(final int code, final String message) {
                                // Stops early if the activity was destroyed before the callback
                                // arrived.
                                if (GroupNameActivity.this.onDestroy) {
                                    return;
                                }
                                // Evaluated on the callback's thread before posting; when it
                                // returns true, the activity closes instead of showing an error.
                                final boolean checkErrorInit = GlobalUtils.checkErrorInit(GroupNameActivity.this, code);
                                GlobalUtils.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rechecked on the main thread because the activity may
                                        // have been destroyed or started finishing while the post
                                        // was queued.
                                        if (GroupNameActivity.this.onDestroy || GroupNameActivity.this.isFinishing()) {
                                            return;
                                        }
                                        GroupNameActivity.this.dismissDialog();
                                        if (checkErrorInit) {
                                            GlobalUtils.finishActivity(GroupNameActivity.this);
                                            return;
                                        }
                                        GroupNameActivity.this.showPublishPlacardErrorDialog(message);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final Object obj) {
                                if (GroupNameActivity.this.onDestroy) {
                                    return;
                                }
                                GlobalUtils.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (GroupNameActivity.this.onDestroy) {
                                            return;
                                        }
                                        GroupNameActivity.this.dismissDialog();
                                        // A null result counts as a failure and shows the default
                                        // save-failure toast.
                                        if (obj == null) {
                                            GroupNameActivity.this.showPublishPlacardErrorDialog("");
                                            return;
                                        }
                                        QHGroup qHGroup = (QHGroup) obj;
                                        // The name put into the result comes from the returned
                                        // group, not from the editor.
                                        GroupNameActivity.this.groupName = qHGroup.getGroupName();
                                        Intent intent = new Intent();
                                        intent.putExtra("key_intent_return_group_name_content", GroupNameActivity.this.groupName);
                                        // When the result is RESULT_OK, the caller reads the new
                                        // name from the key_intent_return_group_name_content
                                        // extra.
                                        GroupNameActivity.this.setResult(RESULT_OK, intent);
                                        GroupNameActivity.this.dismissDialog();
                                        GlobalUtils.finishActivity(GroupNameActivity.this);
                                    }
                                });
                            }
                        });
                        return;
                    }
                }
                return;
            }
            // Emptying the field fires the text watcher, which hides this icon and disables the
            // finish button.
            this.editText.setText("");
            return;
        }
        // Back-arrow path: hide the keyboard, drop any progress dialog, then close through
        // Tools.finish.
        GlobalUtils.hidenSoftKeyboard(this, this.editText);
        dismissDialog();
        Tools.finish(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lay_group_name);
        // Must run before initTitle, which fills the editor from groupName.
        preTransferData();
        initView();
        initTitle();
        // Attached after initTitle so that setting the initial text does not run the watcher; the
        // finish button stays disabled until the user edits.
        setListener();
    }
}
