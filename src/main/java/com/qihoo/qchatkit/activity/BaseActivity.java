package com.qihoo.qchatkit.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the chat kit's group screens: onDestroy tells the IM callbacks, which answer on other
 * threads, that the screen is gone, so they drop their result instead of touching its views.
 */
public class BaseActivity extends FragmentActivity {

    public volatile boolean onDestroy;

    @Override
    protected void onDestroy() {
        onDestroy = true;
        super.onDestroy();
    }
}
