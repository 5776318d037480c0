package com.bralefen.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.bralefen.env.AppEnvLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's media folders on Android 10 and later, kept through the media library. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreCompatTest {

    @Test
    public void clearingTheVideoFolderDeletesTheRecordingSavedThere() {
        // A saved recording as the media library keeps it: DCIM/<app folder>/video/ (its folder ends in a slash).
        ContentValues recording = new ContentValues();
        recording.put(MediaStore.MediaColumns.DISPLAY_NAME, "record_1.mp4");
        recording.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        recording.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/" + FileUtilsLite.FOLDER_PICTURE + "/" + FileUtilsLite.FOLDER_VIDEO + "/");
        AppEnvLite.getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, recording);
        assertTrue(MediaStoreCompat.instance.fileExists(MediaStoreCompat.DIR_TYPE.VIDEO, "record_1.mp4"));

        MediaStoreCompat.instance.deleteDir(MediaStoreCompat.DIR_TYPE.VIDEO);

        assertFalse(MediaStoreCompat.instance.fileExists(MediaStoreCompat.DIR_TYPE.VIDEO, "record_1.mp4"));
    }
}
