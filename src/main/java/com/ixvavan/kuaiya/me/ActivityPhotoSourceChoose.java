/*
 * Lets the user choose the camera or the system content picker, and ends only with a usable file:
 * RESULT_OK with the path in "file". A camera result is passed on as ActivityCamera's own "file"
 * path. An album Uri is streamed into a new timestamped file in the background, centre-cropped
 * when "crop" is set, and then checked by deliver. Cancel finishes with no result. A cancelled or
 * empty child result keeps this screen open for another choice.
 */
package com.ixvavan.kuaiya.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bralefen.main.prepare.ActivityCamera;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks where a picture comes from (an avatar, a cover): the camera (ActivityCamera, which already
 * cuts its photo square) or the album. The result is RESULT_OK with the picture's file path in
 * "file"; with the "crop" extra an album picture is cut to its centre square first.
 */
public class ActivityPhotoSourceChoose extends Activity implements View.OnClickListener {

    private static final String TAG = "ActivityPhotoSourceChoose";
    /**
     * These request codes only tell the two child screens apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    private boolean crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_source_choose);
        crop = getIntent().getBooleanExtra("crop", false);
        findViewById(R.id.photo_source_camera).setOnClickListener(this);
        findViewById(R.id.photo_source_album).setOnClickListener(this);
        findViewById(R.id.photo_source_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_source_camera) {
            startActivityForResult(new Intent(this, ActivityCamera.class), REQUEST_CAMERA);
        } else if (id == R.id.photo_source_album) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_ALBUM);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves this screen showing, so the user can choose again.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            deliver(data.getStringExtra("file"));
        } else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
            copyPicked(data.getData());
        }
    }

    /** The picked picture is copied into the app's photo folder (and cut square) off the UI thread. */
    private void copyPicked(final Uri uri) {
        JobWorker.submit(new JobWorker.Task<String>() {
            @Override
            public String doInBackground() {
                // The copy gives the result a real file path, which a content Uri does not carry.
                String path = FileUtilsLite.createTimestampPhotoPath(ActivityPhotoSourceChoose.this);
                try (InputStream in = getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(path)) {
                    if (in == null) {
                        return null;
                    }
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop. Each pass
                    // moves up to 8 KB.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    LivingLog.e(TAG, "copy picked picture failed: " + e.getMessage());
                    return null;
                }
                // Cropping works on the copied file. If the crop fails, this returns null and
                // deliver shows the failure toast.
                if (crop && !cropSquare(path)) {
                    return null;
                }
                return path;
            }

            @Override
            public void onComplete(String path) {
                // deliver checks the path again, so a null from any step above ends in the toast.
                deliver(path);
            }
        });
    }

    /** Replaces the picture with its centre square (upright, as the camera's photos are). */
    private static boolean cropSquare(String path) {
        Bitmap photo = BitmapUtilsLite.loadRotatedBitmap(path);
        if (photo == null) {
            return false;
        }
        // E.g. a 4000×3000 photo gives side 3000 and offsets (500, 0), which is the middle
        // 3000×3000 area.
        int side = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2,
                (photo.getHeight() - side) / 2, side, side);
        // createBitmap can return the source itself when the square covers the whole bitmap, as
        // with a photo that is already square. Recycling it then would destroy the result.
        if (square != photo) {
            photo.recycle();
        }
        // This writes over the same path, so the caller's path now holds the square picture.
        return BitmapUtilsLite.saveAndRecycle(square, new File(path));
    }

    private void deliver(String path) {
        // The screen may have been left while the copy ran; in that case no result or toast is
        // given.
        if (isFinishing()) {
            return;
        }
        // On failure the screen stays open after the toast.
        if (path == null || !new File(path).exists()) {
            ToastUtils.showToast(this, R.string.photo_source_failed);
            return;
        }
        Intent result = new Intent();
        result.putExtra("file", path);
        setResult(RESULT_OK, result);
        finish();
    }
}
