package com.bralefen.knightgroup.activities;

import android.os.Bundle;
import android.view.View;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

/**
 * Base of the knight group settings screens: shows the screen's layout (getLayoutId), whose title
 * bar (R.id.knight_title_bar_me) is titleBar; its back button closes the screen unless the screen
 * sets its own listener.
 */
public abstract class KnightGroupBaseActivity extends BaseFragmentActivity {

    protected TopBarView titleBar;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        titleBar = findViewById(R.id.knight_title_bar_me);
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
