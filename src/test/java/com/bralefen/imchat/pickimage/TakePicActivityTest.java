/*
 * Follows the camera path from a private chat. The chat's camera button starts TakePicActivity
 * with the peer's uid. That screen asks for an image capture with a content Uri as output, and it
 * finishes when the capture is cancelled. Each activity is built from the intent the previous one
 * recorded, and the main looper is idled after the click and after setup so posted work runs
 * first.
 */
package com.bralefen.imchat.pickimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.newimchat.main.ImChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** A private chat's camera button opens TakePicActivity, which hands the camera a file of the app's FileProvider to write the photo to. */
@RunWith(RobolectricTestRunner.class)
public class TakePicActivityTest {

    @Test
    public void theCameraButtonOpensTheCameraOnAnAppFileAndACancelledShotCloses() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device's shared storage holds the app's external files (Android/data/<package>), as on a phone
        File android = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Walks up from the external files dir to the folder named Android. For
        // <root>/Android/data/<package>/files the loop stops at <root>/Android, and <root> becomes
        // the external storage directory.
        while (!"Android".equals(android.getName())) {
            android = android.getParentFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(android.getParentFile().toPath());
        AuchorBean peer = new AuchorBean();
        peer.uid = "50002";
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                .putExtra("mAuchorBean", peer).putExtra("showType", 0);
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class, chatIntent).setup().get();
        // epv is the chat's camera button.
        chat.findViewById(com.ixvavan.kuaiya.R.id.epv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(TakePicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("50002", started.getStringExtra("uid"));

        TakePicActivity screen = Robolectric.buildActivity(TakePicActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // EXTRA_OUTPUT is the Uri the camera is asked to write the photo to.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The authority is the app's package followed by .fileProvider.
        assertEquals("com.ixvavan.kuaiya.fileProvider", output.getAuthority());

        // A cancelled result with no data intent makes the screen finish.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
