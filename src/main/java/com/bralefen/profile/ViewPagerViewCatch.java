package com.bralefen.profile;

import androidx.fragment.app.Fragment;

/**
 * A host of paged profile fragments that tells which page is showing, so a page can tell
 * whether it is the visible one.
 */
public interface ViewPagerViewCatch {

    Fragment getCurrentFragment();
}
