/*
 * Runs ImChatActivity under Robolectric against a StandInServer that each test starts afresh.
 * setUp seeds accounts 3001 and 3002 and signs in as 3001. Two tests send a text or a picked photo
 * and wait until message "1" has status 1. They then sign in as 3002, start push and run the
 * receiver service the push started, so the message reaches MsgManager. The photo test serves its
 * file through OnePhoto and also checks the bytes the server returns and the receiver's chat row.
 * The third test sends from an unseeded account and expects a toast and no stored private message.
 */
package com.qihoo.qchatkit.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.pickimage.PickImageActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.push.service.BusinessHJReceiver;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.qihoo.qchat.utils.AppEnv;
import com.ixvavan.kuaiya.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** A private message (a text, a picture) from the chat screen through the server stand-in and the receiver's push connection to the other user. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatServerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Robolectric gives every test a new application, so the app environment is set up again
        // before each test.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // Grants the storage permissions ahead of time, so code that checks them before reading
        // the photo file is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fresh server for every test, stopped in tearDown, so rows one test stores never reach
        // the next.
        server = StandInServer.start().useForApp();
        // Each seeded token is "token-" plus the uid, the same form signIn writes, so only these
        // two users are known to the server.
        for (String uid : new String[]{"3001", "3002"}) {
            JsonObject a = new JsonObject();
            a.addProperty("uid", uid);
            a.addProperty("token", "token-" + uid);
            server.store().put("accounts", uid, a);
        }
        signIn("3001");
    }

    @After
    public void tearDown() {
        // galleryItems is static and outlives the activity, so an entry left here would let the
        // next picker's wait pass before its own gallery loads.
        PickImageActivity.galleryItems.clear();
        server.stop();
    }

    /**
     * Writes the uid and a token in the form setUp seeded, then resets the shared ImApi instance;
     * the tests switch from sender to receiver by calling this between their two halves.
     */
    private static void signIn(String uid) {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        ImApi.getInstance().reset();
    }

    @Test
    public void aMessageSentInTheChatReachesTheReceiver() throws Exception {
        AuchorBean peer = new AuchorBean();
        peer.uid = "3002";
        peer.nickname = "Bo";
        // The peer goes in as the "mAuchorBean" extra with showType 0, the same extras used for
        // every chat opened here.
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                        .putExtra("mAuchorBean", peer).putExtra("showType", 0)).setup().get();
        // Runs the work the activity's setup posted to the main thread before the test types and
        // sends.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chat.findViewById(R.id.a2z)).setText("Hello Bo");
        chat.findViewById(R.id.a2t).performClick();
        // The message should be stored as id "1" in the fresh store; the wait ends once it exists
        // and reports status 1.
        await(() -> {
            MessageBean sent = MsgManager.getInstance().getMessageById("1");
            return sent != null && sent.getStatus() == 1;
        });
        chat.finish();

        // the receiver signs in, and the app starts its push connection as the sign-in screens do
        signIn("3002");
        // Robolectric only records services the push code starts, so runStartedReceiver must start
        // the receiver service with that intent by hand.
        PushInitManager.getInstance().initPush();
        runStartedReceiver();
        await(() -> MsgManager.getInstance().getMessageById("1") != null);
        MessageBean received = MsgManager.getInstance().getMessageById("1");
        // The receiver's copy names the sender's uid, which shows it arrived through the push and
        // not from the sender's own store.
        assertEquals("3001", received.getUid());
        assertEquals("Hello Bo", received.getContent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageSentFromTheChatShowsForTheReceiver() throws Exception {
        // The image test sets up the app context, Fresco and ARouter here, which the text test
        // does not need.
        AppEnv.setContext(RuntimeEnvironment.getApplication());
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ARouter.init(RuntimeEnvironment.getApplication());
        // A 100 by 80 JPEG, matching the width and height that OnePhoto reports for it.
        OnePhoto.photo = File.createTempFile("photo", ".jpg");
        OnePhoto.photo.deleteOnExit();
        ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "jpg", OnePhoto.photo);
        // The exact bytes are kept so they can be compared with what the server later serves.
        byte[] bytes = Files.readAllBytes(OnePhoto.photo.toPath());
        // Registers OnePhoto under the media store authority, so the picker's queries of the photo
        // library get its single row.
        Robolectric.buildContentProvider(OnePhoto.class).create(MediaStore.AUTHORITY);

        // the sender taps the chat's photo button, checks the photo in the picker and sends it
        AuchorBean peer = new AuchorBean();
        peer.uid = "3002";
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                        .putExtra("mAuchorBean", peer).putExtra("showType", 0)).setup().get();
        chat.findViewById(R.id.eqz).performClick();
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // The gallery loads off the main thread and fills the static galleryItems.
        await(() -> !PickImageActivity.galleryItems.isEmpty());
        ListView grid = picker.findViewById(com.bralefen.im.R.id.h0);
        // Cell 0 of the grid's first row; the click goes to the check view's parent rather than to
        // the check view itself.
        View cell = ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0);
        ((View) cell.findViewById(com.bralefen.im.R.id.gallery_item_check).getParent()).performClick();
        picker.findViewById(com.bralefen.im.R.id.k).performClick();
        await(() -> {
            MessageBean sent = MsgManager.getInstance().getMessageById("1");
            return sent != null && sent.getStatus() == 1;
        });
        picker.finish();
        chat.finish();

        // the receiver's push connection brings it; it names the picture at this server, which serves its bytes
        signIn("3002");
        PushInitManager.getInstance().initPush();
        runStartedReceiver();
        await(() -> MsgManager.getInstance().getMessageById("1") != null);
        MessageBean received = MsgManager.getInstance().getMessageById("1");
        assertEquals("3001", received.getUid());
        assertEquals(MessageBean.TYPE_IMAGE, received.getType());
        // url2 is a JSON object whose "url" must point at this server's /s3/ path.
        String url = new JSONObject(received.getUrl2()).getString("url");
        assertTrue(url, url.startsWith(System.getProperty("kuaiya.server") + "/s3/"));
        // Fetching that address checks the server returns exactly the bytes written to the photo
        // file.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // the receiver's chat with the sender shows it as a received picture, loaded from that address
        AuchorBean sender = new AuchorBean();
        sender.uid = "3001";
        ImChatActivity inbox = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                        .putExtra("mAuchorBean", sender).putExtra("showType", 0)).setup().get();
        ListView list = inbox.findViewById(R.id.a3f);
        // Both the adapter and a received picture row come only after the chat has loaded, so the
        // wait checks for both.
        await(() -> list.getAdapter() != null && pictureRow(list) >= 0);
        int at = pictureRow(list);
        assertEquals(url, ((MessageChatEntry) list.getAdapter().getItem(at)).imageParam.url);
        // hasImage turns true only once the drawee has an image to show, so this waits for the
        // picture to be loaded and laid out.
        await(() -> shownPicture(list) != null && shownPicture(list).getHierarchy().hasImage());
        inbox.finish();
    }

    /** The picture of the received picture row that the list lays out, null when none is laid out. */
    private static SimpleDraweeView shownPicture(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View picture = list.getChildAt(i).findViewById(R.id.zt);
            if (picture != null) {
                return (SimpleDraweeView) picture;
            }
        }
        return null;
    }

    /** The list's first received picture row, -1 when it has none. */
    private static int pictureRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageChatEntry && ((MessageChatEntry) item).viewType == 3) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aMessageFromAnAccountTheServerDoesNotKnowIsRefusedAndToasted() throws Exception {
        // Neither uid 3003 nor "token-unknown" is seeded, which is why this test skips signIn.
        PreferenceManagerLite.setString("uid", "3003");
        UserUtilsLite.setToken("token-unknown");
        ImApi.getInstance().reset();
        AuchorBean peer = new AuchorBean();
        peer.uid = "3002";
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                        .putExtra("mAuchorBean", peer).putExtra("showType", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chat.findViewById(R.id.a2z)).setText("Hello Bo");
        chat.findViewById(R.id.a2t).performClick();
        // The send is refused with a "not signed in" toast, checked through Robolectric's record
        // of the latest toast.
        await(() -> "not signed in".equals(ShadowToast.getTextOfLatestToast()));
        chat.finish();
        // An empty privateMessages table shows the refusal left nothing stored on the server.
        assertEquals(0, server.store().table("privateMessages").size());
    }

    /** The device's photo library holding one photo, a file the test writes. */
    public static class OnePhoto extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projection and selection are ignored, so every query returns these six columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
            // One row with id 1, the file's path and length, and the 100 by 80 size the test
            // wrote.
            cursor.addRow(new Object[]{1L, photo.getPath(), "image/jpeg", photo.length(), 100, 80});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: type, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Android's part, which Robolectric leaves to the test: the receiver service that the push connection started
     * (ChatroomHelper hands each push to it) is run with the intent it was started with.
     */
    public static void runStartedReceiver() throws InterruptedException {
        // Polls for up to 15 seconds; getNextStartedService removes each intent it returns, so
        // services other than the receiver are dropped.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && BusinessHJReceiver.class.getName().equals(started.getComponent().getClassName())) {
                // The receiver is created and given its start intent with flags 0 and start id 1,
                // the way Android would run a started service.
                Robolectric.buildService(BusinessHJReceiver.class, started).create().startCommand(0, 1);
                return;
            }
            // Sleeps only when nothing was started, so a queue of several intents is emptied
            // without delay.
            if (started == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no push reached the receiver service");
    }

    /**
     * Idles the main looper before every check so callbacks posted from background threads run.
     * After 15 seconds it idles and checks once more, then fails with "timed out".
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
