package com.bralefen.fansgroup.mygroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.fansgroup.PersonalFansGroupFragment;

/**
 * The fans group page of an anchor as a screen. marker tells who opens it: 0 the anchor
 * themself, 1 a viewer from a link, 2 a viewer from the anchor's profile; a viewer keeps the join
 * bar even when their membership has run out. tab is the page tab opened first.
 */
public class PersonalFansGroupActivity extends BaseFragmentActivity implements PersonalFansGroupFragment.EnvAware {

    public static final String EXTRA_ANCHOR_ID = "anchor_id";
    public static final String EXTRA_MARKER = "marker";
    public static final String EXTRA_TAB = "tab";

    private static final String STATE_CONTAINER_ID = "container_id";

    private int mContainerId = View.NO_ID;

    public static void start(String anchorId, Activity activity, int marker, int tab) {
        if (activity == null || TextUtils.isEmpty(anchorId)) {
            return;
        }
        Intent intent = new Intent(activity, PersonalFansGroupActivity.class);
        intent.putExtra(EXTRA_ANCHOR_ID, anchorId);
        intent.putExtra(EXTRA_MARKER, marker);
        intent.putExtra(EXTRA_TAB, tab);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String anchorId = getIntent().getStringExtra(EXTRA_ANCHOR_ID);
        if (TextUtils.isEmpty(anchorId)) {
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        int containerId = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID) : View.NO_ID;
        if (containerId == View.NO_ID) {
            containerId = View.generateViewId();
        }
        mContainerId = containerId;
        container.setId(containerId);
        setContentView(container);
        if (savedInstanceState == null) {
            int marker = getIntent().getIntExtra(EXTRA_MARKER, 0);
            int tab = getIntent().getIntExtra(EXTRA_TAB, 1);
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), PersonalFansGroupFragment.newInstance(anchorId, tab, marker != 0))
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, mContainerId);
    }
}
