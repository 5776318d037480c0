/*
 * Fragment form of the message list screen: the same top bar, more dialog, edit mode and
 * notification reminder, with a TrendMessageFragment hosted as a child in container a3n.
 * onCreateView fixes the activity to portrait and pads the layout below the status bar.
 * onViewCreated requests permission and builds the views only on success, so topBar and
 * trendFragment stay null if permission fails. Outside edit mode the back view is invisible; edit
 * mode shows it as a cancel label. HasSelectedMsgChangedBean events drive the delete button's
 * state.
 */
package com.bralefen.main.message.chatlist;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.base.BaseFragment;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.event.HasSelectedMsgChangedBean;
import com.bralefen.contacts.ui.ContactsActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.systemnotify.SystemNotifyManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.DeviceUtils;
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
import org.jetbrains.annotations.NotNull;

public class ChatSessionListFragment extends BaseFragment {
    /**
     * Simple class name, usable as a fragment tag.
     */
    public static final String TAG = ChatSessionListFragment.class.getSimpleName();
    private TopBarView topBar;
    private BottomListOptDialog optDialog;
    private TrendMessageFragment trendFragment;
    /**
     * Last selection state reported by HasSelectedMsgChangedBean; false until the first event.
     */
    private boolean hasSelectedMsg = false;

    /**
     * Starts true and takes the disabled notification state when the reminder is shown, so a later
     * resume with notifications on reports the change once.
     */
    private boolean notifyEnabled = true;


    /**
     * Unlike the activity, the back view is hidden outside edit mode, so it is made visible here
     * before it becomes the cancel label.
     */
    private void enterEditMode() {
        topBar.backView.setVisibility(View.VISIBLE);

        trendFragment.updateSelectedItems();
        trendFragment.setSelectionMode(true);
        topBar.moreView.setVisibility(View.GONE);
        topBar.rightTextView.setVisibility(View.VISIBLE);
        topBar.rightTextView.setText(StringUtilsLite.getString(R.string.da));
        topBar.rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode ends only after a successful delete.
                trendFragment.deleteSelected(new TrendMessageFragment.DeleteSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        exitEditMode();
                    }
                });
            }
        });
        topBar.rightTextView.setTextSize(16);
        // Applies the current selection state at once instead of waiting for the next event.
        updateDeleteButtonColor();
        topBar.rightTextView.setPadding(12, 0, DisplayUtils.dip2px(12), 0);

        // 返回按钮改为取消
        topBar.backView.setText(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.cancel));
        topBar.backView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // 移除返回箭头

        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
    }

    /**
     * The back view goes back to invisible; its arrow and listener are reset, and a tap on it does
     * nothing.
     */
    private void exitEditMode() {
        trendFragment.setSelectionMode(false);
        topBar.moreView.setVisibility(View.VISIBLE);
        topBar.rightTextView.setVisibility(View.GONE);
        topBar.backView.setVisibility(View.INVISIBLE);

        // 恢复返回按钮
        topBar.backView.setText("");
        topBar.backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.axy, 0, 0, 0);
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Runs only from the permission success callback, with the fragment's root view; a new
     * TrendMessageFragment is created on each call and put in place by addTrendFragment.
     */
    private void initViews(View contentView) {

        topBar = (TopBarView) contentView.findViewById(R.id.dzy);
        topBar.titleView.setText(StringUtils.getString(R.string.bey));
        topBar.moreView.setImageResource(R.drawable.beg);
        topBar.moreView.setVisibility(View.VISIBLE);
        topBar.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });

        // The contacts button is made visible here and opens ContactsActivity.
        topBar.contactsView.setVisibility(View.VISIBLE);
        topBar.contactsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ContactsActivity.class);
                startActivity(intent);
            }
        });

        // INVISIBLE keeps the back view's space in the bar, so the layout does not shift when edit
        // mode shows it.
        topBar.backView.setVisibility(View.INVISIBLE);
        topBar.backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.axy, 0, 0, 0);
        topBar.backView.setTextSize(16);
        topBar.backView.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        topBar.backView.setPadding(DisplayUtils.dip2px(12), topBar.backView.getPaddingTop(), topBar.backView.getPaddingRight(), topBar.backView.getPaddingBottom());

        Bundle arguments = new Bundle();
        trendFragment = TrendMessageFragment.newInstance(arguments);

        addTrendFragment();
    }

    /**
     * Factory that returns a new instance carrying the given arguments.
     */
    public static ChatSessionListFragment newInstance(Bundle arguments) {
        ChatSessionListFragment chatSessionListFragment = new ChatSessionListFragment();
        chatSessionListFragment.setArguments(arguments);
        return chatSessionListFragment;
    }

    /**
     * replace removes whatever fragment sits in a3n of the child manager before adding this one,
     * so repeated calls leave one copy; commitAllowingStateLoss lets the commit go through even
     * after state has been saved, at the risk of it being lost on restore.
     */
    private void addTrendFragment() {
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.a3n, trendFragment, TrendMessageFragment.TAG);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * The null checks let a selection event arrive before initViews has run.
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
     * Unlike the activity, no item text is set here; the window goes to the bottom at full screen
     * width.
     */
    private void showMoreDialog() {
        optDialog = new BottomListOptDialog(getContext());
        optDialog.setDialogDismissListener(dismissListener);
        optDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = optDialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getScreenWidth();
        optDialog.getWindow().setAttributes(lp);
        optDialog.show();
    }

    /**
     * The first item marks all read, the second enters edit mode, and cancel does nothing.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the last opened dialog to the new width in pixels.
        MessagePopupManager.setDialogWidth(optDialog, DisplayUtils.dip2px(newConfig.screenWidthDp));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The top padding grows by the status bar height: a 72 px bar on a layout with 0 top
        // padding gives 72.
        int systemBarTintHeight = DeviceUtils.getStatusBarHeight(getContext());
        // Forces the hosting activity to portrait whenever this view is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.u0, container, false);
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + systemBarTintHeight, contentView.getPaddingRight(), contentView.getPaddingBottom());

        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final HasSelectedMsgChangedBean bean) {
        LivingLog.debug("ChatSessionListActivity", "----HasSelectedMsgChangedBean---hasSelectedMsg:" + bean.hasSelectedMsg);
        // Stores the state and recolors the delete button.
        hasSelectedMsg = bean.hasSelectedMsg;

        updateDeleteButtonColor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same reminder logic as the activity: a single toast when notifications come back on
        // after the reminder, and the reminder when they are off and it is due.
        if (NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext())) {
            if (!notifyEnabled && !SystemNotifyManager.shouldShowNotifyTip()) {
                notifyEnabled = true;
                ToastUtils.showToast(AppEnvLite.getContext(), "系统通知已打开");
                EventAgentWrapper.onEvent(getContext(), "push_new_open_", "push_new_open_", "message");
            }
        } else {
            if (SystemNotifyManager.shouldShowNotifyTip()) {
                notifyEnabled = NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext());
                // The posted task does nothing if the fragment detaches before it runs, when
                // getActivity() is null.
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        ViewGroup container = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                        if (container != null) {
                            SystemNotifyManager manager = new SystemNotifyManager(ChatSessionListFragment.this.getActivity(), container);
                            manager.showTip("以免错过互动消息、活动福利", 2);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View setup waits for permission; on failure nothing is built and the top bar stays
        // unwired.
        PermissionManager mPermissionManager = new PermissionManager();
        mPermissionManager.requestPermission(getActivity(),
                new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        initViews(view);
                    }

                    @Override
                    public void onFail() {
                    }
                });
    }
}
