package com.bralefen.base;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. The checks let late callbacks (network answers, timers) see that the
 * fragment is gone before they touch its views.
 */
public class BaseFragment extends Fragment {

    /** True when the fragment has no live activity or is no longer added. */
    public boolean isFragmentInvalid() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || !isAdded();
    }

    public boolean isInvalid() {
        return isFragmentInvalid();
    }

    public boolean isUnavailable() {
        return isFragmentInvalid();
    }

    /** True while the fragment is being removed or is detached from its activity. */
    public boolean dismissedOrDetached() {
        return isRemoving() || isDetached() || !isAdded();
    }

    /** Finds a view in this fragment's view, or null before the view exists. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View root = getView();
        return root == null ? null : (T) root.findViewById(id);
    }
}
