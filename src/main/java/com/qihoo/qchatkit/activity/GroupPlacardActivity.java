/*
 * Shows a group's notice and lets the user publish a new one or clear it. preTransferData reads
 * the content, ids, edit permission and optional modifier info from the launching Intent.
 * initTitle then picks either a read-only view with the publisher's avatar, name and time, or an
 * empty editor with a disabled finish button. The text watcher keeps placardContent equal to the
 * editor, and the finish button checks the length and opens a confirmation dialog. Confirming
 * sends the content through the agent; on success the callbacks cache the notice locally and
 * return it to the caller with RESULT_OK.
 */
package com.qihoo.qchatkit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.didiglobal.booster.instrument.ShadowToast;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.GroupNoticeModifierInfo;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.SPUser;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.util.TimeZone;

public class GroupPlacardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key saying whether the viewer may edit an existing notice; preTransferData
     * reads it with false as the default.
     */
    public static final String CAN_EDIT_PLACARD = "can_edit_placard";
    /**
     * Extra key for the parcelable modifier info; preTransferData reads it through the same
     * literal text.
     */
    public static final String NOTICE_MODIFIER_INFO = "notice_modifier_info";
    private ImageView avatarImage;
    private TextView avatarName;
    private CustomDialog customDialog;
    private EditText editText;
    private long groupId;
    private String groupNotice;
    /**
     * Set once in preTransferData from whether the launch content was non-empty; initTitle uses it
     * to choose the read-only or the edit layout.
     */
    private boolean isHavePlacard;
    private LinearLayout llOnlyOwnerModify;
    private long ownerId;
    /**
     * Starts as the launch content, then mirrors the editor through the text watcher; this is the
     * value that gets published.
     */
    private String placardContent;
    private LinearLayout publishHistoryLin;
    private TextView publishTime;
    private LinearLayout titleBackLin;
    private TextView titleMiddleContent;
    private ImageView titleRightImage;
    private TextView titleRightText;
    private ToastDialog toastDialog;
    private long userId;
    private boolean mCanEditPlacard = false;
    private GroupNoticeModifierInfo mNoticeModifierInfo = null;
    /**
     * Listener for the publish confirmation dialog built in onClick; Trigger does nothing.
     */
    private CustomDialog.DismissListener dismissListener = new CustomDialog.DismissListener() {
        @Override
        public void Trigger(Object obj) {
        }

        @Override
        public void onClickCancel() {
            // Runs dismissDialog, which acts only on toastDialog.
            GroupPlacardActivity.this.dismissDialog();
        }

        @Override
        public void onClickSure() {
            // The network check happens after the user confirms; without a connection a short
            // toast says the network connection failed and nothing is sent.
            if (!GlobalUtils.getInternetState(GroupPlacardActivity.this)) {
                ShadowToast.show(ShadowToast.makeText(GroupPlacardActivity.this, "网络连接失败", Toast.LENGTH_SHORT));
                return;
            }
            GroupPlacardActivity.this.showToastDialog(53);
            // Sends placardContent as it is, so an empty string goes out when the user confirmed
            // clearing; the third argument is passed as true.
            QChatKitAgent.asyncModifyGroupNotice(GroupPlacardActivity.this.groupId, GroupPlacardActivity.this.placardContent, true, new QChatCallback() {
                @Override
                public void onError(final int code, final String message) {
                    if (GroupPlacardActivity.this.onDestroy) {
                        return;
                    }
                    // Computed on the callback thread; when true, the activity closes instead of
                    // showing the error toast.
                    final boolean checkErrorInit = GlobalUtils.checkErrorInit(GroupPlacardActivity.this, code);
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked on the main thread because the activity may have been
                            // destroyed or started finishing while the post was queued.
                            if (GroupPlacardActivity.this.onDestroy || GroupPlacardActivity.this.isFinishing()) {
                                return;
                            }
                            GroupPlacardActivity.this.dismissDialog();
                            if (checkErrorInit) {
                                GlobalUtils.finishActivity(GroupPlacardActivity.this);
                                return;
                            }
                            GroupPlacardActivity.this.showPublishPlacardErrorDialog(message);
                        }
                    });
                }

                @Override
                public void onSuccess(final Object obj) {
                    if (GroupPlacardActivity.this.onDestroy) {
                        return;
                    }
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (GroupPlacardActivity.this.onDestroy) {
                                return;
                            }
                            GroupPlacardActivity.this.dismissDialog();
                            if (obj == null) {
                                // A null result counts as a failure and shows the default
                                // publish-failed toast.
                                GroupPlacardActivity.this.showPublishPlacardErrorDialog("");
                                return;
                            }
                            QHGroup qHGroup = (QHGroup) obj;
                            // Adopts the notice text returned by the server as both groupNotice
                            // and placardContent.
                            GroupPlacardActivity.this.groupNotice = qHGroup.getGroupNotice();
                            GroupPlacardActivity groupPlacardActivity = GroupPlacardActivity.this;
                            groupPlacardActivity.placardContent = groupPlacardActivity.groupNotice;
                            GroupPlacardActivity groupPlacardActivity2 = GroupPlacardActivity.this;
                            // Caches the notice and the current time in user preferences;
                            // initTitle later shows that stored time when no modifier time is
                            // available.
                            SPUser.putValue(groupPlacardActivity2, "key_group_placard", groupPlacardActivity2.placardContent);
                            String formatCurrentTime = GlobalUtils.formatCurrentTime();
                            SPUser.putValue(GroupPlacardActivity.this, "key_group_placard_time", formatCurrentTime);
                            Intent intent = new Intent();
                            intent.putExtra("key_intent_return_group_placard_content", GroupPlacardActivity.this.placardContent);
                            // When the result is RESULT_OK, the caller gets the new content plus a
                            // true flag under the return keys.
                            intent.putExtra("key_intent_return_group_placard_content_flag", true);
                            GroupPlacardActivity.this.setResult(RESULT_OK, intent);
                            GroupPlacardActivity.this.dismissDialog();
                            GlobalUtils.finishActivity(GroupPlacardActivity.this);
                        }
                    });
                }
            });
        }
    };

    /**
     * Dismisses and forgets the dialog only while it is showing; a hidden dialog keeps its
     * reference.
     */
    private void dismissDialog() {
        Dialog toastDialog = this.toastDialog;
        if (toastDialog != null && toastDialog.isShowing()) {
            this.toastDialog.dismiss();
            this.toastDialog = null;
        }
    }

    private void initTitle() {
        this.titleMiddleContent.setText("群公告");
        this.titleRightImage.setVisibility(View.GONE);
        // With an existing notice the screen opens read-only: users allowed to edit get an edit
        // icon, and others see the owner-only hint.
        if (this.isHavePlacard) {
            if (this.mCanEditPlacard) {
                this.titleRightImage.setVisibility(View.VISIBLE);
                this.titleRightImage.setImageResource(R.drawable.group_title_edit_selector);
            } else {
                this.llOnlyOwnerModify.setVisibility(View.VISIBLE);
            }
            this.titleRightText.setVisibility(View.GONE);
            this.publishHistoryLin.setVisibility(View.VISIBLE);
            String avatar = null;
            String nickname;
            GroupNoticeModifierInfo groupNoticeModifierInfo = this.mNoticeModifierInfo;
            // After preTransferData this object is non-null, but avatar and nickname can still be
            // null when no user was found.
            if (groupNoticeModifierInfo != null) {
                avatar = groupNoticeModifierInfo.avatar;
                nickname = groupNoticeModifierInfo.nickname;
            } else {
                nickname = null;
            }
            // A positive modTime is taken as seconds and multiplied by 1000 before formatting as
            // yyyy-MM-dd HH:mm in the device zone, so modTime 90 becomes 90000 ms. Otherwise the
            // locally cached publish time is shown, or an empty string if none was saved.
            String value = (groupNoticeModifierInfo == null || groupNoticeModifierInfo.modTime <= 0) ? SPUser.getValue(this, "key_group_placard_time", "") : TimeUtils.formatTimeInZone(groupNoticeModifierInfo.modTime * 1000L, "yyyy-MM-dd HH:mm", TimeZone.getDefault());
            this.publishTime.setText(value);
            this.avatarName.setText(nickname);
            // setListener has already run, so this setText fires the watcher; the button that the
            // watcher enables was hidden just above.
            this.editText.setText(this.placardContent);
            ImageUtils.showAvator(avatar, this.avatarImage);
            // The editor stays locked until switchEditStatus makes it focusable again.
            this.editText.setCursorVisible(false);
            this.editText.setFocusable(false);
            GlobalUtils.hidenSoftKeyboard(this, this.editText);
        } else {
            this.publishHistoryLin.setVisibility(View.GONE);
            this.titleRightImage.setVisibility(View.GONE);
            this.titleRightText.setVisibility(View.VISIBLE);
            this.titleRightText.setText("完成");
            this.titleRightText.setTextColor(getResources().getColor(R.color.FC2));
            // Must stay after setListener in onCreate: setOnClickListener makes a view clickable,
            // so this call is what leaves the finish button disabled for a new notice.
            this.titleRightText.setClickable(false);
        }
        // Size the editor from the longer screen side minus the title area
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // On a 1080 by 2340 screen, longerSide is 2340 in either orientation.
        int longerSide = width > height ? width : height;
        // If dip2px returns 288 for 96 dp, the editor gets 2340 - 288 = 2052 px.
        int editorHeight = longerSide - Tools.dip2px(this, 96.0f);
        this.editText.setMinHeight(editorHeight);
        // The max height is the min plus 2, so the editor keeps a nearly fixed height as text
        // grows.
        this.editText.setMaxHeight(editorHeight + 2);
        this.editText.setGravity(Gravity.TOP | Gravity.LEFT);
        // When the keyboard opens, the window pans instead of resizing, so the fixed-height editor
        // is not squeezed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void initView() {
        this.titleBackLin = (LinearLayout) findViewById(R.id.back_lin);
        this.titleMiddleContent = (TextView) findViewById(R.id.txt_title);
        this.titleRightImage = (ImageView) findViewById(R.id.img_right);
        this.titleRightText = (TextView) findViewById(R.id.txt_right);
        this.publishHistoryLin = (LinearLayout) findViewById(R.id.group_history_lin);
        this.avatarImage = (ImageView) findViewById(R.id.group_placard_image);
        this.avatarName = (TextView) findViewById(R.id.group_placard_name);
        this.publishTime = (TextView) findViewById(R.id.group_placard_time);
        this.editText = (EditText) findViewById(R.id.group_placard_edit);
        this.llOnlyOwnerModify = (LinearLayout) findViewById(R.id.ll_only_group_owner_modify);
    }

    private void preTransferData() {
        this.placardContent = getIntent().getStringExtra("key_intent_group_placard_content");
        // Empty or missing content means there is no notice yet, and the page opens in edit mode.
        if (TextUtils.isEmpty(this.placardContent)) {
            this.isHavePlacard = false;
        } else {
            this.isHavePlacard = true;
        }
        Intent intent = getIntent();
        // Missing ids fall back to 0.
        this.groupId = intent.getLongExtra("chat_id", 0L);
        this.userId = intent.getLongExtra("user_id", 0L);
        this.ownerId = intent.getLongExtra("owner_id", 0L);
        this.mCanEditPlacard = intent.getBooleanExtra(CAN_EDIT_PLACARD, false);
        GroupNoticeModifierInfo groupNoticeModifierInfo = (GroupNoticeModifierInfo) intent.getParcelableExtra("notice_modifier_info");
        this.mNoticeModifierInfo = groupNoticeModifierInfo;
        // Without modifier info from the caller, a fresh object is filled with the owner's avatar
        // and nickname when the agent knows that user. Its modTime keeps its default, so the
        // cached time is shown.
        if (groupNoticeModifierInfo == null) {
            this.mNoticeModifierInfo = new GroupNoticeModifierInfo();
            BizUser bizUser = QChatKitAgent.getBizUser(this.ownerId);
            if (bizUser != null) {
                this.mNoticeModifierInfo.avatar = bizUser.getAvatarUrl();
                this.mNoticeModifierInfo.nickname = bizUser.getNickname();
            }
        }
    }

    private void setListener() {
        this.titleBackLin.setOnClickListener(this);
        // This also makes the button clickable; initTitle runs afterwards and turns clickability
        // off for a new notice.
        this.titleRightText.setOnClickListener(this);
        this.titleRightImage.setOnClickListener(this);
        this.editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // placardContent follows every edit, including the setText in initTitle.
                GroupPlacardActivity.this.placardContent = charSequence.toString();
                // This only enables the finish button. Deleting all the text leaves it enabled, so
                // an emptied notice reaches the clear confirmation.
                if (!TextUtils.isEmpty(GroupPlacardActivity.this.placardContent)) {
                    GroupPlacardActivity.this.titleRightText.setClickable(true);
                    GroupPlacardActivity.this.titleRightText.setTextColor(GroupPlacardActivity.this.getResources().getColor(R.color.FC3));
                }
            }
        });
    }

    /**
     * Shows a toast; an empty or null message falls back to a generic publish-failed text.
     */
    private void showPublishPlacardErrorDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showToast(this, "发布失败");
        } else {
            ToastUtils.showToast(this, message);
        }
    }

    /**
     * Passes an empty message; in this class it is called only with code 53.
     */
    private void showToastDialog(int code) {
        showToastDialog(code, "");
    }

    private void switchEditStatus() {
        this.titleRightText.setVisibility(View.VISIBLE);
        this.titleRightText.setText("完成");
        // Enables finish only when there is text, using the same colors as the watcher and
        // initTitle.
        if (TextUtils.isEmpty(this.placardContent)) {
            this.titleRightText.setClickable(false);
            this.titleRightText.setTextColor(getResources().getColor(R.color.FC2));
        } else {
            this.titleRightText.setClickable(true);
            this.titleRightText.setTextColor(getResources().getColor(R.color.FC3));
        }
        this.titleRightImage.setVisibility(View.GONE);
        // Undoes the lock from initTitle: the editor becomes focusable in touch mode and takes
        // focus, the cursor is shown at the end, and then the keyboard opens.
        this.editText.setFocusable(true);
        this.editText.setFocusableInTouchMode(true);
        this.editText.requestFocus();
        this.editText.setCursorVisible(true);
        EditText editText = this.editText;
        editText.setSelection(editText.getText().length());
        GlobalUtils.showSoftKeyboard(this, this.editText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissDialog();
        GlobalUtils.hidenSoftKeyboard(this, this.editText);
        GlobalUtils.finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // back_lin closes the page, txt_right starts publishing, img_right switches to edit mode,
        // and any other id is ignored.
        if (id != R.id.back_lin) {
            if (id != R.id.txt_right) {
                if (id != R.id.img_right) {
                    return;
                }
                switchEditStatus();
                return;
            }
            String content = this.placardContent;
            // Notices are limited to 1000 characters; 1001 characters show a limit toast and no
            // confirmation dialog appears.
            if (content != null && content.length() > 1000) {
                GlobalUtils.showToast(this, "群公告字数限制1000字以内");
                dismissDialog();
                return;
            }
            this.customDialog = new CustomDialog(this);
            this.customDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.DOUBLE);
            // Non-empty text asks whether to publish and notify all members, while empty text asks
            // to confirm clearing the notice; the sure button is labeled to match.
            this.customDialog.setContent(!TextUtils.isEmpty(this.placardContent) ? "该公告会通知全部成员，是否发布？" : "确认清空群公告");
            this.customDialog.setSureText(!TextUtils.isEmpty(this.placardContent) ? "发布" : "清空");
            this.customDialog.setCancelText("取消");
            this.customDialog.setCancelTextColor(getResources().getColor(R.color.FC13));
            this.customDialog.setSureTextColor(getResources().getColor(R.color.FC13));
            // The actual request starts in dismissListener.onClickSure.
            this.customDialog.setDismissListener(this.dismissListener);
            this.customDialog.show();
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lay_group_placard);
        // Runs before initTitle, which reads the content, flags and modifier info loaded here.
        preTransferData();
        initView();
        setListener();
        // Runs after setListener so that its clickability settings override the ones setListener
        // made.
        initTitle();
    }

    private void showToastDialog(int code, String message) {
        // Code 55 builds a failure dialog with the message or a default publish-failed text, 53 a
        // loading dialog and 56 a success dialog. Any other code re-shows the existing dialog if
        // there is one.
        if (code == 55) {
            this.toastDialog = new ToastDialog(this, 55);
            if (TextUtils.isEmpty(message)) {
                this.toastDialog.setContent("发布失败");
            } else {
                this.toastDialog.setContent(message);
            }
        } else if (code == 53) {
            this.toastDialog = new ToastDialog(this);
            this.toastDialog.setImageView(R.drawable.chat_publish_placard_loading, code);
            this.toastDialog.setContent("发布中");
        } else if (code == 56) {
            this.toastDialog = new ToastDialog(this);
            this.toastDialog.setImageView(R.drawable.chat_publish_success, code);
            this.toastDialog.setContent("清空群公告成功");
        }
        // Shows whichever dialog the branches left in the field, which may be an earlier one.
        ToastDialog toastDialog = this.toastDialog;
        if (toastDialog != null) {
            toastDialog.show();
        }
    }
}
