/*
 * Extracts the face models bundled as the asset model.zip into an app-private directory, once per
 * model version. copyAndUnzipModelFiles reads a done flag and a stored version from a shared
 * preferences store. If those do not settle it, it checks whether the model folder already holds
 * files, and otherwise deletes that folder and starts a background thread. The thread copies the
 * asset to disk, unzips it with UnZipFolder and records the flag and version only on success.
 * getAppDir supplies the base directory for every path.
 */
package com.qihoo.livecloud.faceu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.utils.FileUtils;
import com.qihoo.livecloud.utils.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class QHVCFaceModelsManager {

    /**
     * Shared by every call and by the copy thread. It is created lazily on the first
     * copyAndUnzipModelFiles call with a non-null context, and the thread relies on it when
     * writing the flag and version.
     */
    private static PreferencesUtils mPreferencesUtils;

    private static final String PATH = "LiveCloud";
    private static final String PREF_NAME = "effect_pref";
    private static final String PREFERENCE_MODEL = "faceu_model";
    private static final String PREFERENCE_MODEL_VERSION = "faceu_model_version";


    /**
     * Compared with the stored version. With stored 1 and this 1 the copy is skipped; raising this
     * to 2 makes both checks fail, so the model folder is deleted and extracted again.
     */
    private final static int MODELVERSION = 1;
    private static final String TAG = "LiveCloud_unZipFaceuModels";


    public static final String QH_FACE_MODEL_FOLDER_NAME ="model";


    /**
     * Holder idiom: the instance is built when getInstance first loads this class, so creation is
     * lazy and guarded by JVM class initialisation.
     */
    private static class QHVCFaceModelsManagerHolder {
        private static QHVCFaceModelsManager instance = new QHVCFaceModelsManager();
    }

    public static QHVCFaceModelsManager getInstance(){
        return QHVCFaceModelsManagerHolder.instance;
    }


    /**
     * Walks each zip entry under targetDir and returns true only if every entry is written. Any
     * Throwable returns false and leaves already extracted files in place.
     */
    private static boolean UnZipFolder(String zipFilePath, String targetDir) {

        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry zipEntry;
            String szName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    // Directory entry names end in a slash, so "model/" becomes "model" before
                    // mkdirs.
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(targetDir + File.separator + szName);
                    folder.mkdirs();
                } else {
                    // For a nested entry such as "model/a.bin" the parent "model" is created
                    // first, because a file entry may arrive without its directory entry.
                    final int index = szName.lastIndexOf("/");
                    if (index != -1) {
                        File file = new File(targetDir + File.separator + szName.substring(0, index));
                        if (!file.isDirectory()) {
                            file.mkdirs();
                        }
                    }
                    File file = new File(targetDir + File.separator + szName);
                    file.createNewFile();
                    // 将数据写到文件中
                    try (FileOutputStream out = new FileOutputStream(file)) {
                    int len;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this loop copies exactly one file.
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                    }
                }
            }

            inZip.close();
            return true;
        } catch (Throwable th) {
        }
        return false;
    }

    /*
     * copy model.zip from assets to the app dir (see getAppDir),
     * then unzip model.zip there
     */
    public static void copyAndUnzipModelFiles(final Context context) {
        if (context == null) {
            return;
        }
        if (mPreferencesUtils == null) {
            mPreferencesUtils = new PreferencesUtils(context, PREF_NAME);
        }
        RecorderLogger.i(TAG, "LiveCloud_unZipFaceuModelscopyAndUnzipModelFiles---" + "PREFERENCE_MODEL_VERSION：" + mPreferencesUtils.getInt(PREFERENCE_MODEL_VERSION) + "---" +"now version:"+MODELVERSION);

        // Fast path: a set done flag plus a matching version means extraction already finished.
        if (mPreferencesUtils.getBoolean(PREFERENCE_MODEL, false)
                && mPreferencesUtils.getInt(PREFERENCE_MODEL_VERSION)==MODELVERSION) {
            return;
        }else{
            String folder_file_path = QHVCFaceModelsManager.getAppDir(context.getApplicationContext()) + QH_FACE_MODEL_FOLDER_NAME;
            File folder_file = new File(folder_file_path);
            RecorderLogger.i(TAG, "LiveCloud_unZipFaceuModelsfolder_file_path:"  + folder_file.getAbsolutePath().toString());
            RecorderLogger.i(TAG, "LiveCloud_unZipFaceuModels!folder_file.isDirectory():" + !folder_file.isDirectory() + "--folder_file.listFiles() == null:" + (folder_file.listFiles() == null) + "---folder_file.listFiles().length:" +(folder_file.listFiles() != null  ? folder_file.listFiles().length : 0));
            // Fallback when the flag is unset: a non-empty model folder with a matching version is
            // accepted. Anything else is deleted, so stale or partial files are not mixed with the
            // new ones.
            if (folder_file.isDirectory() && folder_file.listFiles() != null && folder_file.listFiles().length > 0 && mPreferencesUtils.getInt(PREFERENCE_MODEL_VERSION)==MODELVERSION) {
                return;
            }else{
                FileUtils.deleteFile(folder_file_path);
            }
        }

        // model files are not on disk yet, so copy them from assets
        Thread copyThread = new ShadowThread(new Runnable() {
            @Override
            public void run() {
                // The archive is written into the app dir and extracted there, not into model, so
                // the entry paths decide where the files land.
                String outFileName = QHVCFaceModelsManager.getAppDir(context.getApplicationContext()) + "model.zip";
                AssetManager assetManager = context.getApplicationContext().getAssets();
                try (InputStream br = assetManager.open("model.zip");
                     FileOutputStream bw = new FileOutputStream(outFileName)) {
                    byte[] bytes = new byte[2048];
                    int len;
                    while ((len = br.read(bytes)) != -1) {
                        bw.write(bytes, 0, len);
                    }
                    br.close();
                    bw.close();
                } catch (Throwable th) {
                    // On a copy failure nothing is recorded, so the next call finds no flag and
                    // tries again.
                    return;
                }

                boolean success = UnZipFolder(outFileName, QHVCFaceModelsManager.getAppDir(context.getApplicationContext()));
                // The temporary zip is removed whether or not extraction succeeded.
                FileUtils.deleteFile(outFileName);

                // The flag and version are written only after a full extraction, so an interrupted
                // run is redone next time.
                if (success) {
                    mPreferencesUtils.putBoolean(PREFERENCE_MODEL, true);
                    mPreferencesUtils.putInt(PREFERENCE_MODEL_VERSION,MODELVERSION);
                }
                RecorderLogger.i(TAG, "LiveCloud_unZipFaceuModels，model.zip copy and unzip success!!" + "unzip:" + success);
            }
        }, "\u200bcom.qihoo.livecloud.faceu.QHVCFaceModelsManager");
        ShadowThread.setThreadName(copyThread, "\u200bcom.qihoo.livecloud.faceu.QHVCFaceModelsManager");
        copyThread.start();
    }

    /*
     * app private dir "livecloud" + PATH,
     * such as /data/data/<package>/app_livecloud/LiveCloud/
     */

    public static String getAppDir(Context context){
        // The trailing separator lets callers append names directly, as with "model" and
        // "model.zip".
        String path = context.getDir("livecloud",
                Context.MODE_PRIVATE).getAbsolutePath() + File.separator + PATH + File.separator;
        FileUtils.createDir(path);
        String nomediaPath = path + ".nomedia";
        File nomediaFile = new File(nomediaPath);
        // The .nomedia marker keeps media scanners out of the folder; failing to create it does
        // not stop the path being returned.
        if (!nomediaFile.isFile()) {
            try {
                nomediaFile.createNewFile();
            } catch (Exception ignored) {
            }
        }
        return path;
    }

    /**
     * These helpers use this preferences file, which is separate from effect_pref, where the model
     * flag is kept.
     */
    public static final String COMMON_PREF_NAME = "faceu_data";
    protected static boolean getBoolean(Context context, String key, boolean defaultVal) {
        SharedPreferences pref = context.getSharedPreferences(COMMON_PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultVal);
    }

    protected static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(COMMON_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is stored by the time this returns.
        editor.commit();
    }
}
