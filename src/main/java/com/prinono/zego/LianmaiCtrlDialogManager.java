/*
 * Shows the Lianmai control panel either as a bottom dialog in portrait or as a sidebar popup in
 * landscape, and each holds its own LianmaiCtrlView. showDialog first closes both containers. It
 * then builds the one for the current orientation if its reference is null, refreshes its mode and
 * shows it if it is not already visible. Both containers report dismissal to onDismiss, which
 * clears container references so later calls rebuild them. setCtrlEnabled pushes the audio/video
 * checked state into whichever views have been created.
 */
package com.prinono.zego;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.dialog.LianmaiCtrlSidebar;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;
import com.prinono.zego.linkapp.view.LianmaiCtrlView;

public class LianmaiCtrlDialogManager implements DialogInterface.OnDismissListener {

    /**
     * Portrait container; null until the first portrait showDialog, and null again once onDismiss
     * finds it hidden.
     */
    private Dialog dialog;
    private LianmaiCtrlView dialogView;

    private LianmaiCtrlSidebar sidebar;
    private LianmaiCtrlView sidebarView;

    public void dismissAll() {
        Utils.dismissDialog(dialog);
        Utils.dismissPopupWindow(sidebar);
    }

    /**
     * Updates both views whether or not they are on screen, so a view kept after its container was
     * dropped still gets the state.
     */
    public void setCtrlEnabled(boolean enable) {
        if (sidebarView != null) {
            sidebarView.setAudioVideoChecked(enable);
        }
        if (dialogView != null) {
            dialogView.setAudioVideoChecked(enable);
        }
    }

    public void showDialog(Activity activity, LianmaiCtrlCallback callback, boolean isLandscape, boolean isProom, boolean isEnableState, String strModes) {
        LivingLog.logInfo("LianmaiCtrlDialogManager", "showDialog:isLandscape:" + isLandscape);
        if (!isLandscape) {
            // This closes any open sidebar or dialog. Closing fires onDismiss, which nulls only
            // the references no longer showing, so a dialog shown again below stays held.
            dismissAll();

            // Built only when no dialog is held; the view's isProom flag and callback are fixed
            // here, and later calls reuse them.
            if (dialog == null) {
                HJDialogBuilder builder = HJDialogBuilder.newBuilder(activity);
                builder.setCancelable(true);
                builder.setStyle(R.style.LianmaiCtrlDialog);
                builder.setGravity(Gravity.BOTTOM);
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setHeight(activity.getResources().getDimensionPixelSize(R.dimen.lianmai_ctrl_dialog_height));
                dialog = builder.build();
                dialogView = new LianmaiCtrlView(isProom, strModes);
                dialogView.inflateLayout(activity, R.layout.lianmai_ctrl_dialog);
                dialogView.setCallback(callback);
                dialog.setContentView(dialogView.getRootView());
                dialog.setOnDismissListener(this);
            }
            // The mode is the one value refreshed on every call, so a reused dialog reflects the
            // latest strModes.
            dialogView.setMode(strModes);
            LivingLog.logInfo("LianmaiCtrlDialogManager", "showDialog:isShowing:" + dialog.isShowing());
            // Avoids calling show on a dialog that is already visible.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dismissAll();

            if (sidebar == null) {
                sidebar = new LianmaiCtrlSidebar(activity);
                sidebarView = new LianmaiCtrlView(isProom, strModes);
                sidebarView.inflateLayout(activity, R.layout.lianmai_ctrl_sidebar);
                sidebarView.setCallback(callback);
                sidebar.setContentView(sidebarView.getRootView());
                // PopupWindow's listener takes no argument, so it forwards null; the shared
                // onDismiss checks visibility rather than its argument.
                sidebar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        LianmaiCtrlDialogManager.this.onDismiss(null);
                    }
                });
            }
            if (sidebarView != null) {
                sidebarView.setMode(strModes);
            }

            LivingLog.logInfo("LianmaiCtrlDialogManager", "showDialog:isShowing:" + sidebar.isShowing());
            if (!sidebar.isShowing()) {
                sidebar.showSidebar();
            }
        }
    }

    /**
     * This runs for both the dialog and the sidebar. It drops each reference that is no longer
     * showing, so the next showDialog builds fresh ones. The view fields are kept, so setCtrlEnabled can still reach
     * the last views.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog = null;
        }
        if (this.sidebar != null && !this.sidebar.isShowing()) {
            this.sidebar = null;
        }
    }
}
