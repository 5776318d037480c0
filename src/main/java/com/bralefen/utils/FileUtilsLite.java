/*
 * Gathers the app's file-system helpers. It builds the folders that features use for downloads,
 * effects, media and temp files, and it reads, writes, copies, compresses, unzips and deletes
 * files. Most folder getters join a root with a fixed name and create the folder before returning
 * the path. The root is the app folder from GlobalFunctionsLite, the lazily computed baseDir, DCIM
 * or a cache folder. baseDir is chosen once by initBaseDir on the first getBaseDir call and reused
 * by every later getter built on it. The I/O helpers mostly print exceptions and report failure as
 * false, null or an empty string, while gzipString and gunzipString pass IOException on to the
 * caller.
 */
package com.bralefen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class FileUtilsLite {
    /**
     * Tag used by checkFileMd5 for LivingLog and by readTextFile for Log.e.
     */
    private static final String logTag = "FileUtilsLite";

    /**
     * Folder names are read from string resources once, when the class is first loaded, so they
     * stay fixed for the process. cacheDirName names the DCIM subfolder behind getCacheAlbumDir,
     * and albumDirName and hjDirName name folders nested inside it.
     */
    static final String cacheDirName = StringUtilsLite.getString(com.ixvavan.kuaiya.R.string.file_dir_cache);
    static final String albumDirName = StringUtilsLite.getString(com.ixvavan.kuaiya.R.string.file_dir_album);
    static final String hjDirName = StringUtilsLite.getString(com.ixvavan.kuaiya.R.string.file_dir_hj);
    /** The media folders under DCIM (MediaStoreCompat): the app's pictures, its album and videos. */
    public static final String FOLDER_PICTURE = cacheDirName;
    public static final String FOLDER_ALBUM = albumDirName;
    /**
     * Fixed subfolder name that getVideoAlbumFolder appends to the DCIM picture folder.
     */
    public static final String FOLDER_VIDEO = "video";

    /**
     * Platform separator that copyAssetsDir uses both to trim trailing separators and to join
     * asset and target paths.
     */
    private final static String separator = File.separator;

    public static class LuckyBagFolder {
        /**
         * Builds appDir + "luckybag" + separator and ensures it exists on every call, so callers
         * can write into it right away.
         */
        public static String getDir() {
            String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "luckybag" + File.separator;
            GlobalFunctionsLite.ensureDir(dir);
            return dir;
        }
    }

    /**
     * Folder name under the app folder that getUserDir uses when customDir is unset. It only
     * matters before the first getUserDir call, because the built path is cached in customDir
     * afterwards.
     */
    public static String defaultFolder = "noble";
    /**
     * Cached user folder. A non-empty path set here before getUserDir runs is returned as is,
     * without being created, while a null or empty value makes the next getUserDir rebuild it from
     * defaultFolder.
     */
    public static String customDir = null;

    /**
     * On the first call, or after customDir is cleared, builds appDir + defaultFolder + separator,
     * creates the folder and stores the path in customDir. Later calls return that same string.
     */
    public static String getUserDir() {
        if (TextUtils.isEmpty(customDir)) {
            customDir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + defaultFolder + File.separator;
            GlobalFunctionsLite.ensureDir(customDir);
        }
        return customDir;
    }

    /** The app's cache folder, ending with a separator. */
    public static String getAppCacheDir() {
        // Appends a separator to the context's internal cache folder and runs ensureDir on each
        // call.
        String dir = AppEnvLite.getContext().getCacheDir().getAbsolutePath() + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    /** The picture a share screen draws and hands to the share menu (one at a time, overwritten). */
    public static String getShareImagePath(Context context) {
        // The folder is ensured first, so the share picture can be written straight to the
        // returned path.
        String dir = GlobalFunctionsLite.getAppDir(context) + "share" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir + "share_image.png";
    }

    /** A scratch picture file (re-encoded before an upload), overwritten each time. */
    public static String getTempImagePath(Context context) {
        // Unlike getShareImagePath, no folder is created here, and the file sits directly in the
        // app folder.
        return GlobalFunctionsLite.getAppDir(context) + "temp_image.jpg";
    }

    /** Where downloaded gift animations are unpacked. */
    public static String getGiftAnimsDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "gift_anims" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    /** Deletes a file, or a folder with everything in it; a missing path is left alone. */
    public static void deleteFile(String path) {
        // Null or empty paths return at once instead of building a File from an empty name.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        if (f.exists()) {
            // The recursive delete removes children first, because File.delete does not remove a
            // folder that still holds entries.
            deleteFileRecursive(f);
        }
    }

    public static String getH5Dir() {
        // getBaseDir supplies the root, which ends with "/", so this yields baseDir + "h5/" and
        // creates it before returning.
        String dir = getBaseDir() + "h5" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getAudioDir() {
        String dir = getBaseDir() + "audio" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getConfigDir() {
        // Follows the same pattern as the other feature folders: app folder + fixed name +
        // separator, created if absent on each call.
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "config" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getPublicRoomDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "public_room" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getNoticeDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "lashou_notice" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getChatDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "lashou_chat" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static File getIconFile() {
        // Only builds the File object; neither the file nor its folder is created here.
        String sdDir = DiskUtils.getDiskDir();
        return new File(sdDir, "icon.png");
    }

    public static String getDanceEffDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "danceeff" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getFaceEffDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "faceeff" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    /**
     * Where face-sticker (FaceU) gifts are downloaded and unpacked, one folder per version: the
     * FaceU effects' folder, which FaceuController shows them from.
     */
    public static String getFaceuDir() {
        // Both getters return the same path and create the same folder, because this one simply
        // calls getFaceEffDir.
        return getFaceEffDir();
    }

    public static String getMountDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "lashou_mount" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getVipClubDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "vip_club" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getMedalDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "lashou_medal" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getBorderDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "lashou_border" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getPreloadDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "preloadRes" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getRepeatGiftDir() {
        String dir = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "repeatGiftEffect" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getFaceuAvatarDir() {
        // Nests under the preload folder as preloadRes/faceu-avatar/. getPreloadDir creates the
        // parent first, then ensureDir creates the child.
        String dir = getPreloadDir() + "faceu-avatar" + File.separator;
        FileUtilsLite.ensureDir(dir);
        return dir;
    }

    public static String getFaceuTextDir() {
        String dir = getPreloadDir() + "faceu-text" + File.separator;
        FileUtilsLite.ensureDir(dir);
        return dir;
    }

    /**
     * Reads line by line with the platform default charset and joins the lines with no separators,
     * so "a\nb" comes back as "ab". Any failure, such as a missing file, prints the trace and
     * returns an empty string rather than null.
     */
    public static String readFileToString(String filePath) {
        try {
            StringBuffer sb = new StringBuffer();
            InputStreamReader streamReader = new InputStreamReader(new FileInputStream(filePath));
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            streamReader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The whole text of a file, line breaks kept; null when it can't be read. */
    public static String readFile(String filePath) {
        try {
            // Decodes all the bytes as UTF-8 in one go, so line breaks survive, unlike
            // readFileToString. A read failure returns null.
            return new String(readFileBytes(new File(filePath)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the stream into memory in 4096-byte chunks until read returns -1. The finally closes
     * the file stream whether the loop ends normally or throws.
     */
    private static byte[] readFileBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** True when the path names a file or folder that is there. */
    public static boolean isFileExists(String path) {
        // Null or empty paths give false before any File is built, and a folder counts as
        // existing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The app's root folder (getBaseDir), ending with "/". */
    public static String getRootPath() {
        return getBaseDir();
    }

    @Deprecated
    public static String getCacheAlbumDir() {
        String parentDir;
        // With external storage mounted, the parent is the public DCIM folder; otherwise the
        // context's internal cache folder is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath();
        } else {
            parentDir = String.valueOf(AppEnvLite.getContext().getCacheDir());
        }
        // The result has no trailing separator, so the getters built on it join with
        // File.separator, e.g. DCIM path + "/" + cacheDirName + "/" + albumDirName.
        String dir = parentDir + File.separator + cacheDirName;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /** DCIM/FOLDER_PICTURE (created). */
    public static String getPictureFolder() {
        return getCacheAlbumDir();
    }

    public static String getAlbumFolder() {
        return getAlbumDir();
    }

    public static String getCameraFolder() {
        return getCameraDir();
    }

    public static String getVideoAlbumFolder() {
        // Gives DCIM/<cacheDirName>/video and makes sure that subfolder exists.
        String dir = getCacheAlbumDir() + File.separator + FOLDER_VIDEO;
        ensureDir(dir);
        return dir;
    }

    public static String getHJGalleryPhotoFolder() {
        return getGalleryPhotoDir();
    }

    public static String getHJGalleryVideoFolder() {
        return getGalleryVideoDir();
    }

    @Deprecated
    public static String getCameraDir() {
        String parentDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath();
        } else {
            parentDir = String.valueOf(AppEnvLite.getContext().getCacheDir());
        }
        // Makes the same storage choice as getCacheAlbumDir, but with the fixed "Camera"
        // subfolder.
        String dir = parentDir + File.separator + "Camera";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    @Deprecated
    public static String getAlbumDir() {
        String dir = getCacheAlbumDir() + File.separator + albumDirName;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * @return path of the directory to save file in
     */
    @Deprecated
    public static String getHjDir() {
        String dir = getCacheAlbumDir() + File.separator + hjDirName;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    @Deprecated
    public static String getGalleryDir() {
        // HJGallery lies inside the DCIM picture folder. getGalleryVideoDir and getGalleryPhotoDir
        // add "video" or "photo" beneath it, each created on demand.
        String dir = getCacheAlbumDir() + File.separator + "HJGallery";
        ensureDir(dir);
        return dir;
    }

    @Deprecated
    public static String getGalleryVideoDir() {
        String dir = getGalleryDir() + File.separator + "video";
        ensureDir(dir);
        return dir;
    }

    @Deprecated
    public static String getGalleryPhotoDir() {
        String dir = getGalleryDir() + File.separator + "photo";
        ensureDir(dir);
        return dir;
    }

    /**
     * @return capture directory path, ending with a separator
     */
    public static String getCaptureDir(Context context) {
        String parentDir;
        // Prefers the app-specific external cache when external storage is mounted, otherwise the
        // internal cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentDir = String.valueOf(context.getExternalCacheDir());
        } else {
            parentDir = String.valueOf(context.getCacheDir());
        }
        String cacheDirPath = parentDir + File.separator + "capture";
        File cacheDir = new File(cacheDirPath);
        // The .nomedia marker is written only when this call creates the folder, so a folder that
        // already exists without the marker stays without one.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            createNoMediaFile(cacheDirPath);
        }
        return cacheDirPath + File.separator;
    }

    public static String getGiftVideoDir() {
        // Unlike the neighbouring getters, this only builds the path; the folder is not created
        // here.
        return getBaseDir() + "gift_video_png_folder" + File.separator;
    }

    /** Recorded videos; the folder is created, and the path ends with a separator. */
    public static String getVideoDir() {
        String dir = getBaseDir() + "video" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getAudioReportDir() {
        String dir = getBaseDir() + "audioReport" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    /**
     * @param context application context
     * @param fileName final filename
     * @return path for got image
     */
    public static String getPhotoPath(Context context, String fileName) {
        String parentDir;
        // Makes the same storage choice as getCaptureDir, with a "photo" folder. The returned path
        // is that folder plus fileName, and the file itself is not created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentDir = String.valueOf(context.getExternalCacheDir());
        } else {
            parentDir = String.valueOf(context.getCacheDir());
        }
        String photoDir = parentDir + File.separator + "photo";
        File sharePhotoDir = new File(photoDir);

        if (!sharePhotoDir.exists()) {
            sharePhotoDir.mkdirs();
        }

        return photoDir + File.separator + fileName;
    }

    /**
     * The first call runs initBaseDir, and later calls return the cached value, which ends with
     * "/" on every branch that sets it.
     */
    public static String getBaseDir() {
        if (baseDir == null) {
            initBaseDir();
        }
        return baseDir;
    }

    /**
     * Cached root for getBaseDir; it stays null until initBaseDir picks a path.
     */
    private static String baseDir;

    @SuppressLint("SdCardPath")
    private static void initBaseDir() {
        Context context = AppEnvLite.getContext();
        if (baseDir == null) {
            try {
                // First choice is the app-specific external files folder named by
                // AppEnvLite.dirName. It is accepted only when, after mkdirs, it exists and is
                // readable and writable.
                File sdDir = context.getExternalFilesDir(AppEnvLite.dirName);
                sdDir.mkdirs();
                if (sdDir.exists() && sdDir.canRead() && sdDir.canWrite()) {
                    // Normalises to exactly one trailing "/", e.g. ".../files/abc" becomes
                    // ".../files/abc/".
                    if (sdDir.getAbsolutePath().endsWith("/")) {
                        baseDir = sdDir.getAbsolutePath();
                    } else {
                        baseDir = sdDir.getAbsolutePath() + "/";
                    }
                }
            } catch (Exception e) {
                // A null context, or a null result from getExternalFilesDir, throws inside the
                // try. The trace is printed and the fallbacks below choose baseDir.
                e.printStackTrace();
            }
            // Falls back to the internal files folder plus dirName and "/". The literal /sdcard
            // path is used only when there is no context at all.
            if (baseDir == null) {
                if (context != null) {
                    File path = context.getFilesDir();
                    if (path.getAbsolutePath().endsWith("/")) {
                        baseDir = path.getAbsolutePath() + AppEnvLite.dirName
                                + "/";
                    } else {
                        baseDir = path.getAbsolutePath() + "/"
                                + AppEnvLite.dirName + "/";
                    }
                } else {
                    baseDir = "/sdcard/" + AppEnvLite.dirName + "/";
                }
            }
        }
        // Makes baseDir a folder: if a plain file holds that name, it is deleted and a folder is
        // created in its place.
        File file = new File(baseDir);
        if (!file.exists()) {
            file.mkdirs();
        } else if (!file.isDirectory()) {
            FileUtilsLite.deleteFileRecursive(file);
            file.mkdirs();
        }
    }

    public static boolean isExistingDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // True only when the path exists and is a folder; a plain file gives false.
        return dir.exists() && dir.isDirectory();
    }

    public static boolean isNonEmptyDir(String path) {
        File file = new File(path);
        // isDirectory is checked first, so list() runs only on a folder; a missing path or a plain
        // file gives false.
        return file.isDirectory() && file.list().length > 0;
    }

    /**
     * Hashes the file through SecurityUtils and compares the digest with the expected value,
     * ignoring case. A null or missing file, a null digest or a null expected value all give
     * false.
     */
    public static boolean checkFileMd5(File file, String expectedMd5) {
        if (file != null && file.exists()) {
            String filemd5 = SecurityUtils.getFileMd5(file);
            LivingLog.log(logTag, "filemd5 = " + filemd5 + " - " + expectedMd5);
            if (filemd5 != null && filemd5.equalsIgnoreCase(expectedMd5)) {
                return true;
            }
        }
        return false;
    }

    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return new File(filePath).exists();
    }

    /**
     * The second argument is the charset name used to encode json before compressing.
     */
    public static byte[] gzipString(String json, String utf8)
            throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(os);
        out.write(json.getBytes(utf8));
        // Closing the GZIP stream writes its trailer, so the bytes are taken only after close to
        // get a complete GZIP stream.
        out.close();

        return os.toByteArray();
    }

    public static String getStickerDir() {
        // Gives baseDir + "sticker/", created on each call through ensureDir.
        String dir = getBaseDir() + "sticker" + File.separator;
        ensureDir(dir);
        return dir;
    }

    /**
     * Creates the folder and any missing parents. The result of mkdirs is ignored, so a failure
     * shows only when the folder is later used.
     */
    public static void ensureDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Copies one asset to target, creating the target file first. Returns true after copying or
     * when the size check below counts the file as unchanged, and false when any step throws.
     */
    public static boolean copyAsset(Context context, String name, String target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File destFile = new File(target);
            if (!destFile.exists()) {
                // Because an empty target is created first, the first run sees length 0, so any
                // asset with a non-zero available count gets copied.
                destFile.createNewFile();
            }

            in = context.getAssets().open(name);

            // Compares the asset's readable size against the target's length before the output
            // stream is opened.
            if (in.available() == destFile.length()) {
                // Nothing changed, don't bother copying
                return true;
            }

            // Opening FileOutputStream truncates the target before the loop rewrites it in
            // 1024-byte chunks.
            out = new FileOutputStream(destFile.getAbsolutePath());

            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            // The loop stops when read returns 0 or -1.
            while (read > 0) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            out.flush();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in the finally even when copying fails, each close guarded
            // on its own so one failure doesn't skip the other.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Writes the stream to destination only when no file is there yet and leaves an existing file
     * untouched. The input stream is closed in every case, so callers must not reuse it.
     */
    public static void writeStreamToFile(String destination, InputStream in) {
        File destFile = new File(destination);
        try {
            if (!destFile.exists()) {
                FileOutputStream out = new FileOutputStream(destFile);
                try {
                    // The buffer is sized to the stream's available count, e.g. 5000 bytes gives
                    // one 5000-byte buffer, with 1024 as the fallback when nothing is reported.
                    int available = in.available();
                    // A zero-length buffer would never reach the end of the stream
                    byte[] buf = new byte[available > 0 ? available : 1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
            }
        } catch (FileNotFoundException e) {
            // Open or write failures are printed and swallowed, and a partly written file can
            // remain.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies src into dst, creating dst's parent folders and the file and overwriting any old
     * content. Any exception, including a missing src, returns false.
     */
    public static boolean copyFile(File src, File dst) {
        boolean result = false;
        try {
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            if (!dst.exists()) {
                dst.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(dst);
            try {
                FileInputStream fin = new FileInputStream(src);
                try {
                    DataInputStream in = new DataInputStream(fin);
                    // The data streams only wrap the raw ones to copy 1024-byte blocks, and
                    // closing fin and out in the finally blocks releases the underlying files.
                    DataOutputStream writer = new DataOutputStream(out);
                    byte[] buffer = new byte[1024];
                    int size = in.read(buffer);
                    while (size != -1) {
                        writer.write(buffer, 0, size);
                        size = in.read(buffer);
                    }
                } finally {
                    fin.close();
                }
            } finally {
                out.close();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Reads the whole file as characters through FileReader, so line breaks are kept and the
     * platform default charset decodes the text.
     */
    public static String readTextFile(String path) {
        try {
            StringBuilder buffer = new StringBuilder();
            BufferedReader reader = null;
            try {
                File file = new File(path);
                reader = new BufferedReader(new FileReader(file));
                char[] bufferArray = new char[1024];

                int len = 0;
                while ((len = reader.read(bufferArray)) != -1) {
                    buffer.append(bufferArray, 0, len);
                }
                reader.close();
                reader = null;
            } catch (Exception e) {
                // A read failure logs the path and returns whatever text was read before the
                // error, which may be an empty string.
                Log.e(logTag, "readTextFile " + path + " failed!");
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e2) {
                    }
                }
            }
            return buffer.toString();
        } catch (OutOfMemoryError e) {
            // File too large to hold in memory
            return "";
        }
    }

    /**
     * Turns both paths into Files and returns copyFile's result.
     */
    public static boolean copyFileByPath(String src, String dst) {
        File srcFile = new File(src);
        File dstFile = new File(dst);
        return copyFile(srcFile, dstFile);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and then recycles it, so the caller must not use
     * bmp after a successful save. An empty path returns without touching the bitmap.
     */
    public static void saveBitmapJpeg(Bitmap bmp, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // recycle is skipped when compress throws, since the exception jumps past it to the
            // catch.
            bmp.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies an asset file or folder tree into newPath, and writeStreamToFile skips any file
     * already present at the destination.
     */
    public static void copyAssetsDir(Context context, String oldPath, String newPath) {
        if (TextUtils.isEmpty(newPath)) {
            return;
        } else {
            // Trailing separators are trimmed from both paths so each join below adds exactly one,
            // e.g. "fonts/" and "/x/y/" become "fonts" and "/x/y".
            if (newPath.endsWith(separator)) {
                newPath = newPath.substring(0, newPath.length() - 1);
            }
        }

        if (!TextUtils.isEmpty(oldPath) && !oldPath.equals(separator)) {
            if (oldPath.endsWith(separator)) {
                oldPath = oldPath.substring(0, oldPath.length() - 1);
            }
        } else {
            // An empty or "/" source means the asset root, which AssetManager lists under "".
            oldPath = "";
        }

        //获取assets目录下的所有文件及目录名
        AssetManager assetManager = context.getAssets();
        try {
            File destFile = new File(newPath);
            if (!destFile.exists()) {
                destFile.mkdirs();
            }
            // list returns the names inside an asset folder. An empty array marks a plain file,
            // which is how the branches below tell files from folders.
            String fileNames[] = assetManager.list(oldPath);
            if (fileNames.length > 0) {//如果是目录
                for (String fileName : fileNames) {
                    String subFilePath = fileName;
                    if (!TextUtils.isEmpty(oldPath)) {
                        subFilePath = oldPath + separator + fileName;
                    }
                    String[] subFileNames = assetManager.list(subFilePath);
                    if (!TextUtils.isEmpty(subFilePath) && subFileNames.length > 0) {//如果是目录
                        // Recurses with both paths extended by the same name, e.g. "fonts/sub" is
                        // copied into "/x/y/sub".
                        copyAssetsDir(context, subFilePath, newPath + separator + fileName);
                    } else {//如果是文件
                        InputStream in = assetManager.open(subFilePath);
                        // With "fonts" and "/x/y", an entry "a.ttf" is opened as "fonts/a.ttf" and
                        // written to "/x/y/a.ttf".
                        writeStreamToFile(newPath + separator + fileName, in);
                    }
                }
            } else {//如果是文件
                InputStream in = assetManager.open(oldPath);
                String newFileName = "";
                // The substring starts at the last separator and keeps it, so "fonts/a.ttf" gives
                // "/a.ttf" and the target becomes "/x/y" + "/" + "/a.ttf".
                if (oldPath.contains(separator)) {
                    newFileName = oldPath.substring(oldPath.lastIndexOf(separator), oldPath.length());
                } else {
                    newFileName = oldPath;
                }
                writeStreamToFile(newPath + separator + newFileName, in);
            }
        } catch (IOException e) {
            // An IOException from listing or opening assets stops the copy at that point, and
            // entries already written stay.
            e.printStackTrace();
        }
    }

    /**
     * Writes buf as the whole file content, creating parent folders and replacing earlier content.
     * Returns false when any step throws.
     */
    public static boolean writeBytes(String filePath, byte[] buf) {
        boolean success = true;
        try {
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream os = new FileOutputStream(file);
            try {
                os.write(buf);
            } finally {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * 创建文件夹
     */
    public static void createDir(String path) {
        // Behaves like ensureDir: mkdirs creates every missing parent.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Extracts every entry of the zip into dstDir with java.util.zip. Returns false if anything
     * throws, and files already written then remain on disk.
     */
    public static boolean unzip(String srcFilePath, String dstDir) {
        boolean result = true;
        ZipInputStream zipFile = null;
        try {
            ZipEntry ze = null;
            zipFile = new ZipInputStream(new FileInputStream(srcFilePath));
            while ((ze = zipFile.getNextEntry()) != null) {
                String entryName = ze.getName();
                // Entries that would resolve outside dstDir, such as "../x", are skipped without
                // writing, and extraction moves on to the next entry.
                if (!isWithinDir(dstDir, entryName)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    // Directory entry names end with "/", which is cut before mkdirs, e.g. "img/"
                    // makes dstDir/img.
                    String name = entryName.substring(0, entryName.length() - 1);
                    File decompressDirFile = new File(dstDir + File.separator + name);
                    decompressDirFile.mkdirs();
                } else {
                    // Parent folders come from the part before the last "/", so "a/b/c.png"
                    // creates dstDir/a/b before dstDir/a/b/c.png is written.
                    int index = entryName.lastIndexOf("/");
                    if (index != -1) {
                        File childDirFile = new File(dstDir + File.separator + entryName.substring(0, index));
                        if (!childDirFile.isDirectory()) {
                            childDirFile.mkdirs();
                        }
                    }

                    File decompressFile = new File(dstDir + File.separator + entryName);
                    decompressFile.createNewFile();

                    FileOutputStream out = new FileOutputStream(decompressFile);
                    try {
                        byte[] bytes = new byte[1024];
                        int count = -1;
                        // zipFile.read returns -1 at the end of the current entry, not of the
                        // whole archive, so this loop copies one entry.
                        while ((count = zipFile.read(bytes)) != -1) {
                            out.write(bytes, 0, count);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
            // The stream is closed here on success and again in the finally, where a second close
            // of ZipInputStream returns at once.
            zipFile.close();

        } catch (Throwable e) {
            // Any Throwable, errors included, is caught and only flips the result to false;
            // nothing is printed.
            result = false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Resolves both paths canonically, following ".." parts and symlinks, and accepts child only
     * when it is dir itself or lies under it. For dir "/d/out", "../x" resolves to "/d/x" and is
     * rejected, and "../out2" fails because the prefix is "/d/out/".
     */
    private static boolean isWithinDir(String dir, String child) throws IOException {
        String base = new File(dir + File.separator).getCanonicalPath();
        String target = new File(dir + File.separator + child).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Creates an empty file when it is absent. The parent folder must already exist, and an
     * IOException is printed and ignored.
     */
    public static void createFileIfAbsent(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates a GZIP byte array in 256-byte reads until read returns -1, then decodes the result
     * with the named charset. Malformed GZIP data throws IOException to the caller.
     */
    public static String gunzipString(byte[] zipped, String utf8)
            throws IOException {
        ByteArrayOutputStream out = null;
        GZIPInputStream in = null;
        ByteArrayInputStream input = null;
        try {
            out = new ByteArrayOutputStream();
            input = new ByteArrayInputStream(zipped);
            in = new GZIPInputStream(input);
            int i = 0;
            byte[] tmp;
            tmp = new byte[256];
            while ((i = in.read(tmp)) >= 0) {
                out.write(tmp, 0, i);
            }
            return out.toString(utf8);
        } finally {
            out.close();
            input.close();
            if (in != null) {
                in.close();
            }
        }
    }

    public static void createNoMediaFile(String dir) {
        // The .nomedia marker tells Android's media scanner to skip the folder, which keeps its
        // pictures out of gallery apps.
        createFileIfAbsent(dir + File.separator + ".nomedia");
    }

    /**
     * Extracts with zip4j after checking every header name with isWithinDir before anything is
     * written. Unlike unzip, which skips such entries, one name outside destinationDir aborts the
     * whole extraction and returns false.
     */
    public static boolean unzipFile(String zipFile, String destinationDir) {
        boolean success;
        try {
            ZipFile file = new ZipFile(zipFile);
            List headers = file.getFileHeaders();
            if (headers != null) {
                for (Object header : headers) {
                    String name = ((FileHeader) header).getFileName();
                    if (!isWithinDir(destinationDir, name)) {
                        throw new IOException("Invalid zip entry: " + name);
                    }
                }
            }
            file.extractAll(destinationDir);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /** Deletes the file, or the folder with all it holds; null or missing input is ignored. */
    public static void delete(File f) {
        deleteFileRecursive(f);
    }

    /**
     * Null or empty paths are ignored; any other path gets the same recursive delete as
     * delete(File).
     */
    public static void delete(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFileRecursive(new File(path));
        }
    }

    /**
     * Deletes depth-first: each child of a folder is removed first, because File.delete leaves a
     * non-empty folder in place. A null listFiles result skips straight to deleting f itself.
     */
    public static void deleteFileRecursive(File f) {
        if (f == null || !f.exists())
            return;
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.exists()) {
                        deleteFileRecursive(file);
                    }
                }
            }
        }
        f.delete();
    }

    /**
     * Gives baseDir + "temp/", created if missing, with the .nomedia marker ensured on each call.
     */
    public static String getTempDir() {
        String dir = getBaseDir() + "temp/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        createNoMediaFile(dir);
        return dir;
    }

    /** A fresh path for a temporary JPEG in the temp folder, named by the current time. */
    public static String createTempImagePath(Context context) {
        return getTempDir() + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Returns baseDir + "photo" with no trailing separator, so callers such as
     * createTimestampPhotoPath and getShareScreenPath append one. The folder and its .nomedia
     * marker are ensured on each call.
     */
    public static String getPhotoDir(Context context) {
        String dir = getBaseDir() + "photo";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        createNoMediaFile(dir);
        return dir;
    }

    /**
     * Builds photoDir/<currentMillis>.jpg and creates the empty file so the path exists on return.
     * Two calls within the same millisecond get the same path.
     */
    public static String createTimestampPhotoPath(Context context) {
        String parent = System.currentTimeMillis() + ".jpg";
        String dirPath = getPhotoDir(context);
        String path = dirPath + File.separator + parent;
        if (path != null) {
            File destFile = new File(path);
            File parentFile = new File(destFile.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!destFile.exists()) {
                try {
                    destFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Extracts each zip4j entry into folderName under a name made of innerFileDirName plus the
     * entry's own name. For example, prefix "res/" and entry "a.png" give folderName/res/a.png.
     */
    public static boolean extractZipEntries(String zipFileName, String folderName, String innerFileDirName) {
        boolean result = false;
        try {
            ZipFile zipFile = new ZipFile(zipFileName);
            // The file name charset is set to UTF-8 before the headers are read, so entry names
            // are decoded as UTF-8.
            zipFile.setFileNameCharset("utf-8");
            List fileHeaderList = zipFile.getFileHeaders();
            for (int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                String fn = innerFileDirName + fileHeader.getFileName();
                // The prefixed name is the one checked. Entries that would land outside folderName
                // are skipped rather than failing the whole call.
                if (!isWithinDir(folderName, fn)) {
                    continue;
                }
                zipFile.extractFile(fileHeader, folderName, null, fn);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除本地的文件夹
     */
    public static void deleteDirRecursive(String path) {
        // Uses the same depth-first order as deleteFileRecursive, recursing by absolute path; a
        // missing path is ignored.
        File f = new File(path);
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    File[] files2 = f.listFiles();
                    if (files2 != null && files2.length > 0) {
                        for (File file : files2) {
                            deleteDirRecursive(file.getAbsolutePath());
                        }
                    }
                }
            }
            f.delete();
        }
    }

    /**
     * Asks the media scanner to index one path so it shows up in gallery apps. The null MIME type
     * leaves the type to the scanner, and the completion callback does nothing.
     */
    public static void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(AppEnvLite.getContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    public static String getShareScreenPath(Context context) {
        String parentDir;
        parentDir = getPhotoDir(context);
        File shareScreenDir = new File(parentDir);

        if (!shareScreenDir.exists()) {
            shareScreenDir.mkdirs();
            createNoMediaFile(parentDir);
        }

        // The name is fixed, so each share screenshot replaces the previous one.
        return parentDir + File.separator + "sharescreen.jpg";
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; a missing or unreadable file gives
     * null.
     */
    public static byte[] readBytes(String path) {
        try {
            File destFile = new File(path);
            InputStream is = new FileInputStream(destFile);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int length = -1;
            byte[] buf = new byte[1024];
            while ((length = is.read(buf)) != -1) {
                os.write(buf, 0, length);
            }
            is.close();
            os.close();
            return os.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes text with the platform default charset, appending when append is true and replacing
     * the content otherwise. Failures are printed and ignored.
     */
    public static void writeText(String path, String text, boolean append) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path, append);
            stream.write(text.getBytes());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the last name segment, e.g. "/a/b/c.jpg" gives "c.jpg", without touching the
     * disk.
     */
    public static String getFileName(String path) {
        File file = new File(path);
        return file.getName();
    }
}
