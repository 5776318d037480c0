package com.dalvalor.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.bralefen.env.AppEnvLite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Folders and file helpers of the short-video tools. The folders under the app's own storage end
 * with a separator, since callers append names to them.
 */
public class ToffeeFileUtils {

    private static String appDir(String name) {
        Context context = AppEnvLite.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "toffee" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    private static String publicDir(String type, String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Unpacked face effects, one folder an effect. */
    public static String getFaceEffectDir() {
        return appDir("faceeffect");
    }

    /** Face stickers of the camera. */
    public static String getFaceuDir() {
        return appDir("faceu");
    }

    /** Unpacked colour filters. */
    public static String getFilterDir() {
        return appDir("filter");
    }

    /** Where the filter pack is kept before it is unpacked. */
    public static String getFilterZipPath() {
        return appDir("zip") + "filter.zip";
    }

    public static String getRenderCacheDir() {
        return appDir("rendercache");
    }

    public static String getTempDir() {
        return appDir("temp");
    }

    public static String getTransformDir() {
        return appDir("transform");
    }

    /** Snapshot file of the video being edited; its folder holds the edit's frames. */
    public static String getSnapPath(Context context) {
        return appDir("snap") + "snap.jpg";
    }

    /** Photos taken with the camera, in the device gallery. */
    public static String getCameraDir() {
        return publicDir(Environment.DIRECTORY_DCIM, "Camera");
    }

    /** Finished videos, in the device gallery. */
    public static String getVideoSaveDir() {
        return publicDir(Environment.DIRECTORY_DCIM, "Camera");
    }

    /** Captured images. */
    public static String getImageDir() {
        return publicDir(Environment.DIRECTORY_PICTURES, "bralefen");
    }

    /** Lets the gallery know of a new file. */
    public static void scanMedia(String path) {
        MediaScannerConnection.scanFile(AppEnvLite.getContext(), new String[]{path}, null, null);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Moves a file, copying it when a rename is not possible (another volume). */
    public static boolean moveFile(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        if (src.renameTo(dst)) {
            return true;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copyStream(in, out);
        } catch (IOException e) {
            return false;
        }
        return src.delete();
    }

    /** Unpacks a zip into a folder. */
    public static boolean unzipFile(String zipPath, String destDir) {
        File dest = new File(destDir);
        dest.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream fo = new FileOutputStream(out)) {
                        copyStream(zin, fo);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads back an object saved with Java serialization; null when the file can't be read. */
    public static Object readObject(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
