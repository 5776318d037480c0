package com.bralefen.upgrade;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs the update check for pages that ask for it and closes when the check or the offer has
 * ended (the download goes on and installs by itself).
 */
public class UpgradeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Upgrade(this).onDone(this::finish).checkUpdate(true);
    }
}
