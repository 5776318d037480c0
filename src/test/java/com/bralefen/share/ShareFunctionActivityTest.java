/*
 * Starts ShareFunctionActivity with a QQ-channel ShareInfo and lets it call the SDK. The test then
 * polls the main looper until the installed share listener records an error code. It checks that
 * this code is the SDK's not-installed constant and that the activity is finishing. Because the
 * listener is static, the tear-down clears it after each test.
 */
package com.bralefen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The share screen (route /activity/share_function): a link for QQ goes to the QQ SDK, which is not
 * there to deliver it; the error reaches the app's share listener and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFunctionActivityTest {

    /**
     * Filled by onError; the polling loop below stops as soon as it holds any code.
     */
    private final StringBuilder shareError = new StringBuilder();

    @After
    public void tearDown() {
        // The listener lives in static state, so it is reset to keep it from reaching later tests.
        ShareListenerAgent.setListener(null);
    }

    @Test
    public void handsTheLinkToQqAndCloses() throws InterruptedException {
        ShareListenerAgent.setListener(new ShareListener() {
            @Override
            public void onSuccess(Object result, ShareManager.ShareChannel channel) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String code, String message) {
                shareError.append(code);
            }
        });
        ShareInfo info = new ShareInfo();
        info.channel = ShareManager.ShareChannel.QQ;
        info.url = "https://example.invalid/l/index?relateid=1001";
        info.title = "Evening live";
        info.desc = "Come and watch";
        // The whole ShareInfo travels as an intent extra under "share_info_extra", the key the
        // activity is started with.
        Intent intent = new Intent().putExtra("share_info_extra", info);
        // Only built here, not yet created, so the referrer field can be set before onCreate runs;
        // setup() afterwards drives create, start and resume.
        ActivityController<ShareFunctionActivity> controller = Robolectric.buildActivity(ShareFunctionActivity.class, intent);
        // started by the app itself, as the screen requires of its callers
        ReflectionHelpers.setField(Activity.class, controller.get(), "mReferrer",
                controller.get().getApplicationContext().getPackageName());
        ShareFunctionActivity activity = controller.setup().get();
        // Polls for up to 10000 ms, idling the main looper and sleeping 10 ms each round, because
        // the error arrives after setup returns rather than inside it.
        long end = System.currentTimeMillis() + 10000;
        while (shareError.length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The listener appends each code, so equality with the one constant, turned to text, shows
        // exactly one error call carrying that code.
        assertEquals(String.valueOf(com.tencent.tauth.Tencent.ERROR_QQ_NOT_INSTALLED), shareError.toString());
        assertTrue(activity.isFinishing());
    }
}
