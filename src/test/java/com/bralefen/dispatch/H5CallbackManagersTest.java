/*
 * Checks that HappyPKStatusChangeManager and H5ChatPushCallbackManager deliver events to a
 * CommonWebView by evaluating script that calls a page function registered by name. called parses
 * the last evaluated script as name(json), so each assertion reads the JSON argument the manager
 * built. Both managers are singletons that keep the page and the registration, so the After method
 * clears them.
 */
package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.bralefen.webview.CommonWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A live room's H5 plugin page hears of happy-PK changes and of the chat types it asked for, in the script the app runs on it. */
@RunWith(RobolectricTestRunner.class)
public class H5CallbackManagersTest {

    @After
    public void forgetPage() {
        HappyPKStatusChangeManager.getInstance().clear();
        H5ChatPushCallbackManager.getInstance().clear();
    }

    /** The page function called by the last script run on the page, and its argument. */
    private static JSONObject called(CommonWebView page, String function) throws Exception {
        // Only the last script is inspected; a later call hides an earlier one.
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // For "onPkStatus" the script must start with "onPkStatus("; the JSON is taken from after
        // that prefix up to, but not including, the final character.
        assertEquals(function + "(", script.substring(0, function.length() + 1));
        return new JSONObject(script.substring(function.length() + 1, script.length() - 1));
    }

    @Test
    public void pkStatusReachesTheRegisteredCallback() throws Exception {
        CommonWebView page = new CommonWebView(RuntimeEnvironment.getApplication());
        HappyPKStatusChangeManager manager = HappyPKStatusChangeManager.getInstance();
        manager.setWebView(page);
        // Before any register call, a notification runs no script on the page.
        manager.notifyPkStart();
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        // After registering, the payload reports isLandscape true.
        manager.register("onPkStatus", true, false);
        manager.notifyPkStart();
        JSONObject start = called(page, "onPkStatus");
        // A successful call carries errno 0, with the status nested under data.
        assertEquals(0, start.getInt("errno"));
        assertEquals("start", start.getJSONObject("data").getString("status"));
        assertEquals(true, start.getJSONObject("data").getBoolean("isLandscape"));
        manager.notifyPkEnd();
        assertEquals("end", called(page, "onPkStatus").getJSONObject("data").getString("status"));
    }

    @Test
    public void chatPushesOnlyTheTypesThePageAskedFor() throws Exception {
        CommonWebView page = new CommonWebView(RuntimeEnvironment.getApplication());
        H5ChatPushCallbackManager manager = H5ChatPushCallbackManager.getInstance();
        manager.setWebView(page);
        // The page asks only for chat type 9.
        manager.register("onChat", new JSONObject().put("types", new JSONArray().put(9)));

        // Type 7 is not in the requested list, so no script runs.
        manager.onChatPush(7, new JSONObject().put("text", "hi"));
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        manager.onChatPush(9, new JSONObject().put("text", "gift"));
        JSONObject data = called(page, "onChat").getJSONObject("data");
        // The payload wraps the chat type and the original message object under data.
        assertEquals(9, data.getInt("type"));
        assertEquals("gift", data.getJSONObject("message").getString("text"));
    }
}
