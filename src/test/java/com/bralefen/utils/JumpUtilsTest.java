/*
 * Checks the intents JumpUtils builds for web pages. H5Inner carries the URL and its options as
 * extras for ActivityH5Inner, SubscriptH5Inner wraps a builder and adds the dialog flag, and app
 * links go to ActivityH5Dispatch with the link as the intent's data. It also checks the helpers
 * that add query parameters to URLs.
 */
package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JumpUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aWebPageOpensTheWebScreenWithItsOptions() {
        Intent intent = JumpUtils.H5Inner.create("https://h.app.example/rank.html")
                .setTitle("榜单").setShowShare(false).setShowTitle(false).setHeightRatio(0.5f)
                .buildIntent(context);
        assertEquals("com.bralefen.dispatch.ActivityH5Inner", intent.getComponent().getClassName());
        assertEquals("https://h.app.example/rank.html", intent.getStringExtra("URL"));
        assertEquals("榜单", intent.getStringExtra("title"));
        assertFalse(intent.getBooleanExtra("share", true));
        // setShowTitle(false) comes out as hideTopbar true, with the flag inverted.
        assertTrue(intent.getBooleanExtra("hideTopbar", false));
        // A delta of 0 is enough because 0.5 is exact in float.
        assertEquals(0.5f, intent.getFloatExtra("dialog_ratio", 1f), 0f);

        // a popup keeps the page's options and asks for the dialog form
        Intent popup = JumpUtils.SubscriptH5Inner.from(JumpUtils.H5Inner.create("https://h.app.example/shop")
                .setTitle("shop")).buildIntent(context);
        // from keeps the wrapped builder's options, so a title set before wrapping survives.
        assertTrue(popup.getBooleanExtra("support_dialog", false));
        assertEquals("shop", popup.getStringExtra("title"));
    }

    @Test
    public void appLinksGoToTheDispatcherAndParamsAreAddedToTheQuery() {
        Intent intent = JumpUtils.H5Inner.with("app://app.example/goto/live?liveid=9").buildIntent(context);
        assertEquals("com.bralefen.dispatch.ActivityH5Dispatch", intent.getComponent().getClassName());
        assertEquals(Uri.parse("app://app.example/goto/live?liveid=9"), intent.getData());

        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", "42");
        // A null value is skipped, and the remaining params are joined with & after the existing
        // query, in map order.
        params.put("skip", null);
        assertEquals("https://h.app.example/a?x=1&userId=42",
                JumpUtils.H5Inner.appendParams("https://h.app.example/a?x=1", params));
        // Empty and null arguments are left out, so only authorId and liveId are written, in that
        // order.
        assertEquals("https://h.app.example/i?authorId=7&liveId=9",
                JumpUtils.H5Inner.buildUrl("https://h.app.example/i", "7", "9", "", "", "", null, null, ""));
    }
}
