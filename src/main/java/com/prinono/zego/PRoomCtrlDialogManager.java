/*
 * Shows the PRoom control panel as a bottom dialog in portrait or as a LianmaiCtrlSidebar popup in
 * landscape. showDialog closes both containers and builds the one for the current orientation when
 * its reference is null. In portrait it then applies the feature and subtitle flags and resizes
 * the window to fit the view's row count before showing. onDismiss is shared by both containers
 * and clears the references so later calls rebuild them; which ones it clears depends on whether a
 * DialogInterface was passed.
 */
package com.prinono.zego;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.prinono.zego.dialog.LianmaiCtrlSidebar;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;
import com.prinono.zego.linkapp.view.LianmaiCtrlView;
import com.prinono.zego.linkapp.view.PRoomCtrlView;
import com.qihoo.qchatkit.R;

public class PRoomCtrlDialogManager implements DialogInterface.OnDismissListener {

    private Dialog dialog;
    private PRoomCtrlView roomView;

    private LianmaiCtrlSidebar sidebar;
    private LianmaiCtrlView sidebarView;

    public void dismissAll() {
        Utils.dismissDialog(dialog);
        Utils.dismissPopupWindow(sidebar);
    }

    public void showDialog(Activity activity, LianmaiCtrlCallback callback, boolean mIsOnLand, boolean isProom, boolean isVoicePopularityEnabled, boolean isShowSubtitle, String strModes) {
        LivingLog.logInfo("LianmaiCtrlDialogManager", "showDialog:isLandscape:" + mIsOnLand);
        if (!mIsOnLand) {
            dismissAll();

            // Built only when no dialog is held; the style, layout, isProom, strModes and callback
            // are fixed here, while the flags below are applied on every call.
            if (dialog == null) {
                HJDialogBuilder builder = HJDialogBuilder.newBuilder(activity);
                builder.setCancelable(true);
                builder.setStyle(R.style.UserMiniDialog);
                builder.setGravity(Gravity.BOTTOM);
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog = builder.build();
                roomView = new PRoomCtrlView(isProom, strModes);
                roomView.inflateLayout(activity, com.ixvavan.kuaiya.R.layout.proom_ctrl_dialog);
                roomView.setCallback(callback);
                dialog.setContentView(roomView.getRootView());
                dialog.setOnDismissListener(this);
            }

            if (roomView != null) {
                roomView.setFeaturesEnabled(isVoicePopularityEnabled);
            }

            if(roomView != null){
                roomView.setLargeSubtitleShown(isShowSubtitle);
            }

            Window window = dialog.getWindow();
            if (window != null && window.getAttributes() != null && roomView != null) {
                WindowManager.LayoutParams para = window.getAttributes();
                //解决真实内容高度
                int realHeight = roomView.getRowCount();
                // Height is the base dialog height plus one row height for each row beyond the
                // first; with 3 rows that is base + 2 × row height, and with 1 row it is just the
                // base.
                para.height = DisplayUtils.getDimensionPixelSize(activity, com.ixvavan.kuaiya.R.dimen.lianmai_ctrl_dialog_height) + (realHeight - 1) * DisplayUtils.getDimensionPixelSize(activity, com.ixvavan.kuaiya.R.dimen.proom_ctrl_row_height);
                window.setAttributes(para);
                // setLayout keeps the height set just above.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, para.height);
            }

            LivingLog.logInfo("LianmaiCtrlDialogManager", "showDialog:isShowing:" + dialog.isShowing());
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dismissAll();

            // The sidebar holds a LianmaiCtrlView, not a PRoomCtrlView, so only its mode is
            // refreshed; the feature and subtitle flags apply to the portrait dialog alone.
            if (sidebar == null) {
                sidebar = new LianmaiCtrlSidebar(activity);
                sidebarView = new LianmaiCtrlView(isProom, strModes);
                sidebarView.inflateLayout(activity, com.ixvavan.kuaiya.R.layout.proom_ctrl_sidebar);
                sidebarView.setCallback(callback);
                sidebar.setContentView(sidebarView.getRootView());
                // Forwards null so onDismiss can tell a sidebar dismissal from a dialog one.
                sidebar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        PRoomCtrlDialogManager.this.onDismiss(null);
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog and roomView are cleared on every dismissal, and the sidebar only when the
        // call came from its listener with null. The sidebar's LianmaiCtrlView is kept.
        this.dialog = null;
        if (dialog == null) {
            this.sidebar = null;
        }
        this.roomView = null;
    }
}
