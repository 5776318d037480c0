/*
 * Shows the message list screen: a top bar over a TrendMessageFragment in container a3n, plus a
 * one-time exposure tip and a system-notification reminder. onCreate leaves at once in child mode;
 * otherwise it sets the layout and waits for the permission callback to run initViews, so the view
 * and fragment fields are set only after that callback. The more dialog leads into edit mode,
 * where the top bar's right text becomes a delete button whose enabled state follows
 * HasSelectedMsgChangedBean events, and exiting restores the back arrow. The exposure tip is shown
 * at once or deferred to onResume through the resumed and pendingRefresh flags.
 */
package com.bralefen.main.message.chatlist;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.ReachExposedContactMsgNum;
import com.bralefen.bean.event.HasSelectedMsgChangedBean;
import com.bralefen.contacts.ui.ContactsActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.IMUtils;
import com.bralefen.main.systemnotify.SystemNotifyManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchatkit.dialog.BottomListOptDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatSessionListActivity extends BaseFragmentActivity {

    /**
     * Either the fragment restored under TrendMessageFragment.TAG or a new one; mark-all-read,
     * edit mode and deletion all go through it, and it stays null until initViews runs.
     */
    private TrendMessageFragment trendFragment;

    private TopBarView topBar;
    /**
     * The most recent dialog built by showMoreDialog, kept so onConfigurationChanged can resize
     * it; each tap on the more button replaces it with a new dialog.
     */
    private BottomListOptDialog optDialog;
    /**
     * Mirrors the last HasSelectedMsgChangedBean and decides whether the delete button is enabled
     * and red or disabled and gray.
     */
    private boolean hasSelectedMsg;

    private TextView tipTitle;
    private TextView tipContent;

    /**
     * True between onResume and onPause; the exposure event uses it to choose between showing the
     * tip now and deferring it.
     */
    private boolean resumed;
    /**
     * Set when an exposure event arrives while paused; onResume consumes it once and clears it.
     */
    private boolean pendingRefresh;

    /**
     * Starts true and takes the current, disabled notification state when the reminder is shown,
     * so a later resume with notifications on reports the change once and sets it back to true.
     */
    private boolean notifyEnabled = true;

    /**
     * True only when bit 0 of flags is set: flags 3 gives 3 & 1 = 1 and true, flags 2 gives 0 and
     * false.
     */
    @Override
    public boolean isSceneAllowed(int flags) {
        return (flags & 1) == 1;
    }

    /**
     * Wires the top bar, the trend fragment and the tip; it runs from the permission callback
     * rather than directly from onCreate, so nothing set here can be relied on before that
     * callback fires.
     */
    private void initViews() {

        topBar = (TopBarView) findViewById(R.id.dzy);
        topBar.titleView.setText(StringUtils.getString(R.string.bey));
        topBar.moreView.setImageResource(R.drawable.beg);
        topBar.moreView.setVisibility(View.VISIBLE);
        topBar.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
        // The contacts button opens ContactsActivity on top of this screen.
        topBar.contactsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatSessionListActivity.this, ContactsActivity.class);
                startActivity(intent);
            }
        });
        // The back view starts as an arrow icon with no text; exitEditMode restores this same
        // drawable after edit mode has replaced it with a cancel label.
        topBar.backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.axy, 0, 0, 0);
        topBar.backView.setTextSize(16);
        topBar.backView.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        // Only the left padding changes, to 12 dp in pixels; the other three sides keep their
        // current values.
        topBar.backView.setPadding(DisplayUtils.dip2px(12), topBar.backView.getPaddingTop(), topBar.backView.getPaddingRight(), topBar.backView.getPaddingBottom());

        Fragment existing = getSupportFragmentManager().findFragmentByTag(TrendMessageFragment.TAG);
        if (existing instanceof TrendMessageFragment) {
            trendFragment = (TrendMessageFragment) existing;
        } else {
            Bundle arguments = new Bundle();
            trendFragment = TrendMessageFragment.newInstance(arguments);

            // The transaction adds the trend fragment into container a3n and commits; a fragment
            // already restored under the same tag is reused instead of adding a second copy.
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.a3n, trendFragment, TrendMessageFragment.TAG);
            beginTransaction.commitAllowingStateLoss();
        }

        tipView = findViewById(R.id.c1e);
        tipTitle = findViewById(com.qihoo.qchatkit.R.id.tv_tip_content);
        tipContent = findViewById(R.id.egz);
        if (tipView != null) {
            // Tapping the tip hides it before its three-second timer would.
            tipView.setOnClickListener(view -> onTipClick(view));
        }

        showTipIfNeeded();
    }

    /**
     * Acts only on a visible tip, so when both a tap and the timer call it, the second call has no
     * effect.
     */
    private void hideTipView() {
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }
    }

    private void onTipClick(View view) {
        hideTipView();
    }

    private View tipView = null;

    /**
     * Enabled state and color both follow hasSelectedMsg; the null checks let it run from a
     * selection event that arrives before initViews has built the top bar.
     */
    private void updateDeleteButtonColor() {
        if (topBar != null && topBar.rightTextView != null) {
            topBar.rightTextView.setEnabled(hasSelectedMsg);
            if (hasSelectedMsg) {
                topBar.rightTextView.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_red_ff3b80));
            } else {
                topBar.rightTextView.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_999999));
            }
        }
    }

    /**
     * A new dialog is built on every call; its window is anchored to the bottom and stretched to
     * the full screen width before it is shown.
     */
    private void showMoreDialog() {
        optDialog = new BottomListOptDialog(this);
        String item2;
        if (PreferenceManagerIM.isExposureOpen()) {
            item2 = StringUtils.getString(com.qihoo.qchatkit.R.string.item_close_exposure);
        } else {
            item2 = StringUtils.getString(com.qihoo.qchatkit.R.string.item_open_exposure);
        }
        optDialog.setItemContent(StringUtils.getString(com.qihoo.qchatkit.R.string.item_ignore_all_message), StringUtils.getString(com.qihoo.qchatkit.R.string.item_delete_all_message));
        optDialog.setDialogDismissListener(dismissListener);
        optDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = optDialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getScreenWidth();
        optDialog.getWindow().setAttributes(lp);
        optDialog.show();
    }

    /**
     * The first item marks all messages read through the trend fragment, the second enters edit
     * mode, and cancel does nothing.
     */
    private BottomListOptDialog.DialogDismissListener dismissListener = new BottomListOptDialog.DialogDismissListener() {
        @Override
        public void onClickItem1() {
            trendFragment.markAllRead();
        }

        @Override
        public void onClickItem2() {
            enterEditMode();
        }

        @Override
        public void onClickCancel() {
        }
    };

    /**
     * Three gates in order: the exposed-contact count must reach the threshold, the tip must not
     * be flagged as shown, and the tip view must exist. With a threshold of 5, a count of 4
     * returns at once and a count of 5 goes on. The shown flag is stored before display, so a
     * later call stops at the second gate.
     */
    private void showTipIfNeeded() {
        if (PreferenceManagerIM.getExposedContactMsgNum() < IMUtils.exposureConfig.getTipThreshold()) return;
        if (PreferenceManagerIM.isExposureTipShown()) return;
        if (tipView != null) {
            PreferenceManagerIM.setExposureTipShown();
            // Which title and text pair is used depends on whether exposure is currently open.
            if (PreferenceManagerIM.isExposureOpen()) {
                tipTitle.setText(StringUtilsLite.getString(R.string.ckb));
                tipContent.setText(StringUtilsLite.getString(R.string.ckc));
            } else {
                tipTitle.setText(StringUtilsLite.getString(R.string.yn));
                tipContent.setText(StringUtilsLite.getString(R.string.yo));
            }

            tipView.setVisibility(View.VISIBLE);
            // Hides the tip automatically after 3000 ms.
            tipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideTipView();
                }
            }, 3000);

        }
    }

    /**
     * Selections are refreshed before selection mode is switched on; the top bar then swaps the
     * more button for a delete button and turns the back arrow into a cancel label.
     */
    private void enterEditMode() {
        // 刷新选中状态
        trendFragment.updateSelectedItems();

        // 启用编辑模式
        trendFragment.setSelectionMode(true);

        // 更新UI
        topBar.moreView.setVisibility(View.GONE);
        topBar.rightTextView.setVisibility(View.VISIBLE);
        topBar.rightTextView.setText(StringUtilsLite.getString(R.string.da));
        topBar.rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode ends only when the fragment reports a successful delete; otherwise the
                // screen stays in edit mode.
                trendFragment.deleteSelected(new TrendMessageFragment.DeleteSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        exitEditMode();
                    }
                });
            }
        });
        topBar.rightTextView.setTextSize(16);
        // Applies the current hasSelectedMsg right away instead of waiting for the next selection
        // event.
        updateDeleteButtonColor();
        topBar.rightTextView.setPadding(12, 0, DisplayUtils.dip2px(12), 0);

        // 返回按钮改为取消
        topBar.backView.setText(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.cancel));
        topBar.backView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // 移除返回箭头

        // While editing, back cancels edit mode instead of closing the screen.
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
    }

    /**
     * Undoes enterEditMode: selection mode off, more button shown, delete button hidden, and back
     * once more finishes the activity.
     */
    private void exitEditMode() {
        trendFragment.setSelectionMode(false);
        topBar.moreView.setVisibility(View.VISIBLE);
        topBar.rightTextView.setVisibility(View.GONE);

        // 恢复返回按钮
        topBar.backView.setText("");
        topBar.backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.axy, 0, 0, 0);
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the last opened dialog to the new screen width, converting screenWidthDp to
        // pixels.
        MessagePopupManager.setDialogWidth(optDialog, DisplayUtils.dip2px(newConfig.screenWidthDp));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In child mode the toast and finish are posted to run after onCreate returns, and the
        // early return skips the layout and the permission request.
        if (PreferenceManagerLite.isChildMode()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(getApplicationContext(), com.qihoo.qchatkit.R.string.childmode_unsupport_this_tip);
                    finish();
                }
            });
            return;
        }
        setContentView(R.layout.b2);
        PermissionManager mPermissionManager = new PermissionManager();
        // All view setup waits for the result of this request.
        mPermissionManager.requestPermission(this,
                new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        initViews();
                    }

                    @Override
                    public void onFail() {
                        // On failure the screen closes if privacy is restricted; otherwise the
                        // base application is initialized and setup goes on exactly as on success.
                        if (PrivacyConfig.instance.isRestricted()) {
                            finish();
                        } else {
                            BaseApplication.getInstance().initBaseApplication();
                            onSuccess();
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final HasSelectedMsgChangedBean bean) {
        LivingLog.debug("ChatSessionListActivity", "----HasSelectedMsgChangedBean---hasSelectedMsg:" + bean.hasSelectedMsg);
        // Stores the flag and recolors the delete button at once, whether or not edit mode is on.
        hasSelectedMsg = bean.hasSelectedMsg;

        updateDeleteButtonColor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Shows a tip that was deferred while paused, then clears the flag so this runs once per
        // deferral.
        if (pendingRefresh) {
            showTipIfNeeded();
            pendingRefresh = false;
        }

        // Notifications on: if they were recorded as off and the reminder is no longer due, a
        // toast and an event report the change once. Notifications off: if the reminder is due,
        // the state is recorded and the reminder is shown over the content view.
        if (NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext())) {
            if (!notifyEnabled && !SystemNotifyManager.shouldShowNotifyTip()) {
                notifyEnabled = true;
                ToastUtils.showToast(AppEnvLite.getContext(), "系统通知已打开");
                EventAgentWrapper.onEvent(this, "push_new_open_", "push_new_open_", "message");
            }
        } else {
            if (SystemNotifyManager.shouldShowNotifyTip()) {
                notifyEnabled = NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reminder attaches to android.R.id.content; nothing is shown if that
                        // container is missing.
                        ViewGroup container = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                        if (container != null) {
                            SystemNotifyManager manager = new SystemNotifyManager(ChatSessionListActivity.this, container);
                            manager.showTip("以免错过互动消息、活动福利", 2);
                        }
                    }
                });
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ReachExposedContactMsgNum bean) {
        // Shows the tip now while resumed; otherwise marks it for onResume.
        if (resumed) {
            showTipIfNeeded();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
