package com.bralefen.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. The checks let late callbacks (network answers, timers) see that the
 * fragment is gone before they touch its views.
 */
public class BaseFragment extends Fragment {

    /** The context the fragment is attached to; null once detached. */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /** The title shown for the fragment, e.g. on a pager tab; none by default. */
    public String getTitle() {
        return "";
    }

    /** The title on the fragment's pager tab; getTitle unless a page names its own. */
    public String getTabTitle() {
        return getTitle();
    }

    /** True when the activity is gone or finishing. */
    public boolean isActivityFinished() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    /** True while this fragment is the page its pager shows (added, not hidden, visible hint set). */
    public boolean isPageSelected() {
        return isAdded() && !isHidden() && getUserVisibleHint();
    }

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
