package com.bralefen.main.nearby;

import com.bralefen.base.BaseFragment;
import com.bralefen.main.nearby.container.NearbyContainerFragment;

public abstract class BaseNearbyFragment extends BaseFragment {
    /**
     * Shared across all instances through a static field, not per fragment.
     */
    public static boolean showing = false;
    /**
     * Always returns the container fragment from NearbyContainerFragment.
     */
    public static BaseNearbyFragment createContainer() {
        return NearbyContainerFragment.newInstance();
    }

    public abstract void onVisibilityChanged(boolean visible);

    /** The host asks the page to reload (e.g. its tab tapped again); pages that can reload override it. */
    public void refresh(boolean force) {
    }
}
