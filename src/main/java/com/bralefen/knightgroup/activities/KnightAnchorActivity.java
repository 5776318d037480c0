/*
 * Puts KnightAnchorFragment in the layout's container and routes both the back key and the
 * fragment's own exit request through this activity. The fragment handles back itself and calls
 * onExitRequested when the screen should close.
 */
package com.bralefen.knightgroup.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bralefen.knightgroup.fragment.anchor.KnightAnchorFragment;
import com.ixvavan.kuaiya.R;

/**
 * The club's favourite anchors (KnightAnchorFragment, with its anchor search), opened from the
 * club's settings; back closes the search first, then the screen.
 */
public class KnightAnchorActivity extends KnightGroupBaseActivity implements KnightAnchorFragment.Listener {

    @Override
    protected int getLayoutId() {
        return R.layout.knightgroup_anchor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.titleView.setText(R.string.knight_group_anchor_title);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_me, KnightAnchorFragment.Companion.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_container_me);
        // While the fragment is shown, back is handed to it and never closes the screen directly.
        // The screen ends only through onExitRequested.
        if (page instanceof KnightAnchorFragment) {
            ((KnightAnchorFragment) page).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onExitRequested() {
        // Called by KnightAnchorFragment through its Listener once it has nothing left to close.
        finish();
    }
}
