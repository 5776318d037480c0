package com.bralefen.main.exploretag.hotnewfeeds;

import android.os.Bundle;

import com.bralefen.main.exploretag.ExploreTagFragment;

/** The "hot new feeds" category page: the category's lives in two columns. */
public class ExploreHotnewfeedsFragment extends ExploreTagFragment {

    public static ExploreHotnewfeedsFragment newInstance(Bundle bundle, int index) {
        ExploreHotnewfeedsFragment fragment = new ExploreHotnewfeedsFragment();
        fragment.setArguments(withIndex(bundle, index, ""));
        return fragment;
    }
}
