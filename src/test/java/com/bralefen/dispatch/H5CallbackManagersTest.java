package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralefen.webview.CommonWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A live room's H5 plugin page hears of happy-PK changes and of the chat types it asked for. */
@RunWith(RobolectricTestRunner.class)
public class H5CallbackManagersTest {

    /** The page: records the JS callbacks it is called with. */
    static class Page extends CommonWebView {
        final List<String> callbacks = new ArrayList<>();
        final List<JSONObject> results = new ArrayList<>();

        Page() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void callbackJS(String callbackName, JSONObject result) {
            callbacks.add(callbackName);
            results.add(result);
        }
    }

    @After
    public void forgetPage() {
        HappyPKStatusChangeManager.getInstance().clear();
        H5ChatPushCallbackManager.getInstance().clear();
    }

    @Test
    public void pkStatusReachesTheRegisteredCallback() throws Exception {
        Page page = new Page();
        HappyPKStatusChangeManager manager = HappyPKStatusChangeManager.getInstance();
        manager.setWebView(page);
        manager.notifyPkStart();
        assertTrue(page.callbacks.isEmpty());

        manager.register("onPkStatus", true, false);
        manager.notifyPkStart();
        manager.notifyPkEnd();

        assertEquals(2, page.callbacks.size());
        assertEquals("onPkStatus", page.callbacks.get(0));
        JSONObject data = page.results.get(0).getJSONObject("data");
        assertEquals("start", data.getString("status"));
        assertTrue(data.getBoolean("isLandscape"));
        assertEquals(0, page.results.get(0).getInt("errno"));
        assertEquals("end", page.results.get(1).getJSONObject("data").getString("status"));
    }

    @Test
    public void chatPushesOnlyTheTypesThePageAskedFor() throws Exception {
        Page page = new Page();
        H5ChatPushCallbackManager manager = H5ChatPushCallbackManager.getInstance();
        manager.setWebView(page);
        manager.register("onChat", new JSONObject().put("types", new JSONArray().put(9)));

        manager.onChatPush(7, new JSONObject().put("text", "hi"));
        manager.onChatPush(9, new JSONObject().put("text", "gift"));

        assertEquals(1, page.results.size());
        JSONObject data = page.results.get(0).getJSONObject("data");
        assertEquals(9, data.getInt("type"));
        assertEquals("gift", data.getJSONObject("message").getString("text"));
    }
}
