package com.bralefen.main.exploretag;

import com.bralefen.base.BaseFragment;
import com.bralefen.main.TabFragListener;

/**
 * Base for explore tabs; loaded stays true from the first time the tab is selected until the
 * fragment is destroyed.
 */
public abstract class BaseExploreFragment extends BaseFragment implements TabFragListener {

    protected boolean loaded = false;
    @Override
    public void onTabSelected() {
        loaded = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.loaded = false;
    }

    public boolean isLoaded(){
        return this.loaded;
    }

    /** Scrolls the page to its top and reloads it; pages without a list ignore it. */
    public void scrollToTopAndRefresh(boolean isShowIndicator) {
    }

    /** Explore tabs reload through loadData; a home-tab refresh leaves them as they are. */
    @Override
    public void refresh() {
    }

    /** The page was shown or hidden inside its container. */
    public void onVisibilityChanged(boolean visible) {
    }
}
