package com.bralefen.giftnew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.MyWalletCache;
import com.google.gson.JsonArray;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The gift panel of live 1001 (host 2001), opened by user 3001 (balance 120), as the room's gift
 * button opens it: the gifts of the server stand-in in pages, a gift sent, a short balance (the
 * room's backpack is tested through the room, in RoomBackpackTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GiftViewTest {

    private StandInServer server;
    private FragmentActivity activity;
    private GiftView giftView;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // signed in afresh: no wallet loaded yet (an earlier test's balances stay in the cache)
        MyWalletCache.getInstance().clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        giftView = new GiftView(activity);
        activity.setContentView(giftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        giftView.setGiftEventSubject(new GiftEventCenter());
        giftView.init(1, "live", "1001", 0);
        AuchorBean host = new AuchorBean();
        host.uid = "2001";
        host.nickname = "Anchor A";
        giftView.setAnchor(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The panel checks a gift's price against the balance it shows before it sends, and that
     * balance comes in with the wallet answer, after the gift list may already be on show: a
     * user sends once the balance reads the server's 120.
     */
    private void idleUntilTheBalanceShows() throws InterruptedException {
        idleUntil(() -> findText(giftView.findViewById(R.id.eqb), "120") != null);
    }

    /** The gift cells on show, by the name under each. */
    private View gift(String name) {
        List<View> found = new ArrayList<>();
        collect(giftView.findViewById(R.id.axh), name, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String name, List<View> found) {
        if (view instanceof com.bralefen.detail.gift.GiftBaseItemView) {
            if (findText(view, name) != null) {
                found.add(view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), name, found);
            }
        }
    }

    private void tapSend() {
        ViewGroup send = giftView.findViewById(R.id.eeq);
        send.getChildAt(1).performClick();
    }

    @Test
    public void sendingAGiftChargesTheBalanceAndReachesTheRoom() throws Exception {
        giftView.show();
        idleUntil(() -> gift("Heart") != null);
        idleUntilTheBalanceShows();
        // two categories as tabs; the first one holds nine gifts in one page
        assertNotNull(gift("Rose"));

        gift("Heart").performClick();
        idleUntil(() -> giftView.findViewById(R.id.eeq) != null
                && ((ViewGroup) giftView.findViewById(R.id.eeq)).getChildAt(1).isEnabled());
        tapSend();
        idleUntil(() -> server.store().find("receivedGifts", "1001") != null);
        JsonArray gifts = server.store().find("receivedGifts", "1001").getAsJsonArray("gifts");
        assertEquals("102", gifts.get(0).getAsJsonObject().get("giftid").getAsString());
        assertEquals("2001", gifts.get(0).getAsJsonObject().get("receiver").getAsString());
        assertEquals(110, server.store().find("wallets", "3001").get("balance").getAsLong());
    }

    @Test
    public void theRoomsPkInfoArrivingWhileThePanelIsOpenLeavesItSendingGifts() throws Exception {
        giftView.show();
        idleUntil(() -> gift("Star") != null);
        idleUntilTheBalanceShows();

        // the room hands on the server's PK info push (107) of its PK, before any PK player is picked
        LinkPkGetPkInfoBean pkInfo = new LinkPkGetPkInfoBean();
        pkInfo.mTraceid = "push-107";
        pkInfo.parse(new JSONObject("{\"pkid\":\"9001\",\"liveid\":\"1001\",\"status\":1}"));
        giftView.updatePkInfo(pkInfo);
        shadowOf(Looper.getMainLooper()).idle();

        gift("Star").performClick();
        idleUntil(() -> giftView.findViewById(R.id.eeq) != null
                && ((ViewGroup) giftView.findViewById(R.id.eeq)).getChildAt(1).isEnabled());
        tapSend();
        idleUntil(() -> server.store().find("receivedGifts", "1001") != null);
        JsonArray gifts = server.store().find("receivedGifts", "1001").getAsJsonArray("gifts");
        assertEquals("103", gifts.get(0).getAsJsonObject().get("giftid").getAsString());
    }

    @Test
    public void aGiftTheBalanceCannotCoverOffersTheTopUp() throws Exception {
        giftView.show();
        idleUntil(() -> gift("Rose") != null);
        idleUntilTheBalanceShows();
        // the Rocket (500) is on the second tab
        findText(giftView.findViewById(R.id.axu), "Luxury").performClick();
        idleUntil(() -> gift("Rocket") != null);
        gift("Rocket").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapSend();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogNew);
        CustomDialogNew dialog = (CustomDialogNew) ShadowDialog.getLatestDialog();
        dialog.confirmButton.performClick();
        assertEquals("com.bralefen.payment.PaymentDialogActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(120, server.store().find("wallets", "3001").get("balance").getAsLong());
    }

    /** The clickable view whose text (or a child's) reads text. */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
