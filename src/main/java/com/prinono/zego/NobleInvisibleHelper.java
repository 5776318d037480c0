/*
 * Decides whether to ask the user about invisible mode, using a static enabled flag and a stored
 * do-not-show-again preference. showInvisibleDialog reports onCancel at once, shows a dialog whose
 * buttons report onConfirm or onCancel, or reports onSkip when the flag is off. Each path through
 * the dialog saves the checkbox choice back to the preference. The helper is a lazily created
 * singleton that dismissDialog tears down along with the dialog.
 */
package com.prinono.zego;

import android.app.Activity;
import android.content.Context;

import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.im.R;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.utils.StringUtilsLite;

public class NobleInvisibleHelper {

    /**
     * 是否需要隐身
     */
    public static boolean isInvisibleEnabled() {
        return invisibleEnabled;
    }

    /**
     * 设置是否需要隐身
     */
    public static void setInvisibleEnabled(boolean invisibleEnabled) {
        NobleInvisibleHelper.invisibleEnabled = invisibleEnabled;
    }

    /**
     * Static and independent of instance, so it survives dismissDialog clearing the singleton.
     */
    private static boolean invisibleEnabled;
    private static NobleInvisibleHelper instance;
    private CustomDialogWithNotShowAgain dialog;

    public interface InvisibleDialogCallBack {
        void onConfirm();

        void onCancel();

        void onSkip();//跳过弹框
    }

    public interface InvisibleCallBack {
        void run();
    }

    private NobleInvisibleHelper() {
    }

    public static NobleInvisibleHelper getInstance() {
        if (instance == null) {
            synchronized (NobleInvisibleHelper.class) {
                if (instance == null) {
                    instance = new NobleInvisibleHelper();
                }
            }
        }
        return instance;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        // Clearing instance makes the next getInstance build a new helper with no dialog.
        instance = null;
    }

    public void showInvisibleDialog(final Context context, InvisibleDialogCallBack listener) {
        //是否需要弹"是否隐身框"
        if (isInvisibleEnabled()) {
            //是否勾选了"不再提醒"
            if (PreferenceManagerIM.isNobleInvisibleNotShowAgain()) {
                // A stored do-not-show-again choice is treated as declining: onCancel runs
                // immediately, without the finishing-activity check used on the other paths.
                if (listener != null) {
                    listener.onCancel();
                }
                return;
            } else {
                dialog = new CustomDialogWithNotShowAgain(context);
                dialog.setContent(StringUtilsLite.getString(R.string.noble_invisible_dialog_content));
                dialog.show();

                // The listener is attached after show(). The dismiss path only saves the checkbox
                // state and calls no callback, while the buttons both notify and save.
                dialog.setDismissListener(new CustomDialogWithNotShowAgain.DismissListener() {
                    @Override
                    public void trigger(Object anObject) {

                    }

                    @Override
                    public void onDismiss(boolean noShowAgain) {
                        // Once the activity is finishing, nothing is notified and the preference
                        // is left unchanged.
                        if (isActivityFinishing(context)) {
                            return;
                        }
                        PreferenceManagerIM.setNobleInvisibleNotShowAgain(noShowAgain);
                    }

                    @Override
                    public void onClickCancel(boolean noShowAgain) {
                        if (isActivityFinishing(context)) {
                            return;
                        }
                        if (listener != null) {
                            listener.onCancel();
                        }
                        PreferenceManagerIM.setNobleInvisibleNotShowAgain(noShowAgain);
                    }

                    @Override
                    public void onClickConfirm(boolean noShowAgain) {
                        if (isActivityFinishing(context)) {
                            return;
                        }
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        PreferenceManagerIM.setNobleInvisibleNotShowAgain(noShowAgain);
                    }
                });
            }

        } else { //不需要弹隐身框
            if (isActivityFinishing(context)) {
                return;
            }
            if (listener != null) {
                listener.onSkip();
            }
        }
    }

    // activity是否finished
    public boolean isActivityFinishing(Context context) {
        // Null or non-Activity contexts count as not finishing, so callbacks still run for them.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return false;
    }
}
