/*
 * Shows an anchor's fans group page in a full-width dialog 480 dp tall at the bottom of the
 * screen. The static showDialog closes any fans group sheet already in the activity before showing
 * a new one, passing the anchor uid and first tab as arguments. The dialog's view is an empty
 * FrameLayout whose id is generated per instance and kept across recreation. A
 * PersonalFansGroupFragment is placed in it through the child fragment manager, and refresh swaps
 * in a new instance to reload.
 */
package com.bralefen.fansgroup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;

/**
 * The fans group page of an anchor as a sheet over a live room (the lower part of the screen).
 * One sheet at a time: showing another anchor's replaces it.
 */
public class FansGroupDialogFragment extends DialogFragment {

    /**
     * Tag under which showDialog adds the sheet; dismissDialog and refresh look the sheet up by
     * it.
     */
    public static final String TAG = "FansGroupDialogFragment";
    private static final String ARG_ANCHOR = "anchor_id";
    private static final String ARG_TAB = "tab";
    private static final int SHEET_HEIGHT_DP = 480;

    private String anchorId;
    private int tab;
    private static final String STATE_CONTAINER = "container_id";
    /**
     * Generated once and saved in onSaveInstanceState, so after recreation the restored child
     * fragment finds a container with the same id.
     */
    private int containerId = View.generateViewId();

    public static void showDialog(Activity activity, AuchorBean anchor) {
        if (anchor != null) {
            // Tab 1 opens first by default; a null anchor shows nothing.
            showDialog(activity, anchor.getUid(), 1);
        }
    }

    public static void showDialog(Activity activity, String anchorUid) {
        showDialog(activity, anchorUid, 1);
    }

    /** tab: the page tab opened first. */
    public static void showDialog(Activity activity, String anchorUid, int tab) {
        // Nothing is shown for an activity without support fragments, one that is finishing, or an
        // empty uid.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing() || TextUtils.isEmpty(anchorUid)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // show commits a transaction, which throws once state is saved, so nothing is shown then.
        if (fm.isStateSaved()) {
            return;
        }
        // Existing sheets are dismissed with state loss allowed, keeping one sheet per activity.
        dismissAll((FragmentActivity) activity);
        FansGroupDialogFragment dialog = new FansGroupDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ANCHOR, anchorUid);
        args.putInt(ARG_TAB, tab);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    /** Closes the sheet shown under the usual tag, if any. */
    public static void dismissDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof FansGroupDialogFragment) {
            ((FansGroupDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /** Reloads the sheet shown under the usual tag, if any (the user joined the group elsewhere). */
    public static void refresh(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof FansGroupDialogFragment) {
            ((FansGroupDialogFragment) fragment).refresh();
        }
    }

    /** Closes every fans group sheet of the activity. */
    public static void dismissAll(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FansGroupDialogFragment) {
                ((FansGroupDialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            anchorId = args.getString(ARG_ANCHOR);
            // A missing tab falls back to 1, as in showDialog.
            tab = args.getInt(ARG_TAB, 1);
        }
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt(STATE_CONTAINER, containerId);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER, containerId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(containerId);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the page itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null && !TextUtils.isEmpty(anchorId)) {
            getChildFragmentManager().beginTransaction()
                    .replace(containerId, PersonalFansGroupFragment.newInstance(anchorId, tab, true))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Size and gravity are set here, once the dialog's window exists; otherwise the dialog
        // keeps its default window size.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = DisplayUtils.dpToPx(SHEET_HEIGHT_DP);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    /** Reloads the page (e.g. after the user joined the group elsewhere). */
    public void refresh() {
        // Before the fragment is attached there is no child fragment manager to use, so the call
        // does nothing.
        if (!isAdded()) {
            return;
        }
        // A new instance replaces the old one, so the page loads again with the same anchor and
        // tab.
        getChildFragmentManager().beginTransaction()
                .replace(containerId, PersonalFansGroupFragment.newInstance(anchorId, tab, true))
                .commitAllowingStateLoss();
    }
}
