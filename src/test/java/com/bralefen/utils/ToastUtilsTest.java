/*
 * Checks ToastUtils through Robolectric's ShadowToast. Text and string resources are shown, the
 * boolean argument centres the toast, and empty text shows nothing. A call made from a worker
 * thread is shown once the main looper idles.
 */
package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTextAndStringResourcesCenteredWhenAsked() {
        ToastUtils.showToast(context, "主播暂不支持连麦申请", true);
        assertEquals("主播暂不支持连麦申请", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        // A string resource from another module's R class is resolved to its text.
        ToastUtils.showToastRes(context, com.qihoo.qchat.R.string.china);
        assertEquals("中国", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextShowsNothingAndAWorkerThreadCallIsShownOnTheMainThread() throws Exception {
        ToastUtils.showToast(context, "");
        // getLatestToast is null, so no toast was made at all, not even an empty one.
        assertNull(ShadowToast.getLatestToast());

        Thread worker = new Thread(() -> ToastUtils.showToast(context, "缓存已清理"));
        worker.start();
        // join makes sure the worker's call has returned before the looper idles; the toast
        // appears only once the main looper runs.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
    }
}
