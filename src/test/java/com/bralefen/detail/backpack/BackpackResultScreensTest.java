package com.bralefen.detail.backpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.BackpackListenerManager;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackResultContentBean;
import com.bralefen.detail.gift.model.backpack.BackpackResultContentIconBean;
import com.bralefen.detail.gift.model.backpack.BackpackResultData;
import com.bralefen.detail.gift.model.backpack.BackpackResultDialogBean;
import com.bralefen.detail.gift.model.backpack.BackpackResultVerifyBean;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.server.StandInServer;

/** The screens a used backpack item leads to, opened as the backpack opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BackpackResultScreensTest {

    @Test
    public void theResultShowsTheRewardsAndOkOpensItsPage() {
        BackpackResultDialogBean result = new BackpackResultDialogBean();
        result.title = "Box opened";
        result.msg = "You got two rewards";
        result.ok_txt = "See more";
        result.ok_schema = "https://h.app.example/backpack/rewards";
        result.cancel_txt = "Close";
        result.content = new BackpackResultContentBean();
        result.content.item_list = new ArrayList<>();
        for (String name : new String[] {"Rose", "Car"}) {
            BackpackResultContentIconBean item = new BackpackResultContentIconBean();
            item.name = name;
            item.num = 2;
            result.content.item_list.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackpackResultOkActivity.class).putExtra("data", result);
        BackpackResultOkActivity activity = Robolectric.buildActivity(BackpackResultOkActivity.class, intent).setup().get();

        assertEquals("Box opened", ((TextView) activity.findViewById(R.id.axp)).getText().toString());
        ViewGroup rewards = activity.findViewById(R.id.avv);
        assertEquals(3, rewards.getChildCount()); // two rewards with a spacer between
        assertEquals("+2", ((TextView) rewards.getChildAt(2).findViewById(R.id.aw6)).getText().toString());
        assertEquals("Car", ((TextView) rewards.getChildAt(2).findViewById(R.id.aw2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adk).getVisibility());

        activity.findViewById(R.id.eg2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingAnItemUsesItOnTheServer() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            PreferenceManagerLite.setString("uid", "3001");
            UserUtilsLite.setToken("token-3001");
            BackpackResultVerifyBean verify = new BackpackResultVerifyBean();
            verify.backpackResultData = new BackpackResultData();
            verify.backpackResultData.dialog = new BackpackResultDialogBean();
            verify.backpackResultData.dialog.title = "Use Lucky Star?";
            verify.backpackUseBean = new BackpackUseBean();
            verify.backpackUseBean.liveid = "1001";
            verify.backpackUseBean.userid = "2001";
            verify.backpackItem = new BackpackItem();
            verify.backpackItem.item_id = 501;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackpackResultVerifyActivity.class).putExtra("data", verify);
            BackpackResultVerifyActivity activity = Robolectric.buildActivity(BackpackResultVerifyActivity.class, intent).setup().get();
            assertEquals("Use Lucky Star?", activity.titleView.getText().toString());
            assertEquals(View.GONE, activity.messageView.getVisibility());

            int[] used = {0};
            BackpackManager.BackpackItemUseListener listener = new BackpackManager.BackpackItemUseListener() {
                @Override public void onUseSuccess(int useCount, BackpackItem item) { used[0] = useCount; }
                @Override public void onUseFailed(int useCount, BackpackItem item, int errno, String error) { used[0] = -1; }
                @Override public void onUseDismiss() { }
            };
            BackpackListenerManager.addListener(listener);
            activity.okButton.performClick();
            assertTrue(activity.isFinishing());
            // the answer reaches the room before the test ends, so no callback runs in a later test
            long end = System.currentTimeMillis() + 10000;
            while (used[0] == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            BackpackListenerManager.removeListener(listener);
            assertEquals(1, used[0]);
            assertEquals(1, freeNum(server));
        } finally {
            server.stop();
        }
    }

    private static int freeNum(StandInServer server) {
        return server.store().find("backpacks", "3001").getAsJsonObject("item_list").getAsJsonObject("501")
                .getAsJsonObject("user_property").get("free_num").getAsInt();
    }

    @Test
    public void theWebDialogShowsItsPageAndClosesAndAMissingPageClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewDialogActivity.class)
                .putExtra("URL", "https://h.app.example/backpack/box").putExtra("width", 300).putExtra("height", 360);
        WebViewDialogActivity activity = Robolectric.buildActivity(WebViewDialogActivity.class, intent).setup().get();
        ViewGroup container = activity.findViewById(R.id.webview_container);
        WebView page = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) {
                page = (WebView) container.getChildAt(i);
            }
        }
        assertNotNull(page);
        // the backpack closes the screen it opened last
        BackpackActivityCloseManager.closeActivity();
        assertTrue(activity.isFinishing());

        WebViewDialogActivity empty = Robolectric.buildActivity(WebViewDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewDialogActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
