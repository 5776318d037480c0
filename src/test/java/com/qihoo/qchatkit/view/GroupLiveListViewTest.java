/*
 * Hosts a GroupLiveListView in a bare activity with one child View of id chat_live, and waits for
 * a LiveDrawable to show on it. The strip is driven through init, onResume and onPause against a
 * StandInServer. setUp seeds account 3001, registers the group net actions, logs QChatKitAgent in
 * and waits for a chatSessions row. The tests add avatars to group 801's members in the store and
 * lives rows naming an author uid. They cover a live member showing, a strip hidden by a failed
 * avatar that shows again after resume, and a load that ends after its live has ended and must not
 * replace the newer strip.
 */
package com.qihoo.qchatkit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.net.GroupNetActions;
import com.qihoo.qchatkit.config.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.server.StandInServer;

/** The group chat's strip of live members (no first-commit screen lays it out: hosted here as the group chat would). */
@RunWith(RobolectricTestRunner.class)
public class GroupLiveListViewTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // A fresh server per test; tearDown logs out before stopping it.
        server = StandInServer.start().useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("token", "token-3001");
        server.store().put("accounts", "3001", account);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        GroupNetActions.registAll();
        PepperGroupChatApplication.setContext(RuntimeEnvironment.getApplication());
        QChatKitAgent.init(RuntimeEnvironment.getApplication(), new InitConfig(1, "com.ixvavan.kuaiya", "device-1", null));
        QChatKitAgent.login("3001");
        // Login finishes off the calling thread, so tests start only after the server holds a chat
        // session row.
        await(() -> server.store().table("chatSessions").size() > 0);
    }

    @After
    public void tearDown() {
        QChatKitAgent.logout();
        server.stop();
    }

    @Test
    public void aMemberWhoGoesLiveShowsInTheStrip() throws Exception {
        File avatar = File.createTempFile("avatar-bo", ".png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The live row 9001 written below names 3002 as author, which makes this member live.
        server.store().find("chatGroups", "801").getAsJsonObject("members").getAsJsonObject("3002")
                .addProperty("avatar", "file://" + avatar.getAbsolutePath());
        JsonObject author = new JsonObject();
        author.addProperty("uid", "3002");
        JsonObject live = new JsonObject();
        live.add("author", author);
        server.store().put("lives", "9001", live);

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        GroupLiveListView strip = new GroupLiveListView(chat);
        View avatars = new View(chat);
        // The strip draws into this chat_live child, so its background is what the tests watch.
        avatars.setId(R.id.chat_live);
        strip.addView(avatars);
        chat.setContentView(strip);
        strip.init(801L, Constant.ChatViewType.PORTRAIT);
        strip.onResume();
        try {
            // A LiveDrawable background shows the avatars were drawn; the strip must also be
            // visible.
            await(() -> avatars.getBackground() instanceof LiveDrawable);
            assertEquals(View.VISIBLE, strip.getVisibility());
        } finally {
            // Pausing in finally ends the strip's polling even when an assertion fails.
            strip.onPause();
            avatar.delete();
        }
    }

    @Test
    public void aStripHiddenByAFailedAvatarShowsAgainOnResumeWithTheSameFeed() throws Exception {
        // No s3objects row exists for this key yet, so the first avatar load fails and the strip
        // hides.
        server.store().find("chatGroups", "801").getAsJsonObject("members").getAsJsonObject("3002")
                .addProperty("avatar", server.baseUrl() + "/s3/avatars/3002-late.png");
        JsonObject author = new JsonObject();
        author.addProperty("uid", "3002");
        JsonObject live = new JsonObject();
        live.add("author", author);
        server.store().put("lives", "9001", live);

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        GroupLiveListView strip = new GroupLiveListView(chat);
        View avatars = new View(chat);
        avatars.setId(R.id.chat_live);
        strip.addView(avatars);
        chat.setContentView(strip);
        strip.init(801L, Constant.ChatViewType.PORTRAIT);
        strip.onResume();
        try {
            await(() -> strip.getVisibility() == View.GONE);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            JsonObject file = new JsonObject();
            file.addProperty("data", Base64.getEncoder().encodeToString(png.toByteArray()));
            // The key is the URL's path after /s3/, and the body is base64 under "data".
            server.store().put("s3objects", "avatars/3002-late.png", file);
            // Pause and resume restart the strip with the same lives rows, so only the avatar's
            // availability has changed.
            strip.onPause();
            strip.onResume();
            await(() -> avatars.getBackground() instanceof LiveDrawable);
            assertEquals(View.VISIBLE, strip.getVisibility());
        } finally {
            strip.onPause();
        }
    }

    @Test
    public void aLiveThatEndsWhileItsAvatarStillLoadsLeavesTheStripToTheLaterPoll() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Bo's avatar comes from a slow picture host: it answers only once Bo's live has ended.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 on loopback lets the system choose a free port, read back below when building the
        // address.
        HttpServer slowHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slowHost.createContext("/", ex -> {
            asked.countDown();
            try {
                answer.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and the handler still replies after that.
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        slowHost.start();
        File cyAvatar = File.createTempFile("avatar-cy", ".png");
        try (FileOutputStream out = new FileOutputStream(cyAvatar)) {
            out.write(png.toByteArray());
        }
        JsonObject members = server.store().find("chatGroups", "801").getAsJsonObject("members");
        members.getAsJsonObject("3002").addProperty("avatar",
                "http://127.0.0.1:" + slowHost.getAddress().getPort() + "/avatars/3002.png");
        // 3003's avatar is a local file, so only 3002's load can be held up.
        members.getAsJsonObject("3003").addProperty("avatar", "file://" + cyAvatar.getAbsolutePath());
        // Two lives: 9001 by 3002 and 9002 by 3003.
        for (String[] l : new String[][] {{"9001", "3002"}, {"9002", "3003"}}) {
            JsonObject author = new JsonObject();
            author.addProperty("uid", l[1]);
            JsonObject live = new JsonObject();
            live.add("author", author);
            server.store().put("lives", l[0], live);
        }

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        GroupLiveListView strip = new GroupLiveListView(chat);
        View avatars = new View(chat);
        avatars.setId(R.id.chat_live);
        strip.addView(avatars);
        chat.setContentView(strip);
        strip.init(801L, Constant.ChatViewType.PORTRAIT);
        strip.onResume();
        try {
            // Waits until 3002's avatar request is held at the slow host.
            await(() -> asked.getCount() == 0);
            // The removal runs while holding the store's lock, the same object server code may use
            // while reading the table.
            synchronized (server.store()) {
                server.store().table("lives").remove("9001");
            }
            // The user leaves the chat and comes back: the poll now finds only Cy live.
            strip.onPause();
            strip.onResume();
            await(() -> avatars.getBackground() instanceof LiveDrawable);
            // Keeps the background drawn from the Cy-only poll, to compare after the old load
            // finishes.
            Object cyOnly = avatars.getBackground();
            // Releases the held reply, so the load started for the ended live now finishes.
            answer.countDown();
            // Waits until no strip inner class is running, then idles so any result it posted
            // reaches the view first.
            await(() -> !avatarsLoading());
            shadowOf(Looper.getMainLooper()).idle();
            // Still the same object: the late load did not replace the newer background or hide
            // the strip.
            assertSame(cyOnly, avatars.getBackground());
            assertEquals(View.VISIBLE, strip.getVisibility());
        } finally {
            // Releasing again is harmless at zero and keeps the handler from waiting 15 seconds
            // when the test fails early.
            answer.countDown();
            strip.onPause();
            slowHost.stop(0);
            cyAvatar.delete();
        }
    }

    /** Whether a thread is still inside the strip's avatar loading. */
    private static boolean avatarsLoading() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(GroupLiveListView.class.getName() + "$")
                        && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Idles the main looper before every check; after 15 seconds it idles once more and fails with
     * "timed out" if the condition is still false.
     */
    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.get());
    }
}
