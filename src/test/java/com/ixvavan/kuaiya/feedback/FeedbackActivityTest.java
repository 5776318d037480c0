/*
 * Reaches FeedbackActivity the way a page link does. JumpUtils starts the feedback link,
 * ActivityH5Dispatch handles it and starts the feedback page, and the test builds that page from
 * the dispatcher's intent. One test presses send with empty fields and checks the two toasts in
 * order. The other fills in text and contact, attaches a picture served by the Gallery provider
 * and sends it to StandInServer. It then reads the stored feedback and picture bytes back from the
 * server's store.
 */
package com.ixvavan.kuaiya.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import standin.server.StandInServer;

/** Feedback is sent only with both a text and a way to reach the user; the server keeps what is sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Sets up the environment, policy consent and permissions, then follows the link through the
     * dispatcher; the assert checks that the dispatcher chose FeedbackActivity.
     */
    private static FeedbackActivity open() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a page's feedback link, through the app's link dispatcher
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/feedback").start(RuntimeEnvironment.getApplication());
        // The link yields an intent for ActivityH5Dispatch, which in turn starts the feedback
        // page.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class, link).setup().get();
        Intent page = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, page).setup().get();
    }

    @Test
    public void sendingAsksFirstForTheTextThenForTheContact() {
        FeedbackActivity activity = open();

        activity.findViewById(R.id.cv3).performClick();
        // With no text, send shows string a44; once text is set, send shows a43, so the text is
        // checked before the contact.
        assertEquals(activity.getString(R.string.a44), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.a_8)).setText("the gift list is empty");
        activity.findViewById(R.id.cv3).performClick();
        assertEquals(activity.getString(R.string.a43), ShadowToast.getTextOfLatestToast());
    }

    /** The phone's gallery, which hands out the picture the user picks. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "gallery.test";
        /**
         * Static so the test can set the file before the provider is set up; openFile serves this
         * one file.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Any uri gets the same file, read-only; a missing file becomes an unchecked
                // exception, since this openFile declares none.
                return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // query returns null, and insert, delete and update change nothing; only getType and
            // openFile serve the picker's read.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void aFeedbackWithAPictureIsKeptByTheServerAndThanked() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            // uid and token are stored before the page opens, and the server files the feedback
            // under 3001.
            PreferenceManagerLite.setString("uid", "3001");
            UserUtilsLite.setToken("token-3001");
            // Each byte is i*7 cut to a byte: 0, 7, 14, and so on, with 37*7=259 wrapping to 3.
            byte[] png = new byte[600];
            for (int i = 0; i < png.length; i++) {
                png[i] = (byte) (i * 7);
            }
            Gallery.picture = File.createTempFile("shot", ".png");
            Files.write(Gallery.picture.toPath(), png);
            // The provider is registered under its authority before the picker's answer names it.
            Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
            FeedbackActivity activity = open();
            ((EditText) activity.findViewById(R.id.a_8)).setText("the gift list is empty");
            ((EditText) activity.findViewById(R.id.a_7)).setText("12345");

            // the add-picture button opens the picker; the user picks a picture from the gallery
            activity.findViewById(R.id.avd).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // Answers the picker with the gallery uri, as if the user had chosen shot.png.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + "/shot.png")));
            activity.findViewById(R.id.cv3).performClick();

            // Deadline of 15 seconds; each pass fails once it is past, and otherwise runs
            // main-looper tasks and sleeps 5 ms.
            long end = System.currentTimeMillis() + 15000;
            // the server keeps it and the page thanks the user
            while (activity.successDialog == null || !activity.successDialog.isShowing()) {
                assertTrue(System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // The first entry of the list filed under 3001 holds text, contact and the ids of the
            // stored pictures.
            JsonObject kept = server.store().find("feedbacks", "3001").getAsJsonArray("list").get(0).getAsJsonObject();
            assertEquals("the gift list is empty", kept.get("text").getAsString());
            assertEquals("12345", kept.get("contact").getAsString());
            assertEquals(1, kept.getAsJsonArray("pictures").size());
            JsonObject picture = server.store().find("s3objects", kept.getAsJsonArray("pictures").get(0).getAsString());
            assertNotNull(picture);
            // The stored picture keeps the upload as Base64 text, so equal text means all 600
            // bytes arrived unchanged.
            assertEquals(Base64.getEncoder().encodeToString(png), picture.get("data").getAsString());
        } finally {
            // Stopped in finally, so a failed assert does not leave the server running.
            server.stop();
        }
    }
}
