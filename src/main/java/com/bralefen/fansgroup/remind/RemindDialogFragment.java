package com.bralefen.fansgroup.remind;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A fans group reminder over a live room (e.g. a membership about to run out). The room closes
 * every open one when it goes away.
 */
public class RemindDialogFragment extends DialogFragment {

    public static final String TAG = "RemindDialogFragment";

    /** Dismisses every reminder shown in this fragment manager. */
    public static void dismissAll(FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof RemindDialogFragment) {
                ((RemindDialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }
}
