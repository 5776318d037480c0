package com.bralefen.knightgroup.activities;

import android.os.Bundle;

import com.bralefen.knightgroup.fragment.anchor.KnightAnchorFragment;
import com.ixvavan.kuaiya.R;

/** The club's favourite anchors (KnightAnchorFragment), opened from the club's settings. */
public class KnightAnchorActivity extends KnightGroupBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.knightgroup_anchor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.titleView.setText(R.string.knight_group_anchor_title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_me, KnightAnchorFragment.Companion.newInstance())
                    .commit();
        }
    }
}
