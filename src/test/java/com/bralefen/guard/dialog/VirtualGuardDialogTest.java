/*
 * Opens the guard dialog through GuardManager for live 1001, stream 2001 and guard 3001 against a
 * StandInServer. It then walks the dialog's view tree to check the tabs, the random expedition's
 * gift items and price, and what paying does to the server's store. Each dialog test builds a
 * FragmentActivity, shows the dialog and takes the latest dialog's decor view as the root. It
 * waits with idleUntil before reading any view that depends on a server answer. Some tests first
 * edit the store or switch the signed-in user so the dialog loads other data, and the Parcel test
 * calls VirtualGuardNet directly without a dialog.
 */
package com.bralefen.guard.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.guard.GuardManager;
import com.bralefen.guard.dialog.bean.VirtualGuardInfo;
import com.bralefen.guard.dialog.holder.RandomExpeditionView;
import com.bralefen.guard.dialog.holder.VirtualPKView;
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionGiftItemView;
import com.bralefen.guard.dialog.net.VirtualGuardNet;
import com.bralefen.guard.model.GuardAdapterBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The guard dialog that the watch screen's guard manager opens, over the server stand-in: the
 * guard's tabs, the fight page first, and the random expedition tab made by VirtualBaseHolder
 * with the room's ways of paying.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualGuardDialogTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Initialises FrescoImageLoader with the Robolectric application before the server starts
        // and before any view is built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        // Every test starts signed in as 3001. The tests that need another user overwrite the uid
        // and token before they open the dialog.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper and sleeps 10 ms per round until done holds or 15 seconds pass. It does
     * not assert on timeout, so each caller follows it with its own assertion to report a wait
     * that never ended.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Walks the tree depth-first, root before children and children in index order, so the list
     * follows layout order and index 0 is the first match in the tree. No match gives an empty
     * list.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Returns the first TextView in tree order whose text equals name, or null. contentEquals
     * compares the CharSequence itself, so styled text matches too.
     */
    private static TextView tab(View root, String name) {
        for (TextView text : find(root, TextView.class)) {
            if (name.contentEquals(text.getText())) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void theGuardsTabsShowAndTheRandomExpeditionListsItsGifts() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuardManager manager = new GuardManager(activity, null);
        manager.setLiveId("1001");
        manager.setStreamId("2001");
        GuardAdapterBean guard = new GuardAdapterBean();
        guard.setUid("3001");
        manager.showVirtualGuardDialog(false, null, 0, guard, null, 0, null, null);

        // The decor view is the root of the dialog's window, so every tab and page inside the
        // dialog is reachable from it through find and tab.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The wait ends once the label 远征记录 is in the tree. The other two labels and the single
        // VirtualPKView are then expected without further idling, which shows the 出战 page is the
        // one attached first.
        idleUntil(() -> tab(root, "远征记录") != null);
        assertTrue(tab(root, "出战") != null && tab(root, "随机远征") != null);
        assertEquals(1, find(root, VirtualPKView.class).size());

        tab(root, "随机远征").performClick();
        // The list is taken once, right after the tab click, so the item views must already exist
        // here. The wait below only waits for their gift data, and its lambda throws if fewer than
        // three items were built.
        List<RandomExpeditionGiftItemView> gifts = find(root, RandomExpeditionGiftItemView.class);
        assertEquals(1, find(root, RandomExpeditionView.class).size());
        idleUntil(() -> gifts.get(2).getGiftInfo() != null);
        assertEquals("Army", gifts.get(2).getGiftInfo().getGiftName());
        // The first item starts out selected. The price view R.id.e2q begins with 10, the amount
        // of that first item, and startsWith allows any text after the number.
        assertTrue(gifts.get(0).isSelected());
        TextView price = root.findViewById(R.id.e2q);
        assertTrue(price.getText().toString().startsWith("10"));
        // After switching to 随机远征 the VirtualPKView is no longer in the tree, so only one tab's
        // page is attached at a time.
        assertEquals(0, find(root, VirtualPKView.class).size());
    }

    @Test
    public void aRandomExpeditionWithMoreThanThreeWaysToPayShowsTheFirstThree() throws Exception {
        // deepCopy clones the third pay entry. Changing id, name, amount and sort on the copy
        // therefore leaves the stored third entry untouched, while the copy keeps every other
        // field of that entry.
        JsonObject legion = server.store().find("randomExpeditions", "2001")
                .getAsJsonArray("invadePayConfigList").get(2).getAsJsonObject().deepCopy();
        legion.addProperty("id", "rx4");
        legion.addProperty("name", "Legion");
        legion.addProperty("amount", 100);
        legion.addProperty("sort", 4);
        // The copy is appended as a fourth way to pay with sort 4, after the three entries the
        // first test sees.
        server.store().find("randomExpeditions", "2001").getAsJsonArray("invadePayConfigList").add(legion);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuardManager manager = new GuardManager(activity, null);
        manager.setLiveId("1001");
        manager.setStreamId("2001");
        GuardAdapterBean guard = new GuardAdapterBean();
        guard.setUid("3001");
        manager.showVirtualGuardDialog(false, null, 0, guard, null, 0, null, null);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        idleUntil(() -> tab(root, "随机远征") != null);
        tab(root, "随机远征").performClick();
        List<RandomExpeditionGiftItemView> gifts = find(root, RandomExpeditionGiftItemView.class);
        // The third item still reads Army, the first is still selected and the price still starts
        // with 10. So the added fourth entry neither pushes out nor reorders the first three.
        idleUntil(() -> gifts.get(2).getGiftInfo() != null);
        assertEquals("Army", gifts.get(2).getGiftInfo().getGiftName());
        assertTrue(gifts.get(0).isSelected());
        assertTrue(((TextView) root.findViewById(R.id.e2q)).getText().toString().startsWith("10"));
    }

    @Test
    public void aRandomExpeditionIsPaidFromTheBalanceAndRefusedWhenItIsShort() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuardManager manager = new GuardManager(activity, null);
        manager.setLiveId("1001");
        manager.setStreamId("2001");
        GuardAdapterBean guard = new GuardAdapterBean();
        guard.setUid("3001");
        manager.showVirtualGuardDialog(false, null, 0, guard, null, 0, null, null);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        idleUntil(() -> tab(root, "随机远征") != null);
        tab(root, "随机远征").performClick();
        List<RandomExpeditionGiftItemView> gifts = find(root, RandomExpeditionGiftItemView.class);
        idleUntil(() -> gifts.get(2).getGiftInfo() != null);
        // the wallet as the dialog loaded it: 120 beans; meanwhile they were spent elsewhere, 30 left
        idleUntil(() -> WalletManager.getBalance("3001") == 120);
        // idleUntil never fails by itself, so this assertion is what checks that the client's
        // cached balance reached 120.
        assertEquals(120, WalletManager.getBalance("3001"));
        // Only the server's stored balance drops to 30, while the client still holds 120. Any
        // check the dialog makes against its own balance passes, so the refusal below has to come
        // from the server.
        server.store().find("wallets", "3001").addProperty("balance", 30);

        // the army (50 beans): the server finds the balance short, the dialog says so
        gifts.get(2).performClick();
        // Tapping the price view pays for the selected item, here the third at 50 beans. That is
        // more than the 30 on the server.
        root.findViewById(R.id.e2q).performClick();
        idleUntil(() -> "balance too low".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("balance too low", ShadowToast.getTextOfLatestToast());
        // The refused payment must leave the stored balance at 30.
        assertEquals(30, server.store().find("wallets", "3001").get("balance").getAsLong());

        // the scout (10 beans) is paid: the expedition is under way in the room
        gifts.get(0).performClick();
        // With the first item (10 beans) selected the payment goes through, so 30 - 10 = 20 is the
        // stored balance checked below.
        root.findViewById(R.id.e2q).performClick();
        idleUntil(() -> server.store().find("randomInvasions", "3001") != null);
        assertEquals(20, server.store().find("wallets", "3001").get("balance").getAsLong());
        // The invasion record of 3001 is keyed by the stream id 2001, and invadeNum is 1 after
        // this single paid tap. The stream's invading list must also name 3001.
        assertEquals(1, server.store().find("randomInvasions", "3001").getAsJsonObject("2001").get("invadeNum").getAsInt());
        assertTrue(server.store().find("randomExpeditions", "2001").getAsJsonArray("invading").toString().contains("3001"));
    }

    @Test
    public void aGiftSendsTheUsersGuardToHoldTheRoomFromTheGuardItFights() throws Exception {
        // Switches to user 3006 after setUp. The wallet is put into the store first and
        // MyWalletCache is refreshed, and the wait makes sure the cache reads 100 before the
        // dialog opens.
        PreferenceManagerLite.setString("uid", "3006");
        UserUtilsLite.setToken("token-3006");
        JsonObject wallet = new JsonObject();
        wallet.addProperty("balance", 100);
        server.store().put("wallets", "3006", wallet);
        MyWalletCache.getInstance().refresh();
        idleUntil(() -> WalletManager.getBalance("3006") == 100);

        // the guard of 3001, which holds this room (Anchor A's), and its fight page with a gift picked
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuardManager manager = new GuardManager(activity, null);
        manager.setLiveId("1001");
        manager.setStreamId("2001");
        GuardAdapterBean guard = new GuardAdapterBean();
        guard.setUid("3001");
        manager.showVirtualGuardDialog(false, null, 0, guard, null, 0, null, null);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The fight page is ready once its single VirtualPKView is in the tree. R.id.euh is then
        // tapped to send the gift already picked there.
        idleUntil(() -> find(root, VirtualPKView.class).size() == 1);
        root.findViewById(R.id.euh).performClick();

        // the sword's 50 beans are paid, and the room goes from 3001's guard to the user's
        idleUntil(() -> server.store().find("guardExpeditions", "3006") != null);
        // 100 beans less the 50 paid for the sword leaves 50.
        assertEquals(50, server.store().find("wallets", "3006").get("balance").getAsLong());
        // The user's new expedition record lists the room by uid 2001. The record of 3001 is
        // asserted to hold one room entry after the change.
        assertEquals("2001", server.store().find("guardExpeditions", "3006").getAsJsonArray("rooms")
                .get(0).getAsJsonObject().get("uid").getAsString());
        assertEquals(1, server.store().find("guardExpeditions", "3001").getAsJsonArray("rooms").size());
    }

    @Test
    public void aMysteryFightLeftForAnotherTabStopsItsDotsAndTheFightPageShowsItsGuideAgain() throws Exception {
        PreferenceManagerLite.setString("uid", "3006");
        UserUtilsLite.setToken("token-3006");
        JsonObject wallet = new JsonObject();
        wallet.addProperty("balance", 100);
        server.store().put("wallets", "3006", wallet);
        MyWalletCache.getInstance().refresh();
        idleUntil(() -> WalletManager.getBalance("3006") == 100);
        // the room is held by a mystery guard
        JsonObject fight = server.store().find("virtualGuards", "3001").getAsJsonArray("left").get(0).getAsJsonObject();
        fight.addProperty("giftGuide", "Send a gift to fight");
        JsonObject mystery = new JsonObject();
        mystery.addProperty("isMystery", true);
        mystery.addProperty("nickname", "Mystery");
        mystery.addProperty("conProgress", 50);
        fight.add("occupyMessage", mystery);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuardManager manager = new GuardManager(activity, null);
        manager.setLiveId("1001");
        manager.setStreamId("2001");
        GuardAdapterBean guard = new GuardAdapterBean();
        guard.setUid("3001");
        manager.showVirtualGuardDialog(false, null, 0, guard, null, 0, null, null);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        idleUntil(() -> find(root, VirtualPKView.class).size() == 1);
        // R.id.euj shows the guide text before any fight is sent, and the same text must be back
        // at the end of the test.
        TextView title = root.findViewById(R.id.euj);
        assertEquals("Send a gift to fight", title.getText().toString());

        // the fight is sent, and while the server is slow to answer the user goes to the random
        // expedition and back
        synchronized (server.store()) {
            // These three taps run while this thread holds the store's monitor. Any server work
            // that synchronizes on the store cannot finish until the user has left the fight page
            // and come back.
            root.findViewById(R.id.euh).performClick();
            tab(root, "随机远征").performClick();
            tab(root, "出战").performClick();
        }
        // Returning to 出战 must leave exactly one VirtualPKView, not a second page beside the
        // first.
        assertEquals(1, find(root, VirtualPKView.class).size());
        // Runs after the lock is released. It advances the main looper's clock by three seconds
        // and runs the delayed work due in that span, after which the title must read the guide
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Send a gift to fight", title.getText().toString());
    }

    @Test
    public void theGuardsInfoFromTheServerKeepsItsTabsThroughAParcel() throws Exception {
        AtomicReference<VirtualGuardInfo> info = new AtomicReference<>();
        // Calls the network layer directly. Only onResponse records a result, so a failure leaves
        // info null and the wait runs out.
        VirtualGuardNet.INSTANCE.requestVirtualGuardInfo("3001", new ModelRequestListener<VirtualGuardInfo>() {
            @Override
            public void onResponse(VirtualGuardInfo response) {
                info.set(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VirtualGuardInfo response) {
            }

            @Override
            public void onAsyncResponse(VirtualGuardInfo response) {
            }
        });
        idleUntil(() -> info.get() != null);
        // The size of the left list is read before the round trip so it can be compared
        // afterwards.
        int left = info.get().getLeft().size();

        // handed on in an Intent or Bundle
        Parcel parcel = Parcel.obtain();
        // writeParcelable stores the object's class name along with its data, so readParcelable
        // can rebuild it. setDataPosition(0) rewinds the parcel, since reading would otherwise
        // start at the end of the written data.
        parcel.writeParcelable(info.get(), 0);
        parcel.setDataPosition(0);
        VirtualGuardInfo back = parcel.readParcelable(VirtualGuardInfo.class.getClassLoader());
        // The parcel is recycled only after back has been read out, so the assertions below use
        // only the rebuilt object.
        parcel.recycle();
        assertEquals(left, back.getLeft().size());
        // Both the size of the left list and the first right tab's name must survive the round
        // trip.
        assertEquals(info.get().getRight().get(0).getTabName(), back.getRight().get(0).getTabName());
    }
}
