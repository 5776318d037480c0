/*
 * Keeps at most one LotterySettingDialog per manager and forwards the host's calls to it. open
 * creates the dialog on first use with the given live id, closes it if it is already showing, and
 * otherwise lets it load and show. The other methods return false or do nothing while no dialog
 * exists. After releaseActivity, open does nothing.
 */
package com.bralefen.focuslottery;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class LotterySettingManager {
    private FragmentActivity activity;

    /**
     * Read from string resources once, when the class is first loaded.
     */
    public static final String title = StringUtils.getString(R.string.b5j);
    /** The same tip, by the name the link and PK checks read. */
    public static final String lotteryRunningTip = title;
    private LotterySettingDialog dialog;

    public LotterySettingManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Counts as gone after releaseActivity or while the activity is finishing.
     */
    private boolean isActivityGone() {
        if (null == activity) {return true;}
        return activity.isFinishing();
    }

    public void releaseActivity() {
        this.activity = null;
    }

    /**
     * Acts only while the dialog is showing; then it also closes the child dialogs and posts the
     * close event.
     */
    public void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog.dismissAllDialogs();
        }
    }

    public boolean isFinished() {
        if (null != dialog) {
            return dialog.isFinished();
        }
        return false;
    }

    public boolean isDrawn() {
        if (null != dialog) {
            return dialog.isDrawn();
        }
        return false;
    }

    public void showReady() {
        if (null != dialog) {
            dialog.showReady();
        }
    }

    public void markFinished() {
        if (null != dialog) {
            dialog.markFinished();
        }
    }

    public void show(String text) {
        // The shown dialog's canShow always returns true, so any existing dialog is shown whatever
        // text is passed.
        if (null != dialog && dialog.canShow(text)) {
            dialog.show();
        }
    }

    public void open(String liveId) {
        if (isActivityGone()) {return;}

        // liveId is used only here, so later calls with another id reuse the dialog built with the
        // first one.
        if (null == dialog) {
            dialog = new LotterySettingDialog(activity, liveId);
        }
        // A second open while the dialog is visible closes it instead of reloading.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }
        dialog.open();
    }

}
