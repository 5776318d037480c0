/*
 * Shows a FieldControlView in MODE_FULL as the whole screen and forwards the activity lifecycle to
 * it.
 */
package com.bralefen.me.fieldcontrol;

import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;

/**
 * 区房管理
 */

public class FieldControlActivity extends BaseFragmentActivity {

    private FieldControlView fieldControlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fieldControlView = new FieldControlView(this, FieldControlView.MODE_FULL);
        // The view's top-bar back button reaches this listener, so pressing it ends the activity.
        fieldControlView.setCloseListener(new FieldControlView.CloseLister() {
            @Override
            public void close() {
                finish();
            }
        });
        // getView2 returns the root that the view inflated in its constructor.
        setContentView(fieldControlView.getView2());
    }

    @Override
    protected void onDestroy() {
        if (fieldControlView != null) {
            // Sets the view's flag so list-failure callbacks that arrive late stop touching views.
            fieldControlView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fieldControlView != null) {
            fieldControlView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fieldControlView != null) {
            // Each resume reloads the list, for example after returning from the search or profile
            // screen.
            fieldControlView.onResume();
        }
    }
}
