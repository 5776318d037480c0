/*
 * Chooses camera parameters for a portrait capture screen: the picture rotation for the current
 * display, a preview size, an on-screen view size for that preview, a picture size close to the
 * preview's aspect ratio, and whether autofocus, flash and JPEG are supported. All methods are
 * static and stateless. getPreviewSize's result is meant to feed both calculateTextureViewSize and
 * getPictureSize, which each read its shorter and longer sides regardless of orientation. Null or
 * empty capability lists from Camera.Parameters give false or null instead of throwing.
 */
package com.bralefen.main.prepare;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.utils.LivingLog;

import java.util.List;

/**
 * Utility methods for Camera
 */
public class CameraUtils {

    /**
     * Returns the rotation in degrees (0, 90, 180 or 270) that Camera.Parameters.setRotation needs
     * so that the taken picture is upright for the current display rotation.
     */
    public static int getCameraDisplayOrientation(int cameraId, Context context) {
        // Reads the display's rotation constant, which the switch below turns into degrees.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        int degrees = 0;
        // A rotation value outside the four cases leaves degrees at 0, so the result then depends
        // only on the sensor orientation.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        LivingLog.logTrace("CameraUtils", "orientation==" + degrees);

        Camera.CameraInfo info = new Camera.CameraInfo();
        // Fills info with the camera's facing and its sensor mounting orientation, which the
        // formulas below combine with the display rotation.
        Camera.getCameraInfo(cameraId, info);

        // Rounds to the nearest multiple of 90; for the switch values it changes nothing, e.g. 270
        // gives (270 + 45) / 90 * 90 = 270.
        int rights = (degrees + 45) / 90 * 90;

        int result;
        // The display turns the other way from the device, so a front camera, which counts its
        // rotation counter-clockwise, adds the display rotation and a back camera subtracts it.
        // For the back camera the +360 keeps the result non-negative, e.g. sensor 90 with display
        // 180 gives 270.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rights) % 360;
        } else {  // back-facing
            result = (info.orientation - rights + 360) % 360;
        }
        LivingLog.logTrace("CameraUtils", "rotation=" + result);

        return result;
    }

    /**
     * Returns the first size in list order, not the closest one, whose long side over short side
     * lies within 0.05 of aspect and whose short side is at most threshold; returns null if none
     * matches. For aspect 1.778, the size 1920x1080 matches the ratio but is rejected for
     * threshold 720 and accepted for 1280.
     */
    private static Camera.Size findSizeByAspect(float aspect, int threshold, List<Camera.Size> supportedPictureSizes) {
        for (int i = 0; i < supportedPictureSizes.size(); i++) {
            Camera.Size pictureSize = supportedPictureSizes.get(i);
            int width = Math.max(pictureSize.width, pictureSize.height);
            int height = Math.min(pictureSize.width, pictureSize.height);
            float aspectRatio = width / (float) height;

            double delta = 0.05;
            if (Math.abs(aspect - aspectRatio) <= delta && height <= threshold) {
                return pictureSize;
            }
        }
        return null;
    }

    /**
     * Returns null when no preview sizes are reported. Otherwise it takes the first or the last
     * entry, whichever is wider; a tie keeps the first, so the result depends on the order the
     * list comes in.
     */
    public static Camera.Size getPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        Camera.Size previewSize;
        if (supportedPreviewSizes == null || supportedPreviewSizes.size() == 0) {
            previewSize = null;
        } else {
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                Camera.Size size = supportedPreviewSizes.get(i);
            }
            previewSize = supportedPreviewSizes.get(0);
            if (supportedPreviewSizes.size() > 1) {
                Camera.Size largePreviewSize = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);
                if (largePreviewSize.width > previewSize.width) {
                    previewSize = largePreviewSize;
                }
            }
        }
        return previewSize;
    }

    /**
     * Holds the computed view width and height in pixels.
     */
    public static class TextureViewSize {
        public int width;
        public int height;
    }

    /**
     * Fills the screen width, keeping the preview's portrait aspect, and if that is shorter than
     * the screen below the status bar it fills that height instead and lets the width overflow the
     * screen. Example: a 1280x720 preview on a 1080x2340 screen with an 80 px status bar gives a
     * height of 1920, which is under 2260, so the result is 1271x2260. The int casts truncate.
     */
    public static CameraUtils.TextureViewSize calculateTextureViewSize(Camera.Size previewSize, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TextureViewSize result = new CameraUtils.TextureViewSize();

        int sourceWidth = Math.min(previewSize.width, previewSize.height);
        int sourceHeight = Math.max(previewSize.width, previewSize.height);

        result.width = dm.widthPixels;
        result.height = (int) ((sourceHeight / (float) sourceWidth) * result.width);

        if (result.height < (dm.heightPixels - GlobalFunctionsLite.getStatusBarHeight(context))) {
            // calc with height
            result.height = dm.heightPixels - GlobalFunctionsLite.getStatusBarHeight(context);
            result.width = (int) ((sourceWidth / (float) sourceHeight) * result.height);
        }
        return result;
    }

    /**
     * False when the focus-mode list is null or empty; otherwise true only if FOCUS_MODE_AUTO is
     * listed.
     */
    public static boolean supportsAutoFocus(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.size() != 0) {
            return focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        return false;
    }

    /**
     * Only FLASH_MODE_ON counts; a list with other flash modes but not that one gives false.
     */
    public static boolean supportsFlash(Camera.Parameters parameters) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.size() != 0) {
            return flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
        }
        return false;
    }

    /**
     * False when the format list is null or empty; otherwise true only if ImageFormat.JPEG is
     * listed.
     */
    public static boolean supportsJpegPictureFormat(Camera.Parameters parameters) {
        List<Integer> formats = parameters.getSupportedPictureFormats();
        if (formats != null && formats.size() != 0) {
            return formats.contains(ImageFormat.JPEG);
        }
        return false;
    }

    // choose a bigger and suitable aspect size for picture
    public static Camera.Size getPictureSize(Camera.Parameters parameters, Camera.Size previewSize) {
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size largeSize = null;
        if (supportedPictureSizes != null && supportedPictureSizes.size() != 0) {
            int sourceWidth = Math.min(previewSize.width, previewSize.height);
            int sourceHeight = Math.max(previewSize.width, previewSize.height);
            // Long side over short side, the same measure findSizeByAspect computes for each
            // candidate, so a preview in either orientation compares correctly.
            float aspectRatio = sourceHeight / (float) sourceWidth;

            for (int i = 0; i < supportedPictureSizes.size(); i++) {
                Camera.Size size = supportedPictureSizes.get(i);
            }

            int threshold720 = 720;
            // Candidates are tried in tiers of short-side limit, 720, then 1280, then no limit,
            // and each tier returns the first aspect match in list order.
            largeSize = findSizeByAspect(aspectRatio, threshold720, supportedPictureSizes);
            if (largeSize != null) { // first suitable aspect size for picture within 720
                return largeSize;
            }

            int threshold1080 = 1280;
            largeSize = findSizeByAspect(aspectRatio, threshold1080, supportedPictureSizes);
            if (largeSize != null) { // first suitable aspect size for picture within 1280
                return largeSize;
            }

            largeSize = findSizeByAspect(aspectRatio, Integer.MAX_VALUE, supportedPictureSizes);
            if (largeSize != null) { // first suitable aspect size for picture
                return largeSize;
            }

            // Reached only when no size matches the aspect. largeSize is null here, so this picks
            // the size with the longest long side whose short side is at most 720; the strict
            // comparison keeps the earliest one on a tie.
            for (int i = 0; i < supportedPictureSizes.size(); i++) {
                Camera.Size pictureSize = supportedPictureSizes.get(i);
                int width = Math.max(pictureSize.width, pictureSize.height);
                int height = Math.min(pictureSize.width, pictureSize.height);

                if (height <= threshold720) {
                    if (largeSize == null || Math.max(largeSize.width, largeSize.height) < width) {
                        largeSize = pictureSize;
                    }
                }
            }

            if (largeSize != null) { // find largest size within 720 for picture
                return largeSize;
            }

            // Every reported size has a short side over 720 and none matches the aspect, so the
            // first listed size is used.
            largeSize = supportedPictureSizes.get(0);
            return largeSize;
        }
        return largeSize;
    }
}
