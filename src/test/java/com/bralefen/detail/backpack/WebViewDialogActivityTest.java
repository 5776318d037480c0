package com.bralefen.detail.backpack;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bralefen.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The round web dialog of the backpack opened without a page closes at once (its page, opened from
 * the room's backpack through JumpUtils.H5RoundDialog, is in WatchesListActivityTest; the result and
 * verification screens are opened through the room's backpack in RoomBackpackTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WebViewDialogActivityTest {

    @Test
    public void aMissingPageClosesAtOnce() {
        WebViewDialogActivity empty = Robolectric.buildActivity(WebViewDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewDialogActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
