/*
 * Builds a page through SonicHelper with a map of named bridge methods and a catch-all handler,
 * then feeds raw call strings straight to the page's JS bridge. A call naming a mapped method runs
 * it, and the method answers the page by evaluating the callback name applied to its JSON. A call
 * naming an unmapped method goes to the catch-all with method and callback. Text that is not a
 * call, or a call with no method, is refused. The user agent given to the helper is checked on the
 * built view.
 */
package com.bralefen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.bralefen.webview.bridge.IJSCallDefault;
import com.bralefen.webview.bridge.IJSCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SonicWebViewTest {

    @Test
    public void pageCallsReachTheirMethodOrTheCommonOnesAndAnswersCallThePageBack() throws Exception {
        final List<String> defaultCalls = new ArrayList<>();
        // A one-slot array lets the lambda below reach the view, which is only built after the
        // methods are registered.
        final CommonWebView[] view = new CommonWebView[1];
        HashMap<String, IJSBridgeMethod> methods = new HashMap<>();
        methods.put("getName", (method, callback, params) -> {
            try {
                // params.optInt("id") reads 7 from the call below, so the answer is {"name":"n7"}.
                view[0].callbackJS(callback, new JSONObject().put("name", "n" + params.optInt("id")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        IJSCallDefault common = new IJSCallDefault() {
            @Override
            public void invoke(String methodName, String callbackName, JSONObject params) {
                defaultCalls.add(methodName + ":" + callbackName);
            }

            @Override
            public void setIJSCallback(IJSCallback jsCallback) {
            }
        };

        SonicWebView page = SonicHelper.getInstance(RuntimeEnvironment.getApplication())
                .setUserAgent("kuaiya-test")
                .buildSonic("https://h.app.example/static/html/index.html");
        page.setJSBridgeMethod(methods).setJSBridgeDefaultJSCall(common);
        view[0] = page.buildWebView(RuntimeEnvironment.getApplication());

        assertTrue(view[0].getJSBridge().handleJSCall("{\"method\":\"getName\",\"callback\":\"cb1\",\"params\":{\"id\":7}}"));
        // The answer is run as script: the callback name, then the JSON in parentheses.
        assertEquals("cb1({\"name\":\"n7\"})", shadowOf(view[0]).getLastEvaluatedJavascript());

        // showToast is not in the map, so it goes to the catch-all as "showToast:cb2"; the call
        // has no params.
        assertTrue(view[0].getJSBridge().handleJSCall("{\"method\":\"showToast\",\"callback\":\"cb2\"}"));
        assertEquals(1, defaultCalls.size());
        assertEquals("showToast:cb2", defaultCalls.get(0));

        // text that is no bridge call is left to the page's own prompt handling
        assertFalse(view[0].getJSBridge().handleJSCall("hello"));
        // A JSON object with a callback but no method is refused as well.
        assertFalse(view[0].getJSBridge().handleJSCall("{\"callback\":\"cb3\"}"));
        assertEquals("kuaiya-test", view[0].getSettings().getUserAgentString());
    }
}
